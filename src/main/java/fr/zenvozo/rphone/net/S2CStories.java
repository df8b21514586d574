/*
 * Server-to-client list of stories to display. Each entry carries the author's display name and
 * head bytes, the image id, the post time, whether the recipient has already seen it, and its view
 * details. StoryService.envoyer builds it and fills the views only for the recipient's own
 * stories; other stories carry an empty list. encode and the buffer constructor must keep the same
 * field order, and handle passes the decoded packet to ClientPhone.recevoirStories on the client
 * thread.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.client.ClientPhone;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Le serveur envoie les stories à afficher. */
public class S2CStories implements CustomPacketPayload {

    public static final Type<S2CStories> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "s2c_stories"));
    public static final StreamCodec<FriendlyByteBuf, S2CStories> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> msg.encode(buf), S2CStories::new);

    /** Une vue : qui a vu, quelle réaction (-1 = vue sans réaction), quand. */
    public record Vue(UUID profil, UUID joueur, String nom, byte[] tete, long quand, int reaction) {}

    /** Une story à afficher, avec son auteur, si elle a déjà été vue et le détail de ses vues. */
    public record Entree(long id, UUID profil, UUID joueur, String nom, byte[] tete,
                         long image, long quand, boolean vue, List<Vue> vues) {}

    public final List<Entree> stories;
    /**
     * Server clock when the packet was built, compared with each story's quand; annonce is the id
     * of a story just posted, and 0 for plain refreshes.
     */
    public final long maintenant;
    public final long annonce;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public S2CStories(List<Entree> stories, long maintenant, long annonce) {
        this.stories = stories;
        this.maintenant = maintenant;
        this.annonce = annonce;
    }

    private static byte[] lireTete(FriendlyByteBuf buf) {
        // Reads a head of at most 256 bytes; an empty array stands for a viewer whose profile no
        // longer exists.
        return buf.readByteArray(256);
    }

    public S2CStories(FriendlyByteBuf buf) {
        this.maintenant = buf.readLong();
        this.annonce = buf.readLong();
        // The story count comes first, so the list can be sized before the loop.
        int n = buf.readVarInt();
        this.stories = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            long id = buf.readLong();
            UUID profil = buf.readUUID();
            UUID joueur = buf.readUUID();
            String nom = buf.readUtf(64);
            byte[] tete = lireTete(buf);
            long image = buf.readLong();
            long quand = buf.readLong();
            boolean vue = buf.readBoolean();
            int nv = buf.readVarInt();
            List<Vue> vues = new ArrayList<>(nv);
            for (int k = 0; k < nv; k++) {
                // Java evaluates arguments left to right, so the reads follow encode's order:
                // profil, joueur, nom, head, quand, reaction.
                vues.add(new Vue(buf.readUUID(), buf.readUUID(), buf.readUtf(64), lireTete(buf),
                        buf.readLong(), buf.readByte()));
            }
            this.stories.add(new Entree(id, profil, joueur, nom, tete, image, quand, vue, vues));
        }
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeLong(this.maintenant);
        buf.writeLong(this.annonce);
        buf.writeVarInt(this.stories.size());
        for (Entree e : this.stories) {
            buf.writeLong(e.id());
            buf.writeUUID(e.profil());
            buf.writeUUID(e.joueur());
            buf.writeUtf(e.nom(), 64);
            buf.writeByteArray(e.tete());
            buf.writeLong(e.image());
            buf.writeLong(e.quand());
            buf.writeBoolean(e.vue());
            buf.writeVarInt(e.vues().size());
            for (Vue v : e.vues()) {
                buf.writeUUID(v.profil());
                buf.writeUUID(v.joueur());
                buf.writeUtf(v.nom(), 64);
                buf.writeByteArray(v.tete());
                buf.writeLong(v.quand());
                // Written as one byte; readByte sign-extends it, so -1 (viewed without reaction)
                // and 0..3 decode unchanged.
                buf.writeByte(v.reaction());
            }
        }
    }

    public void handle(IPayloadContext ctx) {
        // The handler of a client-bound payload only runs on the client.
        ctx.enqueueWork(() -> ClientPhone.recevoirStories(this));
    }
}
