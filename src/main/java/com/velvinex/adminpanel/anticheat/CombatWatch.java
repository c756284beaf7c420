package com.velvinex.adminpanel.anticheat;

import com.velvinex.adminpanel.util.AdminConfig;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Aim, reach and auto-clicker checks.
 */
final class CombatWatch {

    // -- Instant snap ------------------------------------------------------

    /** Ticks after a snap during which an attack still confirms it. */
    private static final int SNAP_WINDOW = 1;

    /** How many confirmed snaps must happen before anyone is told. */
    private static final int SNAPS_PER_FLAG = 5;

    /** A turn of at least this many degrees in one tick is a snap. */
    private static final float SNAP_DEGREES = 45f;

    /** How much lower the previous step must have been. 0.25 = a quarter or less. */
    private static final float SNAP_ONSET = 0.25f;

    // -- Quantization ------------------------------------------------------

    /** Ticks the rotation sampling stays open after a large turn. */
    private static final int ROTATION_WINDOW = 3;

    /** A turn at least this large opens the rotation sampling window. */
    private static final float SAMPLE_DEGREES = 35f;

    /** The smallest yaw step a real mouse is expected to produce. */
    private static final double MOUSE_QUANTUM_MIN = Math.pow(0.2, 3.0) * 8.0 * 0.15; // 0.0096

    /** Tolerance used when searching for the common divisor of yaw steps. */
    private static final double ROTATION_NOISE = 0.002;

    /** Steps under this are not counted by the divisor check. */
    private static final float ROTATION_MIN = 0.05f;

    /** Steps over this are not counted by the divisor check. */
    private static final float ROTATION_MAX = 10f;

    // -- Auto-clicker ------------------------------------------------------

    /** Swings this soon after a dig action belong to mining, not clicking. */
    private static final long DIG_TAIL_MS = 350L;

    /** Swings this soon after using an item are not counted as clicks. */
    private static final long USE_TAIL_MS = 100L;

    /** Three gaps in a row shorter than this are a burst, not clicking. */
    private static final long BURST_GAP_MS = 4;

    private CombatWatch() {}

    // ---------------------------------------------------------------------
    // Tick
    // ---------------------------------------------------------------------

    static void tick(ServerPlayer player, CheatProfile p) {
        float yaw = player.getYRot();
        // wrapDegrees keeps the step within ±180, so going from 359° to 1° counts as a 2° turn,
        // not 358°.
        float delta = Mth.wrapDegrees(yaw - p.lastYaw);
        p.lastYaw = yaw;
        p.lastPitch = player.getXRot();

        float turn = Math.abs(delta);
        // The previous turn must be read before it is overwritten, because the snap test compares
        // this tick with the last.
        float before = p.previousTurn;
        p.previousTurn = turn;

        if (p.rotationWindow > 0) p.rotationWindow--;
        // The countdown runs before the reset. A large turn samples its own tick and the two after
        // it (window 3, 2, 1), and each further large turn restarts the window.
        if (turn >= SAMPLE_DEGREES) p.rotationWindow = ROTATION_WINDOW;

        // A snap is a sudden turn out of near stillness: 60° after 10° qualifies (10 ≤ 15), while
        // 60° after 20° does not.
        if (turn >= SNAP_DEGREES && before <= turn * SNAP_ONSET) {
            p.snapWindow = SNAP_WINDOW;
            p.snapPending = true;
            // The attack may already have arrived in this same tick.
            if (p.attackTick == AntiCheat.pass()) confirmSnap(player, p);
        }

        if (p.rotationWindow > 0 && turn > 0.01f) {
            p.yawDelta[p.rotationIndex] = turn;
            // This is a ring of 40 steps. Once it is full, the next sample triggers a judgement,
            // which resets the count, so judgements come every 41 samples over the latest 40
            // steps.
            p.rotationIndex = (p.rotationIndex + 1) % CheatProfile.ROTATION_SAMPLES;
            if (p.rotationsSeen < CheatProfile.ROTATION_SAMPLES) {
                p.rotationsSeen++;
            } else {
                aimPattern(player, p);
            }
        }
    }

    /**
     * Flags yaw steps whose common divisor is smaller than any real mouse
     * produces.
     */
    private static void aimPattern(ServerPlayer player, CheatProfile p) {
        // The count is reset first, so an early return below still starts a fresh window.
        p.rotationsSeen = 0;
        double divisor = 0.0;
        int counted = 0;
        for (float step : p.yawDelta) {
            if (step < ROTATION_MIN || step > ROTATION_MAX) continue;
            // The first counted step seeds the divisor. Once the divisor falls to 0 it stays 0,
            // which is under the threshold.
            if (++counted == 1) {
                divisor = step;
            } else if (divisor > 0.0) {
                // The larger value goes first because divisor() treats its first argument as the
                // dividend.
                divisor = divisor >= step ? divisor(divisor, step) : divisor(step, divisor);
            }
        }
        if (counted < 20) return;
        // The threshold is 0.9 × 0.0096 = 0.00864 degrees.
        if (divisor >= MOUSE_QUANTUM_MIN * 0.9) return;

        AntiCheat.flag(player, Detection.AIM_PATTERN, 1.0,
                "yaw steps share no mouse quantum over " + counted + " turns (divisor "
                        + MovementWatch.round(divisor, 4) + " degrees)");
    }

