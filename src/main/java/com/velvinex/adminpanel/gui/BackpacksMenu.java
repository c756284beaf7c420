/*
 * Shows a target player's backpacks in a paged chest menu at two depths. With no index it lists
 * the known backpacks. With an index it loads that backpack's stored contents and shows two action
 * cells ahead of the item stacks. Each change of depth closes the container and opens a fresh menu
 * through openBackpack, so the viewing index is fixed for the life of an instance, and the
 * constructor loads the list, then the opened backpack, then renders. Taking, deleting, giving and
 * inserting all go through BackpackCompat and are written to the audit log, and contents are
 * re-read from storage before redrawing.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.AdminAction;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.BackpackCompat;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.lib.ArcadiaMessages;
import com.velvinex.lib.item.ItemBuilder;
import com.velvinex.lib.util.SoundHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * Backpack inspector. Two depths in one chest: the owner's known backpacks,
 * then one opened backpack's contents — where staff can give the backpack
 * back, insert the held item, take into inventory or delete. Delete is the
 * right click.
 */
public class BackpacksMenu extends PagedMenu {

    /**
     * Container slot where renderExtraControls draws the opened backpack's summary; the same slot
     * is handed to the panel layout as its summary cell.
     */
    private static final int SLOT_SUMMARY = 46;

    /** The two action cells that sit ahead of a backpack's contents. */
    private static final int ACTION_CELLS = 2;
    /**
     * These are content indexes, not container slots: in the opened view, item n of openedItems
     * sits at index n + ACTION_CELLS.
     */
    private static final int CELL_GIVE    = 0;
    private static final int CELL_INSERT  = 1;

    private final UUID target;
    private final String targetName;
    /** Index into {@link #known} being inspected, or null for the list. */
    @Nullable private final Integer viewing;

    /**
     * Filled once in the constructor and never reordered, because viewing is an index into it that
     * is passed between menu instances.
     */
    private final List<BackpackCompat.Known> known = new ArrayList<>();
    /**
     * Non-null only when viewing is in range and the read succeeded; every method uses this, not
     * viewing, to choose between the list and the opened view, so a failed read shows the list
     * even though viewing is set.
     */
    @Nullable private BackpackCompat.Stored opened;
    /**
     * Decoded from opened's contents; stays empty when no server is reachable, which shows only
     * the two action cells.
     */
    private List<BackpackCompat.Entry> openedItems = List.of();

    /** Two-step confirmation for giving the backpack back to its owner. */
    private boolean confirmGive = false;

    public static void open(ServerPlayer admin, UUID target, String targetName) {
        // A null index opens the list depth.
        openBackpack(admin, target, targetName, null);
    }

    public static void openBackpack(ServerPlayer admin, UUID target, String targetName,
                                    @Nullable Integer index) {
        // The menu is built by the provider lambda when the container opens, and the title is
        // resolved in the admin's language.
        admin.openMenu(new SimpleMenuProvider(
            (id, inv, player) -> new BackpacksMenu(id, inv, (ServerPlayer) player, target, targetName, index),
            PanelTitles.of(LanguageHelper.getText("backpacks.title", admin) + ": " + targetName)));
    }

    public BackpacksMenu(int id, Inventory playerInv, ServerPlayer admin,
                         UUID target, String targetName, @Nullable Integer index) {
        super(id, playerInv, admin);
        this.target = target;
        this.targetName = targetName;
        this.viewing = index;
        // The lookup is by the target's name, not by the UUID.
        this.known.addAll(BackpackCompat.listFor(targetName));
        // Must run before rebuild, since contentSize and renderEntry read opened and openedItems.
        loadOpened();
        rebuild();
    }

    private void loadOpened() {
        opened = null;
        openedItems = List.of();
        // An out-of-range index, e.g. 3 when only 3 backpacks are known, leaves the menu in the
        // list view instead of throwing.
        if (viewing == null || viewing < 0 || viewing >= known.size()) return;
        opened = BackpackCompat.read(known.get(viewing).uuid());
        if (opened != null && admin.level().getServer() != null) {
            openedItems = BackpackCompat.readItems(opened.contents(), admin.level().getServer().registryAccess());
        }
    }

    @Override protected int contentSize() {
        // For example, an opened backpack with 5 stacks gives 7 entries, while a list of 4 known
        // backpacks gives 4.
        return opened != null ? ACTION_CELLS + openedItems.size() : known.size();
    }
    @Override protected String emptyMessageKey() {
        // Checked first, so the missing-mod message wins over an empty list.
        if (!BackpackCompat.isLoaded()) return "backpacks.mod_absent";
        return opened != null ? "backpacks.empty" : "backpacks.none";
    }

