package com.velvinex.adminpanel.util;

import com.velvinex.lib.text.LegacyColorFormatter;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side auto-broadcast: posts a rotating line in chat once every configured number of
 * minutes.
 *
 * <p>Driven from the server tick. Lines are translated through {@link LegacyColorFormatter} so
 * legacy colour codes in the config become a coloured {@link Component}.
 */
public final class AutoBroadcast {

    /**
     * Plain static counters with no synchronisation, so onServerTick and sendNow are expected to
     * run on the server thread.
     */
    private static int tickCounter = 0;
    private static int nextIndex = 0;

    private AutoBroadcast() {}

    /** Resets the timer and the rotation. */
    public static void reset() {
        tickCounter = 0;
        nextIndex = 0;
    }

    /** Currently queued index inside the rotation. */
    public static int nextIndex() {
        return nextIndex;
    }

    /**
     * Tick entry point. Reads the config fresh each call so config changes take effect at the next
     * interval boundary.
     */
    public static void onServerTick(MinecraftServer server) {
        AdminConfig.Data cfg = AdminConfig.get();
        if (!cfg.autoBroadcastEnabled) {
            return;
        }
        List<String> messages = cfg.autoBroadcastMessages;
        if (messages == null || messages.isEmpty()) {
            return;
        }
        // Minutes to ticks at 20 ticks a second: 5 minutes gives 5*60*20 = 6000 ticks; values
        // below 1 are raised to 1 minute, or 1200 ticks.
        int period = Math.max(1, cfg.autoBroadcastIntervalMinutes) * 60 * 20;
        if (++tickCounter < period) {
            return;
        }
        tickCounter = 0;
        // The interval still resets with nobody online, so that line is skipped, not held back,
        // and the rotation does not advance.
        if (server.getPlayerList().getPlayerCount() == 0) {
            return;
        }
        // The list may have shrunk after a config reload, so the stored index is brought back into
        // range before use.
        if (nextIndex >= messages.size()) {
            nextIndex = 0;
        }
        String raw = messages.get(nextIndex);
        nextIndex = (nextIndex + 1) % messages.size();
        // A blank entry still uses up its turn, so that interval passes silently instead of
        // falling through to the next line.
        if (raw == null || raw.isBlank()) {
            return;
        }
        send(server, raw);
    }

    /**
     * Forces a broadcast right now. Cycles the rotation so the next auto tick still hits a fresh
     * line.
     */
    public static boolean sendNow(MinecraftServer server) {
        List<String> messages = AdminConfig.get().autoBroadcastMessages;
        if (messages == null || messages.isEmpty()) {
            return false;
        }
        if (nextIndex >= messages.size()) {
            nextIndex = 0;
        }
        String raw = messages.get(nextIndex);
        nextIndex = (nextIndex + 1) % messages.size();
        if (raw == null || raw.isBlank()) {
            return false;
        }
        send(server, raw);
        // Restart the interval so an automatic broadcast doesn't follow right after a manual one.
        tickCounter = 0;
        return true;
    }

    /** Render {@code raw} and push it to every connected player as system chat. */
    public static void send(MinecraftServer server, String raw) {
        Component line = LegacyColorFormatter.parse(raw);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            p.sendSystemMessage(line);
        }
    }
}
