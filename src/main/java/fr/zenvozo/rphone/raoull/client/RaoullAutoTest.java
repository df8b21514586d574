package fr.zenvozo.rphone.raoull.client;

import fr.zenvozo.rphone.RPhone;
import fr.zenvozo.rphone.net.C2SRaoullOrdre;
import fr.zenvozo.rphone.net.Net;
import fr.zenvozo.rphone.raoull.Ordre;
import fr.zenvozo.rphone.raoull.RaoullEntity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Séquence automatique pour vérifier Raoull, lancée par {@code -Drphone.raoull.autotest}. La valeur
 * choisit le scénario ({@code poses}, {@code donne}, {@code v177}, {@code maison}, {@code voix},
 * {@code hacker}) ; sans valeur connue, c'est la séquence complète.
 */
@EventBusSubscriber(modid = "rphone", value = Dist.CLIENT)
public final class RaoullAutoTest {

    /**
     * All flags are read once, when the class loads. Any value turns the test on, even an empty
     * one. The scenario flags compare the same value, so at most one of them is true.
     */
    private static final boolean ACTIF =
            System.getProperty("rphone.raoull.autotest") != null;
    /** {@code =poses} : les poses, photographiées à la première personne devant Raoull. */
    private static final boolean POSES =
            "poses".equals(System.getProperty("rphone.raoull.autotest"));
    /** {@code =donne} : le don d'un objet à un villageois. */
    private static final boolean DONNE =
            "donne".equals(System.getProperty("rphone.raoull.autotest"));
    /** {@code =v177} : la fouille d'un cochon, puis Raoull tenu comme objet. */
    private static final boolean V177 =
            "v177".equals(System.getProperty("rphone.raoull.autotest"));
    /** {@code =maison} : le vol dans une maison, en passant par la porte. */
    private static final boolean MAISON =
            "maison".equals(System.getProperty("rphone.raoull.autotest"));
    /** {@code =voix} : la voix de Raoull, avec une arme jetée devant lui. */
    private static final boolean VOIX =
            "voix".equals(System.getProperty("rphone.raoull.autotest"));
    /** {@code =hacker} : l'écran hacker du téléphone. */
    private static final boolean HACKER =
            "hacker".equals(System.getProperty("rphone.raoull.autotest"));

    /**
     * Starts at -1 so the first counted tick is 0. It only advances on ticks where a player and a
     * level exist, and it is never reset, so every tick below is counted from the first tick in
     * the world.
     */
    private static int t = -1;

    private RaoullAutoTest() {}

    /** Une étape : à {@code tick} on dit {@code dire} ; à {@code tick + apres}, si {@code capture}
     *  n'est pas vide, on écrit l'état au log puis on photographie. */
    private record Etape(int tick, String dire, String capture, int apres) {}

    /** {@code =poses} : les ordres de pose, chacun photographié. */
    private static final Etape[] ETAPES_POSES = {
            new Etape(100, "raoul fais moi un câlin", "p_calin", 70),
            new Etape(260, "raoul fais dodo", "p_dodo", 60),
            new Etape(330, "!rien", "p_dodo2", 25),
            new Etape(400, "raoul t'as peur", "p_peur", 50),
            new Etape(540, "raoul fais le beau", "p_beau", 40),
            new Etape(640, "raoul danse", "p_danse", 40),
            new Etape(760, "raoul hurle", "p_hurle", 40),
    };

    /** {@code =donne} : Raoull prend un os et le donne à un villageois, puis un autre ordre suit. */
    private static final Etape[] ETAPES_DONNE = {
            new Etape(100, "raoul prends un os", "", 0),
            new Etape(130, "/summon minecraft:villager ~12 ~ ~6 {NoAI:1b,PersistenceRequired:1b}", "", 0),
            new Etape(150, "!donne_villageois", "d_aller", 45),
            new Etape(260, "!rien", "d_retour", 0),
            new Etape(330, "!rien", "d_fini", 0),
            new Etape(400, "raoul va me chercher un diamant", "d_diamant", 230),
    };

