package fr.zenvozo.rphone.data;

import fr.zenvozo.rphone.RpConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * All persistent phone data, stored in the overworld's SavedData.
 */
public class PhoneData extends SavedData {

    private static final String NAME = "rphone_data";

    /**
     * The id comes from nextMessageId and is unique across all chats.
     */
    public record Message(long id, UUID from, String text, long time, long imageId) {
        /**
         * An image id of 0, as used by the text-only addMessage overload, means no image.
         */
        public boolean isImage() { return imageId > 0; }
    }

    public static class Group {
        /**
         * Members are player uuids.
         */
        public final UUID id;
        public String name;
        public final Set<UUID> members = new HashSet<>();
        public Group(UUID id, String name) { this.id = id; this.name = name; }
    }

    /** A phone identity: "Vous" (= the player) or an added RP contact. */
    public static class Profile {
        public final UUID id;       // stable id for "Vous" (= player uuid), random for contacts
        public final UUID owner;    // the player who owns / created this contact
        public String name;
        public String number = "";  // empty = public (the whole server can add it)
        public byte[] head = new byte[0]; // photo bytes (256); frozen on switch
        /** Skin pris à l'activation — sert à détecter un changement de skin (déguisement). */
        public transient byte[] skinAtActivation = null;
        public long createdAt;
        /** Créé à la main via l'appli Profils → n'est jamais auto-archivé au changement de nom. */
        public boolean manual = false;
        /** Archivé = l'identité a été remplacée (changement de nom) → masqué des contacts. */
        public boolean archived = false;

        public Profile(UUID id, UUID owner, String name) {
            this.id = id; this.owner = owner; this.name = name; this.createdAt = System.currentTimeMillis();
        }
        /**
         * A blank number, including one of only spaces, makes the profile public.
         */
        public boolean isPublic() { return number.isBlank(); }
    }

    /**
     * Insertion order is kept, so lists built from it follow creation order while running and
     * saved order after a load.
     */
    private final Map<UUID, Profile> profiles = new LinkedHashMap<>();      // profile id -> profile
    private final Map<UUID, UUID> activeProfile = new HashMap<>();          // player uuid -> active profile id
    /** Skin en direct de chaque joueur (texture joueur). */
    private final Map<UUID, byte[]> liveHeads = new HashMap<>();
    private final Map<UUID, Map<UUID, String>> addedContacts = new HashMap<>(); // player -> profile -> custom name
    private final Map<UUID, String> rpNames = new HashMap<>();   // persistent roleplay identity name
    /** Joueurs déjà accueillis (message de bienvenue T'Talk envoyé une seule fois). */
    private final Set<UUID> welcomed = new HashSet<>();
    public boolean welcomed(UUID id) { return welcomed.contains(id); }
    public void markWelcomed(UUID id) { if (welcomed.add(id)) setDirty(); }
    private final Map<UUID, String> rpHeads = new HashMap<>();   // persistent roleplay identity head (base64)
    /** Nom de jeu par joueur, modifié dans l'appli. */
    private final Map<UUID, String> gameNames = new HashMap<>();
    /** États actifs du téléphone (Harcèlement, NoOne…) — persistants, joignables par les apps/commandes. */
    private final Map<UUID, Set<String>> activeStates = new HashMap<>();
    public static final String TALCRAFT_KEY = "talcraft";            // le « compte » Talcraft (fil d'actu)

    private final Map<String, List<Message>> chats = new HashMap<>(); // key -> messages
    /** Handles @ personnalisés du réseau social par joueur. */
    private final Map<UUID, String> talcraftHandles = new HashMap<>();
    /** Éditions historiques : id du tweet (= id du message) -> son @ d'origine. */
    private final Map<Long, String> tweetHandles = new HashMap<>();

    /** Fiche du casier police communautaire. */
    public static class PoliceRecord {
        public String name = "";
        public String head = "";              // skin (base64)
        public boolean wanted = false;        // avis de recherche
        public String wantedReason = "";
        public String prize = "";             // "" = aucune prime
        public final List<String> entries = new ArrayList<>();
    }
    private final Map<UUID, PoliceRecord> police = new HashMap<>();      // joueur → sa fiche

    /** Rencontres : message de profil par joueur, et Love. */
    private final Map<UUID, String> loveBios = new HashMap<>();
    private final Map<UUID, Set<UUID>> loveLikes = new HashMap<>();

    /** Coffre de lookalikes : nom → {texture value, signature}. */
    private final Map<String, String[]> skinPresets = new LinkedHashMap<>();
    private final Map<UUID, Group> groups = new HashMap<>();
    private final Map<Long, byte[]> images = new HashMap<>(); // image id -> PNG bytes
    private long nextMessageId = 1;
    private long nextImageId = 1;

    public static PhoneData get(MinecraftServer server) {
        // Kept once per server in the overworld's data storage. The first call creates it empty.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, NAME);
    }

    public static String dmKey(UUID a, UUID b) {
        // Ordering the two ids makes the key symmetric: dmKey(a, b) and dmKey(b, a) give the same
        // "d:" string, so both sides share one message list.
        return a.compareTo(b) < 0 ? "d:" + a + "_" + b : "d:" + b + "_" + a;
    }

    /** Clé d'un chat Love. */
    public static String loveKey(UUID a, UUID b) {
        return a.compareTo(b) < 0 ? "l:" + a + "_" + b : "l:" + b + "_" + a;
    }

    public static String groupKey(UUID groupId) { return "g:" + groupId; }

    public static boolean isGroup(String key) { return key.startsWith("g:"); }

    public static UUID groupIdOf(String key) {
        // A key that is too short, or holds no UUID after the two-character prefix, gives null.
        // groups.get(null) then finds nothing.
        try { return UUID.fromString(key.substring(2)); } catch (Exception e) { return null; }
    }

    /** Prédicat d'ACCÈS d'un chat — centralisé. */
    public boolean canAccess(UUID player, String key) {
        // The feed is open to every player.
        if (TALCRAFT_KEY.equals(key)) return true;
        if (isGroup(key)) {
            Group g = groups.get(groupIdOf(key));
            return g != null && g.members.contains(player);
        }
        // Love keys hold player uuids directly, so access is a text search for the player's uuid
        // in the key.
        if (key.startsWith("l:")) return key.contains(player.toString());
        return key.startsWith("d:") && participants(key).contains(player);
    }

