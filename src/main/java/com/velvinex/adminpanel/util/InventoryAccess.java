package com.velvinex.adminpanel.util;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * Copies of a player's inventory and ender chest, pushing inventory changes to the client, and
 * saving item arrays as slot-numbered tags.
 */
public final class InventoryAccess {

    private InventoryAccess() {
    }

    /** A copy of every slot of the player's inventory. */
    public static ItemStack[] readOnline(ServerPlayer player) {
        return copyOf(player.getInventory());
    }

    /** A copy of every slot of the player's ender chest. */
    public static ItemStack[] readOnlineEnder(ServerPlayer player) {
        return copyOf(player.getEnderChestInventory());
    }

    /** Sends the player's whole inventory to their client after a server-side change. */
    public static void resync(ServerPlayer player) {
        player.inventoryMenu.sendAllDataToRemote();
    }

    /** The non-empty stacks as a list of {@code {Slot, item}} tags. */
    public static Tag toContainerTag(ItemStack[] items, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null || items[i].isEmpty()) {
                continue;
            }
            CompoundTag slot = new CompoundTag();
            slot.putInt("Slot", i);
            slot.put("item", items[i].save(registries));
            list.add(slot);
        }
        return list;
    }

    /** {@code size} stacks read back from {@link #toContainerTag}; absent or unreadable slots are empty. */
    public static ItemStack[] fromContainerTag(ListTag list, int size, HolderLookup.Provider registries) {
        ItemStack[] out = new ItemStack[size];
        java.util.Arrays.fill(out, ItemStack.EMPTY);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag slot = list.getCompoundOrEmpty(i);
            int index = slot.getIntOr("Slot", -1);
            // Slots outside the array are dropped rather than failing the whole read.
            if (index >= 0 && index < size) {
                out[index] = ItemStack.parse(registries, slot.getCompoundOrEmpty("item")).orElse(ItemStack.EMPTY);
            }
        }
        return out;
    }

    private static ItemStack[] copyOf(Container container) {
        ItemStack[] out = new ItemStack[container.getContainerSize()];
        for (int i = 0; i < out.length; i++) {
            out[i] = container.getItem(i).copy();
        }
        return out;
    }
}
