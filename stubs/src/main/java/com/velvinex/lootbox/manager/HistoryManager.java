// Stand-in for Arcadia Lootbox's HistoryManager: how many lootboxes each player opened, and the /arcadia_lootbox commands.
package com.velvinex.lootbox.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/** Openings by player; {@code /arcadia_lootbox hub} and {@code reload} report the totals. */
public final class HistoryManager implements ModInitializer {
    private static final Map<UUID, Integer> OPENINGS = new HashMap<>();

    public static synchronized int getTotalOpenings(UUID player) {
        return OPENINGS.getOrDefault(player, 0);
    }

    private static synchronized int total() {
        return OPENINGS.values().stream().mapToInt(Integer::intValue).sum();
    }

    @Override
    public void onInitialize() {
        CommandRegistrationCallback.EVENT.register((d, c, s) -> d.register(Commands.literal("arcadia_lootbox")
                .requires(src -> Commands.LEVEL_GAMEMASTERS.check(src.permissions()))
                .then(Commands.literal("hub").executes(ctx -> {
                    ctx.getSource().sendSuccess(() -> Component.literal("Lootboxes opened: " + total()), false);
                    return 1;
                }))
                .then(Commands.literal("reload").executes(ctx -> {
                    ctx.getSource().sendSuccess(() -> Component.literal("Lootboxes reloaded"), false);
                    return 1;
                }))));
    }
}
