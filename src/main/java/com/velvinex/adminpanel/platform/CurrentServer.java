package com.velvinex.adminpanel.platform;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Handle on the running {@link MinecraftServer}, tracked through the
 * server lifecycle events.
 */
public final class CurrentServer {

    /**
     * The field is volatile so threads other than the one running lifecycle callbacks see the
     * latest value.
     */
    private static volatile MinecraftServer server;

    private CurrentServer() {
    }

    @Nullable
    public static MinecraftServer get() {
        return server;
    }

    /** Wire up the lifecycle tracking. */
    public static void register() {
        // The server is set at SERVER_STARTING and cleared after stop, so get() returns null
        // outside that window.
        ServerLifecycleEvents.SERVER_STARTING.register((s) -> server = s);
        ServerLifecycleEvents.SERVER_STOPPED.register((s) -> server = null);
    }
}
