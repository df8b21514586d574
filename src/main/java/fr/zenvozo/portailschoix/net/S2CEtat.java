/*
 * Tells a client about a visual state of an entity: its id, a kind code (GLACON, BALLON or
 * FANTOME) and a tick count, each written as a var-int. On receipt the handler queues a call to
 * ClientEtats.recu with the three values.
 */
package fr.zenvozo.portailschoix.net;

import fr.zenvozo.portailschoix.client.ClientEtats;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Serveur → client : état visuel d'une entité, identifiée par {@code entite}, de sorte {@code sorte}.
 */
public record S2CEtat(int entite, int sorte, int ticks) implements CustomPacketPayload {

    /** Sorte « glaçon ». */
    public static final int GLACON = 0;
    /** Sorte « ballon ». */
    public static final int BALLON = 1;
    /** Sorte « fantôme ». */
    public static final int FANTOME = 2;

    public static final CustomPacketPayload.Type<S2CEtat> TYPE = Net.type("s2c_etat");

    public static final StreamCodec<FriendlyByteBuf, S2CEtat> STREAM_CODEC = CustomPacketPayload.codec(
            (m, b) -> encode(m, b),
            b -> decode(b));

    @Override
    public CustomPacketPayload.Type<S2CEtat> type() {
        return TYPE;
    }

    public static void encode(S2CEtat m, FriendlyByteBuf b) {
        // Var-ints keep small ids, kinds and tick counts to one or two bytes. A negative value
        // would take five bytes.
        b.writeVarInt(m.entite());
        b.writeVarInt(m.sorte());
        b.writeVarInt(m.ticks());
    }

    public static S2CEtat decode(FriendlyByteBuf b) {
        // Reads the three var-ints in the order encode writes them: entity, kind, ticks.
        return new S2CEtat(b.readVarInt(), b.readVarInt(), b.readVarInt());
    }

    public static void handle(S2CEtat m, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientEtats.recu(m.entite(), m.sorte(), m.ticks()));
    }
}
