// Stand-in for Elite Holograms' (Fabric 1.21 build) HologramManager: every hologram of the server by id.
package com.strictgaming.elite.holograms.fabric21.hologram;

import com.strictgaming.elite.holograms.api.hologram.Hologram;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/** Holograms by id, in creation order. */
public final class HologramManager {
    private static final Map<String, FabricHologram> HOLOGRAMS = new LinkedHashMap<>();

    private HologramManager() {
    }

    public static synchronized List<Hologram> getAllHolograms() {
        return new ArrayList<>(HOLOGRAMS.values());
    }

    @Nullable
    public static synchronized FabricHologram getById(String id) {
        return HOLOGRAMS.get(id);
    }

    /** Adds a hologram; false when the id is taken. */
    public static synchronized boolean addHologram(FabricHologram hologram) {
        return HOLOGRAMS.putIfAbsent(hologram.getId(), hologram) == null;
    }

    public static synchronized boolean removeHologram(String id) {
        return HOLOGRAMS.remove(id) != null;
    }
}
