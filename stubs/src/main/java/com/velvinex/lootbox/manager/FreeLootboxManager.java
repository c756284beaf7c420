// Stand-in for Arcadia Lootbox's FreeLootboxManager: the free lootboxes each player has claimed.
package com.velvinex.lootbox.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Claims by player. */
public final class FreeLootboxManager {
    private static final Map<UUID, Integer> CLAIMS = new HashMap<>();

    private FreeLootboxManager() {
    }

    static synchronized void claim(UUID player) {
        CLAIMS.merge(player, 1, Integer::sum);
    }

    /** Host side: free lootboxes the player has claimed. */
    public static synchronized int claims(UUID player) {
        return CLAIMS.getOrDefault(player, 0);
    }

    public static synchronized void resetAllClaims(UUID player) {
        CLAIMS.remove(player);
    }
}
