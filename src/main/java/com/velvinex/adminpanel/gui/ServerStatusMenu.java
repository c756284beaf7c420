/*
 * Builds a live server-status page for one admin as a list of cards (item stack, layout kind,
 * optional click action, optional section label), shown a page at a time through the paged base
 * menu. prepare() takes one LagMonitor sample and fills the list; rebuild() renders it, and
 * panelLayout() reports each visible card's kind and section. Every REFRESH_TICKS server ticks,
 * each open panel re-runs prepare, rebuild and a layout sync. A click runs the card's action,
 * invalidates the lag sample and re-runs the same three steps, so the next click works from the
 * new values.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.gui.PanelLayout.Kind;
import com.velvinex.adminpanel.platform.event.ServerTickEvent;
import com.velvinex.adminpanel.util.AdminAction;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.LagMonitor;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.ServerCoreCompat;
import com.velvinex.lib.item.ItemBuilder;
import com.velvinex.lib.util.SoundHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.IntConsumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * Live server status panel: TPS / MSPT, memory, players, uptime, entities — plus the
 * view/simulation distances or, when ServerCore is installed, its settings, all on one
 * page. The readouts refresh every {@link #REFRESH_TICKS} ticks.
 */
public class ServerStatusMenu extends PagedMenu {

    /** One row: the stack plus what clicking it does (null = read-only). */
    private record Card(ItemStack stack, Kind kind, @Nullable IntConsumer click,
                        @Nullable String section) {}

    /**
     * At the full 20 ticks per second, 40 ticks refreshes the readouts about
     * every two seconds.
     */
    private static final int REFRESH_TICKS = 40;

    public static void open(ServerPlayer admin) {
        // The provider builds a fresh menu on open, so its constructor takes the first sample; the
        // title is resolved in the opening admin's language.
        admin.openMenu(new SimpleMenuProvider((id, inv, p) -> new ServerStatusMenu(id, inv, (ServerPlayer) p),
                PanelTitles.of(LanguageHelper.getText("status.title", admin))));
    }

    /**
     * Rebuilt wholly by prepare(); list indexes are the content indexes the base menu passes to
     * renderEntry and onEntryClick.
     */
    private final List<Card> cards = new ArrayList<>();

    public ServerStatusMenu(int id, Inventory playerInv, ServerPlayer admin) {
        super(id, playerInv, admin);
        // prepare() must run before rebuild(), which reads contentSize() and renders from cards.
        prepare();
        rebuild();
    }

