package fr.zenvozo.rphone.bombe;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/**
 * La bombe : un clic droit l'allume, elle explose au bout d'un temps
 * aléatoire dans les mains de celui qui la porte.
 *
 * <p>Le temps est décidé à l'ALLUMAGE — on tire une durée aléatoire et on
 * l'écrit dans l'objet (Debut + Duree). Le serveur vérifie ensuite chaque
 * tick si la durée est écoulée ; le temps n'est affiché nulle part. Le
 * décompte audible renseigne sur l'ordre de grandeur, jamais sur la
 * seconde exacte.
 */
public class BombeItem extends Item {

    public BombeItem(Properties props) {
        super(props);
    }

    /** L'objet est-il allumé ? (clic droit déjà fait) */
    public static boolean allumee(ItemStack s) {
        // A bomb counts as lit once "Debut" is in its custom data. "Duree" is not checked.
        return s.getItem() instanceof BombeItem && tag(s).contains("Debut");
    }

    private static CompoundTag tag(ItemStack s) {
        // copyTag gives a detached copy, so changes to it never reach the stack. Writes must go
        // through CustomData.update.
        return s.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    // =========================================================================
    // L'ALLUMAGE — clic droit : on tire le temps, et on ne le montre JAMAIS
    // =========================================================================

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player joueur, InteractionHand main) {
        ItemStack s = joueur.getItemInHand(main);
        // Déjà allumée : on ne relance pas le décompte.
        if (allumee(s)) return InteractionResultHolder.pass(s);
        if (level instanceof ServerLevel sl) {
            // There is a 5 s floor whatever the config holds. Raising max to min keeps the nextInt
            // bound at 1 or more. Example: min 15, max 45 gives nextInt(31), so 15..45 s, which is
            // 300..900 ticks.
            int min = Math.max(5, BombeConfig.DUREE_MIN.get());
            int max = Math.max(min, BombeConfig.DUREE_MAX.get());
            // Game time keeps advancing while the stack is not being ticked, so the elapsed time
            // still counts.
            long debut = sl.getGameTime();
            int duree = (min + sl.random.nextInt(max - min + 1)) * 20; // secondes -> ticks
            CustomData.update(DataComponents.CUSTOM_DATA, s, t -> {
                t.putLong("Debut", debut);
                t.putInt("Duree", duree);
            });
            sl.playSound(null, joueur.blockPosition(), SoundEvents.TNT_PRIMED, SoundSource.PLAYERS, 1.5f, 1.0f);
            sl.playSound(null, joueur.blockPosition(), SoundEvents.FLINTANDSTEEL_USE, SoundSource.PLAYERS, 1.0f, 1.2f);
            joueur.displayClientMessage(Component.translatable("rphone.bombe.allumee")
                    .withStyle(ChatFormatting.RED, ChatFormatting.BOLD), true);
        }
        // sidedSuccess lets the client show the swing, while only the server writes the data.
        return InteractionResultHolder.sidedSuccess(s, level.isClientSide);
    }

    // =========================================================================
    // LE DECOMPTE — chaque tick : particules côté client, tic et explosion
    // côté serveur
    // =========================================================================

    @Override
    public void inventoryTick(ItemStack s, Level level, Entity e, int slot, boolean enMain) {
        if (!allumee(s) || !(e instanceof Player p)) return;
        CompoundTag tag = tag(s);
        long debut = tag.getLong("Debut");
        // At least 20 ticks. getInt returns 0 when "Duree" is missing, and that would make the
        // division below divide by zero.
        int duree = Math.max(20, tag.getInt("Duree"));

        if (level.isClientSide) {
            // Flammes, fumée et étincelles à hauteur d'épaule quand la bombe
            // est en main ; rien en 1re personne.
            if ((p.getMainHandItem() == s || p.getOffhandItem() == s) && !VueClient.premierePersonne(p)) {
                net.minecraft.world.phys.Vec3 v = net.minecraft.world.phys.Vec3.directionFromRotation(
                        0f, p.yBodyRot); // direction du torse
                double x = p.getX() + v.x * 0.45;
                double y = p.getY() + 1.45;
                double z = p.getZ() + v.z * 0.45;
                if (level.random.nextInt(2) == 0)
                    level.addParticle(ParticleTypes.SMALL_FLAME, x, y, z, 0, 0.02, 0);
                if (level.random.nextInt(3) == 0)
                    level.addParticle(ParticleTypes.SMOKE, x, y + 0.05, z, 0, 0.03, 0);
                if (level.random.nextInt(4) == 0)
                    level.addParticle(ParticleTypes.ELECTRIC_SPARK, x, y, z,
                            (level.random.nextDouble() - 0.5) * 0.1, 0.05, (level.random.nextDouble() - 0.5) * 0.1);
            }
            return;
        }
        if (!(level instanceof ServerLevel sl) || !(p instanceof ServerPlayer sp)) return;

        long ecoule = sl.getGameTime() - debut;
        // Example: duree 600 and ecoule 300 give t = 0.5.
        float t = Math.min(1f, (float) ecoule / duree); // 0 = tout début, 1 = explosion

        // Cadence du tic qui ACCELÈRE + pitch qui MONTE = montée du stress.
        int pas = t < 0.5f ? 20 : t < 0.8f ? 12 : t < 0.93f ? 6 : 3;
        if (ecoule % pas == 0) {
            sl.playSound(null, p.blockPosition(), SoundEvents.NOTE_BLOCK_HAT.value(),
                    SoundSource.PLAYERS, 1.0f, 0.7f + 1.2f * t);
        }
        // Avertissement à l'écran : toutes les 2 s
        if (ecoule % 40 == 0) {
            sp.displayClientMessage(Component.translatable("rphone.bombe.refile").withStyle(ChatFormatting.GOLD), true);
        }

        // Uses >= rather than ==. A bomb kept outside a player's inventory can be well past its
        // time and explodes on its first tick back with a player.
        if (ecoule >= duree) {
            // On retire l'objet de l'inventaire avant l'explosion
            p.getInventory().removeItem(s);
            exploser(sl, sp);
        }
    }

