/*
 * Carries one numbered slice of a binary plan from server to client. The codec writes the plan id,
 * the slice index and the slice count as varints, then a length-prefixed byte array, and the
 * buffer constructor reads them back in that same order. On receipt, handle does not run
 * ClientPaquets.partie on the network thread: it queues the call on the context's work queue.
 */
package fr.zenvozo.amelioration.net;

import fr.zenvozo.amelioration.Amelioration;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Une tranche binaire du plan de la partie, envoyée aux clients. */
public class S2CPlanPartie implements CustomPacketPayload {

    public static final Type<S2CPlanPartie> TYPE = new Type<>(Amelioration.id("s2c_plan_partie"));
    /**
     * StreamCodec.of takes the encoder first and the decoder second, and the buffer constructor
     * serves as the decoder.
     */
    public static final StreamCodec<FriendlyByteBuf, S2CPlanPartie> STREAM_CODEC =
            StreamCodec.of((buf, m) -> m.encode(buf), S2CPlanPartie::new);

    /** Plan concerné. */
    public final int id;
    /** Rang de cette tranche et nombre total de tranches du plan. */
    public final int index, total;
    public final byte[] donnees;

    public S2CPlanPartie(int id, int index, int total, byte[] donnees) {
        this.id = id; this.index = index; this.total = total; this.donnees = donnees;
    }

    public S2CPlanPartie(FriendlyByteBuf buf) {
        this.id = buf.readVarInt();
        this.index = buf.readVarInt();
        this.total = buf.readVarInt();
        // Reading refuses an array longer than 1048576 bytes, so every slice the sender builds
        // must stay within that size or decoding fails on the client.
        this.donnees = buf.readByteArray(1048576);
    }

    /**
     * The field order must match the buffer constructor exactly, because varints carry no field
     * tags.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(id);
        buf.writeVarInt(index);
        buf.writeVarInt(total);
        buf.writeByteArray(donnees);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientPaquets.partie(this));
    }
}
