package com.velvinex.adminpanel.util;

import com.velvinex.adminpanel.platform.Platform;
import com.velvinex.adminpanel.platform.event.PlayerEvent;
import com.velvinex.lib.ArcadiaMessages;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

import org.slf4j.Logger;

/**
 * Lets staff toggle spectator mode and puts them back in their previous game mode and position
 * when it ends.
 *
 * <p>Sessions are persisted to a file so a session left open across a restart can still be ended
 * when the staff member logs in again.</p>
 */
public final class StaffSpectator {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** The game mode and position to restore. */
    public record Session(String previousMode, BackManager.Waypoint origin) {}

    private static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();
    /**
     * Set before the file is read, so a missing or unreadable file is not retried on every call.
     */
    private static volatile boolean loaded = false;
    private static final DebouncedSaver SAVER =
            new DebouncedSaver("Arcadia-StaffSpectator-IO", 1500, StaffSpectator::writeFile);

    private StaffSpectator() {}

    public static void init() {
        SAVER.start();
    }

    public static void shutdown() {
        SAVER.shutdown();
    }

    /** Where sessions are persisted. */
    private static Path file() {
        return Platform.configDir().resolve("arcadia/arcadiaadminpanel/staff-spectator.json");
    }

    public static boolean isOn(UUID player) {
        ensureLoaded();
        return SESSIONS.containsKey(player);
    }

    /** @return {@code true} = spectator mode is now ON, {@code false} = now OFF */
    public static boolean toggle(ServerPlayer player) {
        // stop returns whether a session ended; negating it gives false for "now off".
        return isOn(player.getUUID()) ? !stop(player, true) : start(player);
    }

    /** Turn spectator mode on. @return whether it turned on. */
    public static boolean start(ServerPlayer player) {
        ensureLoaded();
        if (SESSIONS.containsKey(player.getUUID())) return false;
        if (!AdminPermissions.SPECTATOR_MODE.check(player)) return false;
        if (SpectateManager.isSpectating(player.getUUID())) {
            // A running spectate already controls the game mode.
            player.sendSystemMessage(ArcadiaMessages.error(
                    LanguageHelper.getText("spectator.busy", player)));
            return false;
        }
        GameType previous = player.gameMode.getGameModeForPlayer();
        // Refused so the stored previous mode is never SPECTATOR.
        if (previous == GameType.SPECTATOR) {
            player.sendSystemMessage(ArcadiaMessages.error(
                    LanguageHelper.getText("spectator.already", player)));
            return false;
        }

        // Stored and saved before the mode changes, so a session interrupted after the switch is
        // still on record and is ended at the next login.
        SESSIONS.put(player.getUUID(), new Session(previous.getName(), BackManager.Waypoint.of(player)));
        save();
        player.setGameMode(GameType.SPECTATOR);
        player.sendSystemMessage(ArcadiaMessages.info(String.format(
                LanguageHelper.getText("spectator.on", player), modeName(previous, player))));
        AuditManager.recordServer(player, AdminAction.SPECTATE, "spectator mode on");
        return true;
    }

    /**
     * Turn spectator mode off and restore the previous game mode and position.
     * @return whether a session was ended.
     */
    public static boolean stop(ServerPlayer player, boolean tell) {
        ensureLoaded();
        // Removed first: a second stop, say on logout right after a toggle, finds nothing and
        // returns false.
        Session s = SESSIONS.remove(player.getUUID());
        if (s == null) return false;
        save();
        restore(player, s);

        if (tell) {
            player.sendSystemMessage(ArcadiaMessages.success(String.format(
                    LanguageHelper.getText("spectator.off", player), modeName(mode(s), player))));
            AuditManager.recordServer(player, AdminAction.SPECTATE, "spectator mode off");
        }
        return true;
    }

    private static void restore(ServerPlayer player, Session s) {
        // End any spectate this player is running.
        SpectateManager.onStaffQuit(player);
        // Reset the camera to the player's own body.
        player.setCamera(player);

        // Back to where spectator mode was started.
        MinecraftServer server = player.level().getServer();
        // If the origin's level doesn't resolve, the player stays where they are and only the game
        // mode is restored.
        ServerLevel level = server == null ? null : s.origin().resolveLevel(server);
        if (level != null) {
            player.teleportTo(level,
                    s.origin().x(), s.origin().y(), s.origin().z(),
                    Set.of(), s.origin().yaw(), s.origin().pitch(), true);
        }
        player.setGameMode(mode(s));
    }

    private static GameType mode(Session s) {
        // An unknown or missing name falls back to SURVIVAL; "creative" gives CREATIVE.
        GameType t = GameType.byName(s.previousMode(), GameType.SURVIVAL);
        // Never hand back SPECTATOR itself.
        return t == GameType.SPECTATOR ? GameType.SURVIVAL : t;
    }

    private static String modeName(GameType mode, ServerPlayer viewer) {
        return LanguageHelper.getText("spectator.mode." + mode.getName(), viewer);
    }

    /** Ends spectator mode silently on logout. */
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {

        // A normal logout ends the session here, so only a session the server never saw end stays
        // in the file for onLogin.
        if (event.getEntity() instanceof ServerPlayer sp) stop(sp, false);

    }

    /** Ends a session still stored for a player when they log in. */
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp && isOn(sp.getUUID())) {
            stop(sp, true);
        }
    }

    /** Ends the sessions of every online player. */
    public static void restoreAll(MinecraftServer server) {
        // Iterates a copy because stop removes entries; sessions of offline players stay and are
        // ended at their login.
        for (UUID id : Map.copyOf(SESSIONS).keySet()) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null) stop(p, false);
        }
    }

    // ---- persistence ----

    private static synchronized void ensureLoaded() {
        if (loaded) return;
        loaded = true;
        Path f = file();
        if (!Files.exists(f)) return;
        try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
            Map<String, Session> data = GSON.fromJson(r, new TypeToken<Map<String, Session>>(){}.getType());
            if (data == null) return;
            for (Map.Entry<String, Session> e : data.entrySet()) {
                try {
                    // Entries without an origin or with a key that isn't a UUID are skipped, not
                    // loaded half-filled.
                    if (e.getValue() != null && e.getValue().origin() != null) {
                        SESSIONS.put(UUID.fromString(e.getKey()), e.getValue());
                    }
                } catch (IllegalArgumentException ignored) {
                    // not a uuid
                }
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("[AdminPanel] Could not read {}", f, e);
        }
    }

    private static void save() {
        SAVER.markDirty();
    }

    private static void writeFile() {
        Path f = file();
        try {
            // With no sessions the file is deleted, not written empty.
            if (SESSIONS.isEmpty()) {
                Files.deleteIfExists(f);
                return;
            }
            Files.createDirectories(f.getParent());
            Map<String, Session> data = new HashMap<>();
            for (Map.Entry<UUID, Session> e : SESSIONS.entrySet()) {
                data.put(e.getKey().toString(), e.getValue());
            }
            // Written to a sibling temp file and then moved over the target, so a failed write
            // leaves the previous file as it was.
            Path tmp = f.resolveSibling(f.getFileName() + ".tmp");
            try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
                GSON.toJson(data, w);
            }
            SafeFiles.replace(tmp, f);
        } catch (IOException e) {
            LOGGER.warn("[AdminPanel] Could not write {}", f, e);
        }
    }
}
