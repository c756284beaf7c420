package com.velvinex.adminpanel.anticheat;

import com.velvinex.adminpanel.util.AdminConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Movement checks measured from the positions the server holds for the player each tick, plus a
 * timer check driven by incoming movement packets.
 *
 * Thresholds are multipliers on attribute-based ceilings rather than absolute distances. Every flag
 * names the measured value and the ceiling it exceeded.
 */
final class MovementWatch {
    /** Below this per-tick vertical change the player is treated as not descending. */
    private static final double FLAT = 1e-3;

    /** How many ticks the cached speed ceiling is kept before it is recomputed. */
    private static final int CEILING_REFRESH = 20;

    /**
     * One shared position object serves every block lookup in this class; each lookup reads it
     * immediately, so two callers running at once would overwrite each other's coordinates.
     */
    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();

    private MovementWatch() {}

    /** Horizontal distance that must be covered while inside a block before it is flagged. */
    private static final double NO_CLIP_TRAVEL = 1.0;

    /**
     * Each check measures against the position stored on the previous tick, and remember() runs
     * last so the next tick measures from this one. A tick with no displacement at all skips air()
     * and leaves its counters unchanged.
     */
    static void tick(ServerPlayer player, CheatProfile profile, int packets) {
        double x = player.getX();
        double y = player.getY();
        double z = player.getZ();
        boolean onGround = player.onGround();

        if (!profile.hasLastPosition) {
            remember(profile, x, y, z, onGround);
            return;
        }
        if (profile.graceTicks > 0) {
            // Positions are still recorded during grace so the first checked tick afterwards
            // measures from a fresh position, not from before the grace period.
            remember(profile, x, y, z, onGround);
            return;
        }

        double dx = x - profile.lastX;
        double dy = y - profile.lastY;
        double dz = z - profile.lastZ;
        double horizontalSq = dx * dx + dz * dz;

        /*
         * A displacement this large is treated as a teleport rather than movement, so the checks
         * are skipped and a short grace period is granted instead.
         */
        if (horizontalSq > 100.0D || Math.abs(dy) > 16.0D) {
            // 100 is 10 squared, so this triggers beyond 10 blocks horizontally or 16 vertically
            // within one tick.
            profile.grace(10);
            remember(profile, x, y, z, onGround);
            return;
        }

        boolean stationary = dx == 0D && dy == 0D && dz == 0D;
        if (!stationary) {
            air(player, profile, dy, onGround);
        }
        speed(player, profile, horizontalSq, onGround, packets);
        step(player, profile, dy, onGround, packets);
        noFall(player, profile, dy, onGround);
        noClip(player, profile, horizontalSq);

        remember(profile, x, y, z, onGround);
    }

    private static void remember(CheatProfile profile, double x, double y, double z, boolean onGround) {
        profile.lastX = x;
        profile.lastY = y;
        profile.lastZ = z;
        profile.wasOnGround = onGround;
        profile.hasLastPosition = true;
    }

    /**
     * Counts consecutive airborne ticks without descent and flags the player once that count
     * reaches the configured limit and nothing explains it.
     */
    private static void air(ServerPlayer player, CheatProfile profile, double dy, boolean onGround) {
        if (onGround) {
            profile.airTicks = 0;
            profile.airTicksWithoutDescent = 0;
            return;
        }
        profile.airTicks++;
        if (dy < -FLAT) {
            profile.airTicksWithoutDescent = 0;
            return;
        }
        profile.airTicksWithoutDescent++;

        // The limit never drops below 6 ticks and the cast truncates; for example, a configured 20
        // ticks with a tolerance of 1.5 gives 30.
        int limit = (int) Math.max(6, AdminConfig.get().anticheatFlyTicks * ModpackProfile.tolerance(Detection.FLY));
        if (profile.airTicksWithoutDescent < limit) {
            return;
        }
        if (flightExplained(player)) {
            // The counter restarts when something explains the flight, so the same airborne
            // stretch is not tested again on every following tick.
            profile.airTicksWithoutDescent = 0;
            return;
        }
        int held = profile.airTicksWithoutDescent;
        profile.airTicksWithoutDescent = 0;
        AntiCheat.flag(player, Detection.FLY, 1.0D, held + " ticks airborne without losing altitude at y "
                + round(player.getY(), 1));
    }

    private static boolean flightExplained(ServerPlayer player) {
        if (player.getAbilities().flying) return true;
        if (player.isFallFlying() || player.isAutoSpinAttack()) return true;
        if (player.isInWater() || player.isInLava()) return true;
        if (player.onClimbable() || player.isPassenger()) return true;
        if (player.hasEffect(MobEffects.LEVITATION) || player.hasEffect(MobEffects.SLOW_FALLING)) return true;
        /* A non-air block directly below counts as standing on something. */
        BlockState below = player.level().getBlockState(CURSOR.set(
                player.getBlockX(), player.getBlockY() - 1, player.getBlockZ()));
        // Any non-air block counts here, whether or not it has a collision shape.
        return !below.isAir();
    }

