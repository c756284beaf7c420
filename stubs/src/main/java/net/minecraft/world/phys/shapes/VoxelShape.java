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
}
