// Stand-in for the maker's library (com.velvinex.lib): a builder of display items (name and lore lines).
package com.velvinex.lib.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.ItemLike;

/** Builds a display stack: set its name, add lore lines, build a copy. */
public final class ItemBuilder {
    private final ItemStack stack;

    private ItemBuilder(ItemStack stack) {
        this.stack = stack;
    }

    public static ItemBuilder of(ItemLike item) {
        return new ItemBuilder(new ItemStack(item));
    }

    /** Starts from a copy of {@code stack}, keeping its components. */
    public static ItemBuilder of(ItemStack stack) {
        return new ItemBuilder(stack.copy());
    }

    public ItemBuilder name(Component name) {
        stack.set(DataComponents.CUSTOM_NAME, name);
        return this;
    }

    public ItemBuilder addLore(Component line) {
        stack.set(DataComponents.LORE, stack.getOrDefault(DataComponents.LORE, ItemLore.EMPTY).withLineAdded(line));
        return this;
    }

    public ItemStack build() {
        return stack.copy();
    }
}
