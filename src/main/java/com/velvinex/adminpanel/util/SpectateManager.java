package com.velvinex.adminpanel.util;

import com.velvinex.lib.ArcadiaMessages;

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

    /**
     * Starts watching {@code target} through their eyes, or ends the session when {@code staff}
     * already watches them; true when a session now runs.
     */
    public static boolean toggle(ServerPlayer staff, ServerPlayer target) {
        if (target.getUUID().equals(WATCHING.get(staff.getUUID()))) {
            onStaffQuit(staff);
            staff.sendSystemMessage(ArcadiaMessages.info(LanguageHelper.getText("spectate.off", staff)));
            return false;
        }
        WATCHING.put(staff.getUUID(), target.getUUID());
        staff.setCamera(target);
        staff.sendSystemMessage(ArcadiaMessages.info(LanguageHelper.getText("spectate.on", staff)
                .replace("%player%", target.getName().getString())));
        AuditManager.record(staff, AdminAction.SPECTATE, target.getUUID(), target.getName().getString(), "spectate");
        return true;
    }

    /** Ends the staff member's spectate session and gives them their own view back. */
    public static void onStaffQuit(ServerPlayer staff) {
        if (WATCHING.remove(staff.getUUID()) != null) {
            staff.setCamera(staff);
        }
    }
}
