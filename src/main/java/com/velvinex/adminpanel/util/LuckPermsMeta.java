package com.velvinex.adminpanel.util;

import com.velvinex.adminpanel.platform.Platform;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/**
 * Optional integration that reads a player's <b>LuckPerms meta value</b>
 * without hard-linking the LuckPerms API.
 *
 * <p>Like {@link LuckPermsTristate}, every LuckPerms class is resolved
 * reflectively and cached (one {@code Method} each).
 * Returns {@code null} when LuckPerms is absent/unreadable so the caller falls
 * back to its own default. Present but unresolved assumes an older/newer API
 * and leaves per-rank AFK delays on the configured default.
 */
public final class LuckPermsMeta {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * resolved is read and set only inside the synchronized resolve(); available turns true only
     * after all six handles are found.
     */
    private static volatile boolean resolved;
    private static volatile boolean available;

    // Cached reflective handles. Meaningful only when available=true.
    private static Method providerGet;
    private static Method getUserManager;
    private static Method getUser;
    private static Method getCachedData;
    private static Method getMetaData;
    private static Method getMetaValue;

    private LuckPermsMeta() {}

    /**
     * The LuckPerms meta {@code key} value for {@code player}, or {@code null}
     * when it is unset, LuckPerms is unavailable, or the user isn't cached.
     */
    public static String value(ServerPlayer player, String key) {
        // A null or blank key returns here before resolve(), so it never triggers the reflective
        // lookup.
        if (key == null || key.isBlank() || !resolve()) return null;
        try {
            Object api = providerGet.invoke(null);
            Object users = getUserManager.invoke(api);
            Object user = getUser.invoke(users, player.getUUID());
            // A user LuckPerms has not loaded yields null here, which reads the same as an unset
            // key.
            if (user == null) return null;
            Object meta = getMetaData.invoke(getCachedData.invoke(user));
            Object raw = getMetaValue.invoke(meta, key);
            return raw == null ? null : String.valueOf(raw);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // Any failure here falls back to the caller's default.
            return null;
        }
    }

    // -------------------------------------------------------------------------
    // Lazy reflective resolution (once; thread-safe via the monitor)
    // -------------------------------------------------------------------------

    private static synchronized boolean resolve() {
        if (resolved) return available;
        // This is marked before trying, so a missing mod or a failed lookup is never retried and
        // warns at most once.
        resolved = true;
        if (!Platform.isModLoaded("luckperms")) return false;
        try {
            ClassLoader cl = LuckPermsMeta.class.getClassLoader();
            // Each class is loaded through this class's own loader and initialized; one the loader
            // cannot see ends in the catch below.
            Class<?> provider = Class.forName("net.luckperms.api.LuckPermsProvider", true, cl);
            Class<?> api = Class.forName("net.luckperms.api.LuckPerms", true, cl);
            Class<?> userManager = Class.forName("net.luckperms.api.model.user.UserManager", true, cl);
            Class<?> user = Class.forName("net.luckperms.api.model.user.User", true, cl);
            Class<?> cached = Class.forName("net.luckperms.api.cacheddata.CachedDataManager", true, cl);
            Class<?> metaData = Class.forName("net.luckperms.api.cacheddata.CachedMetaData", true, cl);

            providerGet = provider.getMethod("get");
            getUserManager = api.getMethod("getUserManager");
            getUser = userManager.getMethod("getUser", UUID.class);
            getCachedData = user.getMethod("getCachedData");
            getMetaData = cached.getMethod("getMetaData");
            getMetaValue = metaData.getMethod("getMetaValue", String.class);
            available = true;
        } catch (ReflectiveOperationException | LinkageError e) {
            LOGGER.warn("[AdminPanel] LuckPerms found but its meta API was not recognised; "
                    + "per-rank AFK delays fall back to the configured default: {}", e.toString());
        }
        return available;
    }
}