    /** Messages les plus récents du joueur tous chats confondus. */
    public List<Message> recentMessagesOf(UUID player, int max) {
        List<Message> out = new ArrayList<>();
        for (Map.Entry<String, List<Message>> e : chats.entrySet()) {
            // "talcraft" has none of the "g:", "d:" or "l:" prefixes, so participants() is empty
            // for it and feed posts never count here.
            if (!participants(e.getKey()).contains(player)) continue;
            out.addAll(e.getValue());
        }
        out.sort((a, b) -> Long.compare(b.time(), a.time()));
        // Sorted newest first, then cut to max. For example, 30 messages with max 10 keeps the 10
        // newest.
        return out.size() > max ? new ArrayList<>(out.subList(0, max)) : out;
    }

    /** Clés des conversations auxquelles le joueur participe. */
    public List<String> chatKeysOf(UUID player) {
        List<String> out = new ArrayList<>();
        for (String key : chats.keySet()) if (participants(key).contains(player)) out.add(key);
        return out;
    }

    /** Clé de la conversation privée la plus récente où [player] est participant. */
    public String latestPrivateChatOf(UUID player) {
        String best = null;
        long bestTime = -1;
        for (Map.Entry<String, List<Message>> e : chats.entrySet()) {
            if (!e.getKey().startsWith("d:") || e.getValue().isEmpty()) continue;
            if (!participants(e.getKey()).contains(player)) continue;
            // Messages are appended in order, so the last element carries the latest time.
            // bestTime starts at -1, so any time of 0 or more wins.
            long t = e.getValue().get(e.getValue().size() - 1).time();
            if (t > bestTime) { bestTime = t; best = e.getKey(); }
        }
        return best;
    }

    /**
     * Participants du fil [key] — UUIDs joueurs. Un DM mêle des clés de profils : on remonte
     * chaque profil à son proprio.
     */
    public Set<UUID> participants(String key) {
        Set<UUID> out = new HashSet<>();
        if (isGroup(key)) {
            Group g = groups.get(groupIdOf(key));
            if (g != null) out.addAll(g.members);
        } else if (key.startsWith("d:") || key.startsWith("l:")) {
            // UUID strings use '-' but never '_', so splitting "d:<a>_<b>" on '_' yields exactly
            // the two ids. A part that is not a UUID is skipped.
            for (String part : key.substring(2).split("_")) {
                try {
                    UUID id = UUID.fromString(part);
                    // DM keys hold profile ids, each mapped to its owning player. Love keys hold
                    // player uuids directly. A DM id whose profile no longer exists is kept as-is.
                    Profile profile = key.startsWith("d:") ? profiles.get(id) : null; // l: = joueurs directs
                    out.add(profile != null ? profile.owner : id);
                } catch (IllegalArgumentException ignored) {}
            }
        }
        return out;
    }

    public String rpName(UUID id) { return rpNames.getOrDefault(id, ""); }
    public boolean hasRpName(UUID id) { return rpNames.containsKey(id) && !rpNames.get(id).isBlank(); }

    public String gameName(UUID id) { return gameNames.getOrDefault(id, ""); }
    public void setGameName(UUID id, String name) {
        if (name == null || name.isBlank()) gameNames.remove(id); else gameNames.put(id, name);
        setDirty();
    }

    public String rpHead(UUID id) { return rpHeads.getOrDefault(id, ""); }

    public void setRpHead(UUID id, String head) {
        if (head == null || head.isBlank()) rpHeads.remove(id); else rpHeads.put(id, head);
        setDirty();
    }

    public void setRpName(UUID id, String name) {
        if (name == null || name.isBlank()) rpNames.remove(id); else rpNames.put(id, name);
        setDirty();
    }

    /**
     * Active profile of a player — auto-creates it from the RP name or MC username if missing.
     * Le profil actif peut être un contact ajouté (changement d'identité RP).
     */
    public Profile activeProfile(UUID player, String mcName) {
        // The active id may point to a profile deleted since then, in which case the lookup
        // returns null and the base identity is used.
        Profile active = profiles.get(activeProfile.get(player));
        if (active != null) return active;
        // Pas de profil actif : repli sur l'identité de base.
        active = profiles.get(player);
        if (active == null) {
            // The RP name wins over the Minecraft name when the base identity is created.
            String name = rpNames.getOrDefault(player, "");
            active = new Profile(player, player, name.isBlank() ? mcName : name);
            profiles.put(player, active);
        }
        // This fallback writes the mapping and marks dirty on every call where the active entry
        // was missing or stale.
        activeProfile.put(player, active.id);
        setDirty();
        return active;
    }

    /** Id du profil actif, sans le créer si absent. */
    public UUID activeProfileId(UUID player) {
        UUID id = activeProfile.get(player);
        // Unlike activeProfile(), this never creates or marks anything. It returns null when the
        // player has neither an active nor a base profile.
        if (id != null) return id;
        // Repli : l'identité de base (id == uuid du joueur) si elle existe encore.
        return profiles.containsKey(player) ? player : null;
    }

    public void markDirty() { setDirty(); }

    public Profile profile(UUID id) { return profiles.get(id); }

    /** Tous les profils d'un propriétaire (archivés inclus). */
    public List<Profile> allProfilesOf(UUID owner) {
        List<Profile> list = new ArrayList<>();
        for (Profile p : profiles.values()) if (p.owner.equals(owner)) list.add(p);
        return list;
    }

    /** Profils non archivés (les contacts utilisables). */
    public List<Profile> profilesOf(UUID owner) {
        List<Profile> list = new ArrayList<>();
        for (Profile p : profiles.values()) if (p.owner.equals(owner) && !p.archived) list.add(p);
        return list;
    }

    /**
     * Figer la photo d'un profil qu'on quitte : prend le SKIN DU JOUEUR en direct (liveHeads).
     * Déjà figé → rien (la photo ne bouge plus). Sans skin joueur connu, on note un gel en
     * attente, récupéré via [takeFreezePending].
     */
    private final List<UUID> freezePending = new ArrayList<>();

    private void freeze(Profile profile) {
        // Any non-empty head counts as frozen, so an existing photo is never overwritten here.
        if (profile.head.length > 0) return;
        byte[] live = liveHeads.get(profile.owner);
        // Only a 256-byte live skin is taken. Otherwise the profile id is queued once for
        // takeFreezePending().
        if (live != null && live.length == 256) {
            profile.head = live.clone();
            return;
        }
        if (!freezePending.contains(profile.id)) freezePending.add(profile.id);
    }

