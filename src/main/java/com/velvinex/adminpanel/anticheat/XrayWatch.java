package com.velvinex.adminpanel.anticheat;

import com.velvinex.adminpanel.util.AdminConfig;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * X-ray detection, per ore type.
 *
 * Each ore kind is watched as its own Poisson event: a base rate per mined
 * block for that ore, and only blocks at or below the configured ceiling
 * count. A kind is examined once the player has mined enough blocks, and
 * the least likely kind is compared against the configured improbability
 * floor. The flag is a report, not a ban.
 *
 * A second signal backs it: "turns" (break direction changes between
 * consecutive breaks) are counted, and so is how many of them end on ore.
 */
final class XrayWatch {

    /**
     * Index order DIAMOND, DEBRIS, EMERALD, GOLD must match ORE_NAMES, DEFAULT_RATE and the slots
     * of oresFound.
     */
    static final int ORE_KINDS = 4;

    private static final int DIAMOND = 0, DEBRIS = 1, EMERALD = 2, GOLD = 3;

    private static final String[] ORE_NAMES =
            {"diamond", "ancient_debris", "emerald", "gold"};

    /** Fallback per-block base rates, used when the config gives none. */
    private static final double[] DEFAULT_RATE =
            {0.0012, 0.0006, 0.0015, 0.0060};

    /** Re-examine once this many new ore breaks since the last examination. */
    private static final int EVALUATE_EVERY = 4;

    private static final double ROOT_TWO = Math.sqrt(2.0);

    /**
     * Saved per-player progress, so it can be restored later. Each row holds
     * the blocks mined, the four ore counts, the turns and the turns ending
     * at ore. The whole table is purged once it grows too large.
     */
    private static final Map<UUID, int[]> STASH = new ConcurrentHashMap<>();
    /**
     * One slot for blocks mined, four for the ore counts, then turns and turns ending at ore;
     * restore ignores rows of any other length.
     */
    private static final int STASH_SIZE = 7;

    private XrayWatch() {}

    /** Pull this player's saved progress back in. */
    static void restore(CheatProfile p) {
        int[] row = STASH.get(p.uuid);
        if (row == null || row.length != STASH_SIZE) {
            return;
        }
        p.blocksMined = row[0];
        System.arraycopy(row, 1, p.oresFound, 0, ORE_KINDS);
        p.turns = row[5];
        p.turnsEndingAtOre = row[6];
    }

    /** Save this player's progress, if there is any. */
    static void stash(CheatProfile p) {
        // Nothing is saved for a player with no counted blocks, and an earlier row for that player
        // is left in place.
        if (p.blocksMined <= 0) {
            return;
        }
        int[] row = new int[STASH_SIZE];
        row[0] = p.blocksMined;
        System.arraycopy(p.oresFound, 0, row, 1, ORE_KINDS);
        row[5] = p.turns;
        row[6] = p.turnsEndingAtOre;
        STASH.put(p.uuid, row);
        if (STASH.size() > 2000) {
            // Safety valve: drop everything once the stash grows too large.
            STASH.clear();
        }
    }

    static void forget(UUID id) {
        STASH.remove(id);
    }

    static void reset() {
        STASH.clear();
    }

    static void onBreak(ServerPlayer player,
                        CheatProfile p, BlockPos pos,
                        BlockState state) {
        if (!AntiCheat.enabled(Detection.XRAY)) {
            return;
        }
        // Blocks above the ceiling count neither as mined blocks nor as ore, and do not move the
        // trail.
        if (pos.getY() > AdminConfig.get().anticheatXrayCeiling) {
            return;
        }
        int kind = oreKind(state);
        // Any non-air block other than leaves or logs counts toward blocks mined even when it is
        // not ore.
        if (kind < 0 && !counts(state)) {
            return;
        }
        p.blocksMined++;
        // The trail advances on every counted block, so turns include non-ore breaks; only ore
        // breaks can add to turnsEndingAtOre.
        boolean endsOnOre = trail(p, pos);
        if (kind < 0) {
            return;
        }
        p.oresFound[kind]++;
        if (endsOnOre) {
            p.turnsEndingAtOre++;
        }
        // The counter resets every fourth ore break even when evaluate returns early for too few
        // blocks.
        if (++p.oresSinceEvaluation < EVALUATE_EVERY) {
            return;
        }
        p.oresSinceEvaluation = 0;
        evaluate(player, p);
    }

