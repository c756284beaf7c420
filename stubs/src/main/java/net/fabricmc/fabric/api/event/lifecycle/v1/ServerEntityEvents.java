// Stand-in for Fabric API's ServerEntityEvents: an entity enters or leaves a server level.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/** Entity load and unload in server levels. */
public final class ServerEntityEvents {
    /** An entity was added to a level (spawned, or loaded with its chunk). */
    public static final Event<Load> ENTITY_LOAD = EventFactory.createArrayBacked(Load.class,
            ls -> (e, w) -> { for (Load l : ls) l.onLoad(e, w); });

    private ServerEntityEvents() {
    }

    @FunctionalInterface
    public interface Load {
        void onLoad(Entity entity, ServerLevel level);
    }
}
