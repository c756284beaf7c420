// Stand-in for Minecraft's ServerLevel: a dimension's entities, ticked by the server.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** A server dimension. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Identifier id;
    private final List<Entity> entities = new ArrayList<>();

    public ServerLevel(MinecraftServer server, Identifier id) {
        this.server = server;
        this.id = id;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    /** Host side: the dimension id. */
    public Identifier id() {
        return id;
    }

    public Iterable<Entity> getAllEntities() {
        return new ArrayList<>(entities);
    }

    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
        // The entity's chunk is loaded, as the game keeps chunks with entities loaded.
        chunkSource.getChunk((int) Math.floor(entity.getX()) >> 4, (int) Math.floor(entity.getZ()) >> 4, true);
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        return true;
    }

    /** Host side: takes the entity out of this level. */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** The entity with this network id in this level, or null. */
    @org.jetbrains.annotations.Nullable
    public Entity getEntityOrPart(int id) {
        for (Entity e : entities) {
            if (e.getId() == id) return e;
        }
        return null;
    }

    /** Each player of this level within hearing range (16 blocks, more when loud) hears it; the host prints it. */
    @Override
    public void playSound(@org.jetbrains.annotations.Nullable net.minecraft.world.entity.player.Player except,
            double x, double y, double z, net.minecraft.sounds.SoundEvent sound,
            net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        double range = 16.0 * Math.max(1f, volume);
        for (Entity e : new ArrayList<>(entities)) {
            if (e instanceof ServerPlayer p && p != except && p.distanceToSqr(x, y, z) <= range * range) {
                host.Out.line("[sound " + p.getGameProfile().name() + "] " + sound.location());
            }
        }
    }

    /** Sends particles to the players of this level within 32 blocks; returns how many got them. */
    public int sendParticles(net.minecraft.core.particles.ParticleOptions particle, double x, double y, double z,
            int count, double dx, double dy, double dz, double speed) {
        int sent = 0;
        for (Entity e : new ArrayList<>(entities)) {
            if (e instanceof ServerPlayer p && p.distanceToSqr(x, y, z) <= 32.0 * 32.0) sent++;
        }
        return sent;
    }

    /** Host side: one tick of every entity. */
    public void tick() {
        gameTime++;
        for (Entity e : new ArrayList<>(entities)) {
            if (e.isRemoved()) continue;
            tickNonPassenger(e);
        }
        tickBlockEntities();
    }

    /** One entity's tick (the profiler times this call). */
    public void tickNonPassenger(Entity e) {
        e.setOldPosAndRot();
        e.tickCount++;
        e.tick();
    }

    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension;

    @Override
    public net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension() {
        if (dimension == null) dimension = net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, id);
        return dimension;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /** The chunk holding {@code pos}, loaded if needed. */
    public net.minecraft.world.level.chunk.LevelChunk getChunkAt(net.minecraft.core.BlockPos pos) {
        return chunkSource.getChunk(pos.getX() >> 4, pos.getZ() >> 4, true);
    }

    /** Places a block entity in its chunk (a ticking kind starts ticking with the level). */
    public void setBlockEntity(net.minecraft.world.level.block.entity.BlockEntity blockEntity) {
        getChunkAt(blockEntity.getBlockPos()).setBlockEntity(blockEntity);
    }

    @org.jetbrains.annotations.Nullable
    public net.minecraft.world.level.block.entity.BlockEntity getBlockEntity(net.minecraft.core.BlockPos pos) {
        return getChunkAt(pos).getBlockEntity(pos);
    }

    /** The entity with this UUID in this level, or null. */
    @org.jetbrains.annotations.Nullable
    public Entity getEntity(java.util.UUID uuid) {
        for (Entity e : entities) {
            if (e.getUUID().equals(uuid)) return e;
        }
        return null;
    }
}
