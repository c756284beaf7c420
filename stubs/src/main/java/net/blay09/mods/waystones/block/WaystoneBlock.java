// Stand-in for Waystones' waystone block: placing it makes a waystone, a player's use activates it for them.
package net.blay09.mods.waystones.block;

import java.util.Set;

import net.blay09.mods.waystones.api.Waystone;
import net.blay09.mods.waystones.api.WaystonesAPI;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/** A waystone block: an activation-only stone owned by its placer, named after where it stands. */
public class WaystoneBlock extends Block {

    public WaystoneBlock() {
        super("waystone", 5F, 0.6F, Set.of());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        if (level instanceof ServerLevel server) {
            WaystonesAPI.placeWaystone(server, pos, "Waystone " + pos.toShortString(), false,
                    placer == null ? null : placer.getUUID());
        }
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        Waystone stone = WaystonesAPI.getAllWaystones(level.getServer())
                .filter(w -> w.getPos().equals(pos) && w.getDimension().equals(level.dimension())).findFirst().orElse(null);
        if (stone == null) return InteractionResult.PASS;
        // Using a stone that is already activated does nothing more in this stub, while the
        // Waystones mod opens its travel menu on use.
        if (!WaystonesAPI.getActivatedWaystones(sp).contains(stone)) {
            WaystonesAPI.activateWaystone(sp, stone);
            sp.sendSystemMessage(Component.literal(stone.getName().getString() + " activated"));
        }
        return InteractionResult.SUCCESS;
    }
}
