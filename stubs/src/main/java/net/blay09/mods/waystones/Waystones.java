// Stand-in for Waystones' mod entry point: registers the waystone block and its item.
package net.blay09.mods.waystones;

import net.blay09.mods.waystones.block.WaystoneBlock;

import net.fabricmc.api.ModInitializer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;

/** The {@code waystones:waystone} block and item. */
public final class Waystones implements ModInitializer {

    @Override
    public void onInitialize() {
        Identifier id = Identifier.fromNamespaceAndPath("waystones", "waystone");
        WaystoneBlock block = Registry.register(BuiltInRegistries.BLOCK, id, new WaystoneBlock());
        Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block));
    }
}
