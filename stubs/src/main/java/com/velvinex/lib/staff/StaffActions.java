// Stand-in for the maker's library (com.velvinex.lib): the local mute store, which refuses a muted player's chat.
package com.velvinex.lib.staff;

import com.velvinex.lib.ArcadiaMessages;
import com.velvinex.lib.text.TextFormatter;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/** Mutes by player id, with an optional end; a muted player's chat line is refused with the mute line. */
public final class StaffActions {

    private record Mute(@Nullable String reason, long until, String by) {
        boolean expired() {
            return until > 0 && System.currentTimeMillis() >= until;
        }
    }

    private static final Map<UUID, Mute> MUTES = new ConcurrentHashMap<>();
    private static boolean hooked;

    private StaffActions() {
    }

    public static boolean isMuted(UUID player) {
        Mute m = MUTES.get(player);
        if (m != null && m.expired()) {
            MUTES.remove(player, m);
            return false;
        }
        return m != null;
    }

    /** Milliseconds left, or 0 when permanent or not muted. */
    public static long getMuteRemaining(UUID player) {
        Mute m = MUTES.get(player);
        return m == null || m.until <= 0 ? 0L : Math.max(0L, m.until - System.currentTimeMillis());
    }

    @Nullable
    public static String getMuteReason(UUID player) {
        Mute m = MUTES.get(player);
        return m == null ? null : m.reason;
    }

    /** Mutes {@code target}; a duration of 0 or less is permanent. */
    public static void mute(UUID target, @Nullable ServerPlayer actor, @Nullable String reason, long durationMs) {
        hook();
        String by = actor == null ? "Console" : actor.getGameProfile().name();
        MUTES.put(target, new Mute(reason, durationMs > 0 ? System.currentTimeMillis() + durationMs : 0L, by));
    }

    public static void unmute(UUID target, @Nullable ServerPlayer actor) {
        MUTES.remove(target);
    }

    /** The line a muted player sees when a chat line is refused. */
    private static String muteLine(UUID player) {
        long left = getMuteRemaining(player);
        String reason = getMuteReason(player);
        return "You are muted" + (left > 0 ? " (" + TextFormatter.formatMs(left) + " left)" : "")
                + (reason == null || reason.isEmpty() ? "" : ": " + reason);
    }

    private static synchronized void hook() {
        if (hooked) return;
        hooked = true;
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) -> {
            if (!isMuted(sender.getUUID())) return true;
            sender.sendSystemMessage(ArcadiaMessages.error(muteLine(sender.getUUID())));
            return false;
        });
    }
}
