package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.AdminAction;
import com.velvinex.adminpanel.util.AdminConfig;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.AutoProfiler;
import com.velvinex.adminpanel.util.BackManager;
import com.velvinex.adminpanel.util.ClaimIndex;
import com.velvinex.adminpanel.util.LagMonitor;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.ProfilerHistory;
import com.velvinex.adminpanel.util.ProfilerOverlay;
import com.velvinex.adminpanel.util.ProfilerSeverity;
import com.velvinex.adminpanel.util.TeamLoads;
import com.velvinex.adminpanel.util.TickProfiler;
import com.velvinex.adminpanel.util.TimeFormat;
import com.velvinex.lib.ArcadiaMessages;
import com.velvinex.lib.item.ItemBuilder;
import com.velvinex.lib.util.SoundHelper;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.jetbrains.annotations.Nullable;

/**
 * Profiler results, split into tabs:
 * <ul>
 *   <li>{@link Tab#MODS} — load per mod. A click drills into its types.</li>
 *   <li>{@link Tab#TYPES} / {@link Tab#INSTANCES} — load per kind and per single
 *       object. A click on a type lists its instances.</li>
 *   <li>{@link Tab#DIMENSIONS} / {@link Tab#CHUNKS} — load per place.</li>
 * </ul>
 *
 * <p>The rows show {@link ProfilerOverlay#viewed}, which may be a saved run from the
 * history; starting a new run switches the view back to it. Open panels are rebuilt
 * on every profiler update.
 */
public class ProfilerMenu extends PagedMenu {

    /**
     * Bottom row controls. Slot 49 is left out because it is the back button; 45 and 53 are the
     * page buttons.
     */
    private static final int SLOT_TAB_MODS = 46;
    private static final int SLOT_TAB_TYPES = 47;
    private static final int SLOT_TAB_INSTANCES = 48;
    private static final int SLOT_TAB_CHUNKS = 50;
    private static final int SLOT_TAB_DIMENSIONS = 51;
    private static final int SLOT_SESSION = 52;

    private enum Tab { MODS, TYPES, INSTANCES, CHUNKS, DIMENSIONS }

    private Tab tab = Tab.MODS;
    /** Filter within the current tab: a mod (within {@code TYPES}), a type (within
     *  {@code INSTANCES}), or — on {@code CHUNKS} — a team id, or {@code "-"} for
     *  unclaimed chunks. Label shown in {@link #filterLabel()}. */
    @Nullable
    private String filter;
    /** The filtered row list; the full lists live in the result itself. */
    private List<TickProfiler.Line> rows = List.of();
    /** What is being looked at ({@link ProfilerOverlay#viewed}), not necessarily the
     *  newest result. */
    @Nullable
    private TickProfiler.Result shown;

    /** Chunk tab mode: show chunks or the teams that own them. */
    private boolean byTeam;
    /** The owner grouping, rebuilt on each reload. */
    private List<TeamLoads.Load> teams = List.of();
    /** Claim snapshot; {@code null} until one has been loaded. */
    @Nullable
    private ClaimIndex.Snapshot claims;

    /**
     * Number of fixed entries before the rows: the two session buttons, the overlay
     * toggle, the history link and, on the chunk tab with claims available, the
     * team toggle.
     */
    private int fixed() {
        // Team/chunk mode exists only on the chunk tab, and only with claims.
        return tab == Tab.CHUNKS && ClaimIndex.isAvailable() ? 5 : 4;
    }

    /**
     * Entry indices of the fixed buttons on the first page. IDX_TEAMS exists only when fixed()
     * returns 5; rows always start at fixed().
     */
    private static final int IDX_START = 0;
    private static final int IDX_START_LIGHT = 1;
    private static final int IDX_OVERLAY = 2;
    private static final int IDX_HISTORY = 3;
    private static final int IDX_TEAMS = 4;

