package fr.zenvozo.frappealien.net;

import fr.zenvozo.frappealien.client.ClientPaquets;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Serveur → clients proches : une frappe commence. Instant de départ (temps de jeu), tireur
 * (id d'entité et position au tir), cible au sol et graine des effets.
 */
public record S2CFrappe(long debut, int tireur, double sx, double sy, double sz,
                        double tx, double ty, double tz, long graine) implements CustomPacketPayload {

    public static final Type<S2CFrappe> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("frappealien", "frappe"));
    public static final StreamCodec<FriendlyByteBuf, S2CFrappe> STREAM_CODEC =
            StreamCodec.ofMember(S2CFrappe::encode, S2CFrappe::new);

    public S2CFrappe(FriendlyByteBuf buf) {
        this(buf.readLong(), buf.readVarInt(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readLong());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeLong(debut);
        buf.writeVarInt(tireur);
        buf.writeDouble(sx);
        buf.writeDouble(sy);
        buf.writeDouble(sz);
        buf.writeDouble(tx);
        buf.writeDouble(ty);
        buf.writeDouble(tz);
        buf.writeLong(graine);
    }

    @Override
    public Type<S2CFrappe> type() {
        return TYPE;
    }

    /** Côté client : lance la cinématique de la frappe. */
    public void handle(IPayloadContext ctx) {
        ClientPaquets.frappe(this);
    }
}
