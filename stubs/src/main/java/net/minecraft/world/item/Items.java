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
        for (Block b : BuiltInRegistries.BLOCK) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(b);
            if (!BuiltInRegistries.ITEM.containsKey(id)) Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(b, new Item.Properties()));
        }
        for (String id : PLAIN) register(id, new Item(new Item.Properties()));
        for (String id : DURABLE) register(id, new Item(new Item.Properties().durability(250)));
        // The vanilla item tags (and "c:" common tags) the mods name, over the items that exist here.
        tag("minecraft:planks", "oak_planks", "spruce_planks", "jungle_planks");
        tag("minecraft:logs", "oak_log", "birch_log", "spruce_log", "jungle_log", "acacia_log", "dark_oak_log", "cherry_log",
                "mangrove_log", "crimson_stem", "warped_stem");
        tag("minecraft:logs_that_burn", "oak_log", "birch_log", "spruce_log", "jungle_log", "acacia_log", "dark_oak_log",
                "cherry_log", "mangrove_log");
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
    public static final Item BREAD = named("bread");
    public static final Item BROWN_MUSHROOM = named("brown_mushroom");
    public static final Item COOKED_BEEF = named("cooked_beef");
    public static final Item COOKIE = named("cookie");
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
    public static final Item NAME_TAG = named("name_tag");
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
    public static final Item SLIME_BALL = named("slime_ball");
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
}
