package com.velvinex.adminpanel.util;

import com.velvinex.adminpanel.platform.Platform;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Optional ServerCore integration via reflection (no compile dependency).
 * ServerCore's dynamic scaling raises or lowers simulation-related limits to
 * keep the tick inside an MSPT target.
 *
 * <p>Every getter here has a fallback for "ServerCore missing" and the class
 * resolves reflectively once; an API mismatch turns the integration off.
 */
public final class ServerCoreCompat {

    private static final Logger LOGGER = LogUtils.getLogger();

    private ServerCoreCompat() {
    }

    /** One dynamic-scaling setting as the panel presents it. */
    public record Setting(String id, int value, int min, int max, int defaultValue) {
    }

    /**
     * Null means not yet resolved. True or false is cached for the process lifetime, so a failed
     * resolve is never retried.
     */
    private static volatile Boolean ready;
    private static Method managerOf;
    private static Method avgTick;
    private static Method sGet;
    private static Method sMin;
    private static Method sMax;
    private static Method sDefault;
    private static Method sSet;
    private static Method configGet;
    private static Method cDynamic;
    private static Method dEnabled;
    private static Method dTarget;
    private static Object[] settings;

    public static boolean isLoaded() {
        // The mod check comes first, so no reflection runs when ServerCore is absent.
        return Platform.isModLoaded("servercore") && resolve();
    }

    private static synchronized boolean resolve() {
        if (ready != null) {
            return ready;
        }
        try {
            Class<?> manager = Class.forName("me.wesley1808.servercore.common.dynamic.DynamicManager");
            Class<?> setting = Class.forName("me.wesley1808.servercore.common.dynamic.DynamicSetting");
            managerOf = manager.getMethod("getInstance", MinecraftServer.class);
            avgTick = manager.getMethod("getAverageTickTime");
            sGet = setting.getMethod("get");
            sMin = setting.getMethod("getLowerBound");
            sMax = setting.getMethod("getUpperBound");
            sDefault = setting.getMethod("getDefaultValue");
            // set takes the new int value and the manager instance.
            sSet = setting.getMethod("set", int.class, manager);
            settings = setting.getEnumConstants();
            try {
                Class<?> config = Class.forName("me.wesley1808.servercore.common.config.Config");
                configGet = config.getMethod("get");
                // The config getters are looked up on the runtime classes of the live config
                // objects, so a config must be loadable at resolve time.
                Object cfg = configGet.invoke(null);
                cDynamic = cfg.getClass().getMethod("dynamic");
                Object dyn = cDynamic.invoke(cfg);
                dEnabled = dyn.getClass().getMethod("enabled");
                dTarget = dyn.getClass().getMethod("targetMspt");
            } catch (ReflectiveOperationException | RuntimeException e) {
                // The status view degrades to N/A; the settings still work.
                configGet = null;
            }
            ready = true;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            LOGGER.warn("[AdminPanel] ServerCore found but its API did not match; integration off ({})",
                    e.toString());
            ready = false;
        }
        return ready;
    }

    /** Average tick time in ms, or -1 when unavailable. */
    public static double averageMspt(MinecraftServer server) {
        if (!isLoaded()) {
            return -1;
        }
        try {
            // Casting to Number accepts whatever numeric type the manager returns.
            return ((Number) avgTick.invoke(managerOf.invoke(null, server))).doubleValue();
        } catch (ReflectiveOperationException | RuntimeException e) {
            return -1;
        }
    }

    /** Every dynamic-scaling setting with its current value and safe range. */
    public static List<Setting> settings() {
        List<Setting> out = new ArrayList<>();
        if (!isLoaded()) {
            return out;
        }
        for (Object s : settings) {
            try {
                out.add(new Setting(
                        ((Enum<?>) s).name(),
                        (Integer) sGet.invoke(s),
                        (Integer) sMin.invoke(s),
                        (Integer) sMax.invoke(s),
                        (Integer) sDefault.invoke(s)));
            } catch (ReflectiveOperationException | RuntimeException e) {
                // One unreadable setting must not hide the rest.
            }
        }
        return out;
    }

    /**
     * Applies a value clamped to the setting's own bounds. Returns the
     * applied value or -1 when the setting/integration is unavailable.
     */
    public static int set(MinecraftServer server, String id, int value) {
        if (!isLoaded()) {
            return -1;
        }
        for (Object s : settings) {
            if (!((Enum<?>) s).name().equals(id)) {
                continue;
            }
            try {
                // The value is clamped to the setting's bounds: with bounds 2..10, 15 applies 10
                // and -3 applies 2.
                int v = Math.max((Integer) sMin.invoke(s), Math.min((Integer) sMax.invoke(s), value));
                sSet.invoke(s, v, managerOf.invoke(null, server));
                return v;
            } catch (ReflectiveOperationException | RuntimeException e) {
                LOGGER.debug("[AdminPanel] ServerCore setting failed", e);
                return -1;
            }
        }
        // An unknown id returns -1, the same as a failure.
        return -1;
    }

    /** Whether dynamic scaling is enabled in ServerCore's config (null = unknown). */
    @Nullable
    public static Boolean dynamicEnabled() {
        if (!isLoaded() || configGet == null) {
            return null;
        }
        try {
            // The config is read again on each call, so a reloaded config is reflected.
            return (Boolean) dEnabled.invoke(cDynamic.invoke(configGet.invoke(null)));
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** The configured target MSPT the scaling chases, or -1 when unknown. */
    public static double targetMspt() {
        if (!isLoaded() || configGet == null) {
            return -1;
        }
        try {
            return ((Number) dTarget.invoke(cDynamic.invoke(configGet.invoke(null)))).doubleValue();
        } catch (ReflectiveOperationException | RuntimeException e) {
            return -1;
        }
    }
}
