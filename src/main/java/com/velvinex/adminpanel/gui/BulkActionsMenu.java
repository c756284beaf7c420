package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.lib.item.ItemBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Bulk actions. No action over many players exists in the mod yet, so the list shows its empty notice.
 */
public class BulkActionsMenu extends PagedMenu {

    public static void open(ServerPlayer admin) {
        admin.openMenu(new SimpleMenuProvider((id, inv, p) -> new BulkActionsMenu(id, inv, (ServerPlayer) p),
                PanelTitles.of(LanguageHelper.getText("bulk.title", admin))));
    }

    private final List<ItemStack> rows = new ArrayList<>();

    public BulkActionsMenu(int id, Inventory playerInv, ServerPlayer admin) {
        super(id, playerInv, admin);
        load();
        rebuild();
    }

    /** Fills {@link #rows}. */
    private void load() {
        // No bulk operation exists to offer; the page stays empty until one does.
        rows.clear();
    }

    @Override
    protected int contentSize() {
        return rows.size();
    }

    @Override
    protected String emptyMessageKey() {
        return "bulk.none";
    }

    @Override
    protected void renderEntry(int index, int slot) {
        getContainer().setItem(slot, rows.get(index).copy());
    }

    /** Rows are read only. */
    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {}

    @Override
    public PanelLayout panelLayout() {
        return PanelLayout.builder().back(SLOT_BACK).prev(SLOT_PREV).next(SLOT_NEXT)
                .kindRange(0, PAGE_SIZE - 1, PanelLayout.Kind.INFO).build();
    }

    private String t(String key) {
        return LanguageHelper.getText(key, admin);
    }
}
