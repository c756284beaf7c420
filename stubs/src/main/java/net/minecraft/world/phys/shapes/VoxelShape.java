// Stand-in for Minecraft's VoxelShape: a block's collision shape, here either a full cube or nothing.
package net.minecraft.world.phys.shapes;

/** A collision shape. */
public final class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(true);
    public static final VoxelShape BLOCK = new VoxelShape(false);

    private final boolean empty;

    private VoxelShape(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() {
        return empty;
    }

    /** The box around the shape, in block-local coordinates (a unit cube; an empty shape has none). */
    public net.minecraft.world.phys.AABB bounds() {
        if (empty) throw new UnsupportedOperationException("No bounds for empty shape.");
        return new net.minecraft.world.phys.AABB(0, 0, 0, 1, 1, 1);
    }

    /**
     * Where the segment from {@code from} to {@code to} first meets the shape placed at {@code pos},
     * or null when it misses (slab test on the cube's three axes).
     */
    @org.jetbrains.annotations.Nullable
    public net.minecraft.world.phys.BlockHitResult clip(net.minecraft.world.phys.Vec3 from, net.minecraft.world.phys.Vec3 to,
            net.minecraft.core.BlockPos pos) {
        if (empty) return null;
        double[] start = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] min = {pos.getX(), pos.getY(), pos.getZ()};
        double enter = 0;
        double exit = 1;
        int axis = -1;
        for (int i = 0; i < 3; i++) {
            if (delta[i] == 0) {
                if (start[i] < min[i] || start[i] > min[i] + 1) return null;
                continue;
            }
            double t1 = (min[i] - start[i]) / delta[i];
            double t2 = (min[i] + 1 - start[i]) / delta[i];
            double near = Math.min(t1, t2);
            if (near > enter) {
                enter = near;
                axis = i;
            }
            exit = Math.min(exit, Math.max(t1, t2));
            if (enter > exit) return null;
        }
        net.minecraft.world.phys.Vec3 at = new net.minecraft.world.phys.Vec3(start[0] + delta[0] * enter,
                start[1] + delta[1] * enter, start[2] + delta[2] * enter);
        net.minecraft.core.Direction face = switch (axis) {
            case 0 -> delta[0] > 0 ? net.minecraft.core.Direction.WEST : net.minecraft.core.Direction.EAST;
            case 2 -> delta[2] > 0 ? net.minecraft.core.Direction.NORTH : net.minecraft.core.Direction.SOUTH;
            default -> delta[1] > 0 ? net.minecraft.core.Direction.DOWN : net.minecraft.core.Direction.UP;
        };
        return new net.minecraft.world.phys.BlockHitResult(at, face, pos, axis < 0);
    }
}
