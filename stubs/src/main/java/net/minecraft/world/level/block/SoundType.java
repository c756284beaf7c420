// Stand-in for Minecraft's SoundType: the sounds a block makes when hit, broken or placed.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/** A block's sound set, named after its material (block.stone.break, block.stone.hit …). */
public final class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType GRAVEL = new SoundType("gravel");
    public static final SoundType GLASS = new SoundType("glass");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType GRASS = new SoundType("grass");

    private final SoundEvent breakSound;
    private final SoundEvent hitSound;

    private SoundType(String material) {
        this.breakSound = SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("block." + material + ".break"));
        this.hitSound = SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("block." + material + ".hit"));
    }

    /** Host side: the sound set of a vanilla block, by its material. */
    public static SoundType of(Block block) {
        if (block == Blocks.DIRT) return GRAVEL;
        if (block == Blocks.GLASS) return GLASS;
        if (block == Blocks.OAK_LOG) return WOOD;
        if (block == Blocks.OAK_LEAVES) return GRASS;
        return STONE;
    }

    public SoundEvent getBreakSound() {
        return breakSound;
    }

    public SoundEvent getHitSound() {
        return hitSound;
    }
}
