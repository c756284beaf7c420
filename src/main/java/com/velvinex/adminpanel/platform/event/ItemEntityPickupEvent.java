/*
 * Carries a player and the item entity they are about to take. The base holds both, fixed at
 * construction, and Pre adds a mutable three-way answer, so a refusal is set through that answer
 * rather than through a cancel flag.
 */
package com.velvinex.adminpanel.platform.event;

import net.minecraft.util.TriState;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

/** Events group: item pickup. */
public abstract class ItemEntityPickupEvent {
    private final Player player;
    private final ItemEntity item;

    protected ItemEntityPickupEvent(Player player, ItemEntity item) {
        this.player = player;
        this.item = item;
    }

    public Player getEntity() {
        return player;
    }

    public ItemEntity getItemEntity() {
        return item;
    }

    /** Before a player picks up an item; {@link TriState#FALSE} refuses the pickup. */
    public static final class Pre extends ItemEntityPickupEvent {
        /**
         * Starts as DEFAULT, meaning nothing has decided yet. Each setter call overwrites the
         * last, so the final listener to set it wins.
         */
        private TriState canPickup = TriState.DEFAULT;

        public Pre(Player player, ItemEntity item) {
            super(player, item);
        }

        public TriState canPickup() {
            return canPickup;
        }

        public void setCanPickup(TriState canPickup) {
            this.canPickup = canPickup;
        }
    }
}