    /**
     * The caller is responsible for the item. In the countdown its slot is emptied, and in auSol
     * it never entered the world.
     */
    static void exploser(ServerLevel sl, ServerPlayer p) {
        double x = p.getX(), y = p.getY() + 0.8, z = p.getZ();
        sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, x, y, z, 1, 0, 0, 0, 0);
        sl.sendParticles(ParticleTypes.LARGE_SMOKE, x, y, z, 40, 0.8, 0.8, 0.8, 0.05);
        sl.sendParticles(ParticleTypes.FLAME, x, y, z, 60, 0.6, 0.6, 0.6, 0.15);
        // Blocs cassés ou non : selon la config.
        sl.explode(null, x, y, z, 3.0f, false,
                BombeConfig.CASSE_BLOCS.get() ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE);

        // Titre affiché au porteur et aux joueurs à moins de 64 blocs
        Component titre = Component.translatable("rphone.bombe.boum")
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD);
        Component sous = Component.translatable("rphone.bombe.perdu", p.getDisplayName())
                .withStyle(ChatFormatting.GOLD);
        for (ServerPlayer o : sl.players()) {
            // Compares squared distances (64 × 64 = 4096) to avoid a square root. The carrier is
            // at distance 0 and always gets the title.
            if (o.distanceToSqr(p) > 64 * 64) continue;
            // Fade in over 5 ticks, stay for 40, fade out over 15.
            o.connection.send(new ClientboundSetTitlesAnimationPacket(5, 40, 15));
            o.connection.send(new ClientboundSetTitleTextPacket(titre));
            o.connection.send(new ClientboundSetSubtitleTextPacket(sous));
        }
    }

    // =========================================================================
    // L'AFFICHAGE — animation, nom et infobulle
    // =========================================================================

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack avant, ItemStack apres, boolean changementSlot) {
        // Lighting the bomb rewrites its data while it stays in the hand. Animating only on a slot
        // change avoids the re-equip bob on that change.
        return changementSlot; // pas de swipe quand on ne fait que changer l'état
    }

    @Override
    public Component getName(ItemStack s) {
        return super.getName(s).copy().withStyle(allumee(s) ? ChatFormatting.RED : ChatFormatting.WHITE);
    }

    @Override
    public void appendHoverText(ItemStack s, TooltipContext ctx, List<Component> l, TooltipFlag f) {
        l.add(Component.translatable(allumee(s) ? "rphone.bombe.aide_allumee" : "rphone.bombe.aide1")
                .withStyle(ChatFormatting.GRAY));
        if (!allumee(s)) l.add(Component.translatable("rphone.bombe.aide2").withStyle(ChatFormatting.DARK_GRAY));
    }

    /** Pose des bras : la bombe tenue comme une arbalète chargée. */
    public static final net.neoforged.neoforge.client.extensions.common.IClientItemExtensions EXTENSIONS_CLIENT =
            new net.neoforged.neoforge.client.extensions.common.IClientItemExtensions() {
                @Override
                public net.minecraft.client.model.HumanoidModel.ArmPose getArmPose(
                        net.minecraft.world.entity.LivingEntity quiTient, InteractionHand main, ItemStack s) {
                    return net.minecraft.client.model.HumanoidModel.ArmPose.CROSSBOW_HOLD;
                }
            };
}
