/*
 * Lists what the ecosystem knows about one player as rows grouped into sections: games, auction
 * listings, guard, lootboxes, pets, prestige and spawn. collect appends Row objects to the
 * inherited rows list, and each section appears only when its lookup returns data or its module is
 * present; several parts also need the target online. Action rows carry a permission and a handler
 * that receives the clicking player and the button. Data-changing handlers record an audit entry
 * and then call done. Destructive rows are marked DANGER, and several of them act only on button
 * 1.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.AdminAction;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.ArcadiaEcosystem;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.lib.ArcadiaMessages;
import com.velvinex.lib.permissions.PermissionService;
import com.velvinex.lib.util.SoundHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Items;

/**
 * The admin face of the Arcadia ecosystem for one player.
 *
 * <p>Every line here is backed by {@link ArcadiaEcosystem}.
 */
public class ArcadiaPlayerMenu extends ArcadiaRowsMenu {

    /** Upper bound on the listing rows shown. */
    private static final int MAX_LISTINGS = 30;

    /**
     * The target is looked up by UUID again at each use, because the player may log in or out
     * while the menu is open.
     */
    private final UUID target;
    private final String targetName;

    public static void open(ServerPlayer admin, UUID target, String targetName) {
        admin.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new ArcadiaPlayerMenu(id, inv, (ServerPlayer) p, target, targetName),
                PanelTitles.of(LanguageHelper.getText("arcadia.player.title", admin)
                        + ": " + targetName)));
    }

    public ArcadiaPlayerMenu(int id, Inventory playerInv, ServerPlayer admin, UUID target, String targetName) {
        super(id, playerInv, admin);
        this.target = target;
        this.targetName = targetName;
        // rows must exist before collect, because collect and collectGames only append to it.
        this.rows = new ArrayList<>();
        collect();
        rebuild();
    }

    @Override
    protected void goBack() {
        // Online status is worked out at the moment back is pressed, not taken from when the menu
        // was built.
        boolean online = admin.level().getServer() != null
                && admin.level().getServer().getPlayerList().getPlayer(target) != null;
        PlayerToolsMenu.open(admin, target, targetName, online);
    }

    @Override
    protected String helpText() {
        return t("help.arcadia_player");
    }

    private boolean canManage() {
        // Checked against the menu's owner, admin; it decides which rows and hints are built.
        return AdminPermissions.ARCADIA_MANAGE.check(admin);
    }

    // ==================== COLLECTION ====================

    @Override
    protected void collect() {
        MinecraftServer server = admin.level().getServer();
        // Without a server nothing is collected, and rows stays empty.
        if (server == null) return;
        // This may be null for an offline target; the guard, pet-action, prestige and spawn
        // sections narrow or drop their content in that case.
        ServerPlayer online = server.getPlayerList().getPlayer(target);

        // Games are collected first, so their section leads the list.
        collectGames();

        if (ArcadiaEcosystem.has("arcadia_ah")) {
            String s = t("arcadia.section.ah");
            List<ArcadiaEcosystem.Listing> listings = ArcadiaEcosystem.listings(target);
            // The total covers every listing, even those beyond MAX_LISTINGS that get no row of
            // their own.
            long total = listings.stream().mapToLong(ArcadiaEcosystem.Listing::price).sum();
            rows.add(new ArcadiaRowsMenu.Row(Items.GOLD_INGOT,
                    "§6" + listings.size() + " " + t("arcadia.ah.listings"),
                    List.of("§7" + t("arcadia.ah.total") + " §f" + total,
                            "§7" + t("arcadia.ah.backup_note")),
                    s));
            // One row per listing, up to MAX_LISTINGS.
            for (int i = 0; i < Math.min(MAX_LISTINGS, listings.size()); i++) {
                ArcadiaEcosystem.Listing l = listings.get(i);
                // Minutes left, clamped at zero for expired listings. 150 minutes shows "2 h"
                // through integer division, and 45 shows "45 min".
                long left = Math.max(0L, l.expiresAt() - System.currentTimeMillis()) / 60000L;
                List<String> lore = new ArrayList<>();
                lore.add("§7" + t("arcadia.ah.price") + " §f" + l.price());
                lore.add("§7" + t("arcadia.ah.expires") + " §f" + (left >= 60 ? left / 60 + " h" : left + " min"));
                if (canManage()) lore.add("§8" + t("arcadia.ah.remove.hint"));
                ArcadiaRowsMenu.Row listing = new ArcadiaRowsMenu.Row(Items.PAPER, "§e" + l.item(),
                        lore, s, AdminPermissions.ARCADIA_MANAGE,
                        !canManage() ? null : (p, b) -> {
                            // Removal acts only on button 1; any other button does nothing.
                            if (b != 1) return;
                            // The audit entry and refresh happen only when removeListing reports
                            // success.
                            if (ArcadiaEcosystem.removeListing(p, l.id(), t("arcadia.ah.remove.reason"))) {
                                AuditManager.record(p, AdminAction.ARCADIA, target, targetName,
                                        "ah: listing removed " + l.id());
                                done(p);
                            }
                        });
                // The DANGER mark goes only on listings that carry a removal handler.
                rows.add(canManage() ? listing.as(PanelLayout.Kind.DANGER) : listing);
            }
        }

        ArcadiaEcosystem.GuardInfo guard = ArcadiaEcosystem.guard(server, target);
        // A null guard result drops the whole guard section.
        if (guard != null) {
            String s = t("arcadia.section.guard");
            List<String> lore = new ArrayList<>();
            // Zone and bypass are shown only for an online target; offline, a partial-data note
            // replaces them, while the whitelist count is always shown.
            if (online != null) {
                lore.add("§7" + t("arcadia.guard.zone") + " §f"
                        + (guard.zone() == null ? t("arcadia.guard.no_zone") : guard.zone()));
                lore.add("§7" + t("arcadia.guard.bypass") + " "
                        + yesNo(guard.bypass(), t("misc.yes"), t("misc.no")));
            } else {
                lore.add("§7" + t("arcadia.offline_partial"));
            }
            lore.add("§7" + t("arcadia.guard.whitelisted") + " §f" + guard.whitelistedIn());
            rows.add(new ArcadiaRowsMenu.Row(Items.SHIELD, "§b" + t("arcadia.guard.title"), lore, s));
        }

        int openings = ArcadiaEcosystem.lootboxOpenings(target);
        // A negative count drops the lootbox section.
        if (openings >= 0) {
            String s = t("arcadia.section.lootbox");
            rows.add(new ArcadiaRowsMenu.Row(Items.CHEST,
                    "§d" + openings + " " + t("arcadia.lootbox.openings"),
                    List.of("§8" + t("arcadia.lootbox.memory")), s));
            if (canManage()) {
                rows.add(new ArcadiaRowsMenu.Row(Items.CLOCK, "§e" + t("arcadia.lootbox.reset_free"),
                        List.of("§8" + t("arcadia.right_click_confirm")), s,
                        AdminPermissions.ARCADIA_MANAGE, (p, b) -> {
                    if (b != 1) return;
                    // The audit and refresh depend on the reset reporting success; a click on any
                    // button other than 1 returns before this point.
                    if (ArcadiaEcosystem.resetFreeLootboxes(target)) {
                        AuditManager.record(p, AdminAction.ARCADIA, target, targetName,
                                "lootbox: free claims reset");
                        done(p);
                    }
                }).as(PanelLayout.Kind.DANGER));
            }
        }

        ArcadiaEcosystem.PetInfo pet = ArcadiaEcosystem.pets(target);
        if (pet != null) {
            String s = t("arcadia.section.pets");
            List<String> lore = new ArrayList<>();
            // Rarity and bond are listed only while a pet is active; a null rarity shows "?", and
            // the rarity is lowercased with Locale.ROOT.
            if (pet.active() != null) {
                lore.add("§7" + t("arcadia.pets.rarity") + " §f"
                        + (pet.rarity() == null ? "?" : pet.rarity().toLowerCase(Locale.ROOT)));
                lore.add("§7" + t("arcadia.pets.bond") + " §f" + pet.bond());
            }
            lore.add("§7" + t("arcadia.pets.duel") + " " + yesNo(pet.inDuel(), t("misc.yes"), t("misc.no")));
            rows.add(new ArcadiaRowsMenu.Row(Items.BONE,
                    "§a" + (pet.active() == null ? t("arcadia.pets.none") : pet.active()), lore, s));
            // Opens the pet history through the arcadia_pets command, run with gamemaster permission.
            if (online != null && canManage()) {
                rows.add(new ArcadiaRowsMenu.Row(Items.WRITABLE_BOOK, "§b" + t("arcadia.pets.history"),
                        List.of("§8" + t("arcadia.open.hint")), s,
                        AdminPermissions.ARCADIA_MANAGE, (p, b) -> {
                    // The player is fetched again at click time, and the command uses the live
                    // profile's name.
                    ServerPlayer live = server.getPlayerList().getPlayer(target);
                    if (live == null) return;
                    // The container closes before the command runs, and the history-link handler
                    // neither calls done nor checks the result.
                    p.closeContainer();
                    server.getCommands().performPrefixedCommand(
                            p.createCommandSourceStack().withPermission(LevelBasedPermissionSet.GAMEMASTER),
                            "arcadia_pets history " + live.getGameProfile().name());
                    AuditManager.record(p, AdminAction.ARCADIA, target, targetName, "pets: history opened");
                }).as(PanelLayout.Kind.LINK));
            }
            // Recall needs the target online, an active pet at collect time, and the manage
            // permission.
            if (online != null && pet.active() != null && canManage()) {
                rows.add(new ArcadiaRowsMenu.Row(Items.LEAD, "§e" + t("arcadia.pets.recall"),
                        List.of("§8" + t("arcadia.pets.recall.hint")), s,
                        AdminPermissions.ARCADIA_MANAGE, (p, b) -> {
                    ServerPlayer live = server.getPlayerList().getPlayer(target);
                    if (live == null) return;
                    // The live player from the click-time lookup is passed, not the instance
                    // captured during collect.
                    ArcadiaEcosystem.putPetAway(live);
                    AuditManager.record(p, AdminAction.ARCADIA, target, targetName, "pets: recalled");
                    done(p);
                }));
            }
        }

        if (ArcadiaEcosystem.has("arcadia_prestige")) {
            String s = t("arcadia.section.prestige");
            List<String> lore = new ArrayList<>();
            if (online != null) {
                int points = ArcadiaEcosystem.prestigePoints(online);
                // A negative point value is shown as "?", and a null or blank grade as "-".
                lore.add("§7" + t("arcadia.prestige.points") + " §f" + (points < 0 ? "?" : points));
                String grade = PermissionService.getGrade(online);
                lore.add("§7" + t("arcadia.prestige.grade") + " §f"
                        + (grade == null || grade.isBlank() ? "-" : grade));
            } else {
                lore.add("§7" + t("arcadia.offline_partial"));
            }
            rows.add(new ArcadiaRowsMenu.Row(Items.NETHER_STAR, "§d" + t("arcadia.prestige.title"), lore, s));
        }

        // The whole spawn section is dropped for an offline target.
        if (ArcadiaEcosystem.has("arcadia_spawn") && online != null) {
            String s = t("arcadia.section.spawn");
            boolean warmup = ArcadiaEcosystem.hasSpawnWarmup(target);
            rows.add(new ArcadiaRowsMenu.Row(Items.RESPAWN_ANCHOR, "§b" + t("arcadia.spawn.title"), List.of(
                    "§7" + t("arcadia.spawn.in_spawn") + " "
                            + yesNo(ArcadiaEcosystem.inSpawnDimension(online), t("misc.yes"), t("misc.no")),
                    "§7" + t("arcadia.spawn.warmup") + " " + yesNo(warmup, t("misc.yes"), t("misc.no"))), s));
            // Sending to spawn is gated by TELEPORT rather than ARCADIA_MANAGE, and it is audited
            // as a teleport.
            if (AdminPermissions.TELEPORT.check(admin)) {
                rows.add(new ArcadiaRowsMenu.Row(Items.ENDER_PEARL, "§a" + t("arcadia.spawn.send"),
                        List.of("§8" + t("arcadia.spawn.send.hint")), s,
                        AdminPermissions.TELEPORT, (p, b) -> {
                    ServerPlayer live = server.getPlayerList().getPlayer(target);
                    if (live == null) return;
                    // The audit entry and refresh run only when sendToSpawn returns true.
                    if (ArcadiaEcosystem.sendToSpawn(live)) {
                        AuditManager.record(p, AdminAction.TELEPORT, target, targetName, "sent to spawn");
                        done(p);
                    }
                }));
            }
            // The cancel row is offered only while a warmup existed at collect time; its handler
            // acts on any button.
            if (warmup && canManage()) {
                rows.add(new ArcadiaRowsMenu.Row(Items.BARRIER, "§c" + t("arcadia.spawn.cancel"),
                        List.of(), s, AdminPermissions.ARCADIA_MANAGE, (p, b) -> {
                    ArcadiaEcosystem.cancelSpawnWarmup(target);
                    done(p);
                }));
            }
        }
    }

    /** Adds the games section: score summary, removal from a game and score reset. */
    private void collectGames() {
        MinecraftServer server = admin.level().getServer();
        ArcadiaEcosystem.GamesInfo games = ArcadiaEcosystem.games(target);
        // A null games result drops the games section, so none of its rows appear.
        if (games == null) return;
        String s = t("arcadia.section.games");
        // A positive rank shows as "#n"; zero or below shows "-".
        rows.add(new ArcadiaRowsMenu.Row(Items.TARGET,
                "§6" + t("arcadia.games.score") + " §f" + games.score(),
                List.of("§7" + t("arcadia.games.rank") + " §f"
                                + (games.rank() > 0 ? "#" + games.rank() : "-"),
                        "§7" + t("arcadia.games.playing") + " "
                                + yesNo(games.participating(), t("misc.yes"), t("misc.no")),
                        "§7" + t("arcadia.games.opted_out") + " "
                                + yesNo(games.optedOut(), t("misc.yes"), t("misc.no"))),
                s));
        // The remove row is offered only while the target is taking part in a game; its handler
        // acts on any button.
        if (canManage() && games.participating()) {
            rows.add(new ArcadiaRowsMenu.Row(Items.BARRIER, "§c" + t("arcadia.games.remove"),
                    List.of("§8" + t("arcadia.games.remove.hint")), s,
                    AdminPermissions.ARCADIA_MANAGE, (p, b) -> {
                ArcadiaEcosystem.removeFromGame(target);
                AuditManager.record(p, AdminAction.ARCADIA, target, targetName, "games: removed from game");
                done(p);
            }));
        }
        if (canManage()) {
            rows.add(new ArcadiaRowsMenu.Row(Items.LAVA_BUCKET, "§c" + t("arcadia.games.reset"),
                    List.of("§8" + t("arcadia.right_click_confirm")), s,
                    AdminPermissions.ARCADIA_MANAGE, (p, b) -> {
                if (b != 1) return;
                // Audited only when the score manager was reached, as the other rows do.
                if (!ArcadiaEcosystem.resetGamesScore(server, target)) return;
                AuditManager.record(p, AdminAction.ARCADIA, target, targetName, "games: score reset");
                done(p);
            }).as(PanelLayout.Kind.DANGER));
        }
    }

    /**
     * Shared ending for successful actions: every handler except the pet-history link ends here
     * with a success sound, a message, and refresh.
     */
    private void done(ServerPlayer p) {
        SoundHelper.playAt(p, SoundHelper.SUCCESS);
        p.sendSystemMessage(ArcadiaMessages.success(t("arcadia.done")));
        refresh();
    }
}