    private static void speed(ServerPlayer player, CheatProfile profile, double horizontalSq, boolean onGround, int packets) {
        // The post-decrement makes the first call compute the ceiling, then a recompute happens
        // every 21 calls (20 counted down to 0, then one more).
        if (profile.speedCeilingAge-- <= 0) {
            profile.speedCeilingAge = CEILING_REFRESH;
            double attribute = player.getAttributeValue(Attributes.MOVEMENT_SPEED);
            // The factor is never below 1.5. For example, a movement attribute of 0.1 with factor
            // 1.5 and tolerance 1 gives 0.15 blocks per tick.
            profile.speedCeiling = attribute * Math.max(1.5D, AdminConfig.get().anticheatSpeedFactor)
                    * ModpackProfile.tolerance(Detection.SPEED);
        }

        // With packets at 2 the example ceiling becomes 0.3; with packets at 0 the ceiling is 0
        // and any movement counts as excess.
        double ceiling = profile.speedCeiling * packets;
        /* Allow extra horizontal speed while airborne, e.g. for sprint-jumping. */
        if (!onGround) ceiling *= 1.35D;
        // Squares are compared so the common in-limit path needs no square root.
        double ceilingSq = ceiling * ceiling;
        if (horizontalSq <= ceilingSq) {
            // Each tick within the ceiling drains half a ceiling of accumulated excess, never
            // below zero, so only sustained overspeed reaches the budget.
            profile.speedBalance = Math.max(0.0D, profile.speedBalance - ceiling * 0.5D);
            return;
        }

        double speed = Math.sqrt(horizontalSq);
        // For example, 0.5 blocks against a 0.3 ceiling adds 0.2; with the minimum budget of 0.5,
        // that takes three such ticks in a row.
        profile.speedBalance += speed - ceiling;
        double budget = Math.max(0.5D, AdminConfig.get().anticheatSpeedBudget);
        if (profile.speedBalance < budget) return;

        if (speedExplained(player)) {
            profile.speedBalance = 0.0D;
            return;
        }
        profile.speedBalance = 0.0D;
        AntiCheat.flag(player, Detection.SPEED, 1.0D, round(speed, 3) + " blocks per tick against a ceiling of "
                + round(ceiling, 3) + ", ping " + player.connection.latency() + " ms");
    }

    private static boolean speedExplained(ServerPlayer player) {
        if (player.isFallFlying() || player.isAutoSpinAttack() || player.isPassenger()) return true;
        /* Being struck moves you regardless of whose fault that was. */
        if (player.hurtTime > 0) return true;
        if (player.isInWater() || player.isInLava()) return true;
        if (player.hasEffect(MobEffects.SPEED) || player.hasEffect(MobEffects.DOLPHINS_GRACE)) return true;
        BlockState floor = player.level().getBlockState(CURSOR.set(
                player.getBlockX(), player.getBlockY() - 1, player.getBlockZ()));
        /* Slippery floors allow faster movement than the attribute suggests. */
        return floor.getBlock().getFriction() > 0.61F;
    }

    private static void step(ServerPlayer player, CheatProfile profile, double dy, boolean onGround, int packets) {
        // Only rises between two grounded ticks are checked, so jumps, which leave the ground,
        // never reach this point.
        if (!onGround || !profile.wasOnGround || dy <= 0.6 * packets) return;
        // For example, a step height of 0.6 with one packet allows a rise of up to 0.62.
        double allowed = player.getAttributeValue(Attributes.STEP_HEIGHT) * packets + 0.02D;
        if (dy <= allowed) return;
        if (player.onClimbable() || player.isPassenger() || player.isInWater()) return;
        AntiCheat.flag(player, Detection.STEP, 1.0D, "rose " + round(dy, 2) + " blocks in one tick, step height "
                + round(allowed, 2));
    }

    private static void noFall(ServerPlayer player, CheatProfile profile, double dy, boolean onGround) {
        if (!onGround) {
            profile.fallWhileGrounded = 0D;
            return;
        }
        // Descents smaller than half a block are ignored. A flat tick halves the running total, so
        // scattered small drops fade instead of adding up.
        if (dy > -0.5) {
            if (dy >= -FLAT) profile.fallWhileGrounded *= 0.5D;
            return;
        }
        profile.fallWhileGrounded += -dy;
        if (profile.fallWhileGrounded < 4.0D * ModpackProfile.tolerance(Detection.NO_FALL)) return;
        double fallen = profile.fallWhileGrounded;
        // The total is cleared before the exemptions so a fall excused here does not carry into
        // the next one.
        profile.fallWhileGrounded = 0D;
        if (player.isInWater() || player.onClimbable() || player.isPassenger()) return;
        AntiCheat.flag(player, Detection.NO_FALL, 1.0D, "fell " + round(fallen, 1)
                + " blocks while reporting the ground underfoot");
    }

