// Stand-in for Accessories' entry point, with a ring and a necklace item as a pack's accessory mods add: using one from the hand wears it.
package io.wispforest.accessories;

import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.AccessoriesContainer;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Registers {@code accessories:ring} and {@code accessories:necklace}; a used accessory goes into a free slot of its group. */
public final class Accessories implements ModInitializer {
    /** The slot group each accessory item is valid for (the mod reads this from the slot's item tag). */
    private static final Map<Item, String> SLOT_OF = new HashMap<>();

    @Override
    public void onInitialize() {
        for (String slot : new String[]{"ring", "necklace"}) {
            SLOT_OF.put(Registry.register(BuiltInRegistries.ITEM, Identifier.fromNamespaceAndPath("accessories", slot),
                    new Item(new Item.Properties().stacksTo(1))), slot);
        }
        UseItemCallback.EVENT.register((player, level, hand) -> {
            ItemStack held = player.getItemInHand(hand);
            AccessoriesCapability slots = SLOT_OF.containsKey(held.getItem()) ? AccessoriesCapability.get(player) : null;
            if (slots == null) return InteractionResult.PASS;
            AccessoriesContainer group = slots.getContainers().get(SLOT_OF.get(held.getItem()));
            Container worn = group.getAccessories();
            for (int i = 0; i < worn.getContainerSize(); i++) {
                if (!worn.getItem(i).isEmpty()) continue;
                worn.setItem(i, held.split(1));
                group.markChanged();
                return InteractionResult.SUCCESS;
            }
            // Every slot of the group is taken: the use goes on as a plain one.
            return InteractionResult.PASS;
        });
    }
}
