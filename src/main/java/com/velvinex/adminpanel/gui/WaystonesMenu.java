/*
 * Browses waystones either globally or as one player's view, chosen by whether target is null.
 * onQuery reads every waystone, filters by name and, when the target is online, reorders the list
 * so their discovered waystones come first, setting known and discoveredCount. renderEntry,
 * onEntryClick and panelLayout all read those fields. In player mode a right-click toggles
 * discovery, with a forget needing a second click on the armed row, then the list is refreshed and
 * the layout resent. Other clicks teleport the admin to the waystone's standing spot, and goBack
 * leads to the player tools menu in player mode.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.AdminAction;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.BackManager;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.WaystonesCompat;
import com.velvinex.lib.ArcadiaMessages;
import com.velvinex.lib.item.ItemBuilder;
import com.velvinex.lib.util.SoundHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * The Waystones browser. Two modes sharing this file:
 *  - target == null — the global waystone list.
 *  - target set — that player's view: while they are online, waystones they discovered sort first
 *    under their own section header; right-click toggles a discovery (forgetting needs a confirming
 *    second right-click). Toggles for an offline target are ignored.
 *
 * Every row shows dimension and position; left-click teleports the admin to the waystone's standing
 * spot.
 */
public class WaystonesMenu extends SearchablePagedMenu {

    /** Null for the global list. */
    @Nullable
    private final UUID target;
    /**
     * Empty in global mode; used for the title, audit entries and returning to PlayerToolsMenu.
     */
    private final String targetName;

    /**
     * In player mode this is the first discoveredCount discovered entries followed by the rest; in
     * global mode it is the filtered list as returned.
     */
    private List<WaystonesCompat.Info> rows = List.of();
    /** Waystones the target has discovered (empty in global mode or while the target is offline). */
    private Set<UUID> known = Set.of();
    /** Size of the discovered prefix of rows (player mode only). */
    private int discoveredCount;
    /** Index of the row armed for a forget, or -1. Right-click again on it to confirm. */
    private int pendingForget = -1;

    public static void open(ServerPlayer admin) {
        open(admin, null, "");
    }

