// Stand-in for Fabric API's server message events: chat may be vetoed before it is broadcast.
package net.fabricmc.fabric.api.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.level.ServerPlayer;

/** Chat messages. */
public final class ServerMessageEvents {
    /**
     * This stub has only this veto event, while Fabric also has game and command message events.
     */
    public static final Event<AllowChatMessage> ALLOW_CHAT_MESSAGE = EventFactory.createArrayBacked(AllowChatMessage.class,
            ls -> (m, s, p) -> {
                for (AllowChatMessage l : ls) if (!l.allowChatMessage(m, s, p)) return false;
                return true;
            });

    private ServerMessageEvents() {
    }

    @FunctionalInterface
    public interface AllowChatMessage {
        boolean allowChatMessage(PlayerChatMessage message, ServerPlayer sender, ChatType.Bound params);
    }
}
