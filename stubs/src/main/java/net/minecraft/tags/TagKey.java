// Stand-in for Minecraft's TagKey: the name of a tag of registry values.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

/** A tag name. */
public record TagKey<T>(Identifier location) {

    /** The tag {@code location} of the registry {@code registry} names; tags compare by location. */
    public static <T> TagKey<T> create(net.minecraft.resources.ResourceKey<? extends net.minecraft.core.Registry<T>> registry,
            Identifier location) {
        return new TagKey<>(location);
    }
}
