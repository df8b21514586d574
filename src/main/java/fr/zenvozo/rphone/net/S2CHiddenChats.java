/*
 * Sends the list of hidden group keys to the client. The wire form is a VarInt count followed by
 * each key, capped at 128 characters. The decoded list goes to ClientPhone.onHiddenChats on the
 * client main thread.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.client.ClientPhone;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Liste des groupes cachés propres au joueur.
 */
public class S2CHiddenChats implements CustomPacketPayload {
    public static final Type<S2CHiddenChats> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "s2c_hidden_chats"));
    public static final StreamCodec<FriendlyByteBuf, S2CHiddenChats> STREAM_CODEC = StreamCodec.of((buf, msg) -> msg.encode(buf), S2CHiddenChats::new);

    public final List<String> keys;

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * The list is kept by reference, not copied, so changes made to it before encoding show up in
     * the packet.
     */
    public S2CHiddenChats(List<String> keys) { this.keys = keys; }

    public S2CHiddenChats(FriendlyByteBuf buf) {
        // The count read first sizes the list. An empty list travels as count 0 and decodes to an
        // empty list.
        int n = buf.readVarInt();
        this.keys = new ArrayList<>(n);
        for (int i = 0; i < n; i++) keys.add(buf.readUtf(128));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(keys.size());
        for (String k : keys) buf.writeUtf(k, 128);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientPhone.onHiddenChats(this));
    }
}