    public List<UUID> takeFreezePending() {
        // Returns a copy and empties the queue, so each pending id is handed out once. The queue
        // is not saved.
        List<UUID> out = new ArrayList<>(freezePending);
        freezePending.clear();
        return out;
    }

    /**
     * Change the player's active RP identity. Same name (case-insensitive) = reuse; new name = new
     * contact with no photo. Switching just sets the active profile.
     */
    public Profile switchIdentity(UUID player, String mcName, String name, String number) {
        return switchIdentity(player, mcName, name, number, false);
    }

    /** Prénoms intouchables : jamais archivés par un changement d'identité automatique. */
    private static final java.util.Set<String> PROTECTED_NAMES = java.util.Set.of(
            "joueur_a", "joueur_b", "joueur_c", "joueur_d", "joueur_e", "joueur_f", "joueur_g");

    public static boolean protectedName(String name) {
        // Matching trims and lowercases with Locale.ROOT, so " Joueur_A " counts.
        return name != null && PROTECTED_NAMES.contains(name.trim().toLowerCase(Locale.ROOT));
    }

    /** Prénom "à mystère" (contient "?" ou ".") → numéro automatique. */
    public static boolean mysteriousName(String name) {
        // Any '?' or '.' makes a name mysterious, as in "M." or "???".
        return name != null && (name.indexOf('?') >= 0 || name.indexOf('.') >= 0);
    }

    /**
     * Change l'identité. [manual] = créé depuis l'appli Profils : l'ancien profil RESTE
     * intact (vivant) et le nouveau naît sans photo. Le changement automatique archive les
     * anciens et numérote les prénoms à mystère.
     */
    public Profile switchIdentity(UUID player, String mcName, String name, String number, boolean manual) {
        // activeProfile() may create and activate the base identity, so there is always a current
        // profile to compare against.
        Profile current = activeProfile(player, mcName);
        // Same name, ignoring case, means no switch: only a non-blank number is applied.
        if (current.name.equalsIgnoreCase(name)) {
            if (number != null && !number.isBlank()) current.number = number; // changer le numéro d'une identité existante
            setDirty();
            return current;
        }

        Profile target = null;
        for (Profile p : allProfilesOf(player)) if (p.name.equalsIgnoreCase(name)) { target = p; break; }

        // The outgoing profile is frozen before the active mapping changes, using the owner's live
        // skin at the moment of leaving.
        freeze(current);
        boolean created = (target == null);
        if (created) {
            target = new Profile(UUID.randomUUID(), player, name);
            target.manual = manual;
            if (number != null && !number.isBlank()) target.number = number;
            else if (!manual && mysteriousName(name)) target.number = randomNumber();
            profiles.put(target.id, target);
        } else {
            // Reusing a profile by name revives it, even if an earlier automatic switch archived
            // it.
            target.archived = false;
            if (number != null && !number.isBlank()) target.number = number;
        }

        // Changement AUTOMATIQUE : on archive les autres identités auto-générées, puis on
        // bascule. Les profils manuels n'y touchent jamais.
        if (!manual) {
            for (Profile p : allProfilesOf(player)) {
                // The base identity (id equal to the player uuid), manual profiles, already
                // archived ones and protected names are never archived here. The target itself is
                // kept too.
                if (p != target && !p.id.equals(player) && !p.manual && !p.archived && !protectedName(p.name)) p.archived = true;
            }
        }
        // Le prénom activé retient le skin actuel → sa photo change dès que le skin change.
        target.skinAtActivation = liveHeads.get(player);

        activeProfile.put(player, target.id);
        setDirty();
        return target;
    }

    /** Numéro automatique (6 chiffres, unique) pour un prénom à mystère. */
    private String randomNumber() {
        Random r = new Random();
        for (int i = 0; i < 100; i++) {
            // "%06d" pads to six digits, so 42 becomes "000042". A value already held by any
            // profile is redrawn, up to 100 times.
            String n = String.format("%06d", r.nextInt(1_000_000));
            if (profileByNumber(n) == null) return n;
        }
        // After 100 collisions, the clock's milliseconds modulo 1 000 000 is used without the
        // lookup above.
        return String.valueOf(System.currentTimeMillis() % 1_000_000);
    }

    /**
     * Delete a contact IDENTITY ("Vous" excluded — it IS the player's base identity). Its
     * DM messages are wiped both ways, its spot in everyone's contact book is freed, and
     * deleting the ACTIVE one falls back to "Vous".
     */
    public boolean deleteProfile(UUID player, String name) {
        Profile target = null;
        // Only non-archived profiles of the player are searched, so an archived identity cannot be
        // deleted by name.
        for (Profile p : profilesOf(player)) if (p.name.equalsIgnoreCase(name)) { target = p; break; }
        // The base identity has the player's uuid as its id and is never deleted.
        if (target == null || target.id.equals(player)) return false; // "Vous" protégé
        UUID id = target.id;
        profiles.remove(id);
        // Messages tombés avec le contact : DM purgés des deux côtés.
        chats.keySet().removeIf(key -> key.startsWith("d:") && key.contains(id.toString()));
        for (Map<UUID, String> book : addedContacts.values()) book.remove(id);
        // Deleting the active identity clears the active mapping, so the next activeProfile() call
        // falls back to the base identity. The game name is cleared with it.
        if (id.equals(activeProfile.get(player))) {
            activeProfile.remove(player); // retombe sur l'identité de base
            gameNames.remove(player);
        }
        setDirty();
        return true;
    }

    /**
     * Skin courant du JOUEUR, capturé par le serveur. Rôles :
     *  - photo de l'IDENTITÉ DE BASE : suit le skin réel tant qu'elle n'est pas figée ;
     *  - photo d'un autre prénom actif : reste vide tant que le skin est celui pris au
     *    changement, et se fige quand le skin a CHANGÉ (= déguisement).
     */
    public void setLiveHead(UUID player, byte[] head) {
        // A head that is not exactly 256 bytes is ignored entirely, including the liveHeads
        // update.
        if (head == null || head.length != 256) return;
        liveHeads.put(player, head);
        Profile active = profiles.get(activeProfile.get(player));
        // A head of exactly 256 bytes means the photo is frozen. Only profiles without one are
        // updated below.
        if (active != null && active.head.length != 256) { // sinon : pas d'actif / photo figée
            boolean base = active.id.equals(player);
            // The base identity's photo follows the live skin. Any other identity keeps no photo
            // until the skin differs from the one captured when it became active.
            if (base) {
                active.head = head.clone();
            } else if (active.skinAtActivation == null) {
                // skinAtActivation is not written by save(). After a restart it is null, so the
                // first skin received becomes the reference instead of freezing the photo.
                active.skinAtActivation = head.clone(); // filet : ancien prénom sans capture
            } else if (!java.util.Arrays.equals(active.skinAtActivation, head)) {
                active.head = head.clone(); // le skin a changé → déguisement actif → photo gelée
            }
        }
        setDirty();
    }

