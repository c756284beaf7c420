/*
 * Reaches the Waystones mod only through reflection, so it is needed only at run time. isLoaded
 * checks that the mod is present and then has resolve look up the API and waystone accessor
 * methods once, caching them in shared static fields. Every public query calls isLoaded first, so
 * no cached Method is used before that lookup has succeeded. all and activated pass each raw
 * waystone object through add, which builds an Info record, and then sort the results by
 * lower-cased name. setActivated finds a stone by id and unlocks or locks it for a player, while
 * level and standingSpot help place a player at a stone.
 */
package com.velvinex.adminpanel.util;

import com.velvinex.adminpanel.platform.Platform;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Access to the Waystones API (optional, through reflection): every waystone, those each player
 * has activated, and the stones' visibility and type.
 */
public final class WaystonesCompat {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Null means the lookup has not been tried yet; after that it stays true or false for the rest
     * of the run, so a failed lookup is never retried.
     */
    private static volatile Boolean ready;
    /**
     * Each Method field is set only inside resolve and may be null or partly set after a failure,
     * so read them only once isLoaded has returned true.
     */
    private static Method getAll;        // Stream<Waystone> (MinecraftServer)
    private static Method getActivated;  // Collection<Waystone> (Player)
    private static Method getById;       // Optional<Waystone> (MinecraftServer, UUID)
    private static Method activate;      // (ServerPlayer, Waystone)
    private static Method deactivate;
    private static Method wUid;
    private static Method wName;
    private static Method wPos;
    private static Method wDim;
    private static Method wOwner;
    private static Method wVisibility;   // GLOBAL counts as visible to all
    private static Method wType;         // waystone type
    private static Method wValid;

    /** One known waystone. */
    public record Info(UUID id, String name, String dimension, BlockPos pos, boolean global,
                       String type, @Nullable UUID owner) {
    }

    private WaystonesCompat() {
    }

    public static boolean isLoaded() {
        return Platform.isModLoaded("waystones") && resolve();
    }

    /**
     * Synchronized so that concurrent first calls resolve only once. A single missing class or
     * mismatched signature lands in the catch and turns off the whole integration, not just the
     * one method.
     */
    private static synchronized boolean resolve() {
        if (ready != null) {
            return ready;
        }
        try {
            Class<?> api = Class.forName("net.blay09.mods.waystones.api.WaystonesAPI");
            Class<?> waystone = Class.forName("net.blay09.mods.waystones.api.Waystone");
            getAll = api.getMethod("getAllWaystones", MinecraftServer.class);
            getActivated = api.getMethod("getActivatedWaystones", Player.class);
            getById = api.getMethod("getWaystone", MinecraftServer.class, UUID.class);
            activate = api.getMethod("activateWaystone", ServerPlayer.class, waystone);
            deactivate = api.getMethod("deactivateWaystone", ServerPlayer.class, waystone);
            wUid = waystone.getMethod("getWaystoneUid");
            wName = waystone.getMethod("getName");
            wPos = waystone.getMethod("getPos");
            wDim = waystone.getMethod("getDimension");
            wOwner = waystone.getMethod("getOwnerUid");
            wVisibility = waystone.getMethod("getVisibility");
            wType = waystone.getMethod("getWaystoneType");
            wValid = waystone.getMethod("isValid");
            ready = true;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            LOGGER.warn("[AdminPanel] Waystones found but its API did not match; integration off ({})",
                    e.toString());
            ready = false;
        }
        return ready;
    }

    /** Every waystone the server knows. */
    public static List<Info> all(MinecraftServer server) {
        List<Info> out = new ArrayList<>();
        if (!isLoaded()) {
            return out;
        }
        // Try-with-resources closes the stream. If a failure happens part way through, the stones
        // already added stay in out, so the caller can get a partial list rather than an empty
        // one.
        try (var s = (Stream<?>) getAll.invoke(null, server)) {
            s.forEach(w -> add(out, w));
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.debug("[AdminPanel] Waystones list failed", e);
        }
        // Locale.ROOT lower-casing keeps the order the same on every machine, so "alpha" sorts
        // before "Beta"; the "?" placeholder for blank names sorts by its own character.
        out.sort(Comparator.comparing(i -> i.name().toLowerCase(Locale.ROOT)));
        return out;
    }

