/*
 * Shows the watched players among those in OfflinePlayerManager's cache, sorted by name, each as
 * that player's skull with the last-seen date. load copies the cache entries, sorts them, keeps
 * only uuids WatchlistManager marks as watched and builds every stack once before rebuild. After
 * that, the menu only copies those stacks into slots.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.OfflinePlayerManager;
import com.velvinex.adminpanel.util.SkullCache;
import com.velvinex.adminpanel.util.WatchlistManager;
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
 * Watched players among the players this server knows, by name.
 */
public class WatchlistMenu extends PagedMenu {

    public static void open(ServerPlayer admin) {
        admin.openMenu(new SimpleMenuProvider((id, inv, p) -> new WatchlistMenu(id, inv, (ServerPlayer) p),
                PanelTitles.of(LanguageHelper.getText("watchlist.title", admin))));
    }

    private final List<ItemStack> rows = new ArrayList<>();

    public WatchlistMenu(int id, Inventory playerInv, ServerPlayer admin) {
        super(id, playerInv, admin);
        load();
        rebuild();
    }

    /** Fills {@link #rows}. */
    private void load() {
        List<java.util.Map.Entry<java.util.UUID, OfflinePlayerManager.CachedPlayerSummary>> known =
                new ArrayList<>(OfflinePlayerManager.getInstance().getCache().entrySet());
        // String.valueOf turns a null name into the text "null", so the comparator never sees
        // null; such a player sorts as if named null, between "nova" and "oscar".
        known.sort(java.util.Comparator.comparing(e -> String.valueOf(e.getValue().name())));
        for (var e : known) {
            if (!WatchlistManager.isWatched(e.getKey())) continue;
            // With no cached name the uuid string is shown instead, even though the sort placed
            // the player by the text "null".
            String name = e.getValue().name() == null ? e.getKey().toString() : e.getValue().name();
            rows.add(ItemBuilder.of(SkullCache.createSkull(e.getKey(), name))
                    .name(Component.literal("§e" + name))
                    .addLore(Component.literal("§8" + date(e.getValue().lastSeen())))
                    .build());
        }
    }

    @Override
    protected int contentSize() {
        return rows.size();
    }

    @Override
    protected String emptyMessageKey() {
        return "watchlist.none";
    }

    @Override
    protected void renderEntry(int index, int slot) {
        // Copied so the stored stack is never the instance held by the slot.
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
