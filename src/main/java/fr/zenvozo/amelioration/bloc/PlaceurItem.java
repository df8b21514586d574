/*
 * Turns a chantier into a placeable item and lets an admin drop that chantier into the world with
 * it. `creer` writes the chantier name, one box per loadable level and the first level's name into
 * the stack's custom data. `use` and the tooltip read the same keys back through `donnees`. On the
 * server, `use` checks in order that the chantier still exists, that the player is an admin and
 * that a block is targeted within `PORTEE`. It then hands the move to `GestionTravaux.deplacer`,
 * and only when that returns no error does it play cloud, star and sound effects over the first
 * stored box and consume the item.
 */
package fr.zenvozo.amelioration.bloc;

import fr.zenvozo.amelioration.ModItems;
import fr.zenvozo.amelioration.Txt;
import fr.zenvozo.amelioration.chantier.Chantier;
import fr.zenvozo.amelioration.chantier.Chantiers;
import fr.zenvozo.amelioration.travaux.GestionTravaux;
import fr.zenvozo.amelioration.travaux.Placement;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * 📐 L'item d'un chantier : un clic droit en visant un bloc pose le chantier devant la face
 * visée, tourné selon le regard. Réservé aux admins.
 */
public class PlaceurItem extends Item {

    /** Portée de visée, en blocs. */
    public static final double PORTEE = 64.0;

    public PlaceurItem(Properties props) {
        super(props);
    }

    @Nullable
    public static CompoundTag donnees(ItemStack stack) {
        // `copyTag` hands back a copy, so editing the returned tag never changes the stack; a
        // stack with no custom data gives null.
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        return cd == null ? null : cd.copyTag();
    }

    public static ItemStack creer(Chantier c) {
        ItemStack stack = new ItemStack(ModItems.BLOC_CHANTIER.get());
        CompoundTag tag = new CompoundTag();
        tag.putString("Chantier", c.nom);
        // Les boîtes de chaque niveau ; un niveau dont la schématique ne se charge pas est sauté.
        net.minecraft.nbt.ListTag boites = new net.minecraft.nbt.ListTag();
        for (fr.zenvozo.amelioration.chantier.Niveau n : c.niveaux) {
            // A level whose schematic throws is skipped, so `Boites` can hold fewer entries than
            // `niveaux` and its indices need not line up with the levels; only entry 0 is ever
            // read back.
            try {
                fr.zenvozo.amelioration.schem.Schematique s = fr.zenvozo.amelioration.schem.Schems.charger(n.schem);
                boites.add(new net.minecraft.nbt.IntArrayTag(
                        fr.zenvozo.amelioration.travaux.Placement.boite(c.centre, s)));
            } catch (Exception ignore) {}
        }
        tag.put("Boites", boites);
        tag.putString("Premier", c.niveaux.isEmpty() ? "" : c.niveaux.get(0).nom);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // Le nom de l'item porte celui du chantier.
        stack.set(DataComponents.CUSTOM_NAME,
                Txt.t("item.bloc_nomme", c.nom)
                .withStyle(s -> s.withItalic(false).withColor(ChatFormatting.GOLD)));
        return stack;
    }

