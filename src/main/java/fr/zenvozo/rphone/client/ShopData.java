package fr.zenvozo.rphone.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Boutique chargée depuis son API Shopify publique
 * ({@code /products.json}, sans clé ni mot de passe) : noms, prix, images,
 * description, et la bannière du menu via le scan HTML de la home.
 * Les onglets viennent des product_type des articles au lieu d'être
 * codés en dur.
 */
public final class ShopData {

    /** Site de la boutique affiché sous le nom de l'app. */
    public static final String SITE = "boutique.example";
    /**
     * Asks for up to 250 products in a single request.
     */
    private static String urlJson() { return base() + "/products.json?limit=250"; }

    /** Adresse de la boutique ; la propriété système rphone.boutique la remplace (serveur local de test). */
    private static String base() { return System.getProperty("rphone.boutique", "https://" + SITE); }

    /**
     * @param imageUrl 1re image (miniature)
     * @param type     product_type Shopify = onglet
     * @param images   toutes les images (galerie)
     */
    public record Product(String title, String price, String imageUrl, String description,
            String type, List<String> images) {}

    public enum State { IDLE, LOADING, OK, ERROR }

    private static volatile State state = State.IDLE;
    private static volatile List<Product> products = List.of();
    private static volatile String bannerUrl = null;
    private static long lastFetch = 0L;
    private static final long REFRESH_MS = 10 * 60 * 1000L;

    private ShopData() {}

    public static State state() { return state; }
    public static List<Product> products() { return products; }
    public static String bannerUrl() { return bannerUrl; }

    /**
     * Onglets = les product_type réels des articles
     * (pull, chaussure, chapeau...). 1er = Nouveautés, dernier = Tout.
     */
    public static List<String> tabs() {
        List<String> t = new ArrayList<>();
        t.add("Nouveaut\u00e9s");
        for (Product p : products)
            if (p.type() != null && !p.type().isBlank() && !t.contains(p.type())) t.add(p.type());
        t.add("Tout");
        return t;
    }

    /** Produits d'un onglet : Nouveautés = les 8 premiers (ordre par défaut), Tout = tous. */
    public static List<Product> forTab(int tab) {
        // Indices refer to the tab list built from the current products, so tab 1 is the first
        // product type seen.
        List<String> tabs = tabs();
        // Nouveautés (tab 0 or any negative index) is the first eight products in API order. With
        // fewer products, all of them are returned.
        if (tab <= 0) return products.subList(0, Math.min(8, products.size()));
        // Any index at or past the last tab, which is always Tout, returns every product.
        if (tab >= tabs.size() - 1) return products;
        String type = tabs.get(tab);
        List<Product> out = new ArrayList<>();
        for (Product p : products) if (type.equals(p.type())) out.add(p);
        return out;
    }

    /** (Re)télécharge si jamais chargé ou si le cache a expiré. Asynchrone. */
    public static void ensureLoaded(boolean force) {
        long now = System.currentTimeMillis();
        // A running fetch is never started twice, even when forced.
        if (state == State.LOADING) return;
        // Without force, a successful load is reused for ten minutes (10 × 60 × 1000 = 600000 ms).
        // IDLE and ERROR always trigger a new fetch.
        if (!force && state == State.OK && (now - lastFetch) < REFRESH_MS) return;
        // Set before the thread starts, so a second call in the meantime stops at the LOADING
        // check.
        state = State.LOADING;
        Thread t = new Thread(ShopData::fetch, "RPhone-Shop");
        t.setDaemon(true);
        t.start();
    }

