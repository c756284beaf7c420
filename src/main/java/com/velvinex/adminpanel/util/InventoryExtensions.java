package com.velvinex.adminpanel.util;

import com.velvinex.adminpanel.platform.Platform;
import com.mojang.logging.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Optional, type-guarded access to the inventory slots that only exist while another mod is
 * installed — Curios, Accessories and CosmeticArmorReworked.
 *
 * <p>Nothing here links against those mods. Every class and method is resolved once at first use
 * and driven through reflection, so a missing mod simply contributes no sections. Each provider
 * area is wrapped individually: if a mod ships a different API than expected, that area is logged
 * and disabled for the session while the other areas keep working.
 */
public final class InventoryExtensions {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * These provider keys are never removed, so a disabled area stays off until the server
     * restarts.
     */
    private static final Set<String> DISABLED = ConcurrentHashMap.newKeySet();

    private InventoryExtensions() {}

    /** A slot view over one section, however its mod stores it. */
    public interface Slots {
        int size();
        ItemStack get(int slot);
        void set(int slot, ItemStack stack);

        /** Whether {@code stack} may be placed in {@code slot}. */
        boolean accepts(int slot, ItemStack stack);
    }

    /**
     * One editable area.
     *
     * @param provider {@code curios}, {@code accessories} or {@code cosarmor}
     * @param label    the slot group id; {@code armor} for the cosmetic armour provider
     */
    public record Section(String provider, String label, boolean cosmetic, Slots slots) {}

    /** Whether any supported mod is installed. */
    public static boolean anyLoaded() {
        return Platform.isModLoaded("curios")
                || Platform.isModLoaded("accessories")
                || Platform.isModLoaded("cosmeticarmorreworked");
    }

    /** Every extra area {@code player} currently exposes; empty when no supported mod is installed. */
    public static List<Section> sections(ServerPlayer player) {
        List<Section> out = new ArrayList<>();
        // Each provider runs under its own guard, so one broken mod still leaves the others'
        // sections in the list. Results come in the order curios, accessories, cosarmor.
        if (Platform.isModLoaded("curios")) guarded("curios", () -> curios(player, out));
        if (Platform.isModLoaded("accessories")) guarded("accessories", () -> accessories(player, out));
        if (Platform.isModLoaded("cosmeticarmorreworked")) guarded("cosarmor", () -> cosmeticArmor(player.getUUID(), out));
        return out;
    }

    // One warning per provider per process so a broken mod cannot spam the log every time
    // its slots are read.
    private static final Set<String> WARNED = ConcurrentHashMap.newKeySet();

    // Resolved lazily and cached.
    private static volatile Method curiosGetInventory, curiosGetCurios, curiosGetStacks,
            curiosGetCosmetic, curiosHasCosmetic;
    private static volatile Method accGet, accGetContainers, accGetItems, accGetCosmetics, accMarkChanged;
    private static volatile Method cosGetStacks;

    @FunctionalInterface
    private interface ThrowingRunnable {
        void run() throws Exception;
    }

    /**
     * Only a missing class, a missing method or a linkage failure disables the area; any other
     * failure skips just this call.
     */
    private static void guarded(String key, ThrowingRunnable body) {
        if (DISABLED.contains(key)) return;
        try {
            body.run();
        } catch (ClassNotFoundException | NoSuchMethodException | LinkageError e) {
            // The mod ships an API this code does not recognise. Disable the area for the session
            // rather than retrying every call.
            DISABLED.add(key);
            LOGGER.warn("[AdminPanel] {} API not recognised, extra slots disabled for this session: {}", key, e.toString());
        } catch (Throwable t) {
            // A recognised mod threw while we tried to read it. Skip this call (and warn once) but
            // do not disable: a transient failure should not hide the section forever.
            Throwable cause = t instanceof InvocationTargetException ite && ite.getCause() != null ? ite.getCause() : t;
            // WARNED is never cleared, so later failures of the same provider are skipped without
            // logging.
            if (WARNED.add(key)) LOGGER.warn("[AdminPanel] {} inventory access failed; skipped for this call", key, cause);
        }
    }

