// Stand-in for Minecraft's HitResult: where a look or click landed.
package net.minecraft.world.phys;

/** A ray hit. */
public abstract class HitResult {
}
