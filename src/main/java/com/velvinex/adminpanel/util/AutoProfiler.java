package com.velvinex.adminpanel.util;

import com.velvinex.lib.ArcadiaMessages;
import com.mojang.logging.LogUtils;

import java.util.Locale;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/**
 * Scheduled profile runs, so that "what happened" can be answered without manual intervention.
 *
 * <p>Every interval the server profiles itself for a fixed number of seconds. The result is logged, and
 * staff with performance permission are alerted in chat when the mean tick time reaches the configured
 * threshold.</p>
 */
public final class AutoProfiler {

    private static final Logger LOGGER = LogUtils.getLogger();
    /** Name recorded as the starter of automatic profiles. */
    public static final String WHO = "Auto";
    /** Minimum interval between two automatic profiles. */
    public static final int MIN_INTERVAL_MINUTES = 5;

    /**
     * One minute between attempts when a due run finds the profiler busy or still waiting for a
     * result. It does not depend on the configured interval.
     */
    private static final long RETRY_MILLIS = 60_000L;

    /**
     * Wall-clock millis of the next due run. Zero means no run is scheduled yet, and the next
     * check sets one.
     */
    private static long nextRunAt;
    private static int tickCounter;
    /** Auto-profile running, waiting for its result. */
    private static boolean waiting;
    /**
     * These two give the give-up deadline: run length plus 120 s of slack. A 30 s run is abandoned
     * 150 s after it started.
     */
    private static long waitingSince;
    private static int waitingSeconds;
    /** Last result at the moment the run started; used to recognize the new one. */
    private static TickProfiler.Result before;

    private AutoProfiler() {
    }

    public static void reset() {
        nextRunAt = 0;
        tickCounter = 0;
        waiting = false;
        before = null;
    }

    /** Called every server tick; actual work only happens every twenty ticks. */
    public static void onServerTick(MinecraftServer server) {
        // The body runs on every 20th call, which is about once a second at the normal tick rate.
        if (++tickCounter < 20) {
            return;
        }
        tickCounter = 0;

        long now = System.currentTimeMillis();
        // A pending result is checked before the enabled check, so a run started before the
        // profiler was disabled is still reported.
        if (waiting) {
            checkResult(server, now);
        }

        AdminConfig.Data cfg = AdminConfig.get();
        if (!cfg.autoProfilerEnabled) {
            // Clearing the schedule means re-enabling waits a full interval instead of firing at
            // once from a stale time.
            nextRunAt = 0;
            return;
        }
        long period = intervalMillis(cfg);
        /* Config changed at runtime: remaining time never longer than the interval. */
        if (nextRunAt == 0 || nextRunAt - now > period) {
            nextRunAt = now + period;
        }
        if (now < nextRunAt) {
            return;
        }
        /* A run that cannot start yet (profiler busy) is retried in one minute,
           independent of the interval. */
        if (waiting || TickProfiler.isRunning()) {
            nextRunAt = now + RETRY_MILLIS;
            return;
        }
        // The next slot is counted from now and is taken before the player check, so a run skipped
        // for too few players still uses up its interval.
        nextRunAt = now + period;

        /* Skip the run when too few players are online. */
        if (server.getPlayerList().getPlayerCount() < Math.max(0, cfg.autoProfilerMinPlayers)) {
            return;
        }

        // The return value is ignored here. If the start fails, the next attempt only comes one
        // interval later.
        start(server, cfg, now);
    }

    /** Starts an automatic profile. */
    public static boolean start(MinecraftServer server, AdminConfig.Data cfg, long now) {
        // The old result is captured before starting, so checkResult can tell the new result from
        // it by identity.
        TickProfiler.Result previous = TickProfiler.lastResult();
        // The duration is clamped to 5..120 s. For example, 300 becomes 120 and 0 becomes 5.
        int seconds = Math.max(5, Math.min(120, cfg.autoProfilerSeconds));
        if (!TickProfiler.start(server, seconds, cfg.autoProfilerSampleEvery, WHO, null)) {
            return false;
        }
        // Waiting state is set only after a successful start. A failed start leaves it untouched.
        before = previous;
        waiting = true;
        waitingSince = now;
        waitingSeconds = seconds;
        return true;
    }

