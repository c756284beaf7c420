package com.velvinex.adminpanel.platform.event;

import net.minecraft.server.level.ServerPlayer;

/** Events group: per-player tick, posted only while something listens. */
public abstract class PlayerTickEvent {
    private final ServerPlayer player;

    protected PlayerTickEvent(ServerPlayer player) {
        this.player = player;
    }

    /** The ticked player. */
    public ServerPlayer getEntity() {
        return player;
    }

    /** At the end of the server tick. */
    public static final class Post extends PlayerTickEvent {
        public Post(ServerPlayer player) {
            super(player);
        }
    }
}
