/*
 * Immutable carrier for a pending block break: the level, the breaking player, the position and
 * the block state, all fixed at construction. After that only the inherited cancel flag can
 * change.
 */
package com.velvinex.adminpanel.platform.event;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A player is about to break a block. Cancellable: a veto refuses the break. */
public final class BreakBlockEvent extends CancellableEvent {
    private final Level level;
    private final Player player;
    private final BlockPos pos;
    private final BlockState state;

    /**
     * No argument is checked for null, and each getter returns exactly the object given here.
     */
    public BreakBlockEvent(Level level, Player player, BlockPos pos, BlockState state) {
        this.level = level;
        this.player = player;
        this.pos = pos;
        this.state = state;
    }

    public Level getLevel() {
        return level;
    }

    public Player getPlayer() {
        return player;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }
}
