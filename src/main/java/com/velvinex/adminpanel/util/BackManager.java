package com.velvinex.adminpanel.util;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Return points: every panel teleport first stores where the staff member stood, so they can go
 * back later.
 */
public final class BackManager {

    /**
     * A position in a dimension. Plain fields (the dimension as its id string) so Gson can write
     * and read it.
     */
    public record Waypoint(String dimension, double x, double y, double z, float yaw, float pitch) {

        public static Waypoint of(ServerPlayer player) {
            return new Waypoint(player.level().dimension().identifier().toString(),
                    player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        }

        /** The level this point lies in, or null when that dimension no longer exists. */
        @Nullable
        public ServerLevel resolveLevel(MinecraftServer server) {
            Identifier id = Identifier.tryParse(dimension);
            for (ServerLevel level : server.getAllLevels()) {
                if (level.dimension().identifier().equals(id)) {
                    return level;
                }
            }
            return null;
        }
    }

    /** The last return point of each player (memory only, like a session's /back). */
    private static final Map<UUID, Waypoint> LAST = new ConcurrentHashMap<>();

    private BackManager() {
    }

    /** Stores the player's current position as their return point. */
    public static void push(ServerPlayer player) {
        LAST.put(player.getUUID(), Waypoint.of(player));
    }

    /** The player's last return point, or null. */
    @Nullable
    public static Waypoint last(UUID player) {
        return LAST.get(player);
    }
}
