// Stand-in for The One Probe's IProbeInfo: the elements of the probe overlay.
package mcjty.theoneprobe.api;

import net.minecraft.world.item.ItemStack;

/** Adds elements to the probe overlay; layouts return the child layout. */
public interface IProbeInfo {
    IProbeInfo horizontal();

    IProbeInfo horizontal(ILayoutStyle style);

    IProbeInfo vertical();

    IProbeInfo item(ItemStack stack);

    IProbeInfo entity(String entityId);

    IProbeInfo text(CompoundText text);

    IProbeInfo progress(int current, int max, IProgressStyle style);

    ILayoutStyle defaultLayoutStyle();

    IProgressStyle defaultProgressStyle();
}
