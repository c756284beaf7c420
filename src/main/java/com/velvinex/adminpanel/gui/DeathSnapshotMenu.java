package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.LanguageHelper;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Items;

/**
 * A player's death snapshots (the inventory taken at each death), newest first; a click with
 * DEATH_RESTORE puts one back on the online player. Back returns to the dossier.
 */
public class DeathSnapshotMenu extends InventoryBackupMenu {

    /** The swap-point reason written at each death. */
    public static final String REASON = "death";

    public static void open(ServerPlayer admin, UUID target, String name) {
        admin.openMenu(new SimpleMenuProvider((id, inv, p) -> new DeathSnapshotMenu(id, inv, (ServerPlayer) p, target, name),
                PanelTitles.of(LanguageHelper.getText("deaths.title", admin) + ": " + name)));
    }

    public DeathSnapshotMenu(int id, Inventory playerInv, ServerPlayer admin, UUID target, String name) {
        super(id, playerInv, admin, target, name, List.of(REASON), "deaths.none", Items.SKELETON_SKULL,
                AdminPermissions.DEATH_RESTORE);
    }
}
