package com.velvinex.adminpanel.platform.event;

import net.minecraft.world.entity.player.Player;

/** A player is throwing an item. Cancellable; no stack accessor. */
public final class ItemTossEvent extends CancellableEvent {
    private final Player player;

    /**
     * Carries only the player; listeners cannot see or replace the thrown stack.
     */
    public ItemTossEvent(Player player) {
        this.player = player;
    }

    /** The tossing player. */
    public Player getPlayer() {
        return player;
    }
}
