/*
 * Lists the other players in the viewer's level, sorted by straight-line distance, each as a skull
 * item that opens that player's pages. load builds the finished item stacks and a parallel list of
 * players once, in the constructor, and rebuild then copies the stacks into slots. rows and
 * players share indexes, so entry i is drawn from rows[i] and clicked through players[i].
 * Positions are read only when the menu opens.
 */
package com.velvinex.adminpanel.gui;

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
 * Players in the viewer's dimension, nearest first, with their distance in blocks.
 */
public class RadarMenu extends PagedMenu {

    public static void open(ServerPlayer admin) {
        admin.openMenu(new SimpleMenuProvider((id, inv, p) -> new RadarMenu(id, inv, (ServerPlayer) p),
                PanelTitles.of(LanguageHelper.getText("radar.title", admin))));
    }

    private final List<ItemStack> rows = new ArrayList<>();
    /** The player each row shows, in row order. */
    private final List<ServerPlayer> players = new ArrayList<>();

    public RadarMenu(int id, Inventory playerInv, ServerPlayer admin) {
        super(id, playerInv, admin);
        load();
        rebuild();
    }

    /** Fills {@link #rows}. */
    private void load() {
        // With no server both lists stay empty, and the base class shows the radar.none notice.
        if (admin.level().getServer() == null) return;
        List<ServerPlayer> near = new ArrayList<>();
        for (ServerPlayer p : admin.level().getServer().getPlayerList().getPlayers()) {
            // The viewer is skipped, and comparing levels limits the list to the viewer's own
            // dimension.
            if (p != admin && p.level() == admin.level()) near.add(p);
        }
        near.sort(java.util.Comparator.comparingDouble(p -> distance(p)));
        for (ServerPlayer p : near) {
            rows.add(ItemBuilder.of(SkullCache.createSkull(p.getUUID(), p.getGameProfile().name()))
                    .name(Component.literal("§a" + p.getGameProfile().name()))
                    .addLore(Component.literal("§7" + (int) distance(p) + " m"))
                    .addLore(Component.literal("§8" + t("players.click")))
                    .build());
            players.add(p);
        }
    }

    private double distance(ServerPlayer p) {
        // Full 3D Euclidean distance, height included: offsets 3, 0 and 4 give 5, shown as "5 m"
        // after truncation to int.
        double dx = p.getX() - admin.getX(), dy = p.getY() - admin.getY(), dz = p.getZ() - admin.getZ();
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    @Override
    protected int contentSize() {
        return rows.size();
    }

    @Override
    protected String emptyMessageKey() {
        return "radar.none";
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
