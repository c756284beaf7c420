package com.velvinex.adminpanel.event;

import com.velvinex.adminpanel.platform.event.ServerChatEvent;
import com.velvinex.adminpanel.util.ChatControl;
import com.velvinex.adminpanel.util.ChatGuard;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.lib.ArcadiaMessages;
import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/**
 * Chat prompts: a menu asks a question, and the player's next chat line is the answer. That line
 * is captured (never broadcast) and handed to the waiting callback on the server thread. Any other
 * line of a player the chat lock holds is refused.
 */
public final class ChatListener {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** The open prompt of each player; a new prompt replaces an unanswered one. */
    private static final Map<UUID, BiConsumer<ServerPlayer, String>> SESSIONS = new ConcurrentHashMap<>();

    private ChatListener() {
    }

    /** Shows {@code prompt} and waits for the player's next chat line. */
    public static void ask(ServerPlayer player, String prompt, BiConsumer<ServerPlayer, String> onReply) {
        SESSIONS.put(player.getUUID(), onReply);
        player.sendSystemMessage(ArcadiaMessages.info(prompt));
        // The client's chat guard lets the answer through even while chat is otherwise blocked.
        ChatGuard.refresh(player);
    }

    /** Whether the player has a prompt waiting for an answer. */
    public static boolean hasSession(UUID player) {
        return SESSIONS.containsKey(player);
    }

    /** ServerChatEvent listener: a line answering a prompt is captured and not broadcast; a locked one is refused. */
    public static void onChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        BiConsumer<ServerPlayer, String> reply = SESSIONS.remove(player.getUUID());
        if (reply == null) {
            // The client's chat guard only mirrors the lock, and any client can skip it: the server
            // refuses the line, as a mute is refused.
            if (ChatControl.shouldBlock(player)) {
                event.setCanceled(true);
                player.sendSystemMessage(ArcadiaMessages.error(LanguageHelper.getText("chat.locked", player)));
            }
            return;
        }
        event.setCanceled(true);
        ChatGuard.refresh(player);
        try {
            // A blank answer is passed on too: each caller decides that it cancels.
            reply.accept(player, event.getRawText().trim());
        } catch (RuntimeException e) {
            LOGGER.warn("[AdminPanel] Chat prompt answer of {} failed", player.getName().getString(), e);
        }
    }

    /** Drops an unanswered prompt (logout). */
    public static void forget(UUID player) {
        SESSIONS.remove(player);
    }
}
