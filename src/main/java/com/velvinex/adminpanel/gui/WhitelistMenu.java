/*
 * Shows the server whitelist in a paged chest menu and lets an admin edit it. The constructor
 * builds the filtered list through onQuery and then renders it. Content indices 0 and 1 are the
 * toggle and the add button, and any index i of at least 2 maps to shown[i - 2], so the paging in
 * the superclass sees shown.size() + 2 entries. Clicks are gated by the WHITELIST permission, and
 * removing an entry takes two clicks on it, tracked in pendingRemove, which every new query
 * clears. Adding closes the menu, reads a name from chat and then opens a fresh menu, and each
 * toggle, add or remove is audited and followed by a sync request.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.event.ChatListener;
import com.velvinex.adminpanel.util.AccessSync;
import com.velvinex.adminpanel.util.AdminAction;
import com.velvinex.adminpanel.util.AdminConfig;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.SkullCache;
import com.velvinex.lib.ArcadiaMessages;
import com.velvinex.lib.item.ItemBuilder;
import com.velvinex.lib.util.SoundHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.UserNameToIdResolver;
import net.minecraft.server.players.UserWhiteList;
import net.minecraft.server.players.UserWhiteListEntry;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Items;

/**
 * A short whitelist list: on/off, add by name (through chat), a list with removal.
 * Page 0 starts with the toggle and the add button, then the players;
 * the search filters the list by part of the name.
 */
public class WhitelistMenu extends SearchablePagedMenu {

    /** The toggle and the add button, at the start of the list on page 0. */
    private static final int FIXED = 2;

    /** Whitelist profiles for the current query (with the filter applied). */
    private List<NameAndId> shown = List.of();
    /** Index of the entry awaiting confirmation of its removal; -1 if nothing awaits confirmation. */
    private int pendingRemove = -1;

