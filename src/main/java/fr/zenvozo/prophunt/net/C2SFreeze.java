package fr.zenvozo.prophunt.net;

import fr.zenvozo.prophunt.PropHunt;
import fr.zenvozo.prophunt.server.DisguiseService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Client tells the server its prop froze at x/y/z (the server then spawns the solid collider there),
 * or unfroze (frozen false; the position is then unused).
 */
public class C2SFreeze implements CustomPacketPayload {
    public static final Type<C2SFreeze> TYPE = new Type<>(PropHunt.id("c2s_freeze"));

    public static final StreamCodec<FriendlyByteBuf, C2SFreeze> CODEC =
            StreamCodec.of((buf, msg) -> msg.encode(buf), C2SFreeze::new);

    public final boolean frozen;
    public final double x;
    public final double y;
    public final double z;

    public C2SFreeze(boolean frozen, double x, double y, double z) {
        this.frozen = frozen;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public C2SFreeze(FriendlyByteBuf buf) {
        // Same order as encode.
        this(buf.readBoolean(), buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(frozen);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
    }

    public void handle(ServerPlayer player) {
        DisguiseService.setFrozen(player, frozen, x, y, z);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
