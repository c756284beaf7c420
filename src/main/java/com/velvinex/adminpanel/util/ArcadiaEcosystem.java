package com.velvinex.adminpanel.util;

import com.velvinex.adminpanel.platform.Platform;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Soft, defensive bridges between the admin panel and the rest of the Arcadia mods (games, auction
 * house, guard, lootboxes, pets, prestige, spawn, patch-create, tweaks). Everything here is resolved
 * <em>reflectively</em> against the other mods' entry points, so each integration degrades to a
 * no-op when its mod is absent (or when one of its internals moved).
 *
 * <p>Each feature gets a small typed accessor returning a nullable record/primitive: {@code null}
 * (or {@code -1} / {@code false}) means the mod is not loaded or the lookup failed.
 */
public final class ArcadiaEcosystem {

    private static final Logger LOGGER = LogUtils.getLogger();

    // ---- Mod ids --------------------------------------------------------------------------------
    public static final String GAMES = "arcadia_games";
    public static final String AH = "arcadia_ah";
    public static final String GUARD = "arcadiaguard";
    public static final String LOOTBOX = "arcadialootbox";
    public static final String PETS = "arcadia_pets";
    public static final String PRESTIGE = "arcadia_prestige";
    public static final String SPAWN = "arcadia_spawn";
    public static final String PATCH_CREATE = "arcadia_patch_create";
    public static final String TWEAKS = "arcadiatweaks";

    /** All known ecosystem mod ids. */
    public static final List<String> ALL = List.of(
            GAMES, AH, GUARD, LOOTBOX, PETS, PRESTIGE, SPAWN, PATCH_CREATE, TWEAKS);

    // ---- Reflection plumbing --------------------------------------------------------------------

    /** Resolved-{@link Method} cache keyed by {@code class#method/argc}; a miss is cached as empty. */
    private static final Map<String, Optional<Method>> METHODS = new ConcurrentHashMap<>();
    /** Keys already warned about, so a missing/renamed target logs once, not every call. */
    private static final Set<String> WARNED = ConcurrentHashMap.newKeySet();

    /** Particle ids hidden while their owner is vanished, restored when they reappear. */
    private static final Map<UUID, String> HIDDEN_PARTICLES = new ConcurrentHashMap<>();

    private ArcadiaEcosystem() {}

    /** Whether {@code modId} is loaded in this instance. */
    public static boolean has(String modId) {
        return Platform.isModLoaded(modId);
    }

    /** Whether any known ecosystem mod is loaded. */
    public static boolean any() {
        for (String id : ALL) {
            if (has(id)) {
                return true;
            }
        }
        return false;
    }

    /** "Display Name version" of a loaded ecosystem mod, or the bare id if missing/unknown. */
    public static String describe(String modId) {
        return Platform.isModLoaded(modId) ? Platform.modName(modId) + " " + Platform.modVersion(modId) : modId;
    }

    /**
     * Cache key holds only the parameter count, not the types, so two overloads with the same
     * arity share one entry and the first one resolved wins for both.
     */
    private static Optional<Method> method(String cls, String name, Class<?>... params) {
        String key = cls + "#" + name + "/" + params.length;
        // computeIfAbsent caches a failed lookup as Optional.empty, so a missing class or method
        // is looked up once and the warning is logged once, not on every call.
        return METHODS.computeIfAbsent(key, k -> {
            try {
                // The class is loaded through this mod's class loader and initialised, so
                // resolving a target may run that mod's static initialisers the first time it is
                // touched.
                Class<?> c = Class.forName(cls, true, ArcadiaEcosystem.class.getClassLoader());
                Method m = c.getMethod(name, params);
                m.setAccessible(true);
                return Optional.of(m);
            } catch (ReflectiveOperationException | LinkageError e) {
                warn(key, e);
                return Optional.empty();
            }
        });
    }

    /** Invokes a (static when {@code target} is {@code null}) method, swallowing any failure. */
    @Nullable
    private static Object call(@Nullable Object target, String cls, String name,
                               Class<?>[] types, Object... args) {
        Optional<Method> m = method(cls, name, types);
        if (m.isEmpty()) {
            return null;
        }
        try {
            // A null target only works for static methods; an instance method invoked with null
            // throws, which is caught below and returns null.
            return m.get().invoke(target, args);
        } catch (ReflectiveOperationException | RuntimeException e) {
            warn(cls + "#" + name, e);
            return null;
        }
    }

