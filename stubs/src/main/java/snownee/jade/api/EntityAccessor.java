// Stand-in for Jade's EntityAccessor: a tooltip target that is an entity, with its builder.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

/** An entity target. */
public interface EntityAccessor extends Accessor<EntityHitResult> {
    Entity getEntity();

    /** Builds an entity accessor. */
    interface Builder {
        Builder level(Level level);

        Builder player(Player player);

        Builder serverData(CompoundTag data);

        Builder serverConnected(boolean connected);

        Builder showDetails(boolean showDetails);

        Builder hit(EntityHitResult hit);

        Builder entity(Entity entity);

        EntityAccessor build();
    }
}
