// Stand-in for Sophisticated Backpacks' BackpackStorage: every backpack's contents by id, and the log of who opened which.
package net.p3pp3rf1y.sophisticatedbackpacks.backpack;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/** The server's backpack contents and access log. */
public final class BackpackStorage {
    private static final BackpackStorage INSTANCE = new BackpackStorage();

    /** One logged opening of a backpack. */
    public record AccessLogRecord(UUID backpackUuid, String playerName, String backpackName, long accessTime) {
    }

    private final Map<UUID, CompoundTag> contents = new LinkedHashMap<>();
    private final Map<UUID, AccessLogRecord> accessLogs = new LinkedHashMap<>();

    private BackpackStorage() {
    }

    public static BackpackStorage get() {
        return INSTANCE;
    }

    public synchronized Optional<CompoundTag> getBackpackContents(UUID id) {
        return Optional.ofNullable(contents.get(id));
    }

    public synchronized void setBackpackContents(UUID id, CompoundTag tag) {
        contents.put(id, tag);
    }

    public synchronized void removeBackpackContents(UUID id) {
        contents.remove(id);
    }

    /** The last opening of each backpack. */
    public synchronized Map<UUID, AccessLogRecord> getAccessLogs() {
        return new LinkedHashMap<>(accessLogs);
    }

    synchronized void logAccess(UUID id, String playerName, String backpackName) {
        accessLogs.put(id, new AccessLogRecord(id, playerName, backpackName, System.currentTimeMillis()));
    }
}
