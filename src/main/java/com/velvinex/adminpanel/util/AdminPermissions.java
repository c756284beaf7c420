package com.velvinex.adminpanel.util;

import com.velvinex.lib.permissions.PermissionService;
import com.velvinex.lib.staff.StaffRole;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * The panel's permission nodes, each with the staff role that holds it by
 * default. A player is granted a node by an explicit LuckPerms setting (which
 * also denies), else by their staff role when {@code staffRoleAccess} is on,
 * else by being an operator. Results are cached per player until
 * {@link #invalidate}; checks may come from network threads.
 */
public enum AdminPermissions {
    OPEN(StaffRole.HELPER),
    ACCESS_OTHERS(StaffRole.ADMIN),
    AFK(StaffRole.HELPER),
    ALTS(StaffRole.MODERATOR),
    ANNOUNCE(StaffRole.MODERATOR),
    ANTICHEAT(StaffRole.MODERATOR),
    ANTICHEAT_BYPASS(null),
    ANTICHEAT_MANAGE(StaffRole.ADMIN),
    ARCADIA_MANAGE(StaffRole.ADMIN),
    ARCADIA_VIEW(StaffRole.HELPER),
    AUDIT(StaffRole.MODERATOR),
    BAN(StaffRole.MODERATOR),
    BULK(StaffRole.ADMIN),
    CHAIN(StaffRole.MODERATOR),
    CHUNKS(StaffRole.ADMIN),
    CLEAN_GROUND(StaffRole.MODERATOR),
    CLIENT_MODS(StaffRole.MODERATOR),
    DEATH_RESTORE(StaffRole.MODERATOR),
    DISGUISE(StaffRole.ADMIN),
    FIND_ITEM(StaffRole.MODERATOR),
    GIVE_ITEM(StaffRole.ADMIN),
    HISTORY(StaffRole.HELPER),
    HOLOGRAMS(StaffRole.ADMIN),
    INV_EDIT(StaffRole.ADMIN),
    JAIL(StaffRole.HELPER),
    MAINTENANCE(StaffRole.ADMIN),
    MUTE(StaffRole.HELPER),
    PERFORMANCE(StaffRole.ADMIN),
    RADAR(StaffRole.MODERATOR),
    RELOAD(StaffRole.ADMIN),
    REPORTS(StaffRole.HELPER),
    SERVER_STATUS(StaffRole.MODERATOR),
    SERVER_TUNE(StaffRole.ADMIN),
    SESSIONS(StaffRole.MODERATOR),
    SILENT(StaffRole.MODERATOR),
    SPECTATE(StaffRole.HELPER),
    SPECTATOR_MODE(StaffRole.HELPER),
    SUMMON(StaffRole.ADMIN),
    TEAMS(StaffRole.MODERATOR),
    TELEPORT(StaffRole.HELPER),
    VANISH(StaffRole.MODERATOR),
    WARN_EDIT(StaffRole.MODERATOR),
    WARPS(StaffRole.HELPER),
    WARPS_MANAGE(StaffRole.ADMIN),
    WATCHLIST(StaffRole.MODERATOR),
    WAYSTONES(StaffRole.HELPER),
    WAYSTONES_MANAGE(StaffRole.ADMIN),
    WHITELIST(StaffRole.ADMIN),
    WORLD(StaffRole.ADMIN);

    /** Where a player's answer for a node came from. */
    public enum Source {
        NODE_GRANTED(true), NODE_DENIED(false), ROLE(true), OPERATOR(true), NONE(false);

        public final boolean granted;

        Source(boolean granted) {
            this.granted = granted;
        }
    }

    private static final Map<UUID, Map<AdminPermissions, Source>> CACHE = new ConcurrentHashMap<>();

    public final String node;
    @Nullable
    private final StaffRole role;

    AdminPermissions(@Nullable StaffRole role) {
        this.node = "arcadiaadminpanel." + name().toLowerCase(Locale.ROOT);
        this.role = role;
    }

    /** The staff role that holds this node by default, or null when only a node or op grants it. */
    @Nullable
    public StaffRole requiredRole() {
        return role;
    }

    public boolean check(ServerPlayer player) {
        return source(player).granted;
    }

    public Source source(ServerPlayer player) {
        return CACHE.computeIfAbsent(player.getUUID(), u -> new ConcurrentHashMap<>())
                .computeIfAbsent(this, p -> p.resolve(player));
    }

    private Source resolve(ServerPlayer player) {
        switch (LuckPermsTristate.check(player, node)) {
            case TRUE -> {
                return Source.NODE_GRANTED;
            }
            case FALSE -> {
                return Source.NODE_DENIED;
            }
            default -> {
            }
        }
        if (role != null && AdminConfig.get().staffRoleAccess && roleOf(player).getLevel() >= role.getLevel()) {
            return Source.ROLE;
        }
        return Commands.LEVEL_GAMEMASTERS.check(player.permissions()) ? Source.OPERATOR : Source.NONE;
    }

    /** The player's staff role, from their grade; {@link StaffRole#NONE} when they have none. */
    public static StaffRole roleOf(ServerPlayer player) {
        String grade = PermissionService.getGrade(player);
        if (grade != null) {
            for (StaffRole r : StaffRole.values()) {
                if (r.name().equalsIgnoreCase(grade)) return r;
            }
        }
        return StaffRole.NONE;
    }

    /** Forget the cached answers of one player (after an op or role change). */
    public static void invalidate(UUID player) {
        CACHE.remove(player);
    }
}
