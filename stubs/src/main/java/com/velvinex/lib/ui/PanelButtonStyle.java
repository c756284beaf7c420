// Stand-in for the maker library's PanelButtonStyle: how a panel button is drawn.
package com.velvinex.lib.ui;

/** A quiet (outline) button. */
public enum PanelButtonStyle {
    GHOST
}
