/*
 * Carries a phone call command from a client and applies it on the server. The action code picks a
 * path: CALL checks both players and starts a call in CallManager, ACCEPT looks up the sender's
 * peer, and HANGUP ends the call. Each path then reports the new state to the players involved as
 * an S2CCallState sent through Net. Call pairing lives in CallManager and profile names in
 * PhoneData.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.data.CallManager;
import fr.zenvozo.rphone.data.PhoneData;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class C2SCallAction implements CustomPacketPayload {
    public static final Type<C2SCallAction> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "c2s_call_action"));
    public static final StreamCodec<FriendlyByteBuf, C2SCallAction> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf), C2SCallAction::new);

    public static final int CALL = 0; // mon profil actif appelle un joueur
    public static final int ACCEPT = 1; // j'accepte l'appel entrant en cours
    public static final int HANGUP = 2; // je raccroche / j'annule

    public final int action;
    public final UUID target; // joueur cible (pour CALL)
    public final UUID targetProfile; // profil cible choisi (nullable)

    public C2SCallAction(int action, UUID target) {
        this(action, target, null);
    }

    public C2SCallAction(int action, UUID target, UUID targetProfile) {
        this.action = action;
        // A null target is replaced by a fixed UUID so encode can always write one, and the
        // decoder never yields null here.
        this.target = target == null ? new UUID(0, 0) : target;
        this.targetProfile = targetProfile;
    }

    public C2SCallAction(FriendlyByteBuf buf) {
        this.action = buf.readVarInt();
        this.target = buf.readUUID();
        this.targetProfile = buf.readBoolean() ? buf.readUUID() : null;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Writes the action, the target, then a presence flag and the optional profile UUID; the
     * FriendlyByteBuf constructor reads the same fields in the same order.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(action);
        buf.writeUUID(target);
        buf.writeBoolean(targetProfile != null);
        if (targetProfile != null) buf.writeUUID(targetProfile);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            if (player == null || player.getServer() == null) return;
            UUID me = player.getUUID();
            PlayerList list = player.getServer().getPlayerList();
            switch (action) {
                case CALL -> {
                    // The target must be online. If it is offline or either side is already busy,
                    // the caller is sent state 0 and no call is recorded.
                    ServerPlayer other = list.getPlayer(target);
                    // inexistant / occupé => on ne démarre pas
                    if (other == null || CallManager.isBusy(me) || CallManager.isBusy(target)) {
                        Net.toPlayer(player, new S2CCallState(0, null, "", ""));
                        return;
                    }
                    CallManager.start(me, target);
                    PhoneData data = PhoneData.get(player.getServer());
                    PhoneData.Profile mine = data.activeProfile(me, player.getGameProfile().getName());
                    PhoneData.Profile theirs = targetProfile == null ? null : data.profile(targetProfile);
                    String myWho = mine == null ? "" : mine.name;
                    String theirWho = theirs == null ? "" : theirs.name;
                    // l'appelant passe en appel sortant ; le destinataire voit l'appel entrant
                    Net.toPlayer(player, new S2CCallState(1, target, theirWho, myWho));
                    // Each side receives the other player's UUID and the far side's name first.
                    // With caller profile A and chosen profile B, the caller gets (1, target, B,
                    // A) and the target gets (2, me, A, B).
                    Net.toPlayer(other, new S2CCallState(2, me, myWho, theirWho));
                }
                case ACCEPT -> {
                    UUID peer = CallManager.peerOf(me);
                    // Accepting with no peer in CallManager does nothing. An offline peer is
                    // skipped, but the accepting player still receives state 3.
                    if (peer == null) return;
                    ServerPlayer other = list.getPlayer(peer);
                    // les deux passent en connecté ; chacun connaît son pair
                    Net.toPlayer(player, new S2CCallState(3, peer, "", ""));
                    if (other != null) Net.toPlayer(other, new S2CCallState(3, me, "", ""));
                }
                case HANGUP -> {
                    // The peer is captured before end so the other side can still be told once the
                    // call is torn down; the sender always receives state 0, even with no call.
                    UUID peer = CallManager.peerOf(me);
                    CallManager.end(me);
                    Net.toPlayer(player, new S2CCallState(0, null, "", ""));
                    if (peer != null) {
                        ServerPlayer other = list.getPlayer(peer);
                        if (other != null) Net.toPlayer(other, new S2CCallState(0, null, "", ""));
                    }
                }
                default -> {}
            }
        });
    }
}
