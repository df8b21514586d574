/*
 * Holds the ten tiers as one fixed table and picks ids from them by weight. Each Palier bundles a
 * name, a break count, a boss-bar colour, four id lists (blocks, rares, mobs, chest) and three
 * chances, all given by position in the constructor call. palier turns a 1-based level into a
 * table entry and clamps out-of-range levels to the first or last tier. tirer reads one list of
 * "id" or "id*weight" strings and drops ids ending in "_substitute" and the previous id. It then
 * draws one of the rest with probability proportional to its weight.
 */
package fr.zenvozo.oneblock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;

/**
 * Les 10 paliers de One Block, de la surface à l'End, puis "Chaos".
 * Chaque bloc donné possède un poids (plus c'est haut, plus c'est fréquent).
 * Un identifiant terminé par "_substitute" n'existe pas dans le jeu : il est
 * ignoré lors du tirage.
 */
public final class Paliers {

    /** Un palier du jeu. */
    public record Palier(String nom, int cassages, BossEvent.BossBarColor couleur,
                         String[] blocs, String[] rares, String[] mobs, String[] coffre,
                         double chanceCoffre, double chanceMob, double chanceRare) {}

    /**
     * Order matters: entry i is returned for level i+1, so inserting a tier shifts every later
     * level. Chaos, being last, is what every level of 10 and above resolves to. The three doubles
     * closing each entry are chanceCoffre, chanceMob and chanceRare in that order, so Plaines has
     * 0.07, 0.07 and 0.03. The Plaines block weights sum to 54, so tirer gives grass_block 12
     * chances in 54 (about 22%) and a bare id such as pumpkin 1 in 54.
     */
    public static final Palier[] LISTE = {
        new Palier("Plaines", 15, BossEvent.BossBarColor.GREEN,
            new String[]{"grass_block*12","dirt*8","oak_log*6","oak_leaves*5","stone*4","cobblestone*3",
                "sand*2","gravel*2","coarse_dirt*2","pumpkin","melon","hay_block","oak_planks*2","podzol","moss_block",
                "clay","sugar_cane","wheat"},
            new String[]{"coal_ore","iron_ore","bee_nest","cake"},
            new String[]{"chicken","cow","pig","sheep","rabbit","zombie","bee"},
            new String[]{"bread*8","apple*6","wooden_pickaxe","stone_axe","oak_sapling*4","wheat_seeds*8",
                "bone_meal*6","torch*10","cooked_beef*4","iron_ingot*2","bucket","string*4","leather*3"},
            0.07,0.07,0.03),

        new Palier("Forêt", 30, BossEvent.BossBarColor.GREEN,
            new String[]{"oak_log*6","birch_log*6","spruce_log*5","dark_oak_log*3","oak_leaves*5","birch_leaves*4",
                "spruce_leaves*3","grass_block*6","dirt*4","moss_block*3","mossy_cobblestone*2","mushroom_stem",
                "red_mushroom_block","brown_mushroom_block","azalea_leaves*2","flowering_azalea","podzol*2",
                "rooted_dirt","cherry_log*2","cherry_leaves*2","mangrove_log","bamboo_block","sweet_berry_bush","beehive"},
            new String[]{"iron_ore","coal_ore","copper_ore","bee_nest","honey_block","chiseled_bookshelf"},
            new String[]{"wolf","fox","sheep","cow","chicken","spider","zombie","skeleton","bee","frog"},
            new String[]{"cooked_chicken*6","sweet_berries*10","honey_bottle*2","iron_ingot*4","iron_pickaxe",
                "bow","arrow*16","leather_chestplate","apple*6","torch*16","birch_sapling*3","bone*6","shears","bucket"},
            0.08,0.08,0.04),

        new Palier("Mine", 50, BossEvent.BossBarColor.WHITE,
            new String[]{"stone*12","cobblestone*6","andesite*4","diorite*4","granite*4","deepslate*6","tuff*3",
                "gravel*3","coal_ore*5","iron_ore*4","copper_ore*4","deepslate_iron_ore*2","deepslate_coal_ore*2",
                "gold_ore*2","redstone_ore*2","lapis_ore","dripstone_block*2","calcite","amethyst_block","oak_planks",
                "rail","cobweb","mossy_cobblestone","spawner"},
            new String[]{"diamond_ore","emerald_ore","deepslate_diamond_ore","gold_block","budding_amethyst","raw_iron_block"},
            new String[]{"zombie","skeleton","creeper","spider","cave_spider","bat","silverfish","zombie","iron_golem"},
            new String[]{"iron_ingot*8","gold_ingot*4","coal*16","torch*32","iron_pickaxe","iron_sword","iron_helmet",
                "cooked_beef*8","redstone*8","lapis_lazuli*6","diamond*2","raw_copper*8","golden_apple","water_bucket"},
            0.08,0.10,0.05),

        new Palier("Désert", 70, BossEvent.BossBarColor.YELLOW,
            new String[]{"sand*12","sandstone*8","red_sand*4","red_sandstone*3","cut_sandstone*2","chiseled_sandstone",
                "terracotta*3","orange_terracotta*2","yellow_terracotta","white_terracotta","cactus*3","dead_bush*2",
                "hay_block*2","smooth_sandstone*2","sandstone_stairs","acacia_log*3","acacia_leaves*2","suspicious_sand*2",
                "packed_mud*2","mud_bricks","gold_ore","cobblestone*2","gravel*2"},
            new String[]{"gold_block","emerald_ore","diamond_ore","sniffer_egg","tnt","chiseled_red_sandstone"},
            new String[]{"husk","camel","rabbit","skeleton","creeper","villager","wandering_trader","cat","goat"},
            new String[]{"cooked_mutton*6","golden_carrot*4","gold_ingot*6","diamond*2","emerald*4","water_bucket",
                "iron_chestplate","diamond_pickaxe","bone*8","cactus*4","name_tag","saddle","enchanted_book"},
            0.09,0.10,0.05),

        new Palier("Océan", 90, BossEvent.BossBarColor.BLUE,
            new String[]{"sand*8","gravel*4","prismarine*5","prismarine_bricks*3","dark_prismarine*2","sea_lantern*2",
                "sponge*2","wet_sponge","tube_coral_block*2","brain_coral_block*2","fire_coral_block","horn_coral_block",
                "bubble_coral_block","kelp*3","sea_pickle","clay*3","seagrass*2","oak_log*2","spruce_planks*2",
                "blue_ice","packed_ice","magma_block*2","obsidian","dirt*3","mossy_cobblestone*2","stone*4"},
            new String[]{"conduit","heart_of_the_sea_block_substitute","diamond_ore","emerald_block","gold_block","sea_lantern"},
            new String[]{"squid","glow_squid","dolphin","cod","salmon","pufferfish","tropical_fish","drowned","guardian","turtle","axolotl"},
            new String[]{"cooked_cod*8","cooked_salmon*6","prismarine_shard*8","prismarine_crystals*6","nautilus_shell*2",
                "heart_of_the_sea","trident","diamond*3","iron_ingot*8","turtle_helmet","sea_pickle*4","enchanted_book","oak_boat","fishing_rod"},
            0.09,0.11,0.05),

        new Palier("Jungle", 110, BossEvent.BossBarColor.GREEN,
            new String[]{"jungle_log*8","jungle_leaves*8","jungle_planks*3","grass_block*4","moss_block*4","vine*2",
                "bamboo_block*3","cocoa_beans_substitute","melon*3","mossy_cobblestone*4","mossy_stone_bricks*3",
                "chiseled_stone_bricks","cracked_stone_bricks*2","mud*3","mangrove_log*3","mangrove_roots*2","muddy_mangrove_roots",
                "dirt*3","rooted_dirt","azalea","big_dripleaf","spore_blossom_substitute","gold_ore*2","emerald_ore","podzol*2"},
            new String[]{"emerald_block","diamond_ore","gold_block","sniffer_egg","ancient_debris_substitute","jukebox"},
            new String[]{"ocelot","parrot","panda","creeper","zombie","spider","skeleton","witch","frog","chicken"},
            new String[]{"cooked_chicken*8","melon_slice*12","cocoa_beans*8","bamboo*16","emerald*6","diamond*3",
                "golden_apple*2","diamond_sword","iron_boots","arrow*32","enchanted_book","totem_of_undying","jungle_sapling*4","lead*2"},
            0.10,0.12,0.06),

        new Palier("Glace", 130, BossEvent.BossBarColor.WHITE,
            new String[]{"snow_block*10","ice*6","packed_ice*4","blue_ice*2","spruce_log*6","spruce_leaves*4","spruce_planks*2",
                "powder_snow*2","stone*5","cobblestone*3","gravel*2","dirt*3","grass_block*3","coal_ore*2","iron_ore*2",
                "diamond_ore","emerald_ore*2","lapis_ore","frosted_ice_substitute","snow*2","white_wool*2","light_blue_wool",
                "campfire","lantern"},
            new String[]{"diamond_block","emerald_block","gold_block","sea_lantern","beacon_substitute","enchanting_table"},
            new String[]{"polar_bear","stray","snow_golem","wolf","fox","goat","rabbit","zombie","skeleton","creeper"},
            new String[]{"cooked_salmon*8","golden_carrot*6","diamond*4","emerald*6","leather_boots","diamond_chestplate",
                "diamond_axe","arrow*32","iron_ingot*12","enchanted_book","totem_of_undying","spruce_sapling*4","lantern*2"},
            0.10,0.12,0.06),

        new Palier("Nether", 160, BossEvent.BossBarColor.RED,
            new String[]{"netherrack*14","soul_sand*4","soul_soil*3","basalt*5","blackstone*5","nether_bricks*3",
                "red_nether_bricks","magma_block*3","glowstone*3","nether_quartz_ore*4","nether_gold_ore*3","crimson_stem*3",
                "warped_stem*3","crimson_nylium*2","warped_nylium*2","nether_wart_block*2","warped_wart_block*2",
                "shroomlight*2","bone_block*2","gravel*2","obsidian*2","crying_obsidian","gilded_blackstone",
                "polished_blackstone_bricks*2","lava_cauldron_substitute"},
            new String[]{"ancient_debris","gilded_blackstone","gold_block","crying_obsidian","respawn_anchor","diamond_block"},
            new String[]{"zombified_piglin","piglin","hoglin","magma_cube","blaze","ghast","wither_skeleton","strider","skeleton","piglin_brute"},
            new String[]{"cooked_porkchop*8","golden_apple*3","gold_ingot*10","netherite_scrap*2","diamond*4","blaze_rod*4",
                "nether_wart*6","ghast_tear*2","diamond_helmet","diamond_leggings","fire_resistance_potion_substitute",
                "enchanted_book","totem_of_undying","ender_pearl*4","quartz*16"},
            0.11,0.14,0.07),

        new Palier("End", 200, BossEvent.BossBarColor.PURPLE,
            new String[]{"end_stone*14","end_stone_bricks*5","purpur_block*5","purpur_pillar*3","obsidian*4","chorus_flower*2",
                "chorus_plant*3","end_rod*2","crying_obsidian","magma_block","blackstone*2","shulker_box*2",
                "dragon_egg_substitute","end_portal_frame_substitute","iron_block","gold_block","diamond_ore*2","emerald_ore*2",
                "amethyst_block*2","stone*4","deepslate*3","sculk*2","sculk_catalyst","reinforced_deepslate"},
            new String[]{"diamond_block","emerald_block","netherite_block","ancient_debris","dragon_head","enchanting_table","beacon"},
            new String[]{"enderman","shulker","endermite","phantom","vex","evoker","wither_skeleton","blaze","creeper","iron_golem"},
            new String[]{"golden_apple*4","enchanted_golden_apple","diamond*8","netherite_ingot*2","ender_pearl*8",
                "elytra","end_crystal*2","chorus_fruit*8","diamond_sword","netherite_pickaxe","shulker_shell*2",
                "enchanted_book*2","totem_of_undying","experience_bottle*16","dragon_breath*3"},
            0.12,0.15,0.08),

        new Palier("Chaos", 999_999, BossEvent.BossBarColor.PINK,
            new String[]{"grass_block*4","stone*4","oak_log*3","sand*3","netherrack*3","end_stone*3","prismarine*2","snow_block*2",
                "jungle_log*2","deepslate*3","diamond_ore*2","emerald_ore*2","gold_ore*2","iron_ore*3","ancient_debris","obsidian*2",
                "glowstone*2","sea_lantern","amethyst_block","sculk*2","tnt*2","slime_block*2","honey_block","sponge","cake","bee_nest",
                "shroomlight","purpur_block*2","mangrove_log*2","cherry_log*2","hay_block","magma_block*2","bone_block","moss_block*2","mud*2"},
            new String[]{"diamond_block","emerald_block","netherite_block","gold_block","beacon","enchanting_table","ancient_debris",
                "spawner","dragon_head","creaking_heart_substitute"},
            new String[]{"cow","pig","sheep","chicken","zombie","skeleton","creeper","spider","enderman","blaze","ghast","wither_skeleton",
                "witch","piglin","guardian","ravager","warden_substitute","axolotl","panda","dolphin"},
            new String[]{"golden_apple*6","enchanted_golden_apple*2","diamond*12","netherite_ingot*3","emerald*16","elytra","trident",
                "totem_of_undying*2","enchanted_book*3","netherite_sword","netherite_chestplate","experience_bottle*32",
                "cooked_beef*16","ender_pearl*8","end_crystal*2"},
            0.14,0.16,0.10),
    };

