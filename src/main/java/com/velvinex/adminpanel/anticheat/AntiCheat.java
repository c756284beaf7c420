package com.velvinex.adminpanel.anticheat;

import com.velvinex.adminpanel.util.AdminConfig;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.StaffFeed;
import com.velvinex.lib.ArcadiaMessages;
import com.mojang.logging.LogUtils;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * The anti-cheat engine: a heuristic watcher.
 *
 * <p>Evidence is collected as weighted scores per detection, and a report only happens once a
 * score crosses the detection's threshold.</p>
 *
 * <p>The whole system lives behind one config switch. {@code anticheatEnabled} is the master: turn
 * it off and the tick loop returns at once, profiles are cleared, and the events do no work.</p>
 *
 * <p>The engine measures its own cost per tick and sheds optional checks while it runs over
 * budget.</p>
 */
public final class AntiCheat {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** The live profiles. */
    private static final Map<UUID, CheatProfile> PROFILES = new ConcurrentHashMap<>();

    private static volatile MinecraftServer server;
    /**
     * Counts the ticks on which the player loop actually ran.
     */
    private static long pass;

    // ---- measured cost ------------------------------------------------

    private static final int SAMPLES = 200;
    /**
     * Ring of the last 200 per-tick costs in nanoseconds. sampleSum is kept equal to their sum.
     */
    private static final long[] SAMPLE = new long[SAMPLES];
    private static int sampleIndex;
    private static int samplesSeen;
    private static long sampleSum;
    private static volatile double averageMicros;
    private static volatile boolean shedding;
    /**
     * Wall-clock millis of the last logged shedding change, used to rate-limit those log lines.
     */
    private static long sheddingSaidAt;
    /** When the engine first went over budget in the current spell, 0 while it is under. */
    private static long overBudgetSince;

    private AntiCheat() {}

    // ===============================================================
    //  Lifecycle
    // ===============================================================

    public static void bind(MinecraftServer srv) {
        server = srv;
        // Scanned at bind so modpack verdicts exist before the first tick asks enabled().
        ModpackProfile.scan();
    }

    public static void unbind() {
        server = null;
        PROFILES.clear();
        sampleIndex = 0;
        samplesSeen = 0;
        // The ring starts empty too, else its old samples are subtracted from the new sum.
        java.util.Arrays.fill(SAMPLE, 0L);
        sampleSum = 0L;
        averageMicros = 0D;
        shedding = false;
        // Session and x-ray memory belong to this server run (an integrated server restarts in one JVM).
        overBudgetSince = 0L;
        SessionWatch.reset();
        XrayWatch.reset();
    }

    // ===============================================================
    //  Player presence
    // ===============================================================

    public static void onLogin(ServerPlayer player) {
        if (!AdminConfig.get().anticheatEnabled) {
            return;
        }
        // Profiles are made only while the engine is on. Players already online when it is
        // switched on get theirs from setEnabled.
        CheatProfile profile = new CheatProfile(player.getUUID(), player.getName().getString());
        // Joining gets a grace period before anything is judged.
        profile.grace(100);
        PROFILES.put(player.getUUID(), profile);
        SessionWatch.onLogin(player, profile);
        ClientWatch.onLogin(player, profile);

    }

    public static void onLogout(ServerPlayer player) {
        // Runs even with the engine off. No profile simply means nothing to close.
        CheatProfile profile = PROFILES.get(player.getUUID());
        if (profile == null) {
            return;
        }
        // SessionWatch is given the profile before it is dropped from the map.
        SessionWatch.onLogout(player, profile);
        PROFILES.remove(player.getUUID());
    }

    // ===============================================================
    //  The tick
    // ===============================================================

    /** Minimum time between two log lines about entering or leaving shedding. */
    private static final long BREACH_WINDOW_MS = 60_000L;

