// Stand-in for Minecraft's HitResult: where a look or click landed.
package net.minecraft.world.phys;

/** A ray hit. */
public abstract class HitResult {
    /** The point hit. */
    protected Vec3 location = Vec3.ZERO;

    public Vec3 getLocation() {
        return location;
    }
}
