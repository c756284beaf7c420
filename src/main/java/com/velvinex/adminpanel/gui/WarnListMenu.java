/*
 * Lists one player's warnings, each as a paper item with a running number, the reason, who issued
 * it and the date. The constructor copies WarnManager's list once, so paging works on a fixed
 * snapshot even if warnings change while the menu is open. Back reopens the player's detail menu,
 * passing whether the target is online at that moment.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.WarnManager;
import com.velvinex.lib.item.ItemBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Items;

/** One player's warnings in WarnManager's order: reason, by, date (read only); Back returns to the dossier. */
public class WarnListMenu extends PagedMenu {

    public static void open(ServerPlayer admin, UUID target, String name) {
        admin.openMenu(new SimpleMenuProvider((id, inv, p) -> new WarnListMenu(id, inv, (ServerPlayer) p, target, name),
                PanelTitles.of(LanguageHelper.getText("warn.list.title", admin) + ": " + name)));
    }

    private final UUID target;
    private final String name;
    private final List<WarnManager.WarnEntry> warns;

    public WarnListMenu(int id, Inventory playerInv, ServerPlayer admin, UUID target, String name) {
        super(id, playerInv, admin);
        this.target = target;
        this.name = name;
        // A copy rather than the live list, so indices counted by contentSize stay valid when
        // renderEntry reads them.
        this.warns = new ArrayList<>(WarnManager.getInstance().getWarns(target));
        rebuild();
    }

    @Override
    protected int contentSize() {
        return warns.size();
    }

    @Override
    protected void renderEntry(int index, int slot) {
        WarnManager.WarnEntry w = warns.get(index);
        // Numbers are one-based: the entry at index 0 is titled #1, the one at index 4 is #5.
        getContainer().setItem(slot, ItemBuilder.of(Items.PAPER)
                .name(Component.literal("§e#" + (index + 1) + " §f" + w.reason()))
                .addLore(Component.literal("§7" + LanguageHelper.getText("reports.by", admin) + " §e" + w.warnedBy()))
                .addLore(Component.literal("§8" + date(w.timestamp()))).build());
    }

    /** Warnings are read only here; they are undone from the history. */
    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {}

    @Override
    public PanelLayout panelLayout() {
        // Every content slot is INFO, in line with the empty click handler.
        return PanelLayout.builder().back(SLOT_BACK).prev(SLOT_PREV).next(SLOT_NEXT)
                .kindRange(0, PAGE_SIZE - 1, PanelLayout.Kind.INFO).build();
    }

    @Override
    protected void goBack() {
        // Online is true only when the server exists and its player list holds the target's uuid;
        // with no server the detail menu opens as offline.
        PlayerDetailMenu.open(admin, target, name,
                admin.level().getServer() != null && admin.level().getServer().getPlayerList().getPlayer(target) != null);
    }
}
