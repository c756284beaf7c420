// Stand-in for The One Probe's ProbeHitData: a block hit.
package mcjty.theoneprobe.apiimpl;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import mcjty.theoneprobe.api.IProbeHitData;

/** The block, point, face and pick stack the probe hit. */
public record ProbeHitData(BlockPos getPos, Vec3 getHitVec, Direction getSideHit, ItemStack getPickBlock) implements IProbeHitData {
}
