package fr.zenvozo.amelioration.client;

import fr.zenvozo.amelioration.Amelioration;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Pont d'automatisation du dev, DEV SEULEMENT (désactivé en build de prod) : lit les lignes déposées dans
 * {@code commandes-dev.txt} du dossier de jeu, les consomme et les exécute une par une.
 * <p>
 * Syntaxe : {@code attendre N} (N ticks client), {@code capture nom} (capture d'écran {@code nom.png}),
 * {@code fermer} (écran courant), {@code regard YAW PITCH}, {@code clic} (clic droit sur le bloc visé),
 * {@code slot N} (barre d'accès rapide, 0 à 8), et tout le reste envoyé comme COMMANDE serveur
 * (avec ou sans {@code /} initial).
 * <p>
 * Grille de visée pour {@code regard} : y0 (sud) / y90 (ouest) / y±180 (nord) / y-90 (est),
 * pitch 0 horizontal, +90 vers le bas.
 */
@EventBusSubscriber(modid = "amelioration", value = Dist.CLIENT)
public final class DevCommandes {
  private DevCommandes() {}

  private static final Deque<String> FILE = new ArrayDeque<>();
  private static int compteur;
  private static int attente;

  @SubscribeEvent
  public static void tick(ClientTickEvent.Post e) {
    // Does nothing outside development environments.
    if (FMLEnvironment.production) return;
    Minecraft mc = Minecraft.getInstance();
    if (mc.player == null) return;
    // The file is checked every 10 client ticks while a player is present.
    if (++compteur % 10 == 0) {
      Path f = mc.gameDirectory.toPath().resolve("commandes-dev.txt");
      if (Files.isRegularFile(f)) {
        // fichier supprimé pour acquitter le lot
        try { FILE.addAll(Files.readAllLines(f, StandardCharsets.UTF_8)); Files.delete(f); }
        catch (Exception ex) { Amelioration.LOGGER.warn("commandes-dev : {}", ex.toString()); }
      }
    }
    // While waiting, no lines run and the wait drops by one per tick.
    if (attente > 0) { attente--; return; }
    // Lines run back to back in the same tick until an "attendre" sets a wait. For example,
    // "attendre 20" then "capture a" takes the screenshot 21 ticks later.
    while (!FILE.isEmpty() && attente == 0) {
      String l = FILE.poll().trim();
      if (l.isEmpty()) continue;
      // A failing line is logged and skipped, and the following lines still run.
      try { executer(mc, l); } catch (Exception ex) { Amelioration.LOGGER.warn("commandes-dev ({}) : {}", l, ex.toString()); }
    }
  }

  private static void executer(Minecraft mc, String l) {
    if (l.equals("fermer")) {
      mc.setScreen(null);
    } else if (l.startsWith("attendre ")) {
      // The value 9 is the length of "attendre " including the space.
      attente = Integer.parseInt(l.substring(9).trim());
    } else if (l.startsWith("capture ")) {
      Screenshot.grab(mc.gameDirectory, l.substring(8).trim() + ".png", mc.getMainRenderTarget(), m -> { });
    } else if (l.startsWith("regard ")) {
      String[] r = l.substring(7).trim().split(" ");
      mc.player.setYRot(Float.parseFloat(r[0]));
      mc.player.setXRot(Float.parseFloat(r[1]));
    } else if (l.equals("clic")) {
      // clic droit sur le bloc sous le réticule
      if (mc.hitResult instanceof BlockHitResult bh && mc.gameMode != null) {
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, bh);
      }
    } else if (l.startsWith("slot ")) {
      mc.player.getInventory().selected = Integer.parseInt(l.substring(5).trim());
    } else {
      // The command is sent without its leading slash.
      mc.player.connection.sendCommand(l.startsWith("/") ? l.substring(1) : l);
    }
  }
}
