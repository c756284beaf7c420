package com.velvinex.adminpanel.event;

import com.velvinex.adminpanel.platform.event.ServerChatEvent;
import com.velvinex.adminpanel.util.ChatGuard;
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
 * is captured (never broadcast) and handed to the waiting callback on the server thread.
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

    /** ServerChatEvent listener: a line answering a prompt is captured and not broadcast. */
    public static void onChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        BiConsumer<ServerPlayer, String> reply = SESSIONS.remove(player.getUUID());
        if (reply == null) {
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
