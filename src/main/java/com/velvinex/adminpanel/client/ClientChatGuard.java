package com.velvinex.adminpanel.client;

import com.velvinex.adminpanel.network.S2CChatGuard;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * Client-side mirror of the server chat-mute / prompt state.
 *
 * <p>Populated when the server pushes {@link S2CChatGuard}. {@link #blocksChat()} tells whether chat is
 * currently blocked, and {@link #feedback()} builds the status line shown instead.
 */
public final class ClientChatGuard {
    private static volatile boolean prompt;
    private static volatile int block;
    private static volatile long blockedUntil;
    private static volatile String reason = "";

    private ClientChatGuard() {}

    public static void set(S2CChatGuard state) {
        prompt = state.prompt();
        block = state.block();
        reason = state.reason();
        // Converts the server's relative remaining time to a local wall-clock deadline: block 0
        // gives 0 (none), a positive remainder gives now + remainder, anything else gives -1 (no
        // end).
        blockedUntil = state.block() == S2CChatGuard.BLOCK_NONE ? 0L
                : state.remainingMs() > 0L ? System.currentTimeMillis() + state.remainingMs() : -1L;
    }

    public static void clear() {
        prompt = false;
        block = S2CChatGuard.BLOCK_NONE;
        blockedUntil = 0L;
        reason = "";
    }

    public static boolean promptActive() {
        return prompt;
    }

    public static boolean blocksChat() {
        if (block == S2CChatGuard.BLOCK_NONE) return false;
        // A negative deadline means blocked indefinitely; otherwise the block lapses on its own
        // once the local clock passes the deadline, with no clear() needed.
        return blockedUntil < 0L || System.currentTimeMillis() < blockedUntil;
    }

    /** Red status line that replaces a suppressed chat message in the player's GUI. */
    public static Component feedback() {
        if (block == S2CChatGuard.BLOCK_LOCKED) {
            return Component.translatable("arcadiaadminpanel.chatguard.locked")
                    .withStyle(ChatFormatting.RED);
        }
        // Only a positive deadline shows a countdown; the -1 "no end" case falls through to the
        // no_end text.
        String time = blockedUntil > 0 ? duration(blockedUntil - System.currentTimeMillis())
                : Component.translatable("arcadiaadminpanel.chatguard.no_end").getString();
        String why = reason.isBlank() ? "-" : reason;
        return Component.translatable("arcadiaadminpanel.chatguard.muted", time, why)
                .withStyle(ChatFormatting.RED);
    }

    private static String duration(long ms) {
        // Floors at 1 s so an almost-expired or already-passed deadline never shows "0s" or a
        // negative count. Example: 90061000 ms gives 90061 s, shown as "1d 1h".
        long s = Math.max(1, ms / 1000);
        long d = s / 86400; long h = (s % 86400) / 3600; long m = (s % 3600) / 60;
        if (d > 0) return d + "d " + h + "h";
        if (h > 0) return h + "h " + m + "m";
        if (m > 0) return m + "m " + (s % 60) + "s";
        return s + "s";
    }
}
