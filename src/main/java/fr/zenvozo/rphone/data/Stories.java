/*
 * Keeps the server-wide list of posted stories and, for each story, which players viewed it and
 * which reaction they chose, stored as world saved data under one fixed name. get fetches the
 * single instance from the overworld's data storage, or creates it, building it through load when
 * a saved tag exists. Every method that changes state calls setDirty, so the change is written
 * back through save. Ids come from a counter that only moves upward, and load pushes it past every
 * id it reads back.
 */
package fr.zenvozo.rphone.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class Stories extends SavedData {

    private static final String NAME = "rphone_stories";

    /**
     * Valid reaction indices run from 0 to 3; reagir rejects anything outside that range.
     */
    public static final int REACTIONS = 4;

    /**
     * One player's view of a story; reaction is mutable so reagir can change it in place without
     * replacing the entry.
     */
    public static final class Vue {
        public final UUID profil;
        public final long quand;
        public int reaction; // -1 = vue sans réaction, sinon index 0..REACTIONS-1

        public Vue(UUID profil, long quand, int reaction) {
            this.profil = profil;
            this.quand = quand;
            this.reaction = reaction;
        }
    }

    public static final class Story {
        public final long id;
        public final UUID profil;
        public final UUID joueur;
        public final long image;
        public final long quand;
        /**
         * Keyed by the viewer's player UUID, so each player has at most one entry; the
         * LinkedHashMap keeps first-view order, which save writes out and load restores.
         */
        public final Map<UUID, Vue> vues = new LinkedHashMap<>();

        public Story(long id, UUID profil, UUID joueur, long image, long quand) {
            this.id = id;
            this.profil = profil;
            this.joueur = joueur;
            this.image = image;
            this.quand = quand;
        }
    }

    /**
     * Stories in posting order, since poster appends and load adds them in saved order.
     */
    private final List<Story> stories = new ArrayList<>();
    private long prochainId = 1;

    public static Stories get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(Stories::new, Stories::load, null), NAME);
    }

    public List<Story> toutes() {
        return stories;
    }

    /**
     * Linear search; returns null once the story has been removed or cleaned up, and callers must
     * check for that.
     */
    public Story story(long id) {
        for (Story s : stories) {
            if (s.id == id) return s;
        }
        return null;
    }

    public Story poster(UUID joueur, UUID profil, long image, long quand) {
        // Post-increment: the first story gets id 1, the next 2, and so on.
        Story s = new Story(prochainId++, profil, joueur, image, quand);
        stories.add(s);
        setDirty();
        return s;
    }

    /** Marque la story comme vue. Renvoie true si c'est une nouvelle vue (pour notifier l'auteur). */
    public boolean voir(Story s, UUID joueur, UUID profil, long quand) {
        // The author's own views never count, and a repeat view returns false, so the caller
        // notifies the author only once per viewer.
        if (s.joueur.equals(joueur) || s.vues.containsKey(joueur)) return false;
        s.vues.put(joueur, new Vue(profil, quand, -1));
        setDirty();
        return true;
    }

    /** Pose/change la réaction d'un joueur (l'ajoute aussi à la liste des vues). */
    public boolean reagir(Story s, UUID joueur, UUID profil, int reaction, long quand) {
        // The author cannot react; an index such as -1 or 4 returns false and leaves the story
        // unchanged.
        if (s.joueur.equals(joueur) || reaction < 0 || reaction >= REACTIONS) return false;
        // Reacting without a prior view creates the view with -1 and then overwrites it; an
        // existing view keeps its first profile and time, and only the reaction changes.
        Vue v = s.vues.computeIfAbsent(joueur, k -> new Vue(profil, quand, -1));
        v.reaction = reaction;
        setDirty();
        return true;
    }

    public boolean retirer(long id, UUID joueur) {
        // Removes only when the given player is the author; retirerTout below skips that check.
        boolean ok = stories.removeIf(s -> s.id == id && s.joueur.equals(joueur));
        if (ok) setDirty();
        return ok;
    }

    public boolean retirerTout(long id) {
        boolean ok = stories.removeIf(s -> s.id == id);
        if (ok) setDirty();
        return ok;
    }

    /** Supprime les stories expirées ou dont le profil ou l'image n'existe plus. */
    public int nettoyer(PhoneData data, long maintenant, long dureeMs) {
        int n = 0;
        Iterator<Story> it = stories.iterator();
        while (it.hasNext()) {
            Story s = it.next();
            // Expiry example: with dureeMs at 86,400,000 (24 h), a story posted at t is removed
            // once maintenant reaches t + 86,400,000; it is also dropped when PhoneData no longer
            // knows its profile or image.
            if (maintenant - s.quand >= dureeMs
                    || data.profile(s.profil) == null
                    || data.image(s.image) == null) {
                // Removing through the iterator allows deletion during the loop.
                it.remove();
                n++;
            }
        }
        if (n > 0) setDirty();
        return n;
    }

    public static Stories load(CompoundTag tag, HolderLookup.Provider registries) {
        Stories d = new Stories();
        // getLong yields 0 for a missing key, so a fresh tag starts the counter at 1.
        d.prochainId = Math.max(1, tag.getLong("prochain"));
        // 10 is the compound tag type, so only compound entries are read.
        for (Tag t : tag.getList("stories", 10)) {
            CompoundTag c = (CompoundTag) t;
            Story s = new Story(c.getLong("id"), c.getUUID("profil"),
                    c.getUUID("joueur"), c.getLong("image"), c.getLong("quand"));
            for (Tag tv : c.getList("vues", 10)) {
                CompoundTag v = (CompoundTag) tv;
                s.vues.put(v.getUUID("joueur"), new Vue(v.getUUID("profil"),
                        v.getLong("quand"), v.getInt("reaction")));
            }
            d.stories.add(s);
            // Keeps the counter above the highest loaded id even when "prochain" lags behind; for
            // example, ids 3 and 7 with prochain 5 give 8.
            d.prochainId = Math.max(d.prochainId, s.id + 1);
        }
        return d;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putLong("prochain", this.prochainId);
        ListTag liste = new ListTag();
        for (Story s : this.stories) {
            CompoundTag c = new CompoundTag();
            c.putLong("id", s.id);
            c.putUUID("profil", s.profil);
            c.putUUID("joueur", s.joueur);
            c.putLong("image", s.image);
            c.putLong("quand", s.quand);
            ListTag vues = new ListTag();
            for (Map.Entry<UUID, Vue> e : s.vues.entrySet()) {
                CompoundTag v = new CompoundTag();
                v.putUUID("joueur", e.getKey());
                v.putUUID("profil", e.getValue().profil);
                v.putLong("quand", e.getValue().quand);
                v.putInt("reaction", e.getValue().reaction);
                vues.add(v);
            }
            c.put("vues", vues);
            liste.add(c);
        }
        tag.put("stories", liste);
        return tag;
    }
}
