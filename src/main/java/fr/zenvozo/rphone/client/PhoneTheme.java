package fr.zenvozo.rphone.client;

import fr.zenvozo.rphone.RpClientConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Persistance côté client des choix de thème du téléphone :
 *  - couleur de la barre/bouton
 *  - couleur de fond/texte de l'écran
 * Indépendant par client (sauvegardé dans config/rphone-theme.txt).
 *
 * Format du fichier : "bar=<index>" et "screen=<index>".
 */
public final class PhoneTheme {
    private PhoneTheme() {}

    /** Couleurs de la barre/bouton d'application. */
    public static final int BAR_JAUNE = 0, BAR_BLEU = 1, BAR_VERT = 2, BAR_ROSE = 3,
            BAR_VIOLET = 4, BAR_ORANGE = 5, BAR_ARDOISE = 6, BAR_ROUGE = 7;
    public static final int[][] BARS = {
            {0xFFFFE352, 0xFFC38D21},               // jaune + foncé
            {0xFF64C8F0, 0xFF2A7FA8},               // bleu + foncé
            {0xFF7FD98A, 0xFF3C8C4E},               // vert menthe + foncé
            {0xFFF08CB4, 0xFFB0537A},               // rose + foncé
            {0xFFB98CF0, 0xFF6F4BA8},               // violet + foncé
            {0xFFF0A05A, 0xFFA85F26},               // orange + foncé
            {0xFF3A4450, 0xFF20262E},               // ardoise + foncé
            {0xFFE85A54, 0xFF9E2F2A}                // rouge + bordeaux
    };

    /** Couleurs du fond/texte de l'écran. */
    public static final int FOND_CYAN = 0, FOND_BLANC = 1, FOND_CREME = 2,
            FOND_BLEU_PALE = 3, FOND_LAVANDE = 4, FOND_SOMBRE = 5;
    public static final int[][] SCREENS = {
            {0xFFC6EEF2, 0xFF2E4A4A},               // cyan pâle + foncé
            {0xFFFFFFFF, 0xFF2E4A4A},               // blanc + foncé
            {0xFFFFF3D0, 0xFF4A3F2E},               // crème + brun
            {0xFFD8E8FF, 0xFF2E3A4A},               // bleu pâle + marine
            {0xFFE6DFF7, 0xFF3B2E4A},               // lavande + violet sombre
            {0xFF2A3038, 0xFFE8EEF2}                // sombre (blanc cassé)
    };

    private static int barIndex = BAR_JAUNE;
    private static int screenIndex = FOND_CYAN;
    private static boolean loaded = false;

    private static File file() {
        return new File(Minecraft.getInstance().gameDirectory, "config/rphone-theme.txt");
    }

    /**
     * Reads the file at most once. With no file and no player yet, it returns without setting
     * loaded, so a later call retries once the player exists. It then applies that player's
     * defaults and writes them, so they persist.
     */
    public static void load() {
        if (loaded) return;
        File f = file();
        if (!f.isFile()) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) return;
            // Pas de thème choisi -> couleurs par défaut propres au personnage du joueur.
            applyDefaultFor(mc.player.getGameProfile().getName());
            loaded = true;
            save();
            return;
        }
        // Set before parsing, so a broken file is not reread on every getter call.
        loaded = true;
        try {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                String[] kv = line.split("=", 2);
                if (kv.length != 2) continue;
                // A non-numeric value throws and ends the whole loop: keys after that line are not
                // read, and earlier ones stay applied.
                int v = Integer.parseInt(kv[1].trim());
                if (kv[0].trim().equals("bar")) barIndex = clamp(v, BARS.length);
                if (kv[0].trim().equals("screen")) screenIndex = clamp(v, SCREENS.length);
            }
        } catch (Exception ignored) {}
    }

    /** Applique les couleurs par défaut du personnage. */
    private static void applyDefaultFor(String pseudo) {
        String raw = RpClientConfig.lookup(RpClientConfig.DEFAULT_THEMES.get(), RpClientConfig.BUILTIN_THEMES, pseudo);
        if (raw == null) return;
        String[] parts = raw.split(",");
        // Expects "bar,screen", e.g. "2,5" gives the green bar on the cream screen. Any other
        // shape keeps the current indices.
        if (parts.length != 2) return;
        try {
            barIndex = clamp(Integer.parseInt(parts[0].trim()), BARS.length);
            screenIndex = clamp(Integer.parseInt(parts[1].trim()), SCREENS.length);
        } catch (NumberFormatException ignored) {}
    }

    /**
     * Out-of-range values fall back to 0, not the nearest bound: with 8 bars, 9 and -1 both give
     * index 0.
     */
    private static int clamp(int v, int size) { return v < 0 || v >= size ? 0 : v; }

    private static void save() {
        try {
            // Always writes both keys. Any I/O failure is swallowed, so the choice then lives only
            // in memory for this session.
            Files.writeString(file().toPath(), "bar=" + barIndex + "\nscreen=" + screenIndex + "\n");
        } catch (Exception ignored) {}
    }

    public static int barIndex() { load(); return barIndex; }
    public static int screenIndex() { load(); return screenIndex; }

    public static void setBar(int i) { load(); barIndex = clamp(i, BARS.length); save(); }
    public static void setScreen(int i) { load(); screenIndex = clamp(i, SCREENS.length); save(); }

    /** Couleur de la barre d'application. */
    public static int bar() { return BARS[barIndex()][0]; }
    /** Teinte assombrie de la barre (ombre). */
    public static int barShadow() { return BARS[barIndex()][1]; }
    /** Couleur de fond de l'écran. */
    public static int screen() { return SCREENS[screenIndex()][0]; }
    /** Couleur du texte sur l'écran. */
    public static int screenText() { return SCREENS[screenIndex()][1]; }

    /** Vrai si la luminance perçue de la barre courante dépasse 140 (sur 255), pour choisir texte noir/blanc dessus. */
    public static boolean barIsLight() {
        int c = bar();
        int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
        // Weighted luminance on 0..255. Yellow 0xFFFFE352 gives (255*299 + 227*587 + 82*114)/1000
        // = 218, so light. Slate 0xFF3A4450 gives 66, so dark.
        int lum = (r * 299 + g * 587 + b * 114) / 1000;
        return lum > 140;
    }
}
