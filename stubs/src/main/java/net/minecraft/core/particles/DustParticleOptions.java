// Stand-in for Minecraft's DustParticleOptions: coloured dust of a given size.
package net.minecraft.core.particles;

/** Redstone-style dust in an RGB colour. */
public record DustParticleOptions(int color, float scale) implements ParticleOptions {

    @Override
    public ParticleType<?> getType() {
        return ParticleTypes.DUST;
    }
}