    /**
     * {@code =maison} : une maison en planches avec sa porte et une lumière, déclarée comme maison,
     * puis Raoull va y voler un diamant.
     */
    private static final Etape[] ETAPES_MAISON = {
            new Etape(80, "/fill ~8 ~-1 ~-4 ~16 ~3 ~4 minecraft:oak_planks hollow", "", 0),
            new Etape(82, "/setblock ~8 ~ ~ minecraft:oak_door[half=lower,facing=west,hinge=left]", "", 0),
            new Etape(84, "/setblock ~8 ~1 ~ minecraft:oak_door[half=upper,facing=west,hinge=left]", "", 0),
            new Etape(86, "/setblock ~12 ~2 ~ minecraft:glowstone", "", 0),
            // le joueur se place dans la maison pour la déclarer, puis ressort
            new Etape(90, "/tp @s ~12 ~ ~", "", 0),
            new Etape(96, "/rphone maison Anna", "", 0),
            new Etape(100, "/tp @s ~-12 ~ ~", "", 0),
            new Etape(120, "raoul va voler du diamant chez anna", "m_porte", 28),
            new Etape(180, "!rien", "m_dedans", 0),
            new Etape(240, "!rien", "m_retour", 0),
            new Etape(420, "!rien", "m_fini", 0),
            new Etape(460, "raoul va chez lucie et vole un gateau", "", 0),
    };

    /** {@code =voix} : Raoull assis, puis une épée jetée devant lui. */
    private static final Etape[] ETAPES_VOIX = {
            new Etape(80, "raoul assis", "", 0),
            new Etape(120, "/item replace entity @s weapon.mainhand with minecraft:iron_sword", "", 0),
            new Etape(125, "!jeter", "v_arme", 100),
    };

    /** {@code =v177} : la fouille d'un cochon, quelques phrases mal formées, puis Raoull en objet :
     *  tenu en main, dans l'inventaire et vu à la troisième personne. */
    private static final Etape[] ETAPES_177 = {
            new Etape(330, "/summon minecraft:pig ~6 ~ ~3 {NoAI:1b,PersistenceRequired:1b}", "", 0),
            new Etape(340, "raoul vole un bonbon au cochon", "a_fouille", 50),
            new Etape(460, "!rien", "a_bonbon", 0),
            new Etape(540, "raoul va me chercher du faire", "", 0),
            new Etape(545, "raoul trouve moi du verre", "", 0),
            new Etape(550, "raoul vacher le cochon", "", 0),
            new Etape(600, "/give @s rphone:raoull", "", 0),
            new Etape(610, "!tenir_raoull", "o_main", 25),

            new Etape(650, "!inventaire", "o_inventaire", 15),
            new Etape(680, "!troisieme", "o_troisieme", 20),
    };

