// Stand-in for Minecraft's TooltipDisplay: which parts of a stack's tooltip are shown.
package net.minecraft.world.item.component;

/** Tooltip visibility. */
public record TooltipDisplay(boolean hideTooltip) {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay(false);
}
