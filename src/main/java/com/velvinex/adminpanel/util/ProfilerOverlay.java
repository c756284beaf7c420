package com.velvinex.adminpanel.util;

import com.velvinex.adminpanel.network.S2CProfilerOverlay;
import com.velvinex.adminpanel.platform.event.PlayerEvent;
import com.velvinex.adminpanel.platform.event.ServerTickEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/**
 * The in-world overlay of {@link TickProfiler} results: the measured points near a
 * player, sent to the client for drawing.
 *
 * <p>Opt-in per player and limited to players with the performance permission.
 * Only points within the {@link ProfilerSeverity#overlayRange severity's} range
 * (plus {@link #RESEND_DISTANCE}) are sent, and the overlay is re-sent once the
 * player moves far enough or the shown result changes.</p>
 */
public final class ProfilerOverlay {

    /**
     * How far the player needs to have moved before the overlay is re-sent.
     */
    private static final int RESEND_DISTANCE = 48;

    /** Players who opted in to the overlay — persists until they turn it off or leave. */
    private static final Set<UUID> ON = ConcurrentHashMap.newKeySet();

    /**
     * The saved run each player has pinned instead of the latest result. Absence
     * means "follow the server's latest result".
     */
    private static final Map<UUID, TickProfiler.Result> VIEWING = new ConcurrentHashMap<>();

    /** What each player was last sent, so movement can tell when a re-send is due. */
    private static final Map<UUID, Sent> SENT = new ConcurrentHashMap<>();

    /**
     * result is compared by reference in onServerTick, so any different Result object, even with
     * the same content, triggers a re-send.
     */
    private record Sent(String dimension, double x, double z, TickProfiler.@Nullable Result result) {}

    private ProfilerOverlay() {}

    /**
     * The result the player's overlay is showing: the pinned saved run, else the
     * latest result — null when there is nothing to show.
     */
    public static TickProfiler.@Nullable Result viewed(UUID player) {
        TickProfiler.Result pinned = VIEWING.get(player);
        return pinned != null ? pinned : TickProfiler.lastResult();
    }

    /** Whether the player is looking at a saved run instead of the server's latest. */
    public static boolean viewingSaved(UUID player) {
        return VIEWING.containsKey(player);
    }

    /**
     * Which run the player's overlay should show. Null, or the run that is already
     * the latest, goes back to following the latest result.
     */
    public static void view(ServerPlayer player, TickProfiler.@Nullable Result result) {
        TickProfiler.Result latest = TickProfiler.lastResult();
        // Pinning the run that is already the latest is treated as following, so that player moves
        // on to newer results.
        if (result == null || (latest != null && latest.finishedAt() == result.finishedAt())) {
            VIEWING.remove(player.getUUID());
        } else {
            VIEWING.put(player.getUUID(), result);
        }
        if (ON.contains(player.getUUID())) send(player);
    }

    /** Whether the player currently has the overlay on. */
    public static boolean isOn(UUID player) {
        return ON.contains(player);
    }

    /** Flips the overlay for a player, re-sending (or clearing) immediately. */
    public static boolean toggle(ServerPlayer player) {
        // remove returns true when the player was on, so on is its negation; being off then leads
        // send to clear the client.
        boolean on = !ON.remove(player.getUUID());
        if (on) ON.add(player.getUUID());
        else SENT.remove(player.getUUID());
        send(player);
        return on;
    }

