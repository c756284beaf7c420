// Stand-in for Arcadia Games' ParticipationManager: who plays in the running game, who opted out.
package com.vyrriox.arcadiagames.minigame;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/** Participants and opted-out players. */
public final class ParticipationManager {
    private final Set<UUID> participants = new HashSet<>();
    private final Set<UUID> optedOut = new HashSet<>();

    public synchronized boolean isParticipating(UUID player) {
        return participants.contains(player);
    }

    public synchronized boolean isOptedOut(UUID player) {
        return optedOut.contains(player);
    }

    /** Host side: the player joins the running game unless they opted out. */
    public synchronized void join(UUID player) {
        if (!optedOut.contains(player)) participants.add(player);
    }

    public synchronized void onPlayerDisconnect(UUID player) {
        participants.remove(player);
    }

    public synchronized void clear() {
        participants.clear();
    }
}
