// Stand-in for FTB Essentials' mod entry point: its world data lives while a server runs.
package dev.ftb.mods.ftbessentials;

import dev.ftb.mods.ftbessentials.util.FTBEWorldData;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;

/** Loads the world data when a server starts and drops it when it stops. */
public final class FTBEssentials implements ModInitializer {
    @Override
    public void onInitialize() {
        ServerLifecycleEvents.SERVER_STARTED.register(server -> FTBEWorldData.instance = new FTBEWorldData(server));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> FTBEWorldData.instance = null);
    }
}
