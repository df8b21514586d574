package fr.zenvozo.rphone.raoull.client;

import com.mojang.blaze3d.platform.InputConstants;

import fr.zenvozo.rphone.ModItems;
import fr.zenvozo.rphone.RPhone;
import fr.zenvozo.rphone.bombe.BombeItem;
import fr.zenvozo.rphone.raoull.Raoull;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Ce qui ne tourne QUE chez le joueur : touches, micro, tchat et
 * affichage de l'état de la voix de Raoull.
 */
public final class RaoullClient {

    private RaoullClient() {}

    /** Bascule le micro (muet / remis). */
    public static final KeyMapping MICRO = new KeyMapping(
            "key.rphone.raoull_micro", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_J,
            "key.categories.rphone");

    /** Tenir = Raoull écoute, même micro coupé. */
    public static final KeyMapping PARLER = new KeyMapping(
            "key.rphone.raoull_parler", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_CAPS_LOCK,
            "key.categories.rphone");

    /** Ouvre l'écran d'ordres. */
    public static final KeyMapping ORDRES = new KeyMapping(
            "key.rphone.raoull_ordres", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_O,
            "key.categories.rphone");

    static boolean muet = false;

    /** Un Raoull à soi (ou autorisé) à moins de 32 blocs, rafraîchi tous les 10 ticks */
    static boolean raoullProche = false;

    /** Ids des entités dont le micro a été activé par clic, côté client */
    static final Set<Integer> autorises = new HashSet<>();

    private static int compteur = 0;

    // ── Bus MOD : rendus, touches, shaders, calques ─────────────────────

    @EventBusSubscriber(modid = "rphone", value = Dist.CLIENT)
    public static final class ModBus {

        @SubscribeEvent
        public static void rendus(EntityRenderersEvent.RegisterRenderers e) {
            e.registerEntityRenderer(Raoull.ENTITE.get(), RaoullRenderer::new);
            e.registerEntityRenderer(Raoull.TACHE.get(), TacheRenderer::new);
            e.registerEntityRenderer(Raoull.CROTTE_ENTITE.get(), CrotteRenderer::new);
        }

        @SubscribeEvent
        public static void touches(RegisterKeyMappingsEvent e) {
            e.register(MICRO);
            e.register(PARLER);
            e.register(ORDRES);
        }

        @SubscribeEvent
        public static void client(FMLClientSetupEvent e) {
            // enqueueWork defers the hook to the main thread instead of the parallel setup thread.
            e.enqueueWork(VoixRaoull::brancherHolo);
        }

        /** Le shader du splash screen ; en cas d'échec on le signale et le jeu continue */
        @SubscribeEvent
        public static void shaders(net.neoforged.neoforge.client.event.RegisterShadersEvent e) {
            // Throwable is caught so that a broken or missing shader only logs a warning and does
            // not abort loading.
            try {
                e.registerShader(new net.minecraft.client.renderer.ShaderInstance(
                                e.getResourceProvider(),
                                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                                        "rphone", "rphone_splash"),
                                com.mojang.blaze3d.vertex.DefaultVertexFormat.POSITION),
                        fr.zenvozo.rphone.raoull.client.SplashEcran::shader);
            } catch (Throwable t) {
                RPhone.LOGGER.warn("[RPhone] Shader du splash indisponible : {}",
                        t.toString());
            }
        }

        @SubscribeEvent
        public static void affichage(net.neoforged.neoforge.client.event.RegisterGuiLayersEvent e) {
            // Registered above all other layers, so the icon is drawn over the vanilla HUD.
            e.registerAboveAll(
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("rphone", "raoull_voix"),
                    AFFICHAGE);
        }

