package com.velvinex.adminpanel.util;

import net.minecraft.world.phys.Vec3;

/** The pure physics of a taut chain — no game state. */
public final class ChainPhysics {

    /**
     * Fraction of the separating velocity removed once the line is at full stretch; also
     * the gain on the overstretch in {@link #serverCorrection}.
     */
    public static final double MOMENTUM_SHARE = 0.5;

    /** Fraction of the overstretch clawed back per tick. */
    public static final double CORRECTION_SHARE = 0.25;

    /** Hard ceiling on one tick's correction, so no amount of overstretch can fling anyone. */
    public static final double MAX_STEP = 0.6;

    /** Cap on the length of the step extrapolated by {@link #predict}. */
    private static final double MAX_PREDICTED_SPEED = 1.0;

    private ChainPhysics() {}

    /**
     * How far {@code self} has gone past {@code length} from {@code partner}. Signed: a
     * negative result means there is slack.
     */
    public static double excess(Vec3 self, Vec3 partner, double length) {
        return self.distanceTo(partner) - length;
    }

    /**
     * Where a seen player will be {@code ticks} ticks after the seen position, extrapolating
     * the last seen step. A step longer than {@link #MAX_PREDICTED_SPEED} is cut down to unit
     * length, keeping its direction. Negative {@code ticks} count as zero.
     */
    public static Vec3 predict(Vec3 seen, Vec3 lastStep, double ticks) {
        double speed = lastStep.length();
        // A step of length 3 becomes the unit vector in its direction, so two ticks ahead lands
        // two blocks from seen. A step of 0.4 is used as it is.
        Vec3 direction = speed > MAX_PREDICTED_SPEED ? lastStep.scale(1.0 / speed) : lastStep;
        return seen.add(direction.scale(Math.max(0.0, ticks)));
    }

    /**
     * The velocity {@code self} should carry this tick.
     *
     * Untouched while there is slack. Once the line is at full stretch, {@code share} of the
     * component of relative motion that would carry the two further apart is removed.
     */
    public static Vec3 shareMomentum(Vec3 velocity, Vec3 self, Vec3 partner, Vec3 partnerVelocity,
            double length, double share) {
        Vec3 away = self.subtract(partner);
        double distance = away.length();
        // Coincident points have no outward direction, so the velocity comes back unchanged.
        if (distance <= length || distance < 1.0e-6) return velocity;

        Vec3 outward = away.scale(1.0 / distance);
        // This uses relative velocity, so if both move outward at the same speed, separating is 0
        // and nothing is removed.
        double separating = velocity.subtract(partnerVelocity).dot(outward);

        // Strictly outward only. Moving around the circumference is what a chain allows,
        // and cancelling it would make these chains impossible to orbit with.
        if (separating <= 0.0) return velocity;

        // With share 0.5, a separating speed of 0.4 has 0.2 removed along the outward direction.
        return velocity.subtract(outward.scale(separating * share));
    }

    /**
     * The displacement that moves {@code self} back towards the line: {@code share} of the
     * overstretch, at most {@link #MAX_STEP}, towards the partner.
     *
     * @return {@link Vec3#ZERO} while there is still slack.
     */
    public static Vec3 correction(Vec3 self, Vec3 partner, double length, double share) {
        Vec3 towards = partner.subtract(self);
        double distance = towards.length();
        double past = distance - length;
        if (past <= 0.0 || distance < 1.0e-6) return Vec3.ZERO;

        // With length 5, share 0.25 and distance 7, past 2 gives a step of 0.5. Past 4 would give
        // 1.0, which is capped to 0.6.
        double step = Math.min(MAX_STEP, past * share);
        return towards.scale(step / distance);
    }

    /**
     * Resolve the velocity of the end that is past {@code length}.
     *
     * The radial component of the velocity is replaced by a closing speed towards the
     * partner that grows with the overstretch and is capped at {@link #MAX_STEP}; the
     * tangential component is left as it is. Untouched while there is slack.
     */
    public static Vec3 serverCorrection(Vec3 velocity, Vec3 self, Vec3 partner, double length) {
        Vec3 away = self.subtract(partner);
        double distance = away.length();
        double over = distance - length;
        if (over <= 0.0 || distance < 1.0e-6) return velocity;

        Vec3 outward = away.scale(1.0 / distance);  // partner -> self

        double radial = velocity.dot(outward);

        // With length 5 and distance 6, over 1 gives a closing speed of 0.5 towards the partner.
        // At distance 8, over 3 gives 1.5, which is capped to 0.6.
        double closingSpeed = -Math.min(MAX_STEP, over * MOMENTUM_SHARE);
        // Adding closingSpeed minus radial sets the radial component to exactly closingSpeed,
        // whatever it was before. The perpendicular part is kept.
        return velocity.add(outward.scale(closingSpeed - radial));
    }
}
