package fr.zenvozo.rphone.client;

import fr.zenvozo.rphone.net.C2SPhoneAction;
import fr.zenvozo.rphone.net.Net;
import fr.zenvozo.rphone.net.S2CCallState;
import fr.zenvozo.rphone.net.S2CConversation;
import fr.zenvozo.rphone.net.S2CDirectory;
import fr.zenvozo.rphone.net.S2CGroups;
import fr.zenvozo.rphone.net.S2CMessage;
import fr.zenvozo.rphone.net.S2CPolice;
import fr.zenvozo.rphone.net.S2CProfileLookup;
import fr.zenvozo.rphone.net.S2CProfiles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/** État client du téléphone : annuaire, conversations, appels. */
public final class ClientPhone {

    public record Contact(UUID id, String mcName, String rpName, String head) {
        public String displayName() { return (rpName != null && !rpName.isBlank()) ? rpName : mcName; }
    }

    public record Group(UUID id, String name, java.util.List<UUID> members) {}

    public static final java.util.List<Contact> DIRECTORY = new ArrayList<>();

    /** Profils RP connus (tous joueurs). */
    public record RpProfile(UUID id, UUID owner, String name, String number, byte[] head, boolean online, boolean active, boolean hidden) {
        /**
         * False when there is no local player, since owner is compared against null.
         */
        public boolean mine() { return owner.equals(selfId()); }
    }
    public static final java.util.List<RpProfile> PROFILES = new ArrayList<>();
    /** Identité RP actuellement active (null = aucune). */
    public static java.util.UUID myActiveProfile = null;
    /** Dernier résultat de recherche d'identité RP. */
    public static S2CProfileLookup lookupResult = null;
    public static long lookupAt = 0L;

    /**
     * The list is rebuilt from scratch on every packet and sorted case-insensitively by name. Each
     * head is pushed to the head cache as it arrives.
     */
    public static void onProfiles(S2CProfiles packet) {
        PROFILES.clear();
        for (S2CProfiles.Entry e : packet.entries) {
            PROFILES.add(new RpProfile(e.id(), e.owner(), e.name(), e.number(), e.head(), e.online(), e.active(), e.hidden()));
            ProfileHeads.update(e.id(), e.head());
        }
        myActiveProfile = packet.myActive;
        PROFILES.sort((a, b) -> a.name().compareToIgnoreCase(b.name()));
    }

    public static void onProfileLookup(S2CProfileLookup packet) {
        lookupResult = packet;
        lookupAt = System.currentTimeMillis();
        // The head cache is only updated for a successful lookup. lookupAt is stamped either way.
        if (packet.found) ProfileHeads.update(packet.id, packet.head);
    }

    public static RpProfile profileOf(UUID id) {
        for (RpProfile p : PROFILES) if (p.id().equals(id)) return p;
        return null;
    }
    public static RpProfile myProfile() {
        return myActiveProfile == null ? null : profileOf(myActiveProfile);
    }

    /** Profils listés : ceux des autres et les miens, sauf celui déjà actif. */
    public static java.util.List<RpProfile> listedProfiles() {
        java.util.List<RpProfile> out = new ArrayList<>();
        UUID self = selfId();
        for (RpProfile p : PROFILES) {
            // With no local player every profile falls into the "others" branch.
            if (!p.owner().equals(self)) { out.add(p); continue; }
            if (myActiveProfile != null && p.id().equals(myActiveProfile)) continue; // déjà active
            out.add(p);
        }
        return out;
    }

    /** Identités pour la liste de contacts : exclut les miennes. */
    public static java.util.List<RpProfile> contactProfiles() {
        java.util.List<RpProfile> out = new ArrayList<>();
        UUID self = selfId();
        for (RpProfile p : PROFILES) if (!p.owner().equals(self)) out.add(p);
        return out;
    }

    /**
     * Côtés d'une clé {@code d:A_B} résolus en identités connues (null si inconnu).
     */
    static RpProfile[] sidesOf(String key) {
        RpProfile[] out = new RpProfile[2];
        if (!key.startsWith("d:")) return out;
        // UUID strings contain hyphens but never underscores, so splitting on "_" yields the two
        // sides intact. Only the first two parts are read.
        String[] parts = key.substring(2).split("_");
        for (int i = 0; i < parts.length && i < 2; i++) {
            try { out[i] = profileOf(UUID.fromString(parts[i])); }
            catch (IllegalArgumentException ignored) { /* côté indéterminé */ }
        }
        return out;
    }

