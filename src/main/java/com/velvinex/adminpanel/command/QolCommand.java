/*
 * Builds the Brigadier nodes for the panel's extra commands and the player-facing roots. build
 * returns admin sub-branches for the caller to graft under its root, and each branch is guarded by
 * the predicate that the caller's gate function gives for an AdminPermissions value. registerRoots
 * adds /report and an /ap alias, and the alias depends on the canonical root already being in the
 * dispatcher. Handlers read their arguments, call a manager or QolActions, and send text resolved
 * for the sender through text(), which falls back to a null player for non-player sources. They
 * return 1 on success and 0 on failure, except staffstats, which returns its row count.
 */
package com.velvinex.adminpanel.command;

import com.velvinex.adminpanel.AdminPanelMod;
import com.velvinex.adminpanel.gui.CensusMenu;
import com.velvinex.adminpanel.gui.CorpsesMenu;
import com.velvinex.adminpanel.gui.FindItemMenu;
import com.velvinex.adminpanel.gui.ReportsMenu;
import com.velvinex.adminpanel.util.Actor;
import com.velvinex.adminpanel.util.AdminConfig;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.BanManager;
import com.velvinex.adminpanel.util.CorpseCompat;
import com.velvinex.adminpanel.util.JailManager;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.NotesManager;
import com.velvinex.adminpanel.util.QolActions;
import com.velvinex.adminpanel.util.RecordStore;
import com.velvinex.adminpanel.util.ReportManager;
import com.velvinex.adminpanel.util.SanctionTemplates;
import com.velvinex.adminpanel.util.Sanctions;
import com.velvinex.adminpanel.util.VanishManager;
import com.velvinex.adminpanel.util.WatchlistManager;
import com.velvinex.lib.ArcadiaMessages;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/**
 * Commands shared across the panel: the {@code /ap} and {@code /report} shortcuts, and admin
 * functions grafted under the root. Each command is a thin wrapper: the logic lives in a manager or
 * QolActions, the text is resolved for the sender ({@code LanguageHelper}).
 */
public final class QolCommand {

    /**
     * Holds only static members and is never instantiated.
     */
    private QolCommand() {}

    /** Reasons of the sanction templates, in the current player's language. */
    public static final SuggestionProvider<CommandSourceStack> REASONS = (ctx, builder) -> {
        // Sources that are not players (console, command blocks) get a null viewer and therefore
        // the English reasons.
        Entity entity = ctx.getSource().getEntity();
        ServerPlayer viewer = entity instanceof ServerPlayer sp ? sp : null;
        // The LinkedHashSet keeps template order and collapses templates whose reason text is
        // identical in the viewer's language into one suggestion.
        Set<String> reasons = new LinkedHashSet<>();
        for (SanctionTemplates.Template template : SanctionTemplates.all()) {
            reasons.add(viewer != null ? template.reason(viewer) : template.reasonEn);
        }
        // Filtering against what has been typed so far is left to
        // SharedSuggestionProvider.suggest.
        return SharedSuggestionProvider.suggest(reasons, builder);
    };

    /** Vanished players are neither suggested nor given away by a different error. */
    private static final SuggestionProvider<CommandSourceStack> VISIBLE_PLAYERS = (ctx, builder) -> {
        List<String> names = new ArrayList<>();
        // Only online players are listed, and vanished ones are skipped. report() rejects vanished
        // targets with the same not-online message, so completion and failure reveal nothing
        // extra.
        for (ServerPlayer p : ctx.getSource().getServer().getPlayerList().getPlayers()) {
            if (!VanishManager.isVanished(p)) names.add(p.getName().getString());
        }
        return SharedSuggestionProvider.suggest(names, builder);
    };

