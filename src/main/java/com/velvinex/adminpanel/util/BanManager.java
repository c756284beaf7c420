package com.velvinex.adminpanel.util;

import java.util.Date;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.UserBanListEntry;

import org.jetbrains.annotations.Nullable;

/**
 * Bans on the server's own ban list, routed through the punishment bridge when it takes
 * sanctions. A ban kicks the player if online and writes a BAN or TEMPBAN audit row.
 */
public final class BanManager {

    private BanManager() {
    }

    /** Bans a player; {@code minutes} 0 (or less) is permanent. */
    public static void ban(@Nullable ServerPlayer actor, MinecraftServer server, UUID target, String name,
                           String reason, long minutes) {
        long durationMs = Math.max(0L, minutes) * 60_000L;
        String actorName = Actor.name(actor);
        boolean bridged = BridgeCompat.apply(BridgeCompat.Kind.BAN, target, name, reason, actorName, durationMs);
        // The local list stays the source of truth unless the bridge enforces bans itself.
        if (!bridged || !BridgeCompat.canReplaceLocal()) {
            long now = System.currentTimeMillis();
            server.getPlayerList().getBans().add(new UserBanListEntry(new NameAndId(target, name),
                    new Date(now), actorName, durationMs > 0 ? new Date(now + durationMs) : null, reason));
        }
        ServerPlayer online = server.getPlayerList().getPlayer(target);
        if (online != null) {
            online.connection.disconnect(Component.literal("§c" + reason));
        }
        AuditManager.record(actor, durationMs > 0 ? AdminAction.TEMPBAN : AdminAction.BAN, target, name,
                reason, durationMs, bridged);
    }

    /** Whether the player is banned locally or on the bridge. */
    public static boolean isBanned(MinecraftServer server, UUID target, String name) {
        return entry(server, target, name) != null || BridgeCompat.isBanned(target);
    }

    /** The local ban entry, or null. */
    @Nullable
    public static UserBanListEntry entry(MinecraftServer server, UUID target, String name) {
        return server.getPlayerList().getBans().get(new NameAndId(target, name));
    }

    /** Lifts the ban locally and on the bridge; true when a ban was lifted. */
    public static boolean unban(@Nullable ServerPlayer actor, MinecraftServer server, UUID target, String name) {
        boolean bridged = BridgeCompat.revoke(BridgeCompat.Kind.BAN, target, name, Actor.name(actor));
        NameAndId user = new NameAndId(target, name);
        boolean local = server.getPlayerList().getBans().get(user) != null;
        if (local) {
            server.getPlayerList().getBans().remove(user);
        }
        return local || bridged;
    }
}
