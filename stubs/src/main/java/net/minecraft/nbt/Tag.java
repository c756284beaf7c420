// Stand-in for Minecraft's Tag: one NBT value.
package net.minecraft.nbt;

/** An NBT value. */
public interface Tag {

    /** A deep copy; values that cannot change answer themselves. */
    default Tag copy() {
        return this;
    }
}
