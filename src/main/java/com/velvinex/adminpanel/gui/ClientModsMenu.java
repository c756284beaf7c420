package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.lib.item.ItemBuilder;
import com.velvinex.lib.util.SoundHelper;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Items;

/**
 * Client mod lists. The mod does not capture client mod lists yet, so the page offers the one
 * list it keeps: the allowed client mods (ANTICHEAT_MANAGE), whose Back leads here.
 */
public class ClientModsMenu extends PagedMenu {

    public static void openOverview(ServerPlayer admin) {
        admin.openMenu(new SimpleMenuProvider((id, inv, p) -> new ClientModsMenu(id, inv, (ServerPlayer) p),
                PanelTitles.of(LanguageHelper.getText("clientmods.title", admin))));
    }

    public ClientModsMenu(int id, Inventory playerInv, ServerPlayer admin) {
        super(id, playerInv, admin);
        rebuild();
    }

    @Override
    protected int contentSize() {
        return AdminPermissions.ANTICHEAT_MANAGE.check(admin) ? 1 : 0;
    }

    @Override
    protected void renderEntry(int index, int slot) {
        getContainer().setItem(slot, ItemBuilder.of(Items.DYE.lime())
                .name(Component.literal("§a" + LanguageHelper.getText("allowedmods.title", admin))).build());
    }

    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        SoundHelper.playAt(admin, SoundHelper.CLICK);
        AllowedModsMenu.open(admin);
    }
}
