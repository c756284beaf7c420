package com.velvinex.adminpanel.platform.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** A player is about to be teleported. Cancellable: a veto skips the teleport. */
public final class EntityTeleportEvent extends CancellableEvent {
    private final ServerPlayer player;
    private final double targetX;
    private final double targetY;
    private final double targetZ;

    public EntityTeleportEvent(ServerPlayer player, double targetX, double targetY, double targetZ) {
        this.player = player;
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetZ = targetZ;
    }

    /** Typed as an entity, as the platform's other entity events are; it is always the player. */
    public Entity getEntity() {
        return player;
    }

    public double getTargetX() {
        return targetX;
    }

    public double getTargetY() {
        return targetY;
    }

    public double getTargetZ() {
        return targetZ;
    }
}
