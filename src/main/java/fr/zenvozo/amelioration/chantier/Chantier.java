/*
 * Holds one construction site: where it sits in the world, its ordered levels with their cost
 * lines, the materials received toward the next level and the timing of works under way. Progress
 * hinges on niveau: suivant() is the level at niveau + 1, deposer() credits item stacks against
 * that level's costs into deposes, and pret() turns true once every cost is covered. sauver() and
 * charger() round-trip placement, progress and definition through NBT, while
 * definition()/lireDefinition() and json()/lireJson() carry only the settings and the level list.
 */
package fr.zenvozo.amelioration.chantier;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;

/**
 * État d'un chantier : ses niveaux, ses réceptions successives et ses travaux en cours.
 */
public final class Chantier {

    /**
     * Bounds applied when duree is read from NBT or JSON: a stored 200 becomes 120 and a stored 0
     * becomes 5.
     */
    public static final int DUREE_MIN = 5;
    public static final int DUREE_MAX = 120;

    /**
     * ChantierData keys its map by this value and charger rebuilds it from the saved Nom, so it
     * stays fixed for the object's lifetime.
     */
    public final String nom;
    /** Dimension et origine du chantier. */
    public ResourceKey<Level> dimension = Level.OVERWORLD;
    /**
     * Saved as an X/Y/Z compound; on load a three-int array is accepted too, and anything else
     * falls back to BlockPos.ZERO.
     */
    public BlockPos origine = BlockPos.ZERO;
    public Rotation rotation = Rotation.NONE;
    /** Position et orientation de la plateforme, si elle est fixée. */
    @Nullable
    public Vec3 plateforme;
    /**
     * Yaw and pitch are written and read only alongside a non-null plateforme.
     */
    public float plateformeYaw;
    public float plateformePitch;
    /** -1 = chantier vide, sinon index du niveau posé. */
    public int niveau = -1;

    public String objet = "";
    public int duree = 16;
    /** Nombre de grues (0 à 6). */
    public int grues = 0;
    /**
     * Plan calé au centre plutôt qu'à l'origine WorldEdit. Les chantiers créés depuis une machine
     * sont centrés.
     */
    public boolean centre = false;
    public final List<Niveau> niveaux = new ArrayList<>();

    /** Matériaux déjà réceptionnés pour le niveau suivant : clé de {@link Cout#cle()} → nombre. */
    public final Map<String, Integer> deposes = new HashMap<>();
    /** UUID des entités liées au chantier. */
    public final List<UUID> entites = new ArrayList<>();

    /** Début des travaux ; -1 = pas de travaux lancés. */
    public long travauxDebut = -1;
    /**
     * Duration and target of the running works, exported by affichage only while enTravaux()
     * holds.
     */
    public int travauxDuree;
    public int travauxCible;

    public Chantier(String nom) {
        this.nom = nom;
    }

    // ------------------------------------------------------------------
    // Clé interne : ce qui fait l'unicité du Saved Data (un chantier par nom).
    // ------------------------------------------------------------------

