/*
 * Checks block breaking and placing against the player's reach, timing and look direction, keeping
 * all state in the CheatProfile. A dig packet records its target in digPos and may flag a dig
 * beyond reach. A break counts only when it matches that recorded position; it is then checked for
 * many breaks in one tick, for breaking faster than the tool allows, and passed to XrayWatch.
 * Placements made in mid-air are checked separately for a high rate at wide angles from the look
 * direction. Exempt players and players without a profile are skipped.
 */
package com.velvinex.adminpanel.anticheat;

import com.velvinex.adminpanel.util.AdminConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

final class BreakWatch {
    /**
     * Milliseconds of break time saved, summed across breaks, that trigger a fast-break flag.
     */
    private static final double SAVED_BUDGET = 1000.0D;
    private static final int BREAKS_PER_TICK = 3;
    private static final double PLACE_ANGLE = 85.0D;
    /**
     * Extra blocks allowed beyond the reach attribute, scaled by the modpack tolerance.
     */
    private static final double FAR_BREAK_MARGIN = 1.5D;

    private BreakWatch() {
    }

    static void onBreak(ServerPlayer player, BlockPos pos, BlockState state) {
        CheatProfile profile = AntiCheat.profile(player);
        if (profile == null || AntiCheat.exempt(player)) {
            return;
        }

        // A break with no dig packet for this exact position is ignored. Clearing digPos means a
        // second break there also needs a new dig packet.
        if (pos.asLong() != profile.digPos) {
            return;
        }

        profile.digPos = Long.MIN_VALUE;
        nuker(player, profile, pos);
        fastBreak(player, profile, pos, state);
        XrayWatch.onBreak(player, profile, pos, state);
    }

    private static void nuker(ServerPlayer player, CheatProfile profile, BlockPos pos) {
        // Game time identifies the tick. Breaks one, two and three in tick T flag with 3; the
        // counter then restarts from 0, so three more breaks in the same tick flag again.
        long tick = player.level().getGameTime();
        if (tick != profile.breakTick) {
            profile.breakTick = tick;
            profile.breaksThisTick = 1;
            return;
        }

        profile.breaksThisTick++;
        if (profile.breaksThisTick < BREAKS_PER_TICK) {
            return;
        }

        int broken = profile.breaksThisTick;
        profile.breaksThisTick = 0;
        AntiCheat.flag(
                player,
                Detection.NUKER,
                1.0D,
                broken + " blocks broken in the same tick around " + pos.toShortString()
        );
    }

    static void onDigPacket(ServerPlayer player, BlockPos pos) {
        CheatProfile profile = AntiCheat.profile(player);
        if (profile == null || AntiCheat.exempt(player)) {
            return;
        }

        // digPos is stored before the FAR_BREAK switch is checked, so onBreak still matches breaks
        // while this detection is off.
        profile.digPos = pos.asLong();
        if (!AntiCheat.enabled(Detection.FAR_BREAK)) {
            return;
        }

        double reach = player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
        Vec3 eye = player.getEyePosition();
        double dx = pos.getX() + 0.5D - eye.x;
        double dy = pos.getY() + 0.5D - eye.y;
        double dz = pos.getZ() + 0.5D - eye.z;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // The distance is from the eye to the block centre. With reach 4.5 and tolerance 1, the
        // limit is 6.0, so a dig 6.3 blocks away flags.
        double tolerated = reach + FAR_BREAK_MARGIN * ModpackProfile.tolerance(Detection.FAR_BREAK);
        if (distance <= tolerated) {
            return;
        }

        AntiCheat.flag(
                player,
                Detection.FAR_BREAK,
                1.0D,
                "dug a block " + MovementWatch.round(distance, 2) + " blocks away, reach "
                        + MovementWatch.round(reach, 2)
        );
    }

