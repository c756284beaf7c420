// Stand-in for The One Probe's DefaultProbeInfoProvider: the standard block info (pick item, name, mod name).
package mcjty.theoneprobe.apiimpl.providers;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import mcjty.theoneprobe.Tools;
import mcjty.theoneprobe.api.CompoundText;
import mcjty.theoneprobe.api.IProbeConfig;
import mcjty.theoneprobe.api.IProbeHitData;
import mcjty.theoneprobe.api.IProbeInfo;
import mcjty.theoneprobe.api.ProbeMode;
import mcjty.theoneprobe.api.TextStyleClass;

/** TOP's own providers. */
public final class DefaultProbeInfoProvider {
    private DefaultProbeInfoProvider() {
    }

    private static String modName(Block block) {
        net.minecraft.resources.Identifier id = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(block);
        String modId = id == null ? "minecraft" : id.getNamespace();
        return net.fabricmc.loader.api.FabricLoader.getInstance().getModContainer(modId)
                .map(m -> m.getMetadata().getName()).orElse(modId);
    }

    /** The pick item and the block's name, with the mod name when the config shows it. */
    public static void showStandardBlockInfo(IProbeConfig config, ProbeMode mode, IProbeInfo info, BlockState state,
            Block block, Level world, BlockPos pos, Player player, IProbeHitData data) {
        IProbeInfo column = info.horizontal().item(data.getPickBlock()).vertical()
                .text(CompoundText.create().name(block.getName()));
        if (Tools.show(mode, config.getShowModName())) {
            column.text(CompoundText.create().style(TextStyleClass.MODNAME).text(modName(block)));
        }
    }
}
