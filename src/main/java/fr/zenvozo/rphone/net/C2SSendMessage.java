/*
 * Posts text from a client into a chat. The text is trimmed and empty text is dropped. The sender
 * must pass canAccess on the key. The message is then stored with the server's current time, and
 * one S2CMessage is built. For the talcraft feed, the author's handle is fixed on the message,
 * handles are broadcast, and the message goes to every online player. For other chats, players the
 * sender is newly revealed to get fresh profiles, then each online participant gets the message.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.data.PhoneData;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class C2SSendMessage implements CustomPacketPayload {
    public static final Type<C2SSendMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "c2s_send_message"));
    public static final StreamCodec<FriendlyByteBuf, C2SSendMessage> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf), C2SSendMessage::new);

    public final String chatKey;
    public final String text;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public C2SSendMessage(String chatKey, String text) {
        this.chatKey = chatKey;
        this.text = text;
    }

    public C2SSendMessage(FriendlyByteBuf buf) {
        chatKey = buf.readUtf(128);
        text = buf.readUtf(512);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(chatKey, 128);
        buf.writeUtf(text, 512);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer sender = (ServerPlayer) ctx.player();
            if (sender == null || sender.getServer() == null) return;
            String cleanText = text.trim();
            if (cleanText.isEmpty()) return;

            PhoneData data = PhoneData.get(sender.getServer());
            // contrôle d'accès : on ne peut pas écrire dans la conversation d'un autre
            if (!data.canAccess(sender.getUUID(), chatKey)) return;

            // One timestamp is used for both the stored message and the packet, so clients see the
            // same time the server keeps.
            long now = System.currentTimeMillis();
            PhoneData.Message message = data.addMessage(chatKey, sender.getUUID(), cleanText, now);
            S2CMessage packet = new S2CMessage(chatKey, message.id(), sender.getUUID(), cleanText, now, 0L);

            if ("talcraft".equals(chatKey)) {
                // tweet public : handle de l'auteur figé sur le tweet, envoyé à tous les joueurs
                data.setTweetHandle(message.id(), data.talcraftHandles().get(sender.getUUID()));
                Net.broadcastTalcraftHandles(sender.getServer());
                for (ServerPlayer target : sender.getServer().getPlayerList().getPlayers()) {
                    Net.toPlayer(target, packet);
                }
                return;
            }

            // ceux à qui l'expéditeur se révèle reçoivent les profils à jour
            for (java.util.UUID revealed : data.revealSender(chatKey, sender.getUUID())) {
                ServerPlayer target = sender.getServer().getPlayerList().getPlayer(revealed);
                if (target != null) Net.sendProfiles(target);
            }
            for (UUID participant : data.participants(chatKey)) {
                ServerPlayer target = sender.getServer().getPlayerList().getPlayer(participant);
                // Offline participants get no packet, but the message is already stored for them.
                if (target != null) Net.toPlayer(target, packet);
            }
        });
    }
}
