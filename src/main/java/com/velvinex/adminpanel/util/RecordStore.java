/*
 * Keeps a capped list of records for one named store in memory, loaded lazily from a JSON-lines
 * file on the first call and rewritten in full after every change. Entries stay in append order,
 * so index 0 is the oldest and the last index the newest; the reads walk that order forwards or
 * backwards. Every public method is synchronized on the store and calls load() before touching the
 * list, so the file is read at most once per instance.
 */
package com.velvinex.adminpanel.util;

import com.velvinex.adminpanel.platform.Platform;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * A persistent, capped, append-only list of records, one named store per
 * file ({@code records/<name>.jsonl} under the mod's config folder). Each
 * entry has an id, a subject UUID, a creation time and a Gson payload; past
 * the cap the oldest entries are dropped.
 */
public final class RecordStore<T> {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new Gson();

    /** One stored record. */
    public record Entry<T>(long id, UUID subject, T payload, long createdAt) {
    }

    private final String name;
    private final Class<T> type;
    private final int cap;
    private final List<Entry<T>> entries = new ArrayList<>();
    /**
     * Next id to hand out; load() raises it past the highest stored id, so stored files with ids 3
     * and 7 make the next append use 8.
     */
    private long nextId = 1;
    private boolean loaded;

    public RecordStore(String name, Class<T> type, int cap) {
        this.name = name;
        this.type = type;
        this.cap = cap;
    }

    public synchronized void append(UUID subject, T payload) {
        load();
        entries.add(new Entry<>(nextId++, subject, payload, System.currentTimeMillis()));
        while (entries.size() > cap) entries.remove(0);
        save();
    }

    /** Entries about one subject, oldest first. */
    public synchronized List<Entry<T>> forSubject(UUID subject) {
        load();
        List<Entry<T>> out = new ArrayList<>();
        for (Entry<T> e : entries) {
            if (e.subject().equals(subject)) out.add(e);
        }
        return out;
    }

    /** Up to {@code limit} entries, newest first. */
    public synchronized List<Entry<T>> recent(int limit) {
        load();
        List<Entry<T>> out = new ArrayList<>();
        // Walks back from the newest entry; a limit of 0 or less returns an empty list.
        for (int i = entries.size() - 1; i >= 0 && out.size() < limit; i--) out.add(entries.get(i));
        return out;
    }

    @Nullable
    public synchronized Entry<T> latest(UUID subject) {
        load();
        // Scanning backwards finds the newest matching entry first, because entries are kept in
        // append order.
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).subject().equals(subject)) return entries.get(i);
        }
        return null;
    }

    public synchronized int count(UUID subject) {
        return forSubject(subject).size();
    }

    public synchronized int total() {
        load();
        return entries.size();
    }

    public synchronized int removeAll(UUID subject) {
        return removeIf(e -> e.subject().equals(subject));
    }

    public synchronized int removeIf(Predicate<Entry<T>> filter) {
        load();
        int before = entries.size();
        entries.removeIf(filter);
        int removed = before - entries.size();
        // Skips the rewrite when nothing matched, so removing an unknown id or subject leaves the
        // file untouched.
        if (removed > 0) save();
        return removed;
    }

    public synchronized void remove(long id) {
        removeIf(e -> e.id() == id);
    }

    private Path file() {
        return Platform.configDir().resolve("arcadia/arcadiaadminpanel/records/" + name + ".jsonl");
    }

    private void load() {
        if (loaded) return;
        // Set before reading, so a missing or unreadable file is not retried: the store then
        // starts from whatever was read.
        loaded = true;
        Path file = file();
        if (!Files.exists(file)) return;
        try {
            // Each non-blank line holds one entry; a line that fails to parse ends the read with
            // the lines before it kept and the rest skipped.
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                if (line.isBlank()) continue;
                JsonObject o = JsonParser.parseString(line).getAsJsonObject();
                long id = o.get("id").getAsLong();
                entries.add(new Entry<>(id, UUID.fromString(o.get("subject").getAsString()),
                        GSON.fromJson(o.get("payload"), type), o.get("createdAt").getAsLong()));
                nextId = Math.max(nextId, id + 1);
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.error("[AdminPanel] Could not read record store {}", name, e);
        }
    }

    private void save() {
        Path file = file();
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        try {
            Files.createDirectories(file.getParent());
            try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
                for (Entry<T> e : entries) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", e.id());
                    o.addProperty("subject", e.subject().toString());
                    o.add("payload", GSON.toJsonTree(e.payload()));
                    o.addProperty("createdAt", e.createdAt());
                    // The Gson instance has no pretty printing, so each entry is written as one
                    // line, which is what load() reads back line by line.
                    w.write(GSON.toJson(o));
                    w.write('\n');
                }
            }
            // The old file is only replaced after the temp file has been fully written, so a
            // failed write leaves the previous contents in place.
            SafeFiles.replace(tmp, file);
        } catch (IOException e) {
            LOGGER.error("[AdminPanel] Could not write record store {}", name, e);
        }
    }
}