    /** Une de mes identités RP inactives présente dans une conversation, ou null. */
    public static RpProfile myProfileInKey(String key) {
        UUID self = selfId();
        if (self == null) return null;
        // Returns the first side that matches.
        for (RpProfile p : sidesOf(key)) {
            if (p != null && p.owner().equals(self)
                    && (myActiveProfile == null || !p.id().equals(myActiveProfile))) return p;
        }
        return null;
    }

    /** Conversation adressée à une autre de mes identités, avec un interlocuteur tiers. */
    public static boolean isForOtherIdentity(String key) {
        // True only when one side is my inactive identity and the other belongs to another player.
        // A key with both sides mine gives false.
        if (myProfileInKey(key) == null) return false;
        UUID self = selfId();
        for (RpProfile p : sidesOf(key)) {
            if (p != null && !p.owner().equals(self)) return true;
        }
        return false;
    }

    /**
     * Couleur de carte d'un profil, cherchée dans la config par pseudo MC du propriétaire
     * (0 = aucune). Pour mes propres profils, le pseudo vient du joueur local s'il manque
     * dans l'annuaire.
     */
    public static int cardColor(RpProfile profile) {
        if (profile == null) return 0;
        ClientPhone.Contact c = contactOf(profile.owner());
        String mc = c == null ? "" : c.mcName();
        if (mc.isBlank() && profile.owner().equals(selfId())) {
            Minecraft mcc = Minecraft.getInstance();
            if (mcc.player != null) mc = mcc.player.getGameProfile().getName();
        }
        if (mc.isBlank()) return 0;
        String hex = fr.zenvozo.rphone.RpClientConfig.lookup(
                fr.zenvozo.rphone.RpClientConfig.MESSAGE_COLORS.get(),
                fr.zenvozo.rphone.RpClientConfig.BUILTIN_COLORS, mc);
        if (hex == null) return 0;
        // Forces full alpha: "FF8800" becomes 0xFFFF8800. An eight-digit value above 7FFFFFFF
        // overflows parseInt and falls back to 0.
        try { return 0xFF000000 | Integer.parseInt(hex, 16); }
        catch (NumberFormatException ignored) { return 0; }
    }

    /** Non-lus dus à une identité : somme des badges de ses conversations. */
    public static int unreadForProfile(UUID profileId) {
        int total = 0;
        UUID self = selfId();
        for (var entry : UNREAD.entrySet()) {
            String key = entry.getKey();
            // This is a plain substring match of the profile id against the key.
            if (!key.startsWith("d:") || !key.contains(profileId.toString())) continue;
            // Ne compte que les conversations dont un côté appartient à un autre joueur.
            boolean fromSomeoneElse = false;
            // With no local player nothing counts, so the total stays 0.
            for (RpProfile p : sidesOf(key)) if (p != null && self != null && !p.owner().equals(self)) fromSomeoneElse = true;
            if (fromSomeoneElse) total += entry.getValue();
        }
        return total;
    }

    /** Non-lus sur mes AUTRES identités. */
    public static int unreadOnOtherIdentities() {
        int total = 0;
        UUID self = selfId();
        for (RpProfile p : PROFILES) {
            if (!p.owner().equals(self)) continue;
            if (myActiveProfile != null && p.id().equals(myActiveProfile)) continue;
            total += unreadForProfile(p.id());
        }
        return total;
    }

    /** Clé de conversation entre l'identité ACTIVE (ou moi à défaut) et un profil. */
    public static String dmKeyProfile(UUID profileId) {
        // Without an active identity the player's own UUID stands in as my side.
        UUID mine = myActiveProfile != null ? myActiveProfile : selfId();
        if (mine == null) return "";
        // Both sides derive the same key because the smaller UUID always comes first.
        // UUID.compareTo compares the two 64-bit halves as signed numbers, so this order can
        // differ from the string order of the UUIDs.
        return mine.compareTo(profileId) < 0 ? "d:" + mine + "_" + profileId : "d:" + profileId + "_" + mine;
    }

