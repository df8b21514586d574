/*
 * Sends one streaming request to a messages endpoint and rebuilds the whole reply from its
 * server-sent events. appeler posts the JSON with java.net.http and turns any non-200 status into
 * ApiErreur. It then reads the body line by line, grouping data: lines into events that Flux
 * parses. Flux keeps content blocks by index, forwards text pieces and tool names to the Ecouteur
 * as they arrive, and fills Reponse.contenu only on message_stop. A shared daemon scheduler closes
 * the line stream after SILENCE_MAX_MS without a line, which reaches the caller as an IOException;
 * pourHistorique and derniereBascule work on a finished contenu around its last fallback block.
 */
package fr.zenvozo.holoyoan.ia;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.zenvozo.holoyoan.HoloConfig;
import fr.zenvozo.holoyoan.HoloYoan;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Un appel a l'API Anthropic, en STREAMING (SSE) : on assemble la reponse
 *  bloc par bloc au fil de l'arrivee, et on previent l'ecouteur en direct.
 *  Un gardien coupe le flux s'il reste 90 s sans nouvelle ligne. */
public final class ApiClaude {
    private ApiClaude() {}

    /**
     * Called on the thread running appeler, while the stream is still being read: texte once per
     * non-empty text piece, outil once per tool block at its start.
     */
    public interface Ecouteur {
        void texte(String morceau);
        void outil(String nom);
    }

    /** La reponse assemblee a partir du flux. */
    public static final class Reponse {
        /**
         * Filled only at message_stop, in ascending block index; stays empty if the stream ends
         * before that.
         */
        public JsonArray contenu = new JsonArray();
        /**
         * Stop reason from message_delta; empty if none was sent or it was null.
         */
        public String arret = "";
        public String modele = "";
        public JsonObject usage = new JsonObject();
    }

