// Stand-in for Minecraft's ContainerInput (the click kind of a container click).
package net.minecraft.world.inventory;

/** How a slot was clicked: PICKUP is a left (button 0) or right (button 1) click, QUICK_MOVE a shift-click. */
public enum ContainerInput {
    PICKUP,
    QUICK_MOVE
}
