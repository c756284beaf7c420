package com.velvinex.adminpanel.gui;

import net.minecraft.network.chat.Component;

/**
 * Panel başlıklarını sonlarına eklenen bir marker ile imzalar; panel başlıkları bu marker
 * ile tanınır.
 */
public final class PanelTitles {

    /** Marker: §r (reset). */
    public static final String MARKER = "\u00A7r";

    /** Envanter paneli imzası: §0 + marker. */
    public static final String INVENTORY_MARKER = "§0" + MARKER;

    private PanelTitles() {}

    /** Panel başlığı bileşeni: verilen başlığın marker'lı hâli. */
    public static Component of(String title) {
        // Recognition depends only on the title ending with the marker, so text appended after it
        // breaks isPanel.
        return Component.literal(title + MARKER);
    }

    /** Envanter paneli başlığı bileşeni. */
    public static Component inventory(String title) {
        return Component.literal(title + INVENTORY_MARKER);
    }

    /** Gelen başlık bizim panellerimizden biri mi? */
    public static boolean isPanel(@org.jetbrains.annotations.Nullable String rawTitle) {
        return rawTitle != null && rawTitle.endsWith(MARKER);
    }

    /** Gelen başlık bir envanter paneli mi? */
    public static boolean isInventory(@org.jetbrains.annotations.Nullable String rawTitle) {
        // Every inventory title also ends with MARKER, so isPanel is true for it as well; check
        // isInventory first when the two must be told apart.
        return rawTitle != null && rawTitle.endsWith(INVENTORY_MARKER);
    }
}