    /** Timer-driven refresh of every open status panel. */
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Example: ticks 80 and 120 refresh, tick 81 skips.
        if (server.getTickCount() % REFRESH_TICKS != 0) return;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Only players whose open container is a status panel are refreshed, so closed panels
            // cost nothing.
            if (p.containerMenu instanceof ServerStatusMenu menu) {
                menu.prepare();
                menu.rebuild();
                // The layout is sent after rebuild because section and kind positions follow the
                // new card list.
                PanelLayoutSync.send(p, menu);
            }
        }
    }

    /** Rebuild the row list from a fresh sample. */
    private void prepare() {
        // Clearing before the null-server return leaves an empty list, so contentSize() is then 0
        // and nothing renders.
        cards.clear();
        MinecraftServer server = admin.level().getServer();
        if (server == null) return;

        LagMonitor.Sample s = LagMonitor.sample(server);
        // Checked once per sample: it decides whether tuning cards get a click action;
        // onEntryClick checks it again at click time.
        boolean tune = AdminPermissions.SERVER_TUNE.check(admin);
        boolean serverCore = ServerCoreCompat.isLoaded();

        // Headline card, coloured by the current TPS.
        String tpsColour = LagMonitor.tpsColor(s.tps());
        cards.add(new Card(ItemBuilder.of(Items.CLOCK)
                .name(Component.literal(tpsColour + fmt(s.tps()) + " TPS §7· §f" + fmt(s.msptMean()) + " ms"))
                .addLore(Component.literal("§7" + t("status.mspt_peak") + " §f" + fmt(s.msptPeak()) + " ms"))
                .addLore(Component.literal("§8" + t("status.tps.hint")))
                .build(), Kind.INFO, null, t("status.section.now")));

        cards.add(new Card(ItemBuilder.of(Items.PLAYER_HEAD)
                .name(Component.literal("§f" + s.onlinePlayers() + " / " + server.getMaxPlayers()
                        + " §7" + t("status.players"))).build(), Kind.INFO, null, null));

        cards.add(new Card(ItemBuilder.of(Items.REDSTONE)
                .name(Component.literal("§f" + s.usedMemoryMb() + " / " + s.maxMemoryMb() + " MB "
                        + "§7" + t("status.memory")))
                .addLore(Component.literal("§7" + (s.maxMemoryMb() <= 0 ? 0 : s.usedMemoryMb() * 100 / s.maxMemoryMb()) + " %"))
                .build(), Kind.INFO, null, null));

        // Uptime is the process's own clock: ticks run at 20 per second would read low on a
        // lagging server. 3600 s is shown as "1 h 0 min".
        long seconds = java.lang.management.ManagementFactory.getRuntimeMXBean().getUptime() / 1000;
        cards.add(new Card(ItemBuilder.of(Items.SUNFLOWER)
                .name(Component.literal("§f" + duration(seconds) + " §7" + t("status.uptime"))).build(), Kind.INFO, null, null));

        cards.add(new Card(ItemBuilder.of(Items.ZOMBIE_HEAD)
                .name(Component.literal("§f" + s.totalEntities() + " §7" + t("status.entities")
                        + " §8· §f" + s.totalChunks() + " §7" + t("status.chunks")))
                .addLore(Component.literal("§7" + s.dimensions().size() + " " + t("status.dimensions")))
                .build(), Kind.INFO, null, null));

        // The link card exists only for admins with PERFORMANCE; its action opens the lag panel,
        // and onEntryClick skips the refresh for it.
        if (AdminPermissions.PERFORMANCE.check(admin)) {
            cards.add(new Card(ItemBuilder.of(Items.RECOVERY_COMPASS)
                    .name(Component.literal("§d" + t("status.open_performance")))
                    .addLore(Component.literal("§7" + t("status.open_performance.hint")))
                    .build(), Kind.LINK, btn -> LagPanelMenu.open(admin), null));
        }

        // View / simulation distance — the real server settings, only shown without ServerCore.
        if (!serverCore) {
            PlayerList players = server.getPlayerList();
            // Only the first distance card carries the section label, so the heading appears once
            // above the pair.
            cards.add(distance("status.view_distance", Items.SPYGLASS, players.getViewDistance(), tune,
                    v -> players.setViewDistance(v), t("status.section.distances")));
            cards.add(distance("status.simulation_distance", Items.OBSERVER, players.getSimulationDistance(), tune,
                    v -> players.setSimulationDistance(v), null));
        }

        // ServerCore: header card with the live MSPT overview, then its editable settings.
        if (serverCore) {
            // A null result shows "?" instead of on or off.
            Boolean dynamic = ServerCoreCompat.dynamicEnabled();
            double target = ServerCoreCompat.targetMspt();
            double scMspt = ServerCoreCompat.averageMspt(server);
            ItemBuilder state = ItemBuilder.of(Items.COMPARATOR)
                    .name(Component.literal("§b" + t("status.servercore") + " §7· " + (dynamic == null
                            ? "§7?" : dynamic ? "§a" + t("status.dynamic.on") : "§7" + t("status.dynamic.off"))));
            // A target of 0 or below, or a negative MSPT reading, leaves that lore line out.
            if (target > 0) state.addLore(Component.literal("§7" + t("status.target") + " §f" + fmt(target) + " ms"));
            if (scMspt >= 0) state.addLore(Component.literal("§7" + t("status.sc_mspt") + " §f" + fmt(scMspt) + " ms"));
            if (Boolean.TRUE.equals(dynamic))
                state.addLore(Component.literal("§8" + t("status.dynamic.note")));
            cards.add(new Card(state.build(), Kind.INFO, null, t("status.section.servercore")));

            for (ServerCoreCompat.Setting setting : ServerCoreCompat.settings()) {
                // The mob cap moves in steps of 10 (for example 50 to 40 or 60); every other
                // setting moves by 1.
                int step = setting.id().equals("MOBCAP_PERCENTAGE") ? 10 : 1;
                // Example: MOBCAP_PERCENTAGE reads its label from status.sc.mobcap_percentage.
                String key = "status.sc." + setting.id().toLowerCase(Locale.ROOT);
                ItemBuilder b = ItemBuilder.of(iconOf(setting.id()))
                        .name(Component.literal("§e" + t(key) + " §f" + setting.value()
                                + (setting.id().equals("MOBCAP_PERCENTAGE") ? " %" : "")))
                        .addLore(Component.literal("§7" + setting.min() + " – " + setting.max()
                                + " §8· §7" + t("status.default") + " " + setting.defaultValue()));
                if (tune) b.addLore(Component.literal("§8"
                        + t("status.click.tune").replace("%step%", String.valueOf(step))));
                // Without tune rights the card is INFO with no action, so clicks on it do nothing.
                cards.add(new Card(b.build(), tune ? Kind.NORMAL : Kind.INFO, !tune ? null : btn -> {
                    // setting.value() is the value from this sample; because a successful click
                    // re-runs prepare, the next click starts from the updated value. Button 1
                    // lowers, any other button raises.
                    int v = ServerCoreCompat.set(server, setting.id(),
                            setting.value() + (btn == 1 ? -step : step));
                    // Only a non-negative result from set is written to the audit log, as the
                    // setting id and the new value.
                    if (v >= 0) AuditManager.recordServer(admin, AdminAction.SERVER_TUNE, setting.id() + " " + v);
                }, null));
            }
        }
    }

    /** Integer distance row — right click lowers, other clicks raise by one, clamped to 2–32. */
    private Card distance(String key, Item icon, int value, boolean tune,
                          IntConsumer set, @Nullable String section) {
        ItemBuilder b = ItemBuilder.of(icon).name(Component.literal("§e" + t(key) + " §f" + value));
        if (tune) b.addLore(Component.literal("§8" + t("status.click.tune").replace("%step%", "1")));
        return new Card(b.build(), tune ? Kind.NORMAL : Kind.INFO, !tune ? null : btn -> {
            // Example: 32 raised gives 33, clamped to 32; 2 lowered gives 1, clamped to 2.
            int v = Math.max(2, Math.min(32, value + (btn == 1 ? -1 : 1)));
            set.accept(v);
            // The audit entry is the language key plus the new value, for example
            // "status.view_distance 12".
            AuditManager.recordServer(admin, AdminAction.SERVER_TUNE, key + " " + v);
        }, section);
    }

    /**
     * Any setting id not listed falls back to the repeater icon.
     */
    private static Item iconOf(String id) {
        return switch (id) {
            case "MOBCAP_PERCENTAGE" -> Items.ZOMBIE_HEAD;
            case "VIEW_DISTANCE" -> Items.SPYGLASS;
            case "SIMULATION_DISTANCE" -> Items.OBSERVER;
            default -> Items.REPEATER;
        };
    }

    @Override protected int contentSize() { return cards.size(); }
    /**
     * index is a position in cards, not a slot number.
     */
    @Override protected void renderEntry(int index, int slot) { getContainer().setItem(slot, cards.get(index).stack()); }

    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        // Permission is re-checked at click time, and the index is checked against the current
        // list, which may have been rebuilt since it was rendered.
        if (!AdminPermissions.SERVER_STATUS.check(admin) || index >= cards.size()) return;
        Card c = cards.get(index);
        if (c.click == null) return;
        // Tuning cards need SERVER_TUNE; link cards don't.
        if (c.kind != Kind.LINK && !AdminPermissions.SERVER_TUNE.check(admin)) return;
        c.click.accept(button);
        // Returning here skips the refresh and sound, since another menu now owns the screen.
        if (c.kind == Kind.LINK) return; // a link has opened another menu
        SoundHelper.playAt(admin, SoundHelper.CLICK);
        LagMonitor.invalidate();        // values above are stale after the change
        // Re-sampling and re-rendering after the change also rebuilds every card's action around
        // the new values.
        prepare();
        rebuild();
        PanelLayoutSync.send(admin, this);
    }

    @Override
    public PanelLayout panelLayout() {
        PanelLayout.Builder b = PanelLayout.builder().back(SLOT_BACK).prev(SLOT_PREV).next(SLOT_NEXT).help(t("help.status"));
        // Only the current page's slice is described; positions are relative to the page, so card
        // start+3 maps to position 3.
        int start = page * PAGE_SIZE;
        for (int i = start; i < Math.min(cards.size(), start + PAGE_SIZE); i++) {
            Card c = cards.get(i);
            if (c.section != null) b.section(i - start, c.section);
            b.kind(i - start, c.kind);
        }
        return b.build();
    }

    private static String duration(long seconds) {
        // Example: 93784 s gives d=1, h=2, m=3 and shows "1 d 2 h"; minutes are dropped once days
        // appear.
        long d = seconds / 86400, h = (seconds % 86400) / 3600, m = (seconds % 3600) / 60;
        return d > 0 ? d + " d " + h + " h" : h > 0 ? h + " h " + m + " min" : m + " min";
    }

    /**
     * Values of 100 or more show no decimals (123.4 gives "123"), smaller ones one decimal (19.96
     * gives "20.0"); Locale.ROOT keeps a dot as separator.
     */
    private static String fmt(double v) {
        return String.format(Locale.ROOT, v >= 100 ? "%.0f" : "%.1f", v);
    }

    private String t(String key) {
        return LanguageHelper.getText(key, admin);
    }
}
