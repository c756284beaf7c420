// Stand-in for Fabric Loader's client entrypoint type.
package net.fabricmc.api;

/** Called once on the client when the game loads the mod. */
public interface ClientModInitializer {
    void onInitializeClient();
}
