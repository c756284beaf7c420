// Stand-in for Minecraft's Commands: the server's command dispatcher, its run path and the operator-level checks.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.permissions.PermissionCheck;
import net.minecraft.server.permissions.PermissionLevel;

import org.slf4j.Logger;

/**
 * The server's commands. The host has no vanilla commands: the tree holds what mods register
 * through Fabric's {@link CommandRegistrationCallback}, fired at the end of the constructor as
 * Fabric's mixin does.
 */
public class Commands {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static final PermissionCheck LEVEL_GAMEMASTERS = PermissionCheck.atLeast(PermissionLevel.GAMEMASTERS);

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands(CommandSelection selection, CommandBuildContext context) {
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, context, selection);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a command line, with or without its leading slash. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        performCommand(dispatcher.parse(command, source), command);
    }

    /**
     * Runs a parsed line. A syntax error is told to the source as the game does: the message,
     * then the end of the input up to the error and {@code <--[HERE]}.
     */
    public void performCommand(ParseResults<CommandSourceStack> parseResults, String command) {
        CommandSourceStack source = parseResults.getContext().getSource();
        try {
            int result = dispatcher.execute(parseResults);
            source.callback().onResult(true, result);
        } catch (CommandSyntaxException e) {
            source.callback().onResult(false, 0);
            source.sendFailure(Component.literal(e.getRawMessage()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int at = Math.min(e.getInput().length(), e.getCursor());
                MutableComponent context = Component.empty().withStyle(ChatFormatting.GRAY);
                if (at > 10) context.append("...");
                context.append(e.getInput().substring(Math.max(0, at - 10), at));
                if (at < e.getInput().length()) {
                    context.append(Component.literal(e.getInput().substring(at)).withStyle(ChatFormatting.RED, ChatFormatting.UNDERLINE));
                }
                context.append(Component.literal("<--[HERE]").withStyle(ChatFormatting.RED, ChatFormatting.ITALIC));
                source.sendFailure(context);
            }
        } catch (RuntimeException e) {
            source.callback().onResult(false, 0);
            LOGGER.error("Command exception: /{}", command, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }

    /** Which server kinds a command is registered for. */
    public enum CommandSelection {
        ALL, DEDICATED, INTEGRATED
    }
}
