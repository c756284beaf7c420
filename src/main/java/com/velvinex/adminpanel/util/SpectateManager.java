package com.velvinex.adminpanel.util;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Staff "spectate a player" sessions: which staff member is watching whom. Staff spectator mode
 * ({@link StaffSpectator}) refuses to start while one runs, and ends it when it stops.
 */
public final class SpectateManager {

    /** Watching staff member → watched player. */
    private static final Map<UUID, UUID> WATCHING = new ConcurrentHashMap<>();

    private SpectateManager() {
    }

    public static boolean isSpectating(UUID staff) {
        return WATCHING.containsKey(staff);
    }

    /** Ends the staff member's spectate session and gives them their own view back. */
    public static void onStaffQuit(ServerPlayer staff) {
        if (WATCHING.remove(staff.getUUID()) != null) {
            staff.setCamera(staff);
        }
    }
}
