/*
 * Applies one police-station action to the police records in PhoneData, using a target UUID and a
 * free text. CREATE is handled first: it ignores target and builds a new record under a random
 * UUID. Every other code loads the record for target and edits it in a switch. Both paths then
 * mark the data dirty and broadcast police data, and wanted notices go to every online player as
 * S2CWanted packets.
 */
package fr.zenvozo.rphone.net;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Une action du Commissariat : casier, recherche, amende, effacement, création de fiche, récompense. */
public class C2SPolice implements CustomPacketPayload {

    public static final Type<C2SPolice> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "c2s_police"));
    public static final StreamCodec<FriendlyByteBuf, C2SPolice> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> msg.encode(buf), C2SPolice::new);

    /**
     * These values travel as one signed byte, so any new code must stay within -128..127.
     */
    public static final int WANTED = 0; // recherché si le motif n'est pas vide
    public static final int FINE = 1;   // ajoute une amende
    public static final int RECORD = 2; // ajoute un message au casier
    public static final int CLEAR = 3;  // supprime la fiche créée à la main, sinon vide le casier
    public static final int CREATE = 4; // crée une fiche (text = nom|tête|récompense|motif)
    public static final int PRIZE = 5;  // définit une récompense (text = récompense)

    public final int action;
    public final UUID target;
    public final String text;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public C2SPolice(int action, UUID target, String text) {
        this.action = action;
        this.target = target;
        this.text = text == null ? "" : text;
    }

    public C2SPolice(FriendlyByteBuf buf) {
        this.action = buf.readByte();
        this.target = buf.readUUID();
        this.text = buf.readUtf(120);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(action);
        buf.writeUUID(target);
        buf.writeUtf(text, 120);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            if (player == null || player.getServer() == null) {
                return;
            }
            fr.zenvozo.rphone.data.PhoneData data = fr.zenvozo.rphone.data.PhoneData.get(player.getServer());
            // The text is trimmed once here, so an input of only spaces counts as empty in every
            // branch below.
            String t = text.trim();

            if (action == CREATE) { // target ignoré ; text = nom|tête|récompense|motif ; récompense/motif optionnels
                // The limit of -1 keeps empty fields, and split always returns at least one
                // element, so parts[0] is safe. An empty name returns before any record is created
                // or broadcast.
                String[] parts = t.split("\\|", -1);
                String name = parts[0].trim();
                if (name.isEmpty()) return;
                // The random UUID keeps the new record apart from any real player's record.
                java.util.UUID fake = java.util.UUID.randomUUID();
                fr.zenvozo.rphone.data.PhoneData.PoliceRecord cr = data.police(fake);
                cr.name = name.length() > 30 ? name.substring(0, 30) : name;
                cr.head = parts.length > 1 ? parts[1].trim().replaceAll("[^A-Za-z0-9_]", "") : "";
                if (cr.head.length() > 16) cr.head = cr.head.substring(0, 16);
                // prize is replaced only when a third field is present. Otherwise it keeps the
                // value the fresh record starts with, and either way it is cut to 40 characters.
                if (parts.length > 2) cr.prize = parts[2].trim();
                if (cr.prize.length() > 40) cr.prize = cr.prize.substring(0, 40);
                String reason = parts.length > 3 ? parts[3].trim() : "";
                if (!reason.isEmpty()) { // un suspect peut être créé directement recherché
                    cr.wanted = true;
                    cr.wantedReason = reason;
                    S2CWanted w = new S2CWanted(fake, cr.name, cr.head, reason, cr.prize);
                    for (ServerPlayer sp : player.getServer().getPlayerList().getPlayers()) Net.toPlayer(sp, w);
                }
                data.setDirty();
                Net.broadcastPolice(player.getServer());
                return;
            }

            fr.zenvozo.rphone.data.PhoneData.PoliceRecord rec = data.police(target);
            // The officer's roleplay name is used, falling back to the account name when it is
            // null or blank. It appears only in fine entries.
            String by = data.rpName(player.getUUID());
            if (by == null || by.isBlank()) by = player.getGameProfile().getName();
            switch (action) {
                case WANTED -> {
                    // An empty text un-flags the target and clears the reason. No notice is sent
                    // in that case.
                    rec.wanted = !t.isEmpty();
                    rec.wantedReason = t;
                    if (rec.wanted) { // notifier chaque joueur connecté
                        // A manual name and head take priority. When they are empty or blank, the
                        // online name and the roleplay head of target fill in.
                        String nm = rec.name.isEmpty() ? Net.nameOf(player.getServer(), target) : rec.name;
                        String hd = rec.head.isBlank() ? data.rpHead(target) : rec.head;
                        fr.zenvozo.rphone.net.S2CWanted w = new fr.zenvozo.rphone.net.S2CWanted(target, nm, hd, t, rec.prize);
                        for (ServerPlayer sp : player.getServer().getPlayerList().getPlayers()) Net.toPlayer(sp, w);
                    }
                }
                case FINE -> {
                    if (!t.isEmpty()) {
                        // For example, a fine "500" issued by an officer named "Chief" is stored
                        // as "AMENDE|500 (par Chief)".
                        rec.entries.add("AMENDE|" + t + " (par " + by + ")");
                        ServerPlayer tp = player.getServer().getPlayerList().getPlayer(target);
                        // Only an online target is notified. An offline one still receives the
                        // record entry.
                        if (tp != null) Net.notifyPlayer(tp, "Commissariat", "Amende : " + t);
                    }
                }
                case RECORD -> {
                    if (!t.isEmpty()) rec.entries.add("CASIER|" + t);
                }
                case CLEAR -> { // fiche créée à la main (nom renseigné) → supprimée ; sinon casier vidé
                    // A record with a non-empty name is removed from the map. Otherwise the wanted
                    // flag, reason and entries are reset, but prize is left unchanged.
                    if (!rec.name.isEmpty()) data.policeAll().remove(target);
                    else { rec.wanted = false; rec.wantedReason = ""; rec.entries.clear(); }
                }
                // prize is cut to 40 characters, and an empty text clears it.
                case PRIZE -> rec.prize = t.length() > 40 ? t.substring(0, 40) : t;
            }
            data.setDirty();
            Net.broadcastPolice(player.getServer());
        });
    }
}
