package com.velvinex.adminpanel.util;

import com.velvinex.adminpanel.platform.Platform;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Optional integration with Sophisticated Backpacks.
 *
 * That mod stores a backpack's inventory not on the stack but in a shared {@code BackpackStorage}, keyed by a
 * UUID that the stack carries as the {@code sophisticatedcore:storage_uuid} component. A copy of the item stacks
 * alone therefore does not include the contents; this class reads and writes them by that UUID.
 *
 * Everything is reflective. The API is resolved lazily on first use, and only when the mod is installed.
 * On any failure it disables itself for the rest of the session: contents are simply not backed up.
 * Without the mod installed {@link #isLoaded()} is false and every method no-ops.
 */
public final class BackpackCompat {

    private static final Logger LOGGER = LogUtils.getLogger();

    public static final String MOD_ID = "sophisticatedbackpacks";

    /** Captured contents of one backpack, keyed by its contents UUID. */
    public record Stored(UUID uuid, CompoundTag contents) {
    }

    /**
     * Both flags are read outside the lock. resolved is written only after every reflective field
     * is assigned, so a thread that sees it true also sees those fields. broken stays set for the
     * rest of the session.
     */
    private static volatile boolean resolved = false;
    private static volatile boolean broken = false;
    private static Class<?> backpackItem;
    private static DataComponentType<?> storageUuid;
    private static Method storageGet;
    private static Method getContents;
    private static Method setContents;
    private static Method removeContents;

    private BackpackCompat() {
    }

    public static boolean isLoaded() {
        return Platform.isModLoaded(MOD_ID);
    }

    /** True once the API has been resolved; false if the mod is absent or the API could not be found. */
    private static boolean ready() {
        // Mod presence is checked on every call, before any cached state is used.
        if (!isLoaded() || broken) {
            return false;
        }
        if (resolved) {
            return true;
        }
        synchronized (BackpackCompat.class) {
            // Second check under the lock, so a thread that waited on it does not resolve the API
            // again.
            if (resolved) {
                return true;
            }
            try {
                ClassLoader cl = BackpackCompat.class.getClassLoader();
                // initialize=true runs the class's static initializers. The class is looked up
                // through this class's own loader.
                backpackItem = Class.forName("net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem",
                        true, cl);
                Class<?> storage = Class.forName(
                        "net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackStorage", true, cl);
                storageUuid = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(
                        Identifier.fromNamespaceAndPath("sophisticatedcore", "storage_uuid"));
                // A missing component is turned into an exception so it disables the compat like
                // any other resolution failure.
                if (storageUuid == null) {
                    throw new IllegalStateException("sophisticatedcore:storage_uuid not registered");
                }
                // This is invoked later with a null receiver, so it must be a static accessor.
                storageGet = storage.getMethod("get");
                getContents = storage.getMethod("getBackpackContents", UUID.class);
                setContents = storage.getMethod("setBackpackContents", UUID.class, CompoundTag.class);
                removeContents = storage.getMethod("removeBackpackContents", UUID.class);
                resolved = true;
                return true;
            } catch (Throwable t) {
                broken = true;
                LOGGER.warn("[AdminPanel] Sophisticated Backpacks API not recognised; "
                        + "backpack contents will not be backed up: {}", t.toString());
                return false;
            }
        }
    }

    /** The contents UUID a stack carries, or null for non-backpacks / empty handles. */
    @Nullable
    public static UUID contentsUuid(ItemStack stack) {
        if (stack == null || stack.isEmpty() || !ready()) {
            return null;
        }
        // Only stacks of the backpack item class count. Other items carrying the same component
        // are ignored.
        if (!backpackItem.isInstance(stack.getItem())) {
            return null;
        }
        // Returns null when the component is absent or holds something other than a UUID.
        return stack.get(storageUuid) instanceof UUID id ? id : null;
    }

    /**
     * One item found inside a backpack's contents: the mutable ListTag it lives in plus its index there,
     * so it can be removed structurally from the tag before the tag goes back through the API.
     */
    public record Entry(ListTag items, int index, ItemStack stack) {
    }

    /** Nesting bound for the structural search. */
    private static final int MAX_DEPTH = 8;

    /**
     * Every stored stack in a backpack's contents tree, plus the ListTag slots it can be removed from.
     * Rather than relying on key names, a list is recognised by content - it holds at least one element
     * the item codec parses to a non-empty stack - so any key, any nesting.
     */
    public static List<Entry> readItems(CompoundTag contents, HolderLookup.Provider registries) {
        List<Entry> out = new ArrayList<>();
        if (contents == null || registries == null) {
            return out;
        }
        collect(contents, registries, out, 0);
        return out;
    }

    private static void collect(CompoundTag tag, HolderLookup.Provider registries, List<Entry> out, int depth) {
        // The root is depth 0, so at most nine levels of nested compounds are searched. Deeper
        // items are not found.
        if (depth > MAX_DEPTH) {
            return;
        }
        for (String key : tag.keySet()) {
            Tag child = tag.get(key);
            if (child instanceof CompoundTag nested) {
                collect(nested, registries, out, depth + 1);
                continue;
            }
            if (!(child instanceof ListTag list)) {
                continue;
            }
            boolean itemList = false;
            for (int i = 0; i < list.size(); i++) {
                if (!(list.get(i) instanceof CompoundTag element)) {
                    continue;
                }
                Optional<ItemStack> parsed = ItemStack.CODEC
                        .parse(registries.createSerializationContext(NbtOps.INSTANCE), element)
                        .result();
                // Empty stacks do not count. Once a list holds one parsed item, it is treated as
                // an item list, and its other compounds are not searched.
                if (parsed.isPresent() && !parsed.get().isEmpty()) {
                    // The entry keeps the live ListTag, so removing through it edits the contents
                    // tree it was read from.
                    out.add(new Entry(list, i, parsed.get()));
                    itemList = true;
                }
            }
            if (itemList) {
                continue;
            }
            /* Not a list of items: search its compound elements. */
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof CompoundTag element) {
                    collect(element, registries, out, depth + 1);
                }
            }
        }
    }

    /**
     * Removes one item from the backpack's contents tag and writes the reduced contents back.
     * Returns true once the contents were written.
     */
    public static boolean removeItem(Stored backpack, Entry entry) {
        if (backpack == null || entry == null || !ready()) {
            return false;
        }
        // Bounds are checked against the current size. After an earlier removal from the same
        // list, a stale entry's index points one element further along or past the end.
        if (entry.index() < 0 || entry.index() >= entry.items().size()) {
            return false;
        }
        // This mutates backpack.contents() only when entry came from readItems on that same tag.
        // Otherwise the written contents are unchanged.
        entry.items().remove(entry.index());
        return restore(List.of(backpack)) > 0;
    }

    /** Reads one backpack's saved contents, or null when the API / uuid is unavailable. */
    public static Stored read(UUID contentsUuid) {
        if (contentsUuid == null || !ready()) {
            return null;
        }
        try {
            // The static accessor is invoked with a null receiver.
            Object store = storageGet.invoke(null);
            Optional<?> tag = (Optional<?>) getContents.invoke(store, contentsUuid);
            if (tag == null || tag.isEmpty() || !(tag.get() instanceof CompoundTag c)) {
                return null;
            }
            // The copy keeps later edits to the returned tag out of the live storage.
            return new Stored(contentsUuid, c.copy());
        } catch (Throwable t) {
            fail(t);
            return null;
        }
    }

    /** Snapshots the contents of every backpack in the given stacks, once per contents UUID. */
    public static List<Stored> capture(ItemStack[]... groups) {
        List<Stored> out = new ArrayList<>();
        if (!ready()) {
            return out;
        }
        // Used as an ordered set. put returns non-null for a repeat, so a backpack found in two
        // groups is captured once.
        Map<UUID, Boolean> seen = new LinkedHashMap<>();
        try {
            // One reflective failure stops the whole capture. Snapshots taken before it are still
            // returned.
            Object store = storageGet.invoke(null);
            for (ItemStack[] group : groups) {
                if (group == null) {
                    continue;
                }
                for (ItemStack stack : group) {
                    UUID id = contentsUuid(stack);
                    if (id == null || seen.put(id, Boolean.TRUE) != null) {
                        continue;
                    }
                    Optional<?> tag = (Optional<?>) getContents.invoke(store, id);
                    if (tag != null && tag.isPresent() && tag.get() instanceof CompoundTag c) {
                        out.add(new Stored(id, c.copy()));
                    }
                }
            }
        } catch (Throwable t) {
            fail(t);
        }
        return out;
    }

    /** Writes captured backpack contents back into the API; returns how many were restored. */
    public static int restore(List<Stored> stored) {
        if (stored == null || stored.isEmpty() || !ready()) {
            return 0;
        }
        // Counts completed writes. If a later write fails, the earlier ones stay written and
        // counted.
        int n = 0;
        try {
            Object store = storageGet.invoke(null);
            for (Stored s : stored) {
                /* Remove the old entry before setting the new contents. */
                removeContents.invoke(store, s.uuid());
                // A copy is written, so the same snapshot can be restored again.
                setContents.invoke(store, s.uuid(), s.contents().copy());
                n++;
            }
        } catch (Throwable t) {
            fail(t);
        }
        return n;
    }

    /**
     * Whether any online player currently carries a backpack with the given contents UUID in the inventory
     * or the ender chest.
     */
    public static boolean heldByOnlinePlayer(MinecraftServer server, UUID contents) {
        // Checks every slot of each online player's inventory and ender chest, but not the
        // contents of other backpacks. Returns false whenever the API is not ready.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            Inventory inv = p.getInventory();
            for (int i = 0; i < inv.getContainerSize(); i++) {
                if (contents.equals(contentsUuid(inv.getItem(i)))) {
                    return true;
                }
            }
            PlayerEnderChestContainer ender = p.getEnderChestInventory();
            for (int i = 0; i < ender.getContainerSize(); i++) {
                if (contents.equals(contentsUuid(ender.getItem(i)))) {
                    return true;
                }
            }
        }
        return false;
    }

    /* ---- NBT serialization ---- */

    public static ListTag toTag(List<Stored> stored) {
        ListTag list = new ListTag();
        for (Stored s : stored) {
            CompoundTag tag = new CompoundTag();
            tag.store("uuid", UUIDUtil.CODEC, s.uuid());
            tag.put("contents", s.contents());
            list.add(tag);
        }
        return list;
    }

    public static List<Stored> fromTag(ListTag list) {
        List<Stored> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // A non-compound element reads as an empty compound and is then skipped for lacking a
            // uuid.
            CompoundTag tag = list.getCompoundOrEmpty(i);
            Optional<UUID> uuid = tag.read("uuid", UUIDUtil.CODEC);
            if (uuid.isEmpty()) {
                continue;
            }
            // A missing contents key becomes an empty compound, so restoring that entry clears the
            // backpack.
            out.add(new Stored(uuid.get(), tag.getCompoundOrEmpty("contents")));
        }
        return out;
    }

    /** A backpack known for an owner: its contents uuid, its name and when it was last opened (epoch ms). */
    public record Known(UUID uuid, @Nullable String name, long lastTime) {
    }

    /** The backpacks the mod's access log lists for a player name, last opened first. */
    public static List<Known> listFor(String ownerName) {
        List<Known> out = new ArrayList<>();
        if (ownerName == null || !ready()) {
            return out;
        }
        try {
            Object store = storageGet.invoke(null);
            Object logs = store.getClass().getMethod("getAccessLogs").invoke(store);
            for (Object r : logs instanceof Map<?, ?> m ? m.values() : (java.util.Collection<?>) logs) {
                Class<?> c = r.getClass();
                // Names are compared ignoring case, as player names are.
                if (!ownerName.equalsIgnoreCase(String.valueOf(c.getMethod("playerName").invoke(r)))) {
                    continue;
                }
                Object name = c.getMethod("backpackName").invoke(r);
                out.add(new Known((UUID) c.getMethod("backpackUuid").invoke(r), name == null ? null : name.toString(),
                        ((Number) c.getMethod("accessTime").invoke(r)).longValue()));
            }
        } catch (Throwable t) {
            fail(t);
        }
        out.sort(java.util.Comparator.comparingLong(Known::lastTime).reversed());
        return out;
    }

    /** The backpack item bound to that contents uuid, or EMPTY when it cannot be made. */
    @SuppressWarnings("unchecked")
    public static ItemStack recreate(Known known) {
        if (known == null || !ready()) {
            return ItemStack.EMPTY;
        }
        var item = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath(MOD_ID, "backpack"));
        if (!backpackItem.isInstance(item)) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = new ItemStack(item);
        stack.set((DataComponentType<UUID>) storageUuid, known.uuid());
        return stack;
    }

    /**
     * Adds a stack to the stored contents, in the first item list readItems finds (a new
     * {@code inventory.items} list when there is none), and writes the contents back.
     */
    public static boolean insertItem(Stored backpack, ItemStack stack, HolderLookup.Provider registries) {
        if (backpack == null || stack == null || stack.isEmpty() || registries == null || !ready()) {
            return false;
        }
        Optional<Tag> encoded = ItemStack.CODEC
                .encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), stack).result();
        if (encoded.isEmpty()) {
            return false;
        }
        List<Entry> present = readItems(backpack.contents(), registries);
        ListTag items;
        if (present.isEmpty()) {
            CompoundTag inventory = backpack.contents().getCompoundOrEmpty("inventory");
            items = inventory.getListOrEmpty("items");
            inventory.put("items", items);
            backpack.contents().put("inventory", inventory);
        } else {
            items = present.get(0).items();
        }
        items.add(encoded.get());
        return restore(List.of(backpack)) > 0;
    }

    private static void fail(Throwable t) {
        // Only the first failure is logged. Later ones pass silently since the compat is already
        // off.
        if (!broken) {
            broken = true;
            LOGGER.warn("[AdminPanel] Sophisticated Backpacks access failed, disabled for this session: {}",
                    t.toString());
        }
    }
}
