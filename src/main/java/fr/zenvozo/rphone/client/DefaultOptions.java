package fr.zenvozo.rphone.client;

import fr.zenvozo.rphone.RpConfig;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

/**
 * Applique un fichier de réglages Minecraft standard (options.txt) : GUI scale, qualité
 * des particules, luminosité, FOV, masquage de la HUD…
 *
 * Sources, par ordre de priorité : config/rphone-default-options-<nom>.txt, la config
 * intégrée au mod (assets/rphone/options/<nom>.txt), puis config/rphone-default-options.txt.
 *
 * Appliqué une seule fois au démarrage si l'option est activée (marqueur pour ne pas
 * recommencer), ou à la demande. Pour réappliquer au démarrage, il suffit de supprimer
 * le marqueur.
 */
public final class DefaultOptions {
    /**
     * Static helpers only; the class is never instantiated.
     */
    private DefaultOptions() {
    }

    /** Nom du compte actuellement connecté (vide si aucun). */
    private static String selfName() {
        Minecraft mc = Minecraft.getInstance();
        // Returns an empty string when there is no user session, so callers never receive null.
        return mc.getUser() == null ? "" : mc.getUser().getName();
    }

    /** Fichier de config : config/rphone-default-options<suffixe>.txt. */
    private static File configFile(String suffix) {
        return new File(Minecraft.getInstance().gameDirectory, "config/rphone-default-options" + suffix + ".txt");
    }

    /**
     * Config INTÉGRÉE au mod (assets/rphone/options/<nom>.txt) pour le joueur connecté,
     * si elle existe.
     */
    private static Optional<Resource> embedded() {
        // Lowercased with Locale.ROOT because resource paths must be lowercase. An empty name
        // looks up no resource.
        String name = selfName().toLowerCase(Locale.ROOT);
        if (name.isEmpty()) return Optional.empty();
        // Any failure here is treated as having no embedded config, including a name with
        // characters a resource path rejects.
        try {
            return Minecraft.getInstance().getResourceManager()
                .getResource(ResourceLocation.fromNamespaceAndPath("rphone", "options/" + name + ".txt"));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    private static File marker() {
        return new File(Minecraft.getInstance().gameDirectory, "config/rphone-options-applied.txt");
    }

    /** Au démarrage : applique la config du joueur, une seule fois, si l'option est activée. */
    public static void applyOnceAtStartup() {
        if (!RpConfig.AUTO_APPLY_OPTIONS.get()) return;
        // The marker is checked first, so once it is written, startup never touches options.txt
        // again, even if a config appears later.
        if (marker().isFile() || !available()) return;
        Minecraft mc = Minecraft.getInstance();
        boolean ok = applyNow(mc);
        try {
            // The marker is written even when applying failed (applied=false), so a failing config
            // is not retried on every launch. Only deleting the file re-enables startup
            // application.
            Files.write(marker().toPath(), ("applied=" + ok + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (Exception ignored) {
        }
    }

    /**
     * Une config est disponible si : le fichier du joueur connecté existe
     * (config/rphone-default-options-<nom>.txt), OU une config intégrée au mod pour ce nom,
     * OU la config générique.
     */
    public static boolean available() {
        return configFile("-" + selfName()).isFile()
            || embedded().isPresent()
            || configFile("").isFile();
    }

    /**
     * Ferme l'écran courant, applique la config du joueur au prochain passage de la boucle
     * client, puis affiche le résultat dans le chat.
     */
    public static void applyLater() {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(null);
        // Runs on the client thread at its next pass, after the screen has closed. The chat
        // message is skipped when no player is in a world.
        mc.execute(() -> {
            boolean ok = applyNow(mc);
            if (mc.player != null) {
                mc.player.displayClientMessage(ok
                    ? Component.translatable("rphone.options.applied").withStyle(ChatFormatting.GREEN)
                    : Component.translatable("rphone.options.failed").withStyle(ChatFormatting.RED),
                    false);
            }
        });
    }

    /**
     * Applique la config du joueur SANS fermer l'écran courant, puis transmet le résultat
     * (appliqué ou échec) au rappel.
     */
    public static void appliquerSansFermer(Consumer<Boolean> apres) {
        Minecraft mc = Minecraft.getInstance();
        // The callback receives the result on the client thread, and the current screen stays
        // open.
        mc.execute(() -> apres.accept(applyNow(mc)));
    }

    /**
     * Écrit la config choisie dans options.txt, la recharge dans le jeu et rafraîchit le
     * rendu. En cas d'erreur, restaure la sauvegarde. Retourne true si appliqué.
     */
    public static boolean applyNow(Minecraft mc) {
        File options = new File(mc.gameDirectory, "options.txt");
        boolean backedUp = false;
        try {
            // Priorité : fichier du joueur, puis config intégrée, puis config générique.
            byte[] data = null;
            File perso = configFile("-" + selfName());
            if (perso.isFile()) {
                data = Files.readAllBytes(perso.toPath());
            } else {
                Optional<Resource> res = embedded();
                if (res.isPresent()) {
                    try (InputStream in = res.get().open()) {
                        data = in.readAllBytes();
                    }
                } else {
                    File generic = configFile("");
                    if (generic.isFile()) {
                        data = Files.readAllBytes(generic.toPath());
                    }
                }
            }
            // An empty source does not fall through to a lower-priority one. The method returns
            // false before options.txt is touched.
            if (data == null || data.length == 0) return false;

            // Sauvegarde de l'original pour pouvoir restaurer si l'application échoue.
            if (options.isFile()) {
                // The backup replaces any earlier one, so it always holds the options.txt that was
                // in place just before this call.
                Files.copy(options.toPath(), new File(mc.gameDirectory, "options.txt.bak").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
                backedUp = true;
            }
            Files.write(options.toPath(), data);
            // Load, then reset key mappings so the loaded keys take effect, then save. options.txt
            // then holds what the game parsed, not the raw copied bytes.
            mc.options.load();
            KeyMapping.resetMapping();
            mc.options.save(); // RE-sauve ce que Minecraft a réellement accepté
            EssentialPatch.apply(); // neutralise les popups Essential
            // Recharge le rendu et la taille d'affichage pour prendre en compte les réglages.
            if (mc.levelRenderer != null) {
                mc.levelRenderer.allChanged();
            }
            mc.resizeDisplay();
            return true;
        } catch (Exception e) {
            try { // a échoué : restaure la sauvegarde pour ne pas garder un fichier cassé
                File bak = new File(mc.gameDirectory, "options.txt.bak");
                // Restoring needs a backup made by this call; without one, the file stays. Errors
                // while restoring are swallowed, so the method still returns false.
                if (backedUp && bak.isFile()) {
                    Files.copy(bak.toPath(), options.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    mc.options.load();
                    KeyMapping.resetMapping();
                }
            } catch (Exception ignored) {
            }
            return false;
        }
    }
}
