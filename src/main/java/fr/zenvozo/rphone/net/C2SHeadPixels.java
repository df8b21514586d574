package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.data.PhoneData;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Le client envoie une snapshot des pixels de tête de son profil.
 *  - Si {@code profile} est nul : c'est la tête du joueur (live, par défaut).
 *  - Sinon : c'est la tête d'un profil spécifique (sauvegardée). */
public class C2SHeadPixels implements CustomPacketPayload {
    public static final Type<C2SHeadPixels> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "c2s_head_pixels"));
    public static final StreamCodec<FriendlyByteBuf, C2SHeadPixels> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf), C2SHeadPixels::new);

    public final byte[] head;
    /** Identifiant du profil dont on envoie la tête. Null = live (tête du joueur). */
    public final UUID profile;

    public C2SHeadPixels(byte[] head) {
        this(head, null);
    }

    public C2SHeadPixels(byte[] head, UUID profile) {
        this.head = head;
        this.profile = profile;
    }

    public C2SHeadPixels(FriendlyByteBuf buf) {
        // Plafond mémoire à la lecture : 512 octets (256 attendus).
        this.head = buf.readByteArray(512);
        this.profile = buf.readBoolean() ? buf.readUUID() : null;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeByteArray(head);
        buf.writeBoolean(profile != null);
        if (profile != null) buf.writeUUID(profile);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            if (player == null || player.getServer() == null) return;
            // The read cap lets arrays up to 512 decode, so this exact-size check is what rejects
            // any other length.
            if (head.length != 256) return; // taille attendue, ignore les payloads bidons
            PhoneData data = PhoneData.get(player.getServer());
            if (profile != null) {
                // Mise à jour de la tête d'un profil spécifique : doit appartenir au joueur.
                PhoneData.Profile p = data.profile(profile);
                // A profile owned by another player, or an unknown id, is ignored silently.
                if (p == null || !p.owner.equals(player.getUUID())) return;
                // The array is cloned so the stored profile does not share the array held by this
                // payload.
                p.head = head.clone();
                // markDirty is called before the broadcast so the change is saved along with being
                // shown.
                data.markDirty();
                Net.broadcastProfiles(player.getServer()); // les autres clients voient l'update
            } else {
                // Tête du joueur.
                data.setLiveHead(player.getUUID(), head);
            }
        });
    }
}
