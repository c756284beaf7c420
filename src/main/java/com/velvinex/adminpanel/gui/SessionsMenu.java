/*
 * Lists every online player, the viewer included, with their last login time from LoginTracker,
 * each as a skull item that opens that player's pages. load sorts the players by login time,
 * ascending, so the earliest login (the longest session) comes first. It builds the stacks once,
 * in the constructor. rows and players share indexes for both drawing and clicking.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.LoginTracker;
import com.velvinex.adminpanel.util.SkullCache;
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
 * Online players' sessions: each player with the time of their last login, longest session first.
 */
public class SessionsMenu extends PagedMenu {

    public static void open(ServerPlayer admin) {
        admin.openMenu(new SimpleMenuProvider((id, inv, p) -> new SessionsMenu(id, inv, (ServerPlayer) p),
                PanelTitles.of(LanguageHelper.getText("sessions.title", admin))));
    }

    private final List<ItemStack> rows = new ArrayList<>();
    /** The player each row shows, in row order. */
    private final List<ServerPlayer> players = new ArrayList<>();

    public SessionsMenu(int id, Inventory playerInv, ServerPlayer admin) {
        super(id, playerInv, admin);
        load();
        rebuild();
    }

    /** Fills {@link #rows}. */
    private void load() {
        if (admin.level().getServer() == null) return;
        // Sorting happens on a copy rather than on the list the server's player list returns.
        List<ServerPlayer> online = new ArrayList<>(admin.level().getServer().getPlayerList().getPlayers());
        // Players without a login record map to 0, so they sort ahead of everyone else.
        online.sort(java.util.Comparator.comparingLong(this::since));
        for (ServerPlayer p : online) {
            // A value of 0 means no record and is shown as "-" instead of being formatted as epoch
            // zero.
            long since = since(p);
            rows.add(ItemBuilder.of(SkullCache.createSkull(p.getUUID(), p.getGameProfile().name()))
                    .name(Component.literal("§a" + p.getGameProfile().name()))
                    .addLore(Component.literal("§7" + t("sessions.since") + " §f" + (since > 0 ? date(since) : "-")))
                    .addLore(Component.literal("§8" + t("players.click")))
                    .build());
            players.add(p);
        }
    }

    private long since(ServerPlayer p) {
        LoginTracker.LoginRecord r = LoginTracker.getInstance().get(p.getUUID());
        // A missing record yields 0, which load treats as unknown.
        return r == null ? 0 : r.lastLoginMs();
    }

    @Override
    protected int contentSize() {
        return rows.size();
    }

    @Override
    protected String emptyMessageKey() {
        return "players.empty";
    }

    @Override
    protected void renderEntry(int index, int slot) {
        // A copy goes into the slot, so the stored row is never the stack the container holds.
        getContainer().setItem(slot, rows.get(index).copy());
    }

    /** Opens the player's dossier (left) or tools (right), as the players list does. */
    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        // The button value is forwarded unchanged, so openPlayer can choose between dossier and
        // tools.
        AdminPanelMenu.openPlayer(admin, players.get(index), button);
    }

    private String t(String key) {
        return LanguageHelper.getText(key, admin);
    }
}
