/*
 * Shows the audit log filtered to one target player, reusing AuditLogMenu's rendering and undo,
 * with its own empty-list text and a Back button that returns to that player's detail menu.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.LanguageHelper;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;

/** One player's sanction history: their audit rows, newest first, with undo; Back returns to the dossier. */
public class HistoryMenu extends AuditLogMenu {

    public static void open(ServerPlayer admin, UUID target, String name) {
        admin.openMenu(new SimpleMenuProvider((id, inv, p) -> new HistoryMenu(id, inv, (ServerPlayer) p, target, name),
                PanelTitles.of(LanguageHelper.getText("history.title", admin) + ": " + name)));
    }

    public HistoryMenu(int id, Inventory playerInv, ServerPlayer admin, UUID target, String name) {
        // The target and name go to the audit menu, which keeps the name as targetName.
        super(id, playerInv, admin, target, name);
    }

    @Override
    protected String emptyMessageKey() {
        return "history.empty";
    }

    @Override
    protected void goBack() {
        // Whether the dossier opens in its online form depends on the player list when Back is
        // pressed.
        PlayerDetailMenu.open(admin, target, targetName,
                admin.level().getServer() != null && admin.level().getServer().getPlayerList().getPlayer(target) != null);
    }
}
