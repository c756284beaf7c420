// Stand-in for WTHIT's IEntityAccessor: the entity a tooltip is about.
package mcp.mobius.waila.api;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

/** An entity target. */
public interface IEntityAccessor {
    Entity getEntity();

    EntityHitResult getEntityHitResult();

    Level getLevel();
}
