package com.velvinex.adminpanel.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Player reports with rate-limiting, over the generic {@link RecordStore}: a
 * new report appends an open entry, resolving appends the closed version — the
 * latest per report id wins.
 */
public final class ReportManager {

    private ReportManager() {
    }

    public static final int MAX_REASON = 200;

    public enum Filed {OK, COOLDOWN, SELF, DISABLED}

    public record Report(String targetUuid, String targetName, String reporterUuid,
                         String reporterName, String reason, boolean open, String handledBy) {
    }

    public record OpenReport(UUID id, Report report, long createdAt) {
    }

    private static final RecordStore<Report> STORE =
            new RecordStore<>("report", Report.class, 4000);
    private static final Map<UUID, Long> LAST_REPORT = new ConcurrentHashMap<>();

    /**
     * Files a report, or the rejection reason. The reason is clipped to
     * {@value #MAX_REASON} characters and staff are alerted over the feed.
     */
    public static Filed file(ServerPlayer reporter, UUID target, String targetName, String reason) {
        AdminConfig.Data cfg = AdminConfig.get();
        if (!cfg.reportsEnabled) {
            return Filed.DISABLED;
        }
        if (reporter.getUUID().equals(target)) {
            return Filed.SELF;
        }
        long now = System.currentTimeMillis();
        Long last = LAST_REPORT.get(reporter.getUUID());
        // The 1000L keeps the seconds-to-milliseconds product in long arithmetic.
        if (last != null && now - last < cfg.reportCooldownSeconds * 1000L) {
            return Filed.COOLDOWN;
        }
        // Drop reporters whose cooldown has already expired.
        long cutoff = now - cfg.reportCooldownSeconds * 1000L;
        // Pruning expired stamps on each filing keeps the map limited to reporters still inside
        // their cooldown.
        LAST_REPORT.values().removeIf(t -> t < cutoff);
        LAST_REPORT.put(reporter.getUUID(), now);
        // The reason is clipped by UTF-16 char count, so a surrogate pair at position 200 can be
        // split.
        String text = reason.length() > MAX_REASON ? reason.substring(0, MAX_REASON) : reason;
        String by = reporter.getName().getString();
        // Each report gets a fresh random id. It starts open with an empty handledBy, which
        // resolve later fills.
        STORE.append(UUID.randomUUID(), new Report(target.toString(), targetName,
                reporter.getUUID().toString(), by, text, true, ""));
        // Every staff member gets the message in their own language; the placeholders are filled
        // in after lookup.
        StaffFeed.alertStaffKey("report.new", staff -> LanguageHelper.getText("report.new", staff)
                .replace("%by%", by).replace("%player%", targetName).replace("%reason%", text));
        DiscordWebhook.send("Report: " + by + " reported " + targetName + ": " + text);
        return Filed.OK;
    }

    /** Marks an open report handled by appending its closed version. */
    public static boolean resolve(@Nullable ServerPlayer actor, UUID id) {
        RecordStore.Entry<Report> current = STORE.latest(id);
        // An unknown id or an already closed report returns false, so resolving twice writes only
        // one closed entry and one audit row.
        if (current == null || !current.payload().open()) {
            return false;
        }
        Report r = current.payload();
        STORE.append(id, new Report(r.targetUuid(), r.targetName(), r.reporterUuid(),
                r.reporterName(), r.reason(), false, Actor.name(actor)));
        // An unparsable stored target gives a null UUID to the audit row instead of failing.
        UUID target = parse(r.targetUuid());
        AuditManager.record(actor, AdminAction.REPORT_RESOLVE, target, r.targetName(),
                r.reporterName() + ": " + r.reason());
        return true;
    }

    /** The latest state of each report id, keeping only the open ones. */
    public static List<OpenReport> open() {
        Set<UUID> seen = new HashSet<>();
        List<OpenReport> out = new ArrayList<>();
        for (RecordStore.Entry<Report> e : STORE.recent(Integer.MAX_VALUE)) {
            // This relies on recent() yielding newest first. The first entry per id counts as its
            // latest state, so a closed latest state hides that report's older open entries.
            if (!seen.add(e.subject()) || !e.payload().open()) {
                continue;
            }
            out.add(new OpenReport(e.subject(), e.payload(), e.createdAt()));
        }
        return out;
    }

    public static int openCount() {
        return open().size();
    }

    public static int openAgainst(UUID target) {
        String id = target.toString();
        int n = 0;
        // Every call rebuilds the full open list from the store.
        for (OpenReport r : open()) {
            if (id.equals(r.report().targetUuid())) {
                n++;
            }
        }
        return n;
    }

    /** Lets a reporter file again without waiting out the cooldown. */
    public static void clearCooldown(UUID reporter) {
        LAST_REPORT.remove(reporter);
    }

    @Nullable
    private static UUID parse(String s) {
        try {
            return UUID.fromString(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