    /**
     * One client shared by every call: 15 s to connect, and HTTP/1.1 is forced.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(15))
            .version(HttpClient.Version.HTTP_1_1)
            .build();
    /**
     * One daemon thread shared by all calls, so it never keeps the JVM running; each call
     * schedules its own silence check on it.
     */
    private static final ScheduledExecutorService GARDIEN = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "HoloYoan-gardien");
        t.setDaemon(true);
        return t;
    });
    private static final long SILENCE_MAX_MS = 90000L;

    /** @throws ApiErreur si l'API repond par une erreur */
    public static Reponse appeler(String cle, JsonObject requete, String betas, Ecouteur ecouteur)
            throws ApiErreur, IOException, InterruptedException {
        // A trailing slash is dropped so the path is not joined with a double slash.
        String base = HoloConfig.lire(HoloConfig.URL_API).trim();
        if (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(base + "/v1/messages"))
                .timeout(Duration.ofSeconds(60))
                .header("content-type", "application/json")
                .header("x-api-key", cle)
                .header("anthropic-version", "2023-06-01")
                .POST(HttpRequest.BodyPublishers.ofString(requete.toString(), StandardCharsets.UTF_8));
        // The beta header is sent only when the list is non-empty.
        if (betas != null && !betas.isEmpty()) b.header("anthropic-beta", betas);

        // ofLines returns once the headers arrive and reads the body lazily, which is what lets
        // text reach the listener before the reply is complete.
        HttpResponse<Stream<String>> rep = HTTP.send(b.build(), HttpResponse.BodyHandlers.ofLines());
        if (rep.statusCode() != 200) {
            String corps;
            // The error body is read whole and the stream closed before ApiErreur parses it.
            try (Stream<String> s = rep.body()) { corps = s.collect(Collectors.joining("\n")); }
            throw ApiErreur.depuis(rep.statusCode(), corps);
        }

        Flux flux = new Flux(ecouteur);
        // An AtomicLong so the watchdog thread safely sees the time the reading loop writes. Every
        // line, blank lines included, counts as activity.
        final AtomicLong activite = new AtomicLong(System.currentTimeMillis());
        // The watchdog captures this same stream, so closing it unblocks the iterator the reading
        // loop is waiting on.
        final Stream<String> lignes = rep.body();
        // The first check runs after 5 s and then every 5 s, so a cut comes between 90 and about
        // 95 s of silence.
        ScheduledFuture<?> garde = GARDIEN.scheduleAtFixedRate(() -> {
            if (System.currentTimeMillis() - activite.get() > SILENCE_MAX_MS) {
                HoloYoan.LOGGER.warn("Holo : l'IA ne repond plus depuis {} s, on coupe", SILENCE_MAX_MS / 1000);
                lignes.close(); // libere le flux bloque -> remonte en erreur chez l'appelant
            }
        }, 5, 5, TimeUnit.SECONDS);
        // IllegalStateException or UncheckedIOException from the iterator, whether caused by the
        // watchdog's close or by the network, becomes IOException "flux coupe"; an ApiErreur from
        // an error event passes through unchanged.
        try {
            // Data lines of one event are joined with newlines, and a blank line sends the event;
            // other SSE fields (event:, id:, comment lines) are skipped, since the type is read
            // from the JSON itself.
            Iterator<String> it = lignes.iterator();
            StringBuilder data = new StringBuilder();
            while (it.hasNext()) {
                String l = it.next();
                activite.set(System.currentTimeMillis());
                if (l.isEmpty()) { // fin d'un evenement SSE
                    if (data.length() > 0) { flux.evenement(data.toString()); data.setLength(0); }
                    // Stops right after message_stop instead of waiting for the server to close
                    // the connection.
                    if (flux.fini) break;
                } else if (l.startsWith("data:")) {
                    // Strips "data:" and at most one following space, as SSE specifies; any
                    // further spaces stay in the data.
                    String d = l.substring(5);
                    if (d.startsWith(" ")) d = d.substring(1);
                    if (data.length() > 0) data.append('\n');
                    data.append(d);
                }
            }
            // Handles a final event whose closing blank line never arrived.
            if (data.length() > 0) flux.evenement(data.toString()); // ultime evenement sans ligne vide
        } catch (IllegalStateException | UncheckedIOException e) {
            // fermeture par le gardien, ou flux coupe par le reseau
            throw new IOException("flux coupe", e);
        } finally {
            // Runs on success and failure alike, so the periodic check never outlives the call.
            garde.cancel(false);
            lignes.close();
        }
        // Without message_stop the reply is treated as broken even if the server closed normally,
        // so a partial reply is never returned.
        if (!flux.fini) throw new IOException("flux incomplet");
        return flux.reponse;
    }

    /** Assemble la reponse parsee, evenement par evenement. */
    static final class Flux {
        final Reponse reponse = new Reponse();
        final Ecouteur ecouteur;
        /**
         * TreeMap keeps blocks in index order, which is the order they are copied into contenu.
         */
        final TreeMap<Integer, JsonObject> blocs = new TreeMap<>();
        /**
         * Raw partial_json fragments per block index, kept as text because single fragments are
         * not valid JSON; parsed at content_block_stop.
         */
        final TreeMap<Integer, StringBuilder> json = new TreeMap<>();
        /**
         * Set only by message_stop; the reading loop and appeler both test it.
         */
        boolean fini;

        Flux(Ecouteur ecouteur) { this.ecouteur = ecouteur; }

        void evenement(String data) throws ApiErreur {
            JsonObject e;
            // Data that is not JSON, or JSON that is not an object, is skipped silently.
            try { e = JsonParser.parseString(data).getAsJsonObject(); }
            catch (Exception ex) { return; }
            // A missing type becomes "" and falls into the ignored default branch.
            String type = chaine(e, "type");
            switch (type) {
                case "message_start" -> {
                    JsonObject m = e.getAsJsonObject("message");
                    if (m != null) {
                        reponse.modele = chaine(m, "model");
                        if (m.has("usage") && m.get("usage").isJsonObject()) {
                            reponse.usage = m.getAsJsonObject("usage");
                        }
                    }
                }
                case "content_block_start" -> {
                    int i = e.get("index").getAsInt();
                    // deepCopy gives the map its own object, which the later delta events change
                    // in place.
                    JsonObject bloc = e.getAsJsonObject("content_block").deepCopy();
                    blocs.put(i, bloc);
                    String bt = chaine(bloc, "type");
                    if ("text".equals(bt) && bloc.has("text")) {
                        String t = bloc.get("text").getAsString();
                        if (!t.isEmpty()) ecouteur.texte(t);
                    } else if ("tool_use".equals(bt) || "server_tool_use".equals(bt)) {
                        ecouteur.outil(chaine(bloc, "name"));
                    }
                }
                case "content_block_delta" -> {
                    int i = e.get("index").getAsInt();
                    JsonObject bloc = blocs.get(i);
                    JsonObject d = e.getAsJsonObject("delta");
                    if (bloc == null || d == null) return;
                    switch (chaine(d, "type")) {
                        case "text_delta" -> {
                            String t = chaine(d, "text");
                            // The full text builds up in the block while the listener only gets
                            // the new piece.
                            bloc.addProperty("text", chaine(bloc, "text") + t);
                            if (!t.isEmpty()) ecouteur.texte(t);
                        }
                        case "thinking_delta" -> bloc.addProperty("thinking", chaine(bloc, "thinking") + chaine(d, "thinking"));
                        // The signature replaces the previous value instead of being appended,
                        // unlike text and thinking.
                        case "signature_delta" -> bloc.addProperty("signature", chaine(d, "signature"));
                        case "input_json_delta" ->
                                json.computeIfAbsent(i, k -> new StringBuilder()).append(chaine(d, "partial_json"));
                        // Each citation is appended to the block's list, which is created on the
                        // first one.
                        case "citations_delta" -> {
                            JsonElement c = d.get("citation");
                            if (c != null) {
                                JsonArray liste = bloc.has("citations") && bloc.get("citations").isJsonArray()
                                        ? bloc.getAsJsonArray("citations") : new JsonArray();
                                liste.add(c);
                                bloc.add("citations", liste);
                            }
                        }
                        default -> { } // autres variantes ignorees
                    }
                }
                case "content_block_stop" -> {
                    int i = e.get("index").getAsInt();
                    // Removing the buffer frees it. Example: fragments {"q": and "x"} join to
                    // {"q":"x"}, stored as the block's input object; text that will not parse is
                    // kept in _json_invalide instead.
                    StringBuilder j = json.remove(i);
                    JsonObject bloc = blocs.get(i);
                    if (bloc != null && j != null && j.length() > 0) {
                        try { bloc.add("input", JsonParser.parseString(j.toString())); }
                        catch (Exception ex) { bloc.addProperty("_json_invalide", j.toString()); }
                    }
                }
                case "message_delta" -> {
                    JsonObject d = e.getAsJsonObject("delta");
                    if (d != null && d.has("stop_reason") && !d.get("stop_reason").isJsonNull()) {
                        reponse.arret = d.get("stop_reason").getAsString();
                    }
                    // Keys from this usage overwrite the same keys from message_start and leave
                    // the others. Example: start gives input_tokens 10 and output_tokens 1, this
                    // gives output_tokens 42, so the result has 10 and 42.
                    if (e.has("usage") && e.get("usage").isJsonObject()) {
                        for (Map.Entry<String, JsonElement> en : e.getAsJsonObject("usage").entrySet()) {
                            reponse.usage.add(en.getKey(), en.getValue());
                        }
                    }
                }
                case "message_stop" -> {
                    fini = true;
                    for (JsonObject b : blocs.values()) reponse.contenu.add(b);
                }
                // Throwing here ends the read; appeler lets ApiErreur reach its caller.
                case "error" -> throw ApiErreur.depuisFlux(e);
                default -> { } // autres evenements (ping...) : ignores
            }
        }
    }

    /**
     * Returns "" for a missing key, JSON null, an object or an array; numbers and booleans come
     * back as their text.
     */
    static String chaine(JsonObject o, String cle) {
        JsonElement e = o.get(cle);
        return (e == null || e.isJsonNull() || !e.isJsonPrimitive()) ? "" : e.getAsString();
    }

    /** Les blocs d'un contenu, prepares pour l'historique. Sans bloc `fallback`, tous les blocs
     * sont gardes (sans `_json_invalide`). Sinon, avant le dernier `fallback` on ne garde que le
     * texte, les `server_tool_use` dont un resultat precede ce point et les `*_tool_result` ;
     * le `fallback` lui-meme est ecarte et tout ce qui le suit est garde (sans `_json_invalide`). */
    static JsonArray pourHistorique(JsonArray contenu) {
        int dernier = -1;
        for (int i = 0; i < contenu.size(); i++) {
            if ("fallback".equals(chaine(contenu.get(i).getAsJsonObject(), "type"))) dernier = i;
        }
        JsonArray sortie = new JsonArray();
        if (dernier < 0) {
            for (JsonElement e : contenu) {
                JsonObject b = e.getAsJsonObject();
                b.remove("_json_invalide");
                sortie.add(b);
            }
            return sortie;
        }
        List<String> resultats = new ArrayList<>();
        // Collects the tool_use_id of every block before the fallback, whatever its type.
        for (int i = 0; i < dernier; i++) {
            JsonObject b = contenu.get(i).getAsJsonObject();
            if (b.has("tool_use_id")) resultats.add(chaine(b, "tool_use_id"));
        }
        for (int i = 0; i < contenu.size(); i++) {
            JsonObject b = contenu.get(i).getAsJsonObject();
            String t = chaine(b, "type");
            // Before the fallback, any other type (tool_use, thinking and so on) is dropped; the
            // fallback block itself matches neither branch and is dropped too.
            if (i < dernier) {
                if ("text".equals(t)) sortie.add(b);
                else if ("server_tool_use".equals(t) && resultats.contains(chaine(b, "id"))) sortie.add(b);
                else if (t.endsWith("_tool_result") && b.has("tool_use_id")) sortie.add(b);
            } else if (i > dernier) {
                b.remove("_json_invalide");
                sortie.add(b);
            }
        }
        return sortie;
    }

    /** Index du dernier bloc `fallback` du contenu, ou -1. */
    static int derniereBascule(JsonArray contenu) {
        int dernier = -1;
        for (int i = 0; i < contenu.size(); i++) {
            if ("fallback".equals(chaine(contenu.get(i).getAsJsonObject(), "type"))) dernier = i;
        }
        return dernier;
    }

}
