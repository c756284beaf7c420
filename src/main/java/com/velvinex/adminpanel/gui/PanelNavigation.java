/*
 * Builds the navigation rail that links the admin panel's menus, from one ordered table of
 * destinations. Each destination carries a permission, an availability predicate, an opener and
 * the menu classes it owns. forPlayer filters that table per viewer and puts favourites first,
 * while canOpen and open repeat the same filtering plus the base panel gate, so a request for a
 * hidden entry is refused. idFor runs the other way, mapping the currently open menu back to a
 * rail id for highlighting. Every availability predicate is evaluated through safe, so a throwing
 * compat check hides its entry instead of failing the whole rail.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.AdminPanelMod;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.ArcadiaEcosystem;
import com.velvinex.adminpanel.util.CorpseCompat;
import com.velvinex.adminpanel.util.FTBTeamsReader;
import com.velvinex.adminpanel.util.HologramsCompat;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.PanelFavourites;
import com.velvinex.adminpanel.util.WarpsCompat;
import com.velvinex.adminpanel.util.WaystonesCompat;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Cross-menu destinations offered in the panel's navigation rail.
 *
 * <p>Every destination pairs a permission check with the predicate that the target feature is
 * actually available, so the rail only shows buttons the viewer may press and that lead somewhere.
 */
public final class PanelNavigation {

    /**
     * Each constant's lower-cased name becomes the suffix of a translation key, so MODERATION is
     * shown under the text of "nav.category.moderation"; renaming a constant changes which key is
     * looked up.
     */
    private enum Category { PLAYERS, MODERATION, SERVER, WORLD, STAFF, ARCADIA }

    /**
     * @param screens the menus belonging to this destination — used to decide which entry is
     *                currently open. The first class is the destination's main screen; the rest
     *                are its sub-menus.
     */
    private record Destination(
            String id,
            Category category,
            String labelKey,
            Item icon,
            AdminPermissions perm,
            Predicate<ServerPlayer> available,
            Consumer<ServerPlayer> open,
            List<Class<?>> screens) {}

    /**
     * Availability predicate for destinations that do not depend on an optional mod; it ignores
     * the player and accepts everyone who passes the permission check.
     */
    private static final Predicate<ServerPlayer> ALWAYS = p -> true;

    /**
     * Shorthand constructor that turns the trailing varargs into an immutable list; the order of
     * the classes matters because idFor treats index 0 as the main screen and every later class as
     * a sub-menu.
     */
    private static Destination d(String id, Category c, String key, Item icon,
                                 AdminPermissions perm, Predicate<ServerPlayer> available,
                                 Consumer<ServerPlayer> open, Class<?>... screens) {
        return new Destination(id, c, key, icon, perm, available, open, List.of(screens));
    }

