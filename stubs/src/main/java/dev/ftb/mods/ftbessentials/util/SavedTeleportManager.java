// Stand-in for FTB Essentials' SavedTeleportManager: named teleport destinations (the warps).
package dev.ftb.mods.ftbessentials.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.server.level.ServerPlayer;

/** Destinations by name. */
public final class SavedTeleportManager {
    /** One named destination. */
    public record DestinationEntry(String name, TeleportPos destination) {
    }

    private final Map<String, DestinationEntry> destinations = new LinkedHashMap<>();

    public synchronized Stream<DestinationEntry> destinations() {
        return List.copyOf(destinations.values()).stream();
    }

    /** Adds or replaces the destination {@code name}. */
    public synchronized void addDestination(String name, TeleportPos pos, ServerPlayer player) {
        destinations.put(name, new DestinationEntry(name, pos));
    }

    public synchronized boolean deleteDestination(String name) {
        return destinations.remove(name) != null;
    }

    synchronized JsonArray write() {
        JsonArray out = new JsonArray();
        for (DestinationEntry e : destinations.values()) {
            JsonObject o = e.destination().toJson();
            o.addProperty("name", e.name());
            out.add(o);
        }
        return out;
    }

    synchronized void read(JsonArray list) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            destinations.put(o.get("name").getAsString(), new DestinationEntry(o.get("name").getAsString(), TeleportPos.fromJson(o)));
        }
    }
}
