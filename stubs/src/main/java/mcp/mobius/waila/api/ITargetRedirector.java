// Stand-in for WTHIT's ITargetRedirector: sends a tooltip query to another target.
package mcp.mobius.waila.api;

import net.minecraft.world.phys.HitResult;

/** Makes redirect results. */
public interface ITargetRedirector {
    /** Query {@code hit} instead. */
    Result to(HitResult hit);

    /** A redirect decision. */
    interface Result {
    }
}
