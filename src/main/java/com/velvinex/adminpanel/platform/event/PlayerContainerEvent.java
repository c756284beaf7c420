package com.velvinex.adminpanel.platform.event;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** Events group. */
public abstract class PlayerContainerEvent {
    /**
     * Unlike the interaction events, this group does not extend CancellableEvent, so an Open
     * listener can only react because the menu is already open.
     */
    private final Player player;
    private final AbstractContainerMenu container;

    /** Use a concrete subclass. */
    protected PlayerContainerEvent(Player player, AbstractContainerMenu container) {
        this.player = player;
        this.container = container;
    }

    /** The player. */
    public Player getEntity() {
        return player;
    }

    /** The opened menu. */
    public AbstractContainerMenu getContainer() {
        return container;
    }

    /** A container menu was just opened. */
    public static final class Open extends PlayerContainerEvent {
        /** getEntity() is the player and getContainer() the new menu. */
        public Open(Player player, AbstractContainerMenu container) {
            // Adds no state; it only fixes the subtype.
            super(player, container);
        }
    }
}
