/*
 * Chooses its rows at construction from the viewer's permissions, maintenance first, then
 * clean-up. renderEntry reads the live maintenance state on every draw, so a redraw after a toggle
 * changes its door icon and colour. A click checks the row's permission again, runs the QolActions
 * call, then redraws and passes this menu to PanelLayoutSync, whose layout from panelLayout marks
 * the maintenance row as a toggle holding the current state.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.QolActions;
import com.velvinex.lib.ArcadiaMessages;
import com.velvinex.lib.item.ItemBuilder;
import com.velvinex.lib.util.SoundHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Items;

/**
 * Bulk actions: the actions the mod already performs on many players or entities at once, each
 * listed only when the viewer holds its own permission: maintenance mode (switching it on kicks
 * everyone who cannot open the panel) and the ground clean-up with its countdown.
 */
public class BulkActionsMenu extends PagedMenu {

    /** The clean-up countdown, the same as the {@code cleanground} command's default. */
    private static final int CLEAN_SECONDS = 30;

    /**
     * With two values, any row that is not MAINTENANCE is CLEAN_GROUND, which renderEntry and
     * onEntryClick rely on.
     */
    private enum Action { MAINTENANCE, CLEAN_GROUND }

    public static void open(ServerPlayer admin) {
        admin.openMenu(new SimpleMenuProvider((id, inv, p) -> new BulkActionsMenu(id, inv, (ServerPlayer) p),
                PanelTitles.of(LanguageHelper.getText("bulk.title", admin))));
    }

    /**
     * A viewer with only CLEAN_GROUND gets [CLEAN_GROUND], so index 0 is the hopper.
     */
    private final List<Action> rows = new ArrayList<>();

    public BulkActionsMenu(int id, Inventory playerInv, ServerPlayer admin) {
        super(id, playerInv, admin);
        load();
        rebuild();
    }

    /** Fills {@link #rows} with the actions the viewer may run. */
    private void load() {
        // Cleared first, so a repeated call cannot list an action twice.
        rows.clear();
        if (AdminPermissions.MAINTENANCE.check(admin)) rows.add(Action.MAINTENANCE);
        if (AdminPermissions.CLEAN_GROUND.check(admin)) rows.add(Action.CLEAN_GROUND);
    }

    @Override
    protected int contentSize() {
        return rows.size();
    }

    @Override
    protected String emptyMessageKey() {
        return "bulk.none";
    }

    @Override
    protected void renderEntry(int index, int slot) {
        if (rows.get(index) == Action.MAINTENANCE) {
            // Iron door in red while maintenance is on, oak door in green while it is off.
            boolean on = QolActions.isMaintenance();
            getContainer().setItem(slot, ItemBuilder.of(on ? Items.IRON_DOOR : Items.OAK_DOOR)
                    .name(Component.literal((on ? "§c" : "§a") + t("bulk.maintenance")))
                    .addLore(Component.literal("§7" + t(on ? "maintenance.state_on" : "maintenance.state_off")))
                    .addLore(Component.literal("§8" + t("bulk.maintenance.hint")))
                    .build());
        } else {
            getContainer().setItem(slot, ItemBuilder.of(Items.HOPPER)
                    .name(Component.literal("§e" + t("bulk.cleanground")))
                    .addLore(Component.literal("§8" + t("bulk.cleanground.hint")
                            .replace("%count%", String.valueOf(CLEAN_SECONDS))))
                    .build());
        }
    }

    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        MinecraftServer server = admin.level().getServer();
        if (server == null) return;
        // Each action checks its own permission again, as its command does.
        if (rows.get(index) == Action.MAINTENANCE) {
            if (!AdminPermissions.MAINTENANCE.check(admin)) return;
            // The new state is the opposite of the current one; the number QolActions returns
            // fills %count% in the on or off message.
            boolean on = !QolActions.isMaintenance();
            int kicked = QolActions.setMaintenance(admin, server, on, null);
            admin.sendSystemMessage(ArcadiaMessages.success(t(on ? "maintenance.on" : "maintenance.off")
                    .replace("%count%", Integer.toString(kicked))));
        } else {
            if (!AdminPermissions.CLEAN_GROUND.check(admin)) return;
            // A false return sends the cleanground.busy error and plays the error sound, and skips
            // the redraw below.
            if (!QolActions.scheduleCleanGround(admin, server, CLEAN_SECONDS)) {
                admin.sendSystemMessage(ArcadiaMessages.error(t("cleanground.busy")));
                SoundHelper.error(admin);
                return;
            }
        }
        SoundHelper.playAt(admin, SoundHelper.CLICK);
        // Redrawn first, then this menu is passed to PanelLayoutSync, since the toggle flag in
        // panelLayout follows the maintenance state that just changed.
        rebuild();
        PanelLayoutSync.send(admin, this);
    }

    @Override
    public PanelLayout panelLayout() {
        var b = PanelLayout.builder().back(SLOT_BACK).prev(SLOT_PREV).next(SLOT_NEXT);
        // The toggle uses the row's index in rows, e.g. toggle(0, true) when maintenance is first
        // and on; a viewer without MAINTENANCE gets -1 and no toggle.
        int i = rows.indexOf(Action.MAINTENANCE);
        if (i >= 0) b.toggle(i, QolActions.isMaintenance());
        return b.build();
    }

    private String t(String key) {
        return LanguageHelper.getText(key, admin);
    }
}
