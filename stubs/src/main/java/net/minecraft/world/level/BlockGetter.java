// Stand-in for Minecraft's BlockGetter: anything blocks can be read from by position.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Reads blocks. */
public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);
}