    /**
     * Efface les photos des profils non archivés d'un joueur ainsi que son skin en direct.
     * Renvoie combien de photos ont été effacées.
     */
    public int resetPhotos(UUID player) {
        // Only non-archived profiles are reset. The count covers photos that were non-empty, while
        // every visited profile ends with an empty head.
        int n = 0;
        for (Profile p : profilesOf(player)) {
            if (p.head.length > 0) n++;
            p.head = new byte[0];
        }
        liveHeads.remove(player);
        setDirty();
        return n;
    }

    /** Skin en direct du joueur (vide si inconnu). */
    public byte[] liveHead(UUID player) {
        return liveHeads.getOrDefault(player, new byte[0]);
    }

    /** Find a contactable profile by number (public profiles are never reachable by number). */
    public Profile profileByNumber(String number) {
        // Numbers match on digits alone, so "06 12-34" and "061234" find the same profile.
        String digits = number.replaceAll("[^0-9]", "");
        // A number with no digits matches nothing. Since public profiles have blank numbers, they
        // can never be found this way.
        if (digits.isEmpty()) return null;
        for (Profile p : profiles.values()) {
            if (p.number.replaceAll("[^0-9]", "").equals(digits)) return p;
        }
        return null;
    }

    public void addContact(UUID player, UUID profileId, String customName) {
        addedContacts.computeIfAbsent(player, k -> new LinkedHashMap<>()).put(profileId, customName);
        setDirty();
    }

    public String contactNameFor(UUID player, UUID profileId) {
        Map<UUID, String> mine = addedContacts.get(player);
        return mine == null ? "" : mine.getOrDefault(profileId, "");
    }

    /**
     * Chat reveal: when someone writes to you on a DM, the SENDER appears in your contacts
     * (if they aren't already there), so you can answer.
     * Returns the players who just discovered the sender (to push them a notification).
     */
    public List<UUID> revealSender(String key, UUID sender) {
        List<UUID> revealed = new ArrayList<>();
        // Only DMs reveal senders. Group, Love and feed keys return an empty list.
        if (!key.startsWith("d:")) return revealed; // groups/love: no reveal
        Profile senderProfile = null;
        for (String part : key.substring(2).split("_")) {
            Profile p;
            try {
                p = profiles.get(UUID.fromString(part));
            } catch (IllegalArgumentException e) {
                continue;
            }
            // The sender's side of the key is the part whose profile belongs to the sender. If
            // neither part does, nothing is revealed.
            if (p != null && p.owner.equals(sender)) senderProfile = p;
        }
        // Public profiles are already visible to everyone, so they are not added to contact books.
        if (senderProfile == null || senderProfile.isPublic()) return revealed; // public = already visible

        for (UUID target : participants(key)) {
            if (target.equals(sender)) continue;
            Map<UUID, String> mine = addedContacts.computeIfAbsent(target, k -> new LinkedHashMap<>());
            // A contact already in the book, named or not, is left as it is. Only new additions
            // are returned for notification.
            if (!mine.containsKey(senderProfile.id)) {
                mine.put(senderProfile.id, ""); // auto-revealed: no custom name
                revealed.add(target);
                setDirty();
            }
        }
        return revealed;
    }

    /** Has [player] ever had a non-empty DM with [profileId] ? */
    public boolean hasHistoryWith(UUID player, UUID profileId) {
        for (Map.Entry<String, List<Message>> e : chats.entrySet()) {
            String key = e.getKey();
            if (!key.startsWith("d:") || e.getValue().isEmpty()) continue;
            // Matches the profile id anywhere in the key text, then confirms the player is a
            // participant.
            if (!key.contains(profileId.toString())) continue;
            if (participants(key).contains(player)) return true;
        }
        return false;
    }

    /**
     * Profiles visible to this player: public ones, their own, and the ones they added.
     * Private contacts you never added stay hidden from your book.
     * Archived profiles are always hidden, even from their owner.
     */
    public List<Profile> visibleProfiles(UUID player) {
        List<Profile> list = new ArrayList<>();
        Map<UUID, String> mine = addedContacts.getOrDefault(player, Map.of());
        for (Profile p : profiles.values()) {
            // Archived profiles stay hidden even from their owner and from players who added them.
            if (p.archived) continue;
            if (p.isPublic() || p.owner.equals(player) || mine.containsKey(p.id)) list.add(p);
        }
        return list;
    }

    public Map<UUID, Group> groups() { return groups; }

    public Group group(UUID id) { return groups.get(id); }

    public boolean renameGroup(UUID id, String name) {
        Group g = groups.get(id);
        if (g == null) return false;
        g.name = name;
        setDirty();
        return true;
    }

    public void setTalcraftHandle(UUID player, String handle) {
        talcraftHandles.put(player, handle);
        setDirty();
    }

    /**
     * These maps are returned live. Changes made through them are saved only after markDirty().
     */
    public Map<UUID, String> talcraftHandles() { return talcraftHandles; }
    public Map<Long, String> tweetHandles() { return tweetHandles; }

    /** Casier police de ce joueur (auto-créé). */
    public PoliceRecord police(UUID id) { return police.computeIfAbsent(id, k -> new PoliceRecord()); }
    /**
     * police() creates a record on first access without marking dirty, and these maps are returned
     * live. Edits made through them are saved only after markDirty().
     */
    public Map<UUID, PoliceRecord> policeAll() { return police; }

    public Map<UUID, String> loveBios() { return loveBios; }
    /**
     * Creates an empty set on first access without marking dirty. Changes to it need markDirty()
     * to be saved.
     */
    public Set<UUID> loveLikesOf(UUID id) { return loveLikes.computeIfAbsent(id, k -> new java.util.HashSet<>()); }
    public Map<UUID, java.util.Set<UUID>> loveLikesAll() { return loveLikes; }

