// Stand-in for Minecraft's MenuProvider: a menu maker with the screen title.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** What {@code ServerPlayer.openMenu} opens. */
public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
