package com.velvinex.adminpanel.gui;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;

/**
 * Paged menu with a free-text filter, received through {@link #applySearch}.
 * The menu only narrows the list it already renders.
 */
public abstract class SearchablePagedMenu extends PagedMenu implements PanelLayout.Searchable {

    /** Maximum query length; longer input is truncated. */
    private static final int MAX_QUERY = 48;

    /** Current filter, or empty when nothing is entered. */
    protected String query = "";

    protected SearchablePagedMenu(int id, Inventory playerInv, ServerPlayer admin) {
        super(id, playerInv, admin);
    }

    /**
     * Reload whatever backs the entries, applying {@link #query}. Called whenever
     * the query actually changes, before the pagination is rebuilt.
     */
    protected abstract void onQuery();

    @Override
    public void applySearch(ServerPlayer player, String q) {
        // Only the menu's own admin may change its filter.
        if (admin == null || player != admin) return;
        String next = q == null ? "" : q.trim();
        if (next.length() > MAX_QUERY) next = next.substring(0, MAX_QUERY);
        // An unchanged query after trimming and truncation does nothing, so repeated sends do not
        // reset the page or reload.
        if (next.equals(query)) return;

        query = next;
        // The page resets before reloading because the narrowed list may have fewer pages than the
        // current index.
        page = 0;
        onQuery();
        rebuild();
        // The client layout is resent since the page count and entries may have changed.
        PanelLayoutSync.send(admin, this);
    }
}