    /** Approximate greatest common divisor of two steps, or 0 if there is none above the noise. */
    static double divisor(double a, double b) {
        // This is Euclid's algorithm on doubles. A remainder within 0.002 of zero or of b counts
        // as exact. For example, divisor(0.30, 0.20) leaves 0.10, and 0.20 divides by that, giving
        // about 0.1.
        while (b > ROTATION_NOISE) {
            double rest = a % b;
            if (rest < ROTATION_NOISE || b - rest < ROTATION_NOISE) return b;
            a = b;
            b = rest;
        }
        return 0.0;
    }

    /** Records the attack tick and confirms a pending snap. */
    static void onAttack(ServerPlayer player, Entity target) {
        CheatProfile p = AntiCheat.profile(player);
        if (p == null || AntiCheat.exempt(player)) return;
        // The attack tick is stored so that tick() can confirm a snap whose attack arrived earlier
        // in the same pass.
        p.attackTick = AntiCheat.pass();

        if (p.snapPending && p.snapWindow > 0) confirmSnap(player, p);
    }

    /** Checks reach for an attack packet. */
    static void onAttackPacket(ServerPlayer player, Entity target) {
        CheatProfile p = AntiCheat.profile(player);
        if (p == null || AntiCheat.exempt(player)) return;
        reach(player, p, target);
    }

    private static void confirmSnap(ServerPlayer player, CheatProfile p) {
        p.snapPending = false;
        p.snapsConfirmed++;
        // The count restarts after each flag, so every flag needs 5 new confirmations.
        if (p.snapsConfirmed < SNAPS_PER_FLAG) return;
        p.snapsConfirmed = 0;
        AntiCheat.flag(player, Detection.AIM_SNAP, 1.0,
                "5 hits that each landed with an instant turn of more than "
                + (int) SNAP_DEGREES
                + " degrees");
    }

    /**
     * @param entity the target as the attack packet named it
     */
    private static void reach(ServerPlayer player, CheatProfile p, Entity entity) {
        if (!AntiCheat.enabled(Detection.REACH)) return;

        Vec3 eye = player.getEyePosition();
        AABB box = boxWhenSeen(player, entity);
        double distance = distanceTo(eye, box);
        // The range is the larger of the interaction range attribute and the held item's attack
        // range.
        double sanction = Math.max(player.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE),
                player.getAttackRangeWith(player.getMainHandItem()).effectiveMaxRange(player));

        // A negative configured tolerance is clamped to 0 before it is scaled for the modpack.
        double slack = sanction
                + Math.max(0.0, AdminConfig.get().anticheatReachTolerance) * ModpackProfile.tolerance(Detection.REACH);

        // A hit within range slowly pays the accumulated excess back.
        if (distance <= slack) {
            p.reachBalance = Math.max(0, p.reachBalance - 0.1);
            return;
        }

        // Excess accumulates across hits. Three hits each 0.4 beyond the limit give 0.4, 0.8 and
        // then 1.2, which flags and resets to 0.
        p.reachBalance += (distance - slack);
        if (p.reachBalance < 1.0) return;
        p.reachBalance = 0;

