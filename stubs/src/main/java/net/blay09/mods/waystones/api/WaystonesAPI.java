// Stand-in for Waystones' WaystonesAPI: the server's waystones and the ones each player has activated.
package net.blay09.mods.waystones.api;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Waystones of each server by id; activated stones of each player. */
public final class WaystonesAPI {
    /**
     * Waystones live only in this in-memory map and are lost when the server stops, whereas the
     * Waystones mod keeps them in the world's saved data.
     */
    private static final Map<MinecraftServer, Map<UUID, Waystone>> WAYSTONES = new WeakHashMap<>();
    private static final Map<UUID, Set<UUID>> ACTIVATED = new LinkedHashMap<>();

    private WaystonesAPI() {
    }

    private static Map<UUID, Waystone> of(MinecraftServer server) {
        return WAYSTONES.computeIfAbsent(server, s -> new LinkedHashMap<>());
    }

    public static synchronized Stream<Waystone> getAllWaystones(MinecraftServer server) {
        return List.copyOf(of(server).values()).stream();
    }

    public static synchronized List<Waystone> getActivatedWaystones(Player player) {
        Map<UUID, Waystone> all = of(player.level().getServer());
        return ACTIVATED.getOrDefault(player.getUUID(), Set.of()).stream().map(all::get)
                .filter(java.util.Objects::nonNull).toList();
    }

    public static synchronized Optional<Waystone> getWaystone(MinecraftServer server, UUID id) {
        return Optional.ofNullable(of(server).get(id));
    }

    public static synchronized void activateWaystone(ServerPlayer player, Waystone waystone) {
        ACTIVATED.computeIfAbsent(player.getUUID(), k -> new LinkedHashSet<>()).add(waystone.getWaystoneUid());
    }

    public static synchronized void deactivateWaystone(ServerPlayer player, Waystone waystone) {
        ACTIVATED.getOrDefault(player.getUUID(), new LinkedHashSet<>()).remove(waystone.getWaystoneUid());
    }

    /** Host side: a waystone placed at {@code pos} in {@code level}, as placing the block does; returns it. */
    public static synchronized Waystone placeWaystone(ServerLevel level, BlockPos pos, String name, boolean global,
                                                      @Nullable UUID owner) {
        Waystone w = new Placed(UUID.randomUUID(), name, pos, level.dimension(), owner,
                global ? WaystoneVisibility.GLOBAL : WaystoneVisibility.ACTIVATION, level.getServer());
        of(level.getServer()).put(w.getWaystoneUid(), w);
        return w;
    }

    /** A placed stone. */
    private record Placed(UUID id, String name, BlockPos pos, ResourceKey<Level> dimension, @Nullable UUID owner,
                          WaystoneVisibility visibility, MinecraftServer server) implements Waystone {
        public UUID getWaystoneUid() {
            return id;
        }

        public Component getName() {
            return Component.literal(name);
        }

        public BlockPos getPos() {
            return pos;
        }

        public ResourceKey<Level> getDimension() {
            return dimension;
        }

        public UUID getOwnerUid() {
            return owner;
        }

        public WaystoneVisibility getVisibility() {
            return visibility;
        }

        public Identifier getWaystoneType() {
            // Every stone here reports the plain waystone type, though the Waystones mod also has
            // other types such as sharestones.
            return Identifier.fromNamespaceAndPath("waystones", "waystone");
        }

        public boolean isValid() {
            return server.getLevel(dimension) != null;
        }
    }
}