    /** Order here is the order shown in the rail (favourites are listed first, in this same order). */
    private static final List<Destination> ALL = List.of(
            d("players",    Category.PLAYERS, "nav.players",   Items.PLAYER_HEAD,           AdminPermissions.OPEN,           ALWAYS,                          AdminPanelMenu::open,
                    AdminPanelMenu.class, PlayerDetailMenu.class, PlayerToolsMenu.class, InventoryEditMenu.class,
                    HistoryMenu.class, NotesMenu.class, DeathSnapshotMenu.class, InventoryBackupMenu.class,
                    DisguiseMenu.class, TemplatesMenu.class, WarnListMenu.class, ArcadiaPlayerMenu.class,
                    BackpacksMenu.class, BlockDisguiseMenu.class, ChainMenu.class),
            d("sessions",   Category.PLAYERS, "sessions.title", Items.CLOCK,                 AdminPermissions.SESSIONS,       ALWAYS,                          SessionsMenu::open, SessionsMenu.class),
            d("afk",        Category.PLAYERS, "afk.title",     Items.BED.red(),             AdminPermissions.AFK,            ALWAYS,                          AfkListMenu::open, AfkListMenu.class),
            d("radar",      Category.PLAYERS, "radar.title",   Items.COMPASS,               AdminPermissions.RADAR,          ALWAYS,                          RadarMenu::open, RadarMenu.class),
            d("teams",      Category.PLAYERS, "team.list.title", Items.BANNER.white(),      AdminPermissions.TEAMS,          p -> FTBTeamsReader.isAvailable(), TeamListMenu::open, TeamListMenu.class, TeamDetailMenu.class),
            d("whitelist",  Category.PLAYERS, "whitelist.title", Items.PAPER,               AdminPermissions.WHITELIST,      ALWAYS,                          WhitelistMenu::open, WhitelistMenu.class),
            d("bans",       Category.MODERATION, "banlist.title", Items.DYE.red(),          AdminPermissions.BAN,            ALWAYS,                          BanListMenu::open, BanListMenu.class),
            d("jails",      Category.MODERATION, "jail.overview.title", Items.IRON_BARS,    AdminPermissions.JAIL,           ALWAYS,                          JailListMenu::open, JailListMenu.class),
            d("watchlist",  Category.MODERATION, "watchlist.title", Items.ENDER_EYE,        AdminPermissions.WATCHLIST,      ALWAYS,                          WatchlistMenu::open, WatchlistMenu.class),
            d("reports",    Category.MODERATION, "reports.title", Items.WRITABLE_BOOK,      AdminPermissions.REPORTS,        ALWAYS,                          ReportsMenu::open, ReportsMenu.class),
            d("finditem",   Category.MODERATION, "finditem.title", Items.SPYGLASS,          AdminPermissions.FIND_ITEM,      ALWAYS,                          FindItemMenu::open, FindItemMenu.class),
            d("audit",      Category.MODERATION, "tools.audit", Items.WRITABLE_BOOK,        AdminPermissions.AUDIT,          ALWAYS,                          p -> AuditLogMenu.open(p, null, null), AuditLogMenu.class),
            d("alts",       Category.MODERATION, "alts.title",  Items.SKELETON_SKULL,        AdminPermissions.ALTS,           ALWAYS,                          AltGroupsMenu::open, AltGroupsMenu.class),
            d("clientmods", Category.MODERATION, "clientmods.title", Items.COMMAND_BLOCK,   AdminPermissions.CLIENT_MODS,     ALWAYS,                          ClientModsMenu::openOverview, ClientModsMenu.class),
            d("anticheat",  Category.MODERATION, "anticheat.menu.title", Items.SPYGLASS,    AdminPermissions.ANTICHEAT,      ALWAYS,                          AntiCheatMenu::openOverview, AntiCheatMenu.class),
            d("allowedmods",Category.MODERATION, "allowedmods.title", Items.DYE.lime(),     AdminPermissions.ANTICHEAT_MANAGE,ALWAYS,                         AllowedModsMenu::open, AllowedModsMenu.class),
            d("bulk",       Category.MODERATION, "bulk.title",   Items.SHULKER_SHELL,       AdminPermissions.BULK,           ALWAYS,                          BulkActionsMenu::open, BulkActionsMenu.class),
            d("status",     Category.SERVER, "status.title",   Items.BEACON,                AdminPermissions.SERVER_STATUS,  ALWAYS,                          ServerStatusMenu::open, ServerStatusMenu.class),
            d("performance",Category.SERVER, "perf.title",     Items.CLOCK,                 AdminPermissions.PERFORMANCE,    ALWAYS,                          LagPanelMenu::open, LagPanelMenu.class),
            d("profiler",   Category.SERVER, "profiler.title", Items.RECOVERY_COMPASS,      AdminPermissions.PERFORMANCE,    ALWAYS,                          ProfilerMenu::open, ProfilerMenu.class, ProfilerHistoryMenu.class),
            d("announce",   Category.SERVER, "announce.title", Items.GOAT_HORN,             AdminPermissions.ANNOUNCE,       ALWAYS,                          AnnounceMenu::open, AnnounceMenu.class),
            d("world",      Category.WORLD, "world.title",     Items.GRASS_BLOCK,           AdminPermissions.WORLD,          ALWAYS,                          WorldControlMenu::open, WorldControlMenu.class),
            d("census",     Category.WORLD, "census.title",    Items.EGG,                   AdminPermissions.PERFORMANCE,    ALWAYS,                          CensusMenu::open, CensusMenu.class),
            d("corpses",    Category.WORLD, "corpses.title",   Items.SKELETON_SKULL,        AdminPermissions.DEATH_RESTORE,  p -> CorpseCompat.isLoaded(),    CorpsesMenu::open, CorpsesMenu.class),
            d("chunks",     Category.WORLD, "chunks.title",    Items.FILLED_MAP,            AdminPermissions.CHUNKS,         ALWAYS,                          ChunkBrowserMenu::open, ChunkBrowserMenu.class),
            d("waystones",  Category.WORLD, "waystones.title", Items.LODESTONE,             AdminPermissions.WAYSTONES,      p -> WaystonesCompat.isLoaded(),  WaystonesMenu::open, WaystonesMenu.class),
            d("warps",      Category.WORLD, "warps.title",     Items.ENDER_PEARL,           AdminPermissions.WARPS,          p -> WarpsCompat.isLoaded(),      WarpsMenu::open, WarpsMenu.class),
            d("holograms",  Category.WORLD, "holograms.title", Items.ARMOR_STAND,           AdminPermissions.HOLOGRAMS,      p -> HologramsCompat.isLoaded(),  HologramsMenu::open, HologramsMenu.class, HologramEditMenu.class),
            d("tools",      Category.STAFF, "nav.tools",       Items.BEACON,                AdminPermissions.OPEN,           ALWAYS,                          StaffToolsMenu::open, StaffToolsMenu.class, ChainListMenu.class),
            d("items",      Category.STAFF, "items.title",     Items.CHEST,                 AdminPermissions.GIVE_ITEM,      ALWAYS,                          ItemBrowserMenu::openForSelf, ItemBrowserMenu.class),
            d("summon",     Category.STAFF, "summon.title",    Items.ZOMBIE_SPAWN_EGG,      AdminPermissions.SUMMON,         ALWAYS,                          SummonMenu::openForSelf, SummonMenu.class),
            d("access",     Category.STAFF, "tools.access",    Items.NAME_TAG,              AdminPermissions.OPEN,           ALWAYS,                          p -> StaffAccessMenu.open(p, p), StaffAccessMenu.class),
            d("arcadia",    Category.ARCADIA, "arcadia.server.title", Items.NETHER_STAR,    AdminPermissions.ARCADIA_VIEW,   p -> ArcadiaEcosystem.any(),     ArcadiaServerMenu::open, ArcadiaServerMenu.class)
    );

