// Stand-in for Minecraft's Container: numbered item slots.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A fixed number of item slots. */
public interface Container {

    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    /** Takes up to {@code count} items out of {@code slot}. */
    default ItemStack removeItem(int slot, int count) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack taken = stack.split(count);
        setItem(slot, stack.isEmpty() ? ItemStack.EMPTY : stack);
        return taken;
    }

    default boolean canPlaceItem(int slot, ItemStack stack) {
        return true;
    }

    default boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) {
            if (!getItem(i).isEmpty()) return false;
        }
        return true;
    }

    default void clearContent() {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, ItemStack.EMPTY);
    }

    /**
     * An empty default here; Minecraft leaves it abstract.
     */
    default void setChanged() {
    }

    default boolean stillValid(Player player) {
        return true;
    }

    default int getMaxStackSize() {
        // 64 in this stub, whereas Minecraft's default container limit is 99.
        return 64;
    }
}
