/*
 * Registers every payload the mod exchanges on the NeoForge payload registrar and gives the server
 * static helpers that read PhoneData and push snapshots to one or all online players. Most
 * broadcasts build one packet and send that same instance to each player in the player list. The
 * love and profile pushes instead build a separate view for each player. Calls chain:
 * broadcastDirectory ends with broadcastProfiles, which ends with flushFreezeRequests, so one
 * directory push also refreshes profiles and sends any pending head requests. toPlayer and
 * toServer silently drop null arguments.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.data.PhoneData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Tous les paquets du mod : enregistrement et envois. */
@EventBusSubscriber(modid = "rphone")
public final class Net {
    /**
     * Passed to the registrar as the protocol version of every payload below; bump it whenever a
     * codec's byte layout changes or a payload is added or removed.
     */
    private static final String VERSION = "35";

    /**
     * Static-only holder; never instantiated.
     */
    private Net() {}

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // All registrations share this one registrar, so they all carry the same VERSION.
        PayloadRegistrar reg = event.registrar(VERSION);
        // Server-to-client payloads: the client decodes with STREAM_CODEC, and the lambda hands
        // the decoded payload its own context through handle, so each packet class owns its
        // client-side behaviour.
        reg.playToClient(S2CDirectory.TYPE, S2CDirectory.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToClient(S2CGroups.TYPE, S2CGroups.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToClient(S2CTaxi.TYPE, S2CTaxi.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToClient(S2CWanted.TYPE, S2CWanted.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToClient(S2CNotify.TYPE, S2CNotify.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToClient(S2CPolice.TYPE, S2CPolice.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToClient(S2CLove.TYPE, S2CLove.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToClient(S2CSkinPresets.TYPE, S2CSkinPresets.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToClient(S2CDeleteTweet.TYPE, S2CDeleteTweet.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToClient(S2CTalcraftHandles.TYPE, S2CTalcraftHandles.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToClient(S2CMessage.TYPE, S2CMessage.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToClient(S2CConversation.TYPE, S2CConversation.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToClient(S2CCallState.TYPE, S2CCallState.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToClient(S2CImageChunk.TYPE, S2CImageChunk.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToClient(S2CMorph.TYPE, S2CMorph.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToClient(S2CProfiles.TYPE, S2CProfiles.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToClient(S2CProfileLookup.TYPE, S2CProfileLookup.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToClient(S2CRequestHead.TYPE, S2CRequestHead.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToClient(S2CSpy.TYPE, S2CSpy.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToClient(S2CHiddenChats.TYPE, S2CHiddenChats.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToClient(S2CHack.TYPE, S2CHack.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToClient(S2CCaca.TYPE, S2CCaca.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToClient(S2CSplash.TYPE, S2CSplash.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToClient(S2CStories.TYPE, S2CStories.STREAM_CODEC, (p, c) -> p.handle(c));

        // Client-to-server payloads: same pattern, but handle runs on the server with the sender
        // available from the context.
        reg.playToServer(C2STaxi.TYPE, C2STaxi.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToServer(C2SPolice.TYPE, C2SPolice.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToServer(C2SLove.TYPE, C2SLove.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToServer(C2SSkinPreset.TYPE, C2SSkinPreset.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToServer(C2SSetSkin.TYPE, C2SSetSkin.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToServer(C2SDeleteTweet.TYPE, C2SDeleteTweet.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToServer(C2SSetName.TYPE, C2SSetName.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToServer(C2SSendMessage.TYPE, C2SSendMessage.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToServer(C2SRequestConversation.TYPE, C2SRequestConversation.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToServer(C2SDeleteMessage.TYPE, C2SDeleteMessage.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToServer(C2SClearConversation.TYPE, C2SClearConversation.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToServer(C2SRenameGroup.TYPE, C2SRenameGroup.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToServer(C2SCreateGroup.TYPE, C2SCreateGroup.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToServer(C2SImageChunk.TYPE, C2SImageChunk.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToServer(C2SRequestImage.TYPE, C2SRequestImage.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToServer(C2STeleport.TYPE, C2STeleport.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToServer(C2SPhoneAction.TYPE, C2SPhoneAction.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToServer(C2SCallAction.TYPE, C2SCallAction.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToServer(C2SProfile.TYPE, C2SProfile.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToServer(C2SHeadPixels.TYPE, C2SHeadPixels.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToServer(C2SHack.TYPE, C2SHack.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToServer(C2SHideChat.TYPE, C2SHideChat.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToServer(C2SGroupMember.TYPE, C2SGroupMember.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToServer(C2SRaoullOrdre.TYPE, C2SRaoullOrdre.STREAM_CODEC, (p, c) -> p.handle(c));
        reg.playToServer(C2SStory.TYPE, C2SStory.STREAM_CODEC, (p, c) -> p.handle(c));
    }

    /**
     * Null guard lets callers pass the result of a player lookup or an optional message straight
     * through.
     */
    public static void toPlayer(ServerPlayer player, CustomPacketPayload msg) {
        if (player != null && msg != null) PacketDistributor.sendToPlayer(player, msg);
    }

    /**
     * Client-side counterpart of toPlayer, for the C2S payloads registered above.
     */
    public static void toServer(CustomPacketPayload msg) {
        if (msg != null) PacketDistributor.sendToServer(msg);
    }

    public static void broadcastPolice(MinecraftServer server) {
        // Builds one Sheet per stored police record, keyed by player UUID, then sends the same
        // packet to everyone.
        Map<UUID, S2CPolice.Sheet> out = new HashMap<>();
        // The entries list is copied into a new ArrayList so the Sheet does not hold the record's
        // own list.
        for (var e : PhoneData.get(server).policeAll().entrySet()) out.put(e.getKey(),
                new S2CPolice.Sheet(e.getValue().name, e.getValue().head, e.getValue().wanted, e.getValue().wantedReason, new java.util.ArrayList<>(e.getValue().entries), e.getValue().prize));
        S2CPolice pkt = new S2CPolice(out);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) toPlayer(p, pkt);
    }

    /** Push likes/bios/matchs love à chaque joueur (matchs calculés par joueur). */
    public static void broadcastLove(MinecraftServer server) {
        // Unlike the other broadcasts, each player gets a packet of their own, because likes and
        // matches depend on who receives it.
        var data = PhoneData.get(server);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            java.util.Set<UUID> mine = data.loveLikesOf(p.getUUID());
            java.util.Set<UUID> matches = new java.util.HashSet<>();
            // A match is a mutual like. If A likes B and B likes A, B goes into A's matches. If
            // only A likes B, B stays in A's likes but is not a match.
            for (UUID l : mine) if (data.loveLikesOf(l).contains(p.getUUID())) matches.add(l);
            // Bios and likes are copied into new collections before being placed in the packet.
            toPlayer(p, new S2CLove(new HashMap<>(data.loveBios()), new java.util.HashSet<>(mine), matches));
        }
    }

    /** Nom RP d'un joueur, sinon son pseudo. */
    public static String nameOf(MinecraftServer server, UUID id) {
        // Resolution order: a non-blank RP name first, then the online player's account name, then
        // "?" for an offline player who has no RP name.
        String n = PhoneData.get(server).rpName(id);
        if (n != null && !n.isBlank()) return n;
        ServerPlayer p = server.getPlayerList().getPlayer(id);
        return p == null ? "?" : p.getGameProfile().getName();
    }

    public static void notifyPlayer(ServerPlayer player, String title, String body) {
        // Delegates to toPlayer, so a null player is ignored.
        toPlayer(player, new S2CNotify(title, body));
    }

    public static void notifyAll(MinecraftServer server, String title, String body) {
        // Sends a separate S2CNotify to each online player.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) notifyPlayer(p, title, body);
    }

    /** Envoie l'URL de texture des presets de skins à tous les joueurs. */
    public static void broadcastSkinPresets(MinecraftServer server) {
        // A LinkedHashMap keeps the preset order as skinPresets() iterates it.
        Map<String, String> out = new java.util.LinkedHashMap<>();
        for (var e : PhoneData.get(server).skinPresets().entrySet())
            out.put(e.getKey(), textureUrlOf(e.getValue()[0]));
        S2CSkinPresets pkt = new S2CSkinPresets(out);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) toPlayer(p, pkt);
    }

    /** Décode la valeur de textures (Base64 du "textures property") et extrait l'URL SKIN. */
    private static String textureUrlOf(String value) {
        try {
            // The value is Base64 of UTF-8 JSON, read as textures.SKIN.url.
            String json = new String(java.util.Base64.getDecoder().decode(value), java.nio.charset.StandardCharsets.UTF_8);
            var obj = com.google.gson.JsonParser.parseString(json).getAsJsonObject();
            return obj.getAsJsonObject("textures").getAsJsonObject("SKIN").get("url").getAsString()
                    .replace("http://", "https://");
        } catch (Exception e) {
            return "";
        }
    }

    /** Push les handles Talcraft + les handles Tweet à tous les joueurs. */
    public static void broadcastTalcraftHandles(MinecraftServer server) {
        // Both handle maps go into a single packet that every player receives.
        S2CTalcraftHandles pkt = new S2CTalcraftHandles(
                PhoneData.get(server).talcraftHandles(), PhoneData.get(server).tweetHandles());
        for (ServerPlayer p : server.getPlayerList().getPlayers()) toPlayer(p, pkt);
    }

    /** Push l'annuaire (pseudos + noms RP + têtes des joueurs en ligne), puis les profils. */
    public static void broadcastDirectory(MinecraftServer server) {
        var data = PhoneData.get(server);
        List<S2CDirectory.Entry> entries = new java.util.ArrayList<>();
        // Only online players are listed. Each entry carries the UUID, the account name, and the
        // stored RP name and head.
        for (ServerPlayer p : server.getPlayerList().getPlayers())
            entries.add(new S2CDirectory.Entry(p.getUUID(), p.getGameProfile().getName(), data.rpName(p.getUUID()), data.rpHead(p.getUUID())));
        S2CDirectory pkt = new S2CDirectory(entries);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) toPlayer(p, pkt);
        // Profile views depend on who is online, so they are refreshed right after the directory.
        broadcastProfiles(server);
    }

    /* ===== Profils de téléphone (vue par joueur) ===== */

    /** Envoie la liste des profils visibles à un joueur + son profil actif. */
    public static void sendProfiles(ServerPlayer player) {
        var server = player.getServer();
        // A player with no server attached gets nothing.
        if (server == null) return;
        var data = PhoneData.get(server);
        UUID me = player.getUUID();
        // The active profile is looked up with the account name as an extra argument. Its id is
        // sent as the receiver's current profile.
        var mine = data.activeProfile(me, player.getGameProfile().getName());
        List<S2CProfiles.Entry> entries = new java.util.ArrayList<>();
        // One entry for each profile visible to this player. Each field is computed from this
        // receiver's point of view.
        for (var p : data.visibleProfiles(me)) {
            boolean own = p.owner.equals(me);
            // The receiver's contact name for the profile replaces the profile's own name when it
            // is not blank. isBlank is called on it directly, so contactNameFor must not return
            // null.
            String contact = data.contactNameFor(me, p.id);
            // Online means the profile's owner is currently connected, not the profile itself.
            boolean online = server.getPlayerList().getPlayer(p.owner) != null;
            // True only for the profile the owner currently has active, so the owner's other
            // profiles show as inactive.
            boolean active = p.id.equals(data.activeProfileId(p.owner));
            // le numéro n'est envoyé que pour ses propres profils
            entries.add(new S2CProfiles.Entry(p.id, p.owner, contact.isBlank() ? p.name : contact,
                    own ? p.number : "", p.head, online, active, !p.isPublic()));
        }
        // The last Entry field is the inverse of isPublic, so it is true for private profiles.
        toPlayer(player, new S2CProfiles(entries, mine.id));
    }

    /** Diffuse les profils à tous les joueurs + demande aux propriétaires en ligne
     *  les têtes des profils en attente. */
    public static void broadcastProfiles(MinecraftServer server) {
        // Each player receives their own view built by sendProfiles.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) sendProfiles(p);
        // Runs after the profile push so that head requests reach owners once the others have the
        // current list.
        flushFreezeRequests(server);
    }

    /** Pour chaque profil en attente de tête, ping son propriétaire s'il est en ligne. */
    public static void flushFreezeRequests(MinecraftServer server) {
        PhoneData PD = PhoneData.get(server);
        // Each pending profile id returned by takeFreezePending is handled once in this pass.
        for (UUID pid : PD.takeFreezePending()) {
            var prof = PD.profile(pid);
            // The profile may have been removed since it was queued; such ids are skipped.
            if (prof == null) continue;
            ServerPlayer owner = server.getPlayerList().getPlayer(prof.owner);
            // Only an owner who is online is asked for the head. Nothing is sent for an offline
            // owner.
            if (owner != null) toPlayer(owner, new S2CRequestHead(pid));
        }
    }

    /** Envoie la liste des conversations cachées d'un joueur. */
    public static void sendHiddenChats(ServerPlayer player) {
        if (player.getServer() == null) return;
        var PD = PhoneData.get(player.getServer());
        // The hidden-chat collection is copied into a list for the packet.
        toPlayer(player, new S2CHiddenChats(new java.util.ArrayList<>(PD.hiddenChatsOf(player.getUUID()))));
    }

    /* ===== Groupes ===== */

    public static void sendGroups(ServerPlayer player) { sendGroups(player, null); }

    /**
     * focus may be null; the one-argument overload passes null. It is forwarded unchanged with the
     * player's groups.
     */
    public static void sendGroups(ServerPlayer player, UUID focus) {
        if (player.getServer() == null) return;
        var PD = PhoneData.get(player.getServer());
        List<S2CGroups.Entry> entries = new java.util.ArrayList<>();
        for (var g : PD.groupsOf(player.getUUID()))
            entries.add(new S2CGroups.Entry(g.id, g.name, new java.util.ArrayList<>(g.members)));
        toPlayer(player, new S2CGroups(entries, focus));
    }

    /** Envoie l'historique complet d'une conversation. */
    public static void sendConversation(ServerPlayer player, String partner) {
        if (player.getServer() == null) return;
        var PD = PhoneData.get(player.getServer());
        List<S2CConversation.Line> lines = new java.util.ArrayList<>();
        // partner is the conversation key passed to chatFor. Every stored message is sent, not
        // just recent ones.
        for (var m : PD.chatFor(player.getUUID(), partner))
            lines.add(new S2CConversation.Line(m.id(), m.from(), m.text(), m.time(), m.imageId()));
        toPlayer(player, new S2CConversation(partner, lines));
    }

    /** Rafraîchit une conversation chez tous ses participants en ligne. */
    public static void syncConversation(MinecraftServer server, String key) {
        var PD = PhoneData.get(server);
        // The same key serves both to look up the participants and as the partner argument of
        // sendConversation. Every online participant therefore gets the conversation under that
        // one key.
        for (UUID pid : PD.participants(key)) {
            ServerPlayer p = server.getPlayerList().getPlayer(pid);
            if (p != null) sendConversation(p, key);
        }
    }
}