    /**
     * Track the break direction and count direction changes. Returns true
     * when this break changes direction from the previous step.
     */
    private static boolean trail(CheatProfile p, BlockPos pos) {
        long prev = p.lastBreakPos;
        p.lastBreakPos = pos.asLong();
        // Long.MIN_VALUE marks that no break has been seen yet.
        if (prev == Long.MIN_VALUE) {
            p.lastBreakDirection = 0;
            return false;
        }
        BlockPos last = BlockPos.of(prev);
        int dx = pos.getX() - last.getX();
        int dy = pos.getY() - last.getY();
        int dz = pos.getZ() - last.getZ();
        // A jump of more than two blocks breaks the trail.
        if (Math.abs(dx) + Math.abs(dy) + Math.abs(dz) > 2) {
            p.lastBreakDirection = 0;
            return false;
        }
        // Each sign becomes a base-3 digit, giving 0 to 26; a step of +1 in x alone gives 2*9 +
        // 1*3 + 1 = 22.
        int dir = (Integer.signum(dx) + 1) * 9
                + (Integer.signum(dy) + 1) * 3
                + Integer.signum(dz) + 1;
        int previous = p.lastBreakDirection;
        p.lastBreakDirection = dir;
        // The first step after a reset only sets the direction and is not a turn.
        if (previous == 0 || previous == dir) {
            return false;
        }
        p.turns++;
        return true;
    }

    private static int oreKind(BlockState state) {
        if (state.is(Blocks.DIAMOND_ORE) || state.is(Blocks.DEEPSLATE_DIAMOND_ORE)) {
            return DIAMOND;
        }
        if (state.is(Blocks.ANCIENT_DEBRIS)) {
            return DEBRIS;
        }
        if (state.is(Blocks.EMERALD_ORE) || state.is(Blocks.DEEPSLATE_EMERALD_ORE)) {
            return EMERALD;
        }
        if (state.is(Blocks.GOLD_ORE) || state.is(Blocks.DEEPSLATE_GOLD_ORE)
                || state.is(Blocks.NETHER_GOLD_ORE)) {
            return GOLD;
        }
        return -1;
    }

    private static boolean counts(BlockState state) {
        if (state.isAir()) {
            return false;
        }
        return !state.is(BlockTags.LEAVES) && !state.is(BlockTags.LOGS);
    }

    private static void evaluate(ServerPlayer player,
                                 CheatProfile p) {
        // Modpack tolerance stretches the minimum before an examination is
        // made, rather than lowering the probability floor.
        int minBlocks = (int) (Math.max(50, AdminConfig.get().anticheatXrayMinBlocks)
                * ModpackProfile.tolerance(Detection.XRAY));
        if (p.blocksMined < minBlocks) {
            return;
        }
        // Each ore kind is tested on its own; the least likely one decides.
        int worstKind = -1;
        double worstTail = 1.0;
        for (int kind = 0; kind < ORE_KINDS; kind++) {
            int found = p.oresFound[kind];
            // Kinds that have not been found are skipped; a kind whose tail stays at 1.0 can never
            // become worstKind.
            if (found <= 0) {
                continue;
            }
            double tail = tail(p.blocksMined, rate(kind), found);
            if (tail < worstTail) {
                worstTail = tail;
                worstKind = kind;
            }
        }
        // With no kind below 1.0, the previous xrayScore stays as it is.
        if (worstKind < 0) {
            return;
        }
        // The score is recorded even when it is not enough to flag.
        p.xrayScore = worstTail;

        double turnRatio = p.turns <= 0 ? 0 : (double) p.turnsEndingAtOre / p.turns;
        // The threshold never drops below 1e-12, so squaring it on its own below still gives a
        // positive bound.
        double tailThreshold = Math.max(1e-12, AdminConfig.get().anticheatXrayImprobability);
        boolean rateImprobable = worstTail < tailThreshold;
        // Fewer than eight turns never corroborates, however high the ratio.
        boolean corroborated = turnRatio >= AdminConfig.get().anticheatXrayTurnRatio
                && p.turns >= 8;
        // The threshold squared; with 1e-6, a tail below 1e-12 flags without the turn signal.
        boolean extremeRate = worstTail < tailThreshold * tailThreshold;
        // Flag when the rate is improbable and the turns corroborate it, or
        // when the rate alone is far beyond the threshold.
        if (!(rateImprobable && corroborated) && !extremeRate) {
            return;
        }

        int blocks = p.blocksMined;
        int kindCount = p.oresFound[worstKind];
        // oresSinceEvaluation is already zero here, so every counter starts over.
        p.blocksMined = 0;
        p.turns = 0;
        p.turnsEndingAtOre = 0;
        Arrays.fill(p.oresFound, 0);
        // A flagged player starts over, with no saved progress either.
        STASH.remove(p.uuid);

        // Confidence is 70 plus 3 per decade below 1e-6, capped at 99; a tail of 1e-10 gives 70 +
        // 4*3 = 82, and a tail of 0 gives 99.
        int conf = (int) Math.min(99, 70 + Math.max(0, -Math.log10(worstTail) - 6) * 3);
        AntiCheat.flag(player, Detection.XRAY, Detection.XRAY.reportAt(),
                kindCount + " " + ORE_NAMES[worstKind] + " in " + blocks
                        + " blocks mined, odds 1 in " + odds(worstTail)
                        + ", " + (int) Math.round(turnRatio * 100) + "% of turns ended on ore",
                conf);
    }