        AntiCheat.flag(player, Detection.REACH, 1.0,
                "hit " + entity.getName().getString()
                        + " from " + MovementWatch.round(distance, 2)
                        + " blocks, range " + MovementWatch.round(sanction, 2)
                        + ", ping " + player.connection.latency() + " ms");
    }

    /**
     * The target as it stood when the client sampled it.
     *
     * <p>For players the position history answers this directly; for anything
     * else the box is padded by the ping.
     */
    private static AABB boxWhenSeen(ServerPlayer player, Entity entity) {
        AABB now = entity.getBoundingBox();
        int ping = Math.max(0, player.connection.latency());

        if (entity instanceof ServerPlayer other) {
            CheatProfile targetProfile = AntiCheat.profile(other);
            if (targetProfile != null && targetProfile.historyFilled) {
                // Move the box back to where the target stood that many ticks ago.
                int ticksBack = Math.min(19, ping / 50);
                // The history holds 20 positions of three doubles each. historyIndex - 1 is the
                // newest entry, and floorMod keeps a negative index in range.
                int slot = Math.floorMod(
                        targetProfile.historyIndex - 1 - ticksBack, CheatProfile.HISTORY) * 3;
                // The current box is shifted by the offset rather than rebuilt, so its size is
                // kept.
                double ox = targetProfile.history[slot] - other.getX();
                double oy = targetProfile.history[slot + 1] - other.getY();
                double oz = targetProfile.history[slot + 2] - other.getZ();
                return now.move(ox, oy, oz);
            }
        }

        // Other entities grow by 0.3 blocks per tick of ping, up to 1.5: 100 ms adds 0.6, and 250
        // ms or more adds 1.5.
        return now.inflate(Math.min(1.5, ping / 50.0 * 0.3));
    }

    private static double distanceTo(Vec3 eye, AABB box) {
        // This is the distance to the nearest point of the box, and it is 0 when the eye is inside
        // the box.
        double dx = Math.max(Math.max(box.minX - eye.x, 0), eye.x - box.maxX);
        double dy = Math.max(Math.max(box.minY - eye.y, 0), eye.y - box.maxY);
        double dz = Math.max(Math.max(box.minZ - eye.z, 0), eye.z - box.maxZ);
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    // ---------------------------------------------------------------------
    // Auto-clicker
    // ---------------------------------------------------------------------

    /** Records whether a block is being broken and when that changed. */
    static void onDig(CheatProfile p, boolean started, long now) {
        p.digging = started;
        p.digActionAt = now;
    }

    static void onUse(CheatProfile p, long now) { p.useAt = now; }

    /** Collects swings as clicks and judges every 32 of them. */
    static void onSwing(ServerPlayer player, CheatProfile p, long now) {
        if (!AntiCheat.enabled(Detection.AUTO_CLICK)) return;

        // Swings while mining, or just after a dig or use action, are not clicks.
        if (p.digging) return;
        if (now - p.digActionAt < DIG_TAIL_MS) return;
        if (now - p.useAt < USE_TAIL_MS) return;

        p.clickAt[p.clickIndex] = now;
        p.clickIndex = (p.clickIndex + 1) % CheatProfile.CLICK_SAMPLES;
        // The ring is never cleared, but a judgement happens after every 32 counted swings, so
        // each window holds exactly the last 32 swings with no overlap.
        if (++p.clicksSeen < CheatProfile.CLICK_SAMPLES) return;
        p.clicksSeen = 0;

        // After the write, clickIndex points at the oldest stamp.
        long oldest = p.clickAt[p.clickIndex];
        long newest = p.clickAt[(p.clickIndex - 1 + CheatProfile.CLICK_SAMPLES) % CheatProfile.CLICK_SAMPLES];
        long span = newest - oldest;
        // The span is zero or less only when all stamps are equal or the clock went backwards.
        if (span <= 0) return;

        int intervals = 31;
        // 32 stamps give 31 gaps. A span of 2,000 ms gives 15.5 clicks per second.
        double cps = intervals * 1000.0 / span;

        // A pause of over a second, or a burst of near-simultaneous swings,
        // means this window is not plain clicking.
        for (int k = 1; k <= intervals; k++) {
            if (p.clickAt[(p.clickIndex + k) % CheatProfile.CLICK_SAMPLES]
                    - p.clickAt[(p.clickIndex + k - 1) % CheatProfile.CLICK_SAMPLES] > 1_000) return;
        }
        int run = 0;
        for (int k = 1; k <= intervals; k++) {
            long gap = p.clickAt[(p.clickIndex + k) % CheatProfile.CLICK_SAMPLES]
                    - p.clickAt[(p.clickIndex + k - 1) % CheatProfile.CLICK_SAMPLES];
            // The run counts consecutive gaps under 4 ms, and any gap of 4 ms or more resets it.
            run = gap < BURST_GAP_MS ? run + 1 : 0;
            if (run >= 3) return;
        }

        double mean = (double) span / intervals;
        double variance = 0;
        for (int k = 1; k <= intervals; k++) {
            double delta = p.clickAt[(p.clickIndex + k) % CheatProfile.CLICK_SAMPLES]
                    - p.clickAt[(p.clickIndex + k - 1) % CheatProfile.CLICK_SAMPLES];
            variance += (delta - mean) * (delta - mean);
        }
        // This is the population standard deviation of the 31 gaps.
        double deviation = Math.sqrt(variance / intervals);

        // Both limits are loosened by the modpack's tolerance.
        double give = ModpackProfile.tolerance(Detection.AUTO_CLICK);
        // The limit is at least 8 before scaling. With a configured 16 and a tolerance of 1.5 it
        // becomes 24.
        int max = (int) (Math.max(8, AdminConfig.get().anticheatMaxCps) * give);
        // The minimum spread is at least 0.5 ms and is divided by the tolerance: 10 ms with a
        // tolerance of 2 becomes 5 ms.
        double minSpread = Math.max(0.5, AdminConfig.get().anticheatClickJitterMs) / give;

        boolean superhuman = cps > max;
        // Fast clicking with too little spread between clicks.
        boolean robotic = cps > 9 && deviation < minSpread;
        if (!superhuman && !robotic) return;

        AntiCheat.flagFromNetwork(player, Detection.AUTO_CLICK, 1.0,
                MovementWatch.round(cps, 1) + " clicks per second with a spread of "
                        + MovementWatch.round(deviation, 1) + " ms over 32 clicks");
    }
}