    /** Le côté profil d'une clé {@code d:} : l'autre joueur en priorité, sinon une de mes identités non actives, ou null. */
    public static RpProfile profileOfKey(String key) {
        if (!key.startsWith("d:")) return null;
        UUID self = selfId();
        RpProfile fallback = null;
        for (String part : key.substring(2).split("_")) {
            try {
                RpProfile p = profileOf(java.util.UUID.fromString(part));
                // Skips unknown UUIDs and my active identity. Another player's profile is returned
                // at once, while my inactive one is only kept as a fallback.
                if (p == null || (myActiveProfile != null && p.id().equals(myActiveProfile))) continue;
                // If both remaining sides are mine, the later one in the key wins.
                if (p.owner().equals(self)) fallback = p; else return p;
            } catch (IllegalArgumentException ignored) {}
        }
        return fallback;
    }
    public static final java.util.List<Group> GROUPS = new ArrayList<>();
    private static final Map<UUID, String> RP_NAMES = new HashMap<>();

    public static final Map<String, java.util.List<S2CConversation.Line>> CONVERSATIONS = new HashMap<>();
    /** Messages non lus par clé de conversation. */
    public static final Map<String, Integer> UNREAD = new HashMap<>();
    public static final Map<UUID, String> TALCRAFT_HANDLES = new HashMap<>();
    public static final Map<Long, String> TWEET_HANDLES = new HashMap<>();

    /** Avis de recherche affiché temporairement. */
    public record WantedCard(java.util.UUID target, String name, String head, String reason, String prize, long until) {}
    public static volatile WantedCard wantedCard = null;
    public static final long WANTED_MS = 9_000L;
    public static void showWanted(java.util.UUID target, String name, String head, String reason, String prize) {
        // The card expires WANTED_MS after it is shown, for example now + 9000 ms.
        wantedCard = new WantedCard(target, name, head, reason, prize, System.currentTimeMillis() + WANTED_MS);
    }

    /** Fiches police en cache client. */
    public static final java.util.Map<java.util.UUID, S2CPolice.Sheet> POLICE = new java.util.HashMap<>();
    /** Profils TalcLove bruts par joueur (champs séparés par « | »). */
    public static final Map<UUID, String> LOVE_BIOS = new HashMap<>();
    public static final Set<UUID> LOVE_LIKES = new HashSet<>();
    public static final Set<UUID> LOVE_MATCHES = new HashSet<>();
    /** Phase du taxi (0 = aucune) ; les coordonnées sont mises à jour en phases 1, 2 et 4. */
    public static int taxiPhase = 0;
    public static double taxiX, taxiY, taxiZ;
    /** Opacité du fondu. */
    public static float taxiFade = 0f;
    public static boolean taxiFadingIn = false;
    /**
     * Phase 3 starts the fade-in, and phases 4 and 0 stop it. In phases 0 and 3 the previous
     * coordinates are kept.
     */
    public static void onTaxi(int phase, double x, double y, double z) {
        taxiPhase = phase;
        if (phase == 1 || phase == 2 || phase == 4) { taxiX = x; taxiY = y; taxiZ = z; }
        if (phase == 3) taxiFadingIn = true;
        if (phase == 4 || phase == 0) taxiFadingIn = false;
    }

    public static String returnToPick = null;
    /** Photo en cours de revue (null = aucune). */
    public static String reviewPhoto = null;
    /** Lampe torche allumée. */
    public static boolean torchOn = false;
    /** Écran fissuré. */
    public static boolean cracked = false;

    public static boolean telSkinActive = false;
    /** Dernier skin appliqué. */
    public static String lastSkinTexture = null;
    /** Heure du dernier changement de skin. */
    public static long lastSkinChangeMs = 0;
    public static String lastSkinName = "";
    /** Pseudo affiché avant le premier skin, pour le restaurer. */
    public static String nametagBeforeSkin = null;
    /** Skins prédéfinis par nom. */
    public static final Map<String, String> SKIN_PRESETS = new LinkedHashMap<>();

