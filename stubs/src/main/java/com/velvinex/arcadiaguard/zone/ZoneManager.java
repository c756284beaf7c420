// Stand-in for ArcadiaGuard's ZoneManager: protected zones (boxes in a level) and the players each one whitelists.
package com.velvinex.arcadiaguard.zone;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Zones of every level. */
public final class ZoneManager {
    /** A box from {@code min} to {@code max} (inclusive) in one dimension. */
    public record Zone(String name, ResourceKey<Level> dimension, BlockPos min, BlockPos max, Set<UUID> whitelistedPlayers) {
        boolean contains(Level level, BlockPos p) {
            return level.dimension().equals(dimension) && p.getX() >= min.getX() && p.getX() <= max.getX()
                    && p.getY() >= min.getY() && p.getY() <= max.getY() && p.getZ() >= min.getZ() && p.getZ() <= max.getZ();
        }
    }

    private final List<Zone> zones = new ArrayList<>();

    public synchronized Optional<Zone> findZoneContaining(Level level, BlockPos pos) {
        return zones.stream().filter(z -> z.contains(level, pos)).findFirst();
    }

    public synchronized Collection<Zone> zones(Level level) {
        return zones.stream().filter(z -> z.dimension().equals(level.dimension())).toList();
    }

    /** Host side: a new zone, as /arcadiaguard's editor makes. */
    public synchronized Zone add(String name, ResourceKey<Level> dimension, BlockPos min, BlockPos max, Set<UUID> whitelisted) {
        Zone z = new Zone(name, dimension, min, max, Set.copyOf(whitelisted));
        zones.add(z);
        return z;
    }

    public synchronized int count() {
        return zones.size();
    }
}
