package com.velvinex.adminpanel.util;

import com.velvinex.adminpanel.AdminPanelMod;
import com.velvinex.lib.ArcadiaMessages;
import com.velvinex.lib.scheduler.SchedulerService;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Server-wide quality-of-life actions: the maintenance lockdown and the
 * clean-ground litter sweep.
 *
 * <p>Maintenance is a flag plus an enforcement point: {@link #onJoin} refuses
 * players who cannot open the admin panel and greets staff with a summary.</p>
 *
 * <p>The clean-ground sweep only removes dropped items and experience orbs
 * (see {@link #isLitter}).</p>
 */
public final class QolActions {

    /** Ticks an item must have lain around before it counts as litter (10 s). */
    public static final int CLEAN_MIN_AGE = 200;

    /** Warning broadcasts fire at these remaining seconds, then the sweep itself. */
    private static final int[] WARN_AT_SECONDS = {30, 10, 5};

    /**
     * True from scheduling until the sweep task starts, which blocks a second countdown.
     */
    private static boolean cleaningScheduled;

    private QolActions() {
    }

    // ==== maintenance mode ====

    /** Whether the maintenance lockdown is on. */
    public static boolean isMaintenance() {
        return AdminConfig.get().maintenanceEnabled;
    }

    /**
     * Flips maintenance and returns how many players the lockdown kicked
     * (always 0 when switching off). {@code message} overrides the persisted
     * kick message when non-null.
     */
    public static int setMaintenance(@Nullable ServerPlayer actor, MinecraftServer server,
                                     boolean on, @Nullable String message) {
        AdminConfig.Data cfg = AdminConfig.get();
        // Set before the kick loop; refusal reads isMaintenance from this config.
        cfg.maintenanceEnabled = on;
        if (message != null) cfg.maintenanceMessage = message;
        AdminConfig.save();
        AuditManager.recordServer(actor, AdminAction.MAINTENANCE, on ? "on" : "off");
        // Switching off kicks nobody and leaves connected players alone.
        if (!on) return 0;
        int kicked = 0;
        // Copied because disconnecting can remove players from the live list during the loop.
        for (ServerPlayer p : new ArrayList<>(server.getPlayerList().getPlayers())) {
            Component refusal = refusal(p);
            if (refusal != null) {
                p.connection.disconnect(refusal);
                kicked++;
            }
        }
        return kicked;
    }

    /** The kick text when maintenance refuses this player, else null. */
    @Nullable
    public static Component refusal(ServerPlayer player) {
        // Staff who can open the panel are never refused.
        if (!isMaintenance() || AdminPanelMod.canOpenAdminPanel(player)) return null;
        String custom = AdminConfig.get().maintenanceMessage;
        // A blank custom message falls back to the translated default.
        return Component.literal(custom == null || custom.isBlank()
                ? LanguageHelper.getText("maintenance.kick", player) : custom);
    }

    // ==== join: maintenance gate + staff summary ====

    /** Join handling: refuse the player, or greet a staff member with the summary. */
    public static void onJoin(ServerPlayer player) {
        Component refusal = refusal(player);
        if (refusal != null) {
            player.connection.disconnect(refusal);
            return;
        }
        // Non-staff who passed the gate get no summary.
        if (!AdminPanelMod.canOpenAdminPanel(player)) return;
        String summary = joinSummary(player);
        if (summary != null) player.sendSystemMessage(ArcadiaMessages.info(summary));
    }

    /**
     * The staff join summary: one combined line for the maintenance state
     * and the open report count (report staff only).
     * Null when nothing is worth saying.
     */
    @Nullable
    public static String joinSummary(ServerPlayer staff) {
        List<String> parts = new ArrayList<>();
        if (isMaintenance()) parts.add(LanguageHelper.getText("join.maintenance", staff));
        if (AdminPermissions.REPORTS.check(staff)) {
            int open = ReportManager.openCount();
            if (open > 0) parts.add(LanguageHelper.getText("join.reports", staff)
                    .replace("%count%", Integer.toString(open)));
        }
        return parts.isEmpty() ? null : String.join(" | ", parts);
    }

    // ==== clean ground ====

    /**
     * Whether an entity is sweepable litter: an {@link ItemEntity} at least
     * {@code minAge} ticks old, or an {@link ExperienceOrb}. Nothing else qualifies.
     */
    public static boolean isLitter(Entity entity, int minAge) {
        if (entity instanceof ItemEntity item) return item.getAge() >= minAge;
        // Orbs count regardless of age; minAge applies only to items.
        return entity instanceof ExperienceOrb;
    }

    /**
     * Discards every litter entity in every level and returns the count. Entities
     * are collected first, then discarded, so the level's entity list is not
     * changed while it is iterated.
     */
    public static int clearGround(MinecraftServer server, int minAge) {
        int removed = 0;
        for (ServerLevel level : server.getAllLevels()) {
            List<Entity> litter = new ArrayList<>();
            for (Entity entity : level.getAllEntities()) {
                if (isLitter(entity, minAge)) litter.add(entity);
            }
            for (Entity entity : litter) entity.discard();
            removed += litter.size();
        }
        return removed;
    }

    /**
     * Opens a countdown: announces the remaining time at the start and at 30/10/5
     * seconds, then runs the sweep and announces its tally. False when one is
     * already running. {@code seconds == 0} sweeps in the next tick, unannounced.
     */
    public static boolean scheduleCleanGround(@Nullable ServerPlayer actor, MinecraftServer server, int seconds) {
        if (cleaningScheduled) return false;
        cleaningScheduled = true;
        // Negative seconds are treated as 0.
        int total = Math.max(0, seconds);
        if (total > 0) {
            broadcast(server, "cleanground.warning", total);
        }
        for (int at : WARN_AT_SECONDS) {
            // Strictly below total, so the opening broadcast is not repeated. Example: 30 s
            // announces 30 now, 10 after 400 ticks, 5 after 500 ticks, and sweeps after 600.
            if (at < total) {
                SchedulerService.delayed((total - at) * 20,
                        () -> broadcast(server, "cleanground.warning", at));
            }
        }
        // At least one tick, so seconds = 0 still sweeps on a later tick rather than immediately.
        SchedulerService.delayed(Math.max(1, total * 20), () -> {
            // Cleared before sweeping, so a new countdown can be scheduled even if the sweep
            // throws.
            cleaningScheduled = false;
            int removed = clearGround(server, CLEAN_MIN_AGE);
            broadcast(server, "cleanground.done", removed);
            AuditManager.recordServer(actor, AdminAction.CLEAN_GROUND, Integer.toString(removed));
        });
        return true;
    }

    /**
     * number replaces %count% in each player's translated text.
     */
    private static void broadcast(MinecraftServer server, String key, int number) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            p.sendSystemMessage(ArcadiaMessages.info(
                    LanguageHelper.getText(key, p).replace("%count%", Integer.toString(number))));
        }
    }
}
