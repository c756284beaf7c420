// Stand-in for Fabric API's FabricItem: hooks Fabric adds to every Item.
package net.fabricmc.fabric.api.item.v1;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Item hooks. */
public interface FabricItem {

    /** Whether the held item's re-equip animation plays when its components change. */
    default boolean allowComponentsUpdateAnimation(Player player, InteractionHand hand, ItemStack oldStack, ItemStack newStack) {
        return true;
    }
}
