package fr.zenvozo.frappealien.item;

import fr.zenvozo.frappealien.frappe.FrappeServeur;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Le pistolet alien : lance une frappe sur le point visé. Une frappe en cours bloque une nouvelle
 * invocation.
 */
public class PistoletAlienItem extends Item {

    public PistoletAlienItem(Properties proprietes) {
        super(proprietes);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player joueur, InteractionHand main) {
        ItemStack pile = joueur.getItemInHand(main);

        // The client only reports the use as consumed; every check and the strike itself run on
        // the server.
        if (level.isClientSide) {
            return InteractionResultHolder.consume(pile);
        }
        // Any other player or level type is let through without firing and without a cooldown.
        if (!(joueur instanceof ServerPlayer sp) || !(level instanceof ServerLevel serveur)) {
            return InteractionResultHolder.pass(pile);
        }

        if (FrappeServeur.enCours()) {
            sp.displayClientMessage(Component.translatable("frappealien.deja")
                    .withStyle(ChatFormatting.RED), true);
            // Failing here sets no cooldown, so the player can retry as soon as the current strike
            // ends.
            return InteractionResultHolder.fail(pile);
        }

        Vec3 cible = viser(sp);
        if (cible == null) {
            sp.displayClientMessage(Component.translatable("frappealien.rien")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(pile);
        }

        // Tir unique, recharge de 400 ticks (20 s).
        FrappeServeur.lancer(serveur, sp, cible);
        // Set only after a launch, so a refused use never costs the recharge.
        joueur.getCooldowns().addCooldown(this, 400);
        joueur.swing(main, true);
        return InteractionResultHolder.success(pile);
    }

    /**
     * Vise là où tu regardes, jusqu'à 120 blocs : une créature vivante si elle est sur la visée,
     * sinon le bloc touché, sinon un point au sol devant toi. Le point rendu est ramené au sol à la
     * verticale de la cible.
     */
    private static Vec3 viser(ServerPlayer joueur) {
        Vec3 oeil = joueur.getEyePosition();
        Vec3 regard = joueur.getViewVector(1.0F);
        double portee = 120.0;
        // The view vector is a unit vector, so bout lies exactly 120 blocks from the eye.
        Vec3 bout = oeil.add(regard.scale(portee));

        // Premier obstacle solide sur la trajectoire du regard.
        BlockHitResult bloc = joueur.level().clip(new ClipContext(
                oeil, bout, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, joueur));
        // Cutting the ray at the first block keeps creatures behind a wall from being picked.
        Vec3 fin = bloc.getType() == HitResult.Type.MISS ? bout : bloc.getLocation();

        // Une créature vivante sur la visée est prioritaire.
        AABB zone = joueur.getBoundingBox().expandTowards(fin.subtract(oeil)).inflate(1.0);
        // The last argument caps the squared distance at the block hit, so nothing beyond fin is
        // taken.
        EntityHitResult creature = ProjectileUtil.getEntityHitResult(joueur, oeil, fin, zone,
                e -> e instanceof LivingEntity && e != joueur && e.isAlive() && !e.isSpectator(),
                oeil.distanceToSqr(fin));

        Vec3 point;
        if (creature != null) {
            point = creature.getEntity().position();
        } else if (bloc.getType() != HitResult.Type.MISS) {
            // Bloc touché : on recule légèrement le point vers l'œil pour rester hors de la paroi.
            point = fin.subtract(regard.scale(0.05));
        } else if (regard.y < -0.05) {
            // Visée vers le bas sans obstacle : le point au bout du rayon.
            point = fin;
        } else {
            // Visée horizontale ou vers le ciel : point au sol droit devant, à 72 blocs
            // (cap plat construit depuis le regard).
            Vec3 plat = new Vec3(regard.x, 0, regard.z);
            // When looking straight up or down, the flat heading is almost zero (length under
            // 0.01), so it falls back to +Z.
            plat = plat.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : plat.normalize();
            // 120 × 0.6 = 72 blocks.
            point = oeil.add(plat.scale(portee * 0.6));
        }

        // Hauteur du sol à la verticale de la cible (couche motion-blocking), sans dépasser
        // le bloc juste au-dessus du point (cible sous un toit ou en grotte).
        ServerLevel level = joueur.serverLevel();
        // floor, not a plain cast: a cast rounds -0.5 to 0 instead of -1 and would pick the wrong
        // column.
        int x = (int) Math.floor(point.x);
        int z = (int) Math.floor(point.z);
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // Example: a point at y = 40.3 in a cave under ground at 80 gives py = 41, so y becomes
        // 41, not 80.
        int py = (int) Math.floor(point.y) + 1;
        if (py < y) {
            y = py;
        }
        // x and z are kept as aimed, not snapped to the block centre.
        return new Vec3(point.x, y, point.z);
    }

    @Override
    public void appendHoverText(ItemStack pile, Item.TooltipContext contexte, List<Component> lignes, TooltipFlag flag) {
        lignes.add(Component.translatable("frappealien.pistolet.info1").withStyle(ChatFormatting.GREEN));
        lignes.add(Component.translatable("frappealien.pistolet.info2").withStyle(ChatFormatting.GRAY));
        lignes.add(Component.translatable("frappealien.pistolet.info3").withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public boolean isFoil(ItemStack pile) {
        // No enchantment glint, even on an enchanted stack.
        return false;
    }
}
