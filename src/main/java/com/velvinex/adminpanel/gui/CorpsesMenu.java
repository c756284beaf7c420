/*
 * Lists corpse entities that CorpseCompat.find returns, optionally limited to one player's
 * corpses, as pages of skull icons on top of PagedMenu. The list is fetched once in the
 * constructor and never refreshed while the menu is open. Clicking an entry teleports the admin
 * just above the corpse, if they have permission and the corpse still exists, and writes an audit
 * entry. The back button returns to StaffToolsMenu.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.AdminAction;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.BackManager;
import com.velvinex.adminpanel.util.CorpseCompat;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.lib.item.ItemBuilder;
import com.velvinex.lib.util.SoundHelper;

import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/** Corpses found through the corpse compat layer; click one to teleport next to it. */
public class CorpsesMenu extends PagedMenu {

    /**
     * Passes a null player, so the list is not filtered by owner.
     */
    public static void open(ServerPlayer admin) {
        open(admin, null);
    }

    /** Optionally limits the list to the corpses of one player. */
    public static void open(ServerPlayer admin, @Nullable String player) {
        admin.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new CorpsesMenu(id, inv, (ServerPlayer) p, player),
                PanelTitles.of(LanguageHelper.getText("corpses.title", admin))));
    }

    private final List<CorpseCompat.Body> rows;

    public CorpsesMenu(int id, Inventory playerInv, ServerPlayer admin, @Nullable String player) {
        super(id, playerInv, admin);
        MinecraftServer server = admin.level().getServer();
        // Rows are fetched before rebuild because contentSize and renderEntry read them. With no
        // server the list stays empty, and the menu shows the corpses.empty message.
        this.rows = server == null ? List.of() : CorpseCompat.find(server, player);
        rebuild();
    }

    @Override
    protected int contentSize() {
        return rows.size();
    }

    @Override
    protected String emptyMessageKey() {
        return "corpses.empty";
    }

    @Override
    protected void renderEntry(int index, int slot) {
        CorpseCompat.Body body = rows.get(index);
        // The entity's level and coordinates are read at draw time, and the (int) casts truncate
        // toward zero.
        Entity e = body.entity();
        getContainer().setItem(slot, ItemBuilder.of(Items.SKELETON_SKULL)
                .name(Component.literal("§e" + body.name()))
                .addLore(Component.literal("§7" + e.level().dimension().identifier() + " §f"
                        + (int) e.getX() + " " + (int) e.getY() + " " + (int) e.getZ()))
                .addLore(Component.literal("§8" + LanguageHelper.getText("corpses.click", admin)))
                .build());
    }

    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        // Without teleport permission the click is silently ignored.
        if (!AdminPermissions.TELEPORT.check(admin)) return;
        CorpseCompat.Body body = rows.get(index);
        Entity e = body.entity();
        // The corpse may have been removed since the list was fetched, and then the click does
        // nothing.
        if (e.isRemoved() || !(e.level() instanceof ServerLevel level)) return;
        // Saved before the move, so the recorded position is where the admin stood before
        // teleporting.
        BackManager.push(admin);
        admin.closeContainer();
        // Lands the admin half a block above the corpse's Y.
        admin.teleportTo(level, e.getX(), e.getY() + 0.5, e.getZ(), Set.of(),
                admin.getYRot(), admin.getXRot(), true);
        SoundHelper.playAt(admin, SoundHelper.TELEPORT);
        // Unlike the census, the audit entry records the corpse's owner and name as the target.
        AuditManager.record(admin, AdminAction.TELEPORT, body.owner(), body.name(), "corpse");
    }

    @Override
    protected void goBack() {
        StaffToolsMenu.open(admin);
    }
}
