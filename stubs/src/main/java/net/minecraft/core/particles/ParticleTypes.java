// Stand-in for Minecraft's ParticleTypes: the vanilla particle kinds the mod shows.
package net.minecraft.core.particles;

/** Vanilla particle constants. */
public final class ParticleTypes {
    /**
     * Unlike the game's, these kinds are registered in no registry here.
     */
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>("block");
    public static final ParticleType<DustParticleOptions> DUST = new ParticleType<>("dust");
    public static final SimpleParticleType CLOUD = new SimpleParticleType("cloud");
    public static final SimpleParticleType CRIT = new SimpleParticleType("crit");
    public static final SimpleParticleType ENCHANT = new SimpleParticleType("enchant");
    public static final SimpleParticleType END_ROD = new SimpleParticleType("end_rod");
    public static final SimpleParticleType FIREWORK = new SimpleParticleType("firework");
    public static final SimpleParticleType HEART = new SimpleParticleType("heart");

    private ParticleTypes() {
    }
}
