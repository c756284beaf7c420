// Stand-in for Minecraft's ClientLevel: the client's copy of the level it is in (on the integrated server, a view of the server's level).
package net.minecraft.client.multiplayer;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** The client level: blocks, entities and time read from the integrated server's level. */
public class ClientLevel extends Level {
    private final Supplier<ServerLevel> level;

    /** A view of the level the server player it mirrors is in. */
    public ClientLevel(Supplier<ServerLevel> level) {
        this.level = level;
    }

    @Override
    public ResourceKey<Level> dimension() {
        return level.get().dimension();
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    @Override
    public long getGameTime() {
        return level.get().getGameTime();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return level.get().getBlockState(pos);
    }

    /** The entity with this network id, or null (also for one the server did not send this client). */
    @Nullable
    public Entity getEntity(int id) {
        Entity entity = level.get().getEntityOrPart(id);
        return entity != null && host.LocalClient.tracks(entity) ? entity : null;
    }
}
