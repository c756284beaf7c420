package com.velvinex.adminpanel.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Folds {@link TickProfiler} output into per-chunk and per-owner totals through {@link ClaimIndex}.
 */
public final class TeamLoads {

    /** Unclaimed chunks fold under this key; a dash can't collide with a UUID owner key. */
    public static final String UNCLAIMED = "-";

    /** One owner's share of the sampled work, ready to show in the panel. */
    public record Load(String key, String name, double micros, int chunks, int objects) {}

    /**
     * Chunk totals tagged with the {@link TickProfiler.Result} they were computed from. The last two
     * results are kept.
     */
    private record Totals(TickProfiler.Result of, Map<String, double[]> map) {}
    /**
     * A two-slot cache keyed by result identity; a third result pushes out the oldest.
     */
    private static volatile Totals recent;
    private static volatile Totals older;

    private TeamLoads() {}

    /** Compute a result's chunk totals ahead of use so later lookups find them cached. */
    public static void warm(TickProfiler.Result result) {
        if (result != null) chunkTotals(result);
    }

    /** Drops the cached totals. */
    public static void forget() {
        recent = null;
        older = null;
    }

    /** Whether the chunk totals of {@code result} are already cached. */
    public static boolean isWarm(TickProfiler.Result result) {
        Totals a = recent, b = older;
        return (a != null && a.of() == result) || (b != null && b.of() == result);
    }

    /** Chunk totals of a result, computed once. The identical result instance is the cache key. */
    static Map<String, double[]> chunkTotals(TickProfiler.Result result) {
        Totals a = recent;
        if (a != null && a.of() == result) {
            return a.map();
        }
        Totals b = older;
        if (b != null && b.of() == result) {
            return b.map();
        }
        Map<String, double[]> out = new HashMap<>();  // key -> [micros, objects]
        for (TickProfiler.Point p : result.points()) {
            // Floor before the shift so negative coordinates land in the right chunk: x = -0.5
            // gives -1 >> 4 = -1, x = 31.9 gives 31 >> 4 = 1.
            int cx = (int) Math.floor(p.x()) >> 4;
            int cz = (int) Math.floor(p.z()) >> 4;
            double[] c = out.computeIfAbsent(ClaimIndex.key(p.dimension(), cx, cz), k -> new double[2]);
            c[0] += p.micros();
            c[1] += 1;
        }
        // The newest result moves into the first slot and the older one is dropped.
        older = recent;
        recent = new Totals(result, out);
        return out;
    }

    /** The owner a chunk key belongs to, or {@link #UNCLAIMED} when nobody has claimed it. */
    public static String teamKey(ClaimIndex.Snapshot claims, String chunkKey) {
        UUID owner = claims.owners().get(chunkKey);
        return owner == null ? UNCLAIMED : owner.toString();
    }

    /** All claiming owners plus the unclaimed bucket, busiest first. */
    public static List<Load> of(TickProfiler.Result result, ClaimIndex.Snapshot claims, String unclaimed) {
        Map<String, double[]> perTeam = new HashMap<>();  // key -> [micros, chunks, objects]
        for (Map.Entry<String, double[]> e : chunkTotals(result).entrySet()) {
            double[] t = perTeam.computeIfAbsent(teamKey(claims, e.getKey()), k -> new double[3]);
            // Per owner: micros summed, chunks counted once per chunk key, objects summed from the
            // per-chunk sample counts.
            t[0] += e.getValue()[0];
            t[1] += 1;
            t[2] += e.getValue()[1];
        }

        List<Load> out = new ArrayList<>(perTeam.size());
        for (Map.Entry<String, double[]> e : perTeam.entrySet()) {
            double[] v = e.getValue();
            out.add(new Load(e.getKey(), nameOf(claims, e.getKey(), unclaimed), v[0], (int) v[1], (int) v[2]));
        }
        out.sort(Comparator.comparingDouble(Load::micros).reversed());
        return out;
    }

    /** The sampled chunks one owner holds, hottest first. */
    public static List<TickProfiler.Line> chunksOf(TickProfiler.Result result, ClaimIndex.Snapshot claims, String team) {
        List<TickProfiler.Line> out = new ArrayList<>();
        for (Map.Entry<String, double[]> e : chunkTotals(result).entrySet()) {
            if (!teamKey(claims, e.getKey()).equals(team)) continue;
            // Parsed from the end: the last two fields are cx and cz and the rest is joined back,
            // so a dimension containing "|" stays whole. For "minecraft:overworld|3|-2" the chunk
            // centre is block 56, -24.
            String[] parts = e.getKey().split("\\|");
            int cz = Integer.parseInt(parts[parts.length - 1]);
            int cx = Integer.parseInt(parts[parts.length - 2]);
            String dim = String.join("|", Arrays.asList(parts).subList(0, parts.length - 2));
            out.add(new TickProfiler.Line(e.getKey(), cx + ", " + cz, dim, e.getValue()[0], (int) e.getValue()[1],
                    dim, cx * 16 + 8, 0, cz * 16 + 8));
        }
        out.sort(Comparator.comparingDouble(TickProfiler.Line::micros).reversed());
        return out;
    }

    public static String nameOf(ClaimIndex.Snapshot claims, String key, String unclaimed) {
        if (UNCLAIMED.equals(key)) return unclaimed;
        try {
            return claims.nameOf(UUID.fromString(key));
        } catch (IllegalArgumentException e) {
            // A key that isn't a UUID is shown as it stands.
            return key;
        }
    }
}