    /** Minutes until the next automatic profile is due, or {@code -1} if disabled. */
    public static long minutesUntilNext() {
        if (!AdminConfig.get().autoProfilerEnabled) {
            return -1;
        }
        if (nextRunAt == 0) {
            // Not scheduled yet, so the full interval is reported.
            return intervalMillis(AdminConfig.get()) / 60_000L;
        }
        // Rounds up to whole minutes. 61 s left gives 2, and a run that is already due gives 0.
        return Math.max(0, (nextRunAt - System.currentTimeMillis() + 59_999L) / 60_000L);
    }

    public static int intervalMinutes(AdminConfig.Data cfg) {
        // Configured intervals below five minutes are raised to five. For example, 2 becomes 5.
        return Math.max(MIN_INTERVAL_MINUTES, cfg.autoProfilerIntervalMinutes);
    }

    private static long intervalMillis(AdminConfig.Data cfg) {
        return intervalMinutes(cfg) * 60_000L;
    }

    /**
     * Whether a finished automatic profile is worth alerting staff about: only a run whose mean tick time
     * reaches the configured threshold. A threshold of zero turns the alert off entirely.
     */
    public static boolean worthAlert(TickProfiler.Result r, double thresholdMs) {
        // Any threshold of zero or below disables the alert.
        return thresholdMs > 0 && r.meanTickMs() >= thresholdMs;
    }

    private static void checkResult(MinecraftServer server, long now) {
        if (TickProfiler.isRunning()) {
            return;
        }
        TickProfiler.Result r = TickProfiler.lastResult();
        // A result counts as ours only if it is a different object from the one seen at start and
        // was started by WHO.
        if (r == null || r == before || !WHO.equals(r.startedBy())) {
            /* Manual profile interleaved or nothing new: keep waiting. */
            if (now - waitingSince > (waitingSeconds + 120) * 1_000L) {
                /* Abandon waiting after two minutes of slack. */
                waiting = false;
                before = null;
            }
            return;
        }
        // State is cleared before reporting, so a failure inside report cannot cause the same
        // result to be reported again.
        waiting = false;
        before = null;
        report(server, r);
    }

    private static void report(MinecraftServer server, TickProfiler.Result r) {
        // The first mod entry is taken as the heaviest. With no entries, "-" is shown.
        String topMod = r.mods().isEmpty() ? "-" : r.mods().get(0).label();
        // Locale.ROOT keeps a decimal point on any server locale, so the value reads "12.3" and
        // never "12,3".
        String mean = String.format(Locale.ROOT, "%.1f", r.meanTickMs());
        LOGGER.info("[AdminPanel] Automatic tick profile: {} ms per tick, heaviest mod {}", mean, topMod);

        if (!worthAlert(r, AdminConfig.get().autoProfilerAlertMspt)) {
            return;
        }
        /* Only staff with performance permission get the alert. */
        for (ServerPlayer staff : StaffFeed.alertRecipients()) {
            if (!AdminPermissions.PERFORMANCE.check(staff)) {
                continue;
            }
            // The alert text is localized per recipient, and its format takes the mean first, then
            // the mod.
            String text = String.format(LanguageHelper.getText("profiler.auto.alert", staff), mean, topMod);
            staff.sendSystemMessage(ArcadiaMessages.warning(text).copy()
                    .withStyle(s -> s.withClickEvent(new ClickEvent.RunCommand("/arcadia_adminpanel profiler"))
                            .withHoverEvent(new HoverEvent.ShowText(Component.literal(
                                    LanguageHelper.getText("profiler.done.hover", staff))))));
        }
    }
}
