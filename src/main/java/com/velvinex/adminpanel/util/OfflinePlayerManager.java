package com.velvinex.adminpanel.util;

import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Every player seen on this server, with their last name, kept in {@code players.json} under the
 * mod's config folder so offline players can be named.
 */
public final class OfflinePlayerManager {

    private static final String FILE = "players.json";
    private static final OfflinePlayerManager INSTANCE = new OfflinePlayerManager();

    /** What is known of a player. */
    public record CachedPlayerSummary(@Nullable String name, long lastSeen) {}

    private final Map<UUID, CachedPlayerSummary> cache = new ConcurrentHashMap<>();
    private volatile boolean loaded;

    private OfflinePlayerManager() {
    }

    public static OfflinePlayerManager getInstance() {
        return INSTANCE;
    }

    /** Every known player (read-only view). */
    public Map<UUID, CachedPlayerSummary> getCache() {
        ensureLoaded();
        return Collections.unmodifiableMap(cache);
    }

    @Nullable
    public String getName(UUID player) {
        CachedPlayerSummary s = getCache().get(player);
        return s == null ? null : s.name();
    }

    /** Records a joining player's name. */
    public void remember(ServerPlayer player) {
        ensureLoaded();
        cache.put(player.getUUID(), new CachedPlayerSummary(player.getName().getString(), System.currentTimeMillis()));
        Map<String, CachedPlayerSummary> data = new HashMap<>();
        cache.forEach((k, v) -> data.put(k.toString(), v));
        JsonFiles.write(FILE, data);
    }

    private synchronized void ensureLoaded() {
        if (loaded) {
            return;
        }
        Map<String, CachedPlayerSummary> data =
                JsonFiles.read(FILE, new TypeToken<Map<String, CachedPlayerSummary>>() {}.getType());
        if (data != null) {
            data.forEach((k, v) -> {
                if (v != null) cache.put(UUID.fromString(k), v);
            });
        }
        loaded = true;
    }
}
