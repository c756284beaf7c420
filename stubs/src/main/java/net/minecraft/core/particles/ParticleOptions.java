// Stand-in for Minecraft's ParticleOptions: a particle kind with its parameters, as sent to clients.
package net.minecraft.core.particles;

/** What particle to show. */
public interface ParticleOptions {
    ParticleType<?> getType();
}
