// Stand-in for Minecraft's ResourceKey: an id tied to the registry it belongs to (e.g. a dimension key).
package net.minecraft.resources;

import java.util.Objects;

import net.minecraft.core.Registry;

/** A typed key: the registry's id plus the entry's id. */
public final class ResourceKey<T> {
    private static final Identifier ROOT = Identifier.withDefaultNamespace("root");

    private final Identifier registryName;
    private final Identifier identifier;

    private ResourceKey(Identifier registryName, Identifier identifier) {
        this.registryName = registryName;
        this.identifier = identifier;
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier id) {
        return new ResourceKey<>(registry.identifier, id);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier id) {
        return new ResourceKey<>(ROOT, id);
    }

    /** The entry's id. */
    public Identifier identifier() {
        return identifier;
    }

    /** The id of the registry this key belongs to. */
    public Identifier registry() {
        return registryName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceKey<?> k && k.registryName.equals(registryName) && k.identifier.equals(identifier);
    }

    @Override
    public int hashCode() {
        return Objects.hash(registryName, identifier);
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registryName + " / " + identifier + "]";
    }
}
