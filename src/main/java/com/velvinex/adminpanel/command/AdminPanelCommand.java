package com.velvinex.adminpanel.command;

import com.velvinex.adminpanel.AdminPanelMod;
import com.velvinex.adminpanel.gui.AdminPanelMenu;
import com.velvinex.adminpanel.gui.HistoryMenu;
import com.velvinex.adminpanel.gui.ProfilerMenu;
import com.velvinex.adminpanel.util.Actor;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.BackManager;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.OfflinePlayerManager;
import com.velvinex.adminpanel.util.SpectateManager;
import com.velvinex.lib.ArcadiaMessages;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * The {@code /arcadia_adminpanel} command: the bare root opens the main panel, the subcommands open
 * the pages that chat links point at, and {@link QolCommand}'s branches are grafted under it. Every
 * branch is gated per {@link AdminPermissions} node: a player needs the panel itself and the node,
 * the console always passes.
 */
public final class AdminPanelCommand {

    /** The root literal; {@code /ap} redirects here. */
    public static final String ROOT = "arcadia_adminpanel";

    /** Online players first, then known offline names. */
    public static final SuggestionProvider<CommandSourceStack> PLAYER_SUGGESTIONS = PlayerSuggestions.ONLINE_AND_OFFLINE;

    /** The permission gate handed to every branch. */
    public static final Function<AdminPermissions, Predicate<CommandSourceStack>> GATE = AdminPanelCommand::gate;

    private AdminPanelCommand() {
    }

    private static Predicate<CommandSourceStack> gate(AdminPermissions node) {
        // Non-player sources (the console) are trusted, as the /ap alias does.
        return src -> !(src.getEntity() instanceof ServerPlayer sp)
                || AdminPanelMod.canOpenAdminPanel(sp) && node.check(sp);
    }

    /** Builds the root with its branches, then the roots that hang off it ({@code /ap}, {@code /report}). */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal(ROOT)
                .requires(GATE.apply(AdminPermissions.OPEN))
                .executes(Actor.scoped(ctx -> withPlayer(ctx, AdminPanelMenu::open)));

        // The pages that chat links run (profiler results, anti-cheat alerts).
        root.then(Commands.literal("profiler").requires(GATE.apply(AdminPermissions.PERFORMANCE))
                .executes(Actor.scoped(ctx -> withPlayer(ctx, ProfilerMenu::open))));
        root.then(Commands.literal("history").requires(GATE.apply(AdminPermissions.HISTORY))
                .then(Commands.argument("target", StringArgumentType.word())
                        .suggests(PLAYER_SUGGESTIONS)
                        .executes(Actor.scoped(AdminPanelCommand::history))));

        // The return point every panel teleport leaves behind.
        root.then(Commands.literal("back").requires(GATE.apply(AdminPermissions.TELEPORT))
                .executes(Actor.scoped(ctx -> withPlayer(ctx, AdminPanelCommand::back))));
        root.then(Commands.literal("spectate").requires(GATE.apply(AdminPermissions.SPECTATE))
                .then(Commands.argument("target", StringArgumentType.word())
                        .suggests(PLAYER_SUGGESTIONS)
                        .executes(Actor.scoped(AdminPanelCommand::spectate))));

        for (ArgumentBuilder<CommandSourceStack, ?> branch : QolCommand.build(GATE)) root.then(branch);

        dispatcher.register(root);
        // After the root: /ap redirects to it and is skipped when it is missing.
        QolCommand.registerRoots(dispatcher);
    }

    private static int history(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        String input = StringArgumentType.getString(ctx, "target");
        UUID uuid = resolveUUID(source, input);
        if (uuid == null) {
            source.sendFailure(ArcadiaMessages.error(LanguageHelper.getText("error.invalid_target", self(ctx))));
            return 0;
        }
        String name = resolveName(source, uuid, input);
        return withPlayer(ctx, p -> HistoryMenu.open(p, uuid, name));
    }

    private static void back(ServerPlayer player) {
        BackManager.Waypoint at = BackManager.last(player.getUUID());
        ServerLevel level = at == null ? null : at.resolveLevel(player.level().getServer());
        if (level == null) {
            player.sendSystemMessage(ArcadiaMessages.error(LanguageHelper.getText("back.none", player)));
            return;
        }
        player.teleportTo(level, at.x(), at.y(), at.z(), Set.of(), at.yaw(), at.pitch(), true);
        player.sendSystemMessage(ArcadiaMessages.success(LanguageHelper.getText("back.done", player)));
    }

    private static int spectate(CommandContext<CommandSourceStack> ctx) {
        String input = StringArgumentType.getString(ctx, "target");
        ServerPlayer target = ctx.getSource().getServer().getPlayerList().getPlayerByName(input);
        if (target == null) {
            ctx.getSource().sendFailure(ArcadiaMessages.error(LanguageHelper.getText("error.player_offline", self(ctx))));
            return 0;
        }
        return withPlayer(ctx, p -> SpectateManager.toggle(p, target));
    }

    /**
     * The player a command names: an online player by name, a UUID as typed, or a known offline
     * player by name (case-insensitive); null when none matches.
     */
    @Nullable
    public static UUID resolveUUID(CommandSourceStack source, String input) {
        ServerPlayer online = source.getServer().getPlayerList().getPlayerByName(input);
        if (online != null) return online.getUUID();
        try {
            return UUID.fromString(input);
        } catch (IllegalArgumentException notUuid) {
            // Not a UUID: look the name up among the players seen before.
        }
        for (Map.Entry<UUID, OfflinePlayerManager.CachedPlayerSummary> e : OfflinePlayerManager.getInstance().getCache().entrySet()) {
            if (input.equalsIgnoreCase(e.getValue().name())) return e.getKey();
        }
        return null;
    }

    /** The display name of {@code uuid}: the online name, else the last known one, else {@code fallback}. */
    public static String resolveName(CommandSourceStack source, UUID uuid, String fallback) {
        ServerPlayer online = source.getServer().getPlayerList().getPlayer(uuid);
        if (online != null) return online.getName().getString();
        String known = OfflinePlayerManager.getInstance().getName(uuid);
        return known != null ? known : fallback;
    }

    /** Runs {@code action} for a player source; the console gets the player-only error. */
    private static int withPlayer(CommandContext<CommandSourceStack> ctx, Consumer<ServerPlayer> action) {
        ServerPlayer player = self(ctx);
        if (player == null) {
            ctx.getSource().sendFailure(ArcadiaMessages.error(LanguageHelper.getText("error.player_only", (ServerPlayer) null)));
            return 0;
        }
        action.accept(player);
        return 1;
    }

    @Nullable
    private static ServerPlayer self(CommandContext<CommandSourceStack> ctx) {
        return ctx.getSource().getEntity() instanceof ServerPlayer sp ? sp : null;
    }
}
