// Stand-in for Minecraft's MobEffect: a status effect kind, named by its id.
package net.minecraft.world.effect;

/** A status effect kind. */
public class MobEffect {
    private final String id;

    public MobEffect(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