    /**
     * A new menu instance is built on every call, so the list and page always start from the
     * server's current whitelist; addByName relies on this to show its result.
     */
    public static void open(ServerPlayer admin) {
        admin.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new WhitelistMenu(id, inv, (ServerPlayer) p),
                PanelTitles.of(LanguageHelper.getText("whitelist.title", admin))));
    }

    /**
     * onQuery must run before rebuild, because rendering and contentSize both read shown.
     */
    public WhitelistMenu(int id, Inventory playerInv, ServerPlayer admin) {
        super(id, playerInv, admin);
        onQuery();
        rebuild();
    }

    /**
     * Profiles on the whitelist, ordered by name.
     */
    static List<NameAndId> profiles(MinecraftServer server) {
        // Entries with no user profile are skipped, and the sort ignores case and treats a null
        // name as an empty string, so it sorts first; for example "bob" and "Alice" come out as
        // Alice, bob.
        List<NameAndId> out = new ArrayList<>();
        for (var entry : server.getPlayerList().getWhiteList().getEntries()) {
            var gp = entry.getUser();
            if (gp != null) out.add(gp);
        }
        out.sort(Comparator.comparing(
                gp -> gp.name() == null ? "" : gp.name().toLowerCase(Locale.ROOT)));
        return out;
    }

    @Override
    protected void onQuery() {
        MinecraftServer server = admin.level().getServer();
        var all = server == null ? List.<NameAndId>of() : profiles(server);
        // The filter is a case-insensitive substring match: "ali" matches both "Alice" and
        // "Kalif", an empty query keeps every profile, and a profile with no name never matches a
        // non-empty query.
        var q = query.toLowerCase(Locale.ROOT);
        shown = q.isEmpty() ? all
                : all.stream().filter(gp -> gp.name() != null
                        && gp.name().toLowerCase(Locale.ROOT).contains(q)).toList();
        // Indices shift whenever the list changes, so a kept pending index could point the
        // confirming click at a different player.
        pendingRemove = -1;
    }

    private boolean enabled() {
        MinecraftServer s = admin.level().getServer();
        return s != null && s.getPlayerList().isUsingWhitelist();
    }

    @Override
    protected int contentSize() {
        // Example: 5 shown profiles give 7 entries with indices 0 to 6, and index 2 renders
        // shown[0].
        return shown.size() + FIXED;
    }

    @Override
    protected void renderEntry(int index, int slot) {
        MinecraftServer server = admin.level().getServer();
        if (index == 0) {
            // Whitelist toggle.
            boolean on = enabled();
            // Enforcement is only displayed here; no click in this menu changes it.
            boolean enforce = server != null && server.isEnforceWhitelist();
            getContainer().setItem(slot, ItemBuilder.of(on ? Items.IRON_DOOR : Items.OAK_DOOR)
                    .name(Component.literal((on ? "§a" : "§7") + t("whitelist.switch")
                            + " §f" + t(on ? "misc.on" : "misc.off")))
                    .addLore(Component.literal("§7" + t(on ? "whitelist.switch.on" : "whitelist.switch.off")))
                    .addLore(Component.literal("§7" + t("whitelist.enforce") + " §f"
                            + t(enforce ? "misc.yes" : "misc.no")))
                    .addLore(Component.literal(AccessSync.active() && AdminConfig.get().accessSyncWhitelist
                            ? "§b" + t("whitelist.synced") : "§8" + t("whitelist.local")))
                    .addLore(Component.literal("§8" + t(on ? "whitelist.click.off" : "whitelist.click.on")))
                    .build());
        } else if (index == 1) {
            getContainer().setItem(slot, ItemBuilder.of(Items.WRITABLE_BOOK)
                    .name(Component.literal("§a" + t("whitelist.add")))
                    .addLore(Component.literal("§7" + t("whitelist.add.hint")))
                    .addLore(Component.literal("§8" + t("whitelist.count").replace("%count%",
                            String.valueOf(server == null ? 0
                                    : server.getPlayerList().getWhiteList().getEntries().size()))))
                    .build());
        } else {
            NameAndId gp = shown.get(index - FIXED);
            boolean online = server != null && gp.id() != null
                    && server.getPlayerList().getPlayer(gp.id()) != null;
            // pendingRemove stores the content index, which includes the FIXED offset, not the
            // position in shown.
            boolean confirming = pendingRemove == index;
            var b = ItemBuilder.of(SkullCache.createSkull(gp.id(), gp.name()))
                    .name(Component.literal((online ? "§a" : "§f") + gp.name()))
                    .addLore(Component.literal("§8" + gp.id()));
            b.addLore(Component.literal(confirming
                    ? "§c" + t("whitelist.remove.confirm")
                    : "§8" + t("whitelist.remove.hint")));
            getContainer().setItem(slot, b.build());
        }
    }

    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        // The permission is checked on every click rather than only when the menu opens, so a
        // revoked permission stops edits in a menu that is already open.
        if (!AdminPermissions.WHITELIST.check(admin)) return;
        MinecraftServer server = admin.level().getServer();
        if (server == null) return;

        if (index == 0) {
            // Toggle: switching on at once kicks players not on the list.
            boolean on = !enabled();
            server.setUsingWhitelist(on);
            if (on) server.kickUnlistedPlayers();
            AuditManager.recordServer(admin, AdminAction.WHITELIST, on ? "on" : "off");
            AccessSync.requestSync();
            SoundHelper.playAt(admin, SoundHelper.CLICK);
            refresh();
            return;
        } else if (index == 1) {
            // Adding by name: the name is typed in chat.
            ChatListener.ask(admin, t("whitelist.add.prompt"), WhitelistMenu::addByName);
            // Closing the container frees the admin to type in chat; addByName reopens the menu
            // once the reply is handled.
            admin.closeContainer();
            return;
        } else {
            int i = index - FIXED;
            if (i < 0 || i >= shown.size()) return;
            // A first click marks the entry and redraws it with the confirm lore, and a click on
            // another entry moves the mark there; only a second click on the same index reaches
            // the removal below.
            if (pendingRemove != index) { // A double click guards against removing by accident.
                pendingRemove = index;
                rebuild();
                return;
            }
            NameAndId gp = shown.get(i);
            UserWhiteList list = server.getPlayerList().getWhiteList();
            list.remove(gp);
            // Unlisted players are kicked right after the removal, so the player just removed is
            // among those checked.
            server.kickUnlistedPlayers();
            admin.sendSystemMessage(ArcadiaMessages.success(
                    t("whitelist.removed").replace("%player%", String.valueOf(gp.name()))));
            AuditManager.record(admin, AdminAction.WHITELIST, gp.id(), gp.name(), "remove");
            AccessSync.requestSync();
            SoundHelper.playAt(admin, SoundHelper.CLICK);
            onQuery(); // The removed player may have dropped out of the current query.
            refresh();
            return;
        }
    }

    /**
     * rebuild redraws the slots, and the layout is sent again because its toggle state depends on
     * whether the whitelist is on.
     */
    private void refresh() {
        rebuild();
        PanelLayoutSync.send(admin, this);
    }

    /**
     * This runs as a chat callback after the menu has closed, so it checks the server and
     * permission again itself; it reopens the menu on every path except when the server is missing
     * or the permission fails.
     */
    private static void addByName(ServerPlayer admin, String typed) {
        MinecraftServer server = admin.level().getServer();
        String name = typed.trim();
        if (server == null || !AdminPermissions.WHITELIST.check(admin)) return;
        // Names must be 1 to 16 letters, digits or underscores, so "Bob Smith" fails on the space
        // and gets an error message, while an empty reply just reopens the menu.
        if (name.isEmpty() || !name.matches("[A-Za-z0-9_]{1,16}")) {
            if (!name.isEmpty()) admin.sendSystemMessage(ArcadiaMessages.error(
                    LanguageHelper.getText("whitelist.bad_name", admin).replace("%player%", name)));
            open(admin);
            return;
        }
        // The profile is taken from the server's name cache.
        UserNameToIdResolver cache = server.services().nameToIdCache();
        if (cache == null) { // No cache: back to the list as it is.
            open(admin);
            return;
        }
        // The lookup uses only the name cache, so a name not found there is reported as unknown
        // and nothing is added.
        Optional<NameAndId> found = cache.get(name);
        if (found.isEmpty()) {
            admin.sendSystemMessage(ArcadiaMessages.error(
                    LanguageHelper.getText("whitelist.unknown", admin).replace("%player%", name)));
        } else {
            NameAndId gp = found.get();
            UserWhiteList list = server.getPlayerList().getWhiteList();
            // A name that is already listed only gets an info message, with no audit entry and no
            // sync request.
            if (list.isWhiteListed(gp)) {
                admin.sendSystemMessage(ArcadiaMessages.info(
                        LanguageHelper.getText("whitelist.already", admin)
                                .replace("%player%", gp.name())));
            } else {
                list.add(new UserWhiteListEntry(gp));
                admin.sendSystemMessage(ArcadiaMessages.success(
                        LanguageHelper.getText("whitelist.added", admin).replace("%player%", gp.name())));
                AuditManager.record(admin, AdminAction.WHITELIST, gp.id(), gp.name(), "add");
                AccessSync.requestSync();
            }
        }
        open(admin);
    }

    @Override
    public PanelLayout panelLayout() {
        var b = PanelLayout.builder().back(SLOT_BACK).prev(SLOT_PREV).next(SLOT_NEXT).serverSearch()
                .searchHint(t("whitelist.search")).help(t("help.whitelist"));
        // On page 0 the players section starts at FIXED, after the toggle and the add button, and
        // slot 0 carries the toggle state; other pages hold only players.
        if (page == 0) {
            b.section(0, t("whitelist.section.settings"))
             .section(FIXED, t("whitelist.section.players"))
             .toggle(0, enabled());
        } else {
            b.section(0, t("whitelist.section.players"));
        }
        return b.build();
    }

    /**
     * Shorthand for text localized for the admin viewing this menu.
     */
    private String t(String key) { return LanguageHelper.getText(key, admin); }
}
