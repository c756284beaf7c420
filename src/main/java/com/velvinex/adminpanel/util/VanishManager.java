package com.velvinex.adminpanel.util;

import com.velvinex.adminpanel.platform.event.PlayerEvent;
import com.velvinex.lib.ArcadiaMessages;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Vanished staff: hidden from the world, player lists, suggestions and reports. Staff allowed to vanish see
 * the vanished.
 */
public final class VanishManager {

    private static final Set<UUID> VANISHED = ConcurrentHashMap.newKeySet();

    private VanishManager() {
    }

    public static boolean isVanished(UUID player) {
        return VANISHED.contains(player);
    }

    public static boolean isVanished(ServerPlayer player) {
        return isVanished(player.getUUID());
    }

    /** How many players are vanished. */
    public static int count() {
        return VANISHED.size();
    }

    /** Whether {@code viewer} may see vanished players. */
    public static boolean canSee(ServerPlayer viewer) {
        return AdminPermissions.VANISH.check(viewer);
    }

    /** A vanished player's tab-list entry shows no name to the other players. */
    public static void onTabListName(PlayerEvent.TabListNameFormat event) {
        if (isVanished(event.getEntity().getUUID())) event.setDisplayName(Component.empty());
    }

    /** Flips {@code target}'s vanish and tells {@code actor}; true when the target is now hidden. */
    public static boolean toggle(ServerPlayer actor, ServerPlayer target) {
        boolean now = VANISHED.add(target.getUUID());
        if (!now) {
            VANISHED.remove(target.getUUID());
        }
        // The Arcadia mods hide or show the player's pet and particles.
        ArcadiaEcosystem.onVanish(target, now);
        actor.sendSystemMessage(ArcadiaMessages.info(LanguageHelper.getText(now ? "vanish.on" : "vanish.off", actor)
                .replace("%player%", target.getName().getString())));
        return now;
    }
}
