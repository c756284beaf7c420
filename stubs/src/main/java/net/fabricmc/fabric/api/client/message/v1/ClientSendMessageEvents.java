// Stand-in for Fabric API's ClientSendMessageEvents: vetoes a chat line before the client sends it.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

/** Client-side chat sending. */
public final class ClientSendMessageEvents {
    /** False from any listener keeps the message from being sent. */
    public static final Event<AllowChat> ALLOW_CHAT = EventFactory.createArrayBacked(AllowChat.class,
            ls -> m -> {
                for (AllowChat l : ls) {
                    if (!l.allowSendChatMessage(m)) return false;
                }
                return true;
            });

    private ClientSendMessageEvents() {
    }

    @FunctionalInterface
    public interface AllowChat {
        boolean allowSendChatMessage(String message);
    }
}
