// Stand-in for the game host (Minecraft 1.21.1): the vanilla items that the mods name, and a block item for each vanilla block.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = register("air", new BlockItem(Blocks.AIR, new Item.Properties()));
    public static final Item BOOK = register("book", new Item(new Item.Properties()));
    public static final Item BARRIER = register("barrier", new BlockItem(Blocks.BARRIER, new Item.Properties()));
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item(new Item.Properties().stacksTo(1)));

    /** Items the mods name, with their kind (weapons, food, potions) where the mods look at it. */
    public static final Item APPLE = register("apple", new Item(new Item.Properties().food(food(4))));
    public static final Item COOKIE = register("cookie", new Item(new Item.Properties().food(food(2))));
    public static final Item BREAD = register("bread", new Item(new Item.Properties().food(food(5))));
    public static final Item COOKED_BEEF = register("cooked_beef", new Item(new Item.Properties().food(food(8))));
    public static final Item COOKED_CHICKEN = register("cooked_chicken", new Item(new Item.Properties().food(food(6))));
    public static final Item CARROT = register("carrot", new Item(new Item.Properties().food(food(3))));
    public static final Item BONE = register("bone", new Item(new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item ARROW = register("arrow", new Item(new Item.Properties()));
    public static final Item BLAZE_ROD = register("blaze_rod", new Item(new Item.Properties()));
    public static final Item SLIME_BALL = register("slime_ball", new Item(new Item.Properties()));
    public static final Item MAGMA_CREAM = register("magma_cream", new Item(new Item.Properties()));
    public static final Item SNOWBALL = register("snowball", new Item(new Item.Properties().stacksTo(16)));
    public static final Item HEART_OF_THE_SEA = register("heart_of_the_sea", new Item(new Item.Properties()));
    public static final Item LEAD = register("lead", new Item(new Item.Properties()));
    public static final Item COMPASS = register("compass", new Item(new Item.Properties()));
    public static final Item SPYGLASS = register("spyglass", new Item(new Item.Properties().stacksTo(1)));
    public static final Item BUNDLE = register("bundle", new Item(new Item.Properties().stacksTo(1)));
    public static final Item NAME_TAG = register("name_tag", new Item(new Item.Properties()));
    public static final Item CAKE = register("cake", new Item(new Item.Properties().stacksTo(1)));
    public static final Item COMMAND_BLOCK_MINECART = register("command_block_minecart", new Item(new Item.Properties().stacksTo(1)));
    public static final Item DEBUG_STICK = register("debug_stick", new Item(new Item.Properties().stacksTo(1)));
    public static final Item POTION = register("potion", new Item(new Item.Properties().stacksTo(1)));
    public static final Item SPLASH_POTION = register("splash_potion", new Item(new Item.Properties().stacksTo(1)));
    public static final Item IRON_SWORD = register("iron_sword", new SwordItem(Tiers.IRON, new Item.Properties()));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new SwordItem(Tiers.DIAMOND, new Item.Properties()));
    public static final Item GOLDEN_SWORD = register("golden_sword", new SwordItem(Tiers.GOLD, new Item.Properties()));
    public static final Item NETHERITE_SWORD = register("netherite_sword", new SwordItem(Tiers.NETHERITE, new Item.Properties()));
    public static final Item IRON_AXE = register("iron_axe", new AxeItem(Tiers.IRON, new Item.Properties()));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new DiggerItem(Tiers.IRON, new Item.Properties()));
    public static final Item BOW = register("bow", new BowItem(new Item.Properties().durability(384)));
    public static final Item CROSSBOW = register("crossbow", new CrossbowItem(new Item.Properties().durability(465)));
    public static final Item TRIDENT = register("trident", new TridentItem(new Item.Properties().durability(250)));

    /** Plain items. */
    private static final String[] PLAIN = {
        "apple", "arrow", "bamboo", "birch_sapling", "blaze_rod", "bone", "bone_meal", "bread", "bucket", "chorus_fruit",
        "coal", "cocoa_beans", "cooked_beef", "cooked_chicken", "cooked_cod", "cooked_mutton", "cooked_porkchop",
        "cooked_salmon", "diamond", "dragon_breath", "emerald", "enchanted_golden_apple", "end_crystal", "ender_pearl",
        "experience_bottle", "ghast_tear", "gold_ingot", "golden_apple", "golden_carrot", "heart_of_the_sea", "honey_bottle",
        "iron_ingot", "jungle_sapling", "lapis_lazuli", "lead", "leather", "melon_slice", "name_tag", "nautilus_shell",
        "nether_wart", "netherite_ingot", "netherite_scrap", "oak_boat", "oak_sapling", "pig_spawn_egg", "prismarine_crystals",
        "prismarine_shard", "quartz", "raw_copper", "redstone", "saddle", "shulker_shell", "spruce_sapling", "string",
        "sweet_berries", "torch", "totem_of_undying", "water_bucket", "wheat_seeds"};
    /** Items with durability: tools, weapons, armour. */
    private static final String[] DURABLE = {
        "bow", "diamond_axe", "diamond_chestplate", "diamond_helmet", "diamond_leggings", "diamond_pickaxe", "diamond_sword",
        "elytra", "fishing_rod", "iron_boots", "iron_chestplate", "iron_helmet", "iron_pickaxe", "iron_sword",
        "leather_boots", "leather_chestplate", "netherite_chestplate", "netherite_pickaxe", "netherite_sword", "shears",
        "stone_axe", "trident", "turtle_helmet", "wooden_pickaxe"};

    static {
        // Every block gets a plain BlockItem under its own id, whereas the game gives some blocks
        // no item at all and uses special item classes for many others.
        for (Block b : BuiltInRegistries.BLOCK) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(b);
            if (!BuiltInRegistries.ITEM.containsKey(id)) Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(b, new Item.Properties()));
        }
        // These, and the items made by named, are plain Items with no behaviour of their own,
        // whereas the game uses dedicated classes for buckets, ender pearls, boats, spawn eggs and
        // the like.
        for (String id : PLAIN) if (!BuiltInRegistries.ITEM.containsKey(ResourceLocation.withDefaultNamespace(id))) register(id, new Item(new Item.Properties()));
        // Every listed item gets durability 250 and no tool or armour class, whereas the game
        // gives each its own durability, for example 1561 for a diamond sword.
        for (String id : DURABLE) if (!BuiltInRegistries.ITEM.containsKey(ResourceLocation.withDefaultNamespace(id))) register(id, new Item(new Item.Properties().durability(250)));
        // The vanilla item tags (and "c:" common tags) the mods name, over the items that exist here.
        tag("minecraft:planks", "oak_planks", "spruce_planks", "jungle_planks");
        tag("minecraft:logs", "oak_log", "birch_log", "spruce_log", "jungle_log", "acacia_log", "dark_oak_log", "cherry_log",
                "mangrove_log", "crimson_stem", "warped_stem");
        tag("minecraft:logs_that_burn", "oak_log", "birch_log", "spruce_log", "jungle_log", "acacia_log", "dark_oak_log",
                "cherry_log", "mangrove_log");
        // This wool tag holds two wools, whereas the game's holds all sixteen; every tag here is a
        // fixed short list rather than one loaded from data packs.
        tag("minecraft:wool", "white_wool", "light_blue_wool");
        tag("minecraft:coals", "coal");
        tag("minecraft:leaves", "oak_leaves", "birch_leaves", "spruce_leaves", "jungle_leaves", "acacia_leaves",
                "cherry_leaves", "azalea_leaves");
        tag("minecraft:saplings", "oak_sapling", "birch_sapling", "spruce_sapling", "jungle_sapling");
        tag("minecraft:terracotta", "terracotta", "white_terracotta", "orange_terracotta", "yellow_terracotta");
        tag("minecraft:sand", "sand", "red_sand");
        tag("c:ingots/iron", "iron_ingot");
        tag("c:ingots/gold", "gold_ingot");
        tag("c:gems/diamond", "diamond");
        tag("c:concretes", "white_concrete", "yellow_concrete");
    }

    private static void tag(String tag, String... ids) {
        Item[] items = new Item[ids.length];
        for (int i = 0; i < ids.length; i++) items[i] = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(ids[i]));
        ((net.minecraft.core.MappedRegistry<Item>) BuiltInRegistries.ITEM).tag(
                net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM, ResourceLocation.parse(tag)), items);
    }
    static {
        for (DyeColor c : DyeColor.values()) named(c.getName() + "_dye");
    }

    public static final Item WHEAT_SEEDS = named("wheat_seeds");
    public static final Item BLUE_CONCRETE = named("blue_concrete");
    public static final Item BROWN_MUSHROOM = named("brown_mushroom");
    public static final Item CREEPER_HEAD = named("creeper_head");
    public static final Item EGG = named("egg");
    public static final Item ENDER_EYE = named("ender_eye");
    public static final Item FEATHER = named("feather");
    public static final Item FIREWORK_STAR = named("firework_star");
    public static final Item FIRE_CHARGE = named("fire_charge");
    public static final Item GHAST_TEAR = named("ghast_tear");
    public static final Item ICE = named("ice");
    public static final Item LIGHT_BLUE_CONCRETE = named("light_blue_concrete");
    public static final Item LIME_CONCRETE = named("lime_concrete");
    public static final Item LODESTONE = named("lodestone");
    public static final Item MAGENTA_DYE = named("magenta_dye");
    public static final Item MAGMA_BLOCK = named("magma_block");
    public static final Item OAK_SIGN = named("oak_sign");
    public static final Item ORANGE_CONCRETE = named("orange_concrete");
    public static final Item PISTON = named("piston");
    public static final Item PLAYER_HEAD = named("player_head");
    public static final Item PUFFERFISH = named("pufferfish");
    public static final Item PUMPKIN_PIE = named("pumpkin_pie");
    public static final Item PURPLE_CONCRETE = named("purple_concrete");
    public static final Item RABBIT_FOOT = named("rabbit_foot");
    public static final Item RED_CONCRETE = named("red_concrete");
    public static final Item RED_DYE = named("red_dye");
    public static final Item RED_MUSHROOM = named("red_mushroom");
    public static final Item SUGAR = named("sugar");
    public static final Item SUSPICIOUS_STEW = named("suspicious_stew");
    public static final Item TURTLE_EGG = named("turtle_egg");
    public static final Item WHITE_WOOL = named("white_wool");
    public static final Item WRITABLE_BOOK = named("writable_book");
    public static final Item YELLOW_CONCRETE = named("yellow_concrete");

    /** The vanilla item with this id, made now (a dye item for a dye) if nothing has it yet. */
    private static Item named(String id) {
        ResourceLocation rl = ResourceLocation.withDefaultNamespace(id);
        if (BuiltInRegistries.ITEM.containsKey(rl)) return BuiltInRegistries.ITEM.get(rl);
        for (DyeColor c : DyeColor.values()) if (id.equals(c.getName() + "_dye")) return register(id, new DyeItem(c, new Item.Properties()));
        return register(id, new Item(new Item.Properties()));
    }

    private static Item register(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, id, item);
    }

    private static net.minecraft.world.food.FoodProperties food(int nutrition) {
        // Every food here uses saturation modifier 0.6, whereas the game's differ per food, for
        // example 0.3 for an apple and 0.8 for cooked beef.
        return new net.minecraft.world.food.FoodProperties.Builder().nutrition(nutrition).saturationModifier(0.6F).build();
    }

    /** The block items the mods name (made with every vanilla block above). */
    public static final Item COMMAND_BLOCK = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("command_block"));
    /**
     * These are plain BlockItems of common rarity, whereas the game makes the command, structure
     * and jigsaw blocks' items epic game-master items that only operators in creative can place.
     */
    public static final Item CHAIN_COMMAND_BLOCK = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("chain_command_block"));
    public static final Item REPEATING_COMMAND_BLOCK = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("repeating_command_block"));
    public static final Item STRUCTURE_BLOCK = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("structure_block"));
    public static final Item STRUCTURE_VOID = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("structure_void"));
    public static final Item JIGSAW = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("jigsaw"));
    public static final Item LIGHT = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("light"));
}
