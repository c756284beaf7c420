// Stand-in for Fabric API's block-break events.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A player breaking a block. */
public final class PlayerBlockBreakEvents {
    /**
     * This stub has only BEFORE, while Fabric also fires AFTER and CANCELED.
     */
    public static final Event<Before> BEFORE = EventFactory.createArrayBacked(Before.class, ls -> (w, p, pos, s, be) -> {
        for (Before l : ls) if (!l.beforeBlockBreak(w, p, pos, s, be)) return false;
        return true;
    });

    private PlayerBlockBreakEvents() {
    }

    @FunctionalInterface
    public interface Before {
        boolean beforeBlockBreak(Level world, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity);
    }
}
