/*
 * Carries, from server to client, an entity's network id and a boolean that marks whether the caca
 * state is on or off for that entity. The codec writes the id as a VarInt and then the boolean.
 * The reading constructor reads them back in the same order. handle queues ClientCaca.mettre so it
 * runs on the client's main thread.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.client.ClientCaca;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Serveur → client : état caca (actif ou non) d'une entité. */
public class S2CCaca implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<S2CCaca> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "s2c_caca"));
    public static final StreamCodec<FriendlyByteBuf, S2CCaca> STREAM_CODEC =
            StreamCodec.of((buf, m) -> m.encode(buf), S2CCaca::new);

    public final int entite;
    public final boolean actif;

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public S2CCaca(int entite, boolean actif) { this.entite = entite; this.actif = actif; }

    public S2CCaca(FriendlyByteBuf buf) { this.entite = buf.readVarInt(); this.actif = buf.readBoolean(); }

    /**
     * The write order must stay in step with the reading constructor above.
     */
    public void encode(FriendlyByteBuf buf) { buf.writeVarInt(entite); buf.writeBoolean(actif); }

    public void handle(IPayloadContext ctx) {
        // enqueueWork moves the call off the network thread and onto the main thread.
        ctx.enqueueWork(() -> ClientCaca.mettre(entite, actif));
    }
}
