/*
 * Shows the server's allowed client-mod ids as a paged list and lets a permitted admin remove them
 * by clicking. The list is a snapshot: `reload` copies `AllowedMods.all()` into `mods`, and
 * `rebuild` renders from that copy through `contentSize` and `renderEntry`. After a successful
 * removal, the click handler reloads, re-renders and sends the layout again, so the page never
 * shows an id that is already gone.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.anticheat.AllowedMods;
import com.velvinex.adminpanel.util.AdminAction;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.lib.ArcadiaMessages;
import com.velvinex.lib.item.ItemBuilder;
import com.velvinex.lib.util.SoundHelper;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Items;

/**
 * Lists the client mods the server allows. Admins with the
 * anticheat-manage permission can remove entries by clicking them.
 */
public class AllowedModsMenu extends PagedMenu {

    /**
     * Snapshot that page indices refer to; it is only refreshed by `reload`, so changes made
     * elsewhere appear after the next reload.
     */
    private List<String> mods = List.of();

    public static void open(ServerPlayer admin) {
        admin.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new AllowedModsMenu(id, inv, (ServerPlayer) p),
                PanelTitles.of(LanguageHelper.getText("allowedmods.title", admin))));
    }

    public AllowedModsMenu(int id, Inventory playerInv, ServerPlayer admin) {
        super(id, playerInv, admin);
        // Must run before `rebuild`, because rendering sizes the pages from `mods`.
        reload();
        rebuild();
    }

    private void reload() {
        mods = AllowedMods.all();
    }

    @Override protected int contentSize() { return mods.size(); }

    @Override protected String emptyMessageKey() { return "allowedmods.empty"; }

    @Override
    protected void renderEntry(int index, int slot) {
        String id = mods.get(index);
        ItemBuilder b = ItemBuilder.of(Items.DYE.lime()).name(Component.literal("§a" + id));
        // The removal hint is shown only to admins whose clicks `onEntryClick` will actually act
        // on.
        if (AdminPermissions.ANTICHEAT_MANAGE.check(admin)) {
            b.addLore(Component.literal("§8" + t("allowedmods.remove")));
        }
        getContainer().setItem(slot, b.build());
    }

    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        // The permission is checked again on click; hiding the hint alone would not block a
        // removal.
        if (!AdminPermissions.ANTICHEAT_MANAGE.check(admin)) return;
        String id = mods.get(index);
        // Nothing is audited or announced when the removal reports failure, for example when the
        // id was already removed since the snapshot.
        if (!AllowedMods.remove(id)) return;
        AuditManager.recordServer(admin, AdminAction.CLIENT_MODS, "allowed mod removed: " + id);
        admin.sendSystemMessage(
                ArcadiaMessages.info(t("allowedmods.removed").replace("%mod%", id)));
        SoundHelper.success(admin);
        reload(); rebuild();
        PanelLayoutSync.send(admin, this);
    }

    @Override
    protected void renderExtraControls() {
        // Fixed info item in container slot 47, drawn next to the paging controls on every page.
        getContainer().setItem(47, ItemBuilder.of(Items.PAPER)
                .name(Component.literal("§8" + t("allowedmods.title")))
                .addLore(Component.literal("§7" + t("allowedmods.hint")))
                .addLore(Component.literal("§7" + t("allowedmods.empty.hint")))
                .build());
    }

    @Override
    protected void goBack() { ClientModsMenu.openOverview(admin); }

    private String t(String key) { return LanguageHelper.getText(key, admin); }

}
