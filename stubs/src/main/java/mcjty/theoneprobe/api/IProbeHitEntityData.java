// Stand-in for The One Probe's IProbeHitEntityData.
package mcjty.theoneprobe.api;

import net.minecraft.world.phys.Vec3;

/** Where the probe hit an entity. */
public interface IProbeHitEntityData {
    Vec3 getHitVec();
}