    /** Invokes a no-arg getter on {@code target}, swallowing any failure. */
    @Nullable
    private static Object callOn(@Nullable Object target, String name) {
        if (target == null) {
            return null;
        }
        try {
            // getMethod is resolved against the runtime class on every call and is not cached, so
            // record accessors such as listingId or name work on any concrete type.
            Method m = target.getClass().getMethod(name);
            m.setAccessible(true);
            return m.invoke(target);
        } catch (ReflectiveOperationException | RuntimeException e) {
            warn(target.getClass().getName() + "#" + name, e);
            return null;
        }
    }

    private static void warn(String what, Throwable t) {
        // Set.add returns false for a key already present, which keeps each failing key to a
        // single log line for the lifetime of the server.
        if (WARNED.add(what)) {
            LOGGER.warn("[AdminPanel] Arcadia integration unavailable: {} ({})", what, t.toString());
        }
    }

    // ---- Argument types and reflection targets --------------------------------------------------

    private static final Class<?>[] NONE = new Class<?>[0];
    private static final Class<?>[] UUID_ARG = {UUID.class};
    private static final Class<?>[] PLAYER_ARG = {ServerPlayer.class};

    private static final String GAMES_MAIN = "com.vyrriox.arcadiagames.ArcadiaGames";
    private static final String GAMES_SCORE = "com.vyrriox.arcadiagames.score.ScoreManager";
    private static final String GAMES_PART = "com.vyrriox.arcadiagames.minigame.ParticipationManager";
    private static final String GAMES_MGR = "com.vyrriox.arcadiagames.minigame.MinigameManager";
    private static final String AH_MGR = "com.velvinex.ah.auction.AuctionManager";
    private static final String GUARD_MAIN = "com.velvinex.arcadiaguard.ArcadiaGuard";
    private static final String GUARD_ZONES = "com.velvinex.arcadiaguard.zone.ZoneManager";
    private static final String GUARD_SERVICE = "com.velvinex.arcadiaguard.guard.GuardService";
    private static final String LOOT_HISTORY = "com.velvinex.lootbox.manager.HistoryManager";
    private static final String LOOT_FREE = "com.velvinex.lootbox.manager.FreeLootboxManager";
    private static final String PET_MGR = "com.velvinex.pets.server.PetManager";
    private static final String PET_MOUNT = "com.velvinex.pets.mount.MountManager";
    private static final String PET_DUEL = "com.velvinex.pets.duel.DuelManager";
    private static final String PRES_SOLO = "com.velvinex.prestige.progression.SoloProgressionManager";
    private static final String PRES_PARTICLES = "com.velvinex.prestige.server.ParticleScheduler";
    private static final String SPAWN_DATA = "com.velvinex.spawn.world.SpawnData";
    private static final String SPAWN_TP = "com.velvinex.spawn.commands.TeleportHelper";

    // ---- arcadia_games: scores / participation / current game -----------------------------------

    /** Result holder — game score + leaderboard rank + participation state. */
    public record GamesInfo(int score, int rank, boolean participating, boolean optedOut) {}

    private static int asInt(@Nullable Object o) {
        // Anything that is not a Number, including null from a failed call, reads as 0, so an
        // absent score looks the same as a real zero score.
        return o instanceof Number n ? n.intValue() : 0;
    }

    private static boolean asBool(@Nullable Object o) {
        // Only a real Boolean true counts; null or any other type reads as false.
        return o instanceof Boolean b && b;
    }