    /** The waystones this player has activated. */
    public static List<Info> activated(ServerPlayer player) {
        List<Info> out = new ArrayList<>();
        if (!isLoaded()) {
            return out;
        }
        try {
            // A null collection throws NullPointerException here, which the RuntimeException catch
            // logs, and the method then returns an empty list.
            for (Object w : (Collection<?>) getActivated.invoke(null, player)) {
                add(out, w);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.debug("[AdminPanel] Waystones of a player failed", e);
        }
        out.sort(Comparator.comparing(i -> i.name().toLowerCase(Locale.ROOT)));
        return out;
    }

    /**
     * Unlocks a waystone for the player, or locks it again.
     *
     * @return false when Waystones is missing, the waystone is unknown or the call failed.
     */
    public static boolean setActivated(ServerPlayer player, UUID waystone, boolean known) {
        if (!isLoaded()) {
            return false;
        }
        try {
            Optional<?> w = (Optional<?>) getById.invoke(null, player.level().getServer(), waystone);
            if (w.isEmpty()) {
                return false;
            }
            (known ? activate : deactivate).invoke(null, player, w.get());
            return true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.debug("[AdminPanel] Waystone activation failed", e);
            return false;
        }
    }

    private static void add(List<Info> out, Object w) {
        try {
            // Stones that are not valid are dropped silently. A null result fails on unboxing, and
            // the catch below skips that stone.
            if (!(Boolean) wValid.invoke(w)) {
                return;
            }
            Component name = (Component) wName.invoke(w);
            String text = name == null ? "" : name.getString();
            Object dim = wDim.invoke(w);
            // A ResourceKey gives its identifier, for example "minecraft:overworld"; any other
            // value goes through String.valueOf, so a null dimension becomes "null".
            String dimension = dim instanceof ResourceKey<?> key ? key.identifier().toString()
                    : String.valueOf(dim);
            Object visibility = wVisibility.invoke(w);
            Object type = wType.invoke(w);
            UUID owner = (UUID) wOwner.invoke(w);
            // global is true only when the visibility's text is exactly "GLOBAL". A blank name
            // becomes "?" and a null type becomes "".
            out.add(new Info((UUID) wUid.invoke(w),
                    text.isBlank() ? "?" : text,
                    dimension, (BlockPos) wPos.invoke(w),
                    visibility != null && visibility.toString().equals("GLOBAL"),
                    type == null ? "" : type.toString(),
                    owner));
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // Waystones with unreadable data are skipped.
        }
    }

    /** The level for a dimension id, or null when unknown. */
    @Nullable
    public static ServerLevel level(MinecraftServer server, String dimension) {
        // tryParse yields null for a malformed id, and getLevel yields null for a dimension the
        // server does not have, so either case returns null.
        Identifier id = Identifier.tryParse(dimension);
        return id == null ? null : server.getLevel(ResourceKey.create(Registries.DIMENSION, id));
    }

    /** A free spot beside the stone (two blocks without collision), else two blocks above it. */
    public static BlockPos standingSpot(Level level, BlockPos pos) {
        // Sides are tried in the order north, south, east, west, and the first one that is clear
        // at feet and head height wins. For a stone at (10,64,10) with north blocked and south
        // clear, the result is (10,64,11).
        for (BlockPos side : new BlockPos[]{pos.north(), pos.south(), pos.east(), pos.west()}) {
            if (level.getBlockState(side).getCollisionShape(level, side).isEmpty()
                    && level.getBlockState(side.above()).getCollisionShape(level, side.above())
                    .isEmpty()) {
                return side;
            }
        }
        // The fallback (10,66,10) for the stone above is returned without checking collision.
        return pos.above(2);
    }
}