    /** État d'appel : 0 aucun · 1 sortant · 2 entrant · 3 en cours. */
    public static int callState = 0;
    public static UUID callPeer = null;
    public static long callStartedAt = 0;

    /** Une notification entrante (bandeau). */
    public record Notification(UUID from, String title, String text, long bornAt) {}
    public static final java.util.Deque<Notification> NOTIFICATIONS = new java.util.ArrayDeque<>();

    /** Mode caméra actif. */
    public static boolean cameraMode = false;
    /** Objectif frontal (selfie). */
    public static boolean selfieMode = false;
    /** Format de photo : 0 plein cadre · 1 portrait 9:16. */
    public static int photoMode = 1;
    /** Zoom de capture. */
    public static float cameraZoom = 1f;

    /** Envoie au serveur l'état de la caméra et le format de photo. */
    public static void syncCameraPose() {
        // Actions 15 / 16 : caméra allumée / éteinte.
        Net.toServer(new C2SPhoneAction(
                cameraMode ? 15 : 16,
                photoMode == 0 ? "paysage" : "portrait"));
    }

    public static void cyclePhotoMode() {
        // Alternates between 0 and 1.
        photoMode = (photoMode + 1) % 2;
        syncCameraPose(); // le serveur suit le format choisi
    }

    /** Ratio de capture du format actif (0 = plein cadre). */
    public static float photoRatio() {
        // Any value other than 1 is treated as full frame.
        return switch (photoMode) {
            case 1 -> 9f / 16f;
            default -> 0f; // plein cadre
        };
    }

    public static String photoModeKey() {
        return switch (photoMode) {
            case 1 -> "rphone.camera.mode_9_16";
            default -> "rphone.camera.mode_full";
        };
    }

    /** Légende de la photo. */
    public static String caption = "";
    /** Heure du flash de capture. */
    public static long flashAt = 0;
    /** Prise de vue en attente (0 = aucune). */
    public static int pendingShot = 0;
    /** Téléphone masqué pendant la prise de vue. */
    public static boolean hidingForShot = false;
    /** Nom du fichier de la dernière capture. */
    public static String lastPhotoName = "";

    private ClientPhone() {}

