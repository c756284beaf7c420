// Stand-in for Minecraft's Options: the few client settings and vanilla key mappings the mod reads.
package net.minecraft.client;

import net.minecraft.resources.Identifier;

/** Client options. */
public class Options {
    private static final KeyMapping.Category INVENTORY =
            KeyMapping.Category.register(Identifier.withDefaultNamespace("inventory"));

    /** F1 hides the HUD. */
    public boolean hideGui;
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69, INVENTORY);
}
