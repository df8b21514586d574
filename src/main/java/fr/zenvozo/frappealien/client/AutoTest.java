/*
 * Client-side scripted test run, on only when the frappealien.autotest system property is set. On
 * the first client tick with a player and a level, scenario() fills a list of steps, each a delay
 * in ticks plus an action, and tick() then counts down each delay and runs the actions in order.
 * The script builds a test area with server commands, gives the player the pistol, fires it, takes
 * timed screenshots, and ends by stopping the client or, in "montre" mode, leaving it open. The
 * value "court" replaces the village with a single target zombie.
 */
package fr.zenvozo.frappealien.client;

import fr.zenvozo.frappealien.FrappeAlien;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = FrappeAlien.MODID, value = Dist.CLIENT)
public final class AutoTest {

    /**
     * Any value turns the run on, even an empty one. In that case MODE reads "", which selects the
     * full build and stopping the client at the end.
     */
    private static final boolean ACTIF = System.getProperty("frappealien.autotest") != null;

    private static final String MODE = System.getProperty("frappealien.autotest", "");

    private record Etape(int delai, Consumer<Minecraft> action) {}

    private static final List<Etape> ETAPES = new ArrayList<>();
    /**
     * -1 means the script has not been built yet. index points at the next step to run, and
     * attente holds the ticks still to wait before it.
     */
    private static int tick = -1;
    private static int index;
    private static int attente;
    /**
     * Set by the last step; once true, tick() does nothing more.
     */
    private static boolean fini;

    private AutoTest() {}

    private static void etape(int delai, Consumer<Minecraft> a) {
        ETAPES.add(new Etape(delai, a));
    }

    private static void cmd(Minecraft mc, String c) {
        mc.player.connection.sendCommand(c);
    }

    private static void photo(Minecraft mc, String nom) {
        // Vide le tchat avant la capture d'écran.
        mc.gui.getChat().clearMessages(false);
        // The image is written into the screenshots folder under the game directory with a frappe_
        // prefix, and the result callback is ignored.
        Screenshot.grab(mc.gameDirectory, "frappe_" + nom + ".png", mc.getMainRenderTarget(), m -> {});
    }

    private static int impact() {
        return 326;
    }

    static boolean actif() {
        return ACTIF;
    }

    /**
     * Builds the ground with one command per step, two ticks apart. Eight three-block stone slabs
     * from y -63 to -40, topped by grass at -39, give a flat 100 by 100 area from -50 to 49 on x
     * and z.
     */
    private static void construire(boolean complet) {
        // Terre plate, rien qui bouge.
        for (int y = -63; y <= -42; y += 3) {
            int yy = y;
            etape(1, m -> cmd(m, "fill -50 " + yy + " -50 49 " + (yy + 2) + " 49 stone"));
        }
        etape(1, m -> cmd(m, "fill -50 -39 -50 49 -39 49 grass_block"));
        // Removes all loaded non-player entities so nothing from earlier runs remains.
        etape(1, m -> cmd(m, "kill @e[type=!player]"));

        if (!complet) {
            // Court : juste le repère d'impact.
            etape(1, m -> cmd(m, "summon zombie 0 -38 20 {NoAI:1b,PersistenceRequired:1b}"));
            return;
        }

        // Un village étalé autour de l'impact.
        int[][] maisons = {{-14, 8}, {12, 14}, {-6, 32}, {16, 30}, {-20, 22}, {4, 44}, {-26, 36}, {26, 4}};
        for (int[] mz : maisons) {
            int x = mz[0], z = mz[1];
            etape(1, m -> cmd(m, "fill " + (x - 3) + " -38 " + (z - 3) + " " + (x + 3) + " -34 " + (z + 3) + " oak_planks hollow"));
            etape(1, m -> cmd(m, "fill " + (x - 3) + " -33 " + (z - 3) + " " + (x + 3) + " -33 " + (z + 3) + " spruce_planks"));
            etape(1, m -> cmd(m, "fill " + (x - 1) + " -38 " + (z - 3) + " " + (x + 1) + " -36 " + (z - 3) + " air"));
            etape(1, m -> cmd(m, "fill " + (x - 2) + " -34 " + (z - 2) + " " + (x + 2) + " -30 " + (z + 2) + " bricks hollow"));
        }
        int[][] arbres = {{-8, 14}, {6, 8}, {-2, 26}, {20, 20}, {-16, 40}, {30, 14}, {-30, 10},
                {8, 36}, {-12, -4}, {24, 40}};
        for (int[] a : arbres) {
            etape(1, m -> cmd(m, "place feature minecraft:oak " + a[0] + " -38 " + a[1]));
        }
        etape(1, m -> cmd(m, "fill -3 -38 17 3 -38 23 stone_bricks")); // petite place
        // Same zombie position as the short build, at the centre of the stone square.
        etape(1, m -> cmd(m, "summon zombie 0 -38 20 {NoAI:1b,PersistenceRequired:1b}"));
        etape(1, m -> cmd(m, "summon villager 4 -38 24 {NoAI:1b}"));
        etape(1, m -> cmd(m, "summon villager -5 -38 18 {NoAI:1b}"));
        etape(1, m -> cmd(m, "summon cow 8 -38 30 {NoAI:1b}"));
        etape(1, m -> cmd(m, "summon cow -9 -38 28 {NoAI:1b}"));
        etape(1, m -> cmd(m, "summon sheep 14 -38 22 {NoAI:1b}"));
        etape(1, m -> cmd(m, "summon pig -12 -38 12 {NoAI:1b}"));
        etape(1, m -> cmd(m, "summon iron_golem 6 -38 14 {NoAI:1b}"));
    }