    /** Score/rank + participation for {@code player}, or {@code null} if arcadia_games is absent. */
    @Nullable
    public static GamesInfo games(UUID player) {
        if (!has(GAMES)) {
            return null;
        }
        Object scores = call(null, GAMES_MAIN, "getScoreManager", NONE);
        Object part = call(null, GAMES_MAIN, "getParticipationManager", NONE);
        // Participation is optional, but without a score manager there is nothing to report, so
        // only the score manager is required.
        if (scores == null) {
            return null;
        }
        int score = asInt(call(scores, GAMES_SCORE, "getScore", UUID_ARG, player));
        // Rank = 1-based position in the full leaderboard (Integer.MAX_VALUE = uncapped top).
        int rank = 0;
        // Asking for Integer.MAX_VALUE entries scans the whole leaderboard on each call; rank
        // stays 0 when the player is not on it, so 0 means unranked.
        if (call(scores, GAMES_SCORE, "getTopScores", new Class<?>[]{int.class}, Integer.MAX_VALUE)
                instanceof List<?> top) {
            for (int i = 0; i < top.size(); i++) {
                // UUID.equals on the returned id is null-safe, so entries whose getPlayerId fails
                // are skipped rather than matched.
                if (player.equals(callOn(top.get(i), "getPlayerId"))) {
                    rank = i + 1;
                    break;
                }
            }
        }
        boolean in = part != null && asBool(call(part, GAMES_PART, "isParticipating", UUID_ARG, player));
        boolean out = part != null && asBool(call(part, GAMES_PART, "isOptedOut", UUID_ARG, player));
        return new GamesInfo(score, rank, in, out);
    }

    /** Display name of the live minigame, stripped of colour codes, or {@code null} when idle. */
    @Nullable
    public static String currentGame() {
        if (!has(GAMES)) {
            return null;
        }
        Object mgr = call(null, GAMES_MAIN, "getMinigameManager", NONE);
        Object game = mgr == null ? null : call(mgr, GAMES_MGR, "getCurrentGame", NONE);
        Object name = callOn(game, "getDisplayName");
        return name == null ? null : ChatFormatting.stripFormatting(String.valueOf(name));
    }

    /** Seconds until the next automatic minigame, or {@code -1} when unavailable. */
    public static int secondsToNextGame() {
        if (!has(GAMES)) {
            return -1;
        }
        Object mgr = call(null, GAMES_MAIN, "getMinigameManager", NONE);
        Object s = mgr == null ? null : call(mgr, GAMES_MGR, "getTimeUntilNextAuto", NONE);
        // -1 also covers a game manager that exists but returns a non-number.
        return s instanceof Number n ? n.intValue() : -1;
    }

    // ---- arcadia_games: live-game actions -------------------------------------------------------

    /** Removes {@code player} from the minigame participants, as if they had disconnected. */
    public static void removeFromGame(UUID player) {
        if (!has(GAMES)) {
            return;
        }
        Object part = call(null, GAMES_MAIN, "getParticipationManager", NONE);
        if (part != null) {
            // Removal reuses the disconnect path, so whatever cleanup that method does for a
            // leaving player also runs here.
            call(part, GAMES_PART, "onPlayerDisconnect", UUID_ARG, player);
        }
    }

    /** Resets {@code player}'s stored game score and saves. Returns {@code false} when absent. */
    public static boolean resetGamesScore(MinecraftServer server, UUID player) {
        if (!has(GAMES)) {
            return false;
        }
        Object scores = call(null, GAMES_MAIN, "getScoreManager", NONE);
        if (scores == null) {
            return false;
        }
        call(scores, GAMES_SCORE, "resetScore", UUID_ARG, player);
        // Save runs right after the reset so the change is persisted; neither call's failure is
        // reported, so true only means the score manager was found.
        call(scores, GAMES_SCORE, "save", new Class<?>[]{MinecraftServer.class}, server);
        return true;
    }

    // ---- arcadia_ah: per-player listings (for moderation) ---------------------------------------

    /** A moderation snapshot of one AH listing. */
    public record Listing(UUID id, String item, long price, long expiresAt) {}

    /** This player's AH listings. Empty when arcadia_ah is absent. */
    public static List<Listing> listings(UUID player) {
        List<Listing> out = new ArrayList<>();
        if (!has(AH)) {
            return out;
        }
        if (call(null, AH_MGR, "getByPlayer", UUID_ARG, player) instanceof List<?> list) {
            for (Object l : list) {
                Object id = callOn(l, "listingId");
                if (id instanceof UUID uuid) {
                    Object name = callOn(l, "itemDisplayName");
                    Object price = callOn(l, "price");
                    Object exp = callOn(l, "expiresAt");
                    out.add(new Listing(uuid,
                            name == null ? "?" : ChatFormatting.stripFormatting(String.valueOf(name)),
                            price instanceof Number n ? n.longValue() : 0L,
                            exp instanceof Number n ? n.longValue() : 0L));
                }
            }
        }
        return out;
    }

