/*
 * Lists open player reports as a paged grid of player heads. The list is a snapshot taken when the
 * menu is built and is reloaded only after a resolve attempt. Right-click resolves the report and
 * redraws the page, while any other click closes this menu and opens the reported player's detail
 * screen, passing along whether that player is currently online.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.ReportManager;
import com.velvinex.adminpanel.util.SkullCache;
import com.velvinex.lib.item.ItemBuilder;
import com.velvinex.lib.util.SoundHelper;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;

/** Open player reports. Left-click a report to inspect the player; right-click to resolve it. */
public class ReportsMenu extends PagedMenu {

    /**
     * Snapshot of open reports; PagedMenu indexes into it, so it is replaced only by a fresh
     * ReportManager.open() followed by rebuild, keeping indices and rendered slots in step.
     */
    private List<ReportManager.OpenReport> rows = ReportManager.open();

    public static void open(ServerPlayer admin) {
        admin.openMenu(new SimpleMenuProvider((id, inv, p) -> new ReportsMenu(id, inv, (ServerPlayer) p), PanelTitles.of(LanguageHelper.getText("reports.title", admin))));
    }

    /**
     * The rows field is initialised before the constructor body runs, so the first rebuild can
     * render it.
     */
    public ReportsMenu(int id, Inventory playerInv, ServerPlayer admin) {
        super(id, playerInv, admin);
        rebuild();
    }

    @Override
    protected int contentSize() {
        return rows.size();
    }

    @Override
    protected String emptyMessageKey() {
        return "reports.empty";
    }

    /**
     * Parses the stored target id; a malformed string is caught so that one bad report does not
     * abort rendering or clicking.
     */
    private static UUID uuidOf(ReportManager.Report r) {
        try {
            return UUID.fromString(r.targetUuid());
        } catch (IllegalArgumentException ex) {
            return new UUID(0, 0); // malformed id
        }
    }

    @Override
    protected void renderEntry(int index, int slot) {
        ReportManager.OpenReport row = rows.get(index);
        ReportManager.Report r = row.report();
        // With no server, or with the target missing from the player list, the target is treated
        // as offline.
        boolean online = admin.level().getServer() != null
                && admin.level().getServer().getPlayerList().getPlayer(uuidOf(r)) != null;
        getContainer().setItem(slot, ItemBuilder.of(SkullCache.createSkull(uuidOf(r), r.targetName()))
                .name(Component.literal((online ? "§a" : "§7") + r.targetName()))
                .addLore(Component.literal("§f" + r.reason()))
                .addLore(Component.literal("§7" + LanguageHelper.getText("reports.by", admin) + " §e" + r.reporterName()))
                .addLore(Component.literal("§8" + date(row.createdAt())))
                .addLore(Component.literal("§8" + LanguageHelper.getText(online ? "player.online" : "player.offline", admin)))
                .addLore(Component.literal("§8" + LanguageHelper.getText("reports.click", admin)))
                .build());
    }

    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        ReportManager.OpenReport row = rows.get(index);
        // Button 1 is the right mouse button; the permission is checked again at click time rather
        // than only when the menu was opened.
        if (button == 1) {
            if (!AdminPermissions.REPORTS.check(admin)) return;
            // A report already closed elsewhere gives no success sound.
            if (ReportManager.resolve(admin, row.id())) SoundHelper.success(admin);
            // The list is reloaded even when resolve fails, so a report already closed elsewhere
            // disappears from the page as well.
            rows = ReportManager.open();
            rebuild();
            return;
        }
        UUID target = uuidOf(row.report());
        // Online state is worked out again at click time, since it may have changed since the row
        // was drawn.
        boolean online = admin.level().getServer() != null
                && admin.level().getServer().getPlayerList().getPlayer(target) != null;
        admin.closeContainer();
        PlayerDetailMenu.open(admin, target, row.report().targetName(), online);
    }

    @Override
    protected void goBack() {
        // Back leads to the staff tools menu rather than to a previous page.
        StaffToolsMenu.open(admin);
    }
}