    private static void curios(ServerPlayer player, List<Section> out) throws Exception {
        // curiosGetInventory is assigned last and doubles as the resolved flag, so the other
        // handles are set before another thread can see it non-null. Two threads may both resolve,
        // and they store the same handles.
        if (curiosGetInventory == null) {
            // Resolve against this mod's class loader.
            ClassLoader cl = InventoryExtensions.class.getClassLoader();
            Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi", true, cl);
            Class<?> handler = Class.forName("top.theillusivec4.curios.api.type.capability.ICuriosItemHandler", true, cl);
            Class<?> stacks = Class.forName("top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler", true, cl);

            curiosGetCurios = handler.getMethod("getCurios");
            curiosGetStacks = stacks.getMethod("getStacks");
            curiosGetCosmetic = stacks.getMethod("getCosmeticStacks");
            curiosHasCosmetic = stacks.getMethod("hasCosmetic");
            curiosGetInventory = api.getMethod("getCuriosInventory", LivingEntity.class);
        }

        Optional<?> inv = (Optional<?>) curiosGetInventory.invoke(null, player);
        // If the player has no curios inventory, this provider adds no sections.
        if (inv == null || inv.isEmpty()) return;
        // The slot-type id is the label on every button, and TreeMap keeps the order stable across
        // rebuilds.
        Map<?, ?> groups = (Map<?, ?>) curiosGetCurios.invoke(inv.get());
        // Copying into a TreeMap needs keys that compare with each other; otherwise the
        // ClassCastException reaches guarded and this call is skipped.
        for (Map.Entry<?, ?> e : new TreeMap<>(groups).entrySet()) {
            String id = String.valueOf(e.getKey());
            Object group = e.getValue();

            Slots h = ofHandler(curiosGetStacks.invoke(group));
            // A handler with no slots, or whose methods could not be found, adds no section.
            if (h != null && h.size() > 0) out.add(new Section("curios", id, false, h));

            if (Boolean.TRUE.equals(curiosHasCosmetic.invoke(group))) {
                Slots c = ofHandler(curiosGetCosmetic.invoke(group));
                if (c != null && c.size() > 0) out.add(new Section("curios", id, true, c));
            }
        }
    }

    private static void accessories(ServerPlayer player, List<Section> out) throws Exception {
        if (accGet == null) {
            ClassLoader cl = InventoryExtensions.class.getClassLoader();
            Class<?> cap = Class.forName("io.wispforest.accessories.api.AccessoriesCapability", true, cl);
            Class<?> container = Class.forName("io.wispforest.accessories.api.AccessoriesContainer", true, cl);

            accGetContainers = cap.getMethod("getContainers");
            accGetItems = container.getMethod("getAccessories");
            accGetCosmetics = container.getMethod("getCosmeticAccessories");
            accMarkChanged = container.getMethod("markChanged");
            // accGet is assigned last and serves as the resolved flag, as in curios.
            accGet = cap.getMethod("get", LivingEntity.class);
        }

        Object capability = accGet.invoke(null, player);
        if (capability == null) return;
        Map<?, ?> groups = (Map<?, ?>) accGetContainers.invoke(capability);
        for (Map.Entry<?, ?> e : new TreeMap<>(groups).entrySet()) {
            String id = String.valueOf(e.getKey());
            Object group = e.getValue();
            // Every write through this group's Slots calls markChanged. A failure there is ignored
            // and the write still stands.
            Runnable dirty = () -> {
                try { accMarkChanged.invoke(group); } catch (Exception ignored) {}
            };

            // A result that is not a Container, or is an empty one, adds no section.
            if (accGetItems.invoke(group) instanceof Container items && items.getContainerSize() > 0)
                out.add(new Section("accessories", id, false, of(items, dirty)));
            if (accGetCosmetics.invoke(group) instanceof Container cosmetics && cosmetics.getContainerSize() > 0)
                out.add(new Section("accessories", id, true, of(cosmetics, dirty)));
        }
    }

