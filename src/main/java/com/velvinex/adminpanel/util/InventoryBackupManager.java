package com.velvinex.adminpanel.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Inventory swap points on disk: a copy of a player's inventory, ender chest, extra equipment
 * slots and the contents of the backpacks among them, written under {@code backups/<uuid>/} in
 * the mod's config folder with the reason and the moment it was taken, and found again by reason
 * and moment.
 */
public final class InventoryBackupManager {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Lookups read files, so they run off the server thread. */
    private static final BackgroundLoads<UUID> IO = new BackgroundLoads<>("Arcadia-InventoryBackups", 1);

    /** Why and when a swap point was taken. */
    public record Header(String reason, long stamp) {}

    /**
     * One swap point. {@code extras} is null when no extra-slot mod was installed at capture;
     * {@code backpacks} holds the contents of the backpacks among its stacks.
     */
    public record Snapshot(Header header, ItemStack[] items, ItemStack[] ender,
                           @Nullable List<InventoryExtensions.Captured> extras, List<BackpackCompat.Stored> backpacks) {}

    private InventoryBackupManager() {
    }

    /** Inventory slots to clear: restoring it empties every slot. */
    public static ItemStack[] emptyItems() {
        return new ItemStack[0];
    }

    /** Copies the player's inventory to a new swap point; null when it could not be written. */
    @Nullable
    public static Snapshot captureSwap(ServerPlayer player, String reason, long stamp) {
        ItemStack[] items = InventoryAccess.readOnline(player);
        ItemStack[] ender = InventoryAccess.readOnlineEnder(player);
        Snapshot snap = new Snapshot(new Header(reason, stamp), items, ender,
                InventoryExtensions.anyLoaded() ? InventoryExtensions.capture(player) : null,
                BackpackCompat.capture(items, ender));
        Path file = folder(player.getUUID()).resolve(stamp + "-" + reason + ".json");
        try {
            Files.createDirectories(file.getParent());
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(tmp, toJson(toTag(snap, registries(player))).toString(), StandardCharsets.UTF_8);
            SafeFiles.replace(tmp, file);
            return snap;
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("[AdminPanel] Could not write the swap point {}", file, e);
            return null;
        }
    }

    /** Puts a swap point on the player: every slot is overwritten (absent ones are emptied). */
    public static void restoreSwap(ServerPlayer player, Snapshot snap) {
        fill(player.getInventory(), snap.items());
        fill(player.getEnderChestInventory(), snap.ender());
        if (snap.extras() != null) {
            // Extra-slot items with no slot left to go back to are given back, not lost.
            for (ItemStack left : InventoryExtensions.restore(player, snap.extras())) {
                if (!player.getInventory().add(left) || !left.isEmpty()) {
                    player.drop(left, false);
                }
            }
        }
        // Backpack contents live outside the stacks, so they are written back by their ids.
        BackpackCompat.restore(snap.backpacks());
        InventoryAccess.resync(player);
    }

    /**
     * Finds the newest swap point of {@code player} with one of {@code reasons}, taken at or after
     * {@code sinceStamp} (0 = any). Swap points on this server's disk are searched only when
     * {@code searchLocal}. {@code done} runs on the server thread, with null when none was found.
     */
    public static void findSwapAsync(MinecraftServer server, UUID player, List<String> reasons, long sinceStamp,
                                     boolean searchLocal, Consumer<@Nullable Snapshot> done) {
        IO.execute(() -> {
            Snapshot found = null;
            try {
                found = searchLocal ? newest(server, player, reasons, sinceStamp) : null;
            } catch (RuntimeException e) {
                LOGGER.warn("[AdminPanel] Swap point lookup for {} failed", player, e);
            }
            Snapshot result = found;
            server.execute(() -> done.accept(result));
        });
    }

