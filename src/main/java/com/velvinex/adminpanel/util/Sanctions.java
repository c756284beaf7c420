package com.velvinex.adminpanel.util;

import com.velvinex.adminpanel.platform.CurrentServer;
import com.velvinex.lib.ArcadiaMessages;
import com.velvinex.lib.staff.StaffActions;
import com.velvinex.lib.text.MessageHelper;
import com.velvinex.lib.text.TextFormatter;
import com.velvinex.lib.util.SoundHelper;
import com.mojang.logging.LogUtils;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Sanction application (mute, jail, kick) with the matching audit rows. Bans
 * live in {@link BanManager}; jail state lives in {@link JailManager}.
 */
public final class Sanctions {

    private Sanctions() {
    }

    /**
     * Whether a sanction mute is active, on the punishment bridge or locally.
     */
    public static boolean isMuted(UUID uuid) {
        // A mute from either source counts as muted.
        return StaffActions.isMuted(uuid) || BridgeCompat.isMuted(uuid);
    }

    /** Applies a sanction mute: bridge routing or local state, plus audit. */
    public static void mute(@Nullable ServerPlayer actor, UUID target, String targetName,
                            @Nullable String reason, long durationMs) {
        String actorName = Actor.name(actor);
        // The callback given to the bridge mutes locally on the server thread, and only when a
        // server is running.
        boolean bridged = BridgeCompat.apply(BridgeCompat.Kind.MUTE, target, targetName,
                reason, actorName, durationMs,
                () -> onServer(() -> StaffActions.mute(target, actor, reason, durationMs)));
        // Mute locally too unless the bridge took the mute and can replace local state.
        if (!bridged || !BridgeCompat.canReplaceLocal()) {
            StaffActions.mute(target, actor, reason, durationMs);
        }
        // The audit row records whether the bridge took the mute.
        AuditManager.record(actor, AdminAction.MUTE, target, targetName, reason, durationMs, bridged);
        ArcadiaEcosystem.onMuted(target);
        refreshGuard(target);
    }

    /** Lifts a local sanction mute and records the audit. */
    public static void unmute(@Nullable ServerPlayer actor, UUID target, String targetName) {
        BridgeCompat.revoke(BridgeCompat.Kind.MUTE, target, targetName, Actor.name(actor));
        // Older lib versions fail on the unmute alert after lifting the mute;
        // that failure must not reach the caller.
        try {
            StaffActions.unmute(target, actor);
        } catch (IllegalArgumentException e) {
            LogUtils.getLogger().debug(
                    "[AdminPanel] Arcadia Lib unmute alert failed (lib < 1.3.1); mute was lifted",
                    e);
        }
        // The audit row is written even when the unmute alert failed.
        AuditManager.record(actor, AdminAction.UNMUTE, target, targetName, "");
        refreshGuard(target);
    }

    /** Pushes an online player's new chat-guard state now rather than at their next 60-tick slot. */
    private static void refreshGuard(UUID target) {
        MinecraftServer server = CurrentServer.get();
        ServerPlayer online = server == null ? null : server.getPlayerList().getPlayer(target);
        if (online != null) {
            ChatGuard.refresh(online);
        }
    }

    /**
     * Notifies a warned player with a title and sound, plus chat messages
     * unless sanctions are routed over the bridge.
     */
    public static void notifyWarned(ServerPlayer target, String byName, String reason) {
        // When sanctions are bridged, the chat lines are skipped; the title and sound are always
        // sent.
        if (!BridgeCompat.routesSanctions()) {
            target.sendSystemMessage(ArcadiaMessages.error(String.format(
                    LanguageHelper.getText("warn.notification", target), byName)));
            target.sendSystemMessage(Component.literal("§c" + LanguageHelper.getText("warn.reason_prefix", target)
                    + " §f" + reason));
        }
        MessageHelper.sendTitle(target, Component.literal("§c§l" + LanguageHelper.getText("warn.title", target)),
                Component.literal("§e" + reason), 10, 70, 20);
        SoundHelper.error(target);
    }

