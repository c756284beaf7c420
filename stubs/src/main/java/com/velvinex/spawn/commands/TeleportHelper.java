// Stand-in for Arcadia Spawn's TeleportHelper: pending /spawn warmups and the teleport itself.
package com.velvinex.spawn.commands;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Players waiting out a warmup. */
public final class TeleportHelper {
    private static final Set<UUID> WARMUPS = new HashSet<>();

    private TeleportHelper() {
    }

    public static synchronized boolean hasWarmup(UUID player) {
        return WARMUPS.contains(player);
    }

    public static synchronized void cancelWarmup(UUID player) {
        WARMUPS.remove(player);
    }

    /** Teleports at once (ending any warmup). */
    public static boolean teleportNow(ServerPlayer player, Vec3 pos, ServerLevel level) {
        cancelWarmup(player.getUUID());
        return player.teleportTo(level, pos.x, pos.y, pos.z, Set.of(), player.getYRot(), player.getXRot(), true);
    }
}
