// Stand-in for Minecraft's StoredUserList: a JSON file of entries keyed by user id (whitelist.json, ops.json).
package net.minecraft.server.players;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.logging.LogUtils;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/** Entries kept in a map by key, saved to and loaded from a JSON array file. */
public abstract class StoredUserList<K, V extends StoredUserEntry<K>> {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Path file;
    private final Map<String, V> map = new LinkedHashMap<>();

    public StoredUserList(Path file) {
        this.file = file;
    }

    protected abstract String getKeyForUser(K user);

    protected abstract V createEntry(JsonObject json);

    public void add(V entry) {
        map.put(getKeyForUser(entry.getUser()), entry);
        saveQuietly();
    }

    @Nullable
    public V get(K user) {
        // Unlike vanilla, which drops expired entries before each lookup, this stub returns a
        // stored entry whatever its expiry.
        return map.get(getKeyForUser(user));
    }

    public void remove(K user) {
        map.remove(getKeyForUser(user));
        saveQuietly();
    }

    protected boolean contains(K user) {
        return map.containsKey(getKeyForUser(user));
    }

    public Collection<V> getEntries() {
        return map.values();
    }

    public void save() throws IOException {
        JsonArray array = new JsonArray();
        for (V entry : map.values()) {
            JsonObject o = new JsonObject();
            entry.serialize(o);
            array.add(o);
        }
        Files.createDirectories(file.toAbsolutePath().getParent());
        Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(array), StandardCharsets.UTF_8);
    }

    public void load() throws IOException {
        if (!Files.exists(file)) return;
        map.clear();
        for (JsonElement e : JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonArray()) {
            V entry = createEntry(e.getAsJsonObject());
            if (entry.getUser() != null) map.put(getKeyForUser(entry.getUser()), entry);
        }
    }

    private void saveQuietly() {
        try {
            save();
        } catch (IOException e) {
            LOGGER.warn("Could not save {}: {}", file, e.toString());
        }
    }
}