    private static void fastBreak(ServerPlayer player, CheatProfile profile, BlockPos pos, BlockState state) {
        if (!AntiCheat.enabled(Detection.FAST_BREAK)) {
            return;
        }

        long now = System.currentTimeMillis();
        // With no earlier break, Long.MAX_VALUE marks the interval as unknown, and the time is
        // only recorded.
        long interval = profile.lastBreakAt == 0L ? Long.MAX_VALUE : now - profile.lastBreakAt;
        profile.lastBreakAt = now;
        if (interval == Long.MAX_VALUE) {
            return;
        }

        // The timestamp is already updated here, so the next interval is measured from this break
        // even when it is skipped.
        if (!player.onGround() || player.isInWater()) {
            return;
        }

        float progress = state.getDestroyProgress(player, player.level(), pos);
        // Unbreakable or instant blocks give no timing to check; they reduce the balance by 50,
        // floored at zero.
        if (progress <= 0.0F || progress >= 1.0F) {
            profile.breakBalance = Math.max(0.0D, profile.breakBalance - 50.0D);
            return;
        }

        // Minimum time is the ticks needed times 50 ms. For example, progress 0.3 gives ceil(3.33)
        // = 4 ticks, or 200 ms; breaking in 150 ms adds 50, while 260 ms subtracts 60, floored at
        // zero.
        double minimumMs = Math.ceil(1.0D / progress) * 50.0D;
        double savedMs = minimumMs - interval;
        if (savedMs <= 0.0D) {
            profile.breakBalance = Math.max(0.0D, profile.breakBalance + savedMs);
            return;
        }

        profile.breakBalance += savedMs;
        if (profile.breakBalance < SAVED_BUDGET) {
            return;
        }

        double saved = profile.breakBalance;
        profile.breakBalance = 0.0D;
        AntiCheat.flag(
                player,
                Detection.FAST_BREAK,
                1.0D,
                MovementWatch.round(saved, 0) + " ms ahead of what the tool allows, last block "
                        + state.getBlock().getName().getString() + " needed "
                        + MovementWatch.round(minimumMs, 0) + " ms and took " + interval + " ms"
        );
    }

    static void onPlace(ServerPlayer player, BlockPos pos) {
        CheatProfile profile = AntiCheat.profile(player);
        if (profile == null || AntiCheat.exempt(player)) {
            return;
        }

        if (!AntiCheat.enabled(Detection.SCAFFOLD)) {
            return;
        }

        // Only placements made while the player is off the ground are checked.
        if (player.onGround()) {
            return;
        }

        long tick = player.level().getGameTime();
        // The first placement in a tick counts toward the window. The second one takes one back
        // off, and any later ones are ignored, so a burst within a single tick nets zero.
        if (tick != profile.placeTick) {
            profile.placeTick = tick;
            profile.placesThisTick = 0;
        }

        profile.placesThisTick++;
        if (profile.placesThisTick > 1) {
            if (profile.placesThisTick == 2) {
                profile.placesInWindow = Math.max(0, profile.placesInWindow - 1);
            }

            return;
        }

        long now = System.currentTimeMillis();
        // The one-second window restarts once more than 1000 ms have passed since it began.
        if (now - profile.placeWindowStart > 1000L) {
            profile.placeWindowStart = now;
            profile.placesInWindow = 0;
        }

        // The count rises before the angle test, so placements at narrow angles still add to the
        // rate.
        profile.placesInWindow++;
        Vec3 look = player.getLookAngle();
        Vec3 eye = player.getEyePosition();
        double dx = pos.getX() + 0.5D - eye.x;
        double dy = pos.getY() + 0.5D - eye.y;
        double dz = pos.getZ() + 0.5D - eye.z;
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A target centre at the eye gives no direction to measure an angle from.
        if (length < 1.0E-4D) {
            return;
        }

        // The look vector has unit length, so dividing by the target distance gives a cosine; it
        // is clamped to [-1, 1] so rounding cannot break acos.
        double dot = (look.x * dx + look.y * dy + look.z * dz) / length;
        double angle = Math.toDegrees(Math.acos(Math.max(-1.0D, Math.min(1.0D, dot))));
        if (angle < PLACE_ANGLE) {
            return;
        }

        // The limit is at least 2 whatever the config says; a flag needs both this rate and an
        // angle of 85 degrees or more.
        int limit = Math.max(2, AdminConfig.get().anticheatScaffoldRate);
        if (profile.placesInWindow < limit) {
            return;
        }

        int placed = profile.placesInWindow;
        profile.placesInWindow = 0;
        AntiCheat.flag(
                player,
                Detection.SCAFFOLD,
                1.0D,
                placed + " blocks a second placed in mid-air at " + (int) angle
                        + " degrees from where the player was looking"
        );
    }
}
