/*
 * Carries a call-state update from server to client: an int state, the other party's UUID and two
 * display names. STREAM_CODEC writes through encode and reads through the buffer constructor,
 * which must read the fields in the same order encode writes them. handle then passes the decoded
 * payload to ClientPhone.onCallState on the game thread.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.client.ClientPhone;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Call-state push to the client. */
public class S2CCallState implements CustomPacketPayload {
    public static final Type<S2CCallState> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("rphone", "s2c_call_state"));

    public static final StreamCodec<FriendlyByteBuf, S2CCallState> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf), buf -> new S2CCallState(buf));

    public final int state;
    public final UUID peer;        // the other party
    public final String peerName;  // name of the other party
    public final String myName;    // name of the recipient

    /**
     * Shorthand for updates that carry no names; both names become empty strings.
     */
    public S2CCallState(int state, UUID peer) { this(state, peer, "", ""); }

    public S2CCallState(int state, UUID peer, String peerName, String myName) {
        this.state = state;
        // Nulls are replaced here so encode never hands null to the buffer writers.
        this.peer = peer == null ? new UUID(0, 0) : peer;
        this.peerName = peerName == null ? "" : peerName;
        this.myName = myName == null ? "" : myName;
    }

    public S2CCallState(FriendlyByteBuf buf) {
        this.state = buf.readVarInt();
        this.peer = buf.readUUID();
        // Both names are capped at 64 characters on read and on write, so a longer name fails when
        // encoded rather than arriving truncated.
        this.peerName = buf.readUtf(64);
        this.myName = buf.readUtf(64);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(state);
        buf.writeUUID(peer);
        buf.writeUtf(peerName, 64);
        buf.writeUtf(myName, 64);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientPhone.onCallState(this));
    }
}
