// Stand-in for the maker library's PanelProvider: a panel's content and its click handlers.
package com.velvinex.lib.ui;

import net.minecraft.server.level.ServerPlayer;

/** Builds the panel for a viewer and reacts to its clicks; {@code refresh} rebuilds it. */
public interface PanelProvider {
    PanelSpec build(ServerPlayer viewer);

    /** Whether the library's module tabs are shown above the panel. */
    default boolean showsModuleTabs() {
        return true;
    }

    void onEntry(ServerPlayer viewer, int ref, int button, Runnable refresh);

    void onButton(ServerPlayer viewer, int ref, int button, Runnable refresh);
}