    @Override protected void renderEntry(int index, int slot) {
        if (opened != null) {
            if (index == CELL_GIVE) {
                getContainer().setItem(slot, ItemBuilder
                    .of(Items.SHULKER_BOX)
                    .name(Component.literal("§a" + LanguageHelper.getText("backpacks.give", admin)))
                    .addLore(Component.literal("§7" + targetName))
                    .addLore(Component.literal(confirmGive
                        ? "§c" + LanguageHelper.getText("misc.confirm", admin)
                        : "§8" + LanguageHelper.getText("backpacks.give.hint", admin)))
                    .build());
                return;
            }
            if (index == CELL_INSERT) {
                getContainer().setItem(slot, ItemBuilder
                    .of(Items.HOPPER)
                    .name(Component.literal("§e" + LanguageHelper.getText("backpacks.insert", admin)))
                    .addLore(Component.literal("§8" + LanguageHelper.getText("backpacks.insert.hint", admin)))
                    .build());
                return;
            }
            // For example, index 4 maps to the third stack, openedItems.get(2).
            int itemIndex = index - ACTION_CELLS;
            if (itemIndex >= openedItems.size()) return;
            ItemStack stack = openedItems.get(itemIndex).stack();
            ItemBuilder item = ItemBuilder.of(stack.copy());
            // Take and delete hints are shown only to admins who pass the same INV_EDIT check that
            // onEntryClick requires.
            if (AdminPermissions.INV_EDIT.check(admin)) {
                item.addLore(Component.literal("§e" + LanguageHelper.getText("backpacks.take", admin)));
                item.addLore(Component.literal("§c" + LanguageHelper.getText("backpacks.delete", admin)));
            }
            getContainer().setItem(slot, item.build());
            return;
        }
        if (index >= known.size()) return;
        BackpackCompat.Known row = known.get(index);
        // recreate can return an empty stack, in which case a plain chest stands in as the icon.
        ItemStack icon = BackpackCompat.recreate(row);
        ItemBuilder item = (icon.isEmpty() ? ItemBuilder.of(Items.CHEST) : ItemBuilder.of(icon))
            .name(Component.literal("§6" + (row.name() == null || row.name().isBlank()
                ? LanguageHelper.getText("backpacks.one", admin) : row.name())))
            .addLore(Component.literal("§8" + row.uuid().toString().substring(0, 8)))
            .addLore(Component.literal("§7" + LanguageHelper.getText("backpacks.last_open", admin)
                + " §f" + date(row.lastTime())))
            .addLore(Component.literal("§a" + LanguageHelper.getText("backpacks.click_open", admin)));
        getContainer().setItem(slot, item.build());
    }

    @Override protected void onEntryClick(int index, int button, ContainerInput clickType) {
        if (opened == null) {
            if (index < 0 || index >= known.size()) return;
            // viewing is final, so descending into a backpack closes this container and opens a
            // new menu with the index rather than changing state in place.
            admin.closeContainer();
            openBackpack(admin, target, targetName, index);
            return;
        }

        // In the opened view every action, including give and insert, requires INV_EDIT.
        if (!AdminPermissions.INV_EDIT.check(admin)) {
            admin.sendSystemMessage(ArcadiaMessages.error(
                LanguageHelper.getText("error.no_permission", admin)));
            SoundHelper.error(admin);
            return;
        }

        if (index == CELL_GIVE) { giveBack(); return; }
        if (index == CELL_INSERT) { insertHeld(); return; }

        int itemIndex = index - ACTION_CELLS;
        if (itemIndex < 0 || itemIndex >= openedItems.size()) return;
        BackpackCompat.Entry entry = openedItems.get(itemIndex);
        // Copied before removal so the count and name for the audit text, and the stack handed to
        // the admin, do not depend on the entry after removeItem runs.
        ItemStack taken = entry.stack().copy();
        boolean destroy = button == 1; // right-click deletes
        String what = taken.getCount() + "x " + taken.getHoverName().getString();

        // Removal happens first; if it fails, nothing is given, dropped or logged.
        if (!BackpackCompat.removeItem(opened, entry)) {
            SoundHelper.error(admin);
            return;
        }
        if (destroy) {
            AuditManager.record(admin, AdminAction.INV_EDIT, target, targetName,
                "backpack " + opened.uuid() + ": deleted " + what);
        } else {
            // Inventory.add shrinks the stack by what fits, so any remainder, or the whole stack
            // on failure, is dropped at the admin's position.
            if (!admin.getInventory().add(taken) || !taken.isEmpty()) admin.drop(taken, false);
            AuditManager.record(admin, AdminAction.INV_EDIT, target, targetName,
                "backpack " + opened.uuid() + ": took " + what);
        }
        // Re-reading keeps the displayed indexes aligned with what is now stored.
        refreshOpened();
    }

    /**
     * Keeps the previous opened record if the re-read returns null, but still decodes its contents
     * and redraws.
     */
    private void refreshOpened() {
        if (opened == null) return;
        BackpackCompat.Stored reread = BackpackCompat.read(opened.uuid());
        if (reread != null) opened = reread;
        if (admin.level().getServer() != null) {
            openedItems = BackpackCompat.readItems(opened.contents(), admin.level().getServer().registryAccess());
        }
        rebuild();
    }

