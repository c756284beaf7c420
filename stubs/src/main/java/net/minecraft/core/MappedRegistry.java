// Stand-in for Minecraft's MappedRegistry: a registry kept in insertion order, optionally with a default entry.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/** Values by id, in registration order. */
public class MappedRegistry<T> implements Registry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();
    @Nullable
    private final Identifier defaultKey;

    public MappedRegistry(@Nullable Identifier defaultKey) {
        this.defaultKey = defaultKey;
    }

    @Override
    public synchronized T registerValue(Identifier id, T value) {
        // Unlike the game's registry, this stub has no frozen state, so registering after startup
        // is still accepted; only a repeated id throws.
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    @Override
    @Nullable
    public synchronized Identifier getKey(T value) {
        Identifier id = byValue.get(value);
        return id != null ? id : defaultKey;
    }

    @Override
    @Nullable
    public synchronized T getValue(@Nullable Identifier id) {
        T value = id == null ? null : byId.get(id);
        return value != null || defaultKey == null ? value : byId.get(defaultKey);
    }

    @Override
    public synchronized Optional<T> getOptional(@Nullable Identifier id) {
        return Optional.ofNullable(id == null ? null : byId.get(id));
    }

    @Override
    public synchronized Set<Identifier> keySet() {
        // Host side: entries of a mod hidden after boot (-Dhost.absent) are gone, as without the mod.
        java.util.List<String> hidden = java.util.Arrays.asList(System.getProperty("host.absent", "").split(","));
        return byId.keySet().stream().filter(id -> !hidden.contains(id.getNamespace()))
                .collect(java.util.stream.Collectors.toUnmodifiableSet());
    }

    @Override
    public synchronized Iterator<T> iterator() {
        return java.util.List.copyOf(byId.values()).iterator();
    }
}
