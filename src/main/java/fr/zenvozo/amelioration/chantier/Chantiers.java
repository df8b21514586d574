package fr.zenvozo.amelioration.chantier;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import fr.zenvozo.amelioration.Amelioration;
import fr.zenvozo.amelioration.bloc.MachineBlockEntity;
import fr.zenvozo.amelioration.menu.MachineMenu;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Accès aux chantiers du monde : Saved Data en cache de jeu, fichiers JSON de définition.
 */
public final class Chantiers {

    /**
     * disableHtmlEscaping keeps characters like '<' and '=' literal in the written files.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private Chantiers() {
    }

    public static Path dossierJson() {
        return FMLPaths.CONFIGDIR.get().resolve("amelioration").resolve("chantiers");
    }

    public static Path fichierJson(String nom) {
        // The name becomes the file name unchanged.
        return dossierJson().resolve(nom + ".json");
    }

    @Nullable
    public static Chantier get(MinecraftServer server, String nom) {
        // Null or empty names return null without loading the registry.
        return nom == null || nom.isEmpty() ? null : ChantierData.get(server).chantiers.get(nom);
    }

    public static Collection<Chantier> tous(MinecraftServer server) {
        return ChantierData.get(server).chantiers.values();
    }

    /** Crée un chantier à l'origine donnée, reprend sa définition du fichier JSON s'il existe, puis l'exporte. */
    public static Chantier creer(ServerLevel level, String nom, BlockPos origine) {
        ChantierData d = ChantierData.get(level.getServer());
        Chantier c = new Chantier(nom);
        c.dimension = level.dimension();
        c.origine = origine.immutable();
        // Runs before the entry is stored, so values from the file replace the defaults. lireJson
        // never touches dimension or origin.
        importer(c);
        d.chantiers.put(nom, c);
        d.setDirty();
        // Exporting after the import writes the clamped values back, or creates the file if none
        // existed.
        exporter(c);
        return c;
    }

    /** Le joueur a le droit de toucher à tout ce qui relie un chantier au monde (creative l'inclut). */
    public static boolean admin(ServerPlayer p) {
        return p.hasPermissions(2) || p.isCreative();
    }

    /** Nom inédit dérivé d'une suggestion, sans son numéro final (chaude-2 → chaude). */
    public static String nomLibre(MinecraftServer server, String suggestion) {
        // Example: "chaude-2" becomes "chaude". A suggestion made only of digits becomes empty and
        // falls back to "chantier".
        String base = Chantier.normaliser(suggestion.replaceAll("[-_ ]*[0-9]+$", ""));
        if (base.isEmpty()) base = "chantier";
        String nom = base;
        int i = 2;
        while (get(server, nom) != null) {
            // Candidates are base, base_2, base_3 and so on.
            nom = base + "_" + i++;
        }
        return nom;
    }

    /**
     * Crée un chantier piloté par une machine, calé au centre. Un chantier existant du même nom
     * est remplacé.
     */
    public static Chantier creerDepuisMachine(ServerLevel level, String nom, BlockPos machine) {
        ChantierData d = ChantierData.get(level.getServer());
        Chantier c = new Chantier(nom);
        c.dimension = level.dimension();
        c.origine = machine.immutable();
        c.centre = true;
        // No import or export here. An existing entry of the same name is replaced, progress
        // included.
        d.chantiers.put(nom, c);
        d.setDirty();
        return c;
    }

    /** Supprime le chantier et prévient les machines et les écrans ouverts. */
    public static void supprimer(MinecraftServer server, String nom) {
        ChantierData d = ChantierData.get(server);
        Chantier c = d.chantiers.remove(nom);
        d.setDirty();
        // Machines are refreshed even if no entry existed. The JSON file is left in place.
        MachineBlockEntity.rafraichirChantier(nom);
        if (c != null) {
            MachineMenu.envoyerInfos(server, c);
        }
    }

    /**
     * Répercute une modification faite dans un écran : persiste, reporte les réglages sur les
     * machines posées et prévient les écrans ouverts.
     */
    public static void modifie(MinecraftServer server, Chantier c, boolean definition) {
        ChantierData.get(server).setDirty();
        // The JSON file is rewritten only for definition changes. Progress lives only in the saved
        // data.
        if (definition) {
            exporter(c);
        }
        MachineBlockEntity.rafraichirChantier(c.nom);
        MachineMenu.envoyerInfos(server, c);
    }

    /** Lit la définition du fichier. @return true si le fichier a été lu. */
    public static boolean importer(Chantier c) {
        Path f = fichierJson(c.nom);
        if (!Files.isRegularFile(f)) {
            return false;
        }
        try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
            JsonObject o = GSON.fromJson(r, JsonObject.class);
            // An empty file gives null. Nothing is read, but true is still returned.
            if (o != null) {
                c.lireJson(o);
            }
            return true;
        } catch (Exception e) {
            Amelioration.LOGGER.warn("Lecture impossible de {} : {}", f, e.toString());
            return false;
        }
    }

    public static void exporter(Chantier c) {
        Path f = fichierJson(c.nom);
        try {
            Files.createDirectories(f.getParent());
            try (Writer w = Files.newBufferedWriter(f, StandardCharsets.UTF_8)) {
                GSON.toJson(c.json(), w);
            }
        } catch (Exception e) {
            Amelioration.LOGGER.warn("Ecriture impossible de {} : {}", f, e.toString());
        }
    }
}