    private static void fetch() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(urlJson()).openConnection();
            c.setConnectTimeout(6000); c.setReadTimeout(8000);
            c.setRequestProperty("User-Agent", "Mozilla/5.0 (Minecraft RPhone) AppleWebKit/537.36");
            c.setRequestProperty("Accept", "application/json");
            List<Product> out = new ArrayList<>();
            try (InputStream in = c.getInputStream()) {
                String raw = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                JsonArray arr = JsonParser.parseString(raw).getAsJsonObject()
                        .getAsJsonArray("products");
                for (int i = 0; i < arr.size(); i++) {
                    JsonObject p = arr.get(i).getAsJsonObject();
                    String title = p.get("title").getAsString();
                    String ptype = p.has("product_type") && !p.get("product_type").isJsonNull()
                            ? p.get("product_type").getAsString() : "";
                    // Prix : 1re variante, mise en forme "€xx,xx EUR".
                    String price = "";
                    JsonArray variants = p.getAsJsonArray("variants");
                    if (variants != null && variants.size() > 0) {
                        String raw2 = variants.get(0).getAsJsonObject().get("price").getAsString();
                        // Only the decimal point changes, so "19.90" becomes "€19,90 EUR". The
                        // digits are kept as the API sent them.
                        price = "\u20ac" + raw2.replace('.', ',') + " EUR";
                    }
                    // Toutes les images (galerie cliquable du produit).
                    String img = null;
                    List<String> all = new ArrayList<>();
                    JsonArray images = p.getAsJsonArray("images");
                    if (images != null) {
                        for (int k = 0; k < images.size(); k++) {
                            String u = images.get(k).getAsJsonObject().get("src").getAsString();
                            // A width of 300 is added as a query parameter, joined with & when the
                            // URL already has a query.
                            all.add(u.contains("?") ? u + "&width=300" : u + "?width=300");
                        }
                    }
                    // A product without images keeps a null thumbnail and an empty gallery.
                    if (!all.isEmpty()) img = all.get(0);
                    // Description = body_html nettoyé.
                    String desc = p.has("body_html") && !p.get("body_html").isJsonNull()
                            ? stripHtml(p.get("body_html").getAsString()) : "";
                    out.add(new Product(title, price, img, desc, ptype, all));
                }
            }
            // The whole list is swapped in only after every product has parsed. A parse or network
            // error leaves the previous products in place and only sets ERROR.
            products = out;
            lastFetch = System.currentTimeMillis();
            state = State.OK;
            // Runs after state is OK, so products can show before the banner. Banner errors are
            // swallowed and never change state.
            fetchBanner();
        } catch (Exception e) {
            state = State.ERROR;
        }
    }

    /** Récupère la 1re grande image Shopify de la home (= bannière du site). */
    private static void fetchBanner() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(base() + "/").openConnection();
            c.setConnectTimeout(6000); c.setReadTimeout(8000);
            c.setRequestProperty("User-Agent", "Mozilla/5.0 (Minecraft RPhone) AppleWebKit/537.36");
            String html;
            try (InputStream in = c.getInputStream()) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // Préfère l'image du bloc bannière, sinon la première image hors logo/icône.
            int hint = html.indexOf("banner__media");
            // The search starts at the first "banner__media" marker, or else at the first class
            // beginning with "banner". The first matching image from there on is taken.
            if (hint < 0) hint = html.indexOf("class=\"banner");
            // Matches png, jpg or jpeg files under /cdn/shop/files/, with or without the https:
            // prefix, keeping any query string.
            Pattern p = Pattern.compile("(https:)?//[^\"'\\s]+/cdn/shop/files/[^\"'\\s?]+\\.(png|jpe?g)[^\"'\\s]*");
            String found = null;
            if (hint >= 0) {
                Matcher mm = p.matcher(html); mm.region(hint, html.length());
                if (mm.find()) found = mm.group();
            }
            if (found == null) {
                Matcher mm = p.matcher(html);
                while (mm.find()) {
                    String m = mm.group();
                    String low = m.toLowerCase(Locale.ROOT);
                    // Without a banner match, the first image whose URL does not mention logo,
                    // icon or favicon is used.
                    if (low.contains("logo") || low.contains("icon") || low.contains("favicon")) continue;
                    found = m;
                    break;
                }
            }
            if (found != null) {
                if (found.startsWith("//")) found = "https:" + found;
                // & inside HTML attributes appears as &amp;, so it is decoded before the width is
                // appended.
                found = found.replace("&amp;", "&");
                bannerUrl = found.contains("?") ? found + "&width=600" : found + "?width=600";
            }
        } catch (Exception ignored) {}
    }

    /**
     * <br> and </p> become newlines before the remaining tags are stripped. Accented entities map
     * to plain letters, and three or more newlines shrink to one blank line.
     */
    private static String stripHtml(String html) {
        return html.replaceAll("<br ?/?>", "\n").replaceAll("</p>", "\n")
                .replaceAll("<[^>]+>", "")
                .replace("&nbsp;", " ").replace("&amp;", "&").replace("&eacute;", "e")
                .replace("&egrave;", "e").replace("&agrave;", "a").replace("&ccedil;", "c")
                .replace("&#39;", "'").replace("&quot;", "\"")
                .replaceAll("\n{3,}", "\n\n").trim();
    }
}