    /**
     * (Re)sends the player their overlay from the viewed result: one entry per
     * point in the player's dimension and within range, at most 4000. Entities
     * still alive use their current position. When the overlay is off or the
     * permission is missing, the client is told to clear it.
     */
    public static void send(ServerPlayer player) {
        try {
            if (player.connection != null && ServerPlayNetworking.canSend(player, S2CProfilerOverlay.TYPE)) {
                if (ON.contains(player.getUUID()) && AdminPermissions.PERFORMANCE.check(player)) {
                    TickProfiler.Result result = viewed(player.getUUID());
                    // Remember what this was sent from, so movement can be judged
                    // without rebuilding it — and so a changed result re-sends even
                    // when the player never moves.
                    ServerLevel level = player.level();
                    String dim = level.dimension().identifier().toString();
                    double px = player.getX();
                    double pz = player.getZ();
                    // Recorded before the null check, so a player with nothing to show is not
                    // re-sent every check.
                    SENT.put(player.getUUID(), new Sent(dim, px, pz, result));
                    if (result == null) {
                        // Overlay stays enabled but empty; false is reserved for clearing it.
                        ServerPlayNetworking.send(player, new S2CProfilerOverlay(true, 0f, "", List.of()));
                        return;
                    }
                    List<S2CProfilerOverlay.Entry> entries = new ArrayList<>();
                    for (TickProfiler.Point p : result.points()) {
                        if (!dim.equals(p.dimension())) continue;
                        double dx = p.x() - px;
                        double dz = p.z() - pz;
                        // Range depends on the point's severity, widened by RESEND_DISTANCE so
                        // points stay covered until the next re-send. Only x and z count; height
                        // is ignored.
                        double reach = ProfilerSeverity.overlayRange(
                                ProfilerSeverity.ofObject(p.micros())) + RESEND_DISTANCE;
                        // Compared squared to avoid a square root per point.
                        if (dx * dx + dz * dz > reach * reach) continue;
                        // Live entities are sent where they are now; anything not
                        // alive here falls back to where it stood when sampled.
                        int id = -1;
                        float x = p.x();
                        float y = p.y();
                        float z = p.z();
                        if (p.entity() && p.uuid() != null) {
                            Entity live = level.getEntity(p.uuid());
                            if (live != null && live.isAlive()) {
                                id = live.getId();
                                x = (float) live.getX();
                                y = (float) live.getY();
                                z = (float) live.getZ();
                            }
                        }
                        entries.add(new S2CProfilerOverlay.Entry(
                                p.entity(), id, x, y, z, p.micros(), p.type()));
                        // Points are visited in result order, so the first 4000 in range are kept,
                        // not the costliest.
                        if (entries.size() >= S2CProfilerOverlay.MAX_ENTRIES) break; // cap on entries sent
                    }
                    // Mean tick time, in microseconds.
                    ServerPlayNetworking.send(player, new S2CProfilerOverlay(
                            true, (float) (result.meanTickMs() * 1000.0), title(player, result), entries));
                    return;
                }
                // Turned off, or they lost the perm — stop maintaining / clear the existing overlay
                SENT.remove(player.getUUID());
                ServerPlayNetworking.send(player, new S2CProfilerOverlay(false, 0f, "", List.of()));
            }
        } catch (RuntimeException ignored) {
            // A broken overlay must never hurt the server
        }
    }

    /**
     * The format string takes two arguments: the finish time, then who started the run.
     */
    private static String title(ServerPlayer player, TickProfiler.Result result) {
        String key = viewingSaved(player.getUUID()) ? "profiler.overlay.title.saved" : "profiler.overlay.title.latest";
        return String.format(LanguageHelper.getText(key, player),
                TimeFormat.absolute(result.finishedAt()),
                result.startedBy());
    }

    // ==========================================
    //                 EVENTS
    // ==========================================
    public static void onResult(MinecraftServer server) {
        // A viewer on a saved run keeps that run's overlay across new results —
        // refreshing them onto the latest one would undo their own choice.
        for (UUID id : ON) {
            // Pinned viewers are skipped; their Sent.result still matches viewed(), so the tick
            // check does not re-send them either.
            if (VIEWING.containsKey(id)) continue;
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null) send(p);
        }
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        if (ON.isEmpty()) return;
        MinecraftServer server = event.getServer();
        // Checks run once every 20 ticks, not every tick.
        if (server.getTickCount() % 20 != 0) return;
        for (UUID id : ON) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p == null) continue;
            Sent s = SENT.get(id);
            // A changed result re-sends even for a player who never moves.
            if (s == null || s.result() != viewed(id)) {
                send(p);
            } else {
                double dx = p.getX() - s.x();
                double dz = p.getZ() - s.z();
                if (!s.dimension().equals(p.level().dimension().identifier().toString())
                        || dx * dx + dz * dz > (long) RESEND_DISTANCE * RESEND_DISTANCE) {
                    send(p); // changed dimension or moved far enough
                }
            }
        }
    }

    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp && ON.contains(sp.getUUID())) send(sp);
    }

    /** Forget a leaver's opt-in so a rejoin starts with a clean slate. */
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        // All three maps are cleared, so a rejoining player starts off, following the latest run,
        // with nothing marked as sent.
        ON.remove(id);
        VIEWING.remove(id);
        SENT.remove(id);
    }
}