    public static void tick() {
        if (!AdminConfig.get().anticheatEnabled) {
            return;
        }
        MinecraftServer srv = server;
        if (srv == null) {
            return;
        }
        // Only the player loop is timed. Events handled outside tick() are not counted in the
        // budget.
        long started = System.nanoTime();

        for (ServerPlayer player : srv.getPlayerList().getPlayers()) {
            CheatProfile profile = PROFILES.get(player.getUUID());
            if (profile == null) {
                continue;
            }
            // Position history is a ring of 20 entries, three coordinates each.
            int slot = profile.historyIndex * 3;
            profile.history[slot] = player.getX();
            profile.history[slot + 1] = player.getY();
            profile.history[slot + 2] = player.getZ();
            profile.historyIndex = (profile.historyIndex + 1) % CheatProfile.HISTORY;
            // Set once the ring has wrapped after 20 ticks. Before that, the later slots were
            // never written.
            if (profile.historyIndex == 0) {
                profile.historyFilled = true;
            }
            if (profile.graceTicks > 0) {
                profile.graceTicks--;
            }
            if (profile.snapWindow > 0) {
                profile.snapWindow--;
            }
            // Treated as at least one packet even on a tick with none. The counter is reset for
            // the next tick.
            int packets = Math.max(1, profile.movesThisTick);
            profile.movesThisTick = 0;

            // Grace and snap counters have already run down above, so they keep counting while a
            // player is seated or exempt.
            if (exemptThisTick(player, profile)) {
                // Coming out of a seat must not read as having flown across it.
                profile.hasLastPosition = false;
                continue;
            }
            MovementWatch.tick(player, profile, packets);
            // Shedding drops only the combat tick. Movement checks always run.
            if (!shedding) {
                CombatWatch.tick(player, profile);
            }
        }

        sample(System.nanoTime() - started);
        pass++;
    }

    /** Folds one tick's worth of engine time into the running measure. */
    private static void sample(long nanos) {
        // Subtracts the sample about to be overwritten. Slots start at zero, so the first 200
        // ticks subtract nothing.
        sampleSum -= SAMPLE[sampleIndex];
        SAMPLE[sampleIndex] = nanos;
        sampleSum += nanos;
        sampleIndex = (sampleIndex + 1) % SAMPLES;
        if (samplesSeen < SAMPLES) {
            samplesSeen++;
        }
        // Divides by samples seen, not by 200, so early averages are not diluted by empty slots.
        // For example, 4 ticks summing 400000 ns give 100 us.
        averageMicros = (sampleSum / (double) samplesSeen) / 1000D;

        // Budgets below 50 us are treated as 50.
        boolean over = averageMicros > Math.max(50, AdminConfig.get().anticheatBudgetMicros);
        // Called before the early return so the auto-off timer sees every tick, not only state
        // changes.
        giveUpIfGreedy(over);
        // An engine just switched off keeps the cleared state, or it would read as shedding when switched on again.
        if (over == shedding || !AdminConfig.get().anticheatEnabled) {
            return;
        }
        shedding = over;
        long now = System.currentTimeMillis();
        // A change within 60 s of the last logged one still takes effect; it is just not logged.
        if (now - sheddingSaidAt < BREACH_WINDOW_MS) {
            return;
        }
        sheddingSaidAt = now;
        if (over) {
            LOGGER.warn("[AntiCheat] Over budget at {} us per tick, shedding optional checks",
                    String.format("%.0f", averageMicros));
        } else {
            LOGGER.info("[AntiCheat] Back within budget at {} us per tick",
                    String.format("%.0f", averageMicros));
        }
    }

    /**
     * Turns the engine off when it has been over budget for longer than the configured limit. It
     * stays off until an operator switches it back on.
     *
     * <p>A single heavy tick only arms the timer; only a sustained overload ends the watching.</p>
     */
    private static void giveUpIfGreedy(boolean over) {
        if (!over) {
            overBudgetSince = 0L;
            return;
        }
        long now = System.currentTimeMillis();
        // Zero means not armed. The first over-budget tick only records the start time.
        if (overBudgetSince == 0L) {
            overBudgetSince = now;
            return;
        }
        int seconds = AdminConfig.get().anticheatAutoDisableSeconds;
        // Zero or a negative limit turns auto-off off. For example, 30 means 30000 ms of unbroken
        // overload.
        if (seconds <= 0 || now - overBudgetSince < (long) seconds * 1000L) {
            return;
        }
        // Read before setEnabled(false) zeroes averageMicros.
        double was = averageMicros;
        int budget = AdminConfig.get().anticheatBudgetMicros;
        // This clears the profiles and resets the timer, so the next tick returns at once.
        setEnabled(false, String.format("%.0f us per tick against a budget of %d, for %d seconds", was, budget, seconds));
        for (ServerPlayer staff : StaffFeed.alertRecipients()) {
            staff.sendSystemMessage(ArcadiaMessages.warning(
                    LanguageHelper.getText("anticheat.autodisabled", staff)
                            .replace("%micros%", String.format("%.0f", was))
                            .replace("%budget%", Integer.toString(budget))));
        }
    }

    // ===============================================================
    //  Master switch
    // ===============================================================