    private static void cosmeticArmor(UUID uuid, List<Section> out) throws Exception {
        if (cosGetStacks == null)
            cosGetStacks = Class.forName("lain.mods.cos.api.CosArmorAPI",
                            true, InventoryExtensions.class.getClassLoader())
                    .getMethod("getCAStacks", UUID.class);

        Slots h = ofHandler(cosGetStacks.invoke(null, uuid));
        // Cosmetic armour always forms a single cosmetic section labelled "armor".
        if (h != null && h.size() > 0) out.add(new Section("cosarmor", "armor", true, h));
    }

    // ------------------------------------------------------------------ capture / restore

    /** Copies of one section's stacks, keyed by provider, label and cosmetic flag. */
    public record Captured(String provider, String label, boolean cosmetic, ItemStack[] items) {
        public String key() {
            // This must match the key built in restore, or captured sections will not find their
            // live slots.
            return provider + "|" + label + "|" + (cosmetic ? "c" : "e");
        }

        public int count() {
            int n = 0;
            for (ItemStack s : items) if (s != null && !s.isEmpty()) n++;
            return n;
        }
    }

    /** Snapshot of every section that has at least one non-empty slot. */
    public static List<Captured> capture(ServerPlayer player) {
        List<Captured> out = new ArrayList<>();
        for (Section s : sections(player)) {
            // The stacks are copied so later changes to the live slots do not alter the snapshot.
            ItemStack[] copy = new ItemStack[s.slots().size()];
            boolean any = false;
            for (int i = 0; i < copy.length; i++) {
                copy[i] = s.slots().get(i).copy();
                if (!copy[i].isEmpty()) any = true;
            }
            // A section with only empty slots is left out, so restore clears it as uncaptured.
            if (any) out.add(new Captured(s.provider(), s.label(), s.cosmetic(), copy));
        }
        return out;
    }

    /** Total non-empty stacks captured. */
    public static int count(@Nullable List<Captured> captured) {
        if (captured == null) return 0;
        int n = 0;
        for (Captured c : captured) n += c.count();
        return n;
    }

    /** Every captured non-empty stack, flattened. */
    public static List<ItemStack> stacks(@Nullable List<Captured> captured) {
        List<ItemStack> out = new ArrayList<>();
        if (captured == null) return out;
        for (Captured c : captured) for (ItemStack s : c.items())
            if (s != null && !s.isEmpty()) out.add(s);
        return out;
    }

    /** Saves each captured section with its provider, label, cosmetic flag and size. */
    public static ListTag toTag(List<Captured> captured, HolderLookup.Provider r) {
        ListTag list = new ListTag();
        for (Captured c : captured) {
            CompoundTag tag = new CompoundTag();
            tag.putString("provider", c.provider());
            tag.putString("label", c.label());
            tag.putBoolean("cosmetic", c.cosmetic());
            tag.putInt("size", c.items().length);
            tag.put("items", InventoryAccess.toContainerTag(c.items(), r));
            list.add(tag);
        }
        return list;
    }

