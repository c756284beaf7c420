// Stand-in for Minecraft's ItemLike: anything that stands for an item type.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Something with an item form. */
public interface ItemLike {
    Item asItem();
}
