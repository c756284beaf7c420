package com.velvinex.adminpanel.gui;

import net.minecraft.network.chat.Component;

/**
 * Signs panel titles with a marker appended to their end; panel titles are recognised by this
 * marker.
 */
public final class PanelTitles {

    /** Marker: §r (reset). */
    public static final String MARKER = "\u00A7r";

    /** Inventory panel signature: §0 + marker. */
    public static final String INVENTORY_MARKER = "§0" + MARKER;

    private PanelTitles() {}

    /** Panel title component: the given title with the marker. */
    public static Component of(String title) {
        // Recognition depends only on the title ending with the marker, so text appended after it
        // breaks isPanel.
        return Component.literal(title + MARKER);
    }

    /** Inventory panel title component. */
    public static Component inventory(String title) {
        return Component.literal(title + INVENTORY_MARKER);
    }

    /** Whether the incoming title is one of our panels. */
    public static boolean isPanel(@org.jetbrains.annotations.Nullable String rawTitle) {
        return rawTitle != null && rawTitle.endsWith(MARKER);
    }

    /** Whether the incoming title is an inventory panel. */
    public static boolean isInventory(@org.jetbrains.annotations.Nullable String rawTitle) {
        // Every inventory title also ends with MARKER, so isPanel is true for it as well; check
        // isInventory first when the two must be told apart.
        return rawTitle != null && rawTitle.endsWith(INVENTORY_MARKER);
    }
}
