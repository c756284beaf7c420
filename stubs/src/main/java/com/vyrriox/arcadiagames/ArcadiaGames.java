// Stand-in for Arcadia Games' mod class: its managers and the /arcadia_games commands the panel runs.
package com.vyrriox.arcadiagames;

import com.vyrriox.arcadiagames.minigame.MinigameManager;
import com.vyrriox.arcadiagames.minigame.ParticipationManager;
import com.vyrriox.arcadiagames.score.ScoreManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/** {@code /arcadia_games top}, {@code admin start random} (everyone online joins), {@code admin stop}. */
public final class ArcadiaGames implements ModInitializer {
    private static final ScoreManager SCORES = new ScoreManager();
    private static final ParticipationManager PARTICIPATION = new ParticipationManager();
    private static final MinigameManager MINIGAMES = new MinigameManager();

    public static ScoreManager getScoreManager() {
        return SCORES;
    }

    public static ParticipationManager getParticipationManager() {
        return PARTICIPATION;
    }

    public static MinigameManager getMinigameManager() {
        return MINIGAMES;
    }

    @Override
    public void onInitialize() {
        CommandRegistrationCallback.EVENT.register((d, c, s) -> d.register(Commands.literal("arcadia_games")
                .then(Commands.literal("top").executes(ctx -> {
                    ctx.getSource().sendSuccess(() -> Component.literal("Top: " + SCORES.getTopScores(10).size() + " players"), false);
                    return 1;
                }))
                .then(Commands.literal("admin").requires(src -> Commands.LEVEL_GAMEMASTERS.check(src.permissions()))
                        .then(Commands.literal("start").then(Commands.literal("random").executes(ctx -> {
                            MINIGAMES.start("Spleef");
                            ctx.getSource().getServer().getPlayerList().getPlayers().forEach(p -> PARTICIPATION.join(p.getUUID()));
                            return 1;
                        })))
                        .then(Commands.literal("stop").executes(ctx -> {
                            MINIGAMES.stop();
                            PARTICIPATION.clear();
                            return 1;
                        })))));
    }
}
