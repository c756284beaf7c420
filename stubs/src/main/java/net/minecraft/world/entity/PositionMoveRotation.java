// Stand-in for Minecraft's PositionMoveRotation: position, motion and rotation of a teleport.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

/** Where a teleport puts an entity. */
public record PositionMoveRotation(Vec3 position, Vec3 deltaMovement, float yRot, float xRot) {
}