    /** Les clés de chantier sont en minuscules, sans espaces ni accents. */
    public static String normaliser(String nom) {
        // Trims, lowercases with the root locale, then turns each character outside a-z, 0-9,
        // underscore and hyphen into an underscore: "Tour Nord" gives "tour_nord" and "Église"
        // gives "_glise".
        return nom.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_\\-]", "_");
    }

    /** Des travaux sont lancés ; les dépôts sont alors refusés. */
    public boolean enTravaux() {
        return travauxDebut >= 0;
    }

    @Nullable
    public Niveau niveauActuel() {
        // Null both for the empty site (-1) and for an index past the end, as after a shorter
        // level list is loaded.
        return niveau >= 0 && niveau < niveaux.size() ? niveaux.get(niveau) : null;
    }

    /** Le prochain niveau à élever, ou null si le chantier est achevé. */
    @Nullable
    public Niveau suivant() {
        // With niveau at -1 this picks index 0; once niveau is the last index, s equals the size
        // and the site counts as finished.
        int s = niveau + 1;
        return s >= 0 && s < niveaux.size() ? niveaux.get(s) : null;
    }

    // ------------------------------------------------------------------
    // Livraisons.
    // ------------------------------------------------------------------

    public int depose(Cout c) {
        // Capped at the requirement, so a surplus stored under the key never reports more than
        // needed: nombre 10 with 14 stored gives 10.
        return Math.min(c.nombre, deposes.getOrDefault(c.cle(), 0));
    }

    /** Tous les matériaux du niveau suivant sont réceptionnés ; des travaux peuvent démarrer. */
    public boolean pret() {
        Niveau s = suivant();
        // A finished site is never ready; a next level with no costs is ready at once.
        if (s == null) return false;
        for (Cout c : s.couts) {
            if (depose(c) < c.nombre) return false;
        }
        return true;
    }

    /**
     * Réceptionne la pile sur le premier poste qui l'accepte et encore incomplet (ordre de la
     * recette). Consomme ce qui a été pris et rend le nombre réellement livré.
     */
    public int deposer(ItemStack stack) {
        Niveau s = suivant();
        // Nothing is taken once the site is finished or while works run, and the stack stays
        // untouched.
        if (s == null || enTravaux()) return 0;
        for (Cout c : s.couts) {
            // Costs are tried in recipe order; a matching cost that is already full is skipped so
            // the stack can go to a later matching one.
            if (!c.accepte(stack)) continue;
            int manque = c.nombre - depose(c);
            if (manque <= 0) continue;
            // Example: nombre 64 with 50 received leaves manque 14; a stack of 32 gives pris 14,
            // the stack shrinks to 18 and 14 is returned.
            int pris = Math.min(manque, stack.getCount());
            deposes.merge(c.cle(), pris, Integer::sum);
            stack.shrink(pris);
            // Only one cost is credited per call, so items left on the stack wait for another call
            // even if a later cost would accept them.
            return pris;
        }
        return 0;
    }

    // ------------------------------------------------------------------
    // État d'affichage vers l'écran de la machine.
    // ------------------------------------------------------------------

    public String objetMajuscules() {
        return objet.toUpperCase(Locale.ROOT);
    }

    public CompoundTag affichage() {
        CompoundTag t = new CompoundTag();
        t.putBoolean("Ok", true);
        t.putInt("Niveau", niveau);
        t.putInt("Nb", niveaux.size());
        Niveau a = niveauActuel();
        Niveau s = suivant();
        t.putString("Actuel", a == null ? "" : a.nom.toUpperCase(Locale.ROOT));
        t.putString("Suivant", s == null ? "" : s.nom.toUpperCase(Locale.ROOT));
        // Bit n of completes is set when cost n is fully received; with costs 0 and 2 complete the
        // mask is 0b101 = 5.
        int n = 0;
        int completes = 0;
        if (s != null) {
            for (Cout c : s.couts) {
                if (depose(c) >= c.nombre) completes |= 1 << n;
                n++;
            }
        }
        t.putInt("Couts", n);
        t.putInt("Completes", completes);
        ListTag liste = new ListTag();
        if (s != null) {
            for (Cout c : s.couts) {
                CompoundTag ct = new CompoundTag();
                ct.putString("Item", c.item.toString());
                ct.putInt("N", c.nombre);
                ct.putInt("D", depose(c));
                liste.add(ct);
            }
        }
        t.put("Liste", liste);
        t.putBoolean("Pret", pret());
        // The three works keys appear only while works run; when idle the tag carries none of
        // them.
        if (enTravaux()) {
            t.putLong("TDebut", travauxDebut);
            t.putInt("TDuree", travauxDuree);
            t.putInt("TCible", travauxCible);
        }
        return t;
    }

    // ------------------------------------------------------------------
    // Sauvegarde : définition + progression.
    // ------------------------------------------------------------------

    public CompoundTag sauver() {
        // Starting from definition() shares the Nom, settings and Niveaux keys with charger, which
        // reads them back through lireDefinition.
        CompoundTag t = definition();
        t.putString("Dim", dimension.location().toString());
        t.put("Origine", ecrirePos(origine));
        t.putString("Rotation", rotation.name());
        if (plateforme != null) {
            CompoundTag p = new CompoundTag();
            p.putDouble("X", plateforme.x);
            p.putDouble("Y", plateforme.y);
            p.putDouble("Z", plateforme.z);
            p.putFloat("Yaw", plateformeYaw);
            p.putFloat("Pitch", plateformePitch);
            t.put("Plateforme", p);
        }
        t.putInt("NiveauPose", niveau);
        CompoundTag d = new CompoundTag();
        // Each cle() string becomes an NBT key directly, for example "#c:ingots/iron" for a family
        // or "minecraft:stone" for an item.
        deposes.forEach(d::putInt);
        t.put("Deposes", d);
        ListTag e = new ListTag();
        for (UUID u : entites) e.add(NbtUtils.createUUID(u));
        t.put("Entites", e);
        return t;
    }

    public static Chantier charger(CompoundTag t) {
        Chantier c = new Chantier(t.getString("Nom"));
        c.lireDefinition(t);
        ResourceLocation dim = ResourceLocation.tryParse(t.getString("Dim"));
        if (dim != null) c.dimension = ResourceKey.create(Registries.DIMENSION, dim);
        c.origine = lirePos(t.get("Origine"));
        try {
            // An unknown or empty name makes valueOf throw, which falls back to Rotation.NONE.
            c.rotation = Rotation.valueOf(t.getString("Rotation"));
        } catch (IllegalArgumentException ex) {
            c.rotation = Rotation.NONE;
        }
        if (t.contains("Plateforme")) {
            CompoundTag p = t.getCompound("Plateforme");
            c.plateforme = new Vec3(p.getDouble("X"), p.getDouble("Y"), p.getDouble("Z"));
            c.plateformeYaw = p.getFloat("Yaw");
            c.plateformePitch = p.getFloat("Pitch");
        }
        // A tag without NiveauPose loads as an empty site at -1, not at level 0.
        c.niveau = t.contains("NiveauPose") ? t.getInt("NiveauPose") : -1;
        CompoundTag d = t.getCompound("Deposes");
        for (String k : d.getAllKeys()) c.deposes.put(k, d.getInt(k));
        for (Tag e : t.getList("Entites", Tag.TAG_INT_ARRAY)) {
            c.entites.add(NbtUtils.loadUUID(e));
        }
        return c;
    }

    private static CompoundTag ecrirePos(BlockPos p) {
        CompoundTag t = new CompoundTag();
        t.putInt("X", p.getX());
        t.putInt("Y", p.getY());
        t.putInt("Z", p.getZ());
        return t;
    }

    private static BlockPos lirePos(@Nullable Tag tag) {
        if (tag instanceof CompoundTag t) {
            return new BlockPos(t.getInt("X"), t.getInt("Y"), t.getInt("Z"));
        }
        if (tag instanceof IntArrayTag a && a.size() == 3) {
            int[] v = a.getAsIntArray();
            return new BlockPos(v[0], v[1], v[2]);
        }
        return BlockPos.ZERO;
    }

    // ------------------------------------------------------------------
    // Définition seule, sans la progression.
    // ------------------------------------------------------------------

    public CompoundTag definition() {
        CompoundTag t = new CompoundTag();
        t.putString("Nom", nom);
        t.putString("Objet", objet);
        t.putInt("Duree", duree);
        t.putInt("Grues", grues);
        t.putBoolean("Centre", centre);
        ListTag l = new ListTag();
        for (Niveau n : niveaux) l.add(n.sauver());
        t.put("Niveaux", l);
        return t;
    }

    public void lireDefinition(CompoundTag t) {
        if (t.contains("Objet")) objet = t.getString("Objet");
        if (t.contains("Duree")) duree = Math.max(DUREE_MIN, Math.min(DUREE_MAX, t.getInt("Duree")));
        // Crane count is held to 0..6: a stored 9 becomes 6 and -2 becomes 0.
        if (t.contains("Grues")) grues = Math.max(0, Math.min(6, t.getInt("Grues")));
        if (t.contains("Centre")) centre = t.getBoolean("Centre");
        if (t.contains("Niveaux")) {
            // Clearing first makes a present Niveaux key replace the levels rather than append to
            // them; niveau is left as is, and niveauActuel and suivant bound-check it.
            niveaux.clear();
            for (Tag e : t.getList("Niveaux", Tag.TAG_COMPOUND)) {
                niveaux.add(Niveau.charger((CompoundTag) e));
            }
        }
    }

    // ------------------------------------------------------------------
    // Définition au format JSON.
    // ------------------------------------------------------------------

    public JsonObject json() {
        JsonObject o = new JsonObject();
        o.addProperty("objet", objet);
        o.addProperty("duree", duree);
        o.addProperty("grues", grues);
        // Written as "centre" or "worldedit"; lireJson treats any value other than "centre",
        // ignoring case, as not centred.
        o.addProperty("alignement", centre ? "centre" : "worldedit");
        JsonArray a = new JsonArray();
        for (Niveau n : niveaux) a.add(n.json());
        o.add("niveaux", a);
        return o;
    }

    public void lireJson(JsonObject o) {
        if (o.has("objet")) objet = o.get("objet").getAsString();
        if (o.has("duree")) duree = Math.max(DUREE_MIN, Math.min(DUREE_MAX, o.get("duree").getAsInt()));
        if (o.has("grues")) grues = Math.max(0, Math.min(6, o.get("grues").getAsInt()));
        if (o.has("alignement")) {
            centre = "centre".equalsIgnoreCase(o.get("alignement").getAsString());
        }
        if (o.has("niveaux")) {
            niveaux.clear();
            for (JsonElement e : o.getAsJsonArray("niveaux")) {
                // Array entries that are not objects are skipped rather than failing the load.
                if (e.isJsonObject()) niveaux.add(Niveau.json(e.getAsJsonObject()));
            }
        }
    }
}
