// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and the host's console name.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;

import org.jetbrains.annotations.Nullable;

/** Vanilla block constants, with vanilla hardness and friction. */
public final class Blocks {
    private static final Map<String, Block> BY_ID = new LinkedHashMap<>();

    public static final Block AIR = register("air", 0F, Set.of());
    public static final Block STONE = register("stone", 1.5F, Set.of());
    public static final Block DIRT = register("dirt", 0.5F, Set.of());
    public static final Block GLASS = register("glass", 0.3F, Set.of(BlockTags.IMPERMEABLE));
    /**
     * Unlike Minecraft, ice here is built directly rather than through register, so it is missing
     * from BuiltInRegistries.BLOCK; only the static block below adds it to BY_ID.
     */
    public static final Block ICE = new Block("ice", 0.5F, 0.98F, Set.of());
    public static final Block WATER = register("water", 100F, Set.of());
    public static final Block LAVA = register("lava", 100F, Set.of());
    public static final Block LADDER = register("ladder", 0.4F, Set.of());
    public static final Block OAK_LOG = register("oak_log", 2F, Set.of(BlockTags.LOGS));
    /**
     * Oak leaves, and glass above, are plain Block here, so instanceof LeavesBlock or
     * HalfTransparentBlock checks fail for them, unlike Minecraft.
     */
    public static final Block OAK_LEAVES = register("oak_leaves", 0.2F, Set.of(BlockTags.LEAVES));
    public static final Block BEDROCK = register("bedrock", -1F, Set.of());
    public static final Block DIAMOND_ORE = register("diamond_ore", 3F, Set.of());
    public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", 4.5F, Set.of());
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", 30F, Set.of());
    public static final Block EMERALD_ORE = register("emerald_ore", 3F, Set.of());
    public static final Block DEEPSLATE_EMERALD_ORE = register("deepslate_emerald_ore", 4.5F, Set.of());
    public static final Block GOLD_ORE = register("gold_ore", 3F, Set.of());
    public static final Block DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", 4.5F, Set.of());
    public static final Block NETHER_GOLD_ORE = register("nether_gold_ore", 3F, Set.of());

    static {
        BY_ID.put("ice", ICE);
    }

    private Blocks() {
    }

    private static Block register(String id, float destroyTime, Set<TagKey<Block>> tags) {
        Block block = new Block(id, destroyTime, 0.6F, tags);
        BY_ID.put(id, block);
        net.minecraft.core.Registry.register(net.minecraft.core.registries.BuiltInRegistries.BLOCK, net.minecraft.resources.Identifier.withDefaultNamespace(id), block);
        return block;
    }

    /** Host side: the block of a console id such as {@code stone}, or a mod's registered block such as {@code waystones:waystone}, or null. */
    @Nullable
    public static Block byId(String id) {
        Block vanilla = BY_ID.get(id.startsWith("minecraft:") ? id.substring(10) : id);
        return vanilla != null || !id.contains(":") ? vanilla
                : net.minecraft.core.registries.BuiltInRegistries.BLOCK.getOptional(net.minecraft.resources.Identifier.tryParse(id)).orElse(null);
    }
}
