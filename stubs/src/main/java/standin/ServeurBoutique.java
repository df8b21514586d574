// Stand-in for the game host (Minecraft 1.21.1): the web shop rphone's phone shows (a Shopify-style
// /products.json, the home page, the product images), on 127.0.0.1.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Serves the products it holds ({@link #produit}) as {@code /products.json}, each with its images under
 * {@code /images/<product>-<n>.png} (plain PNGs of a colour taken from their name, 60x80), and a home page.
 * The paths asked are kept in {@link #demandes}. Point the phone at it with the system property
 * {@code rphone.boutique} set to {@link #url()}.
 */
public final class ServeurBoutique implements AutoCloseable {
    private record Produit(String titre, String type, String prix, String description, int images) {}

    private final HttpServer http;
    private final List<Produit> produits = Collections.synchronizedList(new ArrayList<>());
    /** The paths (with their query) asked, in order. */
    public final List<String> demandes = Collections.synchronizedList(new ArrayList<>());

    public ServeurBoutique() throws IOException {
        http = ServeurLocal.ouvrir(0, "ServeurBoutique");
        http.createContext("/", this::repondre);
        http.start();
    }

    /** The base address, for the rphone.boutique setting. */
    public String url() {
        return ServeurLocal.url(http);
    }

    /** Adds a product (its type is its tab in the shop) with that many images. */
    public ServeurBoutique produit(String titre, String type, String prix, String description, int images) {
        produits.add(new Produit(titre, type, prix, description, images));
        return this;
    }

    @Override
    public void close() {
        http.stop(0);
    }

    private void repondre(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            demandes.add(query == null ? path : path + "?" + query);
            if (path.equals("/products.json")) {
                ServeurLocal.envoyer(ex, 200, "application/json", catalogue().toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/") && path.endsWith(".png")) {
                ServeurLocal.envoyer(ex, 200, "image/png", image(path));
            } else if (path.equals("/")) {
                ServeurLocal.envoyer(ex, 200, "text/html", ("<html><body><h1>Boutique</h1>"
                        + produits.size() + " articles</body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                ServeurLocal.envoyer(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private JsonObject catalogue() {
        JsonArray arr = new JsonArray();
        synchronized (produits) {
            for (int i = 0; i < produits.size(); i++) {
                Produit p = produits.get(i);
                JsonObject o = new JsonObject();
                o.addProperty("id", i + 1);
                o.addProperty("title", p.titre());
                o.addProperty("product_type", p.type());
                o.addProperty("body_html", "<p>" + p.description() + "</p>");
                JsonArray variants = new JsonArray();
                JsonObject v = new JsonObject();
                v.addProperty("price", p.prix());
                variants.add(v);
                o.add("variants", variants);
                JsonArray images = new JsonArray();
                for (int k = 1; k <= p.images(); k++) {
                    JsonObject img = new JsonObject();
                    img.addProperty("src", url() + "/images/" + (i + 1) + "-" + k + ".png");
                    images.add(img);
                }
                o.add("images", images);
                arr.add(o);
            }
        }
        JsonObject root = new JsonObject();
        root.add("products", arr);
        return root;
    }

    private static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(60, 80, BufferedImage.TYPE_INT_ARGB);
        int rgb = 0xFF000000 | (path.hashCode() & 0xFFFFFF);
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
