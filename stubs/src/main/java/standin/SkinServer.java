// Stand-in for the game host (Minecraft 1.21.1): the skin services rphone calls (Mojang profiles and sessions, Mineskin), on 127.0.0.1.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers the three requests rphone's SkinService makes, from the accounts it holds:
 * GET /users/profiles/minecraft/{name} (the account's id), GET /session/minecraft/profile/{id} (its signed textures),
 * POST /generate/url (textures made from the skin URL it is sent); and the Mineskin gallery the phone's Skin app
 * searches: GET /get/list/0?filter= (the accounts whose name holds the filter) and GET /get/uuid/{id}. {@link #pointRphoneHere()} sets the system
 * properties that send rphone here (its defaults stay the real addresses).
 */
public final class SkinServer {
    /** An account: its id (no dashes), name and skin URL. */
    public record Account(String id, String name, String skinUrl) {
    }

    private final HttpServer http;
    private final Map<String, Account> byName = new ConcurrentHashMap<>();
    private final Map<String, Account> byId = new ConcurrentHashMap<>();
    /** Every request received, as "METHOD path". */
    public final List<String> requests = java.util.Collections.synchronizedList(new ArrayList<>());

    private SkinServer() throws IOException {
        http = ServeurLocal.ouvrir(0, "SkinServer");
        http.createContext("/users/profiles/minecraft/", this::profile);
        http.createContext("/session/minecraft/profile/", this::session);
        http.createContext("/generate/url", this::generate);
        http.createContext("/get/list/", this::list);
        http.createContext("/get/uuid/", this::detail);
        http.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static SkinServer start() {
        try {
            return new SkinServer();
        } catch (IOException e) {
            throw new IllegalStateException("Skin stand-in server could not start", e);
        }
    }

    public String url() { return ServeurLocal.url(http); }

    /** Sends rphone's skin look-ups here (system properties rphone.skins.mojang, .session and .mineskin). */
    public SkinServer pointRphoneHere() {
        System.setProperty("rphone.skins.mojang", url());
        System.setProperty("rphone.skins.session", url());
        System.setProperty("rphone.skins.mineskin", url());
        return this;
    }

    /** Holds an account with that skin; answers it. */
    public Account addAccount(UUID id, String name, String skinUrl) {
        Account a = new Account(id.toString().replace("-", ""), name, skinUrl);
        byName.put(name.toLowerCase(java.util.Locale.ROOT), a);
        byId.put(a.id(), a);
        return a;
    }

    public void stop() { http.stop(0); }

    /** The textures property value for a skin URL: base64 of {"textures":{"SKIN":{"url":...}}}. */
    public static String texturesValue(String skinUrl) {
        JsonObject skin = new JsonObject();
        skin.addProperty("url", skinUrl);
        JsonObject textures = new JsonObject();
        textures.add("SKIN", skin);
        JsonObject root = new JsonObject();
        root.add("textures", textures);
        return Base64.getEncoder().encodeToString(root.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The stand-in's signature of a textures value (not a real key's: only this server makes it). */
    public static String signature(String value) {
        return Base64.getEncoder().encodeToString(("standin:" + Integer.toHexString(value.hashCode())).getBytes(StandardCharsets.UTF_8));
    }

    private void profile(HttpExchange ex) throws IOException {
        String name = tail(ex, "/users/profiles/minecraft/");
        Account a = byName.get(name.toLowerCase(java.util.Locale.ROOT));
        if (a == null) {
            reply(ex, 404, "{\"path\":\"" + ex.getRequestURI().getPath() + "\",\"errorMessage\":\"Couldn't find any profile with name " + name + "\"}");
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id());
        o.addProperty("name", a.name());
        reply(ex, 200, o.toString());
    }

    private void session(HttpExchange ex) throws IOException {
        Account a = byId.get(tail(ex, "/session/minecraft/profile/").replace("-", ""));
        if (a == null) {
            reply(ex, 204, "");
            return;
        }
        String value = texturesValue(a.skinUrl());
        JsonObject prop = new JsonObject();
        prop.addProperty("name", "textures");
        prop.addProperty("value", value);
        if ("false".equals(query(ex, "unsigned"))) prop.addProperty("signature", signature(value));
        JsonArray props = new JsonArray();
        props.add(prop);
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id());
        o.addProperty("name", a.name());
        o.add("properties", props);
        reply(ex, 200, o.toString());
    }

    private void generate(HttpExchange ex) throws IOException {
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
        if (!"POST".equals(ex.getRequestMethod())) {
            reply(ex, 405, "{\"error\":\"method not allowed\"}");
            return;
        }
        String url;
        try {
            url = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("url").getAsString();
        } catch (RuntimeException e) {
            reply(ex, 400, "{\"error\":\"invalid body\"}");
            return;
        }
        String value = texturesValue(url);
        JsonObject texture = new JsonObject();
        texture.addProperty("value", value);
        texture.addProperty("signature", signature(value));
        texture.addProperty("url", url);
        JsonObject data = new JsonObject();
        data.add("texture", texture);
        JsonObject o = new JsonObject();
        o.addProperty("uuid", UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString());
        o.add("data", data);
        reply(ex, 200, o.toString());
    }

    /** A gallery entry: the account's name, id, skin URL and signed textures. */
    private static JsonObject galleryEntry(Account a) {
        String value = texturesValue(a.skinUrl());
        JsonObject o = new JsonObject();
        o.addProperty("uuid", a.id());
        o.addProperty("name", a.name());
        o.addProperty("url", a.skinUrl());
        o.addProperty("value", value);
        o.addProperty("signature", signature(value));
        return o;
    }

    private void list(HttpExchange ex) throws IOException {
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
        String filter = query(ex, "filter");
        String f = filter == null ? "" : java.net.URLDecoder.decode(filter, StandardCharsets.UTF_8).toLowerCase(java.util.Locale.ROOT);
        JsonArray skins = new JsonArray();
        for (Account a : byId.values()) if (a.name().toLowerCase(java.util.Locale.ROOT).contains(f)) skins.add(galleryEntry(a));
        JsonObject o = new JsonObject();
        o.add("skins", skins);
        reply(ex, 200, o.toString());
    }

    private void detail(HttpExchange ex) throws IOException {
        Account a = byId.get(tail(ex, "/get/uuid/").replace("-", ""));
        if (a == null) reply(ex, 404, "{\"error\":\"skin not found\"}");
        else reply(ex, 200, galleryEntry(a).toString());
    }

    private String tail(HttpExchange ex, String prefix) {
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
        String path = ex.getRequestURI().getPath();
        return path.length() > prefix.length() ? path.substring(prefix.length()) : "";
    }

    private static String query(HttpExchange ex, String key) {
        String q = ex.getRequestURI().getQuery();
        if (q == null) return null;
        for (String kv : q.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0 && kv.substring(0, eq).equals(key)) return kv.substring(eq + 1);
        }
        return null;
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        try (ex) {
            ServeurLocal.envoyer(ex, code, "application/json", body);
        }
    }
}
