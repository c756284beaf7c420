// Stand-in for Arcadia Prestige's ParticleScheduler: the particle effect each player shows to others.
package com.velvinex.prestige.server;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/** Active particle ids by player. */
public final class ParticleScheduler {
    private static final Map<UUID, String> activeParticles = new ConcurrentHashMap<>();

    private ParticleScheduler() {
    }

    /** Sets (or with null clears) the player's particle for every viewer. */
    public static void broadcastParticleChange(ServerPlayer player, @Nullable String particle) {
        if (particle == null) activeParticles.remove(player.getUUID());
        else activeParticles.put(player.getUUID(), particle);
    }
}
