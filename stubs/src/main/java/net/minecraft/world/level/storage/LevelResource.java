// Stand-in for Minecraft's LevelResource: a named place inside the world save.
package net.minecraft.world.level.storage;

/** A folder or file of the world save, by its relative name. */
public final class LevelResource {
    public static final LevelResource ROOT = new LevelResource(".");

    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