    /**
     * Flags horizontal travel while the player's bounding box overlaps solid blocks and the block
     * at chest height is not air. Sampled every fourth tick; three consecutive samples inside a
     * block and at least {@link #NO_CLIP_TRAVEL} blocks of travel are required.
     */
    private static void noClip(ServerPlayer player, CheatProfile profile, double horizontalSq) {
        // 1.0E-4 is 0.01 squared, so horizontal moves under a hundredth of a block are not
        // sampled.
        if (horizontalSq < 1.0E-4D) return;
        /* Only sampled every fourth tick to limit block reads. */
        if ((player.tickCount & 3) != 0) return;

        BlockState chest = player.level().getBlockState(CURSOR.set(
                player.getBlockX(), player.getBlockY() + 1, player.getBlockZ()));
        if (chest.isAir()) {
            profile.noClipTicks = 0;
            return;
        }
        // Shrinking the box by 1/16 of a block keeps a player who is merely touching a wall face
        // from counting as inside it.
        if (player.level().noCollision(player, player.getBoundingBox().deflate(0.0625D))) {
            profile.noClipTicks = 0;
            return;
        }

        if (profile.noClipTicks == 0) {
            // The start point is taken on the first sample inside a block, so travel is measured
            // across the whole run of samples.
            profile.noClipFromX = player.getX();
            profile.noClipFromZ = player.getZ();
        }
        profile.noClipTicks++;
        if (profile.noClipTicks < 3) return;

        double ax = player.getX() - profile.noClipFromX;
        double az = player.getZ() - profile.noClipFromZ;
        double travelled = Math.sqrt(ax * ax + az * az);
        if (travelled < NO_CLIP_TRAVEL) return;

        int held = profile.noClipTicks;
        // The counter is cleared before the exemptions, so an exempt run must build up three new
        // samples.
        profile.noClipTicks = 0;
        if (player.isPassenger() || player.noPhysics) return;
        AntiCheat.flag(player, Detection.NO_CLIP, 1.0D, "moved " + round(travelled, 1)
                + " blocks inside " + chest.getBlock().getName().getString()
                + " across " + held * 4 + " ticks");
    }

    private static final long TIMER_LEAD = 100_000_000L;
    private static final long TIMER_BURST_GAP = 5_000_000L;

    /**
     * Called once per received movement packet. Each packet is credited 50 ms of client time and
     * compared with real time elapsed since the anchor; a client running ahead by more than the
     * allowance plus {@link #TIMER_LEAD} is flagged.
     */
    static void onMovementPacket(ServerPlayer player, CheatProfile profile, long nowNanos) {
        if (!AntiCheat.enabled(Detection.TIMER)) return;
        // The allowance is never below 40 ms and is converted to nanoseconds to match nowNanos.
        long drift = Math.max(40L, AdminConfig.get().anticheatTimerDriftMs) * 1_000_000L;
        /* The anchor is reset when missing or older than ten seconds. */
        long anchor = profile.timerAnchor;
        long gap = nowNanos - profile.timerLastPacket;
        profile.timerLastPacket = nowNanos;
        if (anchor == 0L || nowNanos - anchor > 10_000_000_000L) {
            profile.timerAnchor = nowNanos;
            // Starting the balance at minus the allowance means 50 ms credits may exceed real time
            // by the allowance before TIMER_LEAD even starts to count.
            profile.timerBalance = -drift;
            return;
        }
        // At the normal 20 packets per second, the credits track elapsed time: 20 × 50 ms = 1000
        // ms per second.
        long balance = profile.timerBalance + 50_000_000L;
        long elapsed = nowNanos - anchor;
        if (balance > elapsed + TIMER_LEAD) {
            if (gap < TIMER_BURST_GAP) {
                /* Packets arriving in a tight burst are treated as a stalled client catching up. */
                profile.timerBalance = elapsed;
                return;
            }
            // The credit for the offending packet is dropped, so the balance stays where it was
            // before this packet.
            profile.timerBalance = balance - 50_000_000L;
            long ahead = (balance - elapsed) / 1_000_000L;
            AntiCheat.flagFromNetwork(player, Detection.TIMER, 1.0D, "client clock " + ahead
                    + " ms ahead of real time after spending a " + drift / 1_000_000L
                    + " ms allowance, packet gap " + gap / 1_000_000L + " ms");
            return;
        }
        // The floor stops a slow or stalled client from saving more than the allowance in unused
        // credit. For example, after a 2 s pause with a 40 ms allowance, the balance jumps to 1960
        // ms, so a following burst cannot spend the whole pause.
        profile.timerBalance = Math.max(balance, elapsed - drift);
    }

    static String round(double value, int decimals) {
        double factor = Math.pow(10.0D, decimals);
        // Math.round returns a long, and dividing it by the factor gives the rounded double; for
        // example, round(0.12345, 3) gives "0.123".
        return Double.toString(Math.round(value * factor) / factor);
    }
}
