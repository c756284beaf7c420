// Stand-in for Minecraft's Identifier: a namespaced id such as minecraft:stone.
package net.minecraft.resources;

import org.jetbrains.annotations.Nullable;

/** namespace:path. */
public record Identifier(String namespace, String path) implements Comparable<Identifier> {

    /**
     * Unlike the game, which throws on disallowed characters, this stub does no validation.
     */
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier("minecraft", path);
    }

    public static Identifier parse(String id) {
        Identifier parsed = tryParse(id);
        if (parsed == null) throw new IllegalArgumentException("Bad id: " + id);
        return parsed;
    }

    @Nullable
    public static Identifier tryParse(String id) {
        int colon = id.indexOf(':');
        String ns = colon < 0 ? "minecraft" : id.substring(0, colon);
        String path = colon < 0 ? id : id.substring(colon + 1);
        if (ns.isEmpty() || path.isEmpty() || !ns.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) return null;
        return new Identifier(ns, path);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int compareTo(Identifier o) {
        // Orders by the namespace:path text; the game compares path first, then namespace.
        return toString().compareTo(o.toString());
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