    /**
     * Turns a 1-based level into an index clamped to 0..LISTE.length-1, so the lookup never goes
     * out of bounds. Level 3 gives index 2 (Mine), level 0 or below gives Plaines, and level 15
     * gives min(9, 14) = 9 (Chaos).
     */
    public static Palier palier(int niveau) {
        return LISTE[Math.max(0, Math.min(LISTE.length - 1, niveau - 1))];
    }

    /**
     * Counts every entry in LISTE, Chaos included, so it returns 10 for the table above.
     */
    public static int nombre() {
        return LISTE.length;
    }

    /** Tire un bloc au hasard, selon ses poids, sans répéter le précédent. */
    public static String tirer(RandomSource rand, String[] liste, String precedent) {
        // ids and poids are parallel lists: the weight at index i belongs to the id at index i,
        // and total is their running sum. An id listed twice, like zombie in the Mine mobs,
        // becomes two entries here, so its weights add up.
        List<String> ids = new ArrayList<>();
        List<Integer> poids = new ArrayList<>();
        int total = 0;
        for (String s : liste) {
            String id = s;
            int p = 1;
            // Only a '*' at index 1 or later splits the entry. indexOf returns -1 when there is no
            // '*' and 0 for a leading one, so in both cases the whole string is the id, with
            // weight 1.
            int k = s.indexOf('*');
            if (k > 0) {
                id = s.substring(0, k);
                // The text after '*' must be a whole number, or parseInt throws
                // NumberFormatException and tirer returns nothing: "stone*" and "stone*x" both
                // throw. "id*0" keeps the id, but it can never be drawn, because subtracting 0
                // never takes r below zero.
                p = Integer.parseInt(s.substring(k + 1));
            }
            // This skip comes before any weight is added, so a substitute adds nothing to total
            // and can never be drawn.
            if (id.endsWith("_substitute")) continue;   // n'existe pas dans le jeu
            // The comparison uses the parsed id without its weight, so precedent must be a bare id
            // such as "stone", and every copy of a duplicated id is skipped. With precedent
            // "grass_block" in Plaines, total drops from 54 to 42 and grass_block cannot come out.
            if (id.equals(precedent)) continue;        // pas deux fois le même d'affilée
            ids.add(id);
            poids.add(p);
            total += p;
        }
        // Reached when the list is empty, holds only substitutes, or holds only the previous id;
        // for example {"dirt"} with precedent "dirt" yields "stone". This fallback is not checked
        // against precedent, so it can repeat a previous "stone".
        if (ids.isEmpty()) return "stone";
        // r is uniform over 0..total-1, and the walk below maps each value of r to exactly one
        // kept id.
        int r = rand.nextInt(total);
        // Walks the cumulative weights: each weight is subtracted from r, and the first id that
        // takes r below zero is returned. In Plaines, r from 0 to 11 returns grass_block. r = 13
        // drops to 1 after grass_block's 12 and to -7 after dirt's 8, so dirt is returned; dirt
        // covers r from 12 to 19.
        for (int i = 0; i < ids.size(); i++) {
            r -= poids.get(i);
            if (r < 0) return ids.get(i);
        }
        return ids.get(ids.size() - 1);
    }
}
