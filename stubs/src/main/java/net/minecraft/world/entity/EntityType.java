// Stand-in for the game host (Minecraft 1.21.1): a kind of entity and its factory; the vanilla ones the mods name.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> implements net.minecraft.world.level.entity.EntityTypeTest<Entity, T> {
    public static final EntityType<Player> PLAYER = register("player", null);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new);
    public static final EntityType<Marker> MARKER = register("marker", Marker::new);
    public static final EntityType<net.minecraft.world.entity.projectile.ThrownPotion> POTION = register("potion", net.minecraft.world.entity.projectile.ThrownPotion::new);
    public static final EntityType<net.minecraft.world.entity.projectile.Arrow> ARROW = register("arrow", net.minecraft.world.entity.projectile.Arrow::new);
    public static final EntityType<net.minecraft.world.entity.projectile.ThrownTrident> TRIDENT = register("trident", net.minecraft.world.entity.projectile.ThrownTrident::new);
    public static final EntityType<net.minecraft.world.entity.animal.Chicken> CHICKEN = register("chicken", net.minecraft.world.entity.animal.Chicken::new);
    public static final EntityType<Display.TextDisplay> TEXT_DISPLAY = register("text_display", Display.TextDisplay::new);

    /** Vanilla mobs, created here as plain mobs. */
    private static final String[] MOBS = {
        "axolotl", "bat", "bee", "blaze", "camel", "cat", "cave_spider", "cod", "cow", "creeper", "dolphin",
        "drowned", "enderman", "endermite", "evoker", "fox", "frog", "ghast", "glow_squid", "goat", "guardian", "hoglin",
        "husk", "iron_golem", "magma_cube", "ocelot", "panda", "parrot", "phantom", "pig", "piglin", "piglin_brute",
        "polar_bear", "pufferfish", "rabbit", "ravager", "salmon", "sheep", "shulker", "silverfish", "skeleton",
        "snow_golem", "spider", "squid", "stray", "strider", "tropical_fish", "turtle", "vex", "villager",
        "wandering_trader", "witch", "wither_skeleton", "wolf", "zombie", "zombified_piglin"};

    static {
        // Every id in this list gets a plain Mob factory, so each of these entities is a bare Mob
        // in this stub, unlike the game, where each kind has its own class and behaviour.
        for (String id : MOBS) register(id, Mob::new);
    }

    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final MobCategory category;

    public EntityType(EntityFactory<T> factory) {
        this(factory, MobCategory.MISC, EntityDimensions.scalable(0.6F, 1.8F));
    }

    private EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
    }

    public EntityDimensions getDimensions() { return dimensions; }
    public MobCategory getCategory() { return category; }
    public float getWidth() { return dimensions.width(); }
    public float getHeight() { return dimensions.height(); }
    @SuppressWarnings("unchecked")
    @Override public T tryCast(Entity entity) { return entity != null && entity.getType() == this ? (T) entity : null; }
    @Override public Class<? extends Entity> getBaseClass() { return Entity.class; }

    private static <T extends Entity> EntityType<T> register(String id, EntityFactory<T> factory) {
        // Every type registered here gets MISC and a 0.6 by 1.8 box from the one-argument
        // constructor, unlike the game, where each type has its own category and size (an item or
        // a chicken is far smaller).
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, id, new EntityType<>(factory));
    }

    public static ResourceLocation getKey(EntityType<?> type) { return BuiltInRegistries.ENTITY_TYPE.getKey(type); }

    public T create(Level level) { return factory == null ? null : factory.create(this, level); }

    /** Builds the entity a tag describes (its "id", then its saved data), passed through the function; null if unknown. */
    public static Entity loadEntityRecursive(net.minecraft.nbt.CompoundTag tag, Level level, java.util.function.Function<Entity, Entity> f) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        if (id == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(id)) return null;
        Entity e = BuiltInRegistries.ENTITY_TYPE.get(id).create(level);
        if (e == null) return null;
        // Only the entity's own data is read: passengers listed in the tag are not loaded and
        // mounted, as the game's loader does.
        e.load(tag);
        return f.apply(e);
    }

    /** Whether /summon can make one (players cannot be summoned). */
    public boolean canSummon() { return factory != null; }

    public String getDescriptionId() {
        ResourceLocation id = getKey(this);
        return "entity." + id.getNamespace() + "." + id.getPath();
    }

    public Component getDescription() { return Component.translatable(getDescriptionId()); }

    /** The type registered under an id ("minecraft:cow"), if any. */
    public static java.util.Optional<EntityType<?>> byString(String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl != null && BuiltInRegistries.ENTITY_TYPE.containsKey(rl) ? java.util.Optional.of(BuiltInRegistries.ENTITY_TYPE.get(rl)) : java.util.Optional.empty();
    }


    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        /**
         * These five builder calls ignore their arguments and record nothing, unlike the game.
         * Here a type built with noSummon still answers true to canSummon, and a type built with
         * fireImmune is not immune to fire.
         */
        public Builder<T> noSummon() { return this; }
        public Builder<T> clientTrackingRange(int range) { return this; }
        public Builder<T> updateInterval(int interval) { return this; }
        public Builder<T> noSave() { return this; }
        public Builder<T> fireImmune() { return this; }

        public EntityType<T> build(String id) { return new EntityType<>(factory, category, dimensions); }
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
