// Stand-in for Waystones' Waystone: one stone's id, name, place, owner, visibility and type.
package net.blay09.mods.waystones.api;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** A waystone. */
public interface Waystone {
    UUID getWaystoneUid();

    Component getName();

    BlockPos getPos();

    ResourceKey<Level> getDimension();

    @Nullable
    UUID getOwnerUid();

    WaystoneVisibility getVisibility();

    Identifier getWaystoneType();

    /** Whether the stone still stands in a level of the server. */
    boolean isValid();
}
