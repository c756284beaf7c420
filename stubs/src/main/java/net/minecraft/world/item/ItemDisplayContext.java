// Stand-in for Minecraft's ItemDisplayContext: which model transform an item is drawn with.
package net.minecraft.world.item;

/** Item model transforms. */
public enum ItemDisplayContext {
    NONE, THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND,
    HEAD, GUI, GROUND, FIXED, ON_SHELF
}
