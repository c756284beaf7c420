// Stand-in for Minecraft's RegistryAccess: the server's registries, handed to (de)serialisation.
package net.minecraft.core;

/** Every registry of a running server. */
public interface RegistryAccess extends HolderLookup.Provider {

    /** The registries once frozen (what a server hands out). */
    interface Frozen extends RegistryAccess {
    }

    /** The stand-in's registries (the built-in ones). */
    Frozen EMPTY = new Frozen() {
    };
}
