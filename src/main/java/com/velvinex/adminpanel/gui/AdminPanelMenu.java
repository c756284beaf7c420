package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.SkullCache;
import com.velvinex.lib.item.ItemBuilder;
import com.velvinex.lib.util.SoundHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Items;

/**
 * The main panel: every online player by name. Left-click opens the player's dossier,
 * right-click their tools; slot 48 shows the sanction templates and slot 50 leads to the staff
 * tools hub. Back closes the panel.
 */
public class AdminPanelMenu extends PagedMenu {

    private static final int SLOT_TEMPLATES = 48;
    private static final int SLOT_TOOLS = 50;

    public static void open(ServerPlayer admin) {
        admin.openMenu(new SimpleMenuProvider((id, inv, p) -> new AdminPanelMenu(id, inv, (ServerPlayer) p),
                PanelTitles.of(LanguageHelper.getText("nav.players", admin))));
    }

    /** Snapshot of the online players when the menu opened, sorted by name. */
    private final List<ServerPlayer> players;

    public AdminPanelMenu(int id, Inventory playerInv, ServerPlayer admin) {
        super(id, playerInv, admin);
        List<ServerPlayer> online = admin.level().getServer() == null ? List.of()
                : new ArrayList<>(admin.level().getServer().getPlayerList().getPlayers());
        players = new ArrayList<>(online);
        players.sort(Comparator.comparing((ServerPlayer p) -> p.getGameProfile().name(), String.CASE_INSENSITIVE_ORDER));
        rebuild();
    }

    @Override
    protected int contentSize() {
        return players.size();
    }

    @Override
    protected String emptyMessageKey() {
        return "players.empty";
    }

    @Override
    protected void renderEntry(int index, int slot) {
        ServerPlayer p = players.get(index);
        getContainer().setItem(slot, ItemBuilder.of(SkullCache.createSkull(p.getUUID(), p.getGameProfile().name()))
                .name(Component.literal("§a" + p.getGameProfile().name()))
                .addLore(Component.literal("§7" + t("player.online")))
                .addLore(Component.literal("§8" + t("players.click")))
                .build());
    }

    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        openPlayer(admin, players.get(index), button);
    }

    /** Opens a listed player's dossier (left click) or tools (right click). */
    static void openPlayer(ServerPlayer admin, ServerPlayer p, int button) {
        // The player may have left since the list was drawn; the pages still open, marked offline.
        boolean online = admin.level().getServer() != null
                && admin.level().getServer().getPlayerList().getPlayer(p.getUUID()) != null;
        SoundHelper.playAt(admin, SoundHelper.CLICK);
        if (button == 1) {
            PlayerToolsMenu.open(admin, p.getUUID(), p.getGameProfile().name(), online);
        } else {
            PlayerDetailMenu.open(admin, p.getUUID(), p.getGameProfile().name(), online);
        }
    }

    @Override
    protected void renderExtraControls() {
        getContainer().setItem(SLOT_TEMPLATES, ItemBuilder.of(Items.PAPER)
                .name(Component.literal("§b" + t("templates.title"))).build());
        getContainer().setItem(SLOT_TOOLS, ItemBuilder.of(Items.BEACON)
                .name(Component.literal("§b" + t("nav.tools"))).build());
    }

    @Override
    protected void onExtraControlClick(int slot, int button, ContainerInput clickType) {
        if (slot == SLOT_TOOLS) StaffToolsMenu.open(admin);
        if (slot == SLOT_TEMPLATES) TemplatesMenu.open(admin);
    }

    @Override
    public PanelLayout panelLayout() {
        return PanelLayout.builder().back(SLOT_BACK).prev(SLOT_PREV).next(SLOT_NEXT).link(SLOT_TEMPLATES, SLOT_TOOLS).build();
    }

    /** The main panel is the top: Back closes it. */
    @Override
    protected void goBack() {
        admin.closeContainer();
    }

    private String t(String key) {
        return LanguageHelper.getText(key, admin);
    }
}
