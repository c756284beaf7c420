// Stand-in for Minecraft's AbstractContainerMenu.
package net.minecraft.world.inventory;

/** An open container screen's server side. */
public abstract class AbstractContainerMenu {
    public final int containerId;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }
}
