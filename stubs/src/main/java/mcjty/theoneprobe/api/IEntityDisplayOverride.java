// Stand-in for The One Probe's IEntityDisplayOverride.
package mcjty.theoneprobe.api;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Replaces the standard entity info when it returns true. */
public interface IEntityDisplayOverride {
    boolean overrideStandardInfo(ProbeMode mode, IProbeInfo info, Player player, Level world, Entity entity, IProbeHitEntityData data);
}
