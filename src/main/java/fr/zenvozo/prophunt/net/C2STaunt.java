package fr.zenvozo.prophunt.net;

import fr.zenvozo.prophunt.PropHunt;
import fr.zenvozo.prophunt.server.DisguiseService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Client asks its prop to play a taunt sound; the server keeps its own cooldown. Carries nothing. */
public class C2STaunt implements CustomPacketPayload {
    public static final Type<C2STaunt> TYPE = new Type<>(PropHunt.id("c2s_taunt"));

    public static final StreamCodec<FriendlyByteBuf, C2STaunt> CODEC =
            StreamCodec.of((buf, msg) -> msg.encode(buf), C2STaunt::new);

    public C2STaunt() {
    }

    public C2STaunt(FriendlyByteBuf buf) {
        this();
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public void handle(ServerPlayer player) {
        DisguiseService.taunt(player);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
