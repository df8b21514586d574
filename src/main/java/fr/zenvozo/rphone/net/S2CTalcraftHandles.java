/*
 * Sends the client two lookup tables of handle strings, one keyed by account UUID and one keyed by
 * a long identifier. encode writes the UUID table as a VarInt count plus UUID/handle pairs, then
 * writes the long table the same way with 8-byte keys. The buffer constructor reads the two
 * sections in that order, so the sections cannot be swapped on one side alone. handle clears and
 * refills ClientPhone.TALCRAFT_HANDLES and ClientPhone.TWEET_HANDLES on the client main thread.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.client.ClientPhone;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Le serveur envoie ses HANDLES @ :
 *  - {@link #handles} : par UUID de compte.
 *  - {@link #tweetHandles} : par identifiant numérique.
 * Le client remplace les deux tables à la réception.
 */
public class S2CTalcraftHandles implements CustomPacketPayload {

    public static final Type<S2CTalcraftHandles> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "s2c_talcraft_handles"));
    public static final StreamCodec<FriendlyByteBuf, S2CTalcraftHandles> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> new S2CTalcraftHandles(buf)
    );

    public final Map<UUID, String> handles;
    public final Map<Long, String> tweetHandles;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public S2CTalcraftHandles(Map<UUID, String> handles, Map<Long, String> tweetHandles) {
        this.handles = handles;
        this.tweetHandles = tweetHandles;
    }

    public S2CTalcraftHandles(FriendlyByteBuf buf) {
        // Each section has its own count, so an empty UUID table is written as a single zero count
        // and the reader moves straight on to the long table.
        int count = buf.readVarInt();
        this.handles = new HashMap<>();
        for (int i = 0; i < count; i++) {
            handles.put(buf.readUUID(), buf.readUtf(32));
        }
        int tweets = buf.readVarInt();
        this.tweetHandles = new HashMap<>();
        for (int i = 0; i < tweets; i++) {
            tweetHandles.put(buf.readLong(), buf.readUtf(32));
        }
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(handles.size());
        for (Map.Entry<UUID, String> e : handles.entrySet()) {
            buf.writeUUID(e.getKey());
            // Handles are not truncated, so any handle over 32 chars makes writeUtf throw.
            buf.writeUtf(e.getValue(), 32);
        }
        buf.writeVarInt(tweetHandles.size());
        for (Map.Entry<Long, String> e : tweetHandles.entrySet()) {
            buf.writeLong(e.getKey());
            buf.writeUtf(e.getValue(), 32);
        }
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ClientPhone.TALCRAFT_HANDLES.clear();
            ClientPhone.TALCRAFT_HANDLES.putAll(handles);
            ClientPhone.TWEET_HANDLES.clear();
            ClientPhone.TWEET_HANDLES.putAll(tweetHandles);
        });
    }
}
