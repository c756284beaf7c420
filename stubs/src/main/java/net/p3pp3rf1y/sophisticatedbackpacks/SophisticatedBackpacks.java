// Stand-in for Sophisticated Backpacks' (and Core's) entry point: the backpack item and the storage_uuid component.
package net.p3pp3rf1y.sophisticatedbackpacks;

import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.core.Registry;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;

/** Registers {@code sophisticatedcore:storage_uuid} and {@code sophisticatedbackpacks:backpack}. */
public final class SophisticatedBackpacks implements ModInitializer {
    /** The id a backpack stack carries; its contents live in BackpackStorage under it. */
    public static DataComponentType<UUID> STORAGE_UUID;
    public static BackpackItem BACKPACK;

    @Override
    public void onInitialize() {
        STORAGE_UUID = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
                Identifier.fromNamespaceAndPath("sophisticatedcore", "storage_uuid"),
                DataComponentType.<UUID>builder().persistent(UUIDUtil.CODEC).build());
        BACKPACK = Registry.register(BuiltInRegistries.ITEM, Identifier.fromNamespaceAndPath("sophisticatedbackpacks", "backpack"),
                new BackpackItem(new Item.Properties().stacksTo(1)));
    }
}