    /**
     * Applies a jail for an online or offline player and records the audit row.
     * Returns false if no jail location is configured yet.
     */
    public static boolean jail(@Nullable ServerPlayer actor, MinecraftServer server, UUID target,
                               String targetName, String reason, long durationMs) {
        JailManager jails = JailManager.getInstance();
        if (!jails.hasJailLocation()) {
            return false;
        }
        // A negative duration is clamped to 0, which the player is told is a permanent jail.
        long duration = Math.max(0L, durationMs);
        ServerPlayer online = server.getPlayerList().getPlayer(target);
        if (online != null) {
            jails.jail(online, reason, Actor.name(actor), duration, server);
            online.sendSystemMessage(ArcadiaMessages.error(duration > 0
                    ? LanguageHelper.getText("jail.notify", online)
                            .replace("%time%", TextFormatter.formatMs(duration))
                            .replace("%reason%", reason)
                    : LanguageHelper.getText("jail.notify.permanent", online).replace("%reason%", reason)));
        } else {
            // Offline players are jailed by UUID alone, without the server or a message.
            jails.jail(target, reason, Actor.name(actor), duration);
        }
        // The audit row stores the clamped duration, not the requested one.
        AuditManager.record(actor, AdminAction.JAIL, target, targetName, reason, duration);
        return true;
    }

    /**
     * Releases a player — online or offline — from jail and records the audit
     * row. Returns false if they were not jailed.
     */
    public static boolean unjail(@Nullable ServerPlayer actor, MinecraftServer server, UUID target,
                                 String targetName) {
        // When the player was not jailed, nothing is sent and no audit row is written.
        if (!JailManager.getInstance().unjail(target, server)) {
            return false;
        }
        ServerPlayer online = server.getPlayerList().getPlayer(target);
        if (online != null) {
            online.sendSystemMessage(ArcadiaMessages.success(LanguageHelper.getText("jail.released", online)));
        }
        AuditManager.record(actor, AdminAction.UNJAIL, target, targetName, "");
        return true;
    }

    /**
     * Release that first refreshes the jail state from the database when in
     * database mode; the release, bound to the original actor, then runs on
     * the server thread and reports whether a lift occurred.
     */
    public static void unjailEverywhere(@Nullable ServerPlayer actor, MinecraftServer server,
                                        UUID target, String targetName, Consumer<Boolean> done) {
        JailManager jails = JailManager.getInstance();
        // Wrapping once means both paths run the same actor-bound task.
        Runnable release = Actor.bind(() -> done.accept(unjail(actor, server, target, targetName)));
        if (!jails.isDatabaseMode()) {
            release.run();
            return;
        }
        // The refresh finishes off-thread, so the release is handed back to the server thread. In
        // this mode done runs later; otherwise it runs synchronously on the caller's thread.
        jails.refreshFromDatabaseAsync(target, () -> server.execute(release));
    }

    /**
     * Extends an active jail by {@code addMs}, notifying an online player and
     * recording the audit. Returns the updated
     * entry, or null when nothing was extended.
     */
    @Nullable
    public static JailManager.JailEntry extendJail(@Nullable ServerPlayer actor, MinecraftServer server,
                                                   UUID target, String targetName, long addMs) {
        JailManager.JailEntry entry = JailManager.getInstance().extend(target, addMs);
        // A null entry means no jail was extended, so no message or audit row is produced.
        if (entry == null) {
            return null;
        }
        String time = TextFormatter.formatMs(addMs);
        ServerPlayer online = server.getPlayerList().getPlayer(target);
        if (online != null) {
            online.sendSystemMessage(ArcadiaMessages.error(LanguageHelper.getText(
                    "jail.extended.notify", online).replace("%time%", time)));
        }
        // The detail reads "+" and the formatted added time, and the raw milliseconds are stored
        // alongside.
        AuditManager.record(actor, AdminAction.JAIL_EXTEND, target, targetName, "+" + time, addMs);
        return entry;
    }

    /** Kicks an online player with {@code reason} and records the audit. */
    public static boolean kick(@Nullable ServerPlayer actor, MinecraftServer server, UUID target,
                               String targetName, String reason) {
        ServerPlayer online = server.getPlayerList().getPlayer(target);
        if (online == null) {
            return false;
        }
        // The player is disconnected before the audit row is written, with the reason shown in
        // red.
        online.connection.disconnect(Component.literal("§c" + reason));
        AuditManager.record(actor, AdminAction.KICK, target, targetName, reason);
        return true;
    }

    /** Runs a task on the current server's thread, if a server is running. */
    private static void onServer(Runnable task) {
        MinecraftServer server = CurrentServer.get();
        if (server != null) {
            // With no running server the task is dropped silently.
            server.execute(task);
        }
    }
}
