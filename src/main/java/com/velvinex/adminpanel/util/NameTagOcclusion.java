package com.velvinex.adminpanel.util;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BarrierBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.HalfTransparentBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Decides whether a nametag should be hidden because the target's body has no clear line
 * of sight to the camera.
 *
 * <p>Several sample points on the body are traced from the camera; the tag is hidden only
 * when every one of those rays is blocked, so a single clean line of sight keeps it visible.
 *
 * <p>Blocks treated as see-through never occlude unless solid glass is requested, and a
 * block whose shape contains either end of a ray is ignored.
 */
public final class NameTagOcclusion {

    private NameTagOcclusion() {}

    /**
     * The "c" namespace glass tag, read by isSeeThrough alongside the block-class checks.
     */
    private static final TagKey<Block> COMMON_GLASS =
            TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("c", "glass_blocks"));

    /** Fraction of the target's bounding-box width used to offset the side sample points. */
    private static final double SIDE_REACH = 0.4;

    /** Bounds the voxel traversal. */
    private static final int MAX_STEPS = 1024;

    /**
     * Side samples sit perpendicular to the horizontal camera-to-target direction, so from the
     * camera they spread across the body's width. For a 0.6-wide box each sits 0.24 from the
     * centre. The && chain stops at the first clear ray, so a visible target usually costs one
     * trace.
     */
    public static boolean isHidden(
            BlockGetter level, Vec3 camera, Entity target, boolean solidGlassHides) {
        final double entityX = target.getX();
        final double entityY = target.getY();
        final double entityZ = target.getZ();
        final double horizontalX = entityX - camera.x;
        final double horizontalZ = entityZ - camera.z;
        final double horizontalLength = Math.sqrt(horizontalX * horizontalX + horizontalZ * horizontalZ);
        final double reach = target.getBbWidth() * SIDE_REACH;
        // Below 1e-4 blocks of horizontal distance the camera is straight above or below and no
        // perpendicular exists, so the side samples collapse onto the centre line. Otherwise (-z,
        // x) normalised is the perpendicular: a target due +x of the camera gets sideX 0 and sideZ
        // = reach.
        final double sideX = horizontalLength < 1.0E-4 ? 0.0 : -horizontalZ / horizontalLength * reach;
        final double sideZ = horizontalLength < 1.0E-4 ? 0.0 : horizontalX / horizontalLength * reach;

        final double eyeY = target.getEyeY();
        final double bodyY = entityY + target.getBbHeight() * 0.5;
        // Samples: eye centre, both sides at eye level, both sides at mid-body, and a point
        // just above the feet. Hidden only when every one of them is blocked.
        return blocked(level, camera, new Vec3(entityX, eyeY, entityZ), solidGlassHides)
                && blocked(level, camera, new Vec3(entityX + sideX, eyeY, entityZ + sideZ), solidGlassHides)
                && blocked(level, camera, new Vec3(entityX - sideX, eyeY, entityZ - sideZ), solidGlassHides)
                && blocked(level, camera, new Vec3(entityX + sideX, bodyY, entityZ + sideZ), solidGlassHides)
                && blocked(level, camera, new Vec3(entityX - sideX, bodyY, entityZ - sideZ), solidGlassHides)
                && blocked(level, camera, new Vec3(entityX, entityY + 0.2, entityZ), solidGlassHides);
    }

    /**
     * Walks the blocks along the segment from {@code from} to {@code to} and reports whether
     * any of them blocks it.
     */
    public static boolean blocked(BlockGetter level, Vec3 from, Vec3 to, boolean solidGlassHides) {
        // next* is the fraction of the segment at which the next boundary on that axis is crossed,
        // and span* is the fraction between successive boundaries. With deltaX = 4, spanX is 0.25.
        final double deltaX = to.x - from.x;
        final double deltaY = to.y - from.y;
        final double deltaZ = to.z - from.z;
        int blockX = floor(from.x);
        int blockY = floor(from.y);
        int blockZ = floor(from.z);
        final int targetX = floor(to.x);
        final int targetY = floor(to.y);
        final int targetZ = floor(to.z);
        // A zero-delta axis still gets step -1, but its next value is Double.MAX_VALUE, so it is
        // never chosen while another axis can move.
        final int stepX = deltaX > 0 ? 1 : -1;
        final int stepY = deltaY > 0 ? 1 : -1;
        final int stepZ = deltaZ > 0 ? 1 : -1;
        double nextX = nextBoundary(from.x, deltaX);
        double nextY = nextBoundary(from.y, deltaY);
        double nextZ = nextBoundary(from.z, deltaZ);
        final double spanX = deltaX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / deltaX);
        final double spanY = deltaY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / deltaY);
        final double spanZ = deltaZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / deltaZ);

        final var cursor = new BlockPos.MutableBlockPos();
        // At most |Δx| + |Δy| + |Δz| + 1 cells of the block deltas are visited, so the cap is only
        // reached when those deltas sum past 1023.
        for (int step = 0; step < MAX_STEPS; step++) {
            cursor.set(blockX, blockY, blockZ);
            if (blocks(level, cursor, from, to, solidGlassHides)) {
                return true;
            }
            // Checked after blocks() so the target cell itself can still block.
            if (blockX == targetX && blockY == targetY && blockZ == targetZ) {
                return false;
            }
            // Ties go to x, then y, so a ray through an edge or corner steps one axis at a time
            // and tests the side cell it passes.
            if (nextX <= nextY && nextX <= nextZ) {
                blockX += stepX;
                nextX += spanX;
            } else if (nextY <= nextZ) {
                blockY += stepY;
                nextY += spanY;
            } else {
                blockZ += stepZ;
                nextZ += spanZ;
            }
        }
        // Step limit reached: treat the segment as clear.
        return false;
    }

    /**
     * Whether this block, at this position, stops the segment. Uses the block's collision
     * shape, so partial blocks only count the space they occupy.
     */
    private static boolean blocks(
            BlockGetter level, BlockPos pos, Vec3 from, Vec3 to, boolean solidGlassHides) {
        // Air and see-through checks run first, so the collision shape is only computed for blocks
        // that can count.
        final BlockState state = level.getBlockState(pos);
        if (state.isAir() || (!solidGlassHides && isSeeThrough(state))) {
            return false;
        }
        final VoxelShape shape = state.getCollisionShape(level, pos);
        if (shape.isEmpty()) {
            return false;
        }
        // Containment uses the shape's overall bounding box, not its individual boxes, so an
        // endpoint anywhere in that box exempts the block.
        final AABB localBounds = shape.bounds();
        final AABB worldBounds =
                new AABB(
                        localBounds.minX + pos.getX(), localBounds.minY + pos.getY(), localBounds.minZ + pos.getZ(),
                        localBounds.maxX + pos.getX(), localBounds.maxY + pos.getY(), localBounds.maxZ + pos.getZ());
        // A block whose shape contains either end of the segment never counts as in the way.
        if (worldBounds.contains(from) || worldBounds.contains(to)) {
            return false;
        }
        // clip offsets the shape by pos and is non-null only when the segment meets it.
        return shape.clip(from, to, pos) != null;
    }

    /**
     * Glass-like blocks, bars, leaves, fences, fence gates, barriers and blocks tagged as
     * impermeable or {@code c:glass_blocks} are treated as see-through.
     */
    public static boolean isSeeThrough(BlockState state) {
        // Only consulted when solidGlassHides is false; otherwise these blocks occlude through
        // their collision shape like any other.
        Block block = state.getBlock();
        return block instanceof HalfTransparentBlock
                || block instanceof IronBarsBlock
                || block instanceof LeavesBlock
                || block instanceof FenceBlock
                || block instanceof FenceGateBlock
                || block instanceof BarrierBlock
                || state.is(BlockTags.IMPERMEABLE)
                || state.is(COMMON_GLASS);
    }

    /**
     * Math.floor before the cast so negatives round down: -0.5 gives -1, where a bare cast gives
     * 0.
     */
    private static int floor(double coordinate) {
        return (int) Math.floor(coordinate);
    }

    /** Fraction of the segment to the next block boundary on this axis ({@code Double.MAX_VALUE} if the ray cannot move). */
    private static double nextBoundary(double start, double direction) {
        if (direction == 0) {
            return Double.MAX_VALUE;
        }
        // Start 2.3 moving +4 reaches x = 3 at (3 - 2.3) / 4 = 0.175; moving -2 it reaches x = 2
        // at 0.15. A start on an integer moving negative gives 0, so that axis steps first.
        final double block = Math.floor(start);
        final double boundary = direction > 0 ? block + 1.0 : block;
        return (boundary - start) / direction;
    }
}