    private static void scenario() {
        etape(40, m -> cmd(m, "gamemode creative"));
        etape(2, m -> cmd(m, "time set 6000"));
        etape(1, m -> cmd(m, "weather clear"));
        etape(1, m -> cmd(m, "gamerule doDaylightCycle false"));
        etape(1, m -> cmd(m, "gamerule doMobSpawning false"));
        etape(1, m -> cmd(m, "effect clear @s"));

        etape(1, m -> cmd(m, "tp @s 0 -30 -30 0 0"));
        construire(!MODE.equals("court"));
        etape(90, m -> cmd(m, "item replace entity @s weapon.mainhand with frappealien:pistolet_alien"));
        etape(10, m -> cmd(m, "tp @s 0.5 -38 -30.5 0 1.5"));
        etape(30, m -> photo(m, "00_avant"));

        // Vise l'impact puis tire avec le pistolet.
        etape(5, m -> { m.player.setYRot(0f); m.player.setXRot(2f); });
        // Uses the held item as if right-clicked, which fires the pistol. The moments below count
        // from this step.
        etape(4, m -> m.gameMode.useItem(m.player, InteractionHand.MAIN_HAND));

        // Pairs of {tick after the shot, photo number}. A step runs delai + 1 ticks after the one
        // before, so {10, 2} waits 10 − 2 − 1 = 7 and saves "02_t010".
        int[][] moments = {{2, 1}, {10, 2}, {14, 3}, {32, 4}, {56, 5}, {66, 6}, {80, 7}, {100, 8},
                {112, 9}, {126, 10}, {150, 11}, {170, 12}, {185, 13}, {205, 14}, {232, 15},
                {248, 16}, {258, 17}, {275, 18}, {295, 19}, {312, 20}, {322, 21}, {330, 22},
                {345, 23}, {365, 24}, {390, 25}, {420, 26}, {440, 27}, {470, 28}, {490, 29}, {512, 30}};
        int precedent = 0;
        for (int[] mo : moments) {
            // The first pair {2, 1} gives a delay of 1 and the name "01_t002". The zero padding
            // keeps the files in time order.
            int delai = mo[0] - precedent - 1;
            precedent = mo[0];
            String nom = String.format("%02d_t%03d", mo[1], mo[0]);
            etape(delai, m -> photo(m, nom));
        }

        // Vue d'en haut du trou.
        etape(20, m -> cmd(m, "tp @s 0.5 -8 -40 0 42"));
        etape(25, m -> photo(m, "29_trou_haut"));
        // Vue de côté.
        etape(2, m -> cmd(m, "tp @s 44 -30 20 90 25"));
        etape(25, m -> photo(m, "30_trou_cote"));
        // Vue depuis le bord.
        etape(2, m -> cmd(m, "tp @s 0.5 -36 -6 0 10"));
        etape(25, m -> photo(m, "31_trou_bord"));

        // Last step: sets fini so tick() stops. It then either returns the player to the start
        // with a replay hint ("montre") or shuts the client down.
        etape(10, m -> {
            FrappeAlien.LOGGER.info("AutoTest termine");
            fini = true;
            if (MODE.equals("montre")) {
                cmd(m, "tp @s 0.5 -38 -30.5 0 1.5");
                // Le jeu reste ouvert pour pouvoir rejouer.
                m.player.displayClientMessage(
                    Component.literal("Film termine. Clic droit avec le pistolet pour rejouer (recharge 60 s)."), false);
            } else {
                m.stop();
            }
        });
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post e) {
        // Does nothing while disabled, finished or outside a world, so the script only starts once
        // a player exists.
        if (!ACTIF || fini) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;

        // Ferme inventaire, tchat et menu pause pour que l'automate continue.
        if (mc.screen instanceof CreativeModeInventoryScreen
                || mc.screen instanceof ChatScreen
                || mc.screen instanceof PauseScreen) {
            mc.setScreen(null);
        }

        if (tick < 0) {
            scenario();
            tick = 0;
            attente = ETAPES.get(0).delai();
            FrappeAlien.LOGGER.info("AutoTest : {} etapes", ETAPES.size());
        }
        tick++;
        if (index >= ETAPES.size()) return;
        // A step waits its delai ticks after the previous one ran and then runs on the next tick,
        // so a step with delai 1 runs on the second tick.
        if (attente > 0) {
            attente--;
            return;
        }
        try {
            ETAPES.get(index).action().accept(mc);
        } catch (RuntimeException ex) {
            // Une commande indisponible ne doit pas tuer tout le film.
            FrappeAlien.LOGGER.error("AutoTest : etape {} en erreur", index, ex);
        }
        index++;
        if (index < ETAPES.size()) attente = ETAPES.get(index).delai();
    }
}
