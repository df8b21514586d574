/*
 * Carries a one-byte rotation direction from client to server. The codec writes it through encode
 * and reads it back through the buffer constructor, and on the server handle passes the decoded
 * value to DisguiseService.rotate.
 */
package fr.zenvozo.prophunt.net;

import fr.zenvozo.prophunt.PropHunt;
import fr.zenvozo.prophunt.server.DisguiseService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Client asks to rotate its disguise; dir is sent as -1 or +1. */
public class C2SRotate implements CustomPacketPayload {
    public static final Type<C2SRotate> TYPE = new Type<>(PropHunt.id("c2s_rotate"));

    public static final StreamCodec<FriendlyByteBuf, C2SRotate> CODEC =
            StreamCodec.of((buf, msg) -> msg.encode(buf), C2SRotate::new);

    public final int dir;

    public C2SRotate(int dir) {
        this.dir = dir;
    }

    public C2SRotate(FriendlyByteBuf buf) {
        // readByte returns the signed byte written by encode, so after decoding dir is -1 or 1.
        this.dir = buf.readByte();
    }

    public void encode(FriendlyByteBuf buf) {
        // Any positive dir is sent as 1, and zero or any negative value as -1, so a dir of 0 still
        // rotates one way.
        buf.writeByte(dir > 0 ? 1 : -1);
    }

    public void handle(ServerPlayer player) {
        DisguiseService.rotate(player, dir);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
