package com.velvinex.adminpanel.util;

import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Who is jailed, for how long, and where the jail is. Sentences are kept in {@code jails.json};
 * the jail location is read from {@code jail.json} (a {@link BackManager.Waypoint}:
 * {@code {"dimension": "minecraft:overworld", "x": 0, "y": 64, "z": 0, "yaw": 0, "pitch": 0}}), both
 * under the mod's config folder. A sentence past its end no longer counts.
 */
public final class JailManager {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String FILE = "jails.json";
    private static final JailManager INSTANCE = new JailManager();
    /** How far (in blocks) a jailed player may stray from the jail location before being put back. */
    private static final double JAIL_RADIUS = 5.0;

    /**
     * One sentence. {@code durationMs} 0 or less is permanent. {@code origin} is where an online
     * player stood when jailed, so a release can send them back.
     */
    public record JailEntry(String reason, String jailedBy, long durationMs, long timestamp,
                            @Nullable BackManager.Waypoint origin) {

        /** Milliseconds left; 0 when over, and for a permanent sentence. */
        public long getRemainingMs() {
            return durationMs <= 0 ? 0L : Math.max(0L, timestamp + durationMs - System.currentTimeMillis());
        }

        boolean expired() {
            return durationMs > 0 && getRemainingMs() == 0L;
        }
    }

    private final Map<UUID, JailEntry> jailed = new ConcurrentHashMap<>();
    private boolean loaded;

    private JailManager() {
    }

    public static JailManager getInstance() {
        return INSTANCE;
    }

    /** The jail location, or null when {@code jail.json} is missing or unreadable. */
    @Nullable
    private BackManager.Waypoint location() {
        return JsonFiles.read("jail.json", BackManager.Waypoint.class);
    }

    public boolean hasJailLocation() {
        return location() != null;
    }

    /** No database backend here: sentences live in the local file. */
    public boolean isDatabaseMode() {
        return false;
    }

    /** Nothing to refresh without a database: {@code done} runs at once. */
    public void refreshFromDatabaseAsync(UUID player, Runnable done) {
        done.run();
    }

    public boolean isJailed(UUID player) {
        return getJailEntry(player) != null;
    }

    /** The player's running sentence, or null (an ended one is dropped). */
    @Nullable
    public synchronized JailEntry getJailEntry(UUID player) {
        ensureLoaded();
        JailEntry e = jailed.get(player);
        if (e != null && e.expired()) {
            jailed.remove(player);
            save();
            return null;
        }
        return e;
    }

    /** Every running sentence, newest first. */
    public synchronized Map<UUID, JailEntry> getAllJailed() {
        ensureLoaded();
        if (jailed.values().removeIf(JailEntry::expired)) {
            save();
        }
        Map<UUID, JailEntry> out = new LinkedHashMap<>();
        jailed.entrySet().stream()
                .sorted((a, b) -> Long.compare(b.getValue().timestamp(), a.getValue().timestamp()))
                .forEach(e -> out.put(e.getKey(), e.getValue()));
        return out;
    }

    /** Jails an online player and takes them to the jail. */
    public synchronized void jail(ServerPlayer online, String reason, String actorName, long ms, MinecraftServer server) {
        ensureLoaded();
        jailed.put(online.getUUID(), new JailEntry(reason, actorName, ms, System.currentTimeMillis(),
                BackManager.Waypoint.of(online)));
        save();
        teleportToJail(online, server);
        ArcadiaEcosystem.onJailed(online.getUUID());
    }

    /** Jails an offline player; they are taken to the jail when they next join. */
    public synchronized void jail(UUID player, String reason, String actorName, long ms) {
        ensureLoaded();
        jailed.put(player, new JailEntry(reason, actorName, ms, System.currentTimeMillis(), null));
        save();
        ArcadiaEcosystem.onJailed(player);
    }

    /** Ends a sentence; an online player goes back where they were jailed. False when not jailed. */
    public synchronized boolean unjail(UUID player, MinecraftServer server) {
        ensureLoaded();
        JailEntry e = jailed.remove(player);
        if (e == null) {
            return false;
        }
        save();
        ServerPlayer online = server.getPlayerList().getPlayer(player);
        if (online != null && e.origin() != null) {
            goTo(online, e.origin(), server);
        }
        return true;
    }

    /** Lengthens a timed sentence; null when not jailed or permanent. */
    @Nullable
    public synchronized JailEntry extend(UUID player, long addMs) {
        JailEntry e = getJailEntry(player);
        if (e == null || e.durationMs() <= 0 || addMs <= 0) {
            return null;
        }
        JailEntry longer = new JailEntry(e.reason(), e.jailedBy(), e.durationMs() + addMs, e.timestamp(), e.origin());
        jailed.put(player, longer);
        save();
        return longer;
    }

    /** Takes {@code player} to the jail; false when no location is set or its level is gone. */
    public boolean teleportToJail(ServerPlayer player, MinecraftServer server) {
        BackManager.Waypoint at = location();
        return at != null && goTo(player, at, server);
    }

    /**
     * Releases online players whose sentence ended, and puts those still serving back at the jail when
     * they are in another dimension or beyond {@link #JAIL_RADIUS} of it (called every second).
     */
    public void tick(MinecraftServer server) {
        for (ServerPlayer p : java.util.List.copyOf(server.getPlayerList().getPlayers())) {
            JailEntry e;
            synchronized (this) {
                ensureLoaded();
                e = jailed.get(p.getUUID());
            }
            if (e != null && e.expired()) {
                Sanctions.unjail(null, server, p.getUUID(), p.getName().getString());
            } else if (e != null && outsideJail(p, server)) {
                teleportToJail(p, server);
            }
        }
    }

    /** True when a jail location is set and {@code player} is in another dimension or too far from it. */
    private boolean outsideJail(ServerPlayer player, MinecraftServer server) {
        BackManager.Waypoint at = location();
        return at != null && (player.level() != at.resolveLevel(server)
                || player.distanceToSqr(at.x(), at.y(), at.z()) > JAIL_RADIUS * JAIL_RADIUS);
    }

    /** A jailed player who joins is put back in the jail. */
    public void onJoin(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server != null && isJailed(player.getUUID())) {
            teleportToJail(player, server);
        }
    }

    private static boolean goTo(ServerPlayer player, BackManager.Waypoint at, MinecraftServer server) {
        ServerLevel level = at.resolveLevel(server);
        return level != null && player.teleportTo(level, at.x(), at.y(), at.z(), Set.of(), at.yaw(), at.pitch(), true);
    }

    private void ensureLoaded() {
        if (loaded) {
            return;
        }
        loaded = true;
        Map<String, JailEntry> data = JsonFiles.read(FILE, new TypeToken<Map<String, JailEntry>>() {}.getType());
        if (data == null) {
            return;
        }
        data.forEach((k, v) -> {
            try {
                if (v != null) jailed.put(UUID.fromString(k), v);
            } catch (IllegalArgumentException e) {
                LOGGER.warn("[AdminPanel] Skipping jail entry with a bad id: {}", k);
            }
        });
    }

    private void save() {
        Map<String, JailEntry> data = new HashMap<>();
        jailed.forEach((k, v) -> data.put(k.toString(), v));
        JsonFiles.write(FILE, data);
    }
}
