package com.velvinex.adminpanel.util;

/**
 * Ranks a cost for the tick overlay: how loud to draw it, and how far away it is still shown.
 *
 * <p>Single objects are graded by their microseconds a tick; groups by their share of one tick of server
 * time (50ms). Each level maps to a formatting code and an ARGB colour: green, yellow, orange, red.
 */
public final class ProfilerSeverity {

    /** One server tick — 50ms — in microseconds, the unit every group cost here is a share of. */
    public static final double BUDGET_MICROS = 50_000.0;

    /**
     * The levels are ordered from 0 to 3, and overlayRange indexes OVERLAY_RANGE by them, so their
     * values must stay in line with that array.
     */
    public static final int GREEN = 0;
    public static final int YELLOW = 1;
    public static final int ORANGE = 2;
    public static final int RED = 3;

    /** How far the overlay reaches at each level, in blocks. */
    private static final int[] OVERLAY_RANGE = {24, 40, 96, 256};

    private ProfilerSeverity() {
    }

    /** The level of a single object, by its microseconds a tick. */
    public static int ofObject(double micros) {
        // Thresholds are checked from the highest down, so the first one met decides the level,
        // e.g. 200 µs is ORANGE.
        if (micros >= 500) return RED;       // half a millisecond a tick, per object
        if (micros >= 150) return ORANGE;
        if (micros >= 50) return YELLOW;
        return GREEN;
    }

    /**
     * The level of a group's total, against the {@link #BUDGET_MICROS budget}.
     */
    public static int ofGroup(double micros) {
        double share = micros / BUDGET_MICROS;
        // E.g. 6,000 µs is a share of 0.12, which gives ORANGE.
        if (share >= 0.25) return RED;       // a quarter of a tick
        if (share >= 0.10) return ORANGE;
        if (share >= 0.05) return YELLOW;
        return GREEN;
    }

    /** How far (in blocks) out a point of the given level is shown; the level is clamped to the known ones. */
    public static int overlayRange(int level) {
        // The clamp lets any int be passed; e.g. -1 gives 24 and 7 gives 256.
        return OVERLAY_RANGE[Math.max(0, Math.min(RED, level))];
    }

    /** The furthest any level reaches. */
    public static int maxOverlayRange() {
        // This assumes OVERLAY_RANGE rises with level, so its last entry is the largest.
        return OVERLAY_RANGE[RED];
    }

    /** The formatting code for a level, §-prefixed ready for a component. */
    public static String code(int level) {
        return switch (level) {
            case RED -> "§c";
            case ORANGE -> "§6";
            case YELLOW -> "§e";
            default -> "§a";
        };
    }

    /**
     * The level as a packed, fully opaque ARGB colour.
     */
    public static int argb(int level) {
        return switch (level) {
            case RED -> 0xFFFF5555;
            case ORANGE -> 0xFFFFAA00;
            case YELLOW -> 0xFFFFFF55;
            default -> 0xFF55FF55;
        };
    }
}
