// Stand-in for Minecraft's TooltipComponent: extra tooltip content an item may show (bundle contents…).
package net.minecraft.world.inventory.tooltip;

/** Marker of tooltip image data. */
public interface TooltipComponent {
}
