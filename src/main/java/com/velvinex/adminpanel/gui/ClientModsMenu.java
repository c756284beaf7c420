/*
 * Lists every online player's client as the server sees it: one skull card each, with the declared
 * brand and, when there is one, the first client-family entry from that player's suspicion log.
 * The player list is copied and sorted once, in the constructor, and the paged parent calls
 * contentSize and renderEntry to draw each page. Clicks go one of two ways: a left click opens the
 * anticheat log, and a right click adds the reported mods to the allowed list. The extra controls
 * add an info card and a link to the allowed-mods page, and both slots are declared to the client
 * in panelLayout.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.anticheat.AllowedMods;
import com.velvinex.adminpanel.anticheat.AntiCheatHooks;
import com.velvinex.adminpanel.anticheat.Detection;
import com.velvinex.adminpanel.anticheat.SuspicionLog;
import com.velvinex.adminpanel.util.AdminAction;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.RecordStore;
import com.velvinex.adminpanel.util.SkullCache;
import com.velvinex.lib.ArcadiaMessages;
import com.velvinex.lib.item.ItemBuilder;
import com.velvinex.lib.util.SoundHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Items;

/**
 * Client mods: what the server knows of each online player's client, namely the brand it declared
 * and the last client-check report (a cheat brand, mods or channels, a spoofed or refused pack).
 * A click opens that player's anticheat log, a right click allows the mods reported for that player
 * (ANTICHEAT_MANAGE); the allowed mods (ANTICHEAT_MANAGE) open from slot 51.
 */
public class ClientModsMenu extends PagedMenu {

    /**
     * The info card and the allowed-mods link, also registered in panelLayout as the info and link
     * slots.
     */
    private static final int SLOT_INFO = 47;
    private static final int SLOT_ALLOWED = 51;

    /** Online players, by name, as of the last rebuild. */
    private List<ServerPlayer> players = List.of();

    /**
     * Each open builds a fresh menu, so the player list and sort order are taken anew every time.
     */
    public static void openOverview(ServerPlayer admin) {
        admin.openMenu(new SimpleMenuProvider((id, inv, p) -> new ClientModsMenu(id, inv, (ServerPlayer) p),
                PanelTitles.of(LanguageHelper.getText("clientmods.title", admin))));
    }

    public ClientModsMenu(int id, Inventory playerInv, ServerPlayer admin) {
        super(id, playerInv, admin);
        // A mutable copy, so that it can be sorted; this class never reassigns it, so players who
        // join later appear only after the menu is reopened.
        players = new ArrayList<>(admin.level().getServer().getPlayerList().getPlayers());
        // Sorting ignores case, so "alex" comes before "Bob" and not after "Zed".
        players.sort(Comparator.comparing(p -> p.getName().getString(), String.CASE_INSENSITIVE_ORDER));
        // Must follow the list fill, because rebuild reads contentSize and renderEntry.
        rebuild();
    }

    @Override
    protected int contentSize() {
        return players.size();
    }

    @Override
    protected String emptyMessageKey() {
        return "clientmods.empty";
    }

