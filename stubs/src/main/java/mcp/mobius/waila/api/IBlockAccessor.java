// Stand-in for WTHIT's IBlockAccessor: the block a tooltip is about.
package mcp.mobius.waila.api;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A block target. */
public interface IBlockAccessor {
    Level getLevel();

    BlockPos getPosition();

    BlockState getBlockState();
}
