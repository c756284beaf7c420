package com.velvinex.adminpanel.util;

import com.velvinex.adminpanel.network.AdminPanelNet;
import com.velvinex.adminpanel.platform.Platform;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Keeps chained players within reach of their partner.
 *
 * Server side, each tick:
 * <ul>
 *   <li>same dimension : past the leash, the end that moved outward has the radial
 *       part of its velocity replaced by a gentle pull back towards the partner;
 *       far past the leash, the second end is teleported onto the first.</li>
 *   <li>across dimensions: the second end is teleported onto the first.</li>
 * </ul>
 *
 * Memory: a player is in at most one chain. {@link #chainOf} is an O(1) lookup;
 * the map holds each link twice, once per end.
 */
public final class ChainManager {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ChainManager INSTANCE = new ChainManager();

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // ── Leash ──
    public static final double MIN_LENGTH = 1.5;
    public static final double MAX_LENGTH = 32;
    public static final double DEFAULT_LENGTH = 5;

    // ── Enforcement ──
    // Slack past the leash before `hold` acts.
    private static final double SERVER_TOLERANCE = 1.0;
    // Distance past the leash beyond which the partner is teleported instead of held.
    private static final double SNAP_DISTANCE = 24;

    // ── Persistence (debounced) ──
    private final DebouncedSaver saver = new DebouncedSaver("Arcadia-Chain-IO", 1500, this::writeFile);

    public record Chain(UUID a, UUID b, double length) {
        public boolean holds(UUID id) {
            return a.equals(id) || b.equals(id);
        }

        /** The other end, or null if {@code id} is not in this chain. */
        public @Nullable UUID other(UUID id) {
            if (a.equals(id)) return b;
            if (b.equals(id)) return a;
            return null;
        }
    }

    /** Clamp a requested leash length to the permitted range. NaN falls back to the default. */
    public static double clampLength(double length) {
        // Math.max and Math.min pass NaN through, so it is caught first. Otherwise 0.5 becomes
        // 1.5, and 100 or positive infinity becomes 32.
        if (Double.isNaN(length)) return DEFAULT_LENGTH;
        return Math.max(MIN_LENGTH, Math.min(MAX_LENGTH, length));
    }

    /**
     * Each chain is stored under both of its players' ids. count() halves the size and chains()
     * folds the pairs back into one, so both depend on that pairing.
     */
    private final Map<UUID, Chain> byPlayer = new ConcurrentHashMap<>();

    private final Path file;
    private final Path tempFile;
    private final Object ioLock = new Object();

    private ChainManager() {
        Path root = Platform.configDir().resolve("arcadia/arcadiaadminpanel");
        this.file = root.resolve("chains.json");
        this.tempFile = root.resolve("chains.json.tmp");
        try {
            if (!Files.exists(root)) Files.createDirectories(root);
        } catch (IOException e) {
            LOGGER.error("[AdminPanel] Failed to create config directory", e);
        }
    }

    public static ChainManager getInstance() { return INSTANCE; }

    public void init() {
        saver.start();
        load();
        LOGGER.info("[AdminPanel] ChainManager initialized ({} chains)", chains().size());
    }

    /** Flushes pending writes, then reloads the chains from disk. */
    public void reload() {
        // Flushing first writes any pending change to disk, so the reload reads it back rather
        // than losing it.
        saver.flush();
        byPlayer.clear();
        load();
    }

    // ── Query ──

    /** The chain {@code id} is in, or null. */
    public @Nullable Chain chainOf(UUID id) {
        return id == null ? null : byPlayer.get(id);
    }

    public boolean isChained(UUID id) {
        return chainOf(id) != null;
    }

    /** Every distinct chain, each exactly once (the map holds it twice). */
    public List<Chain> chains() {
        if (byPlayer.isEmpty()) return List.of();
        // The set merges the two copies of each chain and keeps insertion order. Distinct chains
        // never compare equal, since no player is in two of them.
        return new ArrayList<>(new LinkedHashSet<>(byPlayer.values()));
    }

    public boolean isEmpty() { return byPlayer.isEmpty(); }

    public int count() { return byPlayer.size() / 2; }

    // ── Toggle ──

    /**
     * Chain two players, replacing any chain either of them is already in. Returns the
     * new chain, or null when either id is null or both are the same player.
     */
    public @Nullable Chain chain(UUID a, UUID b, double length) {
        if (a == null || b == null || a.equals(b)) return null;
        // Re-chaining replaces any existing link for both ends.
        unchain(a);
        // If a and b were already chained to each other, this finds nothing, because the first
        // unchain removed both keys.
        unchain(b);
        // Clamping here keeps every chain made through this method between MIN_LENGTH and
        // MAX_LENGTH.
        Chain c = new Chain(a, b, clampLength(length));
        byPlayer.put(a, c);
        byPlayer.put(b, c);
        // This only marks the file dirty, so a burst of changes is written together by the saver
        // later.
        save();
        return c;
    }

    /** Unchain whichever chain {@code id} is in. Returns the removed chain, or null. */
    public @Nullable Chain unchain(UUID id) {
        Chain c = chainOf(id);
        if (c == null) return null;
        // Both keys go, so the partner is freed as well.
        byPlayer.remove(c.a());
        byPlayer.remove(c.b());
        save();
        return c;
    }

    /** Wipes every chain. Returns how many were removed. */
    public int clearAll() {
        // Counted before clearing, because the count is read from the map.
        int n = count();
        if (n > 0) {
            byPlayer.clear();
            save();
        }
        return n;
    }

    // ── Sync ──

    /** Broadcast a chain being made or removed. */
    public void broadcast(@Nullable MinecraftServer server, @Nullable Chain chain, boolean added) {
        if (server == null || chain == null) return;
        AdminPanelNet.broadcastChainUpdate(server, chain, added);
    }

    /** Send the full chain list to a single player. */
    public void syncTo(ServerPlayer player) {
        AdminPanelNet.sendChainFullSync(player);
    }

    /** Full sync to every online player. */
    public void syncAll(MinecraftServer server) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) syncTo(p);
    }

    // ── Server-side radius enforcement ──

    /**
     * Called once per server tick. Keeps each chain taut by acting only on whichever end
     * moved outward more last tick, rather than on both, so the partner is not dragged
     * along independently of their own movement. Only the radial part of the runner's
     * velocity is changed, so tangential motion around the radius is kept.
     *
     * Across dimensions, or far past the leash, the second end is teleported onto the first.
     */
    public void tick(MinecraftServer server) {
        if (byPlayer.isEmpty()) return;
        // Iterates a copy taken once per tick, so each chain is handled once rather than once per
        // end.
        for (Chain c : chains()) {
            ServerPlayer pa = server.getPlayerList().getPlayer(c.a());
            ServerPlayer pb = server.getPlayerList().getPlayer(c.b());
            if (pa == null || pb == null) continue; // offline — persists, resumes on rejoin
            if (pa.isSpectator() || pb.isSpectator()) continue;

            // Levels are compared by identity, and each dimension has one ServerLevel.
            if (pa.level() != pb.level()) {
                // Different dimensions: teleport the second end onto the first.
                pullAcross(pb, pa);
                continue;
            }

            double dist = pa.position().distanceTo(pb.position());
            // With the default length 5, nothing happens up to 6 blocks apart, hold acts from just
            // past 6 up to 29, and beyond 29 the second end is teleported.
            if (dist <= c.length() + SERVER_TOLERANCE) continue;
            if (dist > c.length() + SNAP_DISTANCE) { pullAcross(pb, pa); continue; }

            // Act only on whichever end moved outward more last tick.
            // Ties go to a, so when neither end moved, a is the one held.
            ServerPlayer runner = outwardStep(pa, pb) >= outwardStep(pb, pa) ? pa : pb;
            ServerPlayer anchor = runner == pa ? pb : pa;
            hold(runner, anchor, c.length());
        }
    }

    /**
     * Outward movement this player made last tick: their displacement projected onto the
     * direction away from the partner. Positive means they moved away from the partner;
     * negative means they moved back in. Uses the actual change in position rather than
     * the velocity.
     */
    private static double outwardStep(ServerPlayer p, ServerPlayer partner) {
        // xo, yo and zo hold the position at the start of the tick, so this is the step actually
        // taken, not the requested velocity.
        Vec3 disp = p.position().subtract(p.xo, p.yo, p.zo);
        Vec3 away = p.position().subtract(partner.position());
        double dist = away.length();
        // Two players on the same spot give no direction, so this counts as no outward movement.
        if (dist < 1.0E-6) return 0.0;
        // Dividing by dist projects onto the unit direction. A 1-block step straight away scores
        // 1, and a step along the circle scores about 0.
        return disp.dot(away) / dist;
    }

    /**
     * Replace the runner's radial velocity with a pull back towards the anchor (never a
     * teleport). Delegates to {@link ChainPhysics#serverCorrection}.
     * Skipped while riding a vehicle.
     */
    private void hold(ServerPlayer runner, ServerPlayer anchor, double length) {
        // When the chosen runner is riding, nothing is corrected this tick, and the anchor is not
        // tried instead.
        if (runner.isPassenger()) return;
        Vec3 corrected = ChainPhysics.serverCorrection(
                runner.getDeltaMovement(), runner.position(), anchor.position(), length);
        runner.setDeltaMovement(corrected);
        runner.hurtMarked = true; // force a velocity sync so the correction is authoritative
    }

    /** Teleport {@code moved} onto {@code anchor}, into the anchor's level. */
    private void pullAcross(ServerPlayer moved, ServerPlayer anchor) {
        // A player's level() is already a ServerLevel; only a missing one is left to refuse.
        ServerLevel level = anchor.level();
        if (level == null) return;
        // Lands on the anchor's exact position and facing, so both share one spot until one of
        // them moves.
        moved.teleportTo(level, anchor.getX(), anchor.getY(), anchor.getZ(), Set.of(),
                anchor.getYRot(), anchor.getXRot(), true);
    }

    // ── Persistence ──

    private record Stored(String a, String b, double length) {}

    private void load() {
        // With no file the map is left as it is.
        if (!Files.exists(file)) return;
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // Gson returns null for an empty file, which is handled next.
            List<Stored> list = GSON.fromJson(r, new TypeToken<List<Stored>>() {}.getType());
            if (list == null) return;
            for (Stored s : list) {
                try {
                    UUID a = UUID.fromString(s.a());
                    // A malformed id skips only this entry, and the rest of the file still loads.
                    UUID b = UUID.fromString(s.b());
                    if (a.equals(b)) {
                        // A chain from a player to themselves is meaningless, and would
                        // file the player under one key with both ends pointing at them.
                        LOGGER.warn("[AdminPanel] Skipping a chain whose two ends are the same player");
                        continue;
                    }
                    // Lengths are clamped again on load, so a hand-edited file cannot set a leash
                    // outside the permitted range.
                    Chain c = new Chain(a, b, clampLength(s.length()));
                    byPlayer.put(a, c);
                    byPlayer.put(b, c);
                } catch (IllegalArgumentException bad) {
                    LOGGER.warn("[AdminPanel] Skipping a chain with a malformed id: {}", bad.getMessage());
                }
            }
        } catch (Exception e) {
            LOGGER.error("[AdminPanel] Failed to read chains.json; starting with none", e);
        }
    }

    private void save() {
        saver.markDirty();
    }

    /** Shuts down the debounced saver. */
    public void shutdown() {
        saver.shutdown();
    }

    private void writeFile() {
        // The snapshot is built before taking ioLock, so only the file operations are serialized.
        Collection<Chain> snapshot = chains();
        List<Stored> out = new ArrayList<>(snapshot.size());
        for (Chain c : snapshot) out.add(new Stored(c.a().toString(), c.b().toString(), c.length()));

        synchronized (ioLock) {
            // Writing to the temporary file first leaves chains.json as it was if the write fails
            // partway.
            try (Writer w = Files.newBufferedWriter(tempFile, StandardCharsets.UTF_8)) {
                GSON.toJson(out, w);
            } catch (IOException e) {
                LOGGER.error("[AdminPanel] Failed to write chains.json", e);
                // Returning skips the replace, so a partly written temporary file never takes the
                // place of chains.json.
                return;
            }
            try {
                SafeFiles.replace(tempFile, file);
            } catch (IOException e) {
                LOGGER.error("[AdminPanel] Failed to replace chains.json", e);
            }
        }
    }
}
