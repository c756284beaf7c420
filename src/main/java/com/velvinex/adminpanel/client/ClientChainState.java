package com.velvinex.adminpanel.client;

import com.velvinex.adminpanel.network.S2CChainSync;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client mirror of the chains the server enforces, keyed by the chained player ({@code a}), for
 * drawing the tethers.
 */
public final class ClientChainState {
    private static final Map<UUID, S2CChainSync.Link> LINKS = new ConcurrentHashMap<>();

    private ClientChainState() {}

    /** Replaces every chain with the server's full list. */
    public static void applyFullSync(List<S2CChainSync.Link> links) {
        LINKS.clear();
        for (S2CChainSync.Link link : links) LINKS.put(link.a(), link);
    }

    /** One chain made ({@code chained}) or broken; a broken update carries only {@code a}. */
    public static void applyUpdate(UUID a, boolean chained, UUID b, double length) {
        if (chained) {
            LINKS.put(a, new S2CChainSync.Link(a, b, length));
        } else {
            LINKS.remove(a);
        }
    }

    /** The chains now known, one per chained player. */
    public static List<S2CChainSync.Link> links() {
        return List.copyOf(LINKS.values());
    }

    /** Forgets every chain (the client left the world). */
    public static void clear() {
        LINKS.clear();
    }
}
