// Stand-in for Accessories' AccessoriesContainer: one slot group's worn and cosmetic slots.
package io.wispforest.accessories.api;

import net.minecraft.world.SimpleContainer;

/** A slot group (ring, necklace…) of one entity. */
public final class AccessoriesContainer {
    private final SimpleContainer accessories;
    private final SimpleContainer cosmetics;
    /** Whether the slots changed since clients last saw them (there is no client view here, so only recorded). */
    private boolean changed;

    AccessoriesContainer(int size) {
        accessories = new SimpleContainer(size);
        cosmetics = new SimpleContainer(size);
    }

    public SimpleContainer getAccessories() {
        return accessories;
    }

    public SimpleContainer getCosmeticAccessories() {
        return cosmetics;
    }

    public void markChanged() {
        changed = true;
    }
}