    /**
     * Flips the whole engine, writes the config, and logs why.
     */
    public static void setEnabled(boolean on, String why) {
        // Saved before any cleanup, so the switch state survives a restart even if the rest fails.
        AdminConfig.get().anticheatEnabled = on;
        AdminConfig.save();
        if (!on) {
            // Off means off: nothing accumulates.
            PROFILES.clear();
            sampleIndex = 0;
            samplesSeen = 0;
            java.util.Arrays.fill(SAMPLE, 0L);
            sampleSum = 0L;
            averageMicros = 0D;
            shedding = false;
            overBudgetSince = 0L;
            LOGGER.warn("[AntiCheat] Switched off: {}", why);
            return;
        }
        // Switching on mid-session: build profiles for everyone already online.
        ModpackProfile.scan();
        MinecraftServer srv = server;
        if (srv != null) {
            for (ServerPlayer player : srv.getPlayerList().getPlayers()) {
                // Replaces any existing profile, so every online player starts fresh with the
                // login grace.
                onLogin(player);
            }

        }
        LOGGER.info("[AntiCheat] Switched on: {}", why);
    }

    public static boolean isEnabled() {
        return AdminConfig.get().anticheatEnabled;
    }

    public static double averageMicrosPerTick() {
        return averageMicros;
    }

    public static boolean shedding() {
        return shedding;
    }

    // ===============================================================
    //  Lookups and gating
    // ===============================================================

    @Nullable
    public static CheatProfile profile(ServerPlayer player) {
        return PROFILES.get(player.getUUID());
    }

    @Nullable
    public static CheatProfile profile(UUID uuid) {
        return PROFILES.get(uuid);
    }

    /**
     * A live view of the concurrent map that changes as players join and leave.
     */
    public static Collection<CheatProfile> profiles() {
        return PROFILES.values();
    }

    @Nullable
    public static MinecraftServer server() {
        return server;
    }

    static long pass() {
        return pass;
    }

    /**
     * Whether a detection should run at all. Three questions: the master engine switch, the
     * modpack's verdict on it, and the operator's own per-check toggle. All three have to agree.
     */
    public static boolean enabled(Detection detection) {
        if (!AdminConfig.get().anticheatEnabled) {
            return false;
        }
        if (ModpackProfile.disabled(detection)) {
            return false;
        }
        Map<String, Boolean> checks = AdminConfig.get().anticheatChecks;
        // A missing map or a missing entry means the check runs. Only an explicit false turns it
        // off.
        if (checks == null) {
            return true;
        }
        Boolean on = checks.get(detection.id());
        return on == null || on;
    }

    /** Movement of a player who is not really moving themselves proves nothing and is left alone. */
    public static boolean exempt(ServerPlayer player) {
        if (player.isSpectator() || player.isCreative()) {
            return true;
        }
        if (player.isPassenger()) {
            return true;
        }
        return bypasses(player);
    }

    /**
     * The per-tick form of exempt. The bypass answer is cached on the profile for twenty ticks so
     * the permission lookup does not run every tick for every player.
     */
    private static boolean exemptThisTick(ServerPlayer player, CheatProfile profile) {
        // These cheap state tests run every tick. Only the permission answer is cached.
        if (player.isSpectator() || player.isCreative() || player.isPassenger()) {
            return true;
        }
        // Counts down first, so any staffAge of one or below triggers the lookup on this call.
        if (--profile.staffAge <= 0) {
            profile.staffAge = 20;
            profile.staff = bypasses(player);
        }
        return profile.staff;
    }

    /**
     * Whether anti-cheat leaves this player alone. An explicit bypass node always exempts; any other
     * grant exempts only when {@code anticheatExemptStaff} is on.
     */
    public static boolean bypasses(ServerPlayer player) {
        AdminPermissions.Source source = AdminPermissions.ANTICHEAT_BYPASS.source(player);
        if (source == AdminPermissions.Source.NODE_GRANTED) {
            return true;
        }
        return source.granted && AdminConfig.get().anticheatExemptStaff;
    }

    // ===============================================================
    //  Flagging
    // ===============================================================

    /**
     * Adds a weighted slice of evidence for a detection. Nothing happens until the running score
     * crosses the detection's report threshold.
     */
    static void flag(ServerPlayer player, Detection detection, double weight, String evidence) {
        flag(player, detection, weight, evidence, -1);
    }

    /**
     * Same as flag but for detections that decide their own confidence. A negative
     * {@code knownConfidence} falls back to the confidence built from earlier reports.
     */
    static void flag(ServerPlayer player, Detection detection, double weight, String evidence,
                     int knownConfidence) {
        if (!enabled(detection)) {
            return;
        }
        CheatProfile profile = PROFILES.get(player.getUUID());
        if (profile == null) {
            return;
        }
        int index = detection.ordinal();
        // The score timestamp is updated on every flag, whether or not it reports.
        double total = profile.scoreOf(detection) + weight;
        profile.scoreAt[index] = System.currentTimeMillis();
        if (total < detection.reportAt()) {
            profile.score[index] = total;
            return;
        }
        // Carry the overshoot forward.
        profile.score[index] = total - detection.reportAt();
        report(player, profile, detection, evidence,
                knownConfidence >= 0 ? knownConfidence : confidenceOf(profile, detection));
    }

