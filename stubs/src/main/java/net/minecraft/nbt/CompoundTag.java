// Stand-in for Minecraft's CompoundTag: named NBT values.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/** Values by name. */
public class CompoundTag implements Tag {
    /**
     * This keeps insertion order, which the game's hash map does not promise.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public Set<String> keySet() {
        return tags.keySet();
    }

    @Nullable
    public Tag put(String key, Tag value) {
        return tags.put(key, value);
    }

    /** A deep copy. */
    @Override
    public CompoundTag copy() {
        CompoundTag out = new CompoundTag();
        tags.forEach((k, v) -> out.put(k, v.copy()));
        return out;
    }

    /** Writes {@code value} under {@code key} through {@code codec}. */
    public <T> void store(String key, com.mojang.serialization.Codec<T> codec, T value) {
        // An encoding failure leaves the key unwritten here, while the game's store throws.
        codec.encodeStart(NbtOps.INSTANCE, value).result().ifPresent(t -> put(key, t));
    }

    /** Reads the value under {@code key} through {@code codec}; empty when absent or unreadable. */
    public <T> java.util.Optional<T> read(String key, com.mojang.serialization.Codec<T> codec) {
        Tag t = get(key);
        return t == null ? java.util.Optional.empty() : codec.parse(NbtOps.INSTANCE, t).result();
    }

    @Nullable
    public Tag get(String key) {
        return tags.get(key);
    }

    public void putString(String key, String value) {
        tags.put(key, StringTag.valueOf(value));
    }

    public void putInt(String key, int value) {
        tags.put(key, new NumericTag(value));
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, new NumericTag((byte) (value ? 1 : 0)));
    }

    public void putLong(String key, long value) {
        tags.put(key, new NumericTag(value));
    }

    public long getLongOr(String key, long fallback) {
        return tags.get(key) instanceof NumericTag n ? n.value().longValue() : fallback;
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag getListOrEmpty(String key) {
        return tags.get(key) instanceof ListTag l ? l : new ListTag();
    }

    public int getIntOr(String key, int fallback) {
        return tags.get(key) instanceof NumericTag n ? n.value().intValue() : fallback;
    }

    public String getStringOr(String key, String fallback) {
        return tags.get(key) instanceof StringTag s ? s.value() : fallback;
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return tags.get(key) instanceof NumericTag n ? n.value().byteValue() != 0 : fallback;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        // This gives the map's plain form, such as {a=...}, rather than the SNBT text the game
        // prints.
        return tags.toString();
    }
}
