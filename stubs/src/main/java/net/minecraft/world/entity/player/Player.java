// Stand-in for Minecraft's Player: a living entity with a profile and hands.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A player. */
public class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory, true, this);
    /** The open menu; the inventory menu when no other is open. */
    public AbstractContainerMenu containerMenu = inventoryMenu;
    private ItemStack offHand = ItemStack.EMPTY;

    public Player(Level level, GameProfile profile) {
        super(level);
        this.profile = profile;
        this.uuid = profile.id();
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    @Override
    public Component getName() {
        return Component.literal(profile.name());
    }

    private final net.minecraft.world.inventory.PlayerEnderChestContainer enderChest =
            new net.minecraft.world.inventory.PlayerEnderChestContainer();

    public net.minecraft.world.inventory.PlayerEnderChestContainer getEnderChestInventory() {
        return enderChest;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : offHand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setItem(inventory.getSelectedSlot(), stack);
        else offHand = stack;
    }

    private final Abilities abilities = new Abilities();

    public Abilities getAbilities() {
        return abilities;
    }

    /** A right-click on an entity: the held item acts on a living target (the ban hammer jails). */
    public net.minecraft.world.InteractionResult interactOn(net.minecraft.world.entity.Entity target, InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (target instanceof LivingEntity living) {
            return stack.getItem().interactLivingEntity(stack, this, living, hand);
        }
        return net.minecraft.world.InteractionResult.PASS;
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    /** Items carry no range of their own here, so every attack has the vanilla hand range. */
    public net.minecraft.world.item.component.AttackRange getAttackRangeWith(ItemStack stack) {
        return net.minecraft.world.item.component.AttackRange.DEFAULT;
    }

    @Override
    public float getEyeHeight() {
        return 1.62F;
    }

    /** A melee hit: a living target takes one point of damage from this player. */
    public void attack(net.minecraft.world.entity.Entity target) {
        if (target instanceof LivingEntity living && level() instanceof net.minecraft.server.level.ServerLevel level) {
            living.hurtServer(level, new net.minecraft.world.damagesource.DamageSource("player", this), 1.0F);
        }
    }
}
