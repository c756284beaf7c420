// Stand-in for Arcadia Games' MinigameManager: the running minigame, if any.
package com.vyrriox.arcadiagames.minigame;

import org.jetbrains.annotations.Nullable;

/** The current game; automatic games come every 15 minutes after the last one ends. */
public final class MinigameManager {
    /** A running game. */
    public record Game(String name) {
        public String getDisplayName() {
            return "§6" + name;
        }
    }

    @Nullable
    private Game current;
    private long endedAt = System.currentTimeMillis();

    @Nullable
    public synchronized Game getCurrentGame() {
        return current;
    }

    /** Seconds until the next automatic game (0 while one runs). */
    public synchronized int getTimeUntilNextAuto() {
        return current != null ? 0 : (int) Math.max(0, 900 - (System.currentTimeMillis() - endedAt) / 1000);
    }

    public synchronized void start(String name) {
        current = new Game(name);
    }

    public synchronized void stop() {
        current = null;
        endedAt = System.currentTimeMillis();
    }
}
