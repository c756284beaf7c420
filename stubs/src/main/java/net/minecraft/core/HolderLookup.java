// Stand-in for Minecraft's HolderLookup: access to registries while reading or writing saved data.
package net.minecraft.core;

/** Registry lookups. */
public interface HolderLookup {

    /** The registries available to (de)serialisation. */
    interface Provider {

        /** A codec format bound to these registries. */
        default <V> net.minecraft.resources.RegistryOps<V> createSerializationContext(com.mojang.serialization.DynamicOps<V> ops) {
            return new net.minecraft.resources.RegistryOps<>(ops, this);
        }
    }
}
