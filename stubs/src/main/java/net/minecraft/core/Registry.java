// Stand-in for Minecraft's Registry: ids mapped to the values registered under them.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/** A registry of values by id. */
public interface Registry<T> extends Iterable<T> {

    @Nullable
    Identifier getKey(T value);

    /** The value under {@code id}; a defaulted registry answers its default for an unknown id. */
    @Nullable
    T getValue(@Nullable Identifier id);

    Optional<T> getOptional(@Nullable Identifier id);

    Set<Identifier> keySet();

    /** Adds {@code value} under {@code id} and returns it. */
    T registerValue(Identifier id, T value);

    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        registry.registerValue(id, value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, Identifier.parse(id), value);
    }
}
