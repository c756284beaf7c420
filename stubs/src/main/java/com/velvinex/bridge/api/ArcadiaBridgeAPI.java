// Stand-in for ArcadiaBridge 1.0+ (com.velvinex.bridge.api.ArcadiaBridgeAPI): its public read API.
package com.velvinex.bridge.api;

import com.velvinex.bridge.Bridge;
import com.velvinex.bridge.data.Models;

import java.util.Map;
import java.util.OptionalLong;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Reads of the bridge's state. No Discord bot runs in the stand-in, so nobody is linked. */
public final class ArcadiaBridgeAPI {
    private static final Map<UUID, Long> LINKS = new ConcurrentHashMap<>();

    private ArcadiaBridgeAPI() {
    }

    public static boolean isAvailable() {
        return Bridge.get() != null;
    }

    public static boolean isDiscordConnected() {
        return false;
    }

    public static boolean isBanned(UUID uuid) {
        return inForce(Models.SanctionType.BAN, uuid);
    }

    public static boolean isMuted(UUID uuid) {
        return inForce(Models.SanctionType.MUTE, uuid);
    }

    public static boolean isLinked(UUID uuid) {
        return LINKS.containsKey(uuid);
    }

    public static OptionalLong getLinkedDiscordId(UUID uuid) {
        Long id = LINKS.get(uuid);
        return id == null ? OptionalLong.empty() : OptionalLong.of(id);
    }

    private static boolean inForce(Models.SanctionType type, UUID uuid) {
        return Bridge.get().repository().active(System.currentTimeMillis()).stream()
                .anyMatch(s -> s.type() == type && s.uuid().equals(uuid));
    }
}