        @SubscribeEvent
        public static void extensions(RegisterClientExtensionsEvent e) {
            e.registerItem(BombeItem.EXTENSIONS_CLIENT, ModItems.BOMBE.get());
        }
    }

    // ── Bus JEU : ticks, images, tchat ──────────────────────────────────

    @EventBusSubscriber(modid = "rphone", value = Dist.CLIENT)
    public static final class JeuBus {

        /** Le splash, dessiné à la fin de chaque image */
        @SubscribeEvent
        public static void finImage(net.neoforged.neoforge.client.event.RenderFrameEvent.Post e) {
            SplashEcran.dessiner();
        }

        @SubscribeEvent
        public static void dessin(net.neoforged.neoforge.client.event.RenderLevelStageEvent e) {
            RenduJetRaoull.dessiner(e);
        }

        /** Le tchat : un message qui commence par le nom de Raoull devient un ordre.
         *  - Raoull proche → ordre (ou réveil si rien après le nom)
         *  - mot de rappel ("pied", "viens", "ici", "reviens") → ordre même de loin
         *  - sinon → tchat normal
         */
        @SubscribeEvent
        public static void tchat(net.neoforged.neoforge.client.event.ClientChatEvent e) {
            String t = Comprehension.normaliser(e.getMessage());
            // Strips a leading name variant only when it is followed by a space or ends the
            // message, so "raoull viens" leaves "viens" while "raoullette" is not taken as a call.
            String reste = t.replaceFirst("^(raoull|raoul|raoule|raoult|raouls|rahoul|raul)( |$)", "");
            // Nothing was removed, so the message does not start with the name and stays ordinary
            // chat.
            if (reste.length() == t.length()) return;
            reste = reste.trim();
            // Padding with spaces makes these whole-word matches, even at either end: " viens "
            // matches, but "ceci" does not count as "ici".
            boolean auPied = (" " + reste + " ").matches(".* (pied|viens|ici|reviens) .*");
            if (!raoullProche && !auPied) return; // pas à portée, pas de rappel : tchat normal
            // Cancelling keeps the order out of the public chat. "raoull" alone becomes a wake-up
            // call.
            e.setCanceled(true);
            if (reste.isEmpty()) VoixRaoull.envoyerReveil();
            else VoixRaoull.envoyerOrdre(reste);
        }

        @SubscribeEvent
        public static void tick(ClientTickEvent.Post e) {
            Minecraft mc = Minecraft.getInstance();

            // Nettoyage des orphelins
            if (compteur % 20 == 0) BoueCaca.nettoyer();

            // Clicks are drained and applied even with no player, so presses made outside a world
            // are not replayed later.
            while (MICRO.consumeClick()) {
                muet = !muet;
                if (mc.player != null) {
                    mc.player.displayClientMessage(Component.translatable(muet
                            ? "rphone.raoull.voix.coupe" : "rphone.raoull.voix.remis"), true);
                }
            }

            // Without a world, presence and listening are forced off every tick before anything
            // else reads them.
            if (mc.player == null || mc.level == null) {
                raoullProche = false;
                VoixRaoull.doitEcouter = false;
                return;
            }

            // Queued clicks are always drained, but the screen opens only when no other screen is
            // shown.
            while (ORDRES.consumeClick()) {
                if (mc.screen == null) ouvrirOrdres();
            }

            // Présence : un Raoull à soi ou autorisé, tous les 10 ticks
            if (++compteur % 10 == 0) {
                java.util.UUID moi = mc.player.getUUID();
                // inflate(32.0) makes a box reaching 32 blocks along each axis, not a sphere. Only
                // your own Raoull or one authorised by clic counts.
                raoullProche = !mc.level.getEntitiesOfClass(fr.zenvozo.rphone.raoull.RaoullEntity.class,
                                mc.player.getBoundingBox().inflate(32.0),
                                r -> moi.equals(r.getOwnerUUID())
                                        || autorises.contains(r.getId())).isEmpty();
            }

            // Écoute : appui sur PARLER (sans écran ouvert), ou micro ouvert si la config le permet
            boolean appui = raoullProche
                    && ((PARLER.isDown() && mc.screen == null) || VoixRaoull.appuiTest);
            VoixRaoull.appuye = appui;
            // Holding PARLER listens even when muted. The open micro also needs the client config
            // to allow it. Nothing listens without a Raoull nearby.
            boolean ecouter = raoullProche && (appui
                    || (!muet && fr.zenvozo.rphone.RpClientConfig.RAOULL_MICRO.get()));
            VoixRaoull.doitEcouter = ecouter;
            // This is called on every tick for as long as listening is wanted.
            if (ecouter) VoixRaoull.demarrer();
        }

        @SubscribeEvent
        public static void deconnexion(ClientPlayerNetworkEvent.LoggingOut e) {
            VoixRaoull.doitEcouter = false;
            raoullProche = false;
            // Entity ids only hold within one connection, so authorisations must not carry over to
            // the next world.
            autorises.clear();
            Comprehension.oublier();
        }

    }

    /** Ouvre l'écran d'ordres, seulement en jeu */
    public static void ouvrirOrdres() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        mc.setScreen(new EcranOrdresRaoull());
    }

    /** Active ou coupe le micro pour cette entité, côté client */
    public static void basculerMicro(fr.zenvozo.rphone.raoull.RaoullEntity r) {
        Minecraft mc = Minecraft.getInstance();
        // Set.add returns false if the id was already present, so a second click removes it: this
        // toggles.
        boolean actif = autorises.add(r.getId());
        if (!actif) autorises.remove(r.getId());
        compteur = 9; // la présence est recalculée au prochain tick
        if (mc.player != null) {
            mc.player.displayClientMessage(Component.translatable(actif
                    ? "rphone.raoull.micro.active" : "rphone.raoull.micro.coupe"), true);
        }
    }

    // ── Le micro VISIBLE ────────────────────────────────────────────────

    /** Icône de micro à droite de la hotbar, avec l'état de la voix ou le
     *  dernier ordre entendu à côté
     */
    static final net.minecraft.client.gui.LayeredDraw.Layer AFFICHAGE = (g, delta) -> {
        int largeur = g.guiWidth(), hauteur = g.guiHeight();
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui || mc.player == null || mc.player.isSpectator()) return;

        long maintenant = System.currentTimeMillis();
        // The last heard order stays on screen for 3.5 seconds after it was received.
        boolean recent = (maintenant - VoixRaoull.dernierQuand) < 3500L;
        // Raoull loin et rien entendu récemment : pas d'affichage
        if (!raoullProche && !recent) return;

        Font f = mc.font;
        // À droite de la hotbar
        int x = largeur / 2 + 182 / 2 + 4 + 22 + 6, y = hauteur - 17;
        VoixRaoull.Etat etat = VoixRaoull.etat;

        // Branch order sets priority: recent order, then error, loading, push-to-talk, then
        // waiting. Only push-to-talk shows while muted.
        String texte = ""; int couleur = 0xFFD8D8D8; // gris
        if (recent) {
            texte = VoixRaoull.dernierCompris
                    ? "« " + VoixRaoull.dernier + " »"
                    : Component.translatable("rphone.raoull.voix.pas_compris").getString()
                      + " « " + VoixRaoull.dernier + " »";
            couleur = VoixRaoull.dernierCompris ? 0xFF9CF08C : 0xFFFFB070; // vert / orange
        } else if (etat == VoixRaoull.Etat.ERREUR && !muet) {
            // Pack manquant : pas de texte, seulement la couleur d'erreur
            if (!"rphone.raoull.voix.pack_manquant".equals(VoixRaoull.message))
                texte = Component.translatable(VoixRaoull.message.isEmpty()
                        ? "rphone.raoull.voix.erreur" : VoixRaoull.message).getString();
            couleur = 0xFFFF8080; // rouge clair
        } else if (etat == VoixRaoull.Etat.CHARGEMENT && !muet) {
            texte = Component.translatable("rphone.raoull.voix.chargement").getString();
            couleur = 0xFFE0E0E0;
        } else if (VoixRaoull.appuye) { // affiché même muet
            texte = Component.translatable("rphone.raoull.voix.appui").getString();
            couleur = 0xFFFFD84A; // jaune
        } else if (etat == VoixRaoull.Etat.ATTEND_ORDRE && !muet) {
            texte = Component.translatable("rphone.raoull.voix.attend").getString();
            couleur = 0xFFFFD84A;
        }

        // Fond sombre puis icône du micro, barrée si muet volontaire
        g.fill(x - 3, y - 3, x + 13, y + 14, 0x66000000);
        // The icon colour follows its own priority: push-to-talk yellow, then muted grey, waiting
        // yellow, error red, otherwise white.
        micro(g, x, y,
                VoixRaoull.appuye ? 0xFFFFD84A
                        : muet ? 0xFF808080
                        : etat == VoixRaoull.Etat.ATTEND_ORDRE ? 0xFFFFD84A
                        : etat == VoixRaoull.Etat.ERREUR ? 0xFFFF8080 : 0xFFFFFFFF,
                muet && !VoixRaoull.appuye);
        // Jauge du niveau sonore entendu
        if (!muet && etat == VoixRaoull.Etat.ECOUTE) {
            // The level is scaled to 0–10 px. For example, 0.45 gives 4 px, drawn upward from y +
            // 11.
            int h = net.minecraft.util.Mth.clamp((int) (VoixRaoull.niveau * 10f), 0, 10);
            if (h > 0) g.fill(x + 10, y + 11 - h, x + 12, y + 11, 0xFF6CE07A);
        }

        if (texte.isEmpty()) return;
        int tx = x + 17, max = largeur - tx - 4;
        // With fewer than 30 px left before the screen edge, the text is dropped entirely.
        if (max < 30) return;
        if (f.width(texte) > max)
            texte = f.plainSubstrByWidth(texte, max - f.width("…")) + "…";
        g.fill(tx - 2, y - 1, tx + f.width(texte) + 2, y + 10, 0x66000000);
        g.drawString(f, texte, tx, y + 1, couleur, true);
    };

    /** L'icône du micro en pixel-art via fill ; barre diagonale rouge si muet */
    private static void micro(GuiGraphics g, int x, int y, int c, boolean barre) {
        g.fill(x + 2, y, x + 6, y + 6, c);     // la tête
        g.fill(x + 1, y + 1, x + 2, y + 5, c); // les flancs
        g.fill(x + 6, y + 1, x + 7, y + 5, c);
        g.fill(x, y + 4, x + 1, y + 7, c);
        g.fill(x + 7, y + 4, x + 8, y + 7, c);
        g.fill(x + 1, y + 7, x + 7, y + 8, c); // le fond de l'arceau
        g.fill(x + 3, y + 8, x + 5, y + 10, c); // le pied
        g.fill(x + 1, y + 10, x + 7, y + 11, c); // le socle
        if (barre) { // le muet : barre diagonale rouge
            // Ten 2 px wide steps draw a diagonal across the icon, starting one pixel left of x.
            for (int i = 0; i < 10; i++)
                g.fill(x + i - 1, y + i, x + i + 1, y + i + 1, 0xFFFF4040);
        }
    }
}