    private static double rate(int kind) {
        Map<String, Double> configured = AdminConfig.get().anticheatXrayRates;
        if (configured != null) {
            Double v = configured.get(ORE_NAMES[kind]);
            // A configured rate is used only when it lies strictly between 0 and 1; anything else
            // falls back to the default.
            if (v != null && v > 0 && v < 1) {
                return v;
            }
        }
        return DEFAULT_RATE[kind];
    }

    /**
     * Upper tail P(X >= k) for X ~ Poisson(lambda). Exact summation for
     * small lambda, a continuity-corrected normal approximation once
     * lambda reaches 30.
     */
    static double tail(int blocks, double rate, int k) {
        // Expected finds; 1000 blocks at 0.0012 gives lambda 1.2.
        double lambda = blocks * rate;
        // Finds at or below the expected count are treated as unremarkable rather than given an
        // exact tail.
        if (k <= lambda) {
            return 1.0;
        }
        if (lambda >= 30) {
            // The 0.5 is the continuity correction for P(X >= k).
            double z = (k - 0.5 - lambda) / Math.sqrt(lambda);
            return 0.5 * erfc(z / ROOT_TWO);
        }
        double term = Math.exp(-lambda);
        double sum = term;
        // Sums P(X = 0) through P(X = k - 1); Math.max keeps rounding from giving a negative tail.
        for (int i = 1; i < k; i++) {
            term *= lambda / i;
            sum += term;
        }
        return Math.max(0.0, 1.0 - sum);
    }

    /** Polynomial approximation of the complementary error function. */
    private static double erfc(double x) {
        double a = Math.abs(x);
        double t = 1.0 / (1.0 + 0.5 * a);
        double y = t * Math.exp(-a * a - 1.26551223 + t * (1.00002368 + t
                * (0.37409196 + t * (0.09678418 + t * (-0.18628806 + t
                * (0.27886807 + t * (-1.13520398 + t * (1.48851587
                + t * (-0.82215223 + t * 0.17087277)))))))));
        // Negative arguments use erfc(-x) = 2 - erfc(x).
        return x >= 0 ? y : 2.0 - y;
    }

    private static String odds(double probability) {
        // A tail of exactly zero would divide to infinity, so it takes the top bucket directly.
        if (probability <= 0) {
            return "more than a trillion";
        }
        double v = 1.0 / probability;
        if (v >= 1e12) {
            return "more than a trillion";
        }
        if (v >= 1e9) {
            // Rounds to whole units; 2.4e9 reads as "2 billion".
            return Math.round(v / 1e9) + " billion";
        }
        if (v >= 1e6) {
            return Math.round(v / 1e6) + " million";
        }
        if (v >= 1e3) {
            return Math.round(v / 1e3) + " thousand";
        }
        return Long.toString(Math.round(v));
    }
}