    /**
     * Admin sub-branches to graft under {@code /arcadia_adminpanel}:
     * {@code reports / census / finditem / corpses / maintenance / cleanground / whois / staffstats / sparkprofile}.
     */
    public static List<ArgumentBuilder<CommandSourceStack, ?>> build(
            Function<AdminPermissions, Predicate<CommandSourceStack>> gate) {
        // The list order is the order the caller grafts the branches in. census and sparkprofile
        // share the PERFORMANCE gate. cleanground defaults to 30 seconds and accepts 0 to 600.
        // staffstats defaults to 7 days and accepts 1 to 365. whois takes a string() argument, so
        // a quoted value is accepted there.
        return List.of(
                // ── Screens ─────────────────────────────────────────────────────────────────────────────────────────────────────────
                screen("reports", gate.apply(AdminPermissions.REPORTS), ReportsMenu::open),
                screen("census", gate.apply(AdminPermissions.PERFORMANCE), CensusMenu::open),

                Commands.literal("finditem")
                        .requires(gate.apply(AdminPermissions.FIND_ITEM))
                        .executes(Actor.scoped(ctx -> withPlayer(ctx, FindItemMenu::open)))
                        .then(Commands.argument("query", StringArgumentType.greedyString())
                                .executes(Actor.scoped(ctx -> withPlayer(ctx, p ->
                                        FindItemMenu.open(p, StringArgumentType.getString(ctx, "query")))))),

                // ── Corpse restoration ─────────────────────────────────────────────────────────────────────────
                Commands.literal("corpses")
                        .requires(gate.apply(AdminPermissions.DEATH_RESTORE))
                        .executes(Actor.scoped(ctx -> corpses(ctx, null)))
                        .then(Commands.argument("target", StringArgumentType.word())
                                .suggests(AdminPanelCommand.PLAYER_SUGGESTIONS)
                                .executes(Actor.scoped(ctx -> corpses(ctx, StringArgumentType.getString(ctx, "target"))))),

                // ── Server maintenance ────────────────────
                Commands.literal("maintenance")
                        .requires(gate.apply(AdminPermissions.MAINTENANCE))
                        .executes(QolCommand::maintenanceState)
                        .then(Commands.literal("off").executes(Actor.scoped(ctx -> maintenance(ctx, false, null))))
                        .then(Commands.literal("on")
                                .executes(Actor.scoped(ctx -> maintenance(ctx, true, null)))
                                .then(Commands.argument("message", StringArgumentType.greedyString())
                                        .executes(Actor.scoped(ctx ->
                                                maintenance(ctx, true, StringArgumentType.getString(ctx, "message")))))),

                // ── Ground cleanup ─────────────────────────────────
                Commands.literal("cleanground")
                        .requires(gate.apply(AdminPermissions.CLEAN_GROUND))
                        .executes(Actor.scoped(ctx -> cleanGround(ctx, 30)))
                        .then(Commands.argument("seconds", IntegerArgumentType.integer(0, 600))
                                .executes(Actor.scoped(ctx ->
                                        cleanGround(ctx, IntegerArgumentType.getInteger(ctx, "seconds"))))),

                // ── One-page record ── gathers ban/jail/mute/watch/sanctions/notes/reports ──────────
                Commands.literal("whois").requires(gate.apply(AdminPermissions.HISTORY))
                        .then(Commands.argument("target", StringArgumentType.string())
                                .suggests(AdminPanelCommand.PLAYER_SUGGESTIONS)
                                .executes(QolCommand::whois)),

                // ── Staff activity ranking from the audit log ──────────
                Commands.literal("staffstats").requires(gate.apply(AdminPermissions.AUDIT))
                        .executes(ctx -> staffStats(ctx, 7))
                        .then(Commands.argument("days", IntegerArgumentType.integer(1, 365))
                                .executes(ctx -> staffStats(ctx, IntegerArgumentType.getInteger(ctx, "days")))),

                // Starts a 60 s Spark profile.
                Commands.literal("sparkprofile")
                        .requires(gate.apply(AdminPermissions.PERFORMANCE))
                        .executes(QolCommand::sparkProfile));
    }

