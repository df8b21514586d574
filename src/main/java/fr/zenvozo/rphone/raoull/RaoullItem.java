/*
 * Calls up the player's Raoull entity, or creates one, at a chosen spot, and gives the item a
 * GeckoLib renderer and a looping sitting animation. Right-clicking the air goes through use,
 * which aims two blocks ahead of the player; right-clicking a block goes through useOn, which aims
 * at the space next to the clicked face. Both hand the target to faireVenir, which acts only on
 * the server and ends with a puff of particles and a sound.
 */
package fr.zenvozo.rphone.raoull;

import fr.zenvozo.rphone.raoull.client.RaoullItemRenderer;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * L'item qui appelle Raoull : clic droit pour le faire venir devant soi, clic droit
 * sur un bloc pour le faire venir contre la face cliquée.
 */
public class RaoullItem extends Item implements GeoItem {

    /**
     * The only animation, played in a loop by the controller registered in registerControllers.
     */
    private static final RawAnimation ASSIS = RawAnimation.begin().thenLoop("animation.raoull.assis");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public RaoullItem(Properties props) {
        super(props);
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private BlockEntityWithoutLevelRenderer rendu;

            @Override
            public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                // The renderer is built on the first request and then reused for every later call.
                if (rendu == null) rendu = new RaoullItemRenderer();
                return rendu;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition of 0 ticks: ASSIS is always set at once and never changes.
        controllers.add(new AnimationController<>(this, "corps", 0, state -> state.setAndContinue(ASSIS)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Player p = ctx.getPlayer();
        // With no player there is no owner to look up, so the click passes.
        if (p == null) return InteractionResult.PASS;
        // On le pose contre la face cliquée, pas dans le bloc.
        BlockPos pos = ctx.getClickedPos().relative(ctx.getClickedFace());
        faireVenir(ctx.getLevel(), p, Vec3.atBottomCenterOf(pos));
        return InteractionResult.sidedSuccess(ctx.getLevel().isClientSide);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player p, InteractionHand main) {
        // Deux blocs devant le joueur.
        Vec3 devant = p.position().add(Vec3.directionFromRotation(0f, p.getYRot()).scale(2.0));
        faireVenir(level, p, devant);
        return InteractionResultHolder.sidedSuccess(p.getItemInHand(main), level.isClientSide);
    }

    private static void faireVenir(Level level, Player p, Vec3 ou) {
        // On the client nothing happens, yet both callers still report success.
        if (!(level instanceof ServerLevel sl)) return;
        // On cherche le Raoull du joueur dans tous les niveaux du serveur ; sinon on en crée un.
        RaoullEntity raoull = null;
        // The first entity found with the player's UUID as owner wins; the break in each loop
        // stops the search, so any other such entity is left where it is.
        for (ServerLevel l : sl.getServer().getAllLevels()) {
            for (RaoullEntity e : l.getEntities(Raoull.ENTITE.get(),
                    r -> p.getUUID().equals(r.getOwnerUUID()))) {
                raoull = e;
                break;
            }
            if (raoull != null) break;
        }
        // Turned 180 degrees from the player's yaw so that Raoull faces the player.
        float face = p.getYRot() + 180f;
        if (raoull == null) {
            raoull = Raoull.ENTITE.get().create(sl);
            // If creation fails, the method returns early with no entity, particles or sound.
            if (raoull == null) return;
            raoull.adopter(p);
            raoull.moveTo(ou.x, ou.y, ou.z, face, 0f);
            raoull.yHeadRot = face;
            raoull.yBodyRot = face;
            sl.addFreshEntity(raoull);
        } else {
            // Debout pour le voyage.
            raoull.setOrderedToSit(false);
            raoull.setInSittingPose(false);
            // The teleport targets the player's level sl, so a Raoull found in another level is
            // brought into this one; the empty set makes the coordinates absolute.
            raoull.teleportTo(sl, ou.x, ou.y, ou.z, Set.of(), face, 0f);
        }
        sl.sendParticles(ParticleTypes.POOF, ou.x, ou.y + 0.4, ou.z, 10, 0.3, 0.2, 0.3, 0.02);
        sl.playSound(null, ou.x, ou.y, ou.z, SoundEvents.WOLF_AMBIENT, SoundSource.NEUTRAL, 1f, 1.45f);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> lignes, TooltipFlag flag) {
        // Four translated help lines: the first two in gray, the last two in dark gray.
        lignes.add(Component.translatable("item.rphone.raoull.aide1").withStyle(ChatFormatting.GRAY));
        lignes.add(Component.translatable("item.rphone.raoull.aide2").withStyle(ChatFormatting.GRAY));
        lignes.add(Component.translatable("item.rphone.raoull.aide3").withStyle(ChatFormatting.DARK_GRAY));
        lignes.add(Component.translatable("item.rphone.raoull.aide4").withStyle(ChatFormatting.DARK_GRAY));
    }
}
