// Stand-in for WTHIT's IBlockComponentProvider: the block hooks a plugin implements.
package mcp.mobius.waila.api;

import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Block tooltip hooks; the default changes nothing. */
public interface IBlockComponentProvider {
    @Nullable
    default BlockState getOverride(IBlockAccessor accessor, IPluginConfig config) {
        return null;
    }
}