    public static void open(ServerPlayer admin) {
        admin.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new ProfilerMenu(id, inv, (ServerPlayer) p),
                PanelTitles.of(LanguageHelper.getText("profiler.title", admin))));
    }

    public ProfilerMenu(int id, Inventory playerInv, ServerPlayer admin) {
        super(id, playerInv, admin);
        reload();
        rebuild();
    }

    /** Hooks result arrival so open panels refresh without polling. */
    public static void install() {
        TickProfiler.setListener(ProfilerMenu::onProfilerUpdate);
    }

    /**
     * Called on every profiler update, including progress ticks of a running run. It refreshes
     * every open profiler panel.
     */
    private static void onProfilerUpdate(MinecraftServer server) {
        TickProfiler.Result result = TickProfiler.lastResult();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p.containerMenu instanceof ProfilerMenu menu) {
                menu.reload();
                menu.rebuild();
                PanelLayoutSync.send(p, menu);
            }
        }
        // Each finished result is announced once. The player who started the run gets
        // a chat link unless the panel is already open.
        if (result == null || result == announced || TickProfiler.isRunning()) {
            // Progress updates during a run only refresh panels. The announcement waits for a
            // finished result that differs from the last one announced.
            return;
        }
        // Recorded before anything else, so a repeat update carrying the same result never
        // announces twice.
        announced = result;
        ProfilerOverlay.onResult(server);
        // The starter is looked up by id and gets no message if offline.
        ServerPlayer starter = TickProfiler.runningById() == null ? null
                : server.getPlayerList().getPlayer(TickProfiler.runningById());
        // A starter who already has the panel open just saw it refresh above, so no chat link is
        // sent.
        if (starter != null && !(starter.containerMenu instanceof ProfilerMenu)) {
            starter.sendSystemMessage(ArcadiaMessages.success(LanguageHelper.getText("profiler.done", starter))
                    .copy().withStyle(s -> s.withClickEvent(new ClickEvent.RunCommand("/arcadia_adminpanel profiler"))
                    .withHoverEvent(new HoverEvent.ShowText(
                            Component.literal(LanguageHelper.getText("profiler.done.hover", starter)))))
            );
        }
    }

    /** Last result that has been announced. */
    private static TickProfiler.Result announced;

    /**
     * Team data and the filtered rows are recomputed on every call. The claim snapshot is kept and
     * only replaced on the chunk tab.
     */
    private void reload() {
        shown = ProfilerOverlay.viewed(admin.getUUID());
        teams = List.of();
        if (shown == null) {
            rows = List.of();
            return;
        }
        // Refresh claims whenever the chunk table is on screen, not only in team mode:
        // the per-chunk tooltip shows the owner too.
        if (tab == Tab.CHUNKS && ClaimIndex.isAvailable() && admin.level().getServer() != null) {
            // The new snapshot replaces the old one and may be null while it loads. onClaimsReady
            // repaints once it arrives.
            claims = ClaimIndex.snapshot(admin.level().getServer(), this::onClaimsReady);
        }
        // Team view is only its own thing until a team is opened; after that the normal
        // chunk list shows that team's chunks, so the rows below are used instead.
        if (tab == Tab.CHUNKS && (byTeam || filter != null)) {
            rows = List.of();
            // Leaves both lists empty, so resultCount() is 0 and emptyMessageKey() picks the
            // loading text.
            if (claims == null) return; // loading -> render shows the loading row
            if (filter == null) {
                teams = TeamLoads.of(shown, claims, t("profiler.teams.unclaimed"));
            } else {
                rows = TeamLoads.chunksOf(shown, claims, filter);
            }
            return;
        }
        List<TickProfiler.Line> all = switch (tab) {
            case MODS -> shown.mods();
            case TYPES -> shown.types();
            case INSTANCES -> shown.instances();
            case CHUNKS -> shown.chunks();
            case DIMENSIONS -> shown.dimensions();
        };
        // A filter on TYPES is a mod id and keeps ids that start with it plus a colon. On
        // INSTANCES it is a type id and must match exactly. Filter "create" keeps "create:belt"
        // but not "createaddon:belt".
        if (filter != null && (tab == Tab.TYPES || tab == Tab.INSTANCES)) {
            String f = filter;
            all = all.stream()
                    .filter(l -> tab == Tab.TYPES ? l.id().startsWith(f + ":") : l.id().equals(f))
                    .toList();
        }
        rows = all;
    }

    // -------------------------------------------------------------------------
    // contract
    // -------------------------------------------------------------------------

    /** Rows shown: the teams in team mode, the table rows otherwise. {@code rows} is
     *  left empty in team mode. */
    private boolean showingTeams() {
        // Once a team is opened (filter set), the chunk tab shows that team's chunks through rows
        // instead.
        return tab == Tab.CHUNKS && byTeam && filter == null;
    }

    private int resultCount() {
        return showingTeams() ? teams.size() : rows.size();
    }

    /**
     * Example: 4 fixed entries and no rows give 5 entries; 4 fixed entries and 12 rows give 16.
     */
    @Override protected int contentSize() {
        // Without rows, one extra entry after the fixed ones holds the empty message.
        return resultCount() == 0 ? fixed() + 1 : resultCount() + fixed();
    }

    @Override protected String emptyMessageKey() {
        if (TickProfiler.isRunning()) return "profiler.running";
        if (shown == null) return "profiler.none";
        // Team data needs the claims, which may still be loading.
        if (tab == Tab.CHUNKS && (byTeam || filter != null) && claims == null) return "profiler.teams.loading";
        return "list.empty";
    }

    @Override protected void renderEntry(int index, int slot) {
        if (index == IDX_START || index == IDX_START_LIGHT) {
            getContainer().setItem(slot, sessionButton(index == IDX_START_LIGHT));
            return;
        }
        if (index == IDX_HISTORY) {
            int saved = ProfilerHistory.entries().size();
            ItemBuilder h = ItemBuilder.of(Items.WRITABLE_BOOK)
                    .name(Component.literal("§b" + t("profiler.history") + " §7(" + saved + ")"))
                    .addLore(Component.literal("§7" + t("profiler.history.hint")));
            if (shown != null) {
                h.addLore(Component.literal("§7" + t("profiler.history.current") + " §f"
                        + TimeFormat.absolute(shown.finishedAt()) + " §8· §7" + shown.startedBy()));
            }
            getContainer().setItem(slot, h.build());
            return;
        }
        if (index == IDX_OVERLAY) {
            boolean on = ProfilerOverlay.isOn(admin.getUUID());
            getContainer().setItem(slot, ItemBuilder.of(on ? Items.SPYGLASS : Items.ENDER_EYE)
                    .name(Component.literal((on ? "§a" : "§7") + t("profiler.overlay")
                            + " §f" + t(on ? "misc.on" : "misc.off")))
                    .addLore(Component.literal("§7" + t("profiler.overlay.hint")))
                    .addLore(Component.literal("§7" + t("profiler.overlay.key_hint")))
                    .addLore(Component.literal("§8" + t(on ? "profiler.overlay.click_off"
                            : "profiler.overlay.click_on")))
                    .build());
            return;
        }
        // Index 4 is the team toggle only when fixed() is 5. With 4 fixed entries it falls through
        // and renders the first row.
        if (index == IDX_TEAMS && fixed() > IDX_TEAMS) {
            getContainer().setItem(slot, ItemBuilder.of(byTeam ? Items.BANNER.white() : Items.FILLED_MAP)
                    .name(Component.literal((byTeam ? "§a" : "§7") + t("profiler.teams")
                            + " §f" + t(byTeam ? "misc.on" : "misc.off")))
                    .addLore(Component.literal("§7" + t("profiler.teams.hint")))
                    .addLore(Component.literal("§8" + t(byTeam ? "profiler.teams.click_off" : "profiler.teams.click_on")))
                    .build());
            return;
        }
        if (resultCount() == 0) {
            getContainer().setItem(slot, ItemBuilder.of(Items.BARRIER)
                    .name(Component.literal("§7" + t(emptyMessageKey())))
                    .build());
            return;
        }

        // Shares are relative to the mean tick time.
        double tickMicros = shown == null ? 0 : shown.meanTickMs() * 1000.0;

        // Owner view: one row per team.
        if (showingTeams()) {
            // Entries below fixed() are buttons, so entry fixed() maps to row 0.
            TeamLoads.Load team = teams.get(index - fixed());
            double teamShare = tickMicros <= 0 ? 0 : team.micros() / tickMicros * 100.0;
            getContainer().setItem(slot, ItemBuilder.of(team.key().equals("-") ? Items.GRASS_BLOCK : Items.BANNER.white())
                    .name(Component.literal(ProfilerSeverity.code(ProfilerSeverity.ofGroup(team.micros()))
                            + team.name()))
                    .addLore(Component.literal("§f" + fmt(team.micros()) + " µs §7" + t("profiler.per_tick")
                            + " §8(" + fmt(teamShare) + "% " + t("profiler.of_tick") + ")"))
                    .addLore(Component.literal("§7" + team.chunks() + " " + t("profiler.teams.chunks")
                            + " §8· §7" + team.objects() + " " + t("profiler.objects")))
                    .addLore(Component.literal("§8" + t("profiler.teams.click")))
                    .build());
            return;
        }

        TickProfiler.Line line = rows.get(index - fixed());
        double share = tickMicros <= 0 ? 0 : line.micros() / tickMicros * 100.0;
        // Single objects and groups are coloured by separate thresholds, so equal µs can show in
        // different colours.
        String colour = ProfilerSeverity.code(tab == Tab.INSTANCES
                ? ProfilerSeverity.ofObject(line.micros())
                : ProfilerSeverity.ofGroup(line.micros()));
        ItemBuilder b = ItemBuilder.of(iconFor(line))
                .name(Component.literal(colour + title(line)));

        // Dimension rows are shown in ms, all others in µs.
        if (tab == Tab.DIMENSIONS) {
            b.addLore(Component.literal("§f" + fmt(line.micros() / 1000.0) + " ms §7" + t("profiler.per_tick")
                    + " §8(" + fmt(share) + "%)"));
        } else {
            b.addLore(Component.literal("§f" + fmt(line.micros()) + " µs §7" + t("profiler.per_tick")
                    + " §8(" + fmt(share) + "% " + t("profiler.of_tick") + ")"));
        }

        switch (tab) {
            case MODS -> {
                b.addLore(Component.literal("§7" + line.count() + " " + t("profiler.objects")));
                b.addLore(Component.literal("§8" + t("profiler.click.mod")));
            }
            case TYPES -> {
                b.addLore(Component.literal("§7" + line.count() + " " + t("profiler.objects")
                        + " §8· §7" + fmt(line.micros() / Math.max(1, line.count())) + " µs " + t("profiler.each")));
                b.addLore(Component.literal("§7" + kind(line) + " §8· §7" + modOf(line.id())));
                b.addLore(Component.literal("§8" + t("profiler.click.type")));
            }
            case INSTANCES -> {
                b.addLore(Component.literal("§7" + kind(line) + " §8· §7" + shortDim(line.dimension())));
                // floor rather than an int cast, so -0.5 gives -1, the block actually holding the
                // object, not 0.
                b.addLore(Component.literal("§7" + (int) Math.floor(line.x()) + ", "
                        + (int) Math.floor(line.y()) + ", " + (int) Math.floor(line.z())));
                if (AdminPermissions.TELEPORT.check(admin)) {
                    b.addLore(Component.literal("§8" + t("profiler.click.tp")));
                }
            }
            case CHUNKS -> {
                b.addLore(Component.literal("§7" + line.count() + " " + t("profiler.objects")
                        + " §8· §7" + shortDim(line.dimension())));
                b.addLore(Component.literal("§7" + (int) line.x() + ", " + (int) line.z()));
                // Owner of the claim covering this chunk.
                if (claims != null) {
                    // Owners are keyed by the chunk row's id. A missing key counts as unclaimed.
                    UUID owner = claims.owners().get(line.id());
                    b.addLore(Component.literal(owner == null
                            ? "§8" + t("profiler.teams.unclaimed")
                            : "§7" + t("profiler.claim") + " §f" + claims.nameOf(owner)));
                }
                if (AdminPermissions.TELEPORT.check(admin)) {
                    b.addLore(Component.literal("§8" + t("profiler.click.tp")));
                }
            }
            case DIMENSIONS -> b.addLore(Component.literal("§7" + line.count() + " " + t("profiler.ticks_measured")));
        }
        getContainer().setItem(slot, b.build());
    }

    // -------------------------------------------------------------------------
    // session
    // -------------------------------------------------------------------------

    private ItemStack sessionButton(boolean light) {
        // While a run is active, the full-run button shows progress instead.
        if (TickProfiler.isRunning()) {
            if (light) {
                // While a run is active, the light button becomes the stop button.
                return ItemBuilder.of(Items.CONCRETE.red())
                        .name(Component.literal("§c" + t("profiler.stop")))
                        .addLore(Component.literal("§7" + t("profiler.stop.hint")))
                        .build();
            }
            // progress() is scaled to whole percent; bar() clamps values outside 0–100.
            int pct = (int) Math.round(TickProfiler.progress() * 100);
            return ItemBuilder.of(Items.CLOCK)
                    .name(Component.literal("§6" + t("profiler.running.title") + " " + pct + "%"))
                    .addLore(Component.literal("§7" + bar(pct)))
                    .addLore(Component.literal("§7" + t("profiler.by") + " §f" + TickProfiler.runningBy()))
                    .build();
        }
        return light
                ? ItemBuilder.of(Items.CONCRETE.lightBlue())
                    .name(Component.literal("§b" + t("profiler.start.light")))
                    .addLore(Component.literal("§7" + t("profiler.start.light.hint")))
                    .build()
                : ItemBuilder.of(Items.CONCRETE.lime())
                    .name(Component.literal("§a" + t("profiler.start.full")))
                    .addLore(Component.literal("§7" + t("profiler.start.full.hint")))
                    .build();
    }

    @Override protected void onEntryClick(int index, int button, ContainerInput clickType) {
        if (index == IDX_START || index == IDX_START_LIGHT) {
            // While a run is active, only the light button (now the stop button) reacts.
            if (TickProfiler.isRunning() && index == IDX_START) return;
            session(index == IDX_START_LIGHT ? 1 : 0);
            // session() has already reloaded and rebuilt, so only the layout needs resending.
            PanelLayoutSync.send(admin, this);
            return;
        }
        if (index == IDX_OVERLAY) {
            if (!AdminPermissions.PERFORMANCE.check(admin)) return;
            boolean on = ProfilerOverlay.toggle(admin);
            SoundHelper.playAt(admin, SoundHelper.CLICK);
            admin.sendSystemMessage(ArcadiaMessages.info(
                    t(on ? "profiler.overlay.now_on" : "profiler.overlay.now_off")));
            rebuild();
            PanelLayoutSync.send(admin, this);
            return;
        }
        if (index == IDX_HISTORY) {
            ProfilerHistoryMenu.open(admin);
            return;
        }
        // The toggle only exists on the chunk tab with claims, so switching to CHUNKS keeps the
        // tab. The null filter leaves any opened team and returns to page 0.
        if (index == IDX_TEAMS && fixed() > IDX_TEAMS) {
            byTeam = !byTeam;
            // Both views live on the chunk tab; start again on its first page.
            switchTab(Tab.CHUNKS, null);
            return;
        }
        // With no rows, the only entry past the fixed ones is the empty-message placeholder, so
        // the click is ignored.
        if (resultCount() == 0) return;
        if (showingTeams()) {
            // Drill into a team: its chunks, through the ordinary chunk list.
            switchTab(Tab.CHUNKS, teams.get(index - fixed()).key());
            return;
        }
        TickProfiler.Line line = rows.get(index - fixed());
        switch (tab) {
            case MODS -> switchTab(Tab.TYPES, line.id());
            case TYPES -> switchTab(Tab.INSTANCES, line.id());
            case INSTANCES -> teleport(line, false);
            case CHUNKS -> teleport(line, true);
            case DIMENSIONS -> { /* summary only */ }
        }
    }

    /**
     * reload() must run before rebuild(), since rendering reads rows, teams and claims. The layout
     * goes last because its labels depend on the new tab and filter.
     */
    private void switchTab(Tab next, @Nullable String newFilter) {
        tab = next;
        filter = newFilter;
        page = 0;
        reload();
        rebuild();
        PanelLayoutSync.send(admin, this);
        SoundHelper.playAt(admin, SoundHelper.CLICK);
    }

    /**
     * Teleports the admin to a profiler line: for a chunk two blocks above the loaded
     * surface height, for an object one block above its recorded position. The
     * teleport is recorded in the audit log.
     */
    private void teleport(TickProfiler.Line line, boolean surface) {
        // Rechecked on click, since the tooltip hint was only checked when the row was drawn.
        if (!AdminPermissions.TELEPORT.check(admin)) return;
        MinecraftServer server = admin.level().getServer();
        if (server == null || line.dimension() == null) return;
        net.minecraft.server.level.ServerLevel level = LagMonitor.levelOf(server, line.dimension());
        if (level == null) return; // dimension not found
        double y = surface
                ? level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
                        (int) line.x(), (int) line.z()) + 2
                : line.y() + 1;
        // Saves the current position before moving, so the back command returns to where the admin
        // stood.
        BackManager.push(admin);
        // The menu is closed before the teleport.
        admin.closeContainer();
        admin.teleportTo(level, line.x(), y, line.z(), java.util.Set.of(),
                admin.getYRot(), admin.getXRot(), true);
        SoundHelper.playAt(admin, SoundHelper.TELEPORT);
        AuditManager.recordServer(admin, AdminAction.TELEPORT, "profiler " + title(line) + " @" + line.dimension());
    }

    // -------------------------------------------------------------------------
    // tabs
    // -------------------------------------------------------------------------

    @Override protected void renderExtraControls() {
        tabButton(SLOT_TAB_MODS, Tab.MODS, Items.KNOWLEDGE_BOOK, "profiler.tab.mods");
        tabButton(SLOT_TAB_TYPES, Tab.TYPES, Items.SPAWNER, "profiler.tab.types");
        tabButton(SLOT_TAB_INSTANCES, Tab.INSTANCES, Items.OBSERVER, "profiler.tab.instances");
        tabButton(SLOT_TAB_CHUNKS, Tab.CHUNKS, Items.FILLED_MAP, "profiler.tab.chunks");
        tabButton(SLOT_TAB_DIMENSIONS, Tab.DIMENSIONS, Items.END_PORTAL_FRAME, "profiler.tab.dimensions");
        getContainer().setItem(SLOT_SESSION, sessionItem());
    }

    private void tabButton(int slot, Tab which, net.minecraft.world.item.Item icon, String key) {
        boolean active = tab == which;
        ItemBuilder b = ItemBuilder.of(icon)
                .name(Component.literal((active ? "§a§l" : "§e") + t(key)))
                .addLore(Component.literal("§7" + t(key + ".hint")));
        // Only the active tab shows its filter, together with the hint that clicking it again
        // clears the filter.
        if (active && filter != null) {
            b.addLore(Component.literal("§b" + t("profiler.filtered") + " §f" + filterLabel()));
            b.addLore(Component.literal("§8" + t("profiler.click.clear")));
        }
        getContainer().setItem(slot, b.build());
    }

    private ItemStack sessionItem() {
        if (TickProfiler.isRunning()) {
            int pct = (int) Math.round(TickProfiler.progress() * 100);
            return ItemBuilder.of(Items.CLOCK)
                    .name(Component.literal("§6§l" + t("profiler.running.title") + " " + pct + "%"))
                    .addLore(Component.literal("§7" + bar(pct)))
                    .addLore(Component.literal("§7" + t("profiler.by") + " §f" + TickProfiler.runningBy()))
                    .addLore(Component.literal("§8" + t("profiler.click.stop")))
                    .build();
        }
        ItemBuilder b = ItemBuilder.of(Items.RECOVERY_COMPASS)
                .name(Component.literal("§6§l" + t("profiler.session")));
        if (shown != null && ProfilerOverlay.viewingSaved(admin.getUUID())) {
            // A saved run, not the newest one, is on screen.
            b.addLore(Component.literal("§b" + t("profiler.viewing.saved")));
            b.addLore(Component.literal("§8" + t("profiler.viewing.back")));
        }
        if (shown != null) {
            // Whole seconds since the run finished. agoText turns 59 into "59 s", 125 into "2 min"
            // and 7300 into "2 h".
            long ago = (System.currentTimeMillis() - shown.finishedAt()) / 1000;
            b.addLore(Component.literal("§7" + t("profiler.last") + " §f"
                    + TimeFormat.absolute(shown.finishedAt())));
            b.addLore(Component.literal("§7" + t("profiler.duration") + " §f" + shown.seconds() + " s"
                    + " §7" + t("profiler.by") + " §f" + shown.startedBy()
                    + " §8(" + agoText(ago) + ")"));
            b.addLore(Component.literal("§7" + t("profiler.mean_tick") + " §f"
                    + fmt(shown.meanTickMs()) + " ms §8(" + fmt(Math.min(20.0, 1000.0 / Math.max(50.0, shown.meanTickMs())))
                    + " TPS max)"));
            // Share of the measured mean tick, not of the 50 ms budget.
            double measuredShare = shown.meanTickMs() <= 0 ? 0
                    : shown.measuredMicros() / (shown.meanTickMs() * 1000.0) * 100.0;
            b.addLore(Component.literal("§7" + t("profiler.measured") + " §f"
                    + fmt(shown.measuredMicros() / 1000.0) + " ms "
                    + "§8(" + fmt(measuredShare) + "%)"));
            // A sampleEvery of 1 means every tick was measured; otherwise the step is inserted
            // into the translated text.
            b.addLore(Component.literal("§7" + t("profiler.sampling") + " §f"
                    + (shown.sampleEvery() == 1 ? t("profiler.sampling.full")
                            : String.format(t("profiler.sampling.light"), shown.sampleEvery()))
                    + " §8· " + shown.measuredTicks() + " " + t("profiler.ticks_measured")));
        } else {
            b.addLore(Component.literal("§7" + t("profiler.none")));
        }
        // Click hints, separated by an empty line.
        b.addLore(Component.literal(" "));
        b.addLore(Component.literal("§a" + t("profiler.click.start_full")));
        b.addLore(Component.literal("§b" + t("profiler.click.start_light")));
        // A negative value means no automatic run is scheduled, and the line is left out.
        long autoIn = AutoProfiler.minutesUntilNext();
        if (autoIn >= 0) {
            b.addLore(Component.literal("§7" + String.format(t("profiler.auto.next"),
                    AutoProfiler.intervalMinutes(AdminConfig.get()), autoIn)));
        }
        b.addLore(Component.literal("§8" + t("profiler.cost")));
        return b.build();
    }

    /**
     * Clicking the active TYPES or INSTANCES tab clears its filter. Switching tabs carries it over
     * through filterFor(). The session slot passes the mouse button on, so button 1 starts a light
     * run and other buttons start a full one. While a run is active any button stops it.
     */
    @Override protected void onExtraControlClick(int slot, int button, ContainerInput clickType) {
        switch (slot) {
            case SLOT_TAB_MODS -> switchTab(Tab.MODS, null);
            case SLOT_TAB_TYPES -> switchTab(Tab.TYPES, tab == Tab.TYPES ? null : filterFor(Tab.TYPES));
            case SLOT_TAB_INSTANCES -> switchTab(Tab.INSTANCES, tab == Tab.INSTANCES ? null : filterFor(Tab.INSTANCES));
            case SLOT_TAB_CHUNKS -> switchTab(Tab.CHUNKS, null);
            case SLOT_TAB_DIMENSIONS -> switchTab(Tab.DIMENSIONS, null);
            case SLOT_SESSION -> session(button);
            default -> { /* ignore */ }
        }
    }

    /**
     * Carries the current filter across a tab switch where it still applies: a type id
     * into {@code INSTANCES}, a mod id into {@code TYPES}. On the chunk tab the filter
     * is a team id, which has no meaning in the other lists, so it does not carry.
     */
    @Nullable
    private String filterFor(Tab target) {
        // Leaving the chunk tab drops the team filter.
        if (filter == null || tab == Tab.CHUNKS) return null;
        // A colon marks a type id and its absence a mod id. "minecraft:zombie" carries into
        // INSTANCES and "minecraft" into TYPES; every other pairing drops the filter.
        boolean isType = filter.contains(":");
        return target == Tab.INSTANCES && isType ? filter
                : target == Tab.TYPES && !isType ? filter
                : null;
    }

    private void session(int button) {
        if (!AdminPermissions.PERFORMANCE.check(admin)) return;
        MinecraftServer server = admin.level().getServer();
        if (server == null) return;
        if (TickProfiler.isRunning()) {
            TickProfiler.stop(server);
            SoundHelper.playAt(admin, SoundHelper.CLICK);
            return;
        }
        boolean light = button == 1;
        // Light run: 60 and 4. Full run: 20 and 1. The audit entry records these as "light 60s"
        // and "full 20s".
        boolean started = TickProfiler.start(server, light ? 60 : 20, light ? 4 : 1,
                admin.getName().getString(), admin.getUUID());
        if (started) {
            // A fresh run replaces any saved run being viewed.
            ProfilerOverlay.view(admin, null);
            AuditManager.recordServer(admin, AdminAction.PROFILE, light ? "light 60s" : "full 20s");
            SoundHelper.playAt(admin, SoundHelper.SUCCESS);
        }
        // Runs even when the start was refused, so the panel repaints from the current state.
        reload();
        rebuild();
    }

    // -------------------------------------------------------------------------
    // layout / navigation
    // -------------------------------------------------------------------------

    /** Slot roles and section labels; the table's section is named after the tab
     *  and the active filter. */
    @Override public PanelLayout panelLayout() {
        String label = showingTeams() ? t("profiler.teams.label")
                : t("profiler.tab." + tab.name().toLowerCase(Locale.ROOT));
        if (filter != null) label += " · " + filterLabel();
        PanelLayout.Builder b = PanelLayout.builder()
                .back(SLOT_BACK).prev(SLOT_PREV).next(SLOT_NEXT)
                .summary(SLOT_SESSION)
                .toolbar(t("profiler.toolbar"))
                .help(t("help.profiler"));
        // Only the first page carries the fixed entries. Later pages start directly with rows, so
        // the table section begins at entry 0.
        if (page == 0) {
            b.section(IDX_START, t("profiler.section.session"))
                    .section(IDX_OVERLAY, t("profiler.section.view"))
                    .section(fixed(), label)
                    .toggle(IDX_OVERLAY, ProfilerOverlay.isOn(admin.getUUID()))
                    .link(IDX_HISTORY);
            // Only present when the team toggle entry exists.
            if (fixed() > IDX_TEAMS) b.toggle(IDX_TEAMS, byTeam);
            // While running, the first button only shows progress and the second stops.
            if (TickProfiler.isRunning()) b.info(IDX_START).danger(IDX_START_LIGHT);
        } else {
            b.section(IDX_START, label);
        }
        if (tab == Tab.DIMENSIONS) {
            // Dimension rows have no click action.
            b.kindRange(page == 0 ? fixed() : 0, PAGE_SIZE - 1, PanelLayout.Kind.INFO);
        }
        return b.build();
    }

    @Override protected void goBack() {
        LagPanelMenu.open(admin);
    }

    /** Only repaints if the chunk table is still the one displayed. */
    private void onClaimsReady() {
        // Claims arrive later through the callback. By then the admin may have closed the panel or
        // changed tab, and then nothing is redrawn.
        if (admin.containerMenu != this || tab != Tab.CHUNKS) return;
        reload();
        rebuild();
        PanelLayoutSync.send(admin, this);
    }

    private String filterLabel() {
        if (filter == null) return "";
        if (tab != Tab.CHUNKS) return filter;
        // Inside the chunk tab the id is a team: show its name where it can be resolved.
        if (filter.equals("-")) return t("profiler.teams.unclaimed");
        // Before the claims have loaded, a team id is shown raw.
        if (claims == null) return filter;
        return TeamLoads.nameOf(claims, filter, t("profiler.teams.unclaimed"));
    }

    private String title(TickProfiler.Line line) {
        return switch (tab) {
            case CHUNKS -> t("profiler.chunk") + " " + line.label();
            default -> line.label();
        };
    }

    private String kind(TickProfiler.Line line) {
        // A detail starting with "E " marks an entity; everything else counts as a block entity.
        return line.detail().startsWith("E ")
                ? t("profiler.kind.entity") : t("profiler.kind.block_entity");
    }

    private static String modOf(String id) {
        int colon = id.indexOf(':');
        // colon > 0, so an id without a colon, or one starting with a colon, is returned whole.
        // "create:belt" gives "create".
        return colon > 0 ? id.substring(0, colon) : id;
    }

    /** A block item for a block entity, a spawn egg for an entity. */
    private ItemStack iconFor(TickProfiler.Line line) {
        // Any registry failure falls back to paper. An unparsable id shows a barrier, an entity
        // without a spawn egg a name tag, and a block without an item a chest.
        try {
            return switch (tab) {
                case MODS -> new ItemStack(Items.KNOWLEDGE_BOOK);
                case CHUNKS -> new ItemStack(Items.FILLED_MAP);
                case DIMENSIONS -> new ItemStack(Items.END_PORTAL_FRAME);
                default -> {
                    Identifier key = Identifier.tryParse(line.id());
                    if (key == null) yield new ItemStack(Items.BARRIER);
                    if (line.detail().startsWith("E ")) {
                        net.minecraft.world.entity.EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(key);
                        yield new ItemStack(net.minecraft.world.item.SpawnEggItem.byId(type)
                                .map(net.minecraft.core.Holder::value).orElse(Items.NAME_TAG));
                    }
                    var block = BuiltInRegistries.BLOCK.getValue(key);
                    yield block != Blocks.AIR && block.asItem() != Items.AIR ? new ItemStack(block.asItem())
                            : new ItemStack(Items.CHEST);
                }
            };
        } catch (RuntimeException e) {
            return new ItemStack(Items.PAPER);
        }
    }

    private static String bar(int pct) {
        // Each bar mark stands for 5%, clamped to 0–20 marks. Example: 47% gives 9 filled and 11
        // empty.
        int filled = Math.max(0, Math.min(20, pct / 5));
        return "§a" + "|".repeat(filled) + "§8" + "|".repeat(20 - filled);
    }

    private String agoText(long seconds) {
        if (seconds < 60) return seconds + " s";
        if (seconds < 3600) return (seconds / 60) + " min";
        return (seconds / 3600) + " h";
    }

    private static String shortDim(@Nullable String id) {
        if (id == null) return "?";
        int colon = id.indexOf(':');
        // Unlike modOf, a leading colon is also stripped. "minecraft:the_nether" gives
        // "the_nether" and null gives "?".
        return colon >= 0 ? id.substring(colon + 1) : id;
    }

    private static String fmt(double v) {
        // Fewer decimals for larger values: 123.4 → "123", 12.34 → "12.3", 1.234 → "1.23".
        // Locale.ROOT keeps the dot as decimal separator.
        return v >= 100 ? String.format(Locale.ROOT, "%.0f", v)
                : v >= 10 ? String.format(Locale.ROOT, "%.1f", v)
                : String.format(Locale.ROOT, "%.2f", v);
    }

    private String t(String key) { return LanguageHelper.getText(key, admin); }
}