    public Map<String, String[]> skinPresets() { return skinPresets; }

    public void saveSkinPreset(String name, String value, String signature) {
        skinPresets.put(name, new String[]{value, signature});
        setDirty();
    }

    public void removeSkinPreset(String name) {
        if (skinPresets.remove(name) != null) setDirty();
    }

    public void setTweetHandle(long messageId, String handle) {
        if (handle == null || handle.isBlank()) return;
        tweetHandles.put(messageId, handle);
        setDirty();
    }

    /** Le posteur supprime son propre tweet (l'admin peut tout) — le message disparaît du fil. */
    public boolean removeTweet(long messageId, UUID asker, boolean force) {
        List<Message> list = chat(TALCRAFT_KEY);
        for (int i = 0; i < list.size(); i++) {
            Message m = list.get(i);
            if (m.id() != messageId) continue;
            // Without force, a request to remove someone else's post stops the search at that post
            // and returns false.
            if (!force && !m.from().equals(asker)) return false;
            list.remove(i);
            // The post's saved handle is removed along with it.
            tweetHandles.remove(messageId);
            setDirty();
            return true;
        }
        return false;
    }

    public void setState(UUID player, String state, boolean active) {
        Set<String> states = activeStates.computeIfAbsent(player, k -> new HashSet<>());
        // Marks dirty only when the set actually changed.
        if (active ? states.add(state) : states.remove(state)) setDirty();
    }

    /** Efface tous les états actifs d'un joueur. */
    public void clearStates(UUID player) {
        Set<String> states = activeStates.remove(player);
        if (states != null && !states.isEmpty()) setDirty();
    }

    public Set<String> states(UUID player) { return activeStates.getOrDefault(player, Set.of()); }

    public Group createGroup(String name, Set<UUID> members) {
        Group group = new Group(UUID.randomUUID(), name);
        group.members.addAll(members);
        groups.put(group.id, group);
        setDirty();
        return group;
    }

    /** Quitter un groupe (tout le monde peut quitter, même le créateur). A vide → le groupe et son chat disparaissent. */
    public void leaveGroup(UUID groupId, UUID player) {
        Group g = groups.get(groupId);
        if (g == null) return;
        g.members.remove(player);
        // The group and its messages are removed only once the last member has left.
        if (g.members.isEmpty()) {
            groups.remove(groupId);
            chats.remove(groupKey(groupId));
        }
        setDirty();
    }

    /** Groups a player belongs to, sorted by name. */
    public List<Group> groupsOf(UUID player) {
        List<Group> result = new ArrayList<>();
        for (Group group : groups.values()) if (group.members.contains(player)) result.add(group);
        // Sorted by name, ignoring case.
        result.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
        return result;
    }

    public List<Message> chat(String key) {
        return chats.computeIfAbsent(key, k -> new ArrayList<>());
    }

    public Message addMessage(String key, UUID from, String text, long time) {
        return addMessage(key, from, text, time, 0L);
    }

    public Message addMessage(String key, UUID from, String text, long time, long imageId) {
        // Message → conversation visible pour TOUS ses participants :
        // un chat que tu avais « supprimé » revient de lui-même.
        for (UUID member : participants(key)) unhideChat(member, key);
        // chat() creates and keeps an empty list for an unknown key.
        List<Message> list = chat(key);
        Message message = new Message(nextMessageId++, from, text, time, imageId);
        list.add(message);
        // History is trimmed from the front, so with a limit of 3 a fourth message drops the
        // oldest. A limit of 0 or less empties the list, and the returned message is then not
        // kept.
        int limit = RpConfig.HISTORY_LIMIT.get();
        while (list.size() > limit) list.remove(0);
        setDirty();
        return message;
    }

    /** Store image bytes, returning a fresh id (oldest dropped past the cap). */
    public long storeImage(byte[] png) {
        // Ids only grow, so the smallest id in the map is the oldest image. Each eviction scans
        // all keys.
        long id = nextImageId++;
        images.put(id, png);
        int max = RpConfig.MAX_STORED_IMAGES.get();
        // Past MAX_STORED_IMAGES the oldest images are dropped, and image(id) returns null for
        // them afterwards.
        while (images.size() > max) {
            long oldest = Long.MAX_VALUE;
            for (Long key : images.keySet()) oldest = Math.min(oldest, key);
            images.remove(oldest);
        }
        setDirty();
        return id;
    }

    /** Raw image bytes by id, or null if expired/unknown. */
    public byte[] image(long id) {
        return images.get(id);
    }

    // —— Suppression pour soi : la conversation disparaît de TA liste, sans que l'autre
    // soit informé. Deux chemins : masquer la conversation, ou « effacer tout avant t ».
    // Chaque côté a ses propres réglages ; un nouveau message fait réapparaître la
    // conversation masquée.
    private final Map<UUID, Map<String, Long>> clearedAt = new HashMap<>();
    private final Map<UUID, Set<String>> hiddenChats = new HashMap<>();

    public void hideChat(UUID player, String key) {
        hiddenChats.computeIfAbsent(player, k -> new HashSet<>()).add(key);
        setDirty();
    }

    public void unhideChat(UUID player, String key) {
        Set<String> set = hiddenChats.get(player);
        if (set != null && set.remove(key)) setDirty();
    }

    public Set<String> hiddenChatsOf(UUID player) {
        return hiddenChats.getOrDefault(player, java.util.Set.of());
    }

    /** Retirer un membre d'un groupe. S'il reste un membre ou moins, le groupe disparaît. */
    public boolean removeFromGroup(UUID groupId, UUID member) {
        Group g = groups.get(groupId);
        if (g == null || !g.members.remove(member)) return false;
        // Removing a member ends the group once one member or fewer remains, whereas leaveGroup()
        // ends it only when nobody is left. Either way the group's chat goes too.
        if (g.members.size() <= 1) {
            groups.remove(groupId);
            chats.remove(groupKey(groupId));
        }
        setDirty();
        return true;
    }

    /** Effacer la conversation POUR SOI uniquement — les autres participants ne sont pas notifiés. */
    public void clearChatForMe(UUID player, String key) {
        // Stores the wall-clock time in milliseconds, which chatFor() compares against each
        // message's time field.
        clearedAt.computeIfAbsent(player, k -> new HashMap<>()).put(key, System.currentTimeMillis());
        setDirty();
    }

