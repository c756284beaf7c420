// Stand-in for Arcadia Pets' DuelManager: players whose pets are duelling.
package com.velvinex.pets.duel;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/** Duellists. */
public final class DuelManager {
    private static final Set<UUID> DUELLING = new HashSet<>();

    private DuelManager() {
    }

    public static synchronized boolean isInDuel(UUID player) {
        return DUELLING.contains(player);
    }
}
