package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.server.StoryService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Le joueur interagit avec une story : voir / réagir / retirer / répondre. */
public class C2SStory {

    public static final int VOIR = 0;
    public static final int REAGIR = 1;
    public static final int RETIRER = 2;
    public static final int REPONDRE = 3;

    public final int action;
    public final long id;
    public final int reaction; // pour REAGIR, 0..REACTIONS-1
    public final String texte; // pour REPONDRE

    public C2SStory(int action, long id, int reaction, String texte) {
        this.action = action;
        this.id = id;
        this.reaction = reaction;
        // Null text becomes "", so encode never has to handle null.
        this.texte = texte == null ? "" : texte;
    }

    public C2SStory(FriendlyByteBuf buf) {
        this.action = buf.m_130242_();
        this.id = buf.readLong();
        this.reaction = buf.m_130242_();
        // The 256 read limit must stay equal to the limit used in encode.
        this.texte = buf.m_130136_(256);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(this.action);
        buf.writeLong(this.id);
        buf.m_130130_(this.reaction);
        // Longer text is cut to 256 characters instead of being sent whole.
        buf.m_130072_(this.texte.length() > 256 ? this.texte.substring(0, 256) : this.texte, 256);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The action runs later on the work queue. A packet without a sender player is dropped.
        ctx.get().enqueueWork(() -> {
            ServerPlayer p = ctx.get().getSender();
            if (p != null) {
                StoryService.action(p, this);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
