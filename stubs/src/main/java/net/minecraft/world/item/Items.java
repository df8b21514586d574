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
    }

    private static Item register(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, id, item);
    }
}
