// Stand-in for the game host (Minecraft 1.21.1): a player (server or client side).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private Component displayname;
    private final net.minecraft.world.item.ItemCooldowns cooldowns = new net.minecraft.world.item.ItemCooldowns();

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        this.uuid = profile.getId();
    }

    public final net.minecraft.world.inventory.InventoryMenu inventoryMenu = new net.minecraft.world.inventory.InventoryMenu(inventory);
    /** The menu open now (the inventory when no other is). */
    public net.minecraft.world.inventory.AbstractContainerMenu containerMenu = inventoryMenu;
    private final Abilities abilities = new Abilities();

    public GameProfile getGameProfile() { return gameProfile; }
    private final net.minecraft.world.food.FoodData foodData = new net.minecraft.world.food.FoodData();
    public net.minecraft.world.food.FoodData getFoodData() { return foodData; }

    public Abilities getAbilities() {
        abilities.instabuild = isCreative();
        abilities.invulnerable = abilities.mayfly = isCreative() || isSpectator();
        return abilities;
    }

    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }

    /** Opens a menu; the server side sends it to the client. */
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider) { return java.util.OptionalInt.empty(); }

    /** NeoForge: opens a menu, with extra data for the client's copy. */
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider,
            java.util.function.Consumer<net.minecraft.network.RegistryFriendlyByteBuf> extraData) {
        return openMenu(provider);
    }

    public void closeContainer() { doCloseContainer(); }

    protected void doCloseContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    /** Throws a stack on the ground in front of the player. */
    public net.minecraft.world.entity.item.ItemEntity drop(ItemStack stack, boolean randomly) {
        if (stack.isEmpty()) return null;
        net.minecraft.world.entity.item.ItemEntity e = new net.minecraft.world.entity.item.ItemEntity(level(), getX(), getY() + getEyeHeight() - 0.3, getZ(), stack.copy());
        stack.setCount(0);
        e.setPickUpDelay(40);
        e.setThrower(this);
        level().addFreshEntity(e);
        return e;
    }
    public Inventory getInventory() { return inventory; }
    public net.minecraft.world.item.ItemCooldowns getCooldowns() { return cooldowns; }
    public Component getName() { return Component.literal(gameProfile.getName()); }
    public String getScoreboardName() { return gameProfile.getName(); }

    @Override public net.minecraft.sounds.SoundSource getSoundSource() { return net.minecraft.sounds.SoundSource.PLAYERS; }

    public abstract boolean isCreative();

    /** Whether the player has this permission level (none, unless the server gives one). */
    public boolean hasPermissions(int level) { return false; }
    public abstract boolean isSpectator();

    public void displayClientMessage(Component message, boolean actionBar) { }

    /** The name shown in chat and above the head, as the listeners of PlayerEvent.NameFormat make it. */
    public Component getDisplayName() {
        if (displayname == null) displayname = NeoForge.EVENT_BUS.post(new PlayerEvent.NameFormat(this, getName())).getDisplayname();
        return displayname;
    }

    /** Asks the listeners of PlayerEvent.NameFormat for the display name again. */
    public void refreshDisplayName() { displayname = null; }

    /** A tick of the player, between PlayerTickEvent.Pre and Post. */
    @Override public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        inventory.tick();
        cooldowns.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    /**
     * The player uses a hand on an entity: PlayerInteractEvent.EntityInteractSpecific (at the middle of the entity),
     * then EntityInteract; a cancelled event gives its result, otherwise the entity's own interaction runs.
     */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        PlayerInteractEvent.EntityInteractSpecific at = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.EntityInteractSpecific(this, hand, target, new Vec3(0, target.getBbHeight() / 2, 0)));
        if (at.isCanceled()) return at.getCancellationResult();
        PlayerInteractEvent.EntityInteract e = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, target));
        if (e.isCanceled()) return e.getCancellationResult();
        return target.interact(this, hand);
    }

    /** The player attacks an entity: AttackEntityEvent, then the entity may take the hit for itself (the stand-in deals no damage). */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
        if (target.isAttackable()) target.skipAttackInteraction(this);
    }

    @Override public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    @Override public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.items.set(inventory.selected, stack); else inventory.offhand.set(0, stack);
    }

    /** The player picks up an entity (the collect animation: drawing only). */
    public void take(net.minecraft.world.entity.Entity entity, int count) { }

    private final java.util.Map<net.minecraft.stats.Stat<?>, Integer> stats = new java.util.HashMap<>();

    /** Counts one more for a statistic. */
    public void awardStat(net.minecraft.stats.Stat<?> stat) { stats.merge(stat, 1, Integer::sum); }
}
