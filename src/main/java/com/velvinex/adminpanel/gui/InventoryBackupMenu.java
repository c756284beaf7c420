/*
 * Shows a player's stored inventory snapshots whose reason is in a given list, loaded
 * asynchronously by InventoryBackupManager. The page starts empty and redraws once the loader
 * hands over the list. Subclasses differ only by the constructor arguments: the reasons, the
 * empty-text key, the card icon and the permission that restoring needs. A click restores the
 * chosen snapshot onto the online player and writes an audit row.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.AdminAction;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.InventoryBackupManager;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.lib.ArcadiaMessages;
import com.velvinex.lib.item.ItemBuilder;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * A player's inventory backups (the duty swap points), newest first: a card each with its reason,
 * date and item count. A click puts that backup back on the online player. Loaded in the
 * background; Back returns to the dossier. {@link DeathSnapshotMenu} lists the death snapshots the
 * same way.
 */
public class InventoryBackupMenu extends PagedMenu {

    /**
     * The reasons this page lists; the death page passes its own.
     */
    private static final List<String> REASONS = List.of("staff_personal", "staff_duty");

    public static void open(ServerPlayer admin, UUID target, String name) {
        admin.openMenu(new SimpleMenuProvider((id, inv, p) -> new InventoryBackupMenu(id, inv, (ServerPlayer) p, target, name,
                        REASONS, "backups.none", Items.SHULKER_BOX, AdminPermissions.INV_EDIT),
                PanelTitles.of(LanguageHelper.getText("backups.title", admin) + ": " + name)));
    }

    /**
     * Protected so that subclasses can reach the target and name.
     */
    protected final UUID target;
    protected final String name;
    private final String emptyKey;
    private final Item icon;
    private final AdminPermissions restorePermission;
    private List<InventoryBackupManager.Snapshot> snapshots = List.of();

    /**
     * Protected: other pages reach this one through open or a subclass, each supplying its own
     * reasons, icon and permission.
     */
    protected InventoryBackupMenu(int id, Inventory playerInv, ServerPlayer admin, UUID target, String name,
                                  List<String> reasons, String emptyKey, Item icon, AdminPermissions restorePermission) {
        super(id, playerInv, admin);
        this.target = target;
        this.name = name;
        this.emptyKey = emptyKey;
        this.icon = icon;
        this.restorePermission = restorePermission;
        // The first draw has no snapshots, so the empty text shows until the load finishes.
        rebuild();
        // Without a server nothing is loaded, and the page stays empty.
        if (admin.level().getServer() != null) {
            InventoryBackupManager.listAsync(admin.level().getServer(), target, reasons, found -> {
                // The loaded list replaces the empty one, and the rebuild draws the cards.
                snapshots = found;
                rebuild();
            });
        }
    }

    @Override
    protected int contentSize() {
        return snapshots.size();
    }

    @Override
    protected String emptyMessageKey() {
        return emptyKey;
    }

    @Override
    protected void renderEntry(int index, int slot) {
        InventoryBackupManager.Snapshot s = snapshots.get(index);
        int count = 0;
        // Null stacks are skipped; e.g. 64 stone in the inventory plus 12 pearls in the ender
        // chest shows 76.
        for (ItemStack stack : s.items()) if (stack != null) count += stack.getCount();
        for (ItemStack stack : s.ender()) if (stack != null) count += stack.getCount();
        getContainer().setItem(slot, ItemBuilder.of(icon)
                .name(Component.literal("§e" + s.header().reason() + " §7" + date(s.header().stamp())))
                .addLore(Component.literal("§7" + LanguageHelper.getText("backups.items", admin).replace("%count%", String.valueOf(count))))
                .addLore(Component.literal("§8" + LanguageHelper.getText("backups.click", admin))).build());
    }

    /** Puts the clicked backup back on the player, who must be online. */
    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        // Without the subclass's restore permission, a click does nothing.
        if (!restorePermission.check(admin) || admin.level().getServer() == null) return;
        ServerPlayer live = admin.level().getServer().getPlayerList().getPlayer(target);
        // Restoring needs the live player, so an offline target gets only an error message.
        if (live == null) {
            admin.sendSystemMessage(ArcadiaMessages.error(LanguageHelper.getText("error.player_offline", admin)));
            return;
        }
        InventoryBackupManager.Snapshot s = snapshots.get(index);
        InventoryBackupManager.restoreSwap(live, s);
        admin.sendSystemMessage(ArcadiaMessages.success(LanguageHelper.getText("backups.restored", admin)
                .replace("%date%", date(s.header().stamp())).replace("%player%", name)));
        // The audit detail names the snapshot's reason and its raw stamp.
        AuditManager.record(admin, AdminAction.INV_EDIT, target, name, "restored " + s.header().reason() + " " + s.header().stamp());
    }

    @Override
    protected void goBack() {
        // Back goes to the dossier, with the online flag taken from the current player list.
        PlayerDetailMenu.open(admin, target, name,
                admin.level().getServer() != null && admin.level().getServer().getPlayerList().getPlayer(target) != null);
    }
}
