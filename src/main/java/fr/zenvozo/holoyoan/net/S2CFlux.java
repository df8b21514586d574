/*
 * Carries one event of an AI reply from server to client as a type code, an integer and a text,
 * and hands each decoded message to EtatClient.recevoir. encode writes the byte, then the VarInt,
 * then the string, which is the order the buffer constructor reads them.
 */
package fr.zenvozo.holoyoan.net;

import fr.zenvozo.holoyoan.client.EtatClient;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Serveur → client : flux d'une réponse de l'IA et changements d'état.
 * Le texte est tronqué à 60 000 caractères à l'envoi.
 */
public class S2CFlux implements CustomPacketPayload {

    public static final Type<S2CFlux> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("holoyoan", "flux"));
    public static final StreamCodec<FriendlyByteBuf, S2CFlux> STREAM_CODEC =
            StreamCodec.ofMember((p, b) -> p.encode(b), S2CFlux::new);

    /**
     * Wire codes stored in type; the server that sends them and EtatClient must agree on them.
     */
    public static final byte DEBUT = 0;
    public static final byte TEXTE = 1;
    public static final byte ETAT = 2;
    public static final byte FIN = 3;
    public static final byte ERREUR = 4;
    public static final byte CONFIRMER = 5;
    public static final byte ACTION = 6;
    public static final byte NOUVELLE = 7;

    /**
     * The fields are public so the receiving side can read them directly.
     */
    public final byte type;
    public final int valeur;
    public final String texte;

    public S2CFlux(byte type, int valeur, String texte) {
        this.type = type;
        this.valeur = valeur;
        // Null text becomes "", so encode can call length() without a check.
        this.texte = texte == null ? "" : texte;
    }

    public S2CFlux(FriendlyByteBuf buf) {
        this.type = buf.readByte();
        this.valeur = buf.readVarInt();
        // The read cap 1 << 18 = 262,144 is far above the 60,000 characters that encode sends.
        this.texte = buf.readUtf(1 << 18);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(type);
        buf.writeVarInt(valeur);
        buf.writeUtf(texte.length() > 60_000 ? texte.substring(0, 60_000) : texte, 1 << 18);
    }

    @Override
    public Type<S2CFlux> type() {
        return TYPE;
    }

    public void handle(final IPayloadContext ctx) {
        EtatClient.recevoir(this);
    }
}
