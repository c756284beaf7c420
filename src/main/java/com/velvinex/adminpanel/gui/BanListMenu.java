/*
 * Builds the merged ban list, draws it at once, then asks BridgeCompat for its active bans; when
 * they arrive, the callback turns them into UserBanListEntry objects, stores them in bridged and
 * reloads and redraws. load merges the server's unexpired bans with bridge bans whose UUID is not
 * already listed, then sorts them by creation date. A right-click with the BAN permission calls
 * BanManager.unban, drops that user from bridged at once, reloads, and reads the bridge again.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.BanManager;
import com.velvinex.adminpanel.util.BridgeCompat;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.SkullCache;
import com.velvinex.lib.ArcadiaMessages;
import com.velvinex.lib.item.ItemBuilder;
import com.velvinex.lib.util.SoundHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.UserBanListEntry;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;

/**
 * The server's ban list, newest first: name, reason, by whom, when and until when, with the
 * punishment bridge's active bans when it keeps them instead of the server's list.
 * Right-click lifts a ban (BAN), as {@link BanManager#unban} does for the undo.
 */
public class BanListMenu extends PagedMenu {

    public static void open(ServerPlayer admin) {
        admin.openMenu(new SimpleMenuProvider((id, inv, p) -> new BanListMenu(id, inv, (ServerPlayer) p),
                PanelTitles.of(LanguageHelper.getText("banlist.title", admin))));
    }

    /**
     * The merged list being drawn, replaced on each reload.
     */
    private List<UserBanListEntry> bans;
    /** The bridge's active bans, as last read (read asynchronously). */
    private List<UserBanListEntry> bridged = List.of();

    public BanListMenu(int id, Inventory playerInv, ServerPlayer admin) {
        super(id, playerInv, admin);
        bans = load();
        rebuild();
        // Called after the first rebuild, so the server's own list shows at once and the bridge's
        // bans are added when the callback runs.
        loadBridged();
    }

    /** Reads the bridge's bans (when it can list them) and redraws with them. */
    private void loadBridged() {
        // When the bridge cannot list bans, bridged stays empty and only the server's list is
        // shown.
        if (admin.level().getServer() == null || !BridgeCompat.canListBans()) return;
        BridgeCompat.loadActiveBans(admin.level().getServer(), list -> {
            List<UserBanListEntry> out = new ArrayList<>();
            for (BridgeCompat.ActiveBan b : list) {
                // An expiry of zero or less becomes a null expiry, which renderEntry shows as
                // permanent.
                out.add(new UserBanListEntry(new NameAndId(b.uuid(), b.name()), new Date(b.createdAt()), b.actor(),
                        b.expiresAt() > 0 ? new Date(b.expiresAt()) : null, b.reason()));
            }
            // The whole list is replaced and merged again by load, so repeated reads never pile up
            // duplicates.
            bridged = out;
            bans = load();
            rebuild();
        });
    }

    private List<UserBanListEntry> load() {
        if (admin.level().getServer() == null) return List.of();
        List<UserBanListEntry> out = new ArrayList<>(admin.level().getServer().getPlayerList().getBans().getEntries());
        // Only the server's entries are filtered here; the bridge's entries are added after this
        // step.
        out.removeIf(UserBanListEntry::hasExpired);
        // A ban on both lists is shown once.
        for (UserBanListEntry b : bridged) {
            // Matched by UUID; when both lists hold a ban, the server's entry is the one kept.
            if (out.stream().noneMatch(e -> e.getUser().id().equals(b.getUser().id()))) out.add(b);
        }
        // Newest first, with undated entries last: created times 200, null and 100 sort as 200,
        // 100, null.
        out.sort(Comparator.comparing(UserBanListEntry::getCreated,
                Comparator.nullsLast(Comparator.reverseOrder())));
        return out;
    }

    @Override
    protected int contentSize() {
        return bans.size();
    }

    @Override
    protected String emptyMessageKey() {
        return "banlist.none";
    }

    @Override
    protected void renderEntry(int index, int slot) {
        UserBanListEntry ban = bans.get(index);
        NameAndId user = ban.getUser();
        ItemBuilder b = ItemBuilder.of(SkullCache.createSkull(user.id(), user.name()))
                .name(Component.literal("§c" + user.name()))
                .addLore(Component.literal("§f" + ban.getReason()))
                .addLore(Component.literal("§7" + t("reports.by") + " §e" + ban.getSource()));
        // The date line is left out when the ban has no creation time.
        if (ban.getCreated() != null) b.addLore(Component.literal("§8" + date(ban.getCreated().getTime())));
        b.addLore(Component.literal("§7" + (ban.getExpires() == null ? t("jail.permanent")
                : t("banlist.until") + " §f" + date(ban.getExpires().getTime()))));
        b.addLore(Component.literal("§8" + t("banlist.click")));
        getContainer().setItem(slot, b.build());
    }

    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        // Needs a right-click, the BAN permission and a server; anything else does nothing.
        if (button != 1 || !AdminPermissions.BAN.check(admin) || admin.level().getServer() == null) return;
        NameAndId user = bans.get(index).getUser();
        // A false result only plays the error sound; no message is sent.
        if (BanManager.unban(admin, admin.level().getServer(), user.id(), user.name())) {
            SoundHelper.success(admin);
            admin.sendSystemMessage(ArcadiaMessages.success(t("banlist.unbanned").replace("%player%", user.name())));
        } else {
            SoundHelper.error(admin);
        }
        // The lifted ban leaves at once; the bridge's list is read again below.
        bridged = bridged.stream().filter(e -> !e.getUser().id().equals(user.id())).toList();
        // The load comes after the filter above, so the merge cannot bring the lifted ban back
        // from the old bridge copy.
        bans = load();
        rebuild();
        // The callback of this re-read replaces bridged again with the bridge's current bans.
        loadBridged();
    }

    private String t(String key) {
        return LanguageHelper.getText(key, admin);
    }
}
