/*
 * Lists the server's warps, filtered by a case-insensitive name search, and adds a create entry at
 * content index 0 for admins holding WARPS_MANAGE. onQuery rebuilds the filtered rows and clears
 * any armed delete. renderEntry and onEntryClick both turn a content index into a row by
 * subtracting fixed(), so they agree on the create-entry offset. Left-click records a back
 * position, closes the menu and teleports. Right-click arms a row, and a second right-click
 * deletes it, then refreshes the list and resends the layout. Creating a warp goes through a chat
 * prompt whose reply reopens the menu.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.event.ChatListener;
import com.velvinex.adminpanel.util.AdminAction;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.BackManager;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.WarpsCompat;
import com.velvinex.lib.ArcadiaMessages;
import com.velvinex.lib.item.ItemBuilder;
import com.velvinex.lib.util.SoundHelper;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Items;

/**
 * The warp browser: search, a leading create slot for WARPS_MANAGE holders, one row per warp
 * with dimension + position, click to teleport, right-click (arm → confirm) to delete.
 */
public class WarpsMenu extends SearchablePagedMenu {

    /**
     * Filtered snapshot of the warps; a row's position is its content index minus fixed().
     */
    private List<WarpsCompat.Warp> rows = List.of();
    /** Index of the row armed for deletion, or -1. Right-click again on it to confirm. */
    private int pendingDelete = -1;

    public static void open(ServerPlayer admin) {
        admin.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new WarpsMenu(id, inv, (ServerPlayer) p),
                PanelTitles.of(LanguageHelper.getText("warps.title", admin))));
    }

    public WarpsMenu(int id, Inventory playerInv, ServerPlayer admin) {
        super(id, playerInv, admin);
        // The rows must be filled before the first rebuild renders them.
        onQuery();
        rebuild();
    }

    private boolean canManage() {
        return AdminPermissions.WARPS_MANAGE.check(admin);
    }

    /** Entries taken by the create button (one for WARPS_MANAGE holders). */
    private int fixed() {
        return canManage() ? 1 : 0;
    }

    @Override
    protected void onQuery() {
        // Matching is a lowercase substring test, so the query "Spa" matches both "spawn" and
        // "myspa".
        String q = query.toLowerCase(Locale.ROOT);
        List<WarpsCompat.Warp> all = WarpsCompat.list();
        rows = q.isEmpty() ? all
                : all.stream().filter(w -> w.name().toLowerCase(Locale.ROOT).contains(q)).toList();
        // Any armed index pointed into the old list, so it is dropped whenever the rows change.
        pendingDelete = -1;
    }

    @Override
    protected int contentSize() {
        return rows.size() + fixed();
    }

    @Override
    protected void renderEntry(int index, int slot) {
        // With WARPS_MANAGE, index 0 is the create button and warps start at 1; without it, index
        // 0 is the first warp.
        if (index < fixed()) {
            getContainer().setItem(slot, ItemBuilder.of(Items.DYE.lime())
                    .name(Component.literal("§a" + t("warps.create")))
                    .addLore(Component.literal("§7" + t("warps.create.hint")))
                    .build());
            return;
        }
        // For example, index 3 for a manager reads rows.get(2).
        WarpsCompat.Warp w = rows.get(index - fixed());
        ItemBuilder b = ItemBuilder.of(Items.ENDER_PEARL)
                .name(Component.literal("§d" + w.name()))
                .addLore(Component.literal("§7" + shortDim(w.dimension()) + " §8· §7"
                        + w.pos().getX() + ", " + w.pos().getY() + ", " + w.pos().getZ()))
                .addLore(Component.literal("§8" + t("warps.click.tp")));
        if (canManage()) {
            b.addLore(Component.literal(pendingDelete == index
                    ? "§c" + t("warps.delete.confirm")
                    : "§8" + t("warps.click.delete")));
        }
        getContainer().setItem(slot, b.build());
    }

    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        if (!AdminPermissions.WARPS.check(admin)) return; // re-checked every click
        if (index < fixed()) {
            // Ask for the warp name in chat; the reply re-checks WARPS_MANAGE and reopens the menu.
            ChatListener.ask(admin, t("warps.create.prompt"), (p, name) -> {
                if (!AdminPermissions.WARPS_MANAGE.check(p)) return;
                // A reply such as " Spawn_1 " becomes "spawn_1" and passes the pattern; "my warp"
                // fails on the space, and anything over 32 characters fails too.
                String clean = name.trim().toLowerCase(Locale.ROOT);
                if (!clean.matches("[a-z0-9_\\-]{1,32}")) {
                    // A blank reply is skipped with no error message, though the menu still
                    // reopens below.
                    if (!clean.isEmpty()) {
                        p.sendSystemMessage(ArcadiaMessages.error(
                                LanguageHelper.getText("warps.bad_name", p)));
                    }
                } else if (WarpsCompat.create(p, clean)) {
                    p.sendSystemMessage(ArcadiaMessages.success(
                            LanguageHelper.getText("warps.created", p).replace("%name%", clean)));
                    AuditManager.recordServer(p, AdminAction.WARP, "create " + clean);
                }
                // Reopens whether the name was rejected, creation failed or it succeeded.
                open(p);
            });
            // Closes the menu so the admin can type the reply in chat.
            admin.closeContainer();
            return;
        }
        WarpsCompat.Warp w = rows.get(index - fixed());
        if (button == 1) {
            if (!canManage()) return;
            // The first right-click only arms the row; right-clicking another row moves the arm
            // there, and only a second click on the same row deletes.
            if (pendingDelete != index) {
                pendingDelete = index;
                rebuild();
                return;
            }
            if (WarpsCompat.delete(w.name())) {
                admin.sendSystemMessage(ArcadiaMessages.success(
                        t("warps.deleted").replace("%name%", w.name())));
                AuditManager.recordServer(admin, AdminAction.WARP, "delete " + w.name());
            }
            // onQuery also resets pendingDelete, and the layout is resent because the list has
            // changed.
            onQuery(); rebuild();
            PanelLayoutSync.send(admin, this);
            return;
        }
        // The back position is pushed before the close and teleport, even when the teleport then
        // fails.
        BackManager.push(admin);
        admin.closeContainer();
        if (WarpsCompat.teleport(admin, w.name())) {
            SoundHelper.playAt(admin, SoundHelper.TELEPORT);
        }
    }

    @Override
    public PanelLayout panelLayout() {
        PanelLayout.Builder b = PanelLayout.builder()
                .back(SLOT_BACK).prev(SLOT_PREV).next(SLOT_NEXT)
                .serverSearch()
                .searchHint(t("warps.search"))
                .help(t("help.warps"));
        // Section headers appear only on page 0: "new" over the create slot and "all" at the first
        // warp.
        if (page == 0) {
            if (fixed() > 0) b.section(0, t("warps.section.new"));
            b.section(fixed(), t("warps.section.all"));
        }
        return b.build();
    }

    private static String shortDim(String id) {
        // "minecraft:the_nether" gives "the_nether"; an id with no colon is returned unchanged.
        int colon = id.indexOf(':');
        return colon >= 0 ? id.substring(colon + 1) : id;
    }

    private String t(String key) {
        return LanguageHelper.getText(key, admin);
    }
}
