// Stand-in for PlayerSync's entry point: hooks its restore on join and its save on leave.
package vip.fubuki.playersync;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

import vip.fubuki.playersync.sync.VanillaSync;

/** Registers PlayerSync's join and leave handlers. */
public final class PlayerSync implements ModInitializer {
    @Override
    public void onInitialize() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> VanillaSync.onJoin(handler.player));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> VanillaSync.onLeave(handler.player));
    }
}
