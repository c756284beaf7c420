// Stand-in for Fabric Loader's main entrypoint type.
package net.fabricmc.api;

/** Called once when the game loads the mod. */
public interface ModInitializer {
    void onInitialize();
}
