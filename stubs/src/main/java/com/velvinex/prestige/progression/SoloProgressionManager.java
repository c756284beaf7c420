// Stand-in for Arcadia Prestige's SoloProgressionManager: each player's prestige points, and the /arcadia_prestige stats command.
package com.velvinex.prestige.progression;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/** Progress by player. */
public final class SoloProgressionManager implements ModInitializer {
    /** A player's progress. */
    public record Progress(int points) {
    }

    private static final Map<UUID, Progress> PROGRESS = new HashMap<>();

    public static synchronized Progress get(UUID player) {
        return PROGRESS.getOrDefault(player, new Progress(0));
    }

    @Override
    public void onInitialize() {
        CommandRegistrationCallback.EVENT.register((d, c, s) -> d.register(Commands.literal("arcadia_prestige")
                .then(Commands.literal("stats").executes(ctx -> {
                    int total;
                    synchronized (SoloProgressionManager.class) {
                        total = PROGRESS.values().stream().mapToInt(Progress::points).sum();
                    }
                    ctx.getSource().sendSuccess(() -> Component.literal("Prestige points: " + total), false);
                    return 1;
                }))));
    }
}
