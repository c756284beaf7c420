// Stand-in for the maker library's PanelButton: a button under a panel's entries.
package com.velvinex.lib.ui;

import net.minecraft.network.chat.Component;

/** A button: the ref handed back on click, its label and style. */
public record PanelButton(int ref, Component label, PanelButtonStyle style) {
    public static PanelButton of(int ref, Component label, PanelButtonStyle style) {
        return new PanelButton(ref, label, style);
    }
}
