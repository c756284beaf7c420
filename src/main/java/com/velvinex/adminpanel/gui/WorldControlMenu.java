/*
 * Lists each dimension the server reports with its loaded entity and chunk counts, one grass block
 * item per dimension, read only. load takes a single LagMonitor sample when the menu opens, so the
 * counts are a snapshot and do not refresh while the menu stays open.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.LagMonitor;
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
 * The server's dimensions with their loaded entities and chunks.
 */
public class WorldControlMenu extends PagedMenu {

    public static void open(ServerPlayer admin) {
        admin.openMenu(new SimpleMenuProvider((id, inv, p) -> new WorldControlMenu(id, inv, (ServerPlayer) p),
                PanelTitles.of(LanguageHelper.getText("world.title", admin))));
    }

    private final List<ItemStack> rows = new ArrayList<>();

    public WorldControlMenu(int id, Inventory playerInv, ServerPlayer admin) {
        super(id, playerInv, admin);
        load();
        rebuild();
    }

    /** Fills {@link #rows}. */
    private void load() {
        // With no server reachable from the admin's level, rows stays empty and the menu shows its
        // world.none message instead.
        if (admin.level().getServer() == null) return;
        // One sample covers all dimensions, so every row reflects the same moment.
        for (LagMonitor.Dimension d : LagMonitor.sample(admin.level().getServer()).dimensions()) {
            // The name is the dimension id; each lore line is a label in the admin's language
            // followed by the raw count.
            rows.add(ItemBuilder.of(Items.GRASS_BLOCK).name(Component.literal("§a" + d.id()))
                    .addLore(Component.literal("§7" + t("status.entities") + " §f" + d.entities()))
                    .addLore(Component.literal("§7" + t("status.chunks") + " §f" + d.chunks()))
                    .build());
        }
    }

    @Override
    protected int contentSize() {
        return rows.size();
    }

    @Override
    protected String emptyMessageKey() {
        return "world.none";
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
        // All content slots are INFO, in line with the empty click handler.
        return PanelLayout.builder().back(SLOT_BACK).prev(SLOT_PREV).next(SLOT_NEXT)
                .kindRange(0, PAGE_SIZE - 1, PanelLayout.Kind.INFO).build();
    }

    private String t(String key) {
        return LanguageHelper.getText(key, admin);
    }
}
