/*
 * Builds a small performance hub on top of PagedMenu: entry 0 is a clock card with load figures,
 * and the other entries are buttons to the performance pages. The constructor fills the link list
 * according to the viewer's permissions, then calls rebuild, which draws each slot through
 * contentSize and renderEntry. Clicks come back through onEntryClick with the same index scheme,
 * so link i sits at entry i + 1. With at most four links, the whole list fits on the first page.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.LagMonitor;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.lib.item.ItemBuilder;
import com.velvinex.lib.util.SoundHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * The performance hub: a load card (TPS, MSPT, entities, chunks) and the performance pages —
 * server status, tick profiler (whose Back leads here), entity census and chunk browser.
 */
public class LagPanelMenu extends PagedMenu {

    /** A button: icon, lang key of its label, the page it opens. */
    private record Link(Item icon, String labelKey, Runnable open) {}

    public static void open(ServerPlayer admin) {
        // The menu is built for the player who opens it, so the permission checks in the
        // constructor see that player.
        admin.openMenu(new SimpleMenuProvider((id, inv, p) -> new LagPanelMenu(id, inv, (ServerPlayer) p),
                PanelTitles.of(LanguageHelper.getText("perf.title", admin))));
    }

    /**
     * Filled once in the constructor. Its order decides which slot each button occupies, and both
     * renderEntry and onEntryClick rely on that order.
     */
    private final List<Link> links = new ArrayList<>();

    public LagPanelMenu(int id, Inventory playerInv, ServerPlayer admin) {
        super(id, playerInv, admin);
        // Status and chunk buttons are added only when the viewer has their own permissions.
        // Profiler and census are always listed and are gated at click time instead.
        if (AdminPermissions.SERVER_STATUS.check(admin)) links.add(new Link(Items.BEACON, "status.title", () -> ServerStatusMenu.open(admin)));
        links.add(new Link(Items.RECOVERY_COMPASS, "profiler.title", () -> ProfilerMenu.open(admin)));
        links.add(new Link(Items.EGG, "census.title", () -> CensusMenu.open(admin)));
        if (AdminPermissions.CHUNKS.check(admin)) links.add(new Link(Items.FILLED_MAP, "chunks.title", () -> ChunkBrowserMenu.open(admin)));
        rebuild();
    }

    /** Entry 0 is the load card; the links follow. */
    @Override
    protected int contentSize() {
        return 1 + links.size();
    }

    @Override
    protected void renderEntry(int index, int slot) {
        if (index > 0) {
            Link link = links.get(index - 1);
            getContainer().setItem(slot, ItemBuilder.of(link.icon())
                    .name(Component.literal("§b" + t(link.labelKey()))).build());
            return;
        }
        ItemBuilder b = ItemBuilder.of(Items.CLOCK).name(Component.literal("§6" + t("perf.title")));
        // Without a server the card shows only its title. Otherwise the figures are sampled each
        // time rebuild draws the card, not continuously.
        if (admin.level().getServer() != null) {
            LagMonitor.Sample s = LagMonitor.sample(admin.level().getServer());
            b.addLore(Component.literal("§7TPS " + LagMonitor.tpsColor(s.tps()) + String.format("%.1f", s.tps())))
                    .addLore(Component.literal("§7MSPT §f" + String.format("%.1f", s.msptMean())))
                    .addLore(Component.literal("§7" + t("status.entities") + " §f" + s.totalEntities()))
                    .addLore(Component.literal("§7" + t("status.chunks") + " §f" + s.totalChunks()));
        }
        getContainer().setItem(slot, b.build());
    }

    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        // The load card is information only; PERFORMANCE guards the profiler and census as in the rail.
        if (index == 0) return;
        Link link = links.get(index - 1);
        // Viewers without PERFORMANCE can still use the status and chunk links, which were already
        // gated when they were added. A click on any other link is ignored silently, with no
        // sound.
        if (!AdminPermissions.PERFORMANCE.check(admin) && !link.labelKey().equals("status.title")
                && !link.labelKey().equals("chunks.title")) return;
        SoundHelper.playAt(admin, SoundHelper.CLICK);
        link.open().run();
    }

    private String t(String key) {
        return LanguageHelper.getText(key, admin);
    }
}
