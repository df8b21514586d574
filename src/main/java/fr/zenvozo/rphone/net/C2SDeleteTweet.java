/*
 * Carries a tweet deletion from a client and applies it on the server. PhoneData.removeTweet
 * decides whether the tweet goes, given the sender and whether they hold permission level 2. On
 * success every online player is sent an S2CDeleteTweet with the same id.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.data.PhoneData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Supprime un tweet (auteur ou opérateur) puis le purge chez tous les clients. */
public class C2SDeleteTweet implements CustomPacketPayload {
    public static final Type<C2SDeleteTweet> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "c2s_delete_tweet"));
    public static final StreamCodec<FriendlyByteBuf, C2SDeleteTweet> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf), C2SDeleteTweet::new);

    /**
     * The tweet id is the only field on the wire and is written as a plain long.
     */
    public final long messageId;

    public C2SDeleteTweet(long messageId) {
        this.messageId = messageId;
    }

    public C2SDeleteTweet(FriendlyByteBuf buf) {
        this.messageId = buf.readLong();
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeLong(messageId);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            if (player == null || player.getServer() == null) return;
            PhoneData data = PhoneData.get(player.getServer());
            // Opérateur = permissions de niveau 2.
            boolean force = player.hasPermissions(2);
            // No chat access check happens here; removeTweet alone decides, and a refusal sends
            // nothing, not even to the sender.
            if (!data.removeTweet(messageId, player.getUUID(), force)) return; // pas l'auteur / introuvable
            // One payload instance is built and reused for every player.
            S2CDeleteTweet out = new S2CDeleteTweet(messageId);
            for (ServerPlayer p : player.getServer().getPlayerList().getPlayers()) Net.toPlayer(p, out);
        });
    }
}