    /** Le bloc visé dans la portée, le cas échéant. */
    @Nullable
    public static BlockHitResult viser(Player p, float partialTick) {
        // The `false` leaves fluids out of the ray. Missing everything, or hitting an entity,
        // gives null.
        HitResult h = p.pick(PORTEE, partialTick, false);
        return h instanceof BlockHitResult bh && h.getType() == HitResult.Type.BLOCK ? bh : null;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand main) {
        ItemStack stack = player.getItemInHand(main);
        // The client only reports success; every check and the move itself run on the server
        // below.
        if (level.isClientSide) return InteractionResultHolder.success(stack);
        if (!(player instanceof ServerPlayer sp) || sp.getServer() == null) return InteractionResultHolder.pass(stack);

        CompoundTag tag = donnees(stack);
        // A stack without custom data is looked up under an empty name.
        String nom = tag == null ? "" : tag.getString("Chantier");
        Chantier c = Chantiers.get(sp.getServer(), nom);
        if (c == null) {
            sp.displayClientMessage(Txt.t("msg.chantier_disparu").withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        // Existence is tested before rights, so a non-admin holding an item for a deleted chantier
        // gets the vanished message, not the rights message.
        if (!Chantiers.admin(sp)) {
            sp.displayClientMessage(Txt.t("msg.creatif_poser").withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        BlockHitResult bh = viser(sp, 1.0F);
        if (bh == null) {
            sp.displayClientMessage(Txt.t("msg.vise_sol_64").withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }

        // Pose devant la face visée, tournée selon le regard.
        BlockPos origine = bh.getBlockPos().relative(bh.getDirection());
        Rotation rot = Placement.depuisRegard(sp.getDirection());
        net.minecraft.network.chat.Component err = GestionTravaux.deplacer(
                sp.getServer(), c, (ServerLevel) level, origine, rot, sp);
        // A non-null component means the move was refused; the item is kept and the error goes to
        // chat.
        if (err != null) {
            sp.sendSystemMessage(err.copy().withStyle(ChatFormatting.RED));
            return InteractionResultHolder.fail(stack);
        }
        // Posé : nuage, étoiles et sons, sur la zone de la première boîte, tournée comme
        // la construction.
        ServerLevel sl = (ServerLevel) level;
        CompoundTag t = tag == null ? new CompoundTag() : tag;
        // Type 11 is the NBT int-array tag. With no stored box, a zero box makes the effects fall
        // on the origin block. The six ints are one corner then the other, used as offsets from
        // `origine`.
        int[] b = t.getList("Boites", 11).isEmpty() ? new int[]{0, 0, 0, 0, 0, 0}
                : t.getList("Boites", 11).getIntArray(0);
        // Both corners get the same rotation as the construction, so the effects cover the area as
        // it was actually placed.
        BlockPos a = Placement.tourner(b[0], b[1], b[2], rot);
        BlockPos z = Placement.tourner(b[3], b[4], b[5], rot);
        // Rotation can swap which corner is smaller, so min and max are re-sorted; the +1 takes in
        // the far block. For example, corners x = 0 and x = -3 give x0 = -3 and x1 = 1.
        double x0 = Math.min(a.getX(), z.getX()), x1 = Math.max(a.getX(), z.getX()) + 1;
        double y0 = Math.min(a.getY(), z.getY()), y1 = Math.max(a.getY(), z.getY()) + 1;
        double z0 = Math.min(a.getZ(), z.getZ()), z1 = Math.max(a.getZ(), z.getZ()) + 1;
        // Half-extents are at least half a block. Continuing the example, x0 = -3 and x1 = 1 give
        // sx = 2 and cx = origine.x - 1.
        double sx = Math.max(1, x1 - x0) / 2.0, sy = Math.max(1, y1 - y0) / 2.0, sz = Math.max(1, z1 - z0) / 2.0;
        double cx = origine.getX() + (x0 + x1) / 2.0, cy = origine.getY() + (y0 + y1) / 2.0, cz = origine.getZ() + (z0 + z1) / 2.0;
        sl.sendParticles(ParticleTypes.CLOUD, cx, cy, cz, 120, sx * 0.7, sy * 0.7, sz * 0.7, 0.05);
        // Stars rise from the top face of the box (cy + sy), in a flatter spread than the cloud.
        sl.sendParticles(fr.zenvozo.amelioration.ModParticles.ETOILE.get(), cx, cy + sy, cz, 60, sx * 0.7, sy * 0.4, sz * 0.7, 0.05);
        sl.playSound(null, origine, SoundEvents.FIREWORK_ROCKET_LARGE_BLAST, SoundSource.BLOCKS, 2.0F, 1.0F);
        sl.playSound(null, origine, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 1.0F, 1.3F);
        sp.displayClientMessage(Txt.t("msg.pose_ok", c.niveauActuel() == null ? Txt.t("mot.chantier") : c.niveauActuel().nom).withStyle(ChatFormatting.GREEN), true);

        // The stack is returned as consumed in both modes; only survival players actually lose the
        // item.
        if (!sp.getAbilities().instabuild) stack.shrink(1); // mode créatif : l'item n'est pas consommé
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<net.minecraft.network.chat.Component> lines, TooltipFlag flag) {
        CompoundTag tag = donnees(stack);
        if (tag == null) return;
        lines.add(Txt.t("tip.chantier", tag.getString("Chantier")).withStyle(ChatFormatting.GRAY));
        lines.add(Txt.t("tip.clic_pose", tag.getString("Premier")).withStyle(ChatFormatting.YELLOW));
        lines.add(Txt.t("tip.sens").withStyle(ChatFormatting.GRAY));
        lines.add(Txt.t("tip.cadre").withStyle(ChatFormatting.GOLD));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }
}
