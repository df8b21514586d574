/*
 * Turns a user-supplied link into a BufferedImage. depuisLien first cleans the link with nettoyer,
 * which unwraps search-engine redirect links. It then either decodes a data: URI through
 * depuisData or downloads the link with telecharger, which follows redirects by hand and caps the
 * body at MAX_BYTES. When the bytes don't decode but look like HTML, imageDeLaPage picks an image
 * URL from the page and the loop fetches again, for at most three rounds. Every failure leaves as
 * an Echec carrying a translation key, while decoder reports failure by returning null.
 */
package fr.zenvozo.rphone.client;

import com.twelvemonkeys.imageio.plugins.jpeg.JPEGImageReaderSpi;
import com.twelvemonkeys.imageio.plugins.webp.WebPImageReaderSpi;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * get image to send
 */
public final class ImageFetcher {

    /**
     * 8 MiB, that is 8,388,608 bytes; checked against the declared Content-Length, the bytes
     * actually read and decoded data: payloads.
     */
    public static final long MAX_BYTES = 8 * 1024 * 1024;

    /**
     * Desktop browser User-Agent string sent on every request made by telecharger.
     */
    private static final String NAVIGATEUR =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 "
                    + "(KHTML, like Gecko) Chrome/126.0 Safari/537.36";

    /**
     * cle holds a translation key such as "rphone.attach.too_big", and the same key is used as the
     * exception message.
     */
    public static final class Echec extends Exception {
        public final String cle;
        public Echec(String cle) { super(cle); this.cle = cle; }
    }

    private ImageFetcher() {}