    /** Staff-removes an AH listing. Returns whether the action applied. */
    public static boolean removeListing(ServerPlayer staff, UUID listingId, String reason) {
        if (!has(AH)) {
            return false;
        }
        // The method is checked first because call also returns null when the method is missing;
        // given that it exists, a null result is read as success, so a non-void return value would
        // count as failure.
        return method(AH_MGR, "adminRemoveListing", ServerPlayer.class, UUID.class, String.class)
                .isPresent()
                && call(null, AH_MGR, "adminRemoveListing",
                        new Class<?>[]{ServerPlayer.class, UUID.class, String.class},
                        staff, listingId, reason) == null;
    }

    // ---- arcadiaguard: zones / bypass / whitelist ------------------------------------------------

    /**
     * Guard snapshot for a player. {@code zone} is the zone name the player is currently standing in
     * (or {@code null}); {@code bypass} is the guard's own "should bypass" check for the online
     * player; {@code whitelistedIn} counts the zones across all levels whitelisting the player.
     */
    public record GuardInfo(@Nullable String zone, boolean bypass, int whitelistedIn) {
        @Nullable
        public String zone() {
            return zone;
        }
    }

    /**
     * Guard info for {@code player} (zone and bypass only when online), or {@code null} when
     * arcadiaguard is absent.
     */
    @Nullable
    public static GuardInfo guard(MinecraftServer server, UUID player) {
        if (!has(GUARD)) {
            return null;
        }
        Object zones = call(null, GUARD_MAIN, "zoneManager", NONE);
        if (zones == null) {
            return null;
        }
        ServerPlayer online = server.getPlayerList().getPlayer(player);
        String here = null;
        boolean bypass = false;
        if (online != null) {
            Object found = call(zones, GUARD_ZONES, "findZoneContaining",
                    new Class<?>[]{Level.class, BlockPos.class}, online.level(), online.blockPosition());
            // findZoneContaining is expected to return an Optional; any other result leaves the
            // zone null.
            if (found instanceof Optional<?> opt && opt.isPresent()) {
                Object name = callOn(opt.get(), "name");
                here = name == null ? null : String.valueOf(name);
            }
            Object service = call(null, GUARD_MAIN, "guardService", NONE);
            bypass = service != null && asBool(call(service, GUARD_SERVICE, "shouldBypass", PLAYER_ARG, online));
        }
        int whitelisted = 0;
        // The whitelist is counted over every loaded level, so the same player is counted once per
        // zone that lists them, even while offline.
        for (ServerLevel level : server.getAllLevels()) {
            if (call(zones, GUARD_ZONES, "zones", new Class<?>[]{Level.class}, level)
                    instanceof Collection<?> all) {
                for (Object z : all) {
                    Object members = callOn(z, "whitelistedPlayers");
                    // contains is tested with the UUID, so this only matches when the zone stores
                    // members as UUIDs.
                    if (members instanceof Collection<?> m && m.contains(player)) {
                        whitelisted++;
                    }
                }
            }
        }
        return new GuardInfo(here, bypass, whitelisted);
    }

    // ---- arcadialootbox --------------------------------------------------------------------------

    /** Total lootbox openings for {@code player}, or {@code -1} when unavailable. */
    public static int lootboxOpenings(UUID player) {
        if (!has(LOOTBOX)) {
            return -1;
        }
        Object n = call(null, LOOT_HISTORY, "getTotalOpenings", UUID_ARG, player);
        return n instanceof Number num ? num.intValue() : -1;
    }

    /** Clears {@code player}'s free-lootbox claims. Returns whether it applied. */
    public static boolean resetFreeLootboxes(UUID player) {
        if (!has(LOOTBOX)) {
            return false;
        }
        // Same void convention as removeListing: present method plus null result counts as
        // applied.
        return method(LOOT_FREE, "resetAllClaims", UUID.class).isPresent()
                && call(null, LOOT_FREE, "resetAllClaims", UUID_ARG, player) == null;
    }

    // ---- arcadia_pets: active pet / duel state --------------------------------------------------

