// Stand-in for Minecraft's ListTag: an ordered list of NBT values.
package net.minecraft.nbt;

import java.util.ArrayList;

/** A list of values. */
public class ListTag extends ArrayList<Tag> implements Tag {

    /** A deep copy. */
    @Override
    public ListTag copy() {
        ListTag out = new ListTag();
        for (Tag t : this) out.add(t.copy());
        return out;
    }

    /** The compound at {@code index}, or an empty one when absent or not a compound. */
    public CompoundTag getCompoundOrEmpty(int index) {
        return index >= 0 && index < size() && get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }
}
