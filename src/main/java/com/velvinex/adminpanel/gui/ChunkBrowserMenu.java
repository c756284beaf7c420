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
 * Loaded chunks per dimension, most first.
 */
public class ChunkBrowserMenu extends PagedMenu {

    public static void open(ServerPlayer admin) {
        admin.openMenu(new SimpleMenuProvider((id, inv, p) -> new ChunkBrowserMenu(id, inv, (ServerPlayer) p),
                PanelTitles.of(LanguageHelper.getText("chunks.title", admin))));
    }

    private final List<ItemStack> rows = new ArrayList<>();

    public ChunkBrowserMenu(int id, Inventory playerInv, ServerPlayer admin) {
        super(id, playerInv, admin);
        load();
        rebuild();
    }

    /** Fills {@link #rows}. */
    private void load() {
        if (admin.level().getServer() == null) return;
        List<LagMonitor.Dimension> dims = new ArrayList<>(LagMonitor.sample(admin.level().getServer()).dimensions());
        dims.sort(java.util.Comparator.comparingInt(LagMonitor.Dimension::chunks).reversed());
        for (LagMonitor.Dimension d : dims) {
            rows.add(ItemBuilder.of(Items.FILLED_MAP).name(Component.literal("§e" + d.id()))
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
        return "chunks.none";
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
