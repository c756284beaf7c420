package com.velvinex.adminpanel.platform.event;

import net.minecraft.server.MinecraftServer;

/** The server is about to stop; players are still online. */
public final class ServerStoppingEvent {
    private final MinecraftServer server;

    public ServerStoppingEvent(MinecraftServer server) {
        this.server = server;
    }

    /** The stopping server. */
    public MinecraftServer getServer() {
        return server;
    }
}
