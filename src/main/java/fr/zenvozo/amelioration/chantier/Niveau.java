/*
 * One level of a site: a display name, a schematic reference and its cost lines, convertible to
 * NBT through sauver/charger and to JSON through the two json methods. Both loaders stop adding
 * costs once MAX_COUTS are held, dropping further entries without error, and the JSON form lists
 * them under "ressources" where NBT uses "Couts".
 */
package fr.zenvozo.amelioration.chantier;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** Un niveau du chantier : son schem et jusqu'à 4 postes de coût. */
public final class Niveau {

    public static final int MAX_COUTS = 4;

    public String nom;
    public String schem;
    public final List<Cout> couts = new ArrayList<>();

    public Niveau(String nom, String schem) {
        this.nom = nom;
        this.schem = schem;
    }

    public CompoundTag sauver() {
        CompoundTag t = new CompoundTag();
        t.putString("Nom", nom);
        t.putString("Schem", schem);
        ListTag l = new ListTag();
        for (Cout c : couts) l.add(c.sauver());
        t.put("Couts", l);
        return t;
    }

    public static Niveau charger(CompoundTag t) {
        // Missing keys read as empty strings through getString.
        Niveau n = new Niveau(t.getString("Nom"), t.getString("Schem"));
        for (Tag e : t.getList("Couts", Tag.TAG_COMPOUND)) {
            if (n.couts.size() < MAX_COUTS) n.couts.add(Cout.charger((CompoundTag) e));
        }
        return n;
    }

    public JsonObject json() {
        JsonObject o = new JsonObject();
        o.addProperty("nom", nom);
        o.addProperty("schem", schem);
        JsonArray a = new JsonArray();
        for (Cout c : couts) a.add(c.json());
        o.add("ressources", a);
        return o;
    }

    public static Niveau json(JsonObject o) {
        // Missing keys default to the name "Niveau" and an empty schematic; non-object entries in
        // ressources are skipped.
        Niveau n = new Niveau(o.has("nom") ? o.get("nom").getAsString() : "Niveau",
                o.has("schem") ? o.get("schem").getAsString() : "");
        if (o.has("ressources")) {
            for (JsonElement e : o.getAsJsonArray("ressources")) {
                if (n.couts.size() < MAX_COUTS && e.isJsonObject()) n.couts.add(Cout.json(e.getAsJsonObject()));
            }
        }
        return n;
    }
}
