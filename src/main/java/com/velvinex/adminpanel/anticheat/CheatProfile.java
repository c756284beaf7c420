/*
 * Holds the mutable per-player state that every watcher reads and writes directly through
 * package-private fields. Per-detection arrays are indexed by Detection ordinal and hold score,
 * score time, report count and last alert and relay times. The other fields belong to single
 * checks. A few fields are volatile so a write on one thread is seen by reads on another. grace
 * clears the movement accumulators, and scoreOf applies score decay when the score is read.
 */
package com.velvinex.adminpanel.anticheat;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public final class CheatProfile {
    /**
     * Ring-buffer lengths for the click timestamps and the yaw deltas.
     */
    static final int CLICK_SAMPLES = 32;
    static final int ROTATION_SAMPLES = 40;
    static final int HISTORY = 20;

    public final UUID uuid;
    public final String name;
    public final long joinedAt = System.currentTimeMillis();
    /**
     * Sized from Detection.VALUES, so each detection's ordinal is a valid index.
     */
    final double[] score = new double[Detection.VALUES.length];
    final long[] scoreAt = new long[Detection.VALUES.length];
    final int[] reports = new int[Detection.VALUES.length];
    final long[] alertedAt = new long[Detection.VALUES.length];
    final long[] relayedAt = new long[Detection.VALUES.length];
    double lastX;
    double lastY;
    double lastZ;
    boolean hasLastPosition;
    boolean wasOnGround;
    int airTicks;
    int airTicksWithoutDescent;
    int noClipTicks;
    double speedBalance;
    double fallWhileGrounded;
    int graceTicks;
    int speedCeilingAge;
    double speedCeiling;
    int movesThisTick;
    double noClipFromX;
    double noClipFromZ;
    volatile long timerBalance;
    volatile long timerAnchor;
    volatile long timerLastPacket;
    final long[] clickAt = new long[CLICK_SAMPLES];
    int clickIndex;
    int clicksSeen;
    volatile boolean digging;
    volatile long digActionAt;
    volatile long useAt;
    final double[] history = new double[60];
    int historyIndex;
    boolean historyFilled;
    float lastYaw;
    float lastPitch;
    boolean snapPending;
    int snapWindow;
    int snapsConfirmed;
    float previousTurn;
    long attackTick = -1L;
    int rotationWindow;
    final float[] yawDelta = new float[ROTATION_SAMPLES];
    int rotationIndex;
    int rotationsSeen;
    double reachBalance;
    /**
     * Long.MIN_VALUE means no dig packet is pending; otherwise this is a BlockPos.asLong value.
     */
    long digPos = Long.MIN_VALUE;
    boolean staff;
    int staffAge;
    long breakTick;
    int breaksThisTick;
    long lastBreakAt;
    double breakBalance;
    int placesInWindow;
    long placeWindowStart;
    /**
     * Starting at -1 keeps the first placement's tick from matching even at game time 0.
     */
    long placeTick = -1L;
    int placesThisTick;
    int blocksMined;
    final int[] oresFound = new int[XrayWatch.ORE_KINDS];
    int oresSinceEvaluation;
    int turns;
    int turnsEndingAtOre;
    long lastBreakPos = Long.MIN_VALUE;
    int lastBreakDirection;
    double xrayScore = 1.0D;
    long lastPlayerDamageAt;
    String brand;
    boolean brandJudged;
    /** The mod ids the client checks reported this session; the client-mods page allows them. */
    final Set<String> reportedMods = new LinkedHashSet<>();

    CheatProfile(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    /**
     * graceTicks is only ever raised, never shortened. Dropping the last position makes the next
     * move start fresh instead of being compared to a stale point.
     */
    void grace(int ticks) {
        if (ticks > this.graceTicks) {
            this.graceTicks = ticks;
        }

        this.airTicksWithoutDescent = 0;
        this.noClipTicks = 0;
        this.speedBalance = 0.0D;
        this.fallWhileGrounded = 0.0D;
        this.hasLastPosition = false;
    }

    /**
     * Decay is linear and computed on read without storing the result. For example, a score of 10
     * decaying 0.5 per second reads 7 after 6 s and 0 after 20 s; a decay of zero or less keeps
     * the score.
     */
    double scoreOf(Detection detection) {
        int index = detection.ordinal();
        double current = this.score[index];
        if (current <= 0.0D) {
            return 0.0D;
        }

        double decay = detection.decayPerSecond();
        if (decay <= 0.0D) {
            return current;
        }

        double elapsed = (System.currentTimeMillis() - this.scoreAt[index]) / 1000.0D;
        return Math.max(0.0D, current - decay * elapsed);
    }

    /**
     * Reports are raw counts per detection and do not decay like scores.
     */
    public int reportCount(Detection detection) {
        return this.reports[detection.ordinal()];
    }

    public int totalReports() {
        int total = 0;
        for (int count : this.reports) {
            total += count;
        }

        return total;
    }
}
