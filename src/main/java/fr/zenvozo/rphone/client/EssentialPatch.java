package fr.zenvozo.rphone.client;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Neutralise les POPUPS d'Essential (mod tiers) dans le config.toml du joueur.
 *
 * On force certaines options d'affichage à false dans essential/config.toml. Réappliqué
 * après chaque application de config.
 *
 * Tolérant : si le fichier n'existe pas, on ne fait rien. Jamais bloquant.
 */
public final class EssentialPatch {
    private EssentialPatch() {
    }

    /** Clés TOML (niveau racine) forcées à false dans essential/config.toml. */
    private static final String[][] FORCED = {
        {"online_friend_alert", "false"},                  // notif "ami en ligne"
        {"show_essential_indicator_on_nametags", "false"}, // logo Essential au-dessus des têtes
        {"show_my_nameplate_in_third-person", "false"},    // ton pseudo en 3e personne
    };

    /** Réécrit les lignes des clés concernées avec la valeur forcée. Retourne true si modifié. */
    public static boolean apply() {
        try {
            File file = new File(Minecraft.getInstance().gameDirectory, "essential/config.toml");
            // With no Essential config there is nothing to patch. Returns false without creating
            // the file.
            if (!file.isFile()) return false;

            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            List<String> out = new ArrayList<>(lines.size());
            boolean changed = false;
            for (String line : lines) {
                String replaced = line;
                String trimmed = line.trim();
                // A key matches only when followed by a space or '=', or when quoted. A longer key
                // that merely starts with the same text is left alone.
                for (String[] kv : FORCED) {
                    // Ligne du type "clé = valeur" ou "\"clé\" = valeur" : on remplace la valeur.
                    if (trimmed.startsWith(kv[0] + " ") || trimmed.startsWith(kv[0] + "=")
                        || trimmed.startsWith("\"" + kv[0] + "\"")) {
                        // The indentation is everything before the first non-blank character. A
                        // quoted key is rewritten in bare form, and anything after the value on
                        // that line is dropped.
                        String indent = line.substring(0, line.indexOf(trimmed.charAt(0) == '"' ? '"' : trimmed.charAt(0)));
                        replaced = indent + kv[0] + " = " + kv[1];
                        break;
                    }
                }
                // A line already reading exactly "key = false" compares equal. The file is
                // rewritten only when some line actually differs.
                if (!replaced.equals(line)) changed = true;
                out.add(replaced);
            }

            if (changed) Files.write(file.toPath(), out, StandardCharsets.UTF_8);
            return changed;
        } catch (Exception e) {
            return false; // best-effort : on ne plante jamais le jeu pour ça.
        }
    }
}
