// Stand-in for Jade's BlockAccessor: a tooltip target that is a block, with its builder.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A block target. */
public interface BlockAccessor extends Accessor<BlockHitResult> {
    BlockState getBlockState();

    default Block getBlock() {
        return getBlockState().getBlock();
    }

    /** Builds a block accessor. */
    interface Builder {
        Builder level(Level level);

        Builder player(Player player);

        Builder serverData(CompoundTag data);

        Builder serverConnected(boolean connected);

        Builder showDetails(boolean showDetails);

        Builder hit(BlockHitResult hit);

        Builder blockState(BlockState state);

        BlockAccessor build();
    }
}
