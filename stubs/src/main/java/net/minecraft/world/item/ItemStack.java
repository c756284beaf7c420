// Stand-in for Minecraft's ItemStack: an item, a count and its data components (name, lore, profile…).
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

/** A stack of items. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);
    /** The stack as {@link #save} writes it. */
    public static final com.mojang.serialization.Codec<ItemStack> CODEC =
            com.mojang.serialization.Codec.of(s -> s.save(null), t -> parse(null, t));

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new IdentityHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    /** Whether the item carries {@code tag}. */
    public boolean is(net.minecraft.tags.TagKey<Item> tag) {
        return getItem().builtInRegistryHolder().is(tag);
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int n) {
        setCount(count + n);
    }

    public void shrink(int n) {
        setCount(count - n);
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public int getMaxStackSize() {
        // The stack size comes from the item's Properties only; a MAX_STACK_SIZE component set on
        // the stack is ignored, unlike Minecraft, which reads that component.
        return isEmpty() ? 64 : item.getDefaultMaxStackSize();
    }

    /** Takes up to {@code n} items off this stack into a new one. */
    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack out = new ItemStack(item, n);
        out.components.putAll(components);
        return out;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, @Nullable T value) {
        if (this == EMPTY) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        // Only components set on this stack are seen here; Minecraft's ItemStack also returns the
        // item's default components, such as MAX_STACK_SIZE or ITEM_NAME, when the stack does not
        // override them.
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    /** The custom name when set, else the item's own name. */
    /** The stand-in's items carry no rarity component, so every stack is common (white name). */
    public Rarity getRarity() {
        // Minecraft instead reads the stack's RARITY component and raises it a step for enchanted
        // stacks.
        return Rarity.COMMON;
    }

    /** Extra tooltip content (bundle contents…); none of the stand-in's items has any. */
    public java.util.Optional<net.minecraft.world.inventory.tooltip.TooltipComponent> getTooltipImage() {
        return java.util.Optional.empty();
    }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    /** Saves the item id, the count and the components of registered persistent kinds (other mods' ids). */
    public net.minecraft.nbt.Tag save(net.minecraft.core.HolderLookup.Provider registries) {
        // An empty stack is written here as the air id with count 0, whereas Minecraft refuses to
        // encode an empty stack and throws; the registries argument goes unused.
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        tag.putString("id", String.valueOf(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(getItem())));
        tag.putInt("count", getCount());
        net.minecraft.nbt.CompoundTag saved = new net.minecraft.nbt.CompoundTag();
        components.forEach((type, value) -> store(saved, type, value));
        if (!saved.keySet().isEmpty()) tag.put("components", saved);
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T> void store(net.minecraft.nbt.CompoundTag into, DataComponentType<T> type, Object value) {
        net.minecraft.resources.Identifier key = net.minecraft.core.registries.BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
        if (key != null && type.codec() != null) into.store(key.toString(), type.codec(), (T) value);
    }

    private static <T> void read(ItemStack stack, net.minecraft.nbt.CompoundTag saved, String key, @Nullable DataComponentType<T> type) {
        if (type != null && type.codec() != null) saved.read(key, type.codec()).ifPresent(v -> stack.set(type, v));
    }

    /** Reads a stack saved by {@link #save}; empty when the id is unknown. */
    public static java.util.Optional<ItemStack> parse(net.minecraft.core.HolderLookup.Provider registries,
                                                      net.minecraft.nbt.Tag tag) {
        if (!(tag instanceof net.minecraft.nbt.CompoundTag c)) return java.util.Optional.empty();
        net.minecraft.resources.Identifier id = net.minecraft.resources.Identifier.tryParse(c.getStringOr("id", ""));
        java.util.Optional<Item> item = net.minecraft.core.registries.BuiltInRegistries.ITEM.getOptional(id);
        return item.map(i -> {
            ItemStack stack = new ItemStack(i, c.getIntOr("count", 1));
            net.minecraft.nbt.CompoundTag saved = c.getCompoundOrEmpty("components");
            for (String key : saved.keySet()) {
                read(stack, saved, key, net.minecraft.core.registries.BuiltInRegistries.DATA_COMPONENT_TYPE
                        .getValue(net.minecraft.resources.Identifier.tryParse(key)));
            }
            return stack;
        });
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && Objects.equals(a.components, b.components);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
