package com.velvinex.adminpanel.platform.event;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** A player attacks an entity. Cancellable: a veto fails the attack. */
public final class AttackEntityEvent extends CancellableEvent {
    private final Player player;
    private final Entity target;

    public AttackEntityEvent(Player player, Entity target) {
        this.player = player;
        this.target = target;
    }

    /** The attacker. */
    public Player getEntity() {
        return player;
    }

    /** The attacked entity. */
    public Entity getTarget() {
        return target;
    }
}
