package fr.zenvozo.holoyoan.ia;

import fr.zenvozo.holoyoan.HoloYoan;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

/**
 * La clé de l'IA, gardée dans config/holoyoan/cle.txt. Le bouton de la clé de l'écran holo l'y
 * colle ; elle ne passe jamais par le réseau du jeu.
 */
public final class Cle {

    private Cle() {
    }

    static Path dossier() {
        return FMLPaths.CONFIGDIR.get().resolve("holoyoan");
    }

    static Path fichier() {
        return dossier().resolve("cle.txt");
    }

    /** La clé enregistrée, ou null s'il n'y en a pas. */
    public static String lire() {
        Path f = fichier();
        if (!Files.isRegularFile(f)) {
            return null;
        }
        try {
            // Un collage peut traîner des retours à la ligne ou des espaces : ils ne font pas partie de la clé.
            String cle = Files.readString(f, StandardCharsets.UTF_8).replaceAll("\\s+", "");
            return cle.isEmpty() ? null : cle;
        } catch (IOException e) {
            HoloYoan.LOGGER.warn("Holo : cle illisible ({})", e.toString());
            return null;
        }
    }

    /** Enregistre la clé collée (vide = l'effacer). Vrai si c'est fait. */
    public static boolean ecrire(String cle) {
        String c = cle == null ? "" : cle.replaceAll("\\s+", "");
        try {
            Files.createDirectories(dossier());
            if (c.isEmpty()) {
                Files.deleteIfExists(fichier());
            } else {
                Files.writeString(fichier(), c, StandardCharsets.UTF_8);
            }
            return true;
        } catch (IOException e) {
            HoloYoan.LOGGER.warn("Holo : cle non enregistree ({})", e.toString());
            return false;
        }
    }

    /** Démarrage du serveur : crée config/holoyoan/ et son dossier de guides. */
    public static void preparerDossier() {
        try {
            Files.createDirectories(dossier().resolve("guides"));
        } catch (IOException e) {
            HoloYoan.LOGGER.warn("Holo : dossier config/holoyoan impossible a creer ({})", e.toString());
        }
        if (lire() == null) {
            HoloYoan.LOGGER.info("Holo : pas encore de cle IA (bouton de la cle de l'ecran holo, ou {})", fichier());
        }
    }
}
