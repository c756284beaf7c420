package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.StaffInventory;
import com.velvinex.adminpanel.util.VanishManager;
import com.velvinex.lib.item.ItemBuilder;
import com.velvinex.lib.util.SoundHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * The staff tools hub: one button per panel page the viewer may open (the rail's destinations
 * other than the player list and this hub, favourites first), plus the chain list, which has no
 * rail entry, and the vanish and duty-inventory toggles. The pages whose Back leads here are all
 * among them. Back returns to the main panel.
 */
public class StaffToolsMenu extends PagedMenu {

    /** A button: what it shows and the page it opens. */
    private record Tool(String label, Item icon, Runnable open) {}

    public static void open(ServerPlayer admin) {
        admin.openMenu(new SimpleMenuProvider((id, inv, p) -> new StaffToolsMenu(id, inv, (ServerPlayer) p),
                PanelTitles.of(LanguageHelper.getText("nav.tools", admin))));
    }

    private final List<Tool> tools = new ArrayList<>();

    public StaffToolsMenu(int id, Inventory playerInv, ServerPlayer admin) {
        super(id, playerInv, admin);
        for (PanelLayout.NavEntry e : PanelNavigation.forPlayer(admin)) {
            if (e.id().equals("players") || e.id().equals("tools")) continue;
            Item icon = BuiltInRegistries.ITEM.getValue(Identifier.tryParse(e.icon()));
            // PanelNavigation.open checks access again at click time.
            tools.add(new Tool(e.label(), icon, () -> PanelNavigation.open(admin, e.id())));
        }
        if (AdminPermissions.CHAIN.check(admin)) {
            tools.add(new Tool(LanguageHelper.getText("chain.list.title", admin), Items.CHAIN,
                    () -> ChainListMenu.open(admin)));
        }
        // The F6 vanish toggle, and the duty inventory swap (personal inventory stored, staff kit loaded).
        if (AdminPermissions.VANISH.check(admin)) {
            tools.add(new Tool(LanguageHelper.getText("tools.vanish", admin), Items.GLASS, () -> VanishManager.toggle(admin, admin)));
        }
        tools.add(new Tool(LanguageHelper.getText("tools.duty", admin), Items.ENDER_CHEST, () -> StaffInventory.toggle(admin)));
        rebuild();
    }

    @Override
    protected int contentSize() {
        return tools.size();
    }

    @Override
    protected void renderEntry(int index, int slot) {
        Tool tool = tools.get(index);
        getContainer().setItem(slot, ItemBuilder.of(tool.icon())
                .name(Component.literal("§b" + tool.label())).build());
    }

    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        SoundHelper.playAt(admin, SoundHelper.CLICK);
        tools.get(index).open().run();
    }

    @Override
    public PanelLayout panelLayout() {
        return PanelLayout.builder().back(SLOT_BACK).prev(SLOT_PREV).next(SLOT_NEXT)
                .kindRange(0, Math.min(tools.size() - page * PAGE_SIZE, PAGE_SIZE) - 1, PanelLayout.Kind.LINK).build();
    }

    @Override
    protected void goBack() {
        AdminPanelMenu.open(admin);
    }
}
