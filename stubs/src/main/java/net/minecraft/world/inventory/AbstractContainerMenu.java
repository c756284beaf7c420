// Stand-in for Minecraft's AbstractContainerMenu: slots, the carried stack and clicks that move items as a chest does.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import host.Menus;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** An open container screen's server side. */
public abstract class AbstractContainerMenu {
    public final int containerId;
    @Nullable
    private final MenuType<?> menuType;
    public final List<Slot> slots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public boolean isValidSlotIndex(int index) {
        return index >= 0 && index < slots.size();
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    public abstract boolean stillValid(Player player);

    /** Shift-click on {@code index}: where the stack goes is the menu's choice. */
    public abstract ItemStack quickMoveStack(Player player, int index);

    /** A click on {@code slotId}: PICKUP takes or puts (button 1 halves or puts one), QUICK_MOVE shift-moves. */
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        if (!isValidSlotIndex(slotId)) return;
        Slot slot = slots.get(slotId);
        if (input == ContainerInput.QUICK_MOVE) {
            // As vanilla: keep moving while the slot still holds the same item.
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && slot.getItem().is(moved.getItem())) moved = quickMoveStack(player, slotId);
            return;
        }
        ItemStack inSlot = slot.getItem();
        if (carried.isEmpty()) {
            if (inSlot.isEmpty() || !slot.mayPickup(player)) return;
            int take = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
            setCarried(slot.remove(take));
        } else if (slot.mayPlace(carried)) {
            if (inSlot.isEmpty()) {
                int put = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried));
                slot.set(carried.split(put));
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                int room = slot.getMaxStackSize(inSlot) - inSlot.getCount();
                int put = Math.min(room, button == 0 ? carried.getCount() : 1);
                carried.shrink(put);
                inSlot.grow(put);
                slot.setChanged();
            } else if (slot.mayPickup(player) && carried.getCount() <= slot.getMaxStackSize(carried)) {
                slot.set(carried);
                setCarried(inSlot);
            }
        }
        if (carried.isEmpty()) carried = ItemStack.EMPTY;
    }

    /** Merges {@code stack} into slots [start, end), first onto equal stacks then into empty slots. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean backwards) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot slot = slots.get(backwards ? end - 1 - k : start + k);
                ItemStack there = slot.getItem();
                if (pass == 0 && !there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack)) {
                    int put = Math.min(stack.getCount(), slot.getMaxStackSize(there) - there.getCount());
                    if (put > 0) {
                        there.grow(put);
                        stack.shrink(put);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && there.isEmpty() && slot.mayPlace(stack)) {
                    slot.set(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    moved = true;
                }
            }
        }
        return moved;
    }

    /** Called when the menu closes. */
    public void removed(Player player) {
        carried = ItemStack.EMPTY;
    }

    /** Pushes the menu's state to the client; the host shows it again. */
    public void broadcastChanges() {
        Menus.changed(this);
    }

    public void sendAllDataToRemote() {
        Menus.resend(this);
    }
}
