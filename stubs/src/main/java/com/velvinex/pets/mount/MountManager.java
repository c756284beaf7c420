// Stand-in for Arcadia Pets' MountManager: players riding their pet.
package com.velvinex.pets.mount;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** Riders. */
public final class MountManager {
    private static final Set<UUID> RIDING = new HashSet<>();

    private MountManager() {
    }

    /** Host side: the player mounts their pet. */
    public static synchronized void mount(UUID player) {
        RIDING.add(player);
    }

    public static synchronized void dismount(ServerPlayer player, boolean force) {
        RIDING.remove(player.getUUID());
    }
}
