/*
 * Lists, for one player, only the tool pages the viewer may open, each as a button that runs its
 * page opener. The constructor passes every candidate through add, which keeps it only when its
 * condition holds, and then calls rebuild. Entry i is tools[i] for renderEntry, onEntryClick and
 * panelLayout alike. Target, name and online flag are stored so that Back reopens the same
 * dossier.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.ArcadiaEcosystem;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.WaystonesCompat;
import com.velvinex.lib.item.ItemBuilder;
import com.velvinex.lib.util.SoundHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * One player's tools: a button for each per-player page the viewer may use (Arcadia dossier,
 * backpacks, disguise, chain, give items, summon, waystones, access, anti-cheat log). Those pages
 * return here; Back returns to the player's dossier.
 */
public class PlayerToolsMenu extends PagedMenu {

    /** A button: icon, lang key of its label, the page it opens. */
    private record Tool(Item icon, String labelKey, Runnable open) {}

    public static void open(ServerPlayer admin, UUID target, String name, boolean online) {
        admin.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new PlayerToolsMenu(id, inv, (ServerPlayer) p, target, name, online),
                PanelTitles.of(LanguageHelper.getText("tools.player.title", admin) + ": " + name)));
    }

    private final UUID target;
    private final String name;
    private final boolean online;
    private final List<Tool> tools = new ArrayList<>();

    public PlayerToolsMenu(int id, Inventory playerInv, ServerPlayer admin, UUID target, String name, boolean online) {
        super(id, playerInv, admin);
        this.target = target;
        this.name = name;
        this.online = online;
        // Looked up once, when the menu is built. It is null when there is no server or the player
        // is not connected. The access button's opener captures this object.
        ServerPlayer live = admin.level().getServer() == null ? null
                : admin.level().getServer().getPlayerList().getPlayer(target);
        // Some buttons need more than a permission: Arcadia also needs ArcadiaEcosystem.any(), and
        // waystones also needs WaystonesCompat.isLoaded().
        add(AdminPermissions.ARCADIA_VIEW.check(admin) && ArcadiaEcosystem.any(), Items.NETHER_STAR,
                "arcadia.player.title", () -> ArcadiaPlayerMenu.open(admin, target, name));
        add(AdminPermissions.INV_EDIT.check(admin), Items.SHULKER_BOX, "backpacks.title",
                () -> BackpacksMenu.open(admin, target, name));
        add(AdminPermissions.DISGUISE.check(admin), Items.ZOMBIE_HEAD, "disguise.menu.mobs",
                () -> DisguiseMenu.open(admin, target, name));
        add(AdminPermissions.CHAIN.check(admin), Items.CHAIN, "chain.menu.title",
                () -> ChainMenu.open(admin, target, name));
        add(AdminPermissions.GIVE_ITEM.check(admin), Items.CHEST, "items.title",
                () -> ItemBrowserMenu.open(admin, target, name));
        add(AdminPermissions.SUMMON.check(admin), Items.ZOMBIE_SPAWN_EGG, "summon.title",
                () -> SummonMenu.open(admin, target, name));
        add(AdminPermissions.WAYSTONES.check(admin) && WaystonesCompat.isLoaded(), Items.LODESTONE,
                "waystones.title", () -> WaystonesMenu.open(admin, target, name));
        // The access viewer reads live permissions, so it needs the player online.
        add(live != null, Items.NAME_TAG, "tools.access", () -> StaffAccessMenu.open(admin, live));
        add(AdminPermissions.ANTICHEAT.check(admin), Items.SPYGLASS, "anticheat.menu.title",
                () -> AntiCheatMenu.openPlayer(admin, target, name));
        rebuild();
    }

    /**
     * Keeps the shown tools in insertion order. A false condition drops the button entirely rather
     * than showing it disabled.
     */
    private void add(boolean shown, Item icon, String labelKey, Runnable open) {
        if (shown) tools.add(new Tool(icon, labelKey, open));
    }

    @Override
    protected int contentSize() {
        return tools.size();
    }

    @Override
    protected void renderEntry(int index, int slot) {
        Tool tool = tools.get(index);
        getContainer().setItem(slot, ItemBuilder.of(tool.icon())
                .name(Component.literal("§b" + LanguageHelper.getText(tool.labelKey(), admin))).build());
    }

    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        SoundHelper.playAt(admin, SoundHelper.CLICK);
        // No permission is rechecked here, because the list holds only tools whose condition held
        // at build time.
        tools.get(index).open().run();
    }

    @Override
    public PanelLayout panelLayout() {
        // Marks the tools on the current page as links. With 9 tools on page 0, min(9 - 0, 45) - 1
        // = 8, so slots 0–8 are links.
        return PanelLayout.builder().back(SLOT_BACK).prev(SLOT_PREV).next(SLOT_NEXT)
                .kindRange(0, Math.min(tools.size() - page * PAGE_SIZE, PAGE_SIZE) - 1, PanelLayout.Kind.LINK).build();
    }

    @Override
    protected void goBack() {
        // Returns with the online flag received at open time, not with the live lookup made in the
        // constructor.
        PlayerDetailMenu.open(admin, target, name, online);
    }
}
