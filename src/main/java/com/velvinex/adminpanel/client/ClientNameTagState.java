/*
 * Holds the server's name-tag settings on the client, for NameTagRenderer to read when it decides
 * whether a tag hides and how it is styled. applyFullSync replaces every flag and collection at
 * once, applyUpdate changes one player's entry, and clear resets through applyFullSync with
 * defaults.
 */
package com.velvinex.adminpanel.client;

import com.velvinex.adminpanel.util.NameTagStyle;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

/**
 * Client mirror of the server's name-tag settings: the hiding rules and each player's style,
 * exemption and forced hiding.
 */
public final class ClientNameTagState {
    private static volatile boolean hideEnabled;
    private static volatile boolean occludeTransparent;
    private static volatile boolean hideAll;
    /**
     * Zero or less means no distance limit when NameTagRenderer checks it.
     */
    private static volatile double maxHideDistance;
    private static final Map<UUID, NameTagStyle> STYLES = new ConcurrentHashMap<>();
    private static final Set<UUID> EXEMPT = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> FORCE_HIDDEN = ConcurrentHashMap.newKeySet();

    private ClientNameTagState() {}

    /** Replaces the whole mirror with the server's settings. */
    public static void applyFullSync(boolean hide, boolean occlude, boolean all, double maxDistance,
                                     Map<UUID, NameTagStyle> styles, Set<UUID> hideExempt, Set<UUID> forceHidden) {
        hideEnabled = hide;
        occludeTransparent = occlude;
        hideAll = all;
        maxHideDistance = maxDistance;
        // Each collection is cleared before refilling, so a player missing from the server's lists
        // loses any entry held before.
        STYLES.clear();
        STYLES.putAll(styles);
        EXEMPT.clear();
        EXEMPT.addAll(hideExempt);
        FORCE_HIDDEN.clear();
        FORCE_HIDDEN.addAll(forceHidden);
    }

    /** One player's change; without a style the player's tag is drawn plain again. */
    public static void applyUpdate(UUID uuid, boolean hasStyle, @Nullable NameTagStyle style,
                                   boolean exempt, boolean forceHidden) {
        // A style is kept only when the flag is set and a style is given; hasStyle true with a
        // null style still removes the entry.
        if (hasStyle && style != null) STYLES.put(uuid, style);
        else STYLES.remove(uuid);
        if (exempt) EXEMPT.add(uuid);
        else EXEMPT.remove(uuid);
        if (forceHidden) FORCE_HIDDEN.add(uuid);
        else FORCE_HIDDEN.remove(uuid);
    }

    /**
     * Null means no style, so the plain tag is drawn.
     */
    @Nullable
    public static NameTagStyle styleOf(UUID uuid) {
        return STYLES.get(uuid);
    }

    public static boolean hideEnabled() {
        return hideEnabled;
    }

    public static boolean occludeTransparent() {
        return occludeTransparent;
    }

    public static boolean hideAll() {
        return hideAll;
    }

    public static double maxHideDistance() {
        return maxHideDistance;
    }

    public static boolean isExempt(UUID uuid) {
        return EXEMPT.contains(uuid);
    }

    public static boolean isForceHidden(UUID uuid) {
        return FORCE_HIDDEN.contains(uuid);
    }

    /** Forgets everything (the client left the world). */
    public static void clear() {
        // With hiding off, no styles and empty sets, every tag shows plain until the next full
        // sync.
        applyFullSync(false, false, false, 0.0, Map.of(), Set.of(), Set.of());
    }
}
