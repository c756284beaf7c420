/*
 * Finds corpse entities in every loaded level by matching each entity's registry key against the
 * corpse id, then reads each one's name and owner through methods looked up by reflection. The
 * lookup runs once, on the class of the first corpse read; if it fails, every body gets the name
 * "?" and a null owner. An optional filter narrows results by name, ignoring case.
 */
package com.velvinex.adminpanel.util;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/** Reads the Corpse mod through reflection. */
public final class CorpseCompat {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String ENTITY_ID = "corpse:corpse";

    /**
     * Set before the lookup is tried, so a failed lookup is never retried.
     */
    private static boolean looked;
    @Nullable private static Method nameMethod;
    @Nullable private static Method uuidMethod;

    /** One corpse. */
    public record Body(Entity entity, String name, @Nullable UUID owner) {}

    private CorpseCompat() {}

    /** Whether the Corpse mod is loaded. */
    public static boolean isLoaded() {
        // True only if some registered entity type key prints exactly as the corpse id.
        for (Identifier key : BuiltInRegistries.ENTITY_TYPE.keySet()) {
            if (ENTITY_ID.equals(key.toString())) return true;
        }
        return false;
    }

    /**
     * All corpses in the world.
     *
     * @param filter name fragment to match (case-insensitive), or null/empty for all
     */
    public static List<Body> find(MinecraftServer server, @Nullable String filter) {
        // Lowercased once; for example, filter "Ste" becomes "ste" and matches a body named
        // "Steve".
        String wanted = filter == null ? "" : filter.toLowerCase(Locale.ROOT);
        List<Body> out = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                // Entities of any other type are skipped before any reflection runs.
                if (!ENTITY_ID.equals(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString())) continue;
                Body body = read(entity);
                if (!wanted.isEmpty() && !body.name().toLowerCase(Locale.ROOT).contains(wanted)) continue;
                out.add(body);
            }
        }
        return out;
    }

    private static Body read(Entity corpse) {
        if (!looked) {
            looked = true;
            try {
                nameMethod = corpse.getClass().getMethod("getCorpseName");
                // If this lookup throws after getCorpseName was found, names are still read and
                // only owners stay null.
                uuidMethod = corpse.getClass().getMethod("getCorpseUUID");
            } catch (ReflectiveOperationException | RuntimeException e) {
                LOGGER.warn("[AdminPanel] The Corpse mod no longer has the expected methods: {}", e.toString());
            }
        }
        String name = "?";
        UUID owner = null;
        try {
            if (nameMethod != null) {
                Object value = nameMethod.invoke(corpse);
                if (value != null) name = value.toString();
            }
            if (uuidMethod != null) {
                Object value = uuidMethod.invoke(corpse);
                // An owner wrapped in Optional is unwrapped, and an empty one becomes null; any
                // non-UUID value leaves owner null.
                if (value instanceof Optional<?> optional) value = optional.orElse(null);
                if (value instanceof UUID uuid) owner = uuid;
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // The default or already-read name is kept, so one bad corpse never drops out of the
            // list.
            LOGGER.debug("[AdminPanel] Could not read a corpse", e);
        }
        return new Body(corpse, name, owner);
    }
}
