package com.velvinex.adminpanel.anticheat;

import com.velvinex.adminpanel.util.AdminConfig;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Checks that look at what happens between sessions: automated reconnects and logging out
 * shortly after being hit by another player.
 */
final class SessionWatch {
    /* Per player: index 0 is the last logout time, the rest are the most recent reconnect pauses. */
    private static final Map<UUID, long[]> SESSIONS = new ConcurrentHashMap<>();
    /** Number of reconnect pauses kept per player. */
    private static final int GAPS = 3;

    private SessionWatch() {}

    static void onLogin(ServerPlayer player, CheatProfile profile) {
        /* Restore the x-ray state stashed on the previous logout. */
        XrayWatch.restore(profile);
        // The x-ray restore above runs even when this check is disabled.
        if (!AntiCheat.enabled(Detection.AUTO_RECONNECT)) return;
        long[] row = SESSIONS.get(player.getUUID());
        if (row == null) return;
        long left = row[0];
        // Row slots are zero until written, so zero means no logout has been recorded.
        if (left <= 0L) return;
        long pause = System.currentTimeMillis() - left;
        long window = Math.max(1000L, AdminConfig.get().anticheatReconnectWindowMs);
        if (pause > window) {
            // A pause longer than the window clears the history, so only consecutive quick
            // reconnects are compared.
            Arrays.fill(row, 1, 1 + GAPS, 0L);
            return;
        }
        /* Shift the recorded pauses along and append this one. */
        System.arraycopy(row, 2, row, 1, GAPS - 1);
        // With GAPS at 3, slots 2 and 3 move to 1 and 2, the oldest pause is dropped, and the new
        // one goes in slot 3.
        row[GAPS] = pause;
        long low = Long.MAX_VALUE;
        long high = 0L;
        int seen = 0;
        for (int i = 1; i <= GAPS; i++) {
            // Zero marks an empty slot, so a pause of exactly 0 ms is not counted.
            if (row[i] > 0L) {
                seen++;
                low = Math.min(low, row[i]);
                high = Math.max(high, row[i]);
            }
        }
        int needed = Math.max(2, AdminConfig.get().anticheatReconnectCount);
        // At least 2 pauses are needed, and never more than GAPS, whatever the configured count.
        if (seen < Math.min(GAPS, needed)) return;
        /* Nearly identical pauses across reconnects point to a script. */
        long jitter = high - low;
        long allowed = Math.max(50L, AdminConfig.get().anticheatReconnectJitterMs);
        if (jitter > allowed) return;
        // The history is cleared after flagging so another flag needs a fresh run of reconnects.
        Arrays.fill(row, 1, 1 + GAPS, 0L);
        AntiCheat.flag(player, Detection.AUTO_RECONNECT, Detection.AUTO_RECONNECT.reportAt(),
                seen + " returns after " + low + " to " + high
                        + " ms, a spread of " + jitter + " ms, which is a timer rather than a hand",
                90);
    }

    static void onLogout(ServerPlayer player, CheatProfile profile) {
        XrayWatch.stash(profile);
        long now = System.currentTimeMillis();
        long[] row = SESSIONS.computeIfAbsent(player.getUUID(), k -> new long[1 + GAPS]);
        // The logout time is recorded even when both checks are disabled, so enabling one later
        // still has a previous logout to measure from.
        row[0] = now;

        if (!AntiCheat.enabled(Detection.COMBAT_LOG)) return;
        long since = now - profile.lastPlayerDamageAt;
        long limit = Math.max(1, AdminConfig.get().anticheatCombatLogSeconds) * 1000L;
        // A value of zero means this player has never been hit by another player.
        if (profile.lastPlayerDamageAt <= 0L || since > limit) return;
        long[] logs = COMBAT_LOGS.computeIfAbsent(player.getUUID(), k -> new long[2]);
        /* Counted over an hour rather than per logout. */
        if (now - logs[1] > COMBAT_LOG_MEMORY_MS) logs[0] = 0;
        logs[0]++;
        logs[1] = now;
        if (logs[0] < 2) return;
        long count = logs[0];
        // The count resets after flagging, so each flag needs two new combat logouts.
        logs[0] = 0;
        AntiCheat.flag(player, Detection.COMBAT_LOG, Detection.COMBAT_LOG.reportAt(), "left " + since / 1000
                        + " seconds after being hit by another player, " + count + " times within the hour");
    }

    static void onPlayerDamaged(ServerPlayer victim) {
        CheatProfile profile = AntiCheat.profile(victim);
        if (profile != null) profile.lastPlayerDamageAt = System.currentTimeMillis();
    }

    private static final Map<UUID, long[]> COMBAT_LOGS = new ConcurrentHashMap<>();
    private static final long COMBAT_LOG_MEMORY_MS = 60L * 60L * 1000L;

    static void reset() {
        SESSIONS.clear();
        COMBAT_LOGS.clear();
    }
}
