// Stand-in for Minecraft's Level: a world; the server side is ServerLevel.
package net.minecraft.world.level;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/** A world. */
public abstract class Level {

    public boolean isClientSide() {
        return false;
    }

    @Nullable
    public MinecraftServer getServer() {
        return null;
    }
}
