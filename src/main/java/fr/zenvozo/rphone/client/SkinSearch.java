/*
 * Searches Mineskin for skins matching a typed query on a background thread and publishes the
 * outcome through static volatile fields that the client reads. search starts run, which
 * normalizes the query, expands it through the FR_EN dictionary into English terms, and queries
 * each term through fetchList, dropping duplicate textures and stopping at 30 results. fetchList
 * tries the v1 list endpoint, then v2, and fills a missing texture URL either by decoding the
 * base64 value or by fetching the per-UUID detail. Results, searching and error are written only
 * on the client thread through Minecraft.execute. resolve later supplies the value and signature
 * for a chosen Result.
 */
package fr.zenvozo.rphone.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import java.net.HttpURLConnection;

import net.minecraft.client.Minecraft;

/**
 * Recherche de skins par nom via l'API Mineskin, avec
 * traduction FR→EN automatique (Mineskin indexe surtout les skins en anglais :
 * « medecin » → peu de résultats, « doctor » → beaucoup). Les résultats sont
 * regroupés (équivalents anglais puis le terme lui-même), dédoublonnés et limités.
 */
public final class SkinSearch {

    /**
     * textureUrl is the deduplication key in run; value and signature can be null for light list
     * entries, and resolve fills them in on demand.
     */
    public record Result(String name, String uuid, String textureUrl, String value, String signature) {}

    /**
     * Replaced as a whole list rather than modified in place, so a reader always sees one complete
     * search.
     */
    public static volatile List<Result> results = List.of();
    /**
     * Set in search and cleared only inside run's execute callbacks, so a second search is ignored
     * until the first one has published.
     */
    public static volatile boolean searching = false;
    public static volatile String error = null; // null | "network" | "empty"
    public static volatile String lastQuery = "";

    /** Dictionnaire FR→EN : un métier/terme FR → ses équivalents anglais. */
    private static final Map<String, String[]> FR_EN = new HashMap<>();
    static {
        // Métiers / statuts
        put("medecin docteur", "doctor", "medic", "physician");
        put("infirmiere infirmier", "nurse");
        put("policier police gendarme flic", "police", "cop", "officer", "sheriff");
        put("pompier", "firefighter", "fireman");
        put("voleur bandit braqueur cambrioleur", "thief", "robber", "burglar");
        put("prisonnier detenu", "prisoner", "inmate");
        put("juge", "judge");
        put("avocat", "lawyer");
        put("maire", "mayor");
        put("roi", "king");
        put("reine", "queen");
        put("princesse", "princess");
        put("prince", "prince");
        put("chevalier", "knight");
        put("garde", "guard");
        put("soldat militaire", "soldier", "military", "army");
        put("sorcier magicien", "wizard", "mage");
        put("sorciere", "witch");
        put("cuisinier chef", "chef", "cook");
        put("serveur serveuse", "waiter", "waitress");
        put("vendeur vendeuse commercant marchand", "seller", "vendor", "shopkeeper", "merchant", "salesman", "cashier");
        put("boulanger", "baker");
        put("fermier paysan agriculteur", "farmer");
        put("pecheur", "fisherman");
        put("chasseur", "hunter");
        put("professeur prof enseignant", "teacher", "professor");
        put("eleve etudiant", "student");
        put("bebe", "baby");
        // An English value may contain a space; URLEncoder in fetchList encodes "old man" as
        // "old+man".
        put("papi grandpere vieux", "grandpa", "old man");
        put("mamie grandmere vieille", "grandma", "old lady");
        put("facteur", "postman", "mailman");
        put("astronaute", "astronaut");
        put("squelette", "skeleton");
        put("ange", "angel");
        put("diable demon", "devil", "demon");
        put("pretre cure", "priest");
        put("scientifique savant", "scientist");
        put("ouvrier", "worker", "builder", "construction");
        put("mecanicien garagiste", "mechanic");
        put("pilote aviateur", "pilot");
        put("marin capitaine", "sailor", "captain");
        put("clochard sdf mendiant", "hobo", "homeless", "beggar");
        put("livreur", "delivery", "courier");
        put("mcdo mcdonald fastfood", "mcdonalds", "fast food", "burger");
        put("visiteur touriste", "tourist", "visitor");
        put("journaliste reporter", "reporter", "journalist");
        put("chauffeur taxi", "taxi", "driver");
        put("banquier", "banker", "businessman");
        put("patron boss", "boss", "businessman");
        put("secretaire", "secretary");
        put("plombier", "plumber");
        put("electricien", "electrician");
        put("jardinier", "gardener");
        // Style / thème
        put("zombie", "zombie");
        put("vampire", "vampire");
        put("pirate", "pirate");
        put("ninja", "ninja");
        put("robot", "robot");
        put("clown", "clown");
    }

