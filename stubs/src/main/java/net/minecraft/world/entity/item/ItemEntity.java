// Stand-in for Minecraft's ItemEntity: a dropped stack that ages every tick.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A stack lying in the world. */
public class ItemEntity extends Entity {
    private final ItemStack stack;
    private int age;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(level);
        setPos(x, y, z);
        this.stack = stack;
    }

    public ItemStack getItem() {
        return stack;
    }

    public int getAge() {
        return age;
    }

    @Override
    public void tick() {
        age++;
    }

    /** A player walks into the stack: it goes into the first empty slot and leaves the world. */
    public void playerTouch(net.minecraft.world.entity.player.Player player) {
        if (isRemoved() || stack.isEmpty()) return;
        net.minecraft.world.entity.player.Inventory inv = player.getInventory();
        for (int slot = 0; slot < net.minecraft.world.entity.player.Inventory.INVENTORY_SIZE; slot++) {
            if (inv.getItem(slot).isEmpty()) {
                inv.setItem(slot, stack);
                discard();
                return;
            }
        }
    }
}