    /**
     * Only static members, so instantiation is blocked.
     */
    private PanelNavigation() {}

    /** Entries visible to {@code player}. Favourites come first — flagged with a leading ★ and
        grouped under the favourites category; everything else follows in registration order,
        grouped by category. */
    public static List<PanelLayout.NavEntry> forPlayer(ServerPlayer player) {
        // Ids the player has pinned; entries are matched by destination id, so an id that is no
        // longer in ALL simply never matches.
        java.util.Set<String> favs = PanelFavourites.setOf(player.getUUID());
        // Resolved once outside the loop because every pinned entry shares the same category
        // heading.
        String favLabel = LanguageHelper.getText("nav.category.favourites", player);
        List<PanelLayout.NavEntry> pinned = new java.util.ArrayList<>();
        List<PanelLayout.NavEntry> rest = new java.util.ArrayList<>();
        for (Destination d : ALL) {
            // A destination is hidden if the permission fails, if its predicate returns false, or
            // if the predicate throws, since safe turns the exception into false.
            if (!d.perm().check(player) || !safe(d.available(), player)) continue;
            String label = LanguageHelper.getText(d.labelKey(), player);
            // The icon is sent as its registry key string, for example "minecraft:clock" for the
            // sessions entry.
            String icon = BuiltInRegistries.ITEM.getKey(d.icon()).toString();
            // A pinned entry loses its own category and is grouped under the favourites heading
            // with a star before its label.
            if (favs.contains(d.id())) {
                pinned.add(new PanelLayout.NavEntry(d.id(), "★ " + label, icon, favLabel));
            } else {
                // Unpinned entries are grouped by their own category, for example "bans" with
                // Category.MODERATION gets the text of "nav.category.moderation".
                rest.add(new PanelLayout.NavEntry(d.id(), label, icon,
                        LanguageHelper.getText("nav.category." + d.category().name().toLowerCase(Locale.ROOT), player)));
            }
        }
        // Both lists were filled in ALL order, so pinned entries keep table order among themselves
        // and come before all unpinned ones.
        List<PanelLayout.NavEntry> out = new java.util.ArrayList<>(pinned.size() + rest.size());
        out.addAll(pinned);
        out.addAll(rest);
        return out;
    }

