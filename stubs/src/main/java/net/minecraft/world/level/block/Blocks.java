// Stand-in for the game host (Minecraft 1.21.1): the vanilla blocks that the mods name, as plain entries.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class Blocks {
    public static final Block AIR = register("air", new AirBlock(Properties.of().noCollission()));
    /**
     * No lightLevel is set here, so the light block gives off no light at any LEVEL; in Minecraft
     * it glows at its LEVEL.
     */
    public static final Block LIGHT = register("light", new LightBlock(Properties.of().noCollission()));
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5F, 6.0F)));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1.0F, 3600000.0F)));
    public static final Block BLACKSTONE = register("blackstone", new Block(Properties.of().strength(1.5F, 6.0F)));
    public static final Block ICE = register("ice", new Block(Properties.of().strength(0.5F)));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(Properties.of().strength(0.5F)));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().strength(2.5F)));
    public static final Block STRUCTURE_VOID = register("structure_void", new Block(Properties.of().noCollission()));
    /**
     * Explosion resistance is 5 here; Minecraft gives the chain 6.
     */
    public static final Block CHAIN = register("chain", new Block(Properties.of().strength(5.0F).sound(SoundType.CHAIN)));
    public static final Block WHITE_CONCRETE = register("white_concrete", new Block(Properties.of().strength(1.8F)));
    public static final Block YELLOW_CONCRETE = register("yellow_concrete", new Block(Properties.of().strength(1.8F)));
    public static final Block BARRIER = register("barrier", new Block(Properties.of().strength(-1.0F, 3600000.0F)));
    public static final Block SHORT_GRASS = register("short_grass", new SupportedBlock(Properties.of().noCollission().replaceable()));

    /** Full blocks. */
    private static final String[] PLAIN = {
        "acacia_leaves", "acacia_log", "amethyst_block", "ancient_debris", "andesite", "azalea_leaves", "bamboo_block",
        "basalt", "beacon", "bee_nest", "beehive", "birch_leaves", "birch_log", "blue_ice", "bone_block",
        "brain_coral_block", "brown_mushroom_block", "bubble_coral_block", "budding_amethyst", "cake", "calcite", "campfire",
        "cherry_leaves", "cherry_log", "chiseled_bookshelf", "chiseled_red_sandstone", "chiseled_sandstone",
        "chiseled_stone_bricks", "clay", "coal_ore", "coarse_dirt", "cobblestone", "conduit", "copper_ore",
        "cracked_stone_bricks", "crimson_nylium", "crimson_stem", "crying_obsidian", "cut_sandstone", "dark_oak_log",
        "dark_prismarine", "deepslate", "deepslate_coal_ore", "deepslate_diamond_ore", "deepslate_iron_ore", "diamond_block",
        "diamond_ore", "diorite", "dirt", "dragon_head", "dripstone_block", "emerald_block", "emerald_ore", "enchanting_table",
        "end_rod", "end_stone", "end_stone_bricks", "fire_coral_block", "gilded_blackstone", "glowstone", "gold_block",
        "gold_ore", "granite", "grass_block", "hay_block", "honey_block", "horn_coral_block", "iron_block", "iron_ore",
        "jukebox", "jungle_leaves", "jungle_log", "jungle_planks", "lantern", "lapis_ore", "light_blue_wool",
        "mangrove_log", "mangrove_roots", "melon", "moss_block", "mossy_cobblestone", "mossy_stone_bricks", "mud",
        "mud_bricks", "muddy_mangrove_roots", "mushroom_stem", "nether_bricks", "nether_gold_ore", "nether_quartz_ore",
        "nether_wart_block", "netherite_block", "netherrack", "oak_leaves", "oak_log", "oak_planks", "obsidian",
        "orange_terracotta", "packed_ice", "packed_mud", "podzol", "polished_blackstone_bricks", "prismarine",
        "prismarine_bricks", "pumpkin", "purpur_block", "purpur_pillar", "raw_iron_block", "red_mushroom_block",
        "red_nether_bricks", "red_sandstone", "redstone_ore", "reinforced_deepslate", "respawn_anchor", "rooted_dirt",
        "sandstone", "sandstone_stairs", "sculk", "sculk_catalyst", "sea_lantern", "shroomlight", "shulker_box",
        "slime_block", "smooth_sandstone", "sniffer_egg", "snow_block", "soul_sand", "soul_soil", "spawner", "sponge",
        "spruce_leaves", "spruce_log", "spruce_planks", "terracotta", "tnt", "tube_coral_block", "tuff", "warped_nylium",
        "warped_stem", "warped_wart_block", "wet_sponge", "white_terracotta", "white_wool", "yellow_terracotta"};
    /** Blocks that fall. */
    private static final String[] FALLING = {"sand", "red_sand", "gravel", "suspicious_sand"};
    /** Blocks that need a block under them, solid to walk on. */
    private static final String[] SUPPORTED = {"cactus", "sea_pickle", "azalea", "flowering_azalea", "big_dripleaf",
        "chorus_flower", "chorus_plant"};
    /** Blocks that need a block under them and that nothing collides with. */
    private static final String[] SUPPORTED_NO_COLLISION = {"sugar_cane", "wheat", "sweet_berry_bush", "dead_bush", "kelp",
        "seagrass", "vine", "rail", "snow"};
    /** Blocks that nothing collides with. */
    private static final String[] NO_COLLISION = {"cobweb", "powder_snow"};
    /** Blocks no player breaks (operator blocks). */
    private static final String[] UNBREAKABLE = {"command_block", "chain_command_block", "repeating_command_block",
        "structure_block", "jigsaw"};
    /** Fluids. */
    private static final String[] LIQUID = {"water", "lava"};

    static {
        // Every name here becomes a bare Block of strength 1, unlike Minecraft, where many have
        // their own class and hardness (obsidian, for one, takes 50).
        for (String id : PLAIN) register(id, new Block(Properties.of().strength(1.0F)));
        // Gravel gets 0.5 here; in Minecraft it takes 0.6.
        for (String id : FALLING) register(id, new FallingBlock(Properties.of().strength(0.5F)));
        for (String id : SUPPORTED) register(id, new SupportedBlock(Properties.of().strength(0.4F)));
        for (String id : SUPPORTED_NO_COLLISION) register(id, new SupportedBlock(Properties.of().noCollission()));
        // Powder snow gets cobweb's strength 4 and no collision here; in Minecraft it is weak
        // (0.25) and what it collides with depends on the entity.
        for (String id : NO_COLLISION) register(id, new Block(Properties.of().noCollission().strength(4.0F)));
        for (String id : LIQUID) register(id, new LiquidBlock(Properties.of().noCollission().liquid().strength(100.0F)));
        register("oak_door", new DoorBlock(Properties.of().strength(3.0F)));
        register("oak_sign", new StandingSignBlock(Properties.of().noCollission().strength(1.0F)));
        for (String id : UNBREAKABLE) register(id, new Block(Properties.of().strength(-1.0F, 3600000.0F)));
    }


    private static Block register(String id, Block b) {
        return Registry.register(BuiltInRegistries.BLOCK, id, b);
    }

    public static final Block DIRT = BuiltInRegistries.BLOCK.get(net.minecraft.resources.ResourceLocation.withDefaultNamespace("dirt"));
}
