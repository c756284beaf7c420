// Stand-in for Fabric API's server player events.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerPlayer;

/** Player respawn. */
public final class ServerPlayerEvents {
    /**
     * Fabric's class also has COPY_FROM, which this stub lacks.
     */
    public static final Event<AfterRespawn> AFTER_RESPAWN = EventFactory.createArrayBacked(AfterRespawn.class,
            ls -> (o, n, a) -> { for (AfterRespawn l : ls) l.afterRespawn(o, n, a); });

    private ServerPlayerEvents() {
    }

    @FunctionalInterface
    public interface AfterRespawn {
        void afterRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive);
    }
}