    /**
     * Pet snapshot. {@code active} is {@code "customName (mobType)"}, the bare mob type when the pet
     * has no custom name, or {@code null} without an active pet.
     */
    public record PetInfo(@Nullable String active, @Nullable String rarity, int bond, boolean inDuel) {
        @Nullable
        public String active() {
            return active;
        }

        @Nullable
        public String rarity() {
            return rarity;
        }
    }

    @Nullable
    public static PetInfo pets(UUID player) {
        if (!has(PETS)) {
            return null;
        }
        Object data = call(null, PET_MGR, "getActivePetData", UUID_ARG, player);
        String active = null;
        String rarity = null;
        int bond = 0;
        if (data != null) {
            Object custom = callOn(data, "customName");
            Object type = callOn(data, "mobType");
            // A blank custom name falls back to the bare type, e.g. "Rex (WOLF)" against "WOLF"; a
            // null type prints as "null".
            active = (custom == null || String.valueOf(custom).isBlank()) ? String.valueOf(type)
                    : custom + " (" + type + ")";
            Object r = callOn(data, "rarity");
            rarity = r == null ? null : String.valueOf(r);
            bond = asInt(callOn(data, "bond"));
        }
        // Duel state is read even without an active pet, so inDuel may be true while active is
        // null.
        boolean duel = asBool(call(null, PET_DUEL, "isInDuel", UUID_ARG, player));
        return new PetInfo(active, rarity, bond, duel);
    }

    /** Dismounts then despawns {@code player}'s companion. */
    public static void putPetAway(ServerPlayer player) {
        if (!has(PETS)) {
            return;
        }
        // Dismounting comes before despawn, so the player is not left riding the companion at the
        // moment it is removed.
        call(null, PET_MOUNT, "dismount", new Class<?>[]{ServerPlayer.class, boolean.class}, player, true);
        call(null, PET_MGR, "despawn", PLAYER_ARG, player);
    }

    // ---- arcadia_prestige ------------------------------------------------------------------------

    /** Prestige points of {@code player}, or {@code -1} when unavailable. */
    public static int prestigePoints(ServerPlayer player) {
        if (!has(PRESTIGE)) {
            return -1;
        }
        // A null progress object falls through callOn as null and yields -1, the same as a missing
        // mod.
        Object progress = call(null, PRES_SOLO, "get", UUID_ARG, player.getUUID());
        Object points = callOn(progress, "points");
        return points instanceof Number n ? n.intValue() : -1;
    }

