package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.client.ClientPhone;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Le serveur envoie les stories à afficher. */
public class S2CStories {

    /** Une vue : qui a vu, quelle réaction (-1 = vue sans réaction), quand. */
    public record Vue(UUID profil, UUID joueur, String nom, byte[] tete, long quand, int reaction) {}

    /** Une story à afficher, avec son auteur, si elle a déjà été vue et le détail de ses vues. */
    public record Entree(long id, UUID profil, UUID joueur, String nom, byte[] tete,
                         long image, long quand, boolean vue, List<Vue> vues) {}

    public final List<Entree> stories;
    public final long maintenant;
    public final long annonce;

    public S2CStories(List<Entree> stories, long maintenant, long annonce) {
        this.stories = stories;
        this.maintenant = maintenant;
        this.annonce = annonce;
    }

    private static byte[] lireTete(FriendlyByteBuf buf) {
        return buf.m_130101_(256);
    }

    /**
     * Fields are read in exactly the order encode writes them: time, announce, story count, then
     * each story with its views. A change on one side must be made on the other.
     */
    public S2CStories(FriendlyByteBuf buf) {
        this.maintenant = buf.readLong();
        this.annonce = buf.readLong();
        int n = buf.m_130242_();
        this.stories = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            long id = buf.readLong();
            UUID profil = buf.m_130259_();
            UUID joueur = buf.m_130259_();
            // The 64 limit matches the name length produced by StoryService.nomPour.
            String nom = buf.m_130136_(64);
            byte[] tete = lireTete(buf);
            long image = buf.readLong();
            long quand = buf.readLong();
            boolean vue = buf.readBoolean();
            int nv = buf.m_130242_();
            List<Vue> vues = new ArrayList<>(nv);
            for (int k = 0; k < nv; k++) {
                // Java evaluates arguments left to right, which follows the write order: profile,
                // player, name, head, time, reaction.
                vues.add(new Vue(buf.m_130259_(), buf.m_130259_(), buf.m_130136_(64), lireTete(buf),
                        buf.readLong(), buf.readByte()));
            }
            this.stories.add(new Entree(id, profil, joueur, nom, tete, image, quand, vue, vues));
        }
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeLong(this.maintenant);
        buf.writeLong(this.annonce);
        buf.m_130130_(this.stories.size());
        for (Entree e : this.stories) {
            buf.writeLong(e.id());
            buf.m_130077_(e.profil());
            buf.m_130077_(e.joueur());
            buf.m_130072_(e.nom(), 64);
            buf.m_130087_(e.tete());
            buf.writeLong(e.image());
            buf.writeLong(e.quand());
            buf.writeBoolean(e.vue());
            buf.m_130130_(e.vues().size());
            for (Vue v : e.vues()) {
                buf.m_130077_(v.profil());
                buf.m_130077_(v.joueur());
                buf.m_130072_(v.nom(), 64);
                buf.m_130087_(v.tete());
                buf.writeLong(v.quand());
                buf.writeByte(v.reaction());
            }
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // ClientPhone is only reached on the client side, so a dedicated server does not need it.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT, () -> () -> ClientPhone.recevoirStories(this)));
        ctx.get().setPacketHandled(true);
    }
}