    /**
     * Every swap point of {@code player} with one of {@code reasons}, newest first; {@code done} runs
     * on the server thread.
     */
    public static void listAsync(MinecraftServer server, UUID player, List<String> reasons, Consumer<List<Snapshot>> done) {
        IO.execute(() -> {
            List<Snapshot> found = new java.util.ArrayList<>();
            Path dir = folder(player);
            try (Stream<Path> files = Files.isDirectory(dir) ? Files.list(dir) : Stream.empty()) {
                for (Path f : (Iterable<Path>) files::iterator) {
                    String n = f.getFileName().toString();
                    int dash = n.indexOf('-');
                    if (dash < 0 || !n.endsWith(".json")
                            || !reasons.contains(n.substring(dash + 1, n.length() - ".json".length()))) continue;
                    found.add(fromTag((CompoundTag) fromJson(JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8))),
                            server.registryAccess()));
                }
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("[AdminPanel] Could not list swap points in {}", dir, e);
            }
            found.sort(java.util.Comparator.comparingLong((Snapshot s) -> s.header().stamp()).reversed());
            server.execute(() -> done.accept(found));
        });
    }

    @Nullable
    private static Snapshot newest(MinecraftServer server, UUID player, List<String> reasons, long since) {
        Path dir = folder(player);
        if (!Files.isDirectory(dir)) {
            return null;
        }
        Path best = null;
        long bestStamp = Long.MIN_VALUE;
        try (Stream<Path> files = Files.list(dir)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                String n = f.getFileName().toString();
                int dash = n.indexOf('-');
                if (dash < 0 || !n.endsWith(".json")) continue;
                long stamp;
                try {
                    stamp = Long.parseLong(n.substring(0, dash));
                } catch (NumberFormatException e) {
                    continue;
                }
                String reason = n.substring(dash + 1, n.length() - ".json".length());
                if (reasons.contains(reason) && stamp >= since && stamp > bestStamp) {
                    best = f;
                    bestStamp = stamp;
                }
            }
            return best == null ? null
                    : fromTag((CompoundTag) fromJson(JsonParser.parseString(Files.readString(best, StandardCharsets.UTF_8))),
                            server.registryAccess());
        } catch (IOException e) {
            LOGGER.warn("[AdminPanel] Could not read swap points in {}", dir, e);
            return null;
        }
    }

    private static Path folder(UUID player) {
        return JsonFiles.file("backups/" + player);
    }

    private static HolderLookup.Provider registries(ServerPlayer player) {
        return player.level().getServer().registryAccess();
    }

    private static void fill(Container container, ItemStack[] items) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            container.setItem(i, i < items.length && items[i] != null ? items[i].copy() : ItemStack.EMPTY);
        }
    }

    private static CompoundTag toTag(Snapshot s, HolderLookup.Provider r) {
        CompoundTag tag = new CompoundTag();
        tag.putString("reason", s.header().reason());
        tag.putLong("stamp", s.header().stamp());
        tag.putInt("size", s.items().length);
        tag.putInt("enderSize", s.ender().length);
        tag.put("items", InventoryAccess.toContainerTag(s.items(), r));
        tag.put("ender", InventoryAccess.toContainerTag(s.ender(), r));
        if (s.extras() != null) {
            tag.put("extras", InventoryExtensions.toTag(s.extras(), r));
        }
        tag.put("backpacks", BackpackCompat.toTag(s.backpacks()));
        return tag;
    }

    private static Snapshot fromTag(CompoundTag tag, HolderLookup.Provider r) {
        return new Snapshot(new Header(tag.getStringOr("reason", ""), tag.getLongOr("stamp", 0L)),
                InventoryAccess.fromContainerTag(tag.getListOrEmpty("items"), tag.getIntOr("size", 0), r),
                InventoryAccess.fromContainerTag(tag.getListOrEmpty("ender"), tag.getIntOr("enderSize", 0), r),
                tag.contains("extras") ? InventoryExtensions.fromTag(tag.getListOrEmpty("extras"), r) : null,
                BackpackCompat.fromTag(tag.getListOrEmpty("backpacks")));
    }

    // Tags are kept on disk as JSON: compounds as objects, lists as arrays.
    private static JsonElement toJson(Tag tag) {
        if (tag instanceof CompoundTag c) {
            JsonObject o = new JsonObject();
            for (String k : c.keySet()) o.add(k, toJson(c.get(k)));
            return o;
        }
        if (tag instanceof ListTag l) {
            JsonArray a = new JsonArray();
            for (Tag t : l) a.add(toJson(t));
            return a;
        }
        if (tag instanceof NumericTag n) return new JsonPrimitive(n.value());
        return new JsonPrimitive(((StringTag) tag).value());
    }

    private static Tag fromJson(JsonElement e) {
        if (e.isJsonObject()) {
            CompoundTag c = new CompoundTag();
            for (var en : e.getAsJsonObject().entrySet()) c.put(en.getKey(), fromJson(en.getValue()));
            return c;
        }
        if (e.isJsonArray()) {
            ListTag l = new ListTag();
            for (JsonElement x : e.getAsJsonArray()) l.add(fromJson(x));
            return l;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isNumber() ? new NumericTag(p.getAsNumber()) : StringTag.valueOf(p.getAsString());
    }
}
