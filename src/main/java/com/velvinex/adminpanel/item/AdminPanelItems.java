package com.velvinex.adminpanel.item;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

/**
 * The mod's items: the ban hammer. Registered when {@link #init()} loads the class, which the
 * main entrypoint does before the registries freeze.
 */
public final class AdminPanelItems {

    public static final Supplier<Item> BAN_HAMMER = register("ban_hammer");

    private static Supplier<Item> register(String name) {
        Identifier id = Identifier.fromNamespaceAndPath("arcadiaadminpanel", name);
        // Items carry their registry key in their properties; one hammer a slot.
        Item item = Registry.register(BuiltInRegistries.ITEM, id, new BanHammerItem(
                new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id)).stacksTo(1)));
        return () -> item;
    }

    /** Loads the class, which runs the registration above. */
    public static void init() {
        // The static fields do the work; this only makes sure they ran.
    }

    private AdminPanelItems() {
    }
}
