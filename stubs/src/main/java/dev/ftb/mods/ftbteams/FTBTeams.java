// Stand-in for FTB Teams' mod entry point: its /ftbteams party create command.
package dev.ftb.mods.ftbteams;

import java.util.UUID;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/** {@code /ftbteams party create <name>}: a player makes a party of that name. */
public final class FTBTeams implements ModInitializer {

    @Override
    public void onInitialize() {
        CommandRegistrationCallback.EVENT.register((dispatcher, context, selection) -> dispatcher.register(
                Commands.literal("ftbteams").then(Commands.literal("party").then(Commands.literal("create")
                        .then(Commands.argument("name", StringArgumentType.greedyString()).executes(FTBTeams::createParty))))));
    }

    private static int createParty(CommandContext<CommandSourceStack> c) {
        String name = StringArgumentType.getString(c, "name");
        // The party gets a random id and no owner; in FTB Teams the player running the command
        // owns it.
        TeamManager.get().createTeam(Team.Kind.PARTY, UUID.randomUUID(), name);
        c.getSource().sendSuccess(() -> Component.literal("Created party " + name), false);
        return 1;
    }
}