    /**
     * A French word that is already present would be overwritten by the later call.
     */
    private static void put(String frenchWords, String... english) {
        for (String w : frenchWords.split(" ")) FR_EN.put(w, english);
    }

    private SkinSearch() {}

    /** Lance une recherche (thread dédié) et remplit {@link #results}. */
    public static void search(String raw) {
        String q = raw.trim();
        // An empty query or one sent while a search is running is dropped without touching error.
        if (q.isEmpty() || searching) return;
        searching = true;
        error = null;
        lastQuery = q;
        Thread t = new Thread(() -> run(q), "RPhone-SkinSearch");
        t.setDaemon(true);
        t.start();
    }

    private static void run(String query) {
        try {
            // Termes de recherche : traduction EN si mot connu, puis le mot lui-même
            // (minuscules, sans accents, sans ponctuation).
            String key = Normalizer.normalize(query.toLowerCase(Locale.ROOT), Normalizer.Form.NFD)
                    .replaceAll("[^a-z0-9 ]", "").trim();
            // Insertion order puts the English terms first. If the key equals one of them, as with
            // "zombie", the set holds it once, so only one request is made.
            LinkedHashSet<String> terms = new LinkedHashSet<>();
            String[] en = FR_EN.get(key);
            if (en != null) terms.addAll(Arrays.asList(en));
            terms.add(key);

            List<Result> found = new ArrayList<>();
            Set<String> seen = new HashSet<>();
            // For "policier", the terms are police, cop, officer, sheriff and policier. If police
            // alone yields 30 distinct textures, the later terms are never fetched.
            for (String term : terms) {
                if (found.size() >= 30) break;
                for (Result r : fetchList(term)) {
                    if (found.size() >= 30) break;
                    // The same skin returned for two terms is kept only once, the first time it
                    // appears.
                    if (seen.add(r.textureUrl())) found.add(r);
                }
            }
            List<Result> fin = found;
            // Publishing on the client thread makes results, searching and error change together
            // for render code. error was reset to null in search, so it stays null when anything
            // was found.
            Minecraft.getInstance().execute(() -> {
                results = fin;
                searching = false;
                if (fin.isEmpty()) error = "empty";
            });
        } catch (Exception e) {
            Minecraft.getInstance().execute(() -> {
                results = List.of();
                searching = false;
                error = "network";
            });
        }
    }

    /** Une page de résultats v1 (et repli v2) pour un terme. */
    private static List<Result> fetchList(String term) throws Exception {
        List<Result> out = new ArrayList<>();
        String enc = URLEncoder.encode(term, StandardCharsets.UTF_8);
        // The v2 URL is requested only when v1 returns null, has no skins array, or returns an
        // empty one.
        String[] urls = {
            mineskinApi() + "/get/list/0?size=40&filter=" + enc,
            mineskinApi() + "/v2/skins?size=40&search=" + enc
        };
        JsonArray skins = null;
        for (String url : urls) {
            JsonObject res = getJson(url);
            if (res != null && res.has("skins") && res.get("skins").isJsonArray()
                    && res.getAsJsonArray("skins").size() > 0) {
                skins = res.getAsJsonArray("skins");
                break;
            }
        }
        if (skins == null) return out;
        // At most 40 entries are requested, and at most 30 are kept for this term.
        for (int i = 0; i < skins.size() && out.size() < 30; i++) {
            JsonObject s = skins.get(i).getAsJsonObject();
            String name = deepString(s, "name");
            String uuid = deepString(s, "uuid");
            String value = deepString(s, "value");
            String sig = deepString(s, "signature");
            String url = deepString(s, "url");
            // The texture URL is taken from the url field first, then from the decoded value, and
            // only as a last resort from a detail request.
            if (url == null && value != null) url = textureUrlOf(value);
            if (url == null && uuid != null) {
                // Liste allégée : complète via le détail par UUID (avec une courte pause).
                JsonObject d = getJson(mineskinApi() + "/get/uuid/" + uuid);
                // An entry whose detail request fails is skipped rather than added without a
                // texture.
                if (d == null) continue;
                value = deepString(d, "value");
                sig = deepString(d, "signature");
                url = deepString(d, "url");
                if (url == null && value != null) url = textureUrlOf(value);
                if (name == null) name = deepString(d, "name");
                // The 100 ms pause spaces out detail requests, which can run up to 30 times per
                // term.
                Thread.sleep(100);
            }
            // When the skin has no usable name, the search term is shown instead.
            if (url != null)
                out.add(new Result(name != null && !name.isBlank() ? name : term, uuid, url, value, sig));
        }
        return out;
    }