    /**
     * Whether {@code player} may open destination {@code id} right now.
     */
    public static boolean canOpen(ServerPlayer player, String id) {
        // Re-check the base panel gate before any destination-specific permission.
        if (!AdminPanelMod.canOpenAdminPanel(player)) return false;
        // Linear scan; the first destination with this id decides the answer.
        for (Destination d : ALL) {
            if (d.id().equals(id)) {
                return d.perm().check(player) && safe(d.available(), player);
            }
        }
        // An id that matches no destination is never openable.
        return false;
    }

    /** Plain (un-styled) label for {@code id}, or the id itself if it is unknown. */
    public static String labelOf(ServerPlayer player, String id) {
        // Returns the translated label without the star that forPlayer adds to favourites; an
        // unknown id is echoed back unchanged.
        for (Destination d : ALL) if (d.id().equals(id)) return LanguageHelper.getText(d.labelKey(), player);
        return id;
    }

    /** Re-sends the panel layout for {@code player}'s open menu. */
    public static void resend(ServerPlayer player) {
        // Without an open menu there is nothing to attach a layout to, so the call does nothing.
        if (player.containerMenu != null) PanelLayoutSync.send(player, player.containerMenu);
    }

    /**
     * The rail id that should be highlighted while {@code menu} is open, or {@code ""} if it is
     * not part of a destination. A destination's main screen reports the bare id; one of its
     * sub-menus reports {@code id + "/"}.
     */
    public static String idFor(AbstractContainerMenu menu) {
        // Destinations are scanned in table order and their screens in list order, and the first
        // isInstance match wins, so subclasses also count as matches. For example, a
        // PlayerDetailMenu sits at index 1 of "players" and reports "players/", while
        // AdminPanelMenu at index 0 reports "players".
        for (Destination d : ALL) {
            List<Class<?>> ss = d.screens();
            for (int i = 0; i < ss.size(); i++) {
                if (ss.get(i).isInstance(menu)) return i == 0 ? d.id() : d.id() + "/";
            }
        }
        // A menu owned by no destination gets an empty id, meaning no rail entry is highlighted.
        return "";
    }

    /**
     * Validates that {@code player} may open destination {@code id} and does so.
     * No-op if the id is unknown, no longer available, or not permitted.
     */
    public static void open(ServerPlayer player, String id) {
        // The base panel gate is checked before any lookup, so a player without panel access
        // cannot open any destination by id.
        if (!AdminPanelMod.canOpenAdminPanel(player)) return;
        for (Destination d : ALL) {
            if (!d.id().equals(id)) continue;
            // Permission and availability are checked again here because the rail the client
            // clicked may have been built before the player's permissions or the loaded mods
            // changed.
            if (!d.perm().check(player) || !safe(d.available(), player)) return;
            // Close the current menu before opening the destination.
            player.closeContainer();
            // The destination's opener receives only the player; entries that need more arguments
            // wrap them in a lambda, for example audit opens with two null arguments and access
            // passes the player twice.
            d.open().accept(player);
            // Stops after the first matching id; an unknown id leaves the loop without closing or
            // opening anything.
            return;
        }
    }

    /** Guards a compat-mod availability predicate so one bad hook can't take the rail down. */
    private static boolean safe(Predicate<ServerPlayer> test, ServerPlayer player) {
        // Only RuntimeException is caught, so an Error raised by a predicate still propagates to
        // the caller.
        try {
            return test.test(player);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
