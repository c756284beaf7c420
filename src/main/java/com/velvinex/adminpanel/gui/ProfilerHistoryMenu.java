package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.ProfilerHistory;
import com.velvinex.adminpanel.util.ProfilerOverlay;
import com.velvinex.adminpanel.util.TickProfiler;
import com.velvinex.adminpanel.util.TimeFormat;
import com.velvinex.lib.ArcadiaMessages;
import com.velvinex.lib.item.ItemBuilder;
import com.velvinex.lib.util.SoundHelper;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Items;

/**
 * Lists previous profiling sessions so an admin can look at an earlier recording in the normal
 * profiler screens. Paginated.
 *
 * <p>Clicking a row loads the archived session and flips {@link ProfilerOverlay#view} to it,
 * then returns to the profiler, which renders that session instead of the live one. Clicking
 * the row of the latest session drops back to the live session.
 */
public class ProfilerHistoryMenu extends PagedMenu {

    /**
     * A snapshot taken at construction. Sessions archived while this menu is open appear only
     * after reopening it.
     */
    private final List<ProfilerHistory.Entry> entries = ProfilerHistory.entries();
    /** Guards against double-clicking a row while its archive is still being read. */
    private boolean loading;

    public static void open(ServerPlayer admin) {
        admin.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new ProfilerHistoryMenu(id, inv, (ServerPlayer) p),
                PanelTitles.of(LanguageHelper.getText("profiler.history.title", admin))));
    }

    public ProfilerHistoryMenu(int id, Inventory playerInv, ServerPlayer admin) {
        super(id, playerInv, admin);
        // Runs after field initialisers, so the entries snapshot is already set when the first
        // page is drawn.
        rebuild();
    }

    @Override protected int contentSize() { return entries.size(); }
    @Override protected String emptyMessageKey() { return "profiler.history.empty"; }

    @Override
    protected void renderEntry(int index, int slot) {
        ProfilerHistory.Entry e = entries.get(index);
        // Highlight the session the admin is currently looking at.
        TickProfiler.Result viewed = ProfilerOverlay.viewed(admin.getUUID());
        // Sessions are matched by their finishedAt timestamp, not by identity.
        boolean current = viewed != null && viewed.finishedAt() == e.finishedAt();
        // Mark the row of the most recent session.
        TickProfiler.Result latest = TickProfiler.lastResult();
        boolean isLatest = latest != null && latest.finishedAt() == e.finishedAt();
        // Highest TPS the mean tick time allows, capped at 20.
        double tps = Math.min(20.0, 1000.0 / Math.max(50.0, e.meanTickMs()));
        // 50 ms or more (below 20 TPS) shows red, 35 to 50 ms shows amber, and anything lower
        // shows green.
        String colour = e.meanTickMs() >= 50.0 ? "§c" : e.meanTickMs() >= 35.0 ? "§6" : "§a";
        ItemBuilder b = ItemBuilder.of(current ? Items.SPYGLASS : Items.PAPER)
                .name(Component.literal((current ? "§a" : "§e") + TimeFormat.absolute(e.finishedAt())
                        + (isLatest ? " §7(" + t("profiler.history.latest") + ")" : "")))
                .addLore(Component.literal("§7" + t("profiler.by") + " §f" + e.startedBy()
                        + " §8· §7" + e.seconds() + " s"
                        + " §8· §7" + (e.sampleEvery() == 1
                                ? t("profiler.sampling.full")
                                : String.format(t("profiler.sampling.light"), e.sampleEvery()))))
                .addLore(Component.literal("§7" + t("profiler.mean_tick") + " " + colour
                        + fmt(e.meanTickMs()) + " ms §8(" + fmt(tps) + " TPS max)"))
                .addLore(Component.literal("§7" + e.objects() + " " + t("profiler.objects")
                        + " §8· §7" + TimeFormat.relative(e.finishedAt(), french())));
        b.addLore(Component.literal(current
                ? "§a" + t("profiler.history.viewing")
                : "§8" + t("profiler.history.click")));
        getContainer().setItem(slot, b.build());
    }

    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        // The loading flag drops clicks while an archive read is pending. The permission is
        // checked again on every click.
        if (loading || !AdminPermissions.PERFORMANCE.check(admin)) return;
        MinecraftServer server = admin.level().getServer();
        // With no server there is nothing to load from, so the click is ignored.
        if (server == null) return;
        ProfilerHistory.Entry e = entries.get(index);
        // Clicking the latest session returns to the live view without loading anything.
        TickProfiler.Result latest = TickProfiler.lastResult();
        if (latest != null && latest.finishedAt() == e.finishedAt()) {
            // A null view means the live session, so the latest entry never needs an archive read.
            ProfilerOverlay.view(admin, null);
            SoundHelper.playAt(admin, SoundHelper.CLICK);
            ProfilerMenu.open(admin);
            return;
        }
        // Set before the asynchronous load starts and cleared first in its callback, whatever the
        // outcome.
        loading = true;
        ProfilerHistory.load(server, e.finishedAt(), result -> {
            loading = false;
            // A result that arrives after the admin left is dropped without touching the overlay.
            if (admin.hasDisconnected()) return;
            // A null result means the archive could not be read. The current view is left
            // unchanged.
            if (result == null) {
                admin.sendSystemMessage(ArcadiaMessages.error(t("profiler.history.failed")));
                return;
            }
            // The viewed session is switched even if the admin has since opened another screen.
            // Only the navigation below depends on the screen.
            ProfilerOverlay.view(admin, result);
            SoundHelper.playAt(admin, SoundHelper.CLICK);
            // Only navigate if the admin is still on this screen when the load completes.
            if (admin.containerMenu == this) ProfilerMenu.open(admin);
        });
    }

    @Override
    protected void goBack() {
        ProfilerMenu.open(admin);
    }

    @Override
    public PanelLayout panelLayout() {
        return PanelLayout.builder().back(SLOT_BACK).prev(SLOT_PREV).next(SLOT_NEXT)
                .help(t("help.profiler_history"))
                .section(0, t("profiler.history.section"))
                .build();
    }

    /** Whether the viewer's client language is French. */
    private boolean french() {
        // A missing client information record counts as not French.
        String lang = admin.clientInformation() == null ? null : admin.clientInformation().language();
        // Any language code starting with "fr" matches, for example both "fr_fr" and "fr_ca".
        return lang != null && lang.toLowerCase(Locale.ROOT).startsWith("fr");
    }

    /** Compact fixed-point: drop decimals once values are large, keep them for small readings. */
    private static String fmt(double v) {
        // Locale.ROOT keeps '.' as the decimal separator. Examples: 123.4 gives "123", 12.34 gives
        // "12.3", 3.456 gives "3.46".
        return v >= 100 ? String.format(Locale.ROOT, "%.0f", v)
                : v >= 10 ? String.format(Locale.ROOT, "%.1f", v)
                : String.format(Locale.ROOT, "%.2f", v);
    }

    private String t(String key) { return LanguageHelper.getText(key, admin); }
}
