// Stand-in for Minecraft's Item: an item type, named by its id in BuiltInRegistries.ITEM.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ItemLike;

/** An item type. */
public class Item implements ItemLike, net.fabricmc.fabric.api.item.v1.FabricItem {

    /** The settings an item is made with. */
    public static class Properties {
        private int maxStackSize = 64;
        @org.jetbrains.annotations.Nullable
        private net.minecraft.resources.ResourceKey<Item> id;

        public Properties stacksTo(int size) {
            this.maxStackSize = size;
            return this;
        }

        public Properties setId(net.minecraft.resources.ResourceKey<Item> id) {
            this.id = id;
            return this;
        }
    }

    /** Items a tooltip is built for: the context of the hover. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() { };
    }

    private final int maxStackSize;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    /** Host side: an item with the default settings. */
    public Item() {
        this(new Properties());
    }

    /** Right-click in the air; nothing by default. */
    public net.minecraft.world.InteractionResult use(net.minecraft.world.level.Level level,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** Right-click on a living entity; nothing by default. */
    public net.minecraft.world.InteractionResult interactLivingEntity(ItemStack stack,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.entity.LivingEntity target,
            net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** Lines added under the name in the tooltip; none by default. */
    public void appendHoverText(ItemStack stack, TooltipContext context,
            net.minecraft.world.item.component.TooltipDisplay display,
            java.util.function.Consumer<Component> add, TooltipFlag flag) {
    }

    @Override
    public Item asItem() {
        return this;
    }

    /** item.namespace.path, from the registry id. */
    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    /** The name a stack of this item shows when it has no custom name. */
    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId());
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    /** A few vanilla item tags (tag path, then the item paths it holds) for the items the stand-in registers. */
    private static final java.util.Map<String, java.util.List<String>> VANILLA_TAGS = java.util.Map.of(
            "swords", java.util.List.of("iron_sword"),
            "diamond_ores", java.util.List.of("diamond_ore", "deepslate_diamond_ore"),
            "doors", java.util.List.of("oak_door", "iron_door"),
            "skulls", java.util.List.of("player_head", "zombie_head", "skeleton_skull", "dragon_head"),
            "head_armor", java.util.List.of("leather_helmet"),
            "bookshelf_books", java.util.List.of("book", "writable_book", "knowledge_book"));

    /** Holder of this registered item, carrying the vanilla tags above that name it. */
    public net.minecraft.core.Holder.Reference<Item> builtInRegistryHolder() {
        Identifier key = BuiltInRegistries.ITEM.getKey(this);
        java.util.Set<net.minecraft.tags.TagKey<Item>> tags = new java.util.HashSet<>();
        VANILLA_TAGS.forEach((tag, items) -> {
            if (key != null && items.contains(key.getPath())) tags.add(new net.minecraft.tags.TagKey<>(Identifier.withDefaultNamespace(tag)));
        });
        return new net.minecraft.core.Holder.Reference<>(this, tags);
    }

    /** Vanilla items need no experimental feature, so they are enabled in every world. */
    public boolean isEnabled(net.minecraft.world.flag.FeatureFlagSet enabled) {
        return net.minecraft.world.flag.FeatureFlagSet.of().isSubsetOf(enabled);
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }
}
