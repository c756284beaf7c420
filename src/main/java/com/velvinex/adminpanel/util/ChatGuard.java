/*
 * Computes each online player's chat guard state (session prompt flag, block code, mute countdown
 * and reason) and sends it to the client only when it differs meaningfully from the last state
 * sent. The tick handler spreads the checks so each player is reconciled once per 60-tick cycle,
 * while refresh can also be called directly. Both paths share LAST, the last state sent per
 * player, which keeps an entry until forget removes it.
 */
package com.velvinex.adminpanel.util;

import com.velvinex.adminpanel.event.ChatListener;
import com.velvinex.adminpanel.network.S2CChatGuard;
import com.velvinex.adminpanel.platform.event.ServerTickEvent;
import com.velvinex.lib.staff.StaffActions;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Pushes the local chat guard (prompt, block, mute countdown) to players.
 *
 * <p>{@link #refresh} can be called directly, and every {@value #CHECK_EVERY_TICKS}
 * ticks each player is reconciled once in its own slot.
 */
public final class ChatGuard {

    private static final int CHECK_EVERY_TICKS = 60;

    private static final Map<UUID, S2CChatGuard> LAST = new ConcurrentHashMap<>();
    private static int tick;

    private ChatGuard() {}

    public static void onServerTick(ServerTickEvent.Post event) {
        // Cycles through 0 to 59, one slot per tick.
        tick = (tick + 1) % CHECK_EVERY_TICKS;
        MinecraftServer server = event.getServer();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // floorMod keeps the slot non-negative for negative hash codes: a hash of -7 gives 53,
            // so that player refreshes when tick is 53.
            if (Math.floorMod(p.getUUID().hashCode(), CHECK_EVERY_TICKS) == tick) {
                refresh(p);
            }
        }
    }

    /**
     * Pushes state only when something changed.
     */
    public static void refresh(ServerPlayer player) {
        // Runtime failures while computing or sending are swallowed, so this call never throws.
        try {
            if (player.connection == null) {
                return;
            }
            // Nothing is recorded for a client that cannot receive the packet, so a later refresh
            // sends the full state once it can.
            if (!ServerPlayNetworking.canSend(player, S2CChatGuard.TYPE)) {
                return;
            }
            S2CChatGuard state = compute(player);
            S2CChatGuard last = LAST.get(player.getUUID());
            // With no earlier entry, the first state is always sent.
            if (last != null && same(last, state)) {
                return;
            }
            LAST.put(player.getUUID(), state);
            ServerPlayNetworking.send(player, state);
        } catch (RuntimeException ignored) {
        }
    }

    public static void forget(UUID uuid) {
        LAST.remove(uuid);
    }

    // Block codes: 0 = none, 1 = muted, 2 = chat blocked by chat control.
    private static S2CChatGuard compute(ServerPlayer player) {
        UUID id = player.getUUID();
        boolean prompt = ChatListener.hasSession(id);

        // Sources are checked in order and the first match wins. A non-positive remaining time
        // becomes -1 (no countdown), and a null reason becomes an empty string.
        if (StaffActions.isMuted(id)) {
            long remaining = StaffActions.getMuteRemaining(id);
            String reason = StaffActions.getMuteReason(id);
            return new S2CChatGuard(prompt, S2CChatGuard.BLOCK_MUTED,
                    remaining > 0 ? remaining : -1L,
                    reason == null ? "" : reason);
        }
        if (BridgeCompat.isMuted(id)) {
            return new S2CChatGuard(prompt, S2CChatGuard.BLOCK_MUTED, -1L, "");
        }
        if (ChatControl.shouldBlock(player)) {
            return new S2CChatGuard(prompt, S2CChatGuard.BLOCK_LOCKED, -1L, "");
        }
        return new S2CChatGuard(prompt, S2CChatGuard.BLOCK_NONE, -1L, "");
    }

    /**
     * Treats two guard states as the same when only their countdowns differ, and
     * by less than two minutes.
     */
    private static boolean same(S2CChatGuard a, S2CChatGuard b) {
        if (a.prompt() != b.prompt() || a.block() != b.block()
                || !a.reason().equals(b.reason())) {
            return false;
        }
        // A state with a countdown never matches one without.
        if ((a.remainingMs() < 0) != (b.remainingMs() < 0)) {
            return false;
        }
        // For example, 300000 and 185000 differ by 115000 and are not re-sent, while 300000 and
        // 170000 differ by 130000 and are pushed.
        return Math.abs(a.remainingMs() - b.remainingMs()) < 120_000L;
    }
}