    /** Les messages de [key] visibles par [player] (ceux qu'il n'a pas effacés). */
    public List<Message> chatFor(UUID player, String key) {
        // A player who never cleared this key reads 0 and gets the stored list itself, not a copy.
        long since = clearedAt.getOrDefault(player, java.util.Map.of()).getOrDefault(key, 0L);
        if (since <= 0) return chat(key);
        List<Message> out = new ArrayList<>();
        // Messages stamped at or before the clear time are hidden. Only strictly later ones are
        // returned.
        for (Message m : chat(key)) if (m.time() > since) out.add(m);
        return out;
    }

    /** Wipe a chat for everyone. */
    public void clearChat(String key) {
        List<Message> list = chats.get(key);
        if (list != null && !list.isEmpty()) { list.clear(); setDirty(); }
    }

    /**
     * Delete ONE message: the requester's own, or any message when [force] is set.
     */
    public boolean deleteMessage(String key, long messageId, UUID requester, boolean force) {
        List<Message> list = chats.get(key);
        if (list == null) return false;
        // Without force, only the requester's own message with that id is removed. An id that
        // matches nothing returns false.
        boolean removed = list.removeIf(m -> m.id() == messageId && (force || m.from().equals(requester)));
        if (removed) setDirty();
        return removed;
    }

    /**
     * Data is read through load(), and no data fixer type is given.
     */
    public static final SavedData.Factory<PhoneData> FACTORY =
        new SavedData.Factory<>(PhoneData::new, PhoneData::load, null);

