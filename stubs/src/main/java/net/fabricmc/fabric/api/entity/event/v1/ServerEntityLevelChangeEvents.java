// Stand-in for Fabric API's level-change events.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** A player moved to another level. */
public final class ServerEntityLevelChangeEvents {
    /**
     * Fabric also fires an event when a non-player entity changes level, which this stub lacks.
     */
    public static final Event<AfterPlayerChange> AFTER_PLAYER_CHANGE_LEVEL = EventFactory.createArrayBacked(
            AfterPlayerChange.class, ls -> (p, o, d) -> { for (AfterPlayerChange l : ls) l.afterChangeLevel(p, o, d); });

    private ServerEntityLevelChangeEvents() {
    }

    @FunctionalInterface
    public interface AfterPlayerChange {
        void afterChangeLevel(ServerPlayer player, ServerLevel origin, ServerLevel destination);
    }
}
