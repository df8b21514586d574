// Stand-in for the game host (Minecraft 1.21.1): the AI service holoyoan calls (POST /v1/messages, streamed), on 127.0.0.1.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Answers the Messages API from what it is sent: the key in {@code x-api-key} must be the one it holds; a question
 * that names one of the request's tools gets a {@code tool_use} block for it (the rest of the question fills its
 * parameters), a {@code tool_result} gets a text built from it, any other question a text built from it. Every reply
 * is server-sent events ending in {@code message_stop}. Replies queued with {@link #ensuite} are given first, as
 * they are (status and body), one a request.
 */
public final class ServeurIa implements AutoCloseable {
    private final HttpServer http;
    private final String cle;
    private final ConcurrentLinkedQueue<String[]> ensuite = new ConcurrentLinkedQueue<>();
    /** The bodies of the requests received, in order. */
    public final List<JsonObject> requetes = Collections.synchronizedList(new ArrayList<>());
    private int outils;
    private volatile CountDownLatch retenue;

    public ServeurIa(String cle) throws IOException {
        this(cle, 0);
    }

    /** On a port (0: any free one). */
    public ServeurIa(String cle, int port) throws IOException {
        this.cle = cle;
        http = ServeurLocal.ouvrir(port, "ServeurIa");
        http.createContext("/v1/messages", this::repondre);
        http.start();
    }

    /** For a run beside the host: {@code <key> [port]}; prints the address to put in holoyoan's urlApi. */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("Usage : ServeurIa <cle> [port]");
            return;
        }
        ServeurIa ia = new ServeurIa(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Service IA (stand-in) sur " + ia.url() + " : mets urlApi = \"" + ia.url() + "\" dans config/holoyoan-common.toml.");
        Thread.currentThread().join();
    }

    /** The base address, for the mod's URL_API setting. */
    public String url() {
        return ServeurLocal.url(http);
    }

    /** Queues a reply given as it is to the next request (status, body; a 200 body is read as events). */
    public ServeurIa ensuite(int statut, String corps) {
        ensuite.add(new String[]{String.valueOf(statut), corps});
        return this;
    }

    /** Holds every reply (once its request is recorded) until {@link #lacher}, at most a minute. */
    public void retenir() {
        retenue = new CountDownLatch(1);
    }

    /** Lets the held replies go. */
    public void lacher() {
        CountDownLatch l = retenue;
        retenue = null;
        if (l != null) l.countDown();
    }

    /** The last request received. */
    public JsonObject derniere() {
        synchronized (requetes) {
            return requetes.isEmpty() ? null : requetes.get(requetes.size() - 1);
        }
    }

    @Override
    public void close() {
        http.stop(0);
    }

    private void repondre(HttpExchange ex) throws IOException {
        try (ex) {
            if (!"POST".equals(ex.getRequestMethod())) {
                ServeurLocal.envoyer(ex, 405, "application/json", erreur("invalid_request_error", "POST only"));
                return;
            }
            String corps = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject req;
            try {
                req = JsonParser.parseString(corps).getAsJsonObject();
            } catch (RuntimeException e) {
                ServeurLocal.envoyer(ex, 400, "application/json", erreur("invalid_request_error", "body is not JSON"));
                return;
            }
            requetes.add(req);
            CountDownLatch l = retenue;
            if (l != null) {
                try {
                    l.await(1, TimeUnit.MINUTES);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            if (!cle.equals(ex.getRequestHeaders().getFirst("x-api-key"))) {
                ServeurLocal.envoyer(ex, 401, "application/json", erreur("authentication_error", "invalid x-api-key"));
                return;
            }
            String[] prevu = ensuite.poll();
            if (prevu != null) {
                int statut = Integer.parseInt(prevu[0]);
                ServeurLocal.envoyer(ex, statut, statut == 200 ? "text/event-stream" : "application/json", prevu[1]);
                return;
            }
            ServeurLocal.envoyer(ex, 200, "text/event-stream", flux(req));
        }
    }

    private static String erreur(String type, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("type", "error");
        JsonObject d = new JsonObject();
        d.addProperty("type", type);
        d.addProperty("message", message);
        e.add("error", d);
        return e.toString();
    }

    /** The events answering a request. */
    private String flux(JsonObject req) {
        JsonArray messages = req.getAsJsonArray("messages");
        JsonObject dernier = messages.get(messages.size() - 1).getAsJsonObject();
        JsonArray contenu = dernier.get("content").isJsonArray() ? dernier.getAsJsonArray("content") : new JsonArray();
        StringBuilder resultats = new StringBuilder();
        String texte = "";
        for (JsonElement e : contenu) {
            JsonObject b = e.getAsJsonObject();
            String t = b.has("type") ? b.get("type").getAsString() : "";
            if (t.equals("tool_result")) {
                resultats.append(resultats.length() > 0 ? "\n" : "").append(b.get("content").getAsString());
            } else if (t.equals("text")) {
                texte = b.get("text").getAsString();
            }
        }
        if (resultats.length() > 0) return texte("L'outil m'a répondu : " + resultats);
        String question = texte.contains("[Question] ") ? texte.substring(texte.lastIndexOf("[Question] ") + 11) : texte;
        JsonObject outil = outilNomme(req, question);
        if (outil != null) return appelOutil(outil, question);
        return texte("Tu m'as demandé : " + question);
    }

    /** The first custom tool of the request whose name is a word of the question. */
    private static JsonObject outilNomme(JsonObject req, String question) {
        if (!req.has("tools")) return null;
        List<String> mots = List.of(question.toLowerCase().split("[^a-z_]+"));
        for (JsonElement e : req.getAsJsonArray("tools")) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("input_schema") && mots.contains(o.get("name").getAsString())) return o;
        }
        return null;
    }

    private String appelOutil(JsonObject outil, String question) {
        String nom = outil.get("name").getAsString();
        String reste = question.substring(question.toLowerCase().indexOf(nom) + nom.length()).trim();
        if (reste.startsWith(":")) reste = reste.substring(1).trim();
        JsonObject entree = new JsonObject();
        for (JsonElement p : outil.getAsJsonObject("input_schema").getAsJsonArray("required")) {
            entree.addProperty(p.getAsString(), reste);
        }
        JsonObject bloc = new JsonObject();
        bloc.addProperty("type", "tool_use");
        bloc.addProperty("id", "toolu_" + (++outils));
        bloc.addProperty("name", nom);
        bloc.add("input", new JsonObject());
        StringBuilder sb = new StringBuilder();
        sb.append(evenement("message_start", "{\"message\":{\"model\":\"standin\",\"usage\":{\"input_tokens\":1}}}"));
        sb.append(evenement("content_block_start", "{\"index\":0,\"content_block\":" + bloc + "}"));
        String json = entree.toString();
        int moitie = json.length() / 2;
        for (String morceau : new String[]{json.substring(0, moitie), json.substring(moitie)}) {
            JsonObject d = new JsonObject();
            d.addProperty("type", "input_json_delta");
            d.addProperty("partial_json", morceau);
            sb.append(evenement("content_block_delta", "{\"index\":0,\"delta\":" + d + "}"));
        }
        sb.append(evenement("content_block_stop", "{\"index\":0}"));
        sb.append(evenement("message_delta", "{\"delta\":{\"stop_reason\":\"tool_use\"},\"usage\":{\"output_tokens\":1}}"));
        sb.append(evenement("message_stop", "{}"));
        return sb.toString();
    }

    /** A text answer, streamed in two pieces. */
    public static String texte(String texte) {
        StringBuilder sb = new StringBuilder();
        sb.append(evenement("message_start", "{\"message\":{\"model\":\"standin\",\"usage\":{\"input_tokens\":1}}}"));
        sb.append(evenement("content_block_start", "{\"index\":0,\"content_block\":{\"type\":\"text\",\"text\":\"\"}}"));
        sb.append(evenement("ping", "{}"));
        int moitie = texte.length() / 2;
        for (String morceau : new String[]{texte.substring(0, moitie), texte.substring(moitie)}) {
            JsonObject d = new JsonObject();
            d.addProperty("type", "text_delta");
            d.addProperty("text", morceau);
            sb.append(evenement("content_block_delta", "{\"index\":0,\"delta\":" + d + "}"));
        }
        sb.append(evenement("content_block_stop", "{\"index\":0}"));
        sb.append(evenement("message_delta", "{\"delta\":{\"stop_reason\":\"end_turn\"},\"usage\":{\"output_tokens\":1}}"));
        sb.append(evenement("message_stop", "{}"));
        return sb.toString();
    }

    /** One server-sent event: its name line, its data (the type added to the JSON object), a blank line. */
    public static String evenement(String type, String json) {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        JsonObject e = new JsonObject();
        e.addProperty("type", type);
        o.entrySet().forEach(en -> e.add(en.getKey(), en.getValue()));
        return "event: " + type + "\ndata: " + e + "\n\n";
    }
}
