/*
 * Rebuilds images that clients send in numbered chunks and posts each finished image as a chat
 * message. receiveChunk checks bounds and chat access, then files each chunk under a per-player,
 * per-upload key. When every slot is filled, it joins the bytes, stores the image in PhoneData and
 * sends the message out. Each player has at most one upload in flight: CURRENT tracks it and a new
 * uploadId drops the old one. clear wipes both maps.
 */
package fr.zenvozo.rphone.data;

import fr.zenvozo.rphone.net.C2SImageChunk;
import fr.zenvozo.rphone.net.Net;
import fr.zenvozo.rphone.net.S2CMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** Assembleur serveur des images envoyees par chunks.
 *  Les chunks sont regroupes par joueur et par uploadId. */
public final class ImageTransfer {
    private ImageTransfer() {}

    /**
     * 1,048,576 bytes is 1 MiB; the running total is checked after every chunk.
     */
    private static final int MAX_BYTES = 1_048_576; // taille maximale d'une image assemblee

    /**
     * parts is indexed by chunk index; received counts distinct filled slots and size sums their
     * bytes.
     */
    private static class Upload {
        final String chatKey;
        final byte[][] parts;
        int received;
        int size;
        String caption = "";

        Upload(String chatKey, int total) {
            this.chatKey = chatKey;
            this.parts = new byte[total][];
        }
    }

    private static final Map<String, Upload> UPLOADS = new HashMap<>();
    /** Envoi en cours de chaque joueur : un nouvel uploadId remplace le precedent. */
    private static final Map<UUID, String> CURRENT = new HashMap<>();

    /**
     * The two-argument remove clears CURRENT only if it still points at this key, so a newer
     * upload's entry survives.
     */
    private static void discard(UUID player, String key) {
        UPLOADS.remove(key);
        CURRENT.remove(player, key);
    }

    private static String slot(UUID player, long uploadId) {
        // For example, uploadId 42 gives "<player uuid>#42".
        return player + "#" + uploadId;
    }

    public static void receiveChunk(ServerPlayer player, C2SImageChunk packet) {
        if (player.getServer() == null) return;
        // Uploads may have 1 to 64 chunks, and index must lie in [0, total).
        if (packet.total <= 0 || packet.total > 64 || packet.index < 0 || packet.index >= packet.total) return;

        PhoneData data = PhoneData.get(player.getServer());
        // Controle d'acces au chat a chaque chunk.
        if (!data.canAccess(player.getUUID(), packet.chatKey)) return;

        String key = slot(player.getUUID(), packet.uploadId);
        Upload upload = UPLOADS.get(key);
        if (upload == null) {
            // Opening a new uploadId throws away the player's previous partial upload.
            String previous = CURRENT.put(player.getUUID(), key);
            if (previous != null) UPLOADS.remove(previous);
            upload = new Upload(packet.chatKey, packet.total);
            UPLOADS.put(key, upload);
        }

        // The caption is only read from chunk 0, and an empty one leaves the default "".
        if (packet.index == 0 && !packet.caption.isEmpty()) {
            upload.caption = packet.caption;
        }
        // The first chunk fixes the array length; a later chunk claiming another total drops the
        // whole upload.
        if (upload.parts.length != packet.total) {
            // total incoherent avec ce qui a ete ouvert : on jette
            discard(player.getUUID(), key);
            return;
        }
        // A repeated index is ignored, so it neither overwrites data nor counts twice.
        if (upload.parts[packet.index] == null) {
            upload.parts[packet.index] = packet.data;
            upload.received++;
            upload.size += packet.data.length;
        }
        if (upload.size > MAX_BYTES) {
            discard(player.getUUID(), key);
            return;
        }
        if (upload.received < packet.total) return;

        // The entry is removed before assembly, so a late duplicate chunk starts a fresh upload
        // instead of reusing this one.
        discard(player.getUUID(), key);
        byte[] png = new byte[upload.size];
        int offset = 0;
        // All parts are non-null here, since received equals total.
        for (byte[] part : upload.parts) {
            System.arraycopy(part, 0, png, offset, part.length);
            offset += part.length;
        }

        long imageId = data.storeImage(png);
        long now = System.currentTimeMillis();
        PhoneData.Message message = data.addMessage(upload.chatKey, player.getUUID(), upload.caption, now, imageId);
        S2CMessage out = new S2CMessage(upload.chatKey, message.id(), player.getUUID(), upload.caption, now, imageId);

        // Diffusion : a tous les joueurs pour talcraft, sinon aux participants du chat.
        if ("talcraft".equals(upload.chatKey)) {
            data.setTweetHandle(message.id(), data.talcraftHandles().get(player.getUUID()));
            Net.broadcastTalcraftHandles(player.getServer());
            for (ServerPlayer target : player.getServer().getPlayerList().getPlayers()) {
                Net.toPlayer(target, out);
            }
        } else {
            // Each player returned by revealSender who is online gets fresh profiles before the
            // message goes out.
            for (UUID revealed : data.revealSender(upload.chatKey, player.getUUID())) {
                ServerPlayer target = player.getServer().getPlayerList().getPlayer(revealed);
                if (target != null) Net.sendProfiles(target);
            }
            for (UUID participant : data.participants(upload.chatKey)) {
                ServerPlayer target = player.getServer().getPlayerList().getPlayer(participant);
                if (target != null) Net.toPlayer(target, out);
            }
        }
    }

    /** Oublie les envois en cours. */
    public static void clear() {
        UPLOADS.clear();
        CURRENT.clear();
    }
}
