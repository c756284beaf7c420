// Stand-in for Fabric API's entity tracking events.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** A player starts tracking an entity. */
public final class EntityTrackingEvents {
    /**
     * Fabric's class also has STOP_TRACKING, which this stub lacks.
     */
    public static final Event<StartTracking> START_TRACKING = EventFactory.createArrayBacked(StartTracking.class,
            ls -> (e, p) -> { for (StartTracking l : ls) l.onStartTracking(e, p); });

    private EntityTrackingEvents() {
    }

    @FunctionalInterface
    public interface StartTracking {
        void onStartTracking(Entity trackedEntity, ServerPlayer player);
    }
}
