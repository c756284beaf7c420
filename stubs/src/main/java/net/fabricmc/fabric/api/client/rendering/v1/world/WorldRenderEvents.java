// Stand-in for Fabric API's WorldRenderEvents: callbacks at stages of the world render.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

/** World render stages. */
public final class WorldRenderEvents {
    /** After translucent terrain (water, glass): lines and text drawn here show over it. */
    public static final Event<AfterTranslucent> AFTER_TRANSLUCENT = EventFactory.createArrayBacked(AfterTranslucent.class,
            ls -> c -> { for (AfterTranslucent l : ls) l.afterTranslucent(c); });

    private WorldRenderEvents() {
    }

    @FunctionalInterface
    public interface AfterTranslucent {
        void afterTranslucent(WorldRenderContext context);
    }
}