    public static List<Captured> fromTag(ListTag list, HolderLookup.Provider r) {
        List<Captured> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompoundOrEmpty(i);
            // The size is clamped to 0..256, and a zero or missing size drops the entry. A missing
            // provider or label becomes an empty string, which matches no live section, so restore
            // returns those items as leftovers.
            int size = Math.max(0, Math.min(256, tag.getIntOr("size", 0)));
            if (size == 0) continue;
            out.add(new Captured(tag.getStringOr("provider", ""), tag.getStringOr("label", ""),
                    tag.getBooleanOr("cosmetic", false),
                    InventoryAccess.fromContainerTag(tag.getListOrEmpty("items"), size, r)));
        }
        return out;
    }

    /**
     * Put {@code captured} back, paired by provider + label rather than by position, since the set
     * of live sections may differ from the one captured.
     *
     * <p>Anything with no live slot to go back to, or that the slot no longer accepts, is returned
     * to the caller instead of being deleted.
     */
    public static List<ItemStack> restore(ServerPlayer player, List<Captured> captured) {
        List<ItemStack> leftovers = new ArrayList<>();
        if (captured == null) return leftovers;

        Map<String, Section> live = new HashMap<>();
        for (Section s : sections(player))
            live.put(s.provider() + "|" + s.label() + "|" + (s.cosmetic() ? "c" : "e"), s);

        // Sections that were not captured are cleared, so items equipped in the meantime do not
        // survive the restore.
        Set<String> capturedKeys = new HashSet<>();
        for (Captured c : captured) capturedKeys.add(c.key());
        // Sections that were not captured are cleared before any captured stack is put back.
        for (var e : live.entrySet()) {
            if (capturedKeys.contains(e.getKey())) continue;
            Slots slots = e.getValue().slots();
            for (int i = 0; i < slots.size(); i++)
                if (!slots.get(i).isEmpty()) slots.set(i, ItemStack.EMPTY);
        }

        for (Captured c : captured) {
            Section s = live.get(c.key());
            for (int i = 0; i < c.items().length; i++) {
                ItemStack stored = c.items()[i];
                // The stored stack is copied so the snapshot shares no stack with the live
                // inventory and can be restored again.
                ItemStack stack = stored == null ? ItemStack.EMPTY : stored.copy();
                // If there is no live section with this key, or the live one is shorter, non-empty
                // stacks become leftovers.
                if (s == null || i >= s.slots().size()) {
                    if (!stack.isEmpty()) leftovers.add(stack);
                    continue;
                }
                // Both Slots views accept an empty stack, so a captured empty slot overwrites the
                // live slot with EMPTY.
                if (!s.slots().accepts(i, stack)) leftovers.add(stack);
                else s.slots().set(i, stack);
            }
        }
        return leftovers;
    }

    /**
     * A slot view over an item handler accessed only by method name, so the mod's classes never
     * appear in an import.
     */
    private static @Nullable Slots ofHandler(@Nullable Object h) {
        // The methods are looked up on the handler's runtime class on every call, not cached.
        // getMethod finds only public methods.
        if (h == null) return null;
        Method getSlots, getStack, setStack, isValid;
        try {
            Class<?> type = h.getClass();
            getSlots = type.getMethod("getSlots");
            getStack = type.getMethod("getStackInSlot", int.class);
            setStack = type.getMethod("setStackInSlot", int.class, ItemStack.class);
            isValid = type.getMethod("isItemValid", int.class, ItemStack.class);
        } catch (NoSuchMethodException e) {
            return null; // API shape changed: skip this handler
        }
        return new Slots() {
            public int size() {
                // Any reflective failure reads as size 0, which makes callers drop the section.
                try { return (int) getSlots.invoke(h); } catch (Exception e) { return 0; }
            }

            public ItemStack get(int i) {
                try { return (ItemStack) getStack.invoke(h, i); } catch (Exception e) { return ItemStack.EMPTY; }
            }

            public void set(int i, ItemStack s) {
                // A failed write is silent and the slot keeps its old content.
                try { setStack.invoke(h, i, s); } catch (Exception ignored) {}
            }

            public boolean accepts(int i, ItemStack s) {
                if (s.isEmpty()) return true;
                // An error counts as not accepted, so restore hands the stack back as a leftover.
                try { return Boolean.TRUE.equals(isValid.invoke(h, i, s)); } catch (Exception e) { return false; }
            }
        };
    }

    private static Slots of(Container container, Runnable dirty) {
        return new Slots() {
            public int size() { return container.getContainerSize(); }
            public ItemStack get(int i) { return container.getItem(i); }

            public void set(int i, ItemStack s) {
                container.setItem(i, s);
                // setChanged marks the container itself, then dirty notifies the group that owns
                // it.
                container.setChanged();
                dirty.run();
            }

            public boolean accepts(int i, ItemStack s) {
                return s.isEmpty() || container.canPlaceItem(i, s);
            }
        };
    }
}