    @Override
    protected void renderEntry(int index, int slot) {
        ServerPlayer p = players.get(index);
        // An empty brand shows the no-brand text; otherwise the brand replaces %brand% in the
        // template.
        String brand = AntiCheatHooks.brandOf(p);
        ItemBuilder b = ItemBuilder.of(SkullCache.createSkull(p.getUUID(), p.getName().getString()))
                .name(Component.literal("§e" + p.getName().getString()))
                .addLore(Component.literal("§7" + (brand.isEmpty() ? t("clientmods.nobrand")
                        : t("clientmods.brand").replace("%brand%", brand))));
        // The newest client-check report: its evidence names the brand, mods or channels seen.
        for (RecordStore.Entry<SuspicionLog.Suspicion> e : SuspicionLog.forPlayer(p.getUUID())) {
            // Entries of other families are skipped, and the break below stops at the first client
            // entry, so at most one report's three lines are added.
            if (!Detection.Family.CLIENT.id().equals(e.payload().family())) continue;
            // An id that no detection matches is shown raw rather than as a translated label.
            Detection d = Detection.byId(e.payload().detection());
            b.addLore(Component.literal("§c" + (d == null ? e.payload().detection() : t(d.labelKey()))))
                    .addLore(Component.literal("§f" + e.payload().evidence()))
                    .addLore(Component.literal("§8" + date(e.createdAt())));
            break;
        }
        // Each hint appears only for admins whose click would act: the log needs ANTICHEAT, and
        // allowing needs ANTICHEAT_MANAGE plus at least one reported mod.
        if (AdminPermissions.ANTICHEAT.check(admin)) b.addLore(Component.literal("§8" + t("anticheat.menu.open")));
        if (AdminPermissions.ANTICHEAT_MANAGE.check(admin) && !AntiCheatHooks.reportedModsOf(p).isEmpty()) {
            b.addLore(Component.literal("§8" + t("clientmods.allow")));
        }
        getContainer().setItem(slot, b.build());
    }

    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        ServerPlayer p = players.get(index);
        // Button 1 is the right click; without ANTICHEAT_MANAGE it does nothing and does not fall
        // through to opening the log.
        if (button == 1) {
            if (AdminPermissions.ANTICHEAT_MANAGE.check(admin)) allowMods(p);
            return;
        }
        // A left click needs ANTICHEAT; without it the click is ignored silently.
        if (!AdminPermissions.ANTICHEAT.check(admin)) return;
        SoundHelper.playAt(admin, SoundHelper.CLICK);
        AntiCheatMenu.openPlayer(admin, p.getUUID(), p.getName().getString());
    }

    /** Allows each mod reported for {@code p} that is not allowed yet, as the allowed-mods page removes one. */
    private void allowMods(ServerPlayer p) {
        // The flag makes the success sound play once, however many mods were added.
        boolean added = false;
        for (String id : AntiCheatHooks.reportedModsOf(p)) {
            // A mod already allowed is skipped with no audit and no message; e.g. with mods a and
            // b reported and a allowed, only b is recorded and announced.
            if (!AllowedMods.add(id)) continue;
            AuditManager.recordServer(admin, AdminAction.CLIENT_MODS, "allowed mod added: " + id);
            admin.sendSystemMessage(ArcadiaMessages.info(t("allowedmods.added").replace("%mod%", id)));
            added = true;
        }
        if (added) SoundHelper.success(admin);
    }

    @Override
    protected void renderExtraControls() {
        // Whether declared mod lists and channels are judged at all (engine and CHEAT_MOD on).
        getContainer().setItem(SLOT_INFO, ItemBuilder.of(Items.PAPER)
                .name(Component.literal("§b" + t("clientmods.title")))
                .addLore(Component.literal("§7" + t(AntiCheatHooks.ownsModAlerts() ? "clientmods.checked" : "clientmods.unchecked")))
                .build());
        // The link is drawn only for managers; the click handler checks the permission again
        // before acting.
        if (AdminPermissions.ANTICHEAT_MANAGE.check(admin)) {
            getContainer().setItem(SLOT_ALLOWED, ItemBuilder.of(Items.DYE.lime())
                    .name(Component.literal("§a" + t("allowedmods.title")))
                    .addLore(Component.literal("§7" + t("allowedmods.hint"))).build());
        }
    }

    @Override
    protected void onExtraControlClick(int slot, int button, ContainerInput clickType) {
        // Clicks on the info card or any other extra slot are ignored.
        if (slot != SLOT_ALLOWED || !AdminPermissions.ANTICHEAT_MANAGE.check(admin)) return;
        SoundHelper.playAt(admin, SoundHelper.CLICK);
        AllowedModsMenu.open(admin);
    }

    @Override
    public PanelLayout panelLayout() {
        // The layout tells the client which slots hold navigation, the info card and the link.
        return PanelLayout.builder().back(SLOT_BACK).prev(SLOT_PREV).next(SLOT_NEXT)
                .info(SLOT_INFO).link(SLOT_ALLOWED).build();
    }

    private String t(String key) {
        return LanguageHelper.getText(key, admin);
    }
}
