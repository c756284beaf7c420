// Stand-in for Minecraft's Heightmap: the kinds of column height a level answers.
package net.minecraft.world.level.levelgen;

/** Height map kinds. */
public final class Heightmap {
    private Heightmap() {
    }

    /** Which blocks count; the stand-in level counts every block that is not air. */
    public enum Types {
        MOTION_BLOCKING
    }
}