    public static UUID selfId() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player == null ? null : mc.player.getUUID();
    }

    public static String dmKey(UUID other) {
        UUID self = selfId();
        if (self == null) return "";
        // Same ordering rule as dmKey's profile variant, so the two players get one shared key.
        // Returns "" when no local player exists.
        return self.compareTo(other) < 0 ? "d:" + self + "_" + other : "d:" + other + "_" + self;
    }

    /** Les clés de groupe préfixent l'uuid du groupe. */
    public static String groupKey(UUID groupId) { return "g:" + groupId; }
    public static boolean isGroup(String key) { return key.startsWith("g:"); }

    /** L'interlocuteur d'une conversation {@code d:} ou {@code l:}, sinon null. */
    public static UUID peerOfKey(String key) {
        UUID self = selfId();
        if (self == null || !(key.startsWith("d:") || key.startsWith("l:"))) return null;
        // Pour un DM : le propriétaire du profil d'en face s'il est connu ; sinon le premier
        // uuid de la clé qui n'est pas le mien.
        if (key.startsWith("d:")) {
            RpProfile other = profileOfKey(key);
            // Returns the owning player's UUID, not the profile id.
            if (other != null) return other.owner();
        }
        for (String part : key.substring(2).split("_")) {
            try {
                UUID id = java.util.UUID.fromString(part);
                // Saute mon uuid et mon identité active.
                if (id.equals(self) || (myActiveProfile != null && id.equals(myActiveProfile))) continue;
                return id;
            } catch (IllegalArgumentException ignored) {}
        }
        return null;
    }

    public static Group groupOfKey(String key) {
        if (!isGroup(key)) return null;
        try {
            java.util.UUID id = java.util.UUID.fromString(key.substring(2));
            for (Group g : GROUPS) if (g.id().equals(id)) return g;
        } catch (Exception ignored) {}
        return null;
    }

    /** Nom d'affichage d'une conversation (DM/love/groupe) — robuste aux peers inconnus. */
    public static String chatName(String key) {
        if (isGroup(key)) {
            Group g = groupOfKey(key);
            return g == null ? "Groupe" : g.name();
        }
        if (key.startsWith("d:")) {
            RpProfile other = profileOfKey(key);
            UUID selfCk = selfId();
            // With no local player, any resolved profile is shown under its own name.
            if (other != null && (selfCk == null || !other.owner().equals(selfCk))) return other.name();
            // Conversation vers une autre de mes identités : interlocuteur inconnu.
            if (other != null && isForOtherIdentity(key)) return net.minecraft.network.chat.Component.translatable("rphone.chats.unknown").getString();
            // One of my identities with no third party in the key is shown under its own name.
            if (other != null) return other.name();
        }
        UUID peer = peerOfKey(key);
        if (peer == null) return "?";
        return key.startsWith("l:") ? loveNameOf(peer) : displayNameOf(peer);
    }

    public static String loveKey(UUID peer) {
        UUID self = ClientPhone.selfId();
        return self.compareTo(peer) < 0 ? "l:" + self + "_" + peer : "l:" + peer + "_" + self;
    }

    /** Profil TalcLove d'un joueur en trois champs ; un texte sans séparateur va dans le dernier. */
    public static String[] loveProfile(java.util.UUID id) {
        String raw = LOVE_BIOS.getOrDefault(id, "");
        // The -1 limit keeps trailing empty fields, so "Alice|25|" gives three parts with an empty
        // bio rather than two. Fields past the third are ignored.
        String[] p = raw.split("\\|", -1);
        if (p.length >= 3) return new String[]{p[0], p[1], p[2]};
        // Fewer than three fields, such as "Alice|25", puts the whole raw text in the last slot
        // and leaves name and age empty.
        return new String[]{"", "", raw};
    }
    public static String loveNameOf(java.util.UUID id) {
        String pseudo = loveProfile(id)[0];
        return pseudo.isBlank() ? displayNameOf(id) : pseudo;
    }

    public static String headOf(UUID id) {
        for (Contact c : DIRECTORY) if (c.id().equals(id)) return c.head();
        return "";
    }

    public static String rpNameOf(UUID id) {
        return RP_NAMES.getOrDefault(id, "");
    }

    public static Contact contactOf(UUID id) {
        for (Contact c : DIRECTORY) if (c.id().equals(id)) return c;
        return null;
    }

    /** Nom RP (ou pseudo si non répertorié). */
    public static String displayNameOf(UUID id) {
        // Lookup order is RP name, then directory contact, then the tab list name, then "???".
        String rp = RP_NAMES.get(id);
        if (rp != null && !rp.isBlank()) return rp;
        Contact c = contactOf(id);
        if (c != null) return c.displayName();
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() != null) {
            PlayerInfo info = mc.getConnection().getPlayerInfo(id);
            if (info != null) return info.getProfile().getName();
        }
        return "???";
    }

    /** Skin actuel du joueur s'il est connecté, sinon placeholder. */
    public static ResourceLocation skinOf(UUID id) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() != null) {
            PlayerInfo info = mc.getConnection().getPlayerInfo(id);
            if (info != null) return info.getSkin().texture();
        }
        // Fallback when the player is not in the tab list or there is no connection.
        return ResourceLocation.parse("textures/entity/player/wide/steve.png");
    }

    public static String myRpName() {
        UUID self = selfId();
        return self == null ? "" : rpNameOf(self);
    }

    // ---- Morphs -------------------------------------------------------------

    /** Morph actuellement porté par chaque joueur (absent = aucun). */
    public static final Map<UUID, String> MORPHS = new HashMap<>();

    public static void setMorph(UUID id, String variant) {
        // A null or empty variant removes the entry, so morphOf then returns "".
        if (variant == null || variant.isEmpty()) MORPHS.remove(id);
        else MORPHS.put(id, variant);
    }

    public static String morphOf(UUID id) {
        return MORPHS.getOrDefault(id, "");
    }

    // ---- Ouverture ----------------------------------------------------------

    public static void openPhone() {
        Minecraft mc = Minecraft.getInstance();
        // Returns without doing anything if there is no player or the phone is already open, so
        // screens are never stacked.
        if (mc.player == null || mc.screen instanceof PhoneScreen) return;
        // Téléphone verrouillé : son d'erreur au lieu d'ouvrir.
        if (fr.zenvozo.rphone.client.ClientHack.locked()) {
            mc.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
                    net.minecraft.sounds.SoundEvents.NOTE_BLOCK_BASS.value(), 0.5f));
            return;
        }
        mc.setScreen(new PhoneScreen());
    }

    // ---- Paquets serveur ----------------------------------------------------

    public static void onDirectory(S2CDirectory packet) {
        // RP_NAMES keeps my own entry so myRpName resolves, while DIRECTORY leaves me out of the
        // contact list.
        DIRECTORY.clear();
        RP_NAMES.clear();
        UUID self = selfId();
        for (S2CDirectory.Entry e : packet.entries) {
            RP_NAMES.put(e.id(), e.rpName());
            if (!e.id().equals(self)) {
                DIRECTORY.add(new Contact(e.id(), e.mcName(), e.rpName(), e.head()));
            }
        }
        // Sorted case-insensitively by displayed name, which is the RP name when set and the
        // Minecraft name otherwise.
        DIRECTORY.sort((a, b) -> a.displayName().compareToIgnoreCase(b.displayName()));
    }

    /** Groupe tout juste créé (null = aucun). */
    public static java.util.UUID justCreatedGroup = null;

    /** Clés de conversation masquées de la liste. */
    public static final java.util.Set<String> HIDDEN = new java.util.HashSet<>();

    public static void onHiddenChats(fr.zenvozo.rphone.net.S2CHiddenChats packet) {
        HIDDEN.clear();
        HIDDEN.addAll(packet.keys);
    }

    /** Stories received last (none before the first packet). */
    public static fr.zenvozo.rphone.net.S2CStories STORIES = null;

    public static void recevoirStories(fr.zenvozo.rphone.net.S2CStories packet) {
        STORIES = packet;
    }

    public static void onGroups(S2CGroups packet) {
        // Overwritten on every groups packet, so a packet without a created group resets it to
        // null.
        justCreatedGroup = packet.created;
        GROUPS.clear();
        for (S2CGroups.Entry e : packet.groups) GROUPS.add(new Group(e.id(), e.name(), e.members()));
        GROUPS.sort((a, b) -> a.name().compareToIgnoreCase(b.name()));
    }

    public static void onMessage(S2CMessage packet) {
        Minecraft mc = Minecraft.getInstance();
        // The line is stored before the echo check, so my own sent messages still appear in the
        // history.
        CONVERSATIONS.computeIfAbsent(packet.chatKey, k -> new ArrayList<>())
                .add(new S2CConversation.Line(packet.id, packet.from, packet.text, packet.time, packet.imageId));
        UUID self = selfId();
        // My own echo stops here, with no unread count, notification or sound.
        if (self != null && packet.from.equals(self)) return; // écho de mon propre envoi
        // Notification seulement si la conversation n'est pas ouverte
        boolean open = mc.screen instanceof PhoneScreen screen && screen.isConversationOpen(packet.chatKey);
        // Tweets return before the chime and never touch UNREAD.
        if ("talcraft".equals(packet.chatKey)) {
            // Tweet : notification seule, sans compteur de non-lus.
            if (!open) pushNotification(packet.from, "TalcTweet",
                    net.minecraft.network.chat.Component.translatable("rphone.talcraft.new_tweet").getString());
            return;
        }
        if (!open) {
            // The first unread message creates the entry at 1.
            UNREAD.merge(packet.chatKey, 1, Integer::sum);
            String title = packet.chatKey.startsWith("l:")
                    ? "TalcLove · " + loveNameOf(packet.from) : displayNameOf(packet.from);
            if (packet.chatKey.startsWith("d:")) {
                RpProfile other = profileOfKey(packet.chatKey);
                if (other != null) title = other.name();
                if (isForOtherIdentity(packet.chatKey)) {
                    RpProfile mine = myProfileInKey(packet.chatKey);
                    // With an example sender Bob writing to my inactive identity Alice, the title
                    // becomes "Alice ← Bob".
                    if (mine != null) title = mine.name() + " ← " + title;
                }
            }
            if (isGroup(packet.chatKey)) title += " · " + ClientPhone.chatName(packet.chatKey);
            String preview = packet.imageId > 0
                    ? net.minecraft.network.chat.Component.translatable("rphone.msg.photo").getString()
                    : packet.text;
            pushNotification(packet.from, title, preview);
        }
        // The chime also plays when the conversation is open. Only echoes and tweets skip it.
        if (mc.level != null && mc.player != null) {
            mc.level.playLocalSound(mc.player.getX(), mc.player.getY(), mc.player.getZ(),
                    SoundEvents.NOTE_BLOCK_CHIME.value(), SoundSource.MASTER, 0.8f, 1.6f, false);
        }
    }

    public static void onConversation(S2CConversation packet) {
        // Replaces any stored history with a copy of the received lines, including lines added by
        // onMessage.
        CONVERSATIONS.put(packet.chatKey, new ArrayList<>(packet.lines));
    }

    /** Noms affichés pour l'appel en cours ; vidés à la fin de l'appel. */
    public static String callPeerName = "";
    public static String callMyName = "";

    public static void onCallState(S2CCallState packet) {
        int previous = callState;
        callState = packet.state;
        callPeer = packet.state == 0 ? null : packet.peer;
        if (packet.state == 0) { callPeerName = ""; callMyName = ""; }
        else if (!packet.peerName.isBlank() || !packet.myName.isBlank()) {
            callPeerName = packet.peerName; callMyName = packet.myName;
        }
        // The timer starts only on entering state 3, so repeated "in progress" packets don't
        // restart the call duration.
        if (packet.state == 3 && previous != 3) callStartedAt = System.currentTimeMillis();
        Minecraft mc = Minecraft.getInstance();
        if (packet.state == 2) {
            String who = packet.peerName.isBlank() ? displayNameOf(packet.peer) : packet.peerName;
            // Le titre nomme le correspondant ; le texte indique sous quelle identité
            // l'appel arrive.
            String text = packet.myName.isBlank()
                    ? net.minecraft.network.chat.Component.translatable("rphone.notif.incoming_call").getString()
                    : net.minecraft.network.chat.Component.translatable("rphone.notif.incoming_call_as", packet.myName).getString();
            pushNotification(packet.peer, who, text);
        }
        // Any active call state closes the phone screen.
        if (packet.state != 0 && mc.screen instanceof PhoneScreen ps) ps.onClose();
    }

    public static void pushNotification(UUID from, String title, String text) {
        // Locked because notifications may be read from another thread. Only the 4 newest are kept
        // and the oldest is dropped first.
        synchronized (NOTIFICATIONS) {
            NOTIFICATIONS.addLast(new Notification(from, title, text, System.currentTimeMillis()));
            while (NOTIFICATIONS.size() > 4) NOTIFICATIONS.removeFirst();
        }
    }

    /**
     * Camera, taxi, morph, TalcLove, skin and call-name state are left as they are by this reset.
     */
    public static void reset() {
        DIRECTORY.clear();
        PROFILES.clear();
        myActiveProfile = null;
        lookupResult = null;
        ProfileHeads.clear();
        SkinHeadReader.forget();
        fr.zenvozo.rphone.client.ClientHack.reset();
        HIDDEN.clear();
        CharacterHeads.rafraichir();
        GROUPS.clear();
        RP_NAMES.clear();
        CONVERSATIONS.clear();
        UNREAD.clear();
        callState = 0;
        callPeer = null;
        NOTIFICATIONS.clear();
        ImageCache.clear();
    }

    public static void markRead(String chatKey) { UNREAD.remove(chatKey); }

    /** Total des non-lus : groupes et TalcLove, plus les DM adressés à une de mes
     *  identités inactives. */
    public static int totalUnread() {
        int total = 0;
        for (var entry : UNREAD.entrySet()) {
            String key = entry.getKey();
            // DMs with my active identity are not counted here.
            if (key.startsWith("g:") || key.startsWith("l:")) total += entry.getValue();
            else if (key.startsWith("d:") && myProfileInKey(key) != null) total += entry.getValue();
        }
        return total;
    }

}