    /**
     * Flags from off the server thread: the flag is marshalled onto the server thread, where the
     * profile and the config are read.
     */
    static void flagFromNetwork(ServerPlayer player, Detection detection, double weight, String evidence) {
        MinecraftServer srv = server;
        if (srv == null) {
            return;
        }
        // The enabled check and profile lookup happen later, on the server thread. If the server
        // is unbound now, the flag is dropped.
        srv.execute(() -> flag(player, detection, weight, evidence));
    }

    /**
     * Reports a verdict already decided, at a fixed confidence, without going through the score.
     */
    static void flagOnce(ServerPlayer player, Detection detection, String evidence, int confidence) {
        if (!enabled(detection)) {
            return;
        }
        CheatProfile profile = PROFILES.get(player.getUUID());
        if (profile == null) {
            return;
        }
        // Bypasses the score entirely but still increments the report count.
        report(player, profile, detection, evidence, confidence);
    }

    private static int confidenceOf(CheatProfile profile, Detection detection) {
        // Opens at 55 and climbs with each report up to a ceiling of 95.
        int reports = profile.reports[detection.ordinal()];
        return Math.min(95, 55 + reports * 8);
    }

    private static void report(ServerPlayer player, CheatProfile profile, Detection detection,
                               String evidence, int confidence) {
        MinecraftServer srv = server;
        if (srv == null) {
            return;
        }
        int index = detection.ordinal();
        // Counted even when the response writes no log, so confidence still climbs.
        profile.reports[index]++;

        CheatResponse response = CheatResponse.forDetection(detection);
        if (!response.writesLog()) {
            // Responses that write no log do nothing further.
            return;
        }
        String done = CheatResponse.apply(srv, player, detection);
        SuspicionLog.record(player, detection, confidence, evidence, done);
        long now = System.currentTimeMillis();
        // Negative cooldowns are treated as zero. For example, 30 seconds becomes 30000 ms.
        long cooldown = Math.max(0, AdminConfig.get().anticheatAlertCooldownSeconds) * 1000L;
        if (!response.alertsStaff() || now - profile.alertedAt[index] < cooldown) {
            return;
        }
        profile.alertedAt[index] = now;
        alert(player, detection, confidence, evidence, done, response);
        // The relay is reached only after an alert goes out, so it never fires more often than
        // alerts. Its own cooldown can space it further.
        long relayCooldown = Math.max(0, AdminConfig.get().anticheatRelayCooldownSeconds) * 1000L;
        if (now - profile.relayedAt[index] < relayCooldown) {
            return;
        }
        profile.relayedAt[index] = now;
        AntiCheatRelay.send(srv, player, detection, confidence, evidence, done);
    }

    /** A clickable button in an alert that runs a panel command. */
    private static Component alertButton(String label, String command) {
        return Component.literal("\u00a7b[" + label + "]")
                .withStyle(style -> style.withClickEvent(new ClickEvent.RunCommand(
                        "/arcadia_adminpanel " + command)));
    }

    private static void alert(ServerPlayer player, Detection detection, int confidence,
                              String evidence, String action, CheatResponse response) {
        String name = player.getName().getString();
        // Depends on Kind's declaration order: KICK and every kind declared after it count as
        // acting.
        boolean acted = response.kind().ordinal() >= CheatResponse.Kind.KICK.ordinal();
        for (ServerPlayer staff : StaffFeed.alertRecipients()) {
            // Resolved per recipient so every line shown to a staff member is in their language.
            String headline = LanguageHelper.getText("anticheat.alert", staff)
                    .replace("%player%", name)
                    .replace("%detection%", LanguageHelper.getText(detection.labelKey(), staff))
                    .replace("%confidence%", Integer.toString(confidence));
            staff.sendSystemMessage(ArcadiaMessages.warning(headline));
            if (!evidence.isEmpty()) {
                staff.sendSystemMessage(Component.literal("  \u00a77" + evidence));
            }
            // Buttons to spectate the player or read their history straight from the alert.
            staff.sendSystemMessage(Component.literal("  ")
                    .append(alertButton(LanguageHelper.getText("anticheat.alert.spectate", staff), "spectate " + name))
                    .append(Component.literal(" "))
                    .append(alertButton(LanguageHelper.getText("anticheat.alert.history", staff), "history " + name)));
            if (acted) {
                staff.sendSystemMessage(Component.literal("  \u00a78"
                        + LanguageHelper.getText("anticheat.alert.action", staff).replace("%action%", action)));
            }
        }

    }
}
