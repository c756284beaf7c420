package com.velvinex.adminpanel.platform.event;

import net.minecraft.server.MinecraftServer;

/** Events group: start and end of each server tick. */
public abstract class ServerTickEvent {
    private final MinecraftServer server;

    protected ServerTickEvent(MinecraftServer server) {
        this.server = server;
    }

    /** The ticking server. */
    public MinecraftServer getServer() {
        return server;
    }

    /** Before the server ticks its levels. */
    public static final class Pre extends ServerTickEvent {
        public Pre(MinecraftServer server) {
            super(server);
        }
    }

    /** After the server ticked its levels. */
    public static final class Post extends ServerTickEvent {
        public Post(MinecraftServer server) {
            super(server);
        }
    }
}
