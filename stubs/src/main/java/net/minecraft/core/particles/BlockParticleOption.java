// Stand-in for Minecraft's BlockParticleOption: block-crack particles of a block state.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

/** Particles showing a block's texture. */
public record BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) implements ParticleOptions {

    @Override
    public ParticleType<?> getType() {
        return type;
    }
}
