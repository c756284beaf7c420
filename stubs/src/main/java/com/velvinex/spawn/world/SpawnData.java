// Stand-in for Arcadia Spawn's SpawnData: where the spawn lobby is (default: the overworld at 0 64 0).
package com.velvinex.spawn.world;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The lobby's dimension and position. */
public final class SpawnData {
    private static SpawnData instance = new SpawnData(
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld")), 0.5, 64, 0.5);

    private final ResourceKey<Level> dimension;
    private final double x;
    private final double y;
    private final double z;

    private SpawnData(ResourceKey<Level> dimension, double x, double y, double z) {
        this.dimension = dimension;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static synchronized SpawnData get() {
        return instance;
    }

    /** Host side: /setspawnlobby. */
    public static synchronized void set(ResourceKey<Level> dimension, double x, double y, double z) {
        instance = new SpawnData(dimension, x, y, z);
    }

    public ResourceKey<Level> getDimensionKey() {
        return dimension;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
