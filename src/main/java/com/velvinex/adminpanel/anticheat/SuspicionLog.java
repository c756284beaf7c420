package com.velvinex.adminpanel.anticheat;

import com.velvinex.adminpanel.util.RecordStore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Log of what the anticheat reported about players, one entry per report, stored per player.
 * Each entry keeps the verdict and its evidence text.
 */
public final class SuspicionLog {
    public record Suspicion(String playerName, String detection, String family, int confidence,
                            String evidence, String response) {}

    private static final RecordStore<Suspicion> STORE = new RecordStore<>("suspicion", Suspicion.class, 4000);

    private SuspicionLog() {}

    static void record(ServerPlayer player, Detection detection, int confidence, String evidence, String response) {
        // The name is captured when the report is made, so a later rename does not change existing
        // entries.
        STORE.append(player.getUUID(), new Suspicion(player.getName().getString(),
                detection.id(), detection.family().id(), confidence, evidence, response));
    }

    public static List<RecordStore.Entry<Suspicion>> recent(int limit) {
        return STORE.recent(limit);
    }

    public static List<RecordStore.Entry<Suspicion>> forPlayer(UUID player) {
        List<RecordStore.Entry<Suspicion>> out = new ArrayList<>(STORE.forSubject(player));
        // Entries come back newest first.
        out.sort(Comparator.comparingLong(RecordStore.Entry<Suspicion>::createdAt).reversed());
        return out;
    }

    public static int countFor(UUID player) {
        return STORE.count(player);
    }

    public static int total() {
        return STORE.total();
    }

    /** One row per player, built from the most recent entries. */
    public record Summary(UUID player, String name, int count, long lastAt, String lastDetection) {}

    public static List<Summary> summaries(int limit) {
        Map<UUID, Summary> byPlayer = new LinkedHashMap<>();
        /* The first entry seen for a player supplies the name, time and detection of the row. */
        for (RecordStore.Entry<Suspicion> e : STORE.recent(2000)) {
            Summary cur = byPlayer.get(e.subject());
            if (cur == null) {
                byPlayer.put(e.subject(), new Summary(e.subject(), e.payload().playerName(), 1, e.createdAt(), e.payload().detection()));
            } else {
                // Summary is an immutable record, so each later entry replaces the row with the
                // count raised by one and the first-seen fields kept.
                byPlayer.put(e.subject(), new Summary(cur.player(), cur.name(), cur.count() + 1, cur.lastAt(), cur.lastDetection()));
            }
        }
        List<Summary> out = new ArrayList<>(byPlayer.values());
        out.sort(Comparator.comparingLong(Summary::lastAt).reversed());
        // The sublist is copied so the returned list is not a view backed by the larger one.
        return out.size() > limit ? new ArrayList<>(out.subList(0, limit)) : out;
    }

    public static int clear(UUID player) {
        // A cleared log also drops the x-ray progress saved for the player.
        XrayWatch.forget(player);
        return STORE.removeAll(player);
    }
}
