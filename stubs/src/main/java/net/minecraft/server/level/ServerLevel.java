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
        return true;
    }

    /** Host side: takes the entity out of this level. */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** Host side: one tick of every entity. */
    public void tick() {
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.isRemoved()) e.tick();
        }
    }
}
