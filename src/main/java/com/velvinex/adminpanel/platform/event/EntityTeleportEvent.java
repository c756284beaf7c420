package com.velvinex.adminpanel.platform.event;

import net.minecraft.server.level.ServerPlayer;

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

    public ServerPlayer getEntity() {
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