    public static PhoneData load(CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
        PhoneData data = new PhoneData();
        // T'Talk : joueurs déjà accueillis.
        for (net.minecraft.nbt.Tag t : tag.getList("welcomed", Tag.TAG_STRING)) {
            // An entry that fails to parse is skipped on its own, so a bad key loses only that
            // entry.
            try { data.welcomed.add(UUID.fromString(t.getAsString())); } catch (Exception ignored) {}
        }
        // T'Talk : @ personnalisés du réseau social.
        CompoundTag handlesTag = tag.getCompound("talcraftHandles");
        for (String key : handlesTag.getAllKeys()) {
            try { data.talcraftHandles.put(UUID.fromString(key), handlesTag.getString(key)); }
            catch (Exception ignored) {}
        }
        // Conversations masquées / effacées pour soi.
        CompoundTag hiddenTag = tag.getCompound("hiddenChats");
        for (String who : hiddenTag.getAllKeys()) {
            try {
                java.util.Set<String> set = new java.util.HashSet<>();
                net.minecraft.nbt.ListTag list = hiddenTag.getList(who, Tag.TAG_STRING);
                for (int i = 0; i < list.size(); i++) set.add(list.getString(i));
                data.hiddenChats.put(UUID.fromString(who), set);
            } catch (Exception ignored) {}
        }
        CompoundTag clearedTag = tag.getCompound("clearedAt");
        for (String who : clearedTag.getAllKeys()) {
            try {
                UUID player = UUID.fromString(who);
                CompoundTag per = clearedTag.getCompound(who);
                java.util.Map<String, Long> m = new java.util.HashMap<>();
                for (String k : per.getAllKeys()) m.put(k, per.getLong(k));
                data.clearedAt.put(player, m);
            } catch (Exception ignored) {}
        }
        // T'Talk : @ d'origine par tweet. Clé = id du tweet (= id du message).
        CompoundTag tweetTag = tag.getCompound("tweetHandles");
        for (String key : tweetTag.getAllKeys()) {
            try { data.tweetHandles.put(Long.parseLong(key), tweetTag.getString(key)); } catch (Exception ignored) {}
        }
        // Coffre de lookalikes + casier police.
        CompoundTag skinsTag = tag.getCompound("skinPresets");
        for (String key : skinsTag.getAllKeys()) {
            CompoundTag one = skinsTag.getCompound(key);
            // Missing fields read as empty strings.
            data.skinPresets.put(key, new String[]{one.getString("value"), one.getString("signature")});
        }
        CompoundTag policeTag = tag.getCompound("police");
        for (String key : policeTag.getAllKeys()) {
            try {
                CompoundTag one = policeTag.getCompound(key);
                PoliceRecord record = new PoliceRecord();
                record.name = one.getString("name");
                record.head = one.getString("head");
                record.wanted = one.getBoolean("wanted");
                record.wantedReason = one.getString("reason");
                record.prize = one.getString("prize");
                net.minecraft.nbt.ListTag lines = one.getList("entries", Tag.TAG_STRING);
                for (int i = 0; i < lines.size(); i++) record.entries.add(lines.getString(i));
                data.police.put(UUID.fromString(key), record);
            } catch (Exception ignored) {}
        }
        // Rencontres : bios + love.
        CompoundTag biosTag = tag.getCompound("loveBios");
        for (String key : biosTag.getAllKeys()) {
            try { data.loveBios.put(UUID.fromString(key), biosTag.getString(key)); } catch (Exception ignored) {}
        }
        CompoundTag likesTag = tag.getCompound("loveLikes");
        for (String key : likesTag.getAllKeys()) {
            try {
                java.util.Set<UUID> set = new java.util.HashSet<>();
                net.minecraft.nbt.ListTag list = likesTag.getList(key, Tag.TAG_STRING);
                for (int i = 0; i < list.size(); i++) set.add(UUID.fromString(list.getString(i)));
                data.loveLikes.put(UUID.fromString(key), set);
            } catch (Exception ignored) {}
        }
        // États actifs du téléphone (format "harcelement,noone").
        CompoundTag statesTag = tag.getCompound("activeStates");
        for (String key : statesTag.getAllKeys()) {
            try {
                // States are stored comma-joined, so a state name must not contain ','. Splitting
                // "" yields one empty entry, removed here.
                Set<String> states = new HashSet<>(List.of(statesTag.getString(key).split(",")));
                states.remove("");
                if (!states.isEmpty()) data.activeStates.put(UUID.fromString(key), states);
            } catch (Exception ignored) {}
        }
        // The message counter is restored before the chats are read, so messages saved without an
        // "id" get ids above every saved one. A missing key reads as 0, hence the floor of 1.
        data.nextMessageId = Math.max(1, tag.getLong("nextId"));
        data.nextImageId = Math.max(1, tag.getLong("nextImageId"));
        // Stored images.
        net.minecraft.nbt.ListTag imageList = tag.getList("images", Tag.TAG_COMPOUND);
        for (int i = 0; i < imageList.size(); i++) {
            CompoundTag t = imageList.getCompound(i);
            data.images.put(t.getLong("id"), t.getByteArray("png"));
        }
        net.minecraft.nbt.ListTag names = tag.getList("names", Tag.TAG_COMPOUND);
        for (int i = 0; i < names.size(); i++) {
            CompoundTag t = names.getCompound(i);
            if (t.hasUUID("id")) data.rpNames.put(t.getUUID("id"), t.getString("name"));
        }
        net.minecraft.nbt.ListTag gameNames = tag.getList("gameNames", Tag.TAG_COMPOUND);
        for (int i = 0; i < gameNames.size(); i++) {
            CompoundTag t = gameNames.getCompound(i);
            if (t.hasUUID("id")) data.gameNames.put(t.getUUID("id"), t.getString("name"));
        }
        net.minecraft.nbt.ListTag heads = tag.getList("heads", Tag.TAG_COMPOUND);
        for (int i = 0; i < heads.size(); i++) {
            CompoundTag t = heads.getCompound(i);
            if (t.hasUUID("id")) data.rpHeads.put(t.getUUID("id"), t.getString("head"));
        }
        net.minecraft.nbt.ListTag profileList = tag.getList("profiles", Tag.TAG_COMPOUND);
        for (int i = 0; i < profileList.size(); i++) {
            CompoundTag t = profileList.getCompound(i);
            // Profiles lacking either uuid are dropped.
            if (!t.hasUUID("id") || !t.hasUUID("owner")) continue;
            Profile p = new Profile(t.getUUID("id"), t.getUUID("owner"), t.getString("name"));
            p.number = t.getString("number");
            p.head = t.getByteArray("head");
            p.createdAt = t.getLong("createdAt");
            p.manual = t.getBoolean("manual");
            p.archived = t.getBoolean("archived");
            data.profiles.put(p.id, p);
        }
        CompoundTag activeTag = tag.getCompound("activeProfiles");
        for (String key : activeTag.getAllKeys()) {
            try { data.activeProfile.put(UUID.fromString(key), activeTag.getUUID(key)); } catch (Exception ignored) {}
        }
        CompoundTag liveTag = tag.getCompound("liveHeads");
        for (String key : liveTag.getAllKeys()) {
            try { data.liveHeads.put(UUID.fromString(key), liveTag.getByteArray(key)); } catch (Exception ignored) {}
        }
        net.minecraft.nbt.ListTag contactList = tag.getList("addedContacts", Tag.TAG_COMPOUND);
        for (int i = 0; i < contactList.size(); i++) {
            CompoundTag t = contactList.getCompound(i);
            if (!t.hasUUID("player") || !t.hasUUID("profile")) continue;
            data.addedContacts.computeIfAbsent(t.getUUID("player"), k -> new LinkedHashMap<>())
                .put(t.getUUID("profile"), t.getString("name"));
        }
        net.minecraft.nbt.ListTag groupList = tag.getList("groups", Tag.TAG_COMPOUND);
        for (int i = 0; i < groupList.size(); i++) {
            CompoundTag t = groupList.getCompound(i);
            if (!t.hasUUID("id")) continue;
            Group group = new Group(t.getUUID("id"), t.getString("name"));
            net.minecraft.nbt.ListTag members = t.getList("members", Tag.TAG_COMPOUND);
            for (int j = 0; j < members.size(); j++) {
                CompoundTag m = members.getCompound(j);
                if (m.hasUUID("id")) group.members.add(m.getUUID("id"));
            }
            data.groups.put(group.id, group);
        }
        net.minecraft.nbt.ListTag chatList = tag.getList("chats", Tag.TAG_COMPOUND);
        for (int i = 0; i < chatList.size(); i++) {
            CompoundTag c = chatList.getCompound(i);
            String key = c.getString("key");
            net.minecraft.nbt.ListTag msgs = c.getList("messages", Tag.TAG_COMPOUND);
            List<Message> list = new ArrayList<>();
            for (int j = 0; j < msgs.size(); j++) {
                CompoundTag m = msgs.getCompound(j);
                if (!m.hasUUID("from")) continue;
                // Messages lacking an "id" take the next counter values. For example, nextId 40
                // gives them 40, 41 and so on. This relies on nextMessageId having been loaded
                // above.
                long id = m.contains("id") ? m.getLong("id") : data.nextMessageId++;
                list.add(new Message(id, m.getUUID("from"), m.getString("text"), m.getLong("time"), m.getLong("image")));
            }
            data.chats.put(key, list);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
        net.minecraft.nbt.ListTag welcomedTag = new net.minecraft.nbt.ListTag();
        for (UUID id : welcomed) welcomedTag.add(net.minecraft.nbt.StringTag.valueOf(id.toString()));
        tag.put("welcomed", welcomedTag);
        CompoundTag handlesTag = new CompoundTag();
        for (Map.Entry<UUID, String> entry : talcraftHandles.entrySet()) {
            handlesTag.putString(entry.getKey().toString(), entry.getValue());
        }
        tag.put("talcraftHandles", handlesTag);
        CompoundTag clearedTag = new CompoundTag();
        for (java.util.Map.Entry<UUID, java.util.Map<String, Long>> e : clearedAt.entrySet()) {
            CompoundTag per = new CompoundTag();
            for (java.util.Map.Entry<String, Long> c : e.getValue().entrySet()) per.putLong(c.getKey(), c.getValue());
            clearedTag.put(e.getKey().toString(), per);
        }
        tag.put("clearedAt", clearedTag);
        CompoundTag hiddenTag = new CompoundTag();
        for (java.util.Map.Entry<UUID, java.util.Set<String>> e : hiddenChats.entrySet()) {
            net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
            for (String k : e.getValue()) list.add(net.minecraft.nbt.StringTag.valueOf(k));
            hiddenTag.put(e.getKey().toString(), list);
        }
        tag.put("hiddenChats", hiddenTag);
        CompoundTag tweetTag = new CompoundTag();
        for (Map.Entry<Long, String> entry : tweetHandles.entrySet()) {
            tweetTag.putString(Long.toString(entry.getKey()), entry.getValue());
        }
        tag.put("tweetHandles", tweetTag);
        CompoundTag skinsTag = new CompoundTag();
        for (Map.Entry<String, String[]> entry : skinPresets.entrySet()) {
            CompoundTag one = new CompoundTag();
            one.putString("value", entry.getValue()[0]);
            one.putString("signature", entry.getValue()[1]);
            skinsTag.put(entry.getKey(), one);
        }
        tag.put("skinPresets", skinsTag);
        CompoundTag policeTag = new CompoundTag();
        for (Map.Entry<UUID, PoliceRecord> entry : police.entrySet()) {
            CompoundTag one = new CompoundTag();
            one.putString("name", entry.getValue().name);
            one.putString("head", entry.getValue().head);
            one.putBoolean("wanted", entry.getValue().wanted);
            one.putString("reason", entry.getValue().wantedReason);
            one.putString("prize", entry.getValue().prize);
            net.minecraft.nbt.ListTag lines = new net.minecraft.nbt.ListTag();
            for (String line : entry.getValue().entries) lines.add(net.minecraft.nbt.StringTag.valueOf(line));
            one.put("entries", lines);
            policeTag.put(entry.getKey().toString(), one);
        }
        tag.put("police", policeTag);
        CompoundTag biosTag = new CompoundTag();
        for (Map.Entry<UUID, String> entry : loveBios.entrySet()) {
            biosTag.putString(entry.getKey().toString(), entry.getValue());
        }
        tag.put("loveBios", biosTag);
        CompoundTag likesTag = new CompoundTag();
        for (Map.Entry<UUID, java.util.Set<UUID>> entry : loveLikes.entrySet()) {
            net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
            for (UUID liked : entry.getValue()) list.add(net.minecraft.nbt.StringTag.valueOf(liked.toString()));
            likesTag.put(entry.getKey().toString(), list);
        }
        tag.put("loveLikes", likesTag);
        CompoundTag statesTag = new CompoundTag();
        for (Map.Entry<UUID, Set<String>> entry : activeStates.entrySet()) {
            // Players with no states are not written, and load() likewise drops empty sets.
            if (entry.getValue().isEmpty()) continue;
            statesTag.putString(entry.getKey().toString(), String.join(",", entry.getValue()));
        }
        tag.put("activeStates", statesTag);
        tag.putLong("nextId", nextMessageId);
        tag.putLong("nextImageId", nextImageId);
        net.minecraft.nbt.ListTag imageList = new net.minecraft.nbt.ListTag();
        images.forEach((id, png) -> {
            CompoundTag t = new CompoundTag();
            t.putLong("id", id);
            t.putByteArray("png", png);
            imageList.add(t);
        });
        tag.put("images", imageList);
        net.minecraft.nbt.ListTag names = new net.minecraft.nbt.ListTag();
        rpNames.forEach((id, name) -> {
            CompoundTag t = new CompoundTag();
            t.putUUID("id", id);
            t.putString("name", name);
            names.add(t);
        });
        tag.put("names", names);
        net.minecraft.nbt.ListTag gameNameList = new net.minecraft.nbt.ListTag();
        gameNames.forEach((id, name) -> {
            CompoundTag t = new CompoundTag();
            t.putUUID("id", id);
            t.putString("name", name);
            gameNameList.add(t);
        });
        tag.put("gameNames", gameNameList);
        net.minecraft.nbt.ListTag heads = new net.minecraft.nbt.ListTag();
        rpHeads.forEach((id, head) -> {
            CompoundTag t = new CompoundTag();
            t.putUUID("id", id);
            t.putString("head", head);
            heads.add(t);
        });
        tag.put("heads", heads);
        net.minecraft.nbt.ListTag profileList = new net.minecraft.nbt.ListTag();
        profiles.values().forEach(p -> {
            CompoundTag t = new CompoundTag();
            t.putUUID("id", p.id);
            t.putUUID("owner", p.owner);
            t.putString("name", p.name);
            t.putString("number", p.number);
            t.putByteArray("head", p.head);
            t.putLong("createdAt", p.createdAt);
            t.putBoolean("manual", p.manual);
            t.putBoolean("archived", p.archived);
            profileList.add(t);
        });
        tag.put("profiles", profileList);
        CompoundTag activeTag = new CompoundTag();
        activeProfile.forEach((player, id) -> activeTag.putUUID(player.toString(), id));
        tag.put("activeProfiles", activeTag);
        CompoundTag liveTag = new CompoundTag();
        liveHeads.forEach((player, head) -> liveTag.putByteArray(player.toString(), head));
        tag.put("liveHeads", liveTag);
        net.minecraft.nbt.ListTag contactList = new net.minecraft.nbt.ListTag();
        addedContacts.forEach((player, map) -> map.forEach((profile, name) -> {
            CompoundTag t = new CompoundTag();
            t.putUUID("player", player);
            t.putUUID("profile", profile);
            t.putString("name", name);
            contactList.add(t);
        }));
        tag.put("addedContacts", contactList);
        net.minecraft.nbt.ListTag groupList = new net.minecraft.nbt.ListTag();
        groups.values().forEach(group -> {
            CompoundTag t = new CompoundTag();
            t.putUUID("id", group.id);
            t.putString("name", group.name);
            net.minecraft.nbt.ListTag members = new net.minecraft.nbt.ListTag();
            // Each member is wrapped in a compound under "id", matching how load() reads them.
            for (UUID member : group.members) {
                CompoundTag m = new CompoundTag();
                m.putUUID("id", member);
                members.add(m);
            }
            t.put("members", members);
            groupList.add(t);
        });
        tag.put("groups", groupList);
        net.minecraft.nbt.ListTag chatList = new net.minecraft.nbt.ListTag();
        chats.forEach((key, list) -> {
            // Empty message lists, such as those left by chat() lookups, are not saved.
            if (list.isEmpty()) return;
            CompoundTag c = new CompoundTag();
            c.putString("key", key);
            net.minecraft.nbt.ListTag msgs = new net.minecraft.nbt.ListTag();
            for (Message message : list) {
                CompoundTag m = new CompoundTag();
                m.putLong("id", message.id());
                m.putUUID("from", message.from());
                m.putString("text", message.text());
                m.putLong("time", message.time());
                m.putLong("image", message.imageId());
                msgs.add(m);
            }
            c.put("messages", msgs);
            chatList.add(c);
        });
        tag.put("chats", chatList);
        return tag;
    }
}
