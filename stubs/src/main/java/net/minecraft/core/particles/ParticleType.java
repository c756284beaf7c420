// Stand-in for Minecraft's ParticleType: a particle kind, known by its id.
package net.minecraft.core.particles;

/** A particle kind. */
public class ParticleType<T extends ParticleOptions> {
    private final String id;

    public ParticleType(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
