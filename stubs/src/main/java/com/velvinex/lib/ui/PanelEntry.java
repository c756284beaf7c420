// Stand-in for the maker library's PanelEntry: one row of a panel.
package com.velvinex.lib.ui;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** A row: the ref handed back on click, icon, name, lore, a badge text and colour, and whether it reacts to clicks. */
public record PanelEntry(int ref, ItemStack icon, Component name, List<Component> lore, Component badge, int badgeColor,
                         boolean enabled) {
    public static PanelEntry of(int ref, ItemStack icon, Component name) {
        return new PanelEntry(ref, icon, name, List.of(), Component.empty(), 0, true);
    }

    /** The same row, not clickable. */
    public PanelEntry disabled() {
        return new PanelEntry(ref, icon, name, lore, badge, badgeColor, false);
    }
}
