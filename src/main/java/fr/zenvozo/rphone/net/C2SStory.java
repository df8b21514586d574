/*
 * Client-to-server request for one story action (view, react, remove or reply), carrying the story
 * id, a reaction index and a reply text. The buffer constructor reads the fields in exactly the
 * order encode writes them. handle queues StoryService.action on the server thread with the
 * sending player. Every field is sent whatever the action, and StoryService reads only the one
 * that action needs.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.server.StoryService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Le joueur interagit avec une story : voir / réagir / retirer / répondre. */
public class C2SStory implements CustomPacketPayload {

    public static final Type<C2SStory> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "c2s_story"));
    public static final StreamCodec<FriendlyByteBuf, C2SStory> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> msg.encode(buf), C2SStory::new);

    /**
     * Action codes matched by StoryService.action's switch; any other value falls to its empty
     * default.
     */
    public static final int VOIR = 0;
    public static final int REAGIR = 1;
    public static final int RETIRER = 2;
    public static final int REPONDRE = 3;

    public final int action;
    public final long id;
    public final int reaction; // pour REAGIR, 0..REACTIONS-1
    public final String texte; // pour REPONDRE

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public C2SStory(int action, long id, int reaction, String texte) {
        this.action = action;
        this.id = id;
        this.reaction = reaction;
        // A null text becomes empty, so encode can call length safely.
        this.texte = texte == null ? "" : texte;
    }

    public C2SStory(FriendlyByteBuf buf) {
        this.action = buf.readVarInt();
        this.id = buf.readLong();
        this.reaction = buf.readVarInt();
        // The 256 cap on read matches the truncation in encode.
        this.texte = buf.readUtf(256);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(this.action);
        buf.writeLong(this.id);
        buf.writeVarInt(this.reaction);
        // Cuts the text to 256 characters so it stays within the limit passed to writeUtf and the
        // limit the reader enforces.
        buf.writeUtf(this.texte.length() > 256 ? this.texte.substring(0, 256) : this.texte, 256);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // A client-bound player is cast to ServerPlayer because this payload is handled on the
            // server.
            ServerPlayer p = (ServerPlayer) ctx.player();
            if (p != null) {
                StoryService.action(p, this);
            }
        });
    }
}
