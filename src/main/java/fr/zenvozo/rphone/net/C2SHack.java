/*
 * Carries a phone "hack" request from client to server as an action string, a target UUID and free
 * text. encode writes them in that order and the buffer constructor reads them back in the same
 * order. On receipt, handle queues a call to HackService.handle with the sending player.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.server.HackService;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Requête "hack" du joueur depuis le téléphone.
 */
public class C2SHack implements CustomPacketPayload {
    public static final Type<C2SHack> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "c2s_hack"));
    public static final StreamCodec<FriendlyByteBuf, C2SHack> STREAM_CODEC = StreamCodec.of((buf, msg) -> msg.encode(buf), C2SHack::new);

    public final String action;
    public final UUID target;
    public final String text;

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public C2SHack(String action, UUID target, String text) {
        this.action = action;
        // A null target or text is replaced with a non-null default, so encode can always write
        // all three fields.
        this.target = target != null ? target : new UUID(0, 0);
        this.text = text != null ? text : "";
    }

    public C2SHack(FriendlyByteBuf buf) {
        // The caps of 32 and 256 characters and the field order must match encode exactly, or the
        // server reads the wrong bytes.
        this.action = buf.readUtf(32);
        this.target = buf.readUUID();
        this.text = buf.readUtf(256);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(action, 32);
        buf.writeUUID(target);
        buf.writeUtf(text, 256);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The lambda runs later on the main thread; a missing player or server ends the
            // request silently.
            ServerPlayer sp = (ServerPlayer) ctx.player();
            if (sp == null) return;
            if (sp.getServer() == null) return;
            HackService.handle(sp, action, target, text);
        });
    }
}