    /** Root commands: {@code /report} and the {@code /ap} shortcut. */
    public static void registerRoots(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requirement is checked against the current config each time the node is tested.
        // Setting reportsEnabled to false therefore hides /report from players, and the command is
        // never available to non-player sources.
        dispatcher.register(Commands.literal("report")
                .requires(src -> src.getEntity() instanceof ServerPlayer && AdminConfig.get().reportsEnabled)
                .then(Commands.argument("target", StringArgumentType.word()).suggests(VISIBLE_PLAYERS)
                        .then(Commands.argument("reason", StringArgumentType.greedyString())
                                .executes(QolCommand::report))));

        // The {@code /ap} alias: redirects to the canonical root (the same node tree); the guards
        // stay those of the branch actually chosen.
        CommandNode<CommandSourceStack> panelRoot =
                dispatcher.getRoot().getChild(AdminPanelCommand.ROOT);
        // No alias is added when the canonical root is not registered yet or when some other /ap
        // root already exists, so call order against the main registration matters.
        if (panelRoot != null && dispatcher.getRoot().getChild("ap") == null) {
            // Non-player sources always pass this guard, while players must pass
            // canOpenAdminPanel. The sub-branches reached through the redirect keep their own
            // requires checks.
            var alias = Commands.literal("ap")
                    .requires(src -> !(src.getEntity() instanceof ServerPlayer sp)
                            || AdminPanelMod.canOpenAdminPanel(sp))
                    .redirect(panelRoot);
            // A redirect only forwards to the target's children, so without this a bare /ap would
            // not run. If the root has no command of its own, the alias stays non-executable on
            // its own.
            alias.executes(panelRoot.getCommand()); // a bare /ap runs the root's command
            dispatcher.register(alias);
        }
    }

    // ── Screens ─────────────────────────────────────────────────────────────────────────────────────────────────────────────────

    private static LiteralArgumentBuilder<CommandSourceStack> screen(
            String name, Predicate<CommandSourceStack> gate, Consumer<ServerPlayer> open) {
        // Produces a gated literal that opens a menu for the sending player and fails with the
        // player-only message for any other source.
        return Commands.literal(name).requires(gate)
                .executes(Actor.scoped(ctx -> withPlayer(ctx, open)));
    }

    /** Runs with the sender as the player, else fails cleanly (these screens only exist in game). */
    private static int withPlayer(CommandContext<CommandSourceStack> ctx,
                                  Consumer<ServerPlayer> action) {
        if (ctx.getSource().getEntity() instanceof ServerPlayer sp) {
            action.accept(sp);
            return 1;
        }
        // There is no player to pick a language from here, so the text is resolved with a null
        // player.
        ctx.getSource().sendFailure(ArcadiaMessages.error(LanguageHelper.getText("error.player_only", (ServerPlayer) null)));
        return 0;
    }

    /**
     * Returns null for console, command blocks and non-player entities.
     */
    private static @Nullable ServerPlayer self(CommandContext<CommandSourceStack> ctx) {
        return ctx.getSource().getEntity() instanceof ServerPlayer sp ? sp : null;
    }

    private static String text(CommandContext<CommandSourceStack> ctx, String key) {
        // The key is resolved in the sender's language, or with a null player when the sender is
        // not a player.
        return LanguageHelper.getText(key, self(ctx));
    }

    // ── /report ────────────────────────────────────────────────────────────────────────────────────────────────────────────────

    private static int report(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer reporter = self(ctx);
        // The requires guard already limits /report to players, so this returns 0 quietly without
        // a message.
        if (reporter == null) return 0;
        CommandSourceStack source = ctx.getSource();
        String name = StringArgumentType.getString(ctx, "target");
        // Only online players can be reported. The lookup goes through the live player list, not
        // the offline cache.
        ServerPlayer target = source.getServer().getPlayerList().getPlayerByName(name);
        // A vanished player cannot be seen: no report can be written about them.
        if (target == null || VanishManager.isVanished(target)) {
            source.sendFailure(ArcadiaMessages.error(text(ctx, "report.not_online")));
            return 0;
        }

        // The report stores the target's real UUID and current name, not the text that was typed.
        ReportManager.Filed result = ReportManager.file(reporter, target.getUUID(), target.getName().getString(),
                StringArgumentType.getString(ctx, "reason"));
        // Only OK returns 1. COOLDOWN and SELF get their own messages, and every other result,
        // including any value added to Filed later, shows the disabled message. All non-OK cases
        // reach the return 0 below.
        switch (result) {
            case OK -> {
                source.sendSuccess(() -> ArcadiaMessages.success(text(ctx, "report.sent")), false);
                return 1;
            }
            case COOLDOWN -> source.sendFailure(ArcadiaMessages.error(text(ctx, "report.cooldown")));
            case SELF -> source.sendFailure(ArcadiaMessages.error(text(ctx, "report.self")));
            default -> source.sendFailure(ArcadiaMessages.error(text(ctx, "report.disabled")));
        }
        return 0;
    }