    /** URL de la texture, extraite du JSON décodé de la propriété « value ». */
    private static String textureUrlOf(String value) {
        try {
            // The value is base64-encoded JSON. The URL sits under textures.SKIN.url and is
            // upgraded from http to https. Any missing level or invalid base64 falls into the
            // catch and gives null.
            String json = new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            return o.getAsJsonObject("textures").getAsJsonObject("SKIN").get("url")
                    .getAsString().replace("http://", "https://");
        } catch (Exception e) { return null; }
    }

    /** Résolution à la demande (skins allégés) : complète via le détail par UUID. */
    public static void resolve(Result r, BiConsumer<String, String> onReady) {
        // When both fields are already known, onReady runs at once on the caller's thread.
        if (r.value() != null && r.signature() != null) {
            onReady.accept(r.value(), r.signature());
            return;
        }
        Thread t = new Thread(() -> {
            JsonObject full = r.uuid() == null ? null
                    : getJson(mineskinApi() + "/get/uuid/" + r.uuid());
            String value = full == null ? null : deepString(full, "value");
            String sig = full == null ? null : deepString(full, "signature");
            // onReady runs on the client thread, and only when both fields were found; with no
            // uuid or a failed request, it is never called.
            Minecraft.getInstance().execute(() -> {
                if (value != null && sig != null) onReady.accept(value, sig);
            });
        }, "RPhone-SkinResolve");
        t.setDaemon(true);
        t.start();
    }

    /** Cherche récursivement une propriété par son nom (robuste aux changements). */
    private static String deepString(JsonElement e, String key) {
        // Checks the object's own key first, then searches nested objects depth-first in entry
        // order; arrays are not searched. A blank direct value returns null without looking
        // deeper.
        if (e == null || !e.isJsonObject()) return null;
        JsonObject o = e.getAsJsonObject();
        if (o.has(key) && o.get(key).isJsonPrimitive()) {
            String v = o.get(key).getAsString();
            return v.isBlank() ? null : v;
        }
        for (var entry : o.entrySet()) {
            if (entry.getValue().isJsonObject()) {
                String r = deepString(entry.getValue(), key);
                if (r != null) return r;
            }
        }
        return null;
    }

    /** Adresse de l'API Mineskin ; la même propriété système que le serveur (serveur local de test). */
    private static String mineskinApi() { return System.getProperty("rphone.skins.mineskin", "https://api.mineskin.org"); }

    /**
     * Never throws: a non-200 status, a JSON root that is not an object, or any I/O or parse error
     * all give null.
     */
    private static JsonObject getJson(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(6000); c.setReadTimeout(9000);
            c.setRequestProperty("User-Agent", "RPhone-Minecraft-Mod");
            c.setRequestProperty("Accept", "application/json");
            if (c.getResponseCode() != 200) { c.disconnect(); return null; }
            try (InputStream in = c.getInputStream()) {
                JsonElement root = JsonParser.parseString(
                        new String(in.readAllBytes(), StandardCharsets.UTF_8));
                return root.isJsonObject() ? root.getAsJsonObject() : null;
            }
        } catch (Exception e) { return null; }
    }
}
