// Stand-in for the game host (Minecraft 1.21.1): the vanilla particles the mods name.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class ParticleTypes {
    /**
     * Only the types below are registered here, a part of the game's list. Every one passes false
     * for the limiter override and carries no codec, whereas the game passes true for some, such
     * as the explosion ones.
     */
    public static final SimpleParticleType CLOUD = register("cloud");
    public static final SimpleParticleType EXPLOSION = register("explosion");
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = register("campfire_cosy_smoke");
    public static final SimpleParticleType SMOKE = register("smoke");
    public static final SimpleParticleType EXPLOSION_EMITTER = register("explosion_emitter");
    public static final SimpleParticleType FLAME = register("flame");
    public static final SimpleParticleType HEART = register("heart");
    public static final SimpleParticleType ITEM_SLIME = register("item_slime");
    public static final SimpleParticleType ITEM_SNOWBALL = register("item_snowball");
    public static final SimpleParticleType LARGE_SMOKE = register("large_smoke");
    public static final SimpleParticleType ELECTRIC_SPARK = register("electric_spark");
    public static final SimpleParticleType SMALL_FLAME = register("small_flame");
    public static final SimpleParticleType CAMPFIRE_SIGNAL_SMOKE = register("campfire_signal_smoke");
    public static final SimpleParticleType LAVA = register("lava");
    public static final SimpleParticleType PORTAL = register("portal");
    public static final SimpleParticleType SNOWFLAKE = register("snowflake");
    public static final SimpleParticleType SOUL = register("soul");
    public static final SimpleParticleType SPLASH = register("splash");
    public static final SimpleParticleType WHITE_ASH = register("white_ash");
    public static final SimpleParticleType WITCH = register("witch");
    public static final ParticleType<BlockParticleOption> BLOCK =
            Registry.register(BuiltInRegistries.PARTICLE_TYPE, "block", new ParticleType<BlockParticleOption>(false) { });
    public static final ParticleType<ItemParticleOption> ITEM =
            Registry.register(BuiltInRegistries.PARTICLE_TYPE, "item", new ParticleType<ItemParticleOption>(false) { });
    public static final SimpleParticleType END_ROD = register("end_rod");
    public static final SimpleParticleType HAPPY_VILLAGER = register("happy_villager");
    public static final SimpleParticleType POOF = register("poof");
    public static final SimpleParticleType TOTEM_OF_UNDYING = register("totem_of_undying");
    public static final SimpleParticleType WAX_ON = register("wax_on");
    public static final ParticleType<DustParticleOptions> DUST =
            Registry.register(BuiltInRegistries.PARTICLE_TYPE, "dust", new ParticleType<DustParticleOptions>(false) { });

    public static final SimpleParticleType CRIT = register("crit");
    public static final SimpleParticleType NOTE = register("note");

    private static SimpleParticleType register(String id) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, id, new SimpleParticleType(false));
    }
}
