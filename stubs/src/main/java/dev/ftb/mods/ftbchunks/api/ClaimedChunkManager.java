// Stand-in for FTB Chunks' ClaimedChunkManager: who may bypass claim protection.
package dev.ftb.mods.ftbchunks.api;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Claim protection state. */
public final class ClaimedChunkManager {
    static final ClaimedChunkManager INSTANCE = new ClaimedChunkManager();

    private final Set<UUID> bypassing = ConcurrentHashMap.newKeySet();

    private ClaimedChunkManager() {
    }

    public boolean getBypassProtection(UUID player) {
        return bypassing.contains(player);
    }

    public void setBypassProtection(UUID player, boolean bypass) {
        if (bypass) bypassing.add(player);
        else bypassing.remove(player);
    }
}
