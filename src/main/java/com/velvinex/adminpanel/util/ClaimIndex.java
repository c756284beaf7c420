package com.velvinex.adminpanel.util;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * An ownership index of FTB Chunks claims: which team owns <em>each individual chunk</em>.
 *
 * <p>This builds the whole picture (chunk &rarr; owner team, plus team names) from every team's
 * claims file once and keeps it for a while.
 */
public final class ClaimIndex {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * A snapshot older than this is rebuilt on the next call, but the stale one is still served
     * until the rebuild lands.
     */
    private static final long TTL_MS = 60_000;

    /** Immutable view of who owns what. */
    public record Snapshot(Map<String, UUID> owners, Map<UUID, String> names, long builtAt) {

        /** Owner team of a chunk, or {@code null} when unclaimed. */
        @Nullable
        public UUID ownerOf(String dimension, int chunkX, int chunkZ) {
            // Must use key() so lookups match the keys written by readClaims.
            return owners.get(key(dimension, chunkX, chunkZ));
        }

        /** Display name of a team, falling back to a short id. */
        public String nameOf(UUID team) {
            String n = names.get(team);
            // Blank or missing names fall back to the first eight characters of the UUID string,
            // its first hex group.
            return n != null && !n.isBlank() ? n : team.toString().substring(0, 8);
        }
    }

    /**
     * Volatile so the snapshot assigned on the build thread is seen by the server thread.
     */
    private static volatile Snapshot current;
    /**
     * Claimed by compareAndSet so at most one build thread runs at a time.
     */
    private static final java.util.concurrent.atomic.AtomicBoolean BUILDING = new java.util.concurrent.atomic.AtomicBoolean();

    private ClaimIndex() {}

    public static String key(String dimension, int chunkX, int chunkZ) {
        // For example, key("minecraft:overworld", 3, -7) gives "minecraft:overworld|3|-7".
        return dimension + "|" + chunkX + "|" + chunkZ;
    }

    /** Whether FTB Chunks is installed and indexable. */
    public static boolean isAvailable() {
        return FTBChunksReader.isAvailable();
    }

    /**
     * The current snapshot. Reads every claims file — so it is built on a background thread
     * (notifying {@code onReady} on the server thread once) and the previous snapshot (possibly empty)
     * is returned meanwhile. The next call after the result lands serves it from memory.
     *
     * @param server  server, for notifying the main thread
     * @param onReady run on the server thread when a fresh snapshot is ready
     */
    @Nullable
    public static Snapshot snapshot(MinecraftServer server, @Nullable Runnable onReady) {
        Snapshot s = current;
        // isAvailable is checked before the CAS, so BUILDING is only claimed when a build will
        // actually start.
        if ((s == null || System.currentTimeMillis() - s.builtAt() > TTL_MS)
                && isAvailable() && BUILDING.compareAndSet(false, true)) {
            Thread t = new Thread(() -> {
                try {
                    current = build();
                } catch (RuntimeException e) {
                    // Store an empty snapshot so the next rebuild waits for the TTL.
                    current = new Snapshot(java.util.Map.of(), java.util.Map.of(), System.currentTimeMillis());
                    LOGGER.warn("[AdminPanel] Could not index FTB Chunks claims: {}", e.toString());
                } finally {
                    // Reset in finally so even an Error lets a later call rebuild; an Error leaves
                    // the previous snapshot in place.
                    BUILDING.set(false);
                }
                // Only the caller that started the build gets its callback; onReady from other
                // calls during a build is never run.
                if (onReady != null) server.execute(onReady);
            }, "AdminPanel-ClaimIndex");
            t.setDaemon(true);
            t.start();
        }
        return s; // possibly null on the very first hit; the callback delivers the real thing
    }

    private static Snapshot build() {
        Map<String, UUID> owners = new HashMap<>();
        java.nio.file.Path dir = FTBChunksReader.getBasePath();
        if (dir != null) {
            try (Stream<java.nio.file.Path> files = java.nio.file.Files.list(dir)) {
                for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files::iterator) {
                    String name = file.getFileName().toString();
                    if (!name.endsWith(".snbt")) continue;
                    UUID team;
                    // Strips the five-character ".snbt" suffix; only files named by a UUID count
                    // as team files.
                    try { team = UUID.fromString(name.substring(0, name.length() - 5)); }
                    catch (IllegalArgumentException ignored) { continue; } // not a team file
                    // A chunk listed in two files keeps whichever team was read last; directory
                    // order is not defined.
                    readClaims(file, team, owners);
                }
            } catch (java.io.IOException e) {
                // A listing failure still yields a timestamped snapshot of what was read, so no
                // retry happens before the TTL.
                LOGGER.warn("[AdminPanel] Could not list FTB Chunks data in {}: {}", dir, e.getMessage());
            }
        }

        // Team names from FTB Teams.
        Map<UUID, String> names = new HashMap<>();
        if (FTBTeamsReader.isAvailable()) {
            // Later puts win, so for a shared id parties override server teams, which override
            // player teams.
            for (FTBTeamsReader.Team t : FTBTeamsReader.getPlayerTeams()) names.put(t.id, t.displayName);
            for (FTBTeamsReader.Team t : FTBTeamsReader.getServerTeams()) names.put(t.id, t.displayName);
            for (FTBTeamsReader.Team t : FTBTeamsReader.getParties()) names.put(t.id, t.displayName);
        }
        // Owners without a team name: fall back to the cached player name for that id, if any.
        for (UUID team : new HashSet<>(owners.values())) {
            if (names.containsKey(team)) continue;
            String cached = OfflinePlayerManager.getInstance().getName(team);
            if (cached != null) names.put(team, cached);
        }
        return new Snapshot(Map.copyOf(owners), Map.copyOf(names), System.currentTimeMillis());
    }

    /** Reads one team's claims into the ownership map. */
    private static void readClaims(java.nio.file.Path file, UUID team, Map<String, UUID> owners) {
        try {
            CompoundTag root = SnbtCompat.parse(java.nio.file.Files.readString(file));
            if (!root.contains("chunks")) return;
            CompoundTag chunks = root.getCompoundOrEmpty("chunks");
            for (String dim : chunks.keySet()) {
                net.minecraft.nbt.ListTag list = chunks.getListOrEmpty(dim);
                for (int i = 0; i < list.size(); i++) {
                    CompoundTag entry = list.getCompoundOrEmpty(i);
                    // An entry without x or z is indexed at coordinate 0.
                    owners.put(key(dim, entry.getIntOr("x", 0), entry.getIntOr("z", 0)), team);
                }
            }
        } catch (java.io.IOException | RuntimeException | com.mojang.brigadier.exceptions.CommandSyntaxException e) {
            // One unreadable file is skipped; the rest are still indexed.
            LOGGER.debug("[AdminPanel] Skipped FTB Chunks file {}: {}", file, e.getMessage());
        }
    }
}