    // ── /corpses ─────────────────────────────────────────────────────────────────────────────────────────────────────────────

    private static int corpses(CommandContext<CommandSourceStack> ctx, @Nullable String player) {
        // This runs before the player check, so a console sender on a server without the corpse
        // mod gets corpses.absent rather than the player-only error.
        if (!CorpseCompat.isLoaded()) {
            ctx.getSource().sendFailure(ArcadiaMessages.error(text(ctx, "corpses.absent")));
            return 0;
        }
        // A null player opens the menu without a target filter.
        return withPlayer(ctx, p -> CorpsesMenu.open(p, player));
    }

    // ── /maintenance ──────────────────────────────────────────────────────────────────────────────────────────────────────────

    private static int maintenanceState(CommandContext<CommandSourceStack> ctx) {
        // Only reads the flag and changes nothing, so this branch needs nothing beyond the
        // maintenance gate.
        boolean on = QolActions.isMaintenance();
        ctx.getSource().sendSuccess(() ->
                ArcadiaMessages.info(text(ctx, on ? "maintenance.state_on" : "maintenance.state_off")), false);
        return 1;
    }

    private static int maintenance(CommandContext<CommandSourceStack> ctx, boolean active, @Nullable String message) {
        // setMaintenance returns how many players it kicked, and that number replaces %count% in
        // the message. For example, turning maintenance on with 4 non-exempt players online yields
        // a message with 4 in it.
        int kicked = QolActions.setMaintenance(self(ctx), ctx.getSource().getServer(), active, message);
        // The true flag also sends the feedback to other operators and the server log, which the
        // read-only state query does not do.
        ctx.getSource().sendSuccess(() -> ArcadiaMessages.success(
                text(ctx, active ? "maintenance.on" : "maintenance.off").replace("%count%", Integer.toString(kicked))), true);
        return 1;
    }

    // ── /cleanground ────────────────────────────────────────────────────────────────────────────────────────────

    private static int cleanGround(CommandContext<CommandSourceStack> ctx, int seconds) {
        // A false result means a cleanup is already scheduled, so no second one is queued. On
        // success nothing is sent here.
        if (!QolActions.scheduleCleanGround(self(ctx), ctx.getSource().getServer(), seconds)) {
            ctx.getSource().sendFailure(ArcadiaMessages.error(text(ctx, "cleanground.busy")));
            return 0;
        }
        return 1;
    }

    // ── /whois ──────────────────────────────────────────────────────────────────────────────────────────────────────────────

    private static int whois(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        String input = StringArgumentType.getString(ctx, "target");
        // A null UUID means the input matched neither a known name nor a UUID, and the command
        // stops before any store is queried.
        UUID uuid = AdminPanelCommand.resolveUUID(source, input);
        if (uuid == null) {
            source.sendFailure(ArcadiaMessages.error(text(ctx, "error.invalid_target")));
            return 0;
        }

        MinecraftServer server = source.getServer();
        String name = AdminPanelCommand.resolveName(source, uuid, input);
        // Online status is checked by UUID, so a renamed player is still found.
        boolean online = server.getPlayerList().getPlayer(uuid) != null;

        // Sanction state = the active stores only.
        StringBuilder flags = new StringBuilder();
        // Flags are appended in a fixed order, ban, jail, mute, watch, each with a leading space
        // and its own § colour code. A banned and muted player gets " §4[ban] §c[mute]" appended
        // to the header.
        if (BanManager.isBanned(server, uuid, name)) flags.append(" §4[ban]");
        if (JailManager.getInstance().isJailed(uuid)) flags.append(" §6[jail]");
        if (Sanctions.isMuted(uuid)) flags.append(" §c[mute]");
        if (WatchlistManager.isWatched(uuid)) flags.append(" §d[watch]");

        // The header colours the status word green when the player is online and grey when
        // offline, then adds the flags.
        String header = "§e" + name + (online ? " §a" : " §7") + text(ctx, online ? "player.online" : "player.offline") + flags;
        // The counts come from three separate stores: sanctions from the audit log, notes, and
        // reports still open against the player.
        String counts = "§7" + text(ctx, "whois.sanctions") + " §f" + AuditManager.sanctionCount(uuid)
                + " §8| §7" + text(ctx, "whois.notes") + " §f" + NotesManager.count(uuid)
                + " §8| §7" + text(ctx, "whois.reports") + " §f" + ReportManager.openAgainst(uuid);

        // The UUID line is clickable and copies the plain UUID to the clipboard, with a translated
        // hover hint.
        Component uuidLine = Component.literal("§b" + uuid).withStyle(st -> st
                .withClickEvent(new ClickEvent.CopyToClipboard(uuid.toString()))
                .withHoverEvent(new HoverEvent.ShowText(Component.literal(text(ctx, "whois.copy")))));

        // The three lines are sent as separate messages, with logging off so other operators do
        // not see them.
        source.sendSuccess(() -> Component.literal(header), false);
        source.sendSuccess(() -> uuidLine, false);
        source.sendSuccess(() -> Component.literal(counts), false);
        return 1;
    }

