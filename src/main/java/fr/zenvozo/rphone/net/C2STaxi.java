/*
 * Client-to-server payload for the taxi app: an action byte plus a UUID. CALL passes the UUID to
 * TaxiService.call. CALL_PLACE carries an integer place id in the UUID's low 64 bits, cut to int
 * by the handler. BOARD ignores the UUID. Any other action value is ignored.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.server.TaxiService;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Action de l'appli Taxi. action : 0 CALL(target), 1 BOARD, 2 CALL_PLACE(id via target.leastSig). */
public class C2STaxi implements CustomPacketPayload {

    public static final Type<C2STaxi> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "c2s_taxi"));
    public static final StreamCodec<FriendlyByteBuf, C2STaxi> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> msg.encode(buf), C2STaxi::new);

    public static final int CALL = 0;
    public static final int BOARD = 1;
    public static final int CALL_PLACE = 2;

    public final int action;
    public final UUID target;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public C2STaxi(int action, UUID target) {
        this.action = action;
        // A null target becomes a UUID made of two zero longs, so encode always has a UUID to
        // write.
        this.target = target == null ? new UUID(0L, 0L) : target;
    }

    public C2STaxi(FriendlyByteBuf buf) {
        // Same order as encode: one byte, then the UUID.
        this.action = buf.readByte();
        this.target = buf.readUUID();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(action);
        buf.writeUUID(target);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            if (player == null) return;
            // For CALL_PLACE, place id 7 sent as new UUID(0, 7) comes back from
            // getLeastSignificantBits as 7; the int cast keeps only the low 32 bits.
            if (action == CALL) TaxiService.call(player, target);
            else if (action == CALL_PLACE) TaxiService.callPlace(player, (int) target.getLeastSignificantBits());
            else if (action == BOARD) TaxiService.board(player);
        });
    }
}
