/*
 * Applies a site configuration sent from the settings menu by an admin. On the game thread the
 * handler rejects non-admins and keeps the named machine only if the player stands near it. It
 * finds the site or creates one from that machine, and refuses if the site is under works. It then
 * loads the definition, clamps the current level, links the machine and records the change.
 * Finally it either gives a placer item or confirms in the action bar.
 */
package fr.zenvozo.amelioration.net;

import fr.zenvozo.amelioration.Amelioration;
import fr.zenvozo.amelioration.Txt;
import fr.zenvozo.amelioration.bloc.MachineBlockEntity;
import fr.zenvozo.amelioration.bloc.PlaceurItem;
import fr.zenvozo.amelioration.chantier.Chantier;
import fr.zenvozo.amelioration.chantier.Chantiers;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Réglages du menu (administrateurs) : (re)configure un chantier, et donne au besoin
 *  le bloc placeur. */
public class C2SReglages implements CustomPacketPayload {

    public static final Type<C2SReglages> TYPE = new Type<>(Amelioration.id("c2s_reglages"));
    public static final StreamCodec<FriendlyByteBuf, C2SReglages> STREAM_CODEC = StreamCodec.of(
            (buf, m) -> m.encode(buf),
            buf -> new C2SReglages(buf));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public final String chantier;
    @Nullable
    public final BlockPos machine;
    public final CompoundTag definition;
    public final boolean donnerBloc;

    /** @param machine position de la machine posée, ou null. */
    public C2SReglages(String chantier, @Nullable BlockPos machine, CompoundTag definition, boolean donnerBloc) {
        this.chantier = chantier;
        this.machine = machine;
        this.definition = definition;
        this.donnerBloc = donnerBloc;
    }

    public C2SReglages(FriendlyByteBuf buf) {
        this.chantier = buf.readUtf();
        // The position is preceded by a presence flag, so decoding and encode must keep the same
        // field order.
        this.machine = buf.readBoolean() ? buf.readBlockPos() : null;
        this.definition = buf.readNbt();
        this.donnerBloc = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(chantier);
        buf.writeBoolean(machine != null);
        if (machine != null) buf.writeBlockPos(machine);
        buf.writeNbt(definition);
        buf.writeBoolean(donnerBloc);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> traiter(ctx.player() instanceof ServerPlayer sp ? sp : null));
    }

    private void traiter(ServerPlayer p) {
        // A definition that decoded as null ends processing without any message.
        if (p == null || p.getServer() == null || definition == null) return;
        // réservé aux administrateurs, même devant une machine posée
        if (!Chantiers.admin(p)) {
            p.sendSystemMessage(Txt.t("msg.creatif_config").withStyle(ChatFormatting.RED));
            return;
        }
        MachineBlockEntity be = null;
        // la machine n'est retenue que si elle est à portée (32 blocs)
        if (machine != null && p.level().getBlockEntity(machine) instanceof MachineBlockEntity m
                && p.distanceToSqr(machine.getX() + 0.5, machine.getY(), machine.getZ() + 0.5) < 1024) {
            be = m;
        }
        Chantier c = Chantiers.get(p.getServer(), chantier);
        // An unknown name leads to creation, which needs at least one level in the definition and
        // an in-range machine.
        if (c == null) {
            ListTag niv = definition.getList("Niveaux", Tag.TAG_COMPOUND);
            if (niv.isEmpty()) {
                p.displayClientMessage(Txt.t("msg.choisis_schem").withStyle(ChatFormatting.RED), true);
                return;
            }
            if (be == null) return;  // pas de machine : rien à créer
            // nouveau chantier, nommé d'après le premier schéma
            String premier = niv.getCompound(0).getString("Schem");
            // Keeps only the text after the last slash, so "tours/donjon" becomes "donjon"; a name
            // without a slash is kept whole.
            premier = premier.substring(premier.lastIndexOf('/') + 1);
            c = Chantiers.creerDepuisMachine((ServerLevel) p.level(),
                    Chantiers.nomLibre(p.getServer(), premier), machine);
        }
        // Checked before lireDefinition, so a site under works keeps its old definition.
        if (c.enTravaux()) {
            p.sendSystemMessage(Txt.t("msg.attends_config").withStyle(ChatFormatting.RED));
            return;
        }
        c.lireDefinition(definition);
        // An index past the end drops to the last level; with zero levels it becomes -1.
        if (c.niveau >= c.niveaux.size()) c.niveau = c.niveaux.size() - 1;
        // relie la machine au chantier si besoin
        if (be != null && !be.chantier().equals(c.nom)) be.lier(c.nom);
        Chantiers.modifie(p.getServer(), c, true);
        // A negative level also triggers the placer item, but never when the site has no level. So
        // the -1 produced by the clamp above for an empty site leads to the plain confirmation.
        if ((donnerBloc || c.niveau < 0) && !c.niveaux.isEmpty()) {
            // donne le bloc placeur, jeté au sol si l'inventaire est plein
            ItemStack s = PlaceurItem.creer(c);
            if (!p.getInventory().add(s)) p.drop(s, false);
            // The menu is closed once the item has been handed over or dropped.
            p.closeContainer();
            p.sendSystemMessage(Txt.t("msg.config_ok_bloc",
                    Txt.t("item.bloc").withStyle(ChatFormatting.GOLD)).withStyle(ChatFormatting.GREEN));
        } else {
            p.displayClientMessage(Txt.t("msg.config_ok", c.nom).withStyle(ChatFormatting.GREEN), true);
        }
    }
}
