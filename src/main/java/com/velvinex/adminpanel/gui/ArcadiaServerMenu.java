/*
 * Builds the Team Arcadia hub as rows grouped by ecosystem mod, with one section per mod that
 * ArcadiaEcosystem reports as installed. The constructor fills the rows through collect() and
 * draws them. The base class runs a clicked row's action only after rechecking that row's required
 * permission. command() rows run a server command, audit it, confirm to the admin and call
 * refresh(), so status rows show the new state. open() and the lobby and tweaks rows close the
 * panel first and hand the admin over to the mod's own screen.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.AdminAction;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.ArcadiaEcosystem;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.lib.ArcadiaMessages;
import com.velvinex.lib.item.ItemBuilder;
import com.velvinex.lib.util.SoundHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Team Arcadia hub: one section per installed ecosystem mod with contextual
 * actions — open its own GUI or run its management commands — driven by live
 * mod state. A sibling that is absent contributes no buttons.
 */
public class ArcadiaServerMenu extends ArcadiaRowsMenu {

    /**
     * The provider's factory builds a fresh menu, which collects live state at that moment, and
     * the title is resolved in the admin's language.
     */
    public static void open(ServerPlayer admin) {
        admin.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new ArcadiaServerMenu(id, inv, (ServerPlayer) p),
                PanelTitles.of(LanguageHelper.getText("arcadia.server.title", admin))));
    }

    /**
     * collect() only appends, so rows starts empty here. Unlike refresh(), this path does not send
     * the layout through PanelLayoutSync.
     */
    public ArcadiaServerMenu(int id, Inventory playerInv, ServerPlayer admin) {
        super(id, playerInv, admin);
        this.rows = new ArrayList<>();
        collect();
        rebuild();
    }

    /**
     * Back always leads to the staff tools screen.
     */
    @Override protected void goBack() {
        StaffToolsMenu.open(admin);
    }

    /**
     * One lore line is added per installed mod, in ArcadiaEcosystem.ALL order, so absent mods
     * leave no trace. The base class places this item at SLOT_SUMMARY and adds it to the layout
     * because it is non-null.
     */
    @Override protected ItemStack summary() {
        ItemBuilder b = ItemBuilder.of(Items.NETHER_STAR)
                .name(Component.literal("§b§lTeam Arcadia"));
        for (String id : ArcadiaEcosystem.ALL) {
            if (ArcadiaEcosystem.has(id)) {
                b.addLore(Component.literal("§a✔ §f" + ArcadiaEcosystem.describe(id)));
            }
        }
        return b.build();
    }

    @Override protected String helpText() { return t("help.arcadia_server"); }

    @Override
    protected void collect() {
        // Both flags are read once per collect. They only decide which buttons exist, and each
        // button's required permission is checked again on click.
        boolean manage = AdminPermissions.ARCADIA_MANAGE.check(admin);
        boolean canReload = AdminPermissions.RELOAD.check(admin);

        // --- ArcadiaGames -------------------------------------------------
        if (ArcadiaEcosystem.has("arcadia_games")) {
            String s = t("arcadia.section.games");
            String current = ArcadiaEcosystem.currentGame();
            // A negative value prints "-". Otherwise the value is split into minutes and seconds,
            // so 125 shows as "2 min 5 s".
            int next = ArcadiaEcosystem.secondsToNextGame();
            // The four-argument Row has no action, so it is an INFO row that ignores clicks.
            rows.add(new Row(Items.TARGET,
                    "§6" + (current == null ? t("arcadia.games.idle") : current),
                    List.of("§7" + t("arcadia.games.next") + " §f"
                            + (next < 0 ? "-" : (next / 60) + " min " + (next % 60) + " s")),
                    s));
            // Level 0 means the top command runs with the lowest command permission level.
            rows.add(open(s, Items.TARGET, t("arcadia.open.games_top"),
                    "arcadia_games top", 0, AdminPermissions.ARCADIA_VIEW));
            if (manage) {
                rows.add(command(s, Items.DYE.lime(), "§a" + t("arcadia.games.start"),
                        "arcadia_games admin start random", AdminPermissions.ARCADIA_MANAGE));
                // The stop button carries the DANGER kind instead of NORMAL.
                rows.add(command(s, Items.DYE.red(), "§c" + t("arcadia.games.stop"),
                        "arcadia_games admin stop", AdminPermissions.ARCADIA_MANAGE).as(PanelLayout.Kind.DANGER));
            }
        }

        // --- ArcadiaAH ----------------------------------------------------
        if (ArcadiaEcosystem.has("arcadia_ah")) {
            String s = t("arcadia.section.ah");
            rows.add(open(s, Items.GOLD_INGOT, t("arcadia.open.ah"), "ah", 0,
                    AdminPermissions.ARCADIA_VIEW));
            // The auction house switches are gated on RELOAD rather than ARCADIA_MANAGE.
            if (canReload) {
                rows.add(command(s, Items.DYE.lime(), "§a" + t("arcadia.ah.enable"),
                        "arcadia_ah enable", AdminPermissions.RELOAD));
                rows.add(command(s, Items.DYE.gray(), "§c" + t("arcadia.ah.disable"),
                        "arcadia_ah disable", AdminPermissions.RELOAD).as(PanelLayout.Kind.DANGER));
            }
        }

        // --- ArcadiaGuard -------------------------------------------------
        if (ArcadiaEcosystem.has("arcadiaguard")) {
            String s = t("arcadia.section.guard");
            // The guard GUI command runs at permission level 2 so it works even if the admin's own
            // level is lower.
            if (manage) rows.add(open(s, Items.SHIELD, t("arcadia.open.guard"),
                    "arcadiaguard gui", 2, AdminPermissions.ARCADIA_MANAGE));
            if (canReload) rows.add(command(s, Items.REPEATER, "§e" + t("arcadia.reload"),
                    "arcadiaguard reload", AdminPermissions.RELOAD));
        }

        // --- ArcadiaLootBox -----------------------------------------------
        if (ArcadiaEcosystem.has("arcadialootbox")) {
            String s = t("arcadia.section.lootbox");
            if (manage) rows.add(open(s, Items.CHEST, t("arcadia.open.lootbox"),
                    "arcadia_lootbox hub", 2, AdminPermissions.ARCADIA_MANAGE));
            if (canReload) rows.add(command(s, Items.REPEATER, "§e" + t("arcadia.reload"),
                    "arcadia_lootbox reload", AdminPermissions.RELOAD));
        }

        // --- ArcadiaSpawn (lobby) ------------------------------------------
        if (ArcadiaEcosystem.has("arcadia_spawn")) {
            String s = t("arcadia.section.spawn");
            // This row opens the lobby by a direct call rather than a command, and it records no
            // audit entry.
            rows.add(new Row(Items.RESPAWN_ANCHOR, "§b" + t("arcadia.open.lobby"),
                    List.of("§8" + t("arcadia.open.hint")), s,
                    AdminPermissions.ARCADIA_VIEW, (p, b) -> {
                p.closeContainer();
                ArcadiaEcosystem.openLobby(p);
            }).as(PanelLayout.Kind.LINK));
        }

        // --- ArcadiaPrestige ---------------------------------------------
        if (ArcadiaEcosystem.has("arcadia_prestige") && manage) {
            // This row is shown only when the mod is present and the admin can manage, and it
            // passes the translated section name inline.
            rows.add(open(t("arcadia.section.prestige"), Items.NETHER_STAR,
                    t("arcadia.open.prestige_stats"), "arcadia_prestige stats", 2,
                    AdminPermissions.ARCADIA_MANAGE));
        }

        // --- ArcadiaPatchCreate ------------------------------------------
        if (ArcadiaEcosystem.has("arcadia_patch_create")) {
            String s = t("arcadia.patchcreate.title");
            // This is a status-only row whose name shows whether the Create diagnostic is running.
            rows.add(new Row(Items.COMPARATOR,
                    "§6" + t("arcadia.patchcreate.diag") + " "
                            + yesNo(ArcadiaEcosystem.createDiagnosticRunning(),
                                    t("misc.yes"), t("misc.no")),
                    List.of("§8" + t("arcadia.patchcreate.note")), s));
            if (canReload) rows.add(open(s, Items.COMPARATOR, t("arcadia.open.patchcreate"),
                    "arcadiapatchcreate panel", 2, AdminPermissions.RELOAD));
        }

        // --- ArcadiaTweaks -----------------------------------------------
        if (ArcadiaEcosystem.has("arcadiatweaks")) {
            // This section label is a fixed literal rather than a translation key.
            String s = "Arcadia Tweaks";
            rows.add(new Row(Items.REDSTONE_TORCH, "§6" + t("arcadia.tweaks.title"),
                    List.of("§8" + t("arcadia.tweaks.note")), s));
            if (canReload) rows.add(new Row(Items.REDSTONE_TORCH,
                    "§b" + t("arcadia.open.tweaks"),
                    List.of("§8" + t("arcadia.open.hint")), s, AdminPermissions.RELOAD, (p, b) -> {
                p.closeContainer();
                ArcadiaEcosystem.openTweaksAdmin(p);
                // This audit entry uses a text description instead of a command string.
                AuditManager.recordServer(p, AdminAction.ARCADIA, "tweaks admin screen");
            }).as(PanelLayout.Kind.LINK));
        }
    }

    /** Clickable row that runs an ecosystem management command, then refreshes. */
    private Row command(String section, Item icon, String name, String command,
                        AdminPermissions required) {
        // The lore shows the slash command the row runs. With no server the click ends silently,
        // without running or auditing anything.
        return new Row(icon, name, List.of("§8/" + command), section, required, (p, b) -> {
            MinecraftServer server = p.level().getServer();
            if (server == null) return;
            // The command runs from the server's own source with suppressed output, so the admin
            // sees only the success message below.
            server.getCommands().performPrefixedCommand(
                    server.createCommandSourceStack().withSuppressedOutput(), command);
            AuditManager.recordServer(p, AdminAction.ARCADIA, command);
            SoundHelper.playAt(p, SoundHelper.SUCCESS);
            p.sendSystemMessage(ArcadiaMessages.success(t("arcadia.done") + " §7/" + command));
            // Re-collecting after the command makes rows such as the current game reflect the
            // change.
            refresh();
        });
    }

    /** Clickable row that closes the panel and opens a sibling GUI command. */
    private Row open(String section, Item icon, String name, String command, int level,
                     AdminPermissions required) {
        // The command runs from the admin's own source, with its permission set to the given level
        // through PermissionLevel.byId. A level of 2 lets the admin open a sibling GUI even
        // without that level.
        return new Row(icon, "§b" + name, List.of("§8" + t("arcadia.open.hint"), "§8/" + command),
                section, required, (p, b) -> {
            MinecraftServer server = p.level().getServer();
            if (server == null) return;
            // The panel is closed before the command runs, so the sibling screen can open in its
            // place.
            p.closeContainer();
            server.getCommands().performPrefixedCommand(
                    p.createCommandSourceStack().withPermission(LevelBasedPermissionSet.forLevel(PermissionLevel.byId(level))), command);
            // Unlike command(), this audit entry stores the command with a leading slash.
            AuditManager.recordServer(p, AdminAction.ARCADIA, "/" + command);
        }).as(PanelLayout.Kind.LINK);
    }

}