    public static void open(ServerPlayer admin, @Nullable UUID target, String targetName) {
        admin.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new WaystonesMenu(id, inv, (ServerPlayer) p, target, targetName),
                PanelTitles.of(LanguageHelper.getText("waystones.title", admin)
                        + (target == null ? "" : ": " + targetName))));
    }

    public WaystonesMenu(int id, Inventory playerInv, ServerPlayer admin,
                         @Nullable UUID target, String targetName) {
        super(id, playerInv, admin);
        this.target = target;
        this.targetName = targetName;
        // Fills rows, known and discoveredCount before the first render.
        onQuery();
        rebuild();
    }

    /** The target if they are online right now, else null. */
    @Nullable
    private ServerPlayer targetPlayer() {
        MinecraftServer server = admin.level().getServer();
        // Looked up on every call, so the view switches between player and global ordering as the
        // target logs in or out.
        return target == null || server == null
                ? null : server.getPlayerList().getPlayer(target);
    }

    @Override
    protected void onQuery() {
        MinecraftServer server = admin.level().getServer();
        List<WaystonesCompat.Info> all =
                server == null ? List.of() : WaystonesCompat.all(server);
        String q = query.toLowerCase(Locale.ROOT);
        // An empty query keeps the whole list.
        if (!q.isEmpty()) {
            all = all.stream().filter(w -> w.name().toLowerCase(Locale.ROOT).contains(q)).toList();
        }
        ServerPlayer tp = targetPlayer();
        if (tp == null) {
            rows = all;
            known = Set.of();
            discoveredCount = 0;
        } else {
            // Player view: discovered waystones first, everything else after.
            Set<UUID> k = new HashSet<>();
            // Ids come from the player's full activated list, so known can include waystones that
            // the search filtered out of rows.
            for (WaystonesCompat.Info w : WaystonesCompat.activated(tp)) k.add(w.id());
            List<WaystonesCompat.Info> first = new ArrayList<>();
            List<WaystonesCompat.Info> rest = new ArrayList<>();
            // The partition keeps the original order within each group: [A,B,C,D] with B and D
            // known gives [B,D,A,C] and discoveredCount 2.
            for (WaystonesCompat.Info w : all) {
                (k.contains(w.id()) ? first : rest).add(w);
            }
            discoveredCount = first.size();
            first.addAll(rest);
            rows = first;
            known = k;
        }
        // Indexes refer to the old ordering, so any armed forget is cleared.
        pendingForget = -1;
    }

    @Override
    protected int contentSize() {
        return rows.size();
    }

    @Override
    protected String emptyMessageKey() {
        // An offline target gets its own message.
        return target != null && targetPlayer() == null
                ? "error.player_offline" : "waystones.none";
    }

    @Override
    protected void renderEntry(int index, int slot) {
        WaystonesCompat.Info w = rows.get(index);
        boolean discovered = known.contains(w.id());
        // Global waystones get a lodestone icon and the §b name color; undiscovered ones in player
        // mode are greyed; all others are white.
        ItemBuilder b = ItemBuilder.of(w.global() ? Items.LODESTONE : Items.STONE_BRICKS)
                .name(Component.literal((w.global() ? "§b"
                        : target != null && !discovered ? "§7" : "§f") + w.name()))
                .addLore(Component.literal("§7" + shortDim(w.dimension()) + " §8· §7"
                        + w.pos().getX() + ", " + w.pos().getY() + ", " + w.pos().getZ()));
        if (w.global()) b.addLore(Component.literal("§b" + t("waystones.global")));
        if (w.owner() != null) {
            b.addLore(Component.literal("§7" + t("waystones.owner") + " §f" + ownerName(w.owner())));
        }
        b.addLore(Component.literal("§8" + t("waystones.click.tp")));
        // When the target is offline, known is empty, so every row offers "discover".
        if (target != null && AdminPermissions.WAYSTONES_MANAGE.check(admin)) {
            b.addLore(Component.literal(pendingForget == index
                    ? "§c" + t("waystones.forget.confirm")
                    : "§8" + t(discovered ? "waystones.click.forget" : "waystones.click.discover")));
        }
        getContainer().setItem(slot, b.build());
    }

    /** Owner name from the server's name cache, or a short uuid fallback. */
    private String ownerName(UUID owner) {
        MinecraftServer server = admin.level().getServer();
        if (server != null && server.services().nameToIdCache() != null) {
            // Unresolved owners fall back to the first 8 characters of the uuid string, the part
            // before the first hyphen.
            return server.services().nameToIdCache().get(owner)
                    .map(profile -> profile.name()).orElse(owner.toString().substring(0, 8));
        }
        return owner.toString().substring(0, 8);
    }

    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        if (!AdminPermissions.WAYSTONES.check(admin)) return; // re-checked every click
        WaystonesCompat.Info w = rows.get(index);
        // A right-click in global mode falls through to the teleport below.
        if (button == 1 && target != null) {
            if (!AdminPermissions.WAYSTONES_MANAGE.check(admin)) return;
            // Offline player — nothing to write back to, the click is ignored.
            ServerPlayer tp = targetPlayer();
            if (tp == null) return;
            boolean discovered = known.contains(w.id());
            // Tracing it: the first right-click on a discovered row only arms it; a second
            // right-click on that row reaches setActivated with false. An undiscovered row goes
            // straight to setActivated with true.
            if (discovered && pendingForget != index) {   // forgetting arms; discovering is immediate
                pendingForget = index;
                rebuild();
                return;
            }
            // The audit entry and click sound happen only when the write reports success.
            if (WaystonesCompat.setActivated(tp, w.id(), !discovered)) {
                AuditManager.record(admin, AdminAction.WAYSTONE, target, targetName,
                        (discovered ? "forget " : "discover ") + w.name());
                SoundHelper.playAt(admin, SoundHelper.CLICK);
            }
            // The list is re-sorted either way, so a toggled row moves between the discovered and
            // other groups.
            onQuery(); rebuild();
            PanelLayoutSync.send(admin, this);
            return;
        }
        // Any other click teleports the admin to the waystone.
        ServerLevel level = admin.level().getServer() == null
                ? null : WaystonesCompat.level(admin.level().getServer(), w.dimension());
        // If there is no server or the dimension does not resolve, the click does nothing and no
        // back position is pushed.
        if (level == null) return;
        BlockPos spot = WaystonesCompat.standingSpot(level, w.pos());
        BackManager.push(admin);
        admin.closeContainer();
        // Adding 0.5 centers the admin on the block; the empty set makes the coordinates absolute,
        // and the admin's current rotation is kept.
        admin.teleportTo(level, spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5,
                Set.of(), admin.getYRot(), admin.getXRot(), true);
        SoundHelper.playAt(admin, SoundHelper.TELEPORT);
        AuditManager.recordServer(admin, AdminAction.TELEPORT, "waystone " + w.name());
        admin.sendSystemMessage(ArcadiaMessages.info(
                t("waystones.arrived").replace("%name%", w.name())));
    }

    @Override
    public PanelLayout panelLayout() {
        PanelLayout.Builder b = PanelLayout.builder()
                .back(SLOT_BACK).prev(SLOT_PREV).next(SLOT_NEXT)
                .serverSearch()
                .searchHint(t("waystones.search"))
                .help(t(target == null ? "help.waystones" : "help.waystones_player"));
        // Content index of the first entry on this page.
        int start = page * PAGE_SIZE;
        if (target == null) {
            if (page == 0) b.section(0, t("waystones.section.all"));
        } else {
            // The "discovered" header sits at slot 0 on every page that still holds discovered
            // rows.
            if (discoveredCount > start) b.section(0, t("waystones.section.discovered"));
            // The offset where undiscovered rows begin on this page: with discoveredCount 5, page
            // 0 gives 5; later pages give negative values, so no header.
            int restAt = discoveredCount - start;
            // The header is added only when that boundary falls on this page and at least one
            // undiscovered row exists after it.
            if (restAt >= 0 && restAt < PAGE_SIZE && restAt < rows.size() - start) {
                b.section(restAt, t("waystones.section.other"));
            }
        }
        return b.build();
    }

    @Override
    protected void goBack() {
        if (target == null) {
            admin.closeContainer();
        } else {
            // Passes the target's current online state to the tools menu.
            PlayerToolsMenu.open(admin, target, targetName, targetPlayer() != null);
        }
    }

    private static String shortDim(String id) {
        int colon = id.indexOf(':');
        // Strips the namespace, as in WarpsMenu: "minecraft:overworld" gives "overworld".
        return colon >= 0 ? id.substring(colon + 1) : id;
    }

    private String t(String key) {
        return LanguageHelper.getText(key, admin);
    }
}
