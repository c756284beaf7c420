package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.LanguageHelper;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;

/**
 * A view of an online player's inventory: slot n shows inventory slot n (0–8 the hotbar),
 * redrawn on each click. Nothing is moved. An offline player shows the empty notice.
 */
public class InventoryEditMenu extends PagedMenu {

    /** Whether {@code admin} may look into other players' inventories. */
    public static boolean canView(ServerPlayer admin) {
        return AdminPermissions.INV_EDIT.check(admin) || AdminPermissions.FIND_ITEM.check(admin);
    }

    public static void open(ServerPlayer admin, UUID target, String name, boolean readOnly) {
        admin.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new InventoryEditMenu(id, inv, (ServerPlayer) p, target, name, readOnly),
                PanelTitles.of(LanguageHelper.getText("invedit.tab.inventory", admin) + ": " + name)));
    }

    private final UUID target;
    private final String name;
    private final boolean readOnly;

    public InventoryEditMenu(int id, Inventory playerInv, ServerPlayer admin, UUID target, String name, boolean readOnly) {
        super(id, playerInv, admin);
        this.target = target;
        this.name = name;
        this.readOnly = readOnly;
        rebuild();
    }

    private ServerPlayer live() {
        return admin.level().getServer() == null ? null : admin.level().getServer().getPlayerList().getPlayer(target);
    }

    @Override
    protected int contentSize() {
        return live() == null ? 0 : Inventory.INVENTORY_SIZE;
    }

    @Override
    protected String emptyMessageKey() {
        return "player.offline";
    }

    @Override
    protected void renderEntry(int index, int slot) {
        getContainer().setItem(slot, live().getInventory().getItem(index).copy());
    }

    /** A click refreshes the view from the live inventory. */
    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        rebuild();
    }

    /** Read-only views (find item) go back to the search; others to the player's dossier. */
    @Override
    protected void goBack() {
        if (readOnly) {
            FindItemMenu.open(admin);
        } else {
            PlayerDetailMenu.open(admin, target, name, live() != null);
        }
    }
}
