package com.velvinex.adminpanel.client;

import com.velvinex.adminpanel.gui.PanelLayout;
import com.velvinex.adminpanel.network.C2SPanelFavourite;
import com.velvinex.adminpanel.network.C2SPanelNavigate;
import com.velvinex.adminpanel.network.C2SPanelSearch;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

/**
 * The panel layouts received from the server, keyed by the container id of the menu the panel
 * screen renders, so each open panel keeps its own layout.
 *
 * <p>Besides the per-container layouts this also holds the {@link #navigation() section sidebar},
 * shared by every open panel.
 */
public final class ClientPanelLayouts {
    /**
     * A concurrent map, so put, get and clear need no outside locking.
     */
    private static final Map<Integer, PanelLayout> LAYOUTS = new ConcurrentHashMap<>();

    private ClientPanelLayouts() {}

    public static void put(int containerId, PanelLayout layout) {
        LAYOUTS.put(containerId, layout);
    }

    public static PanelLayout get(int containerId) {
        return LAYOUTS.get(containerId);
    }

    public static void clear(int containerId) {
        LAYOUTS.remove(containerId);
        CURRENT.remove(containerId);
        SUB.remove(containerId);
    }

    // Each window's current screen id per open container, without the trailing subpage marker.
    private static final Map<Integer, String> CURRENT = new ConcurrentHashMap<>();

    // Containers whose current screen is a subpage (its id was given with a trailing '/').
    private static final Set<Integer> SUB = ConcurrentHashMap.newKeySet();

    /** Record the current screen of the window: a subpage (trailing {@code /}) or a top-level page. */
    public static void setCurrent(int containerId, String id) {
        // A null id is kept as the empty string, the same value current() returns for an unknown
        // container.
        String value = id == null ? "" : id;
        boolean sub = value.endsWith("/");
        // Only one trailing slash is stripped: "a/b/" is stored as "a/b" with the subpage flag,
        // and "a/b//" as "a/b/".
        CURRENT.put(containerId, sub ? value.substring(0, value.length() - 1) : value);
        // The flag is set or cleared on every call, so a later top-level id ends an earlier
        // subpage.
        if (sub) SUB.add(containerId);
        else SUB.remove(containerId);
    }

    /** Whether the given container is currently showing a subpage. */
    public static boolean isSub(int containerId) {
        return SUB.contains(containerId);
    }

    /** The current screen id of the given container's window, empty when unknown. */
    public static String current(int containerId) {
        return CURRENT.getOrDefault(containerId, "");
    }

    /** Drop every open panel's layout and the section sidebar. */
    public static void clearAll() {
        LAYOUTS.clear();
        CURRENT.clear();
        SUB.clear();
        navigation = List.of();
    }

    // The section sidebar, shared by every open panel rather than stored per container.
    private static volatile List<PanelLayout.NavEntry> navigation = List.of();

    /** Replace the sidebar; a null list removes it. */
    public static void setNavigation(List<PanelLayout.NavEntry> nav) {
        // The list is copied, so later changes to the caller's list never reach the sidebar;
        // List.copyOf throws on a null element.
        navigation = nav == null ? List.of() : List.copyOf(nav);
    }

    /** The current section sidebar, empty when there is none. */
    public static List<PanelLayout.NavEntry> navigation() {
        return navigation;
    }

    /** Tell the server to navigate the open panel window to another section. */
    public static void sendNavigate(String id) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        // There is no connection outside a world, and canSend is false when the server has not
        // registered this payload; either way the request is dropped silently.
        if (connection == null || !ClientPlayNetworking.canSend(C2SPanelNavigate.TYPE)) return;
        ClientPlayNetworking.send(new C2SPanelNavigate(id));
    }

    /**
     * Send a favourite request for the given id to the server. No-op where the server cannot
     * receive it.
     */
    public static void sendFavourite(String id) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        // Same guard as sendNavigate: nothing is sent without a connection or a receiving server.
        if (connection == null || !ClientPlayNetworking.canSend(C2SPanelFavourite.TYPE)) return;
        ClientPlayNetworking.send(new C2SPanelFavourite(id));
    }

    // -- server search ({@code C2SPanelSearch}) -------------------

    /** Whether the server can receive search requests for the open panel. */
    public static boolean canSearchOnServer() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        return connection != null && ClientPlayNetworking.canSend(C2SPanelSearch.TYPE);
    }

    /** Ask the server to run a search for the given container; no-op where it cannot receive it. */
    public static void sendSearch(int containerId, String query) {
        // The query goes out as given, tagged with the container so the reply can be matched to
        // its window.
        if (canSearchOnServer()) ClientPlayNetworking.send(new C2SPanelSearch(containerId, query));
    }
}
