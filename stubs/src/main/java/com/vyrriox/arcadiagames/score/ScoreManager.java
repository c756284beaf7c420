// Stand-in for Arcadia Games' ScoreManager: each player's game score and the leaderboard.
package com.vyrriox.arcadiagames.score;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/** Scores by player. */
public final class ScoreManager {
    /** One leaderboard row. */
    public record Entry(UUID playerId, int score) {
        public UUID getPlayerId() {
            return playerId;
        }
    }

    private final Map<UUID, Integer> scores = new LinkedHashMap<>();
    private int saved;

    public synchronized int getScore(UUID player) {
        return scores.getOrDefault(player, 0);
    }

    /** The best {@code limit} scores, highest first. */
    public synchronized List<Entry> getTopScores(int limit) {
        return scores.entrySet().stream().map(e -> new Entry(e.getKey(), e.getValue()))
                .sorted(Comparator.comparingInt(Entry::score).reversed()).limit(limit).toList();
    }

    /** Host side: a game won points for the player. */
    public synchronized void addScore(UUID player, int points) {
        scores.merge(player, points, Integer::sum);
    }

    public synchronized void resetScore(UUID player) {
        scores.remove(player);
    }

    /** Counts the saves (the stand-in keeps scores in memory). */
    public synchronized void save(MinecraftServer server) {
        saved++;
    }
}