    /** Reads the player's active particle id out of the prestige scheduler's private map. */
    @Nullable
    private static String activeParticle(UUID player) {
        try {
            Class<?> c = Class.forName(PRES_PARTICLES, true, ArcadiaEcosystem.class.getClassLoader());
            // This reads a private static field by name, so it relies on the scheduler keeping a
            // static map keyed by player UUID with String values.
            Field f = c.getDeclaredField("activeParticles");
            f.setAccessible(true);
            // f.get(null) only works for a static field; an instance field throws and is caught
            // below.
            if (f.get(null) instanceof Map<?, ?> map && map.get(player) instanceof String id) {
                return id;
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            warn(PRES_PARTICLES + "#activeParticles", e);
        }
        return null;
    }

    // ---- arcadia_spawn ---------------------------------------------------------------------------

    /** Whether the player has a pending /spawn warmup. */
    public static boolean hasSpawnWarmup(UUID player) {
        return has(SPAWN) && asBool(call(null, SPAWN_TP, "hasWarmup", UUID_ARG, player));
    }

    /** Cancels a pending /spawn warmup. */
    public static void cancelSpawnWarmup(UUID player) {
        if (has(SPAWN)) {
            call(null, SPAWN_TP, "cancelWarmup", UUID_ARG, player);
        }
    }

    /** Whether {@code player} is in the configured spawn-lobby dimension. */
    public static boolean inSpawnDimension(ServerPlayer player) {
        if (!has(SPAWN)) {
            return false;
        }
        Object data = call(null, SPAWN_DATA, "get", NONE);
        Object key = callOn(data, "getDimensionKey");
        // ResourceKey equality compares registry and location, so a key from the other mod matches
        // the level's own dimension key.
        return key != null && key.equals(player.level().dimension());
    }

    /** Teleports {@code player} straight to the configured spawn lobby. */
    public static boolean sendToSpawn(ServerPlayer player) {
        if (!has(SPAWN) || player.level().getServer() == null) {
            return false;
        }
        Object data = call(null, SPAWN_DATA, "get", NONE);
        if (data == null || !(callOn(data, "getDimensionKey") instanceof ResourceKey<?> key)) {
            return false;
        }
        ServerLevel level = player.level().getServer().getLevel((ResourceKey<Level>) key);
        if (level == null) {
            return false;
        }
        // A missing or non-number coordinate returns false, as the other lookups do.
        if (!(callOn(data, "getX") instanceof Number x) || !(callOn(data, "getY") instanceof Number y)
                || !(callOn(data, "getZ") instanceof Number z)) {
            return false;
        }
        Vec3 pos = new Vec3(x.doubleValue(), y.doubleValue(), z.doubleValue());
        return asBool(call(null, SPAWN_TP, "teleportNow",
                new Class<?>[]{ServerPlayer.class, Vec3.class, ServerLevel.class}, player, pos, level));
    }

    /** Opens the spawn-lobby GUI for {@code player}. */
    public static void openLobby(ServerPlayer player) {
        if (has(SPAWN)) {
            call(null, "com.velvinex.spawn.commands.SpawnCommands", "openLobbyForPlayer", PLAYER_ARG, player);
        }
    }

    /** Opens the arcadiatweaks admin menu for {@code player}. */
    public static void openTweaksAdmin(ServerPlayer player) {
        if (has(TWEAKS)) {
            call(null, "com.teamarcadia.arcadiatweaks.fabric.admin.ArcadiaAdminMenu", "open",
                    PLAYER_ARG, player);
        }
    }

    // ---- arcadia_patch_create --------------------------------------------------------------------

    /** Whether a diagnostic run is currently active. */
    public static boolean createDiagnosticRunning() {
        return has(PATCH_CREATE) && asBool(
                call(null, "fr.arcadia.arcadiapatchcreate.diagnostic.DiagnosticProbe", "isActive", NONE));
    }

    // ---- Cross-mod punishment hooks --------------------------------------------------------------

    /** A player was muted: drop them from any running minigame. */
    public static void onMuted(UUID player) {
        removeFromGame(player);
    }

    /** A player was jailed: leave the game and drop out of a pending spawn warmup. */
    public static void onJailed(UUID player) {
        removeFromGame(player);
        cancelSpawnWarmup(player);
    }

    /** A player was frozen: stop a pending warmup and dismount their pet. */
    public static void onFrozen(ServerPlayer player) {
        cancelSpawnWarmup(player.getUUID());
        if (has(PETS)) {
            call(null, PET_MOUNT, "dismount", new Class<?>[]{ServerPlayer.class, boolean.class}, player, true);
        }
    }

    // ---- Vanish hooks ----------------------------------------------------------------------------

    /**
     * Mirrors a staff vanish toggle into the other mods: while hidden a player shouldn't keep a pet
     * trailing or a particle effect broadcasting. Everything is best-effort.
     */
    public static void onVanish(ServerPlayer player, boolean vanished) {
        try {
            if (vanished) {
                putPetAway(player);
                if (has(PRESTIGE)) {
                    String current = activeParticle(player.getUUID());
                    // An empty id is treated as no particle, so nothing is stashed and restoring
                    // later does nothing.
                    if (current != null && !current.isEmpty()) {
                        HIDDEN_PARTICLES.put(player.getUUID(), current);
                        // Passing null as the particle id clears the effect for viewers while the
                        // original is kept in HIDDEN_PARTICLES for unvanish.
                        call(null, PRES_PARTICLES, "broadcastParticleChange",
                                new Class<?>[]{ServerPlayer.class, String.class}, player, null);
                    }
                }
            } else if (has(PRESTIGE)) {
                // remove both reads and clears the stashed id, so a second unvanish does not
                // replay an old particle.
                String previous = HIDDEN_PARTICLES.remove(player.getUUID());
                if (previous != null) {
                    call(null, PRES_PARTICLES, "broadcastParticleChange",
                            new Class<?>[]{ServerPlayer.class, String.class}, player, previous);
                }
            }
        } catch (RuntimeException e) {
            warn("vanish hooks", e);
        }
    }
}