    private static final Etape[] ETAPES = {
            new Etape(100, "raoul fais moi un câlin", "calin", 70),
            new Etape(260, "raoul fais moi des bisous", "bisou", 16),
            new Etape(360, "raoul danse", "danse", 60),
            new Etape(540, "raoul hurle à la lune", "hurle", 40),
            new Etape(640, "raoul fais le beau", "beau", 40),
            new Etape(760, "raoul t'as peur cache toi", "peur", 60),
            new Etape(920, "raoul fais dodo", "dodo", 80),
            new Etape(1040, "raoul réveille toi", "", 0),
            new Etape(1080, "raoul fais le fou", "fou", 50),
            // un bâton jeté : il le rapporte
            new Etape(1260, "/item replace entity @s weapon.mainhand with minecraft:stick", "", 0),
            new Etape(1270, "!jeter", "rapporte", 70),

            // de la viande jetée : il la mange
            new Etape(1400, "/item replace entity @s weapon.mainhand with minecraft:cooked_beef", "", 0),
            new Etape(1410, "!jeter", "mange", 45),
            new Etape(1520, "/summon minecraft:zombie ~6 ~ ~3 {NoAI:1b,PersistenceRequired:1b,HandItems:[{id:\"minecraft:golden_sword\",Count:1b},{}]}", "", 0),
            new Etape(1530, "raoul vole le zombie", "vole", 40),
            new Etape(1700, "/summon minecraft:pig ~14 ~ ~-6 {NoAI:1b}", "", 0),
            new Etape(1710, "raoul trouve un cochon", "trouve", 120),

            new Etape(1900, "raoul viens", "", 0),
            new Etape(2000, "raoul protège moi", "", 0),
            new Etape(2040, "/summon minecraft:zombie ~8 ~ ~ {PersistenceRequired:1b}", "garde", 60),
            new Etape(2240, "raoul remets toi normal", "normal", 30),
            // ouvre l'écran du micro et le photographie
            new Etape(2300, "!micro", "micro", 30),
    };

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post e) {
        // Without the property, nothing below runs.
        if (!ACTIF) {
            return;
        }
        // l'appui du bouton est simulé quand le clip en cours est un enregistrement PTT
        fr.zenvozo.rphone.raoull.client.VoixRaoull.appuiTest =
                fr.zenvozo.rphone.raoull.client.VoixRaoull.fichierEnCours.endsWith("_ptt.wav");
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        if (p == null || mc.level == null) {
            return;
        }
        // Counts only ticks spent in a world, so menus and loading do not move the schedule.
        t++;
        // The world is set up here, before Raoull is summoned at 60. Otherwise the kill at this
        // tick would remove him. Every scenario's first step comes after 60.
        if (t == 40) {

            cmd(p, "gamemode creative");
            cmd(p, "difficulty normal");
            cmd(p, "time set 6000");
            cmd(p, "weather clear");
            cmd(p, "gamerule doDaylightCycle false");
            cmd(p, "gamerule doMobSpawning false");
            // Clears a 33 by 33 area, six blocks high, around the player and puts grass one block
            // below the feet.
            cmd(p, "kill @e[type=!minecraft:player]");
            cmd(p, "fill ~-16 ~ ~-16 ~16 ~5 ~16 air");
            cmd(p, "fill ~-16 ~-1 ~-16 ~16 ~-1 ~16 grass_block");

            // Keeps the HUD visible in the screenshots.
            mc.options.hideGui = false;
            // ces scénarios photographient à la première personne
            mc.options.setCameraType(POSES || V177 || MAISON || VOIX
                    ? CameraType.FIRST_PERSON
                    : CameraType.THIRD_PERSON_BACK);
        }

        // The hacker scenario leaves before the summon at 60, so no Raoull exists in it.
        if (HACKER) {
            if (t == 70) {
                ouvrirHacker(mc);
            }
            if (t == 110 || t == 150) {
                // Screenshots are taken 40 and 80 ticks after the phone opens at 70.
                Screenshot.grab(mc.gameDirectory, "hacker_ecran_" + t + ".png", mc.getMainRenderTarget(), m -> {});
            }
            if (t == 170) {
                mc.stop();
            }
            return;
        }

        if (t == 60) {
            // The owner is written as an NBT int array, [I;a,b,c,d], made from the four 32-bit
            // parts of the UUID.
            int[] u = UUIDUtil.uuidToIntArray(p.getUUID());
            cmd(p, "summon rphone:raoull ~2 ~ ~2 {Owner:[I;" + u[0] + "," + u[1] + "," + u[2]
                    + "," + u[3] + "],CustomName:'\"Raoull\"'}");
        }

        // Every step is checked on every tick. A step with apres 0 is captured on its own tick,
        // right after its action. Two steps on the same tick both run, in array order.
        for (Etape et : POSES ? ETAPES_POSES
                : (DONNE ? ETAPES_DONNE
                : (V177 ? ETAPES_177 : (MAISON ? ETAPES_MAISON : (VOIX ? ETAPES_VOIX : ETAPES))))) {
            if (t == et.tick()) {
                RPhone.LOGGER.info("[RPhone] AutoTest Raoull : {}", et.dire());
                if (et.dire().startsWith("/")) {
                    // The leading slash is removed because sendCommand takes the command without
                    // it.
                    cmd(p, et.dire().substring(1));
                } else if (et.dire().equals("!jeter")) {
                    // Aims at Raoull first so the item lands in front of him.
                    regarder(mc, p);
                    // false drops one item from the held stack, not the whole stack.
                    p.drop(false);
                } else if (et.dire().equals("!donne_villageois")) {
                    // l'ordre est envoyé directement au serveur, sans passer par une phrase
                    Net.toServer(new C2SRaoullOrdre(false, List.of(
                            new Ordre(Ordre.Action.DONNE_A, "", Ordre.Cible.TYPE,
                                    null, "minecraft:villager", null, -1))));
                } else if (et.dire().equals("!tenir_raoull")) {
                    // ferme l'écran, baisse un peu le regard et sélectionne Raoull dans la barre
                    mc.setScreen(null);
                    // A positive pitch looks down.
                    p.setXRot(10f);
                    // Only the nine hotbar slots are searched. If several hold Raoull, the last
                    // one wins. If none does, the selection stays as it was.
                    for (int i = 0; i < 9; i++) {
                        if (String.valueOf(BuiltInRegistries.ITEM.getKey(p.getInventory().getItem(i).getItem()))
                                .equals("rphone:raoull")) {
                            p.getInventory().selected = i;
                        }
                    }
                } else if (et.dire().equals("!inventaire")) {
                    mc.setScreen(new InventoryScreen(p));
                } else if (et.dire().equals("!troisieme")) {
                    mc.setScreen(null);
                    mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
                } else if (et.dire().equals("!rien")) {
                    // l'étape ne fait que capturer
                } else if (et.dire().equals("!micro")) {
                    mc.options.setCameraType(CameraType.FIRST_PERSON);
                    ouvrirMicro(mc);
                } else {
                    // la phrase passe par l'interception du tchat ; si elle en ressort, elle
                    // est partie dans le tchat et on le signale au log
                    String reste = ClientHooks.onClientSendMessage(et.dire());
                    if (reste != null && !reste.isEmpty()) {
                        RPhone.LOGGER.warn("[RPhone] AutoTest Raoull : la phrase est partie dans le tchat ({})", reste);
                    }
                }
            }
            // les captures d'objet (o_*) ne déplacent pas le joueur et ne tournent pas la caméra
            boolean objet = et.capture().startsWith("o_");
            // The teleport goes through a server command. It is sent 12 ticks before the capture,
            // two ticks before the aiming window opens. For "p_calin" at 100 + 70, it happens at
            // 158.
            if ((POSES || V177) && !objet && !et.capture().isEmpty() && t == et.tick() + et.apres() - 12) {
                placerDevant(mc, p);
            }
            // les dix derniers ticks avant la capture, la caméra vise Raoull
            if (!objet && !et.capture().isEmpty() && !et.dire().equals("!micro")
                    && t >= et.tick() + et.apres() - 10 && t <= et.tick() + et.apres()) {
                regarder(mc, p);
            }
            // The state is logged in the same tick as the screenshot so that log and image match.
            if (!et.capture().isEmpty() && t == et.tick() + et.apres()) {
                etat(mc, p);
                Screenshot.grab(mc.gameDirectory, "raoull_" + et.capture() + ".png",
                        mc.getMainRenderTarget(), m -> {});
            }
        }

        // fin du scénario : on quitte le jeu
        int fin = POSES ? 840 : (DONNE ? 660 : (V177 ? 730 : (MAISON ? 480 : (VOIX ? 7400 : 2380))));
        // Each end tick must come after the scenario's last capture. The full sequence ends its
        // last capture at 2300 + 30 = 2330, before 2380. Poses ends at 760 + 40 = 800, before 840.
        // Donne ends at 400 + 230 = 630, before 660.
        if (t == fin) {
            mc.stop();
        }
    }

    /** Tourne la tête du joueur vers Raoull, sans interpolation. */
    private static void regarder(Minecraft mc, LocalPlayer p) {
        RaoullEntity r = raoull(mc, p);
        if (r == null) {
            return;
        }
        // Aims 0.4 above Raoull's feet, measured from the player's eyes.
        double dx = r.getX() - p.getX();
        double dz = r.getZ() - p.getZ();
        double dy = (r.getY() + 0.4) - p.getEyeY();
        // atan2 gives 0 along +X, but a yaw of 0 faces +Z, hence the 90 degree offset. Raoull 3
        // blocks straight along +Z gives atan2(3, 0) = 90, so the yaw is 0.
        float lacet = (float) (Math.atan2(dz, dx) * 180 / Math.PI) - 90f;
        // Negated because a negative pitch looks up. A target above the eyes gives dy > 0 and so a
        // negative pitch.
        float tangage = (float) -(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 180 / Math.PI);
        p.setYRot(lacet);
        p.setXRot(tangage);
        // The previous rotations are set too, so rendering does not blend from the old view into
        // the new one.
        p.yRotO = lacet;
        p.xRotO = tangage;
    }

    /** Téléporte le joueur à trois mètres de Raoull, de trois quarts face à son corps, en le
     *  regardant. */
    private static void placerDevant(Minecraft mc, LocalPlayer p) {
        RaoullEntity r = raoull(mc, p);
        if (r == null) {
            return;
        }
        // The body's forward direction for an angle a is (-sin a, cos a). Adding 35 degrees puts
        // the player off to one side of straight ahead. With a body rotation of 0, the point is at
        // x - 1.72 and z + 2.46, which is 3 blocks away.
        double a = Math.toRadians(r.yBodyRot + 35.0);
        double x = r.getX() - 3.0 * Math.sin(a);
        double z = r.getZ() + 3.0 * Math.cos(a);
        // Locale.ROOT keeps a dot as the decimal separator. With a French locale the numbers would
        // get commas and the command would not parse.
        cmd(p, String.format(Locale.ROOT, "tp @s %.2f %.2f %.2f facing %.2f %.2f %.2f",
                x, r.getY() + 0.3, z, r.getX(), r.getY() + 0.5, r.getZ()));
    }

    /** Le Raoull rendu le plus proche du joueur, ou {@code null}. */
    private static RaoullEntity raoull(Minecraft mc, LocalPlayer p) {
        RaoullEntity best = null;
        // Only entities the client renders are searched, so a Raoull out of view range is not
        // found. On equal distance, the first one found is kept.
        for (Entity en : mc.level.entitiesForRendering()) {
            if (en instanceof RaoullEntity r
                    && (best == null || r.distanceToSqr(p) < best.distanceToSqr(p))) {
                best = r;
            }
        }
        return best;
    }

    /** L'état de Raoull au log : pose, assis, couché, debout, ce qu'il tient, la distance au
     *  joueur, et si le joueur a un diamant ou un os. */
    private static void etat(Minecraft mc, LocalPlayer p) {
        RaoullEntity r = raoull(mc, p);
        // Without a Raoull, only this line is logged and the screenshot is still taken.
        if (r == null) {
            RPhone.LOGGER.info("[RPhone] AutoTest Raoull : pas de Raoull !");
            return;
        }
        RPhone.LOGGER.info("[RPhone] AutoTest Raoull etat : pose={} assis={} couche={} deuxPattes={} tient={} a {} m du joueur",
                r.getPose2(), r.isInSittingPose(), r.estCouche(), r.surDeuxPattes(),
                r.getMainHandItem(),
                String.format("%.1f", Math.sqrt(r.distanceToSqr(p))));
        RPhone.LOGGER.info("[RPhone] AutoTest Raoull : le joueur a un diamant = {}, un os = {}",
                p.getInventory().contains(new ItemStack(Items.DIAMOND)),
                p.getInventory().contains(new ItemStack(Items.BONE)));
    }

    /** Ouvre le téléphone par réflexion et y lance l'écran hacker. */
    private static void ouvrirHacker(Minecraft mc) {
        try {
            Class<?> ecran = Class.forName("fr.zenvozo.rphone.client.PhoneScreen");
            Object phone = null;
            // Only a constructor with no parameters is used. If there is none, the method returns
            // without logging.
            for (Constructor<?> c : ecran.getDeclaredConstructors()) {
                if (c.getParameterCount() == 0) {
                    c.setAccessible(true);
                    phone = c.newInstance();
                    break;
                }
            }
            if (phone == null) {
                return;
            }
            // The screen is shown before openHacker is called on it.
            mc.setScreen((Screen) phone);
            Method ouvrir = ecran.getDeclaredMethod("openHacker");
            ouvrir.setAccessible(true);
            ouvrir.invoke(phone);
        } catch (Exception ex) {
            RPhone.LOGGER.warn("[RPhone] AutoTest hacker : {}", ex.toString());
        }
    }

    /** Ouvre le téléphone par réflexion sur l'appli du micro de Raoull, avec la liste des micros. */
    private static void ouvrirMicro(Minecraft mc) {
        try {
            Class<?> ecran = Class.forName("fr.zenvozo.rphone.client.PhoneScreen");
            Object phone = null;
            for (Constructor<?> c : ecran.getDeclaredConstructors()) {
                if (c.getParameterCount() == 0) {
                    c.setAccessible(true);
                    phone = c.newInstance();
                    break;
                }
            }
            if (phone == null) {
                RPhone.LOGGER.warn("[RPhone] AutoTest Raoull : pas de constructeur simple pour le telephone");
                return;
            }
            // The screen is shown first. The app and micro list are set afterwards, so
            // updateWidgets is called to apply them.
            mc.setScreen((Screen) phone);
            Object app = Enum.valueOf((Class<Enum>) Class.forName("fr.zenvozo.rphone.client.PhoneScreen$App"),
                    "RAOULL_MICRO");
            Field champApp = ecran.getDeclaredField("app");
            champApp.setAccessible(true);
            champApp.set(phone, app);
            Field champMicros = ecran.getDeclaredField("microsListe");
            champMicros.setAccessible(true);
            champMicros.set(phone, fr.zenvozo.rphone.raoull.client.VoixRaoull.micros());
            Method majWidgets = ecran.getDeclaredMethod("updateWidgets");
            majWidgets.setAccessible(true);
            majWidgets.invoke(phone);
            RPhone.LOGGER.info("[RPhone] AutoTest Raoull : micros trouves = {}",
                    fr.zenvozo.rphone.raoull.client.VoixRaoull.micros());
        } catch (Exception ex) {
            RPhone.LOGGER.warn("[RPhone] AutoTest Raoull : ecran du micro impossible : {}", ex.toString());
        }
    }

    private static void cmd(LocalPlayer p, String c) {
        p.connection.sendCommand(c);
    }
}
