package com.velvinex.adminpanel.platform.event;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/** Events group: player lifecycle and tracking. */
public abstract class PlayerEvent {
    private final ServerPlayer player;

    protected PlayerEvent(ServerPlayer player) {
        this.player = player;
    }

    /** The player concerned. */
    public Player getEntity() {
        return player;
    }

    /** The player joined the game. */
    public static final class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(ServerPlayer player) {
            super(player);
        }
    }

    /** The player left the game. */
    public static final class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(ServerPlayer player) {
            super(player);
        }
    }

    /** The player respawned; carries the new player object. */
    public static final class PlayerRespawnEvent extends PlayerEvent {
        public PlayerRespawnEvent(ServerPlayer player) {
            super(player);
        }
    }

    /** The player moved to another dimension. */
    public static final class PlayerChangedDimensionEvent extends PlayerEvent {
        public PlayerChangedDimensionEvent(ServerPlayer player) {
            super(player);
        }
    }

    /** The player (observer) starts tracking an entity. */
    public static final class StartTracking extends PlayerEvent {
        private final Entity target;

        public StartTracking(ServerPlayer observer, Entity target) {
            super(observer);
            this.target = target;
        }

        /** The entity now tracked. */
        public Entity getTarget() {
            return target;
        }
    }

    /** The tab-list name of a player is being decided; a listener may replace it. */
    public static final class TabListNameFormat extends PlayerEvent {
        @Nullable
        private Component displayName;

        public TabListNameFormat(ServerPlayer player, @Nullable Component displayName) {
            super(player);
            this.displayName = displayName;
        }

        @Nullable
        public Component getDisplayName() {
            return displayName;
        }

        public void setDisplayName(@Nullable Component displayName) {
            this.displayName = displayName;
        }
    }
}
