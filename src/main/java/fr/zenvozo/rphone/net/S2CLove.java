/*
 * Carries the client's full dating state: a bio for each player UUID, the set of players the
 * recipient liked, and the set of matches. encode writes three VarInt-counted sections in that
 * order and the buffer constructor reads them back in the same order. handle replaces, rather than
 * merges, the three ClientPhone collections on the game thread, so anything the client held before
 * is dropped.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.client.ClientPhone;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Dating state push: bios + own likes + matches. */
public class S2CLove implements CustomPacketPayload {
    public static final Type<S2CLove> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "s2c_love"));

    public static final StreamCodec<FriendlyByteBuf, S2CLove> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> new S2CLove(buf)
    );

    public final Map<UUID, String> bios;
    public final Set<UUID> myLikes;
    public final Set<UUID> matches;

    public S2CLove(Map<UUID, String> bios, Set<UUID> myLikes, Set<UUID> matches) {
        this.bios = bios;
        this.myLikes = myLikes;
        this.matches = matches;
    }

    public S2CLove(FriendlyByteBuf buf) {
        int n = buf.readVarInt();
        this.bios = new HashMap<>();
        // Bios are capped at 120 characters on both sides, and a repeated UUID keeps only the last
        // bio read.
        for (int i = 0; i < n; i++) bios.put(buf.readUUID(), buf.readUtf(120));
        int l = buf.readVarInt();
        this.myLikes = new HashSet<>();
        for (int i = 0; i < l; i++) myLikes.add(buf.readUUID());
        int m = buf.readVarInt();
        this.matches = new HashSet<>();
        for (int i = 0; i < m; i++) matches.add(buf.readUUID());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(bios.size());
        // Map and set iteration order is not kept on the wire; the receiver rebuilds them as a
        // HashMap and HashSets.
        for (var e : bios.entrySet()) { buf.writeUUID(e.getKey()); buf.writeUtf(e.getValue(), 120); }
        buf.writeVarInt(myLikes.size());
        for (UUID id : myLikes) buf.writeUUID(id);
        buf.writeVarInt(matches.size());
        for (UUID id : matches) buf.writeUUID(id);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Each collection is cleared before it is refilled, so an empty payload leaves the
            // client with no bios, likes or matches.
            ClientPhone.LOVE_BIOS.clear();
            ClientPhone.LOVE_BIOS.putAll(bios);
            ClientPhone.LOVE_LIKES.clear();
            ClientPhone.LOVE_LIKES.addAll(myLikes);
            ClientPhone.LOVE_MATCHES.clear();
            ClientPhone.LOVE_MATCHES.addAll(matches);
        });
    }
}
