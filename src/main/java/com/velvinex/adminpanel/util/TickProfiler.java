package com.velvinex.adminpanel.util;

import com.velvinex.adminpanel.platform.Platform;
import com.velvinex.adminpanel.platform.event.LevelTickEvent;
import com.velvinex.adminpanel.platform.event.ServerStoppingEvent;
import com.velvinex.adminpanel.platform.event.ServerTickEvent;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * A server-wide timer for in-world machines (block entities) and entities.
 *
 * <p>Server-thread {@link System#nanoTime} spent between {@link #begin()} and the matching
 * {@link #endBlockEntity} or {@link #endEntity} call is recorded per object, together with the
 * object's {@link net.minecraft.world.level.Level} and position. Whole server ticks and level
 * ticks are timed as well.</p>
 *
 * <p>Mod names, namespace totals and chunk hotspots are worked out later on an off-thread
 * aggregator, reading only the records captured here.</p>
 */
public final class TickProfiler {

    /**
     * Static holder only; every method and field is static and all state is shared by the whole
     * server.
     */
    private TickProfiler() {
    }

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Upper bound on a run's length; start clamps the requested seconds into 1 to 120.
     */
    public static final int MAX_SECONDS = 120;
    /** How many of the most expensive individual objects the ranked list keeps. */
    public static final int TOP_INSTANCES = 135;
    /**
     * Only this many of the costliest chunks survive aggregation; the rest are dropped after
     * sorting.
     */
    public static final int TOP_CHUNKS = 90;
    /**
     * Caps the 3D point list so a run over a busy world stays bounded; the costliest objects are
     * kept first.
     */
    public static final int MAX_POINTS = 40_000;
    /** Only one server tick in this many is measured. */
    private static int sampleEvery = 1;

    /**
     * Read by every hooked tick call, so it is volatile; true only during a sampled server tick of
     * an active run.
     */
    public static volatile boolean measuring;
    private static volatile boolean active;
    /**
     * Set by start; begin and the end calls ignore any other thread so off-thread ticking never
     * corrupts the stack or the maps.
     */
    private static Thread serverThread;

    private static long endAtNanos;
    private static long startedAtNanos;
    private static int tickCounter;
    private static int measuredTicks;
    private static long measuredServerNanos;
    private static long serverTickStart;
    private static String startedBy = "";

    /**
     * One record per object this run, touched straight from the server thread. Plain mutable
     * fields on purpose, since they are updated on every measured tick.
     */
    private static final class Rec {
        final boolean entity;
        final Object type;               // EntityType<?> or BlockEntityType<?>
        final ResourceKey<Level> level;
        @Nullable final UUID uuid;
        String label;
        double x;
        double y;
        double z;
        long nanos;
        int ticks;

        Rec(boolean entity, Object type, ResourceKey<Level> level, @Nullable UUID uuid, String label,
                double x, double y, double z) {
            this.entity = entity;
            this.type = type;
            this.level = level;
            this.uuid = uuid;
            this.label = label;
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    private static final IdentityHashMap<BlockEntity, Rec> BLOCK_ENTITIES = new IdentityHashMap<>();
    private static final IdentityHashMap<Entity, Rec> ENTITIES = new IdentityHashMap<>();
    private static final Map<ResourceKey<Level>, long[]> LEVELS = new HashMap<>();
    /**
     * Start times of nested begin calls. Depth beyond 16 is still counted so ends stay paired, but
     * those levels are not timed.
     */
    private static final long[] startStack = new long[16];
    private static int depth;
    private static long levelStart;

    /** One aggregated cost line. */
    public record Line(String id, String label, String detail, double micros, int count,
                       @Nullable String dimension, double x, double y, double z) { }

    /** One logged object: where it was, what it was, and what it cost. */
    public record Point(boolean entity, String type, String dimension, float x, float y, float z, float micros,
                        @Nullable UUID uuid) { }

    /** Everything one run measured. Immutable once it hits disk. */
    public record Result(long finishedAt, String startedBy, int seconds, int sampleEvery, int measuredTicks,
            double meanTickMs, double measuredMicros,
            List<Line> mods, List<Line> types, List<Line> instances,
            List<Line> chunks, List<Line> dimensions, List<Point> points) { }

    /** The most recent run, memory first and disk second so it survives a restart. */
    private static volatile Result last;

    @Nullable
    public static Result lastResult() {
        return last;
    }

    /**
     * Lets a run loaded from disk fill in only when no run has finished in this session, so a
     * fresh result is never overwritten.
     */
    static void adoptIfNone(Result saved) {
        if (last == null) {
            last = saved;
        }
    }

    public static boolean isRunning() {
        return active;
    }

    public static double progress() {
        if (!active) {
            return 0;
        }
        long total = endAtNanos - startedAtNanos;
        // Fraction from 0 to 1; a zero or negative window reports complete instead of dividing by
        // zero.
        return total <= 0 ? 1 : Math.min(1, (double) (System.nanoTime() - startedAtNanos) / total);
    }

    public static String runningBy() {
        return startedBy;
    }

    @Nullable
    private static UUID startedById;

    @Nullable
    public static UUID runningById() {
        return startedById;
    }

    /** One daemon thread for aggregation and other background work. */
    private static final ExecutorService AGGREGATOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "AdminPanel-Profiler");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Runs off the server thread. The profiler's own work must never appear in its results.
     */
    public static void background(Runnable task) {
        AGGREGATOR.execute(task);
    }

    /** Who to tell about progress and when a run finishes. */
    public static void setListener(Consumer<MinecraftServer> newListener) {
        // A null listener becomes a no-op so callers never need a null check.
        listener = newListener == null ? server -> { } : newListener;
    }

    private static Consumer<MinecraftServer> listener = server -> { };

    /** Starts a run. Returns {@code false} if one is already in progress. */
    public static boolean start(MinecraftServer server, int seconds, int sampleEvery, String playerName,
            @Nullable UUID playerId) {
        // Only one run at a time; the collections below are shared and reused between runs.
        if (active) {
            return false;
        }
        BLOCK_ENTITIES.clear();
        ENTITIES.clear();
        LEVELS.clear();
        depth = 0;
        tickCounter = 0;
        measuredTicks = 0;
        measuredServerNanos = 0;
        // Sampling is clamped to 1..10; with 3, ticks 0, 3, 6 and so on are measured.
        TickProfiler.sampleEvery = Math.max(1, Math.min(10, sampleEvery));
        // Captures the calling thread as the only one allowed to record, so start must be called
        // on the server thread.
        serverThread = Thread.currentThread();
        startedBy = playerName;
        startedById = playerId;
        startedAtNanos = System.nanoTime();
        // Seconds clamped to 1..120; 30 seconds gives an end 30,000,000,000 ns after start.
        endAtNanos = startedAtNanos + Math.max(1, Math.min(MAX_SECONDS, seconds)) * 1_000_000_000L;
        active = true;
        LOGGER.info("[AdminPanel] Tick profiler started by {} for {}s (1 tick in {})", playerName,
                (endAtNanos - startedAtNanos) / 1_000_000_000L, TickProfiler.sampleEvery);
        return true;
    }

    /** Ends the run in progress early and aggregates what was collected. */
    public static void stop(MinecraftServer server) {
        if (active) {
            finish(server);
        }
    }

    /**
     * Opens the measurement window for this tick: clears the object stack and decides whether
     * anything below it gets recorded.
     */
    public static void onServerTickPre(ServerTickEvent.Pre event) {
        if (!active) {
            return;
        }
        // Resets depth every tick so an unmatched begin from the previous tick cannot shift the
        // pairing.
        depth = 0;
        // Post-increment means the first tick of a run is always measured.
        measuring = tickCounter++ % sampleEvery == 0;
        if (measuring) {
            serverTickStart = System.nanoTime();
        }
    }

    /**
     * Closes the measurement window, then either stops the run or reports how far along it is.
     */
    public static void onServerTickPost(ServerTickEvent.Post event) {
        if (!active) {
            return;
        }
        if (measuring) {
            measuredServerNanos += System.nanoTime() - serverTickStart;
            measuredTicks++;
        }
        // Cleared before finish or the listener runs, so nothing between ticks is attributed to
        // this tick.
        measuring = false;

        MinecraftServer server = event.getServer();
        if (System.nanoTime() >= endAtNanos) {
            finish(server);
        } else if (tickCounter % 20 == 0) {
            listener.accept(server);
        }
    }

    /**
     * Whole-level totals: the time between a server level's tick pre and post events.
     */
    public static void onLevelTickPre(LevelTickEvent.Pre event) {
        // Client levels are ignored; levelStart is a single slot, so server levels are assumed to
        // tick one after another.
        if (measuring && event.getLevel() instanceof ServerLevel) {
            levelStart = System.nanoTime();
        }
    }

    public static void onLevelTickPost(LevelTickEvent.Post event) {
        if (measuring && event.getLevel() instanceof ServerLevel level) {
            // Per dimension: index 0 is total nanos, index 1 is the number of measured level
            // ticks.
            long[] acc = LEVELS.computeIfAbsent(level.dimension(), k -> new long[2]);
            acc[0] += System.nanoTime() - levelStart;
            acc[1]++;
        }
    }

    /**
     * Drops all collected data without aggregating; nothing is saved for a run cut short by
     * shutdown.
     */
    public static void onServerStopping(ServerStoppingEvent event) {
        active = false;
        measuring = false;
        BLOCK_ENTITIES.clear();
        ENTITIES.clear();
        LEVELS.clear();
    }

    /** Starts timing one object's tick; closed by the matching end call. Nested calls stack. */
    public static void begin() {
        if (Thread.currentThread() != serverThread) {
            return;
        }
        if (depth < startStack.length) {
            startStack[depth] = System.nanoTime();
        }
        // Depth rises even past the stack size so each end call still pops exactly one level.
        depth++;
    }

    public static void endBlockEntity(BlockEntity blockEntity) {
        if (Thread.currentThread() != serverThread) {
            return;
        }
        // An end without a begin, such as one after the per-tick reset, is ignored.
        if (depth == 0) {
            return;
        }
        depth--;
        // Levels that overflowed the stack have no start time and are dropped.
        if (depth >= startStack.length) {
            return;
        }

        long spent = System.nanoTime() - startStack[depth];

        Rec rec = BLOCK_ENTITIES.get(blockEntity);
        if (rec == null) {
            Level level = blockEntity.getLevel();
            if (level == null) {
                // A block entity with no level cannot be placed in a dimension, so its time is
                // discarded.
                return;
            }
            BlockPos pos = blockEntity.getBlockPos();
            // Block entities do not move, so their position is taken once on first sight.
            rec = new Rec(false, blockEntity.getType(), level.dimension(), null, null,
                    pos.getX(), pos.getY(), pos.getZ());
            BLOCK_ENTITIES.put(blockEntity, rec);
        }
        rec.nanos += spent;
        rec.ticks++;
    }

    public static void endEntity(Entity entity) {
        if (Thread.currentThread() != serverThread) {
            return;
        }
        if (depth == 0) {
            return;
        }
        depth--;
        if (depth >= startStack.length) {
            return;
        }

        long spent = System.nanoTime() - startStack[depth];

        Rec rec = ENTITIES.get(entity);
        if (rec == null) {
            rec = new Rec(true, entity.getType(), entity.level().dimension(), entity.getUUID(),
                    entity.hasCustomName() && entity.getCustomName() != null
                            ? entity.getCustomName().getString() : null,
                    entity.getX(), entity.getY(), entity.getZ());
            ENTITIES.put(entity, rec);
        } else if ((rec.ticks & 31) == 0) {
            // Track movement, but not at a rate that matters.
            rec.x = entity.getX();
            rec.y = entity.getY();
            rec.z = entity.getZ();
        }
        rec.nanos += spent;
        rec.ticks++;
    }

    // ────────────────────────────────────────────────────────────────────────────────────────────
    // Aggregation — the heavy work runs off-thread, once, after the window closes.

    private static void finish(MinecraftServer server) {
        // Flags are cleared first so no further begin or end can record into the maps while they
        // are copied.
        active = false;
        measuring = false;

        // Detach the collected records before anything else can tick again, then aggregate off the
        // server thread.
        List<Rec> recs = new ArrayList<>(BLOCK_ENTITIES.size() + ENTITIES.size());
        recs.addAll(BLOCK_ENTITIES.values());
        recs.addAll(ENTITIES.values());
        BLOCK_ENTITIES.clear();
        ENTITIES.clear();

        // Copied, as the live map is cleared and reused by the next run while aggregation runs
        // off-thread.
        Map<ResourceKey<Level>, long[]> levels = new HashMap<>(LEVELS);
        LEVELS.clear();
        // At least 1 so the per-tick means never divide by zero when nothing was measured.
        int ticks = Math.max(1, measuredTicks);
        double meanTickMs = measuredServerNanos / 1.0e6 / ticks;
        // Actual elapsed seconds, which is shorter than requested if stopped early.
        int seconds = (int) Math.round((System.nanoTime() - startedAtNanos) / 1.0e9);
        String who = startedBy;
        int every = sampleEvery;

        LOGGER.info("[AdminPanel] Tick profiler finished: {} objects over {} measured ticks", recs.size(),
                ticks);

        AGGREGATOR.execute(() -> {
            try {
                Result result = aggregate(recs, levels, ticks, meanTickMs, seconds, who, every);
                last = result;
                ProfilerHistory.save(result);
            } catch (RuntimeException e) {
                LOGGER.warn("[AdminPanel] Tick profiler could not aggregate its results", e);
            }
            // Handed back to the server thread so the listener always runs there.
            server.execute(() -> listener.accept(server));
        });
    }

    private static Result aggregate(List<Rec> recs, Map<ResourceKey<Level>, long[]> levels, int ticks,
            double meanTickMs, int seconds, String who, int every) {
        Map<Object, long[]> byType = new HashMap<>();      // type -> {nanos, count}
        Map<String, long[]> byMod = new HashMap<>();       // namespace -> {nanos, count}
        Map<String, double[]> byChunk = new HashMap<>();   // "dim|cx|cz" -> {nanos, count, cx, cz}
        long measured = 0;

        for (Rec rec : recs) {
            measured += rec.nanos;

            long[] t = byType.computeIfAbsent(rec.type, k -> new long[2]);
            t[0] += rec.nanos;
            t[1]++;

            String ns = typeKey(rec).getNamespace();
            long[] m = byMod.computeIfAbsent(ns, k -> new long[2]);
            m[0] += rec.nanos;
            m[1]++;

            // Floor before shifting keeps negative coordinates correct: x = -0.5 gives -1 >> 4 =
            // chunk -1, not chunk 0.
            int cx = (int) Math.floor(rec.x) >> 4;
            int cz = (int) Math.floor(rec.z) >> 4;
            // Keyed by dimension as well, since the same chunk coordinates exist in every
            // dimension.
            String chunk = rec.level.identifier() + "|" + cx + "|" + cz;
            double[] c = byChunk.computeIfAbsent(chunk, k -> new double[4]);
            c[0] += rec.nanos;
            c[1]++;
            c[2] = cx;
            c[3] = cz;
        }

        List<Line> mods = new ArrayList<>();
        for (Map.Entry<String, long[]> e : byMod.entrySet()) {
            mods.add(new Line(e.getKey(), modName(e.getKey()), e.getKey(), micros(e.getValue()[0], ticks),
                    (int) e.getValue()[1], null, 0, 0, 0));
        }

        List<Line> types = new ArrayList<>();
        for (Map.Entry<Object, long[]> e : byType.entrySet()) {
            Identifier key = keyOf(e.getKey());
            boolean entity = e.getKey() instanceof EntityType<?>;
            types.add(new Line(key.toString(), key.getPath(), (entity ? "E " : "B ") + key.getNamespace(),
                    micros(e.getValue()[0], ticks), (int) e.getValue()[1], null, 0, 0, 0));
        }

        // Exact, individually-positioned objects — the first thing to act on.
        recs.sort(java.util.Comparator.comparingLong((Rec r) -> r.nanos).reversed());
        List<Line> instances = new ArrayList<>();
        for (int i = 0; i < Math.min(TOP_INSTANCES, recs.size()); i++) {
            Rec rec = recs.get(i);
            Identifier key = typeKey(rec);
            String label = rec.label != null ? rec.label + " (" + key.getPath() + ")" : key.getPath();
            // Block positions are corner coordinates; adding 0.5 centres the marker on the block.
            double cx = rec.entity ? rec.x : rec.x + 0.5;
            double cz = rec.entity ? rec.z : rec.z + 0.5;
            instances.add(new Line(key.toString(), label, (rec.entity ? "E " : "B ") + key.getNamespace(),
                    micros(rec.nanos, ticks), 1, rec.level.identifier().toString(), cx, rec.y, cz));
        }

        // Every logged object up to MAX_POINTS, most expensive first, for the 3D view.
        // Shared type and dimension strings and floats keep this compact.
        Map<Object, String> typeIds = new HashMap<>();
        Map<ResourceKey<Level>, String> dimIds = new HashMap<>();
        List<Point> points = new ArrayList<>(Math.min(MAX_POINTS, recs.size()));
        for (Rec rec : recs) {
            if (points.size() >= MAX_POINTS) {
                break;
            }
            String type = typeIds.computeIfAbsent(rec.type, k -> keyOf(k).toString());
            String dim = dimIds.computeIfAbsent(rec.level, k -> k.identifier().toString());
            points.add(new Point(rec.entity, type, dim, (float) rec.x, (float) rec.y, (float) rec.z,
                    (float) micros(rec.nanos, ticks), rec.uuid));
        }

        List<Line> chunks = new ArrayList<>();
        for (Map.Entry<String, double[]> e : byChunk.entrySet()) {
            String[] parts = e.getKey().split("\\|");
            double[] c = e.getValue();
            // Chunk centre in block coordinates: chunk 3 gives 3 * 16 + 8 = 56.
            chunks.add(new Line(e.getKey(), (int) c[2] + ", " + (int) c[3], parts[0],
                    micros((long) c[0], ticks), (int) c[1], parts[0], c[2] * 16 + 8, 0, c[3] * 16 + 8));
        }

        List<Line> dims = new ArrayList<>();
        for (Map.Entry<ResourceKey<Level>, long[]> e : levels.entrySet()) {
            long[] v = e.getValue();
            dims.add(new Line(e.getKey().identifier().toString(), e.getKey().identifier().getPath(),
                    e.getKey().identifier().getNamespace(),
                    v[1] == 0 ? 0 : (v[0] / 1000.0) / v[1], (int) v[1], e.getKey().identifier().toString(),
                    0, 0, 0));
        }

        java.util.Comparator<Line> byCost = java.util.Comparator.comparingDouble(Line::micros).reversed();
        mods.sort(byCost);
        types.sort(byCost);
        chunks.sort(byCost);
        dims.sort(byCost);
        if (chunks.size() > TOP_CHUNKS) {
            chunks = new ArrayList<>(chunks.subList(0, TOP_CHUNKS));
        }

        return new Result(System.currentTimeMillis(), who, seconds, every, ticks, meanTickMs,
                micros(measured, ticks), List.copyOf(mods), List.copyOf(types), List.copyOf(instances),
                List.copyOf(chunks), List.copyOf(dims), List.copyOf(points));
    }

    /** Microseconds of busy time per tick — the unit worth reading. */
    private static double micros(long nanos, int ticks) {
        // Averaged over measured ticks, not over ticks the object ran; 5,000,000 ns over 100 ticks
        // is 50 µs per tick.
        return nanos / 1000.0 / ticks;
    }

    private static Identifier typeKey(Rec rec) {
        return keyOf(rec.type);
    }

    private static Identifier keyOf(Object type) {
        Identifier key = null;
        if (type instanceof EntityType<?> entityType) {
            key = BuiltInRegistries.ENTITY_TYPE.getKey(entityType);
        } else if (type instanceof BlockEntityType<?> blockEntityType) {
            key = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(blockEntityType);
        }
        // Unregistered types fall back to unknown:unknown so aggregation never fails on a missing
        // key.
        return key != null ? key : Identifier.fromNamespaceAndPath("unknown", "unknown");
    }

    private static String modName(String namespace) {
        if (namespace.equals("minecraft")) {
            return "Minecraft";
        }
        // An absent mod shows the raw namespace.
        return Platform.modName(namespace);
    }
}
