/*
 * Applies one dating-app action from a phone to the shared PhoneData: saving a bio, liking a
 * player, or passing on one. The codec sends action as a single byte, then the target UUID, then
 * the text capped at 120 characters. After any action, including an unrecognised code, the handler
 * marks the data dirty and broadcasts the love state to the server.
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

/** Une action Talc Love : « J'aime » (target = joueur), « Passer », ou enregistrer sa bio (text = nom|tête|bio). */
public class C2SLove implements CustomPacketPayload {

    public static final Type<C2SLove> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "c2s_love"));
    public static final StreamCodec<FriendlyByteBuf, C2SLove> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> msg.encode(buf), C2SLove::new);

    /**
     * These are the wire values of action. They travel as one signed byte, so any new code must
     * stay within -128..127.
     */
    public static final int LIKE = 0, PASS = 1, BIO = 2;

    public final int action;
    public final UUID target;
    public final String text;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public C2SLove(int action, UUID target, String text) {
        this.action = action;
        // A null target is replaced so that writeUUID always has a value. BIO never reads target.
        this.target = target == null ? new UUID(0, 0) : target;
        this.text = text == null ? "" : text;
    }

    public C2SLove(FriendlyByteBuf buf) {
        this.action = buf.readByte();
        this.target = buf.readUUID();
        this.text = buf.readUtf(120);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(action);
        buf.writeUUID(target);
        buf.writeUtf(text, 120);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            if (player == null || player.getServer() == null) {
                return;
            }
            PhoneData data = PhoneData.get(player.getServer());
            UUID me = player.getUUID();
            if (action == BIO) {
                // The limit of -1 keeps trailing empty fields, so the positions stay aligned. For
                // example, "Alex||" splits into ["Alex","",""] rather than ["Alex"].
                String[] parts = text.split("\\|", -1);
                String name = parts.length > 0 ? parts[0].trim() : "";
                // After trimming, head keeps only letters, digits and underscores, then is cut to
                // 16 characters. For example, " Steve-01 " becomes "Steve01".
                String head = parts.length > 1 ? parts[1].trim().replaceAll("[^A-Za-z0-9_]", "") : "";
                String bio = parts.length > 2 ? parts[2].trim() : "";
                if (name.length() > 24) name = name.substring(0, 24);
                if (head.length() > 16) head = head.substring(0, 16);
                if (bio.length() > 90) bio = bio.substring(0, 90);
                // No field can contain '|' after the split, and any fourth field is dropped. The
                // stored string therefore always has exactly three fields: name capped at 24, head
                // at 16 and bio at 90.
                data.loveBios().put(me, name + "|" + head + "|" + bio);
            } else if (action == LIKE && !target.equals(me)) {
                data.loveLikesOf(me).add(target);
                // The like is added before this check, so a match is detected only by whoever
                // completes the pair. The other player is notified only if currently online.
                if (data.loveLikesOf(target).contains(me)) { // c'est un match
                    Net.notifyPlayer(player, "TalcLove", "C'est un MATCH avec " + Net.nameOf(player.getServer(), target) + " !");
                    ServerPlayer other = player.getServer().getPlayerList().getPlayer(target);
                    if (other != null) {
                        Net.notifyPlayer(other, "TalcLove", "C'est un MATCH avec " + Net.nameOf(player.getServer(), me) + " !");
                    }
                }
            } else if (action == PASS) {
                // PASS removes any earlier like of the target. If there was none, nothing changes.
                data.loveLikesOf(me).remove(target);
            }
            data.setDirty();
            Net.broadcastLove(player.getServer());
        });
    }
}
