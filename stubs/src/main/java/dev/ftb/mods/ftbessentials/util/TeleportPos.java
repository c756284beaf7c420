// Stand-in for FTB Essentials' TeleportPos: a dimension and block position a player can be sent to.
package dev.ftb.mods.ftbessentials.util;

import com.google.gson.JsonObject;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Where an entity stood. */
public final class TeleportPos {
    private final ResourceKey<Level> dimension;
    private final BlockPos pos;

    public TeleportPos(Entity entity) {
        this(entity.level().dimension(), entity.blockPosition());
    }

    private TeleportPos(ResourceKey<Level> dimension, BlockPos pos) {
        this.dimension = dimension;
        this.pos = pos;
    }

    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        tag.putString("dim", dimension.identifier().toString());
        tag.putInt("x", pos.getX());
        tag.putInt("y", pos.getY());
        tag.putInt("z", pos.getZ());
        return tag;
    }

    /** Sends the player to the middle of the block; nothing happens when the dimension is gone. */
    public void teleport(ServerPlayer player) {
        ServerLevel level = player.level().getServer().getLevel(dimension);
        if (level != null) {
            player.teleportTo(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, Set.of(), player.getYRot(), player.getXRot(), true);
        }
    }

    JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("dim", dimension.identifier().toString());
        o.addProperty("x", pos.getX());
        o.addProperty("y", pos.getY());
        o.addProperty("z", pos.getZ());
        return o;
    }

    static TeleportPos fromJson(JsonObject o) {
        return new TeleportPos(ResourceKey.create(Registries.DIMENSION, Identifier.parse(o.get("dim").getAsString())),
                new BlockPos(o.get("x").getAsInt(), o.get("y").getAsInt(), o.get("z").getAsInt()));
    }
}
