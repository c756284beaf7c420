// Stand-in for Minecraft's Item.
package net.minecraft.world.item;

/** An item type. */
public class Item {
}
