package com.velvinex.adminpanel.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/**
 * The server's load at a glance: TPS and tick times from the server's own last
 * 100 measured ticks, memory, players, entities and loaded chunks per dimension.
 * A sample is kept for a second so several panels refreshing together share it.
 */
public final class LagMonitor {

    /** How long a sample is served before a fresh one is taken. */
    private static final long MAX_AGE_MS = 1000;

    /** One dimension's share of the world. */
    public record Dimension(String id, int entities, int chunks) {
    }

    /** One reading of the server's load. */
    public record Sample(double tps, double msptMean, double msptPeak, int onlinePlayers,
                         long usedMemoryMb, long maxMemoryMb, int totalEntities, int totalChunks,
                         List<Dimension> dimensions, long takenAt) {
    }

    private static volatile Sample cached;

    private LagMonitor() {
    }

    /** The current sample, taken afresh when the cached one is older than a second. */
    public static Sample sample(MinecraftServer server) {
        Sample s = cached;
        long now = System.currentTimeMillis();
        if (s != null && now - s.takenAt() < MAX_AGE_MS) return s;
        s = take(server, now);
        cached = s;
        return s;
    }

    /** Drops the cached sample, e.g. after a setting that changes the load. */
    public static void invalidate() {
        cached = null;
    }

    private static Sample take(MinecraftServer server, long now) {
        long[] times = server.getTickTimesNanos();
        // Before 100 ticks have run only the filled slots count.
        int n = Math.min(server.getTickCount(), times.length);
        long sum = 0;
        long peak = 0;
        for (long t : times) {
            sum += t;
            peak = Math.max(peak, t);
        }
        double mean = n == 0 ? 0 : sum / 1.0e6 / n;
        // A tick faster than 50 ms still counts as 20 TPS: the server waits out the rest.
        double tps = mean <= 0 ? 20.0 : Math.min(20.0, 1000.0 / mean);

        Runtime rt = Runtime.getRuntime();
        long used = (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024);
        long max = rt.maxMemory() / (1024 * 1024);

        List<Dimension> dims = new ArrayList<>();
        int entities = 0;
        int chunks = 0;
        for (ServerLevel level : server.getAllLevels()) {
            int e = 0;
            for (Entity ignored : level.getAllEntities()) e++;
            int c = level.getChunkSource().getLoadedChunksCount();
            dims.add(new Dimension(level.dimension().identifier().toString(), e, c));
            entities += e;
            chunks += c;
        }
        return new Sample(tps, mean, peak / 1.0e6, server.getPlayerList().getPlayerCount(), used, max,
                entities, chunks, List.copyOf(dims), now);
    }

    /** The colour code for a TPS value: green when healthy, then yellow, gold and red. */
    public static String tpsColor(double tps) {
        if (tps >= 18) return "§a";
        if (tps >= 15) return "§e";
        if (tps >= 10) return "§6";
        return "§c";
    }

    /** The level for a dimension id such as {@code minecraft:the_nether}, or null when unknown. */
    @Nullable
    public static ServerLevel levelOf(MinecraftServer server, @Nullable String dimId) {
        Identifier id = dimId == null ? null : Identifier.tryParse(dimId);
        return id == null ? null : server.getLevel(ResourceKey.create(Registries.DIMENSION, id));
    }
}
