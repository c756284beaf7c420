// Stand-in for Minecraft's InventoryMenu: the player's own inventory screen, open when no other menu is.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The player's 36 inventory slots; slots 0-8 are the hotbar. */
public class InventoryMenu extends AbstractContainerMenu {
    /** Sprites of the empty armour and offhand slots. */
    public static final net.minecraft.resources.Identifier EMPTY_ARMOR_SLOT_HELMET = net.minecraft.resources.Identifier.withDefaultNamespace("container/slot/helmet");
    public static final net.minecraft.resources.Identifier EMPTY_ARMOR_SLOT_CHESTPLATE = net.minecraft.resources.Identifier.withDefaultNamespace("container/slot/chestplate");
    public static final net.minecraft.resources.Identifier EMPTY_ARMOR_SLOT_LEGGINGS = net.minecraft.resources.Identifier.withDefaultNamespace("container/slot/leggings");
    public static final net.minecraft.resources.Identifier EMPTY_ARMOR_SLOT_BOOTS = net.minecraft.resources.Identifier.withDefaultNamespace("container/slot/boots");
    public static final net.minecraft.resources.Identifier EMPTY_ARMOR_SLOT_SHIELD = net.minecraft.resources.Identifier.withDefaultNamespace("container/slot/shield");

    private final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.owner = owner;
        // Only the 36 main slots, menu index matching inventory index; vanilla adds crafting,
        // armour and offhand slots and puts the hotbar at menu slots 36-44. The active flag is
        // ignored.
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) addSlot(new Slot(inventory, i, 8 + i % 9 * 18, 84 + i / 9 * 18));
    }

    @Override
    public boolean stillValid(Player player) {
        return player == owner;
    }

    /** Shift-click moves between the hotbar (0-8) and the main inventory (9-35). */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        boolean moved = index < 9 ? moveItemStackTo(stack, 9, 36, false) : moveItemStackTo(stack, 0, 9, false);
        if (!moved) return ItemStack.EMPTY;
        slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
        return before;
    }
}
