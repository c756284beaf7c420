// Stand-in for Elite Holograms' (Fabric 1.21 build) mod entry point: the /eh sub-commands the panel runs.
package com.strictgaming.elite.holograms.fabric21;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.strictgaming.elite.holograms.fabric21.hologram.FabricHologram;
import com.strictgaming.elite.holograms.fabric21.hologram.HologramManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

/** {@code /eh create <id> <text>}, {@code addline <id> <text>}, {@code setline <id> <line> <text>}, {@code removeline <id> <line>} (lines 0-based). */
public final class EliteHologramsFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        CommandRegistrationCallback.EVENT.register((dispatcher, context, selection) -> dispatcher.register(
                Commands.literal("eh").requires(s -> Commands.LEVEL_GAMEMASTERS.check(s.permissions()))
                        .then(Commands.literal("create").then(Commands.argument("id", StringArgumentType.word())
                                .then(Commands.argument("text", StringArgumentType.greedyString()).executes(EliteHologramsFabric::create))))
                        .then(Commands.literal("addline").then(Commands.argument("id", StringArgumentType.word())
                                .then(Commands.argument("text", StringArgumentType.greedyString()).executes(c ->
                                        edit(c, h -> { h.addLine(StringArgumentType.getString(c, "text")); return true; })))))
                        .then(Commands.literal("setline").then(Commands.argument("id", StringArgumentType.word())
                                .then(Commands.argument("line", IntegerArgumentType.integer())
                                        .then(Commands.argument("text", StringArgumentType.greedyString()).executes(c -> edit(c,
                                                h -> h.setLine(IntegerArgumentType.getInteger(c, "line"), StringArgumentType.getString(c, "text"))))))))
                        .then(Commands.literal("removeline").then(Commands.argument("id", StringArgumentType.word())
                                .then(Commands.argument("line", IntegerArgumentType.integer()).executes(c ->
                                        edit(c, h -> h.removeLine(IntegerArgumentType.getInteger(c, "line")))))))));
    }

    /** A new hologram with one line where the source stands. */
    private static int create(CommandContext<CommandSourceStack> c) {
        String id = StringArgumentType.getString(c, "id");
        Entity at = c.getSource().getEntity();
        if (at == null || !HologramManager.addHologram(new FabricHologram(id, at.level().dimension().identifier().toString(),
                at.getX(), at.getY(), at.getZ(), StringArgumentType.getString(c, "text")))) {
            c.getSource().sendFailure(Component.literal("Hologram " + id + " could not be created"));
            return 0;
        }
        c.getSource().sendSuccess(() -> Component.literal("Created hologram " + id), false);
        return 1;
    }

    private static int edit(CommandContext<CommandSourceStack> c, java.util.function.Predicate<FabricHologram> change) {
        String id = StringArgumentType.getString(c, "id");
        FabricHologram h = HologramManager.getById(id);
        if (h == null || !change.test(h)) {
            c.getSource().sendFailure(Component.literal("Hologram " + id + " was not changed"));
            return 0;
        }
        c.getSource().sendSuccess(() -> Component.literal("Updated hologram " + id), false);
        return 1;
    }
}
