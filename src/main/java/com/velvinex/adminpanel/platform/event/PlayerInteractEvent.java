package com.velvinex.adminpanel.platform.event;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Events group. */
public abstract class PlayerInteractEvent extends CancellableEvent {
    private final Player player;
    private final Level level;
    /**
     * Kept so getItemStack can look up the held stack when asked.
     */
    private final InteractionHand hand;

    /** Use a concrete subclass (RightClickItem / RightClickBlock / LeftClickBlock / EntityInteract). */
    protected PlayerInteractEvent(Player player, Level level, InteractionHand hand) {
        this.player = player;
        this.level = level;
        this.hand = hand;
    }

    /** The acting player. */
    public Player getEntity() {
        return player;
    }

    /** The level. */
    public Level getLevel() {
        return level;
    }

    /** The hand acted with. */
    public InteractionHand getHand() {
        return hand;
    }

    /** The stack currently held in the acting hand. */
    public ItemStack getItemStack() {
        // Read from the player on every call instead of stored. It shows what the hand holds at
        // call time, so two listeners can see different stacks if one changes the hand.
        return player.getItemInHand(hand);
    }

    /** Right-click with an item; carries no block position. */
    public static final class RightClickItem extends PlayerInteractEvent {
        /**
         * Carries no position or target; listeners needing a block or entity use the other
         * subclasses.
         */
        public RightClickItem(Player player, Level level, InteractionHand hand) {
            super(player, level, hand);
        }
    }

    /** Right-click on a block. Args: block position. */
    public static final class RightClickBlock extends PlayerInteractEvent {
        private final BlockPos pos;

        /**
         * Position and hand are fixed at construction; only the cancel state can change.
         */
        public RightClickBlock(Player player, Level level, InteractionHand hand, BlockPos pos) {
            super(player, level, hand);
            this.pos = pos;
        }

        /** The block position. */
        public BlockPos getPos() {
            return pos;
        }
    }

    /** Left-click on a block. Args: block position. */
    public static final class LeftClickBlock extends PlayerInteractEvent {
        private final BlockPos pos;

        public LeftClickBlock(Player player, Level level, InteractionHand hand, BlockPos pos) {
            super(player, level, hand);
            this.pos = pos;
        }

        /** The block position. */
        public BlockPos getPos() {
            return pos;
        }
    }

    /** Interaction with an entity. Args: target. */
    public static final class EntityInteract extends PlayerInteractEvent {
        private final Entity target;

        public EntityInteract(Player player, Level level, InteractionHand hand, Entity target) {
            super(player, level, hand);
            this.target = target;
        }

        /** The clicked entity. */
        public Entity getTarget() {
            return target;
        }
    }
}