    @Override public PanelLayout panelLayout() {
        return PanelLayout.builder().back(SLOT_BACK).prev(SLOT_PREV).next(SLOT_NEXT).summary(SLOT_SUMMARY).build();
    }

    @Override protected void renderExtraControls() {
        // Only the opened view has a summary; the index check guards against a list that no longer
        // holds that entry.
        if (opened == null || viewing == null || viewing >= known.size()) return;
        BackpackCompat.Known row = known.get(viewing);
        getContainer().setItem(SLOT_SUMMARY, ItemBuilder
            .of(Items.CHEST)
            .name(Component.literal("§6" + (row.name() == null || row.name().isBlank()
                ? LanguageHelper.getText("backpacks.one", admin) : row.name())))
            .addLore(Component.literal("§8" + row.uuid()))
            .addLore(Component.literal("§7" + openedItems.size() + " "
                + LanguageHelper.getText("backpacks.stacks", admin)))
            .addLore(Component.literal("§7" + LanguageHelper.getText("backpacks.last_open", admin)
                + " §f" + date(row.lastTime())))
            .build());
    }

    /**
     * The summary cell is display only, so its clicks are ignored.
     */
    @Override protected void onExtraControlClick(int slot, int button, ContainerInput clickType) {}

    // ----- actions -------------------------------------------------------

    /** Hand the whole backpack back to its owner — only when they're online. */
    private void giveBack() {
        // A missing or out-of-range index makes the give action do nothing.
        if (viewing == null || viewing >= known.size()) return;
        BackpackCompat.Known row = known.get(viewing);
        // The first click only arms the confirmation and redraws the hint in red; the second click
        // performs the give and disarms it whether it succeeds or fails.
        if (!confirmGive) {
            confirmGive = true;
            rebuild();
            return;
        }
        confirmGive = false;
        // Builds a backpack item from the listed row; an empty result means no item can be
        // rebuilt, so nothing is handed over.
        ItemStack stack = BackpackCompat.recreate(row);
        if (stack.isEmpty()) {
            admin.sendSystemMessage(ArcadiaMessages.error(
                LanguageHelper.getText("backpacks.give.unknown_item", admin)));
            SoundHelper.error(admin);
            rebuild();
            return;
        }
        MinecraftServer mcServer = admin.level().getServer();
        // The owner must be online, because the item goes straight into their live inventory.
        ServerPlayer owner = mcServer == null ? null : mcServer.getPlayerList().getPlayer(target);
        if (owner == null) {
            admin.sendSystemMessage(ArcadiaMessages.error(
                LanguageHelper.getText("backpacks.offline", admin)));
            SoundHelper.error(admin);
            rebuild();
            return;
        }
        // Same overflow rule as taking an item: whatever does not fit is dropped at the owner's
        // position.
        if (!owner.getInventory().add(stack) || !stack.isEmpty()) owner.drop(stack, false);
        AuditManager.record(admin, AdminAction.INV_EDIT, target, targetName,
            "backpack " + row.uuid() + ": given back to owner");
        admin.sendSystemMessage(ArcadiaMessages.success(
            LanguageHelper.getText("backpacks.give.done", admin).replace("%player%", targetName)));
        SoundHelper.success(admin);
        rebuild();
    }

    /** Stuff the held item into the backpack. */
    private void insertHeld() {
        if (opened == null) return;
        ItemStack held = admin.getMainHandItem();
        if (held.isEmpty()) {
            admin.sendSystemMessage(ArcadiaMessages.error(
                LanguageHelper.getText("backpacks.insert_empty", admin)));
            SoundHelper.error(admin);
            return;
        }
        // The copy is what gets inserted, so the held stack stays untouched unless the insert
        // succeeds.
        ItemStack copy = held.copy();
        if (admin.level().getServer() != null
            && BackpackCompat.insertItem(opened, copy, admin.level().getServer().registryAccess())) {
            // The hand is emptied only after a successful insert, and the audit uses the copy's
            // count because held is now zero.
            held.setCount(0);
            AuditManager.record(admin, AdminAction.INV_EDIT, target, targetName,
                "backpack " + opened.uuid() + ": inserted " + copy.getCount() + "x "
                    + copy.getHoverName().getString());
            refreshOpened();
        } else {
            admin.sendSystemMessage(ArcadiaMessages.error(
                LanguageHelper.getText("backpacks.insert_failed", admin)));
            SoundHelper.error(admin);
        }
    }

    // ----- navigation ----------------------------------------------------

    @Override protected void goBack() {
        admin.closeContainer();
        if (opened != null) {
            // From an opened backpack, back returns to the list for the same owner.
            open(admin, target, targetName); // back to the backpack list
            return;
        }
        MinecraftServer mcServer = admin.level().getServer();
        // Tells the player tools menu whether the target is currently on the server.
        boolean online = mcServer != null && mcServer.getPlayerList().getPlayer(target) != null;
        PlayerToolsMenu.open(admin, target, targetName, online);
    }
}