    // ── /staffstats ─────────────────────────────────────────────────────────────────────────────────────────────────────────

    private static int staffStats(CommandContext<CommandSourceStack> ctx, int days) {
        // The long literal makes the multiplication long. 365 days is 31,536,000,000 ms, which
        // would overflow an int.
        long since = System.currentTimeMillis() - days * 86_400_000L;
        Map<String, int[]> perStaff = new HashMap<>();
        // Asks for every recent entry and filters by timestamp here, so the cost grows with the
        // whole audit log, not with the window.
        for (RecordStore.Entry<AuditManager.AuditEntry> entry : AuditManager.recent(Integer.MAX_VALUE)) {
            if (entry.createdAt() < since) continue;
            String actor = entry.payload().actorName();
            // Entries with no actor name are not counted for anyone.
            if (actor == null || actor.isBlank()) continue;
            // A one-element array serves as a mutable counter, so each hit increments in place
            // instead of re-putting a boxed Integer.
            perStaff.computeIfAbsent(actor, k -> new int[1])[0]++;
        }

        List<Map.Entry<String, int[]>> rows = new ArrayList<>(perStaff.entrySet());
        // Sorts by descending count. The sort is stable, but ties keep HashMap iteration order,
        // which is not defined.
        rows.sort((a, b) -> Integer.compare(b.getValue()[0], a.getValue()[0]));

        CommandSourceStack source = ctx.getSource();
        String title = text(ctx, "staffstats.title").replace("%days%", Integer.toString(days));
        source.sendSuccess(() -> ArcadiaMessages.info(title), false);
        // The title is always sent, and when nobody acted in the window the empty line follows it.
        if (rows.isEmpty()) source.sendSuccess(() -> Component.literal("§7" + text(ctx, "staffstats.empty")), false);
        // At most 15 staff are listed.
        for (int i = 0; i < rows.size() && i < 15; i++) {
            Map.Entry<String, int[]> row = rows.get(i);
            source.sendSuccess(() -> Component.literal("§e" + row.getKey() + " §f" + row.getValue()[0]), false);
        }
        // The return value is the number of distinct staff, not the number of lines shown. With 20
        // actors, 15 lines appear and 20 is returned.
        return rows.size();
    }

    // ── /sparkprofile ────────────────────────────────────────────────────────────────────────────────────────────────────────

    private static int sparkProfile(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        // Checks that spark has registered a root node in the server's live dispatcher before
        // calling it, instead of letting an unknown-command error through.
        if (source.getServer().getCommands().getDispatcher().getRoot().getChild("spark") == null) {
            source.sendFailure(ArcadiaMessages.error(text(ctx, "spark.absent")));
            return 0;
        }
        // Feeds the Spark command back through the server's dispatcher, with the sender's source.
        source.getServer().getCommands().performPrefixedCommand(source, "spark profiler start --timeout 60");
        // Returns 1 once the command is dispatched. spark's own result is not read here.
        return 1;
    }
}
