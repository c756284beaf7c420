// Stand-in for Minecraft's Items: the vanilla items the mod names, registered in BuiltInRegistries.ITEM.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Vanilla item constants. AIR is registered first: it is the registry's default. */
public final class Items {
    public static final Item AIR = register("air");
    public static final Item ARMOR_STAND = register("armor_stand");
    public static final Item ARROW = register("arrow");
    public static final Item BARRIER = register("barrier");
    public static final Item BEACON = register("beacon");
    public static final Item BELL = register("bell");
    public static final Item BONE = register("bone");
    public static final Item BOOK = register("book");
    public static final Item CHAIN = register("chain");
    public static final Item CHEST = register("chest");
    public static final Item CLOCK = register("clock");
    public static final Item COMMAND_BLOCK = register("command_block");
    public static final Item COMPARATOR = register("comparator");
    public static final Item COMPASS = register("compass");
    public static final Item DIAMOND_ORE = registerBlock(Blocks.DIAMOND_ORE);
    public static final Item DRAGON_HEAD = register("dragon_head");
    public static final Item EGG = register("egg");
    public static final Item ENDER_EYE = register("ender_eye");
    public static final Item ENDER_PEARL = register("ender_pearl");
    public static final Item END_PORTAL_FRAME = register("end_portal_frame");
    public static final Item FEATHER = register("feather");
    public static final Item FILLED_MAP = register("filled_map");
    public static final Item GLOW_ITEM_FRAME = register("glow_item_frame");
    public static final Item GOAT_HORN = register("goat_horn");
    public static final Item GOLD_INGOT = register("gold_ingot");
    public static final Item GRASS_BLOCK = register("grass_block");
    public static final Item HOPPER = register("hopper");
    public static final Item IRON_BARS = register("iron_bars");
    public static final Item IRON_DOOR = register("iron_door");
    public static final Item IRON_SWORD = register("iron_sword");
    public static final Item ITEM_FRAME = register("item_frame");
    public static final Item KNOWLEDGE_BOOK = register("knowledge_book");
    public static final Item LAVA_BUCKET = register("lava_bucket");
    public static final Item LEAD = register("lead");
    public static final Item LEATHER_BOOTS = register("leather_boots");
    public static final Item LEATHER_CHESTPLATE = register("leather_chestplate");
    public static final Item LEATHER_HELMET = register("leather_helmet");
    public static final Item LEATHER_LEGGINGS = register("leather_leggings");
    public static final Item LEVER = register("lever");
    public static final Item LODESTONE = register("lodestone");
    public static final Item NAME_TAG = register("name_tag");
    public static final Item NETHER_STAR = register("nether_star");
    public static final Item OAK_DOOR = register("oak_door");
    public static final Item OAK_SIGN = register("oak_sign");
    public static final Item OBSERVER = register("observer");
    public static final Item PAPER = register("paper");
    public static final Item PISTON = register("piston");
    public static final Item PLAYER_HEAD = register("player_head");
    public static final Item RECOVERY_COMPASS = register("recovery_compass");
    public static final Item REDSTONE = register("redstone");
    public static final Item REDSTONE_TORCH = register("redstone_torch");
    public static final Item REPEATER = register("repeater");
    public static final Item RESPAWN_ANCHOR = register("respawn_anchor");
    public static final Item SCAFFOLDING = register("scaffolding");
    public static final Item SHEARS = register("shears");
    public static final Item SHIELD = register("shield");
    public static final Item SHULKER_BOX = register("shulker_box");
    public static final Item SHULKER_SHELL = register("shulker_shell");
    public static final Item SKELETON_SKULL = register("skeleton_skull");
    public static final Item SPAWNER = register("spawner");
    public static final Item SPYGLASS = register("spyglass");
    public static final Item STONE_BRICKS = register("stone_bricks");
    public static final Item SUNFLOWER = register("sunflower");
    public static final Item TARGET = register("target");
    public static final Item WRITABLE_BOOK = register("writable_book");
    public static final Item ZOMBIE_HEAD = register("zombie_head");
    // Registered last so the earlier items keep their registry order.
    public static final Item ENDER_CHEST = register("ender_chest");
    public static final Item GLASS = registerBlock(Blocks.GLASS);
    public static final Item ZOMBIE_SPAWN_EGG = Registry.register(BuiltInRegistries.ITEM,
            Identifier.withDefaultNamespace("zombie_spawn_egg"), new SpawnEggItem(net.minecraft.world.entity.EntityType.ZOMBIE));
    public static final Colored BANNER = new Colored("banner");
    public static final Colored BED = new Colored("bed");
    public static final Colored CONCRETE = new Colored("concrete");
    public static final Colored DYE = new Colored("dye");

    static {
        // The game gives every block but air and the fluids its item; those no constant names come last.
        for (Block block : BuiltInRegistries.BLOCK) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            if (block != Blocks.WATER && block != Blocks.LAVA && BuiltInRegistries.ITEM.getOptional(id).isEmpty()) registerBlock(block);
        }
    }

    private Items() {
    }

    /**
     * Each item made here is a plain Item with default Properties, so all stack to 64, and block
     * names such as chest, hopper or piston get an item that places nothing. Minecraft gives
     * swords, armour, shields and buckets a stack size of 1 and makes those blocks' items
     * BlockItems; here only registerBlock does that.
     */
    private static Item register(String path) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(path), new Item());
    }

    private static Item registerBlock(Block block) {
        return Registry.register(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK.getKey(block), new BlockItem(block));
    }

    /** The dyed variants of one item, e.g. {@code red_bed}; each colour is registered once. */
    public static final class Colored {
        private final Item white;
        private final Item red;
        private final Item lime;
        private final Item gray;
        private final Item lightBlue;

        /**
         * Only five colours are registered for each base, while Minecraft registers all sixteen
         * dye colours.
         */
        private Colored(String base) {
            white = register("white_" + base);
            red = register("red_" + base);
            lime = register("lime_" + base);
            gray = register("gray_" + base);
            lightBlue = register("light_blue_" + base);
        }

        public Item white() {
            return white;
        }

        public Item red() {
            return red;
        }

        public Item lime() {
            return lime;
        }

        public Item gray() {
            return gray;
        }

        public Item lightBlue() {
            return lightBlue;
        }
    }
}