    /**
     * get image from search link
     */
    public static BufferedImage depuisLien(String lien) throws Echec {
        String url = nettoyer(lien);

        // Each round returns, throws or follows one page-to-image hop: a page whose og:image is
        // the picture uses rounds 0 and 1, and if a third round still yields HTML the loop exits
        // to page_link.
        for (int saut = 0; saut < 3; saut++) {
            // Checked before the scheme test, so an image URL found on a page may itself be a
            // data: URI.
            if (url.startsWith("data:")) return depuisData(url);
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                throw new Echec("rphone.attach.bad_link");
            }

            Reponse r = telecharger(url);
            // Decoding is tried whatever the Content-Type says, so an image served with a wrong
            // type still comes through.
            BufferedImage img = decoder(r.octets);
            if (img != null) return img;
            // A body that is neither an image nor HTML stops here instead of being scraped.
            if (!estHtml(r)) throw new Echec("rphone.attach.bad_format");

            // The page is read as UTF-8 whatever charset it declares; urlFinale, the address after
            // redirects, is the base for relative links.
            String suivant = imageDeLaPage(new String(r.octets, StandardCharsets.UTF_8), r.urlFinale);
            if (suivant == null) throw new Echec("rphone.attach.page_link");
            url = nettoyer(suivant);
        }
        throw new Echec("rphone.attach.page_link");
    }

    /**
     * Never throws, because each attempt swallows Throwable. Returns null for null input, fewer
     * than 8 bytes, or data no reader handles. The order is the WebP reader when the signature
     * matches, then any reader ImageIO finds, then an explicit JPEG reader for FF D8 data that
     * ImageIO returned null for or failed on.
     */
    public static BufferedImage decoder(byte[] octets) {
        if (octets == null || octets.length < 8) return null;

        if (estWebp(octets)) {
            try {
                // The reader comes straight from its provider, without an ImageIO lookup; if it
                // fails, control falls through to the generic attempt below.
                ImageReader lecteur = new WebPImageReaderSpi().createReaderInstance(null);
                return lireAvec(lecteur, octets);
            } catch (Throwable ignore) {
            }
        }

        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(octets));
            if (img != null) return img;
        } catch (Throwable ignore) {
        }

        try {
            // FF D8 is the JPEG start-of-image marker; the & 0xFF masks are needed because Java
            // bytes are signed.
            if ((octets[0] & 0xFF) == 0xFF && (octets[1] & 0xFF) == 0xD8) {
                ImageReader lecteur = new JPEGImageReaderSpi().createReaderInstance(null);
                return lireAvec(lecteur, octets);
            }
        } catch (Throwable ignore) {
        }
        return null;
    }

    /**
     * Reads only image index 0, and disposes the reader in finally even when reading throws.
     */
    private static BufferedImage lireAvec(ImageReader lecteur, byte[] octets) throws IOException {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(octets))) {
            lecteur.setInput(in);
            return lecteur.read(0);
        } finally {
            lecteur.dispose();
        }
    }

    /**
     * Checks "RIFF" at bytes 0–3 and "WEBP" at bytes 8–11, skipping the chunk size in bytes 4–7;
     * the length test needs more than 12 bytes.
     */
    static boolean estWebp(byte[] b) {
        return b.length > 12
                && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F'
                && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P';
    }

    static String nettoyer(String lien) {
        String url = lien.trim();
        if (url.startsWith("<") && url.endsWith(">")) {
            url = url.substring(1, url.length() - 1).trim();
        }
        // unwrap nested
        for (int i = 0; i < 2; i++) {
            String vrai = null;
            if (url.contains("google.") && url.contains("/imgres")) {
                vrai = parametre(url, "imgurl");
            } 
            if (vrai == null && url.contains("google.") && url.contains("/url?")) {
                vrai = parametre(url, "url");
                if (vrai == null) vrai = parametre(url, "q");
            } 
            if (vrai == null && url.contains("bing.com/images")) {
                vrai = parametre(url, "mediaurl");
            }
            // No wrapper parameter was found, so the current URL is final.
            if (vrai == null) break;
            url = vrai;
        }
        return url;
    }

    /**
     * Takes the first "?nom=" or "&nom=" value, running up to the next & or #, and URL-decodes it
     * as UTF-8. An empty value doesn't match, so the method returns null, as it does when the
     * parameter is absent.
     */
    private static String parametre(String url, String nom) {
        Matcher m = Pattern.compile("[?&]" + nom + "=([^&#]+)").matcher(url);
        if (!m.find()) return null;
        return URLDecoder.decode(m.group(1), StandardCharsets.UTF_8);
    }

    private static BufferedImage depuisData(String url) throws Echec {
        int virgule = url.indexOf(',');
        // Only base64 payloads are accepted; the media type before the comma is not checked, only
        // that "base64" appears in it.
        if (virgule < 0 || !url.substring(0, virgule).contains("base64")) {
            throw new Echec("rphone.attach.bad_format");
        }
        byte[] octets;
        try {
            // Whitespace is removed first because the base64 decoder rejects it, for example line
            // breaks in a pasted URI.
            octets = Base64.getDecoder().decode(url.substring(virgule + 1).replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            throw new Echec("rphone.attach.bad_format");
        }
        if (octets.length > MAX_BYTES) throw new Echec("rphone.attach.too_big");
        BufferedImage img = decoder(octets);
        if (img == null) throw new Echec("rphone.attach.bad_format");
        return img;
    }

    /**
     * type is the string "null" when the server sends no Content-Type, because of String.valueOf.
     */
    private record Reponse(byte[] octets, String type, String urlFinale) {}

    private static Reponse telecharger(String url) throws Echec {
        try {
            String courant = url;
            // Six connections at most: up to five redirects followed, then a final answer; a sixth
            // 3xx ends the loop with bad_link.
            for (int redir = 0; redir < 6; redir++) {
                HttpURLConnection co = (HttpURLConnection)
                        URI.create(courant.replace(" ", "%20")).toURL().openConnection();
                // Redirects are followed below by hand, which also lets http-to-https hops through
                // that the built-in follower refuses.
                co.setInstanceFollowRedirects(false);
                co.setConnectTimeout(8000);
                co.setReadTimeout(15000);
                co.setRequestProperty("User-Agent", NAVIGATEUR);
                co.setRequestProperty("Accept",
                        "image/png,image/jpeg,image/gif;q=0.9,image/webp;q=0.8,text/html;q=0.5,*/*;q=0.3");
                co.setRequestProperty("Accept-Language", "fr-FR,fr;q=0.9,en;q=0.8");

                int code = co.getResponseCode();
                if (code / 100 == 3) {
                    String loc = co.getHeaderField("Location");
                    co.disconnect();
                    if (loc == null) throw new Echec("rphone.attach.bad_link");
                    courant = URI.create(courant.replace(" ", "%20"))
                            .resolve(loc.replace(" ", "%20")).toString();
                    continue;
                }
                if (code / 100 != 2) throw new Echec("rphone.attach.bad_link");
                // An unknown length (-1) passes here; the read limit below still applies.
                if (co.getContentLengthLong() > MAX_BYTES) throw new Echec("rphone.attach.too_big");

                try (InputStream in = co.getInputStream()) {
                    // Reading at most MAX_BYTES + 1 bytes shows an oversized body by its length
                    // without reading all of it.
                    byte[] octets = in.readNBytes((int) (MAX_BYTES + 1));
                    if (octets.length > MAX_BYTES) throw new Echec("rphone.attach.too_big");
                    return new Reponse(octets, String.valueOf(co.getContentType()), courant);
                }
            }
            throw new Echec("rphone.attach.bad_link");
        } catch (Echec e) {
            throw e;
        } catch (Exception e) {
            throw new Echec("rphone.attach.failed");
        }
    }

    /**
     * True when the Content-Type mentions text/html, or when the first non-whitespace byte within
     * the first 64 is '<'. For example, "  <!DOCTYPE html>" stops at i = 2.
     */
    private static boolean estHtml(Reponse r) {
        if (r.type.toLowerCase().contains("text/html")) return true;
        int i = 0;
        while (i < r.octets.length && i < 64 && Character.isWhitespace(r.octets[i])) i++;
        return i < r.octets.length && r.octets[i] == '<';
    }

    /**
     * The meta patterns are tried in order and the first match wins: og:image in either attribute
     * order (optionally og:image:url), then twitter:image, then link rel=image_src. After that
     * comes the first img src that is not a data: URI, an .svg, or a path containing logo, icon,
     * sprite or pixel. Attribute values must be quoted to match. Returns an absolute URL or null.
     */
    static String imageDeLaPage(String html, String base) {
        String[] motifs = {
                "<meta[^>]+(?:property|name)=[\"']og:image(?::url)?[\"'][^>]*content=[\"']([^\"']+)[\"']",
                "<meta[^>]+content=[\"']([^\"']+)[\"'][^>]*(?:property|name)=[\"']og:image(?::url)?[\"']",
                "<meta[^>]+name=[\"']twitter:image[\"'][^>]*content=[\"']([^\"']+)[\"']",
                "<link[^>]+rel=[\"']image_src[\"'][^>]*href=[\"']([^\"']+)[\"']"
        };
        for (String motif : motifs) {
            Matcher m = Pattern.compile(motif, Pattern.CASE_INSENSITIVE).matcher(html);
            if (m.find()) return absolu(m.group(1), base);
        }
        Matcher img = Pattern.compile("<img[^>]+src=[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE).matcher(html);
        while (img.find()) {
            String src = img.group(1);
            String bas = src.toLowerCase();
            if (bas.startsWith("data:") || bas.contains("logo") || bas.contains("icon")
                    || bas.contains("sprite") || bas.endsWith(".svg") || bas.contains("pixel")) continue;
            return absolu(src, base);
        }
        return null;
    }

    private static String absolu(String lien, String base) {
        // &amp; in attribute values is unescaped. If resolving fails, the raw link is returned.
        String l = lien.replace("&amp;", "&").trim();
        try {
            return URI.create(base.replace(" ", "%20")).resolve(l.replace(" ", "%20")).toString();
        } catch (Exception e) {
            return l;
        }
    }
}
