package com.velvinex.adminpanel.util;

import com.velvinex.adminpanel.platform.Platform;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/**
 * Optional integration that reads a player's <b>explicit</b> LuckPerms
 * permission state for a node without hard-linking the LuckPerms API — mirrors
 * {@link LuckPermsMeta}. This lets explicit denials override staff roles.
 * {@link Value#UNKNOWN} when LuckPerms is
 * absent/unreadable — every LuckPerms class/method is resolved (and cached)
 * by name and invoked reflectively, so this class loads and runs cleanly
 * without LuckPerms installed.
 */
public final class LuckPermsTristate {

    /** LuckPerms tri-state result, plus {@link #UNKNOWN} when LuckPerms is unreachable. */
    public enum Value { TRUE, FALSE, UNDEFINED, UNKNOWN }

    private static final Logger LOGGER = LogUtils.getLogger();

    private static volatile boolean resolved;
    private static volatile boolean available;

    // Cached reflective handles. Meaningful only when available=true.
    private static Method providerGet;
    private static Method getUserManager;
    private static Method getUser;
    private static Method getCachedData;
    private static Method getPermissionData;
    private static Method checkPermission;

    private LuckPermsTristate() {}

    /** Checks the explicit LuckPerms state for {@code node} on {@code player}. */
    public static Value check(ServerPlayer player, String node) {
        // Unlike LuckPermsMeta.value, there is no check on the node; it is passed to
        // checkPermission as given.
        if (!resolve()) return Value.UNKNOWN;
        try {
            Object api = providerGet.invoke(null);
            Object users = getUserManager.invoke(api);
            Object user = getUser.invoke(users, player.getUUID());
            // A user LuckPerms has not loaded gives UNKNOWN, not UNDEFINED, so callers can tell no
            // answer from no explicit setting.
            if (user == null) return Value.UNKNOWN;
            Object data = getPermissionData.invoke(getCachedData.invoke(user));
            Object tristate = checkPermission.invoke(data, node);
            // The result is matched by name so LuckPerms' Tristate type is never linked; anything
            // but TRUE or FALSE, including a null result, becomes UNDEFINED.
            return switch (String.valueOf(tristate)) {
                case "TRUE" -> Value.TRUE;
                case "FALSE" -> Value.FALSE;
                default -> Value.UNDEFINED;
            };
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // Any reflective or runtime failure reads as UNKNOWN, the same as LuckPerms being
            // absent.
            return Value.UNKNOWN;
        }
    }

    private static synchronized boolean resolve() {
        if (resolved) return available;
        // This is marked before trying, so the lookup runs once even when it fails; this class
        // keeps its own handles apart from LuckPermsMeta.
        resolved = true;
        if (!Platform.isModLoaded("luckperms")) return false;
        try {
            ClassLoader cl = LuckPermsTristate.class.getClassLoader();
            Class<?> provider = Class.forName("net.luckperms.api.LuckPermsProvider", true, cl);
            Class<?> api = Class.forName("net.luckperms.api.LuckPerms", true, cl);
            Class<?> userManager = Class.forName("net.luckperms.api.model.user.UserManager", true, cl);
            Class<?> user = Class.forName("net.luckperms.api.model.user.User", true, cl);
            Class<?> cached = Class.forName("net.luckperms.api.cacheddata.CachedDataManager", true, cl);
            Class<?> permData = Class.forName("net.luckperms.api.cacheddata.CachedPermissionData", true, cl);

            providerGet = provider.getMethod("get");
            getUserManager = api.getMethod("getUserManager");
            getUser = userManager.getMethod("getUser", UUID.class);
            getCachedData = user.getMethod("getCachedData");
            getPermissionData = cached.getMethod("getPermissionData");
            checkPermission = permData.getMethod("checkPermission", String.class);
            // This is set only after all six handles resolve, so check() never invokes a handle
            // that is still null.
            available = true;
        } catch (ReflectiveOperationException | LinkageError e) {
            LOGGER.warn("[AdminPanel] LuckPerms found but its API was not recognised; explicit "
                    + "denials will not override staff roles: {}", e.toString());
        }
        return available;
    }
}
