/*
 * Chat screen with the hologram, driven by the shared client state in EtatClient. init lays out
 * the input field, the send and microphone buttons, the Yes/No/do-it row, and the new-discussion
 * and key buttons. Questions go to the server as C2SQuestion with the held item as context;
 * confirmations and resets go as C2SAction. Each tick moves the typed-out reveal of every bubble
 * forward and resets button visibility from the confirmation id, the waiting flag and the latest
 * proposal. render stacks the bubbles upward from the bottom. Dictation callbacks come back to the
 * client thread through minecraft.execute.
 */
package fr.zenvozo.holoyoan.client;

import fr.zenvozo.holoyoan.ia.Cle;
import fr.zenvozo.holoyoan.net.C2SAction;
import fr.zenvozo.holoyoan.net.C2SQuestion;
import fr.zenvozo.holoyoan.net.Net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * L'écran de discussion avec l'holo : les bulles d'{@link EtatClient}, un champ de saisie, Oui/Non
 * quand une commande attend d'être confirmée, « Fais-le » pour une proposition, nouvelle
 * discussion, la clé de l'IA et le micro.
 */
public class EcranHolo extends Screen {

    /**
     * Width in pixels of the chat column, used both to centre it and to wrap the text.
     */
    private static final int LARGEUR = 260;

    /** Projecteur auquel on parle, ou null pendant un appel. */
    private final BlockPos projecteur;
    private final boolean appel;

    private EditBox champ;
    private Button envoyer;
    private Button oui;
    private Button non;
    private Button faisLe;
    private Button micro;
    /**
     * True while dictation runs; cleared by the stop button, by a finished sentence or when the
     * screen closes.
     */
    private boolean ecoute;

    public EcranHolo(BlockPos projecteur, boolean appel) {
        super(Component.literal("Holo"));
        this.projecteur = projecteur;
        this.appel = appel;
        // Fermer un écran d'appel raccroche (ModeHolo).
        ModeHolo.appelEnCours = appel;
    }

    private int gauche() {
        // Centres the column: for example, a width of 420 gives (420 - 260) / 2 = 80.
        return (width - LARGEUR) / 2;
    }

    @Override
    protected void init() {
        int x = gauche();
        // The bottom row sits 28 pixels above the screen edge, the Yes/No/do-it row 24 pixels
        // above that, and the bubbles start above both.
        int bas = height - 28;
        champ = new EditBox(font, x, bas, LARGEUR - 92, 20, Component.literal("Ta question"));
        // Same cap as C2SQuestion.TEXTE_MAX.
        champ.setMaxLength(C2SQuestion.TEXTE_MAX);
        champ.setHint(Component.literal("Pose ta question..."));
        addRenderableWidget(champ);
        setInitialFocus(champ);
        envoyer = addRenderableWidget(Button.builder(Component.literal("Envoyer"), b -> envoyer())
                .bounds(x + LARGEUR - 88, bas, 56, 20).build());
        micro = addRenderableWidget(Button.builder(Component.literal("Micro"), b -> micro())
                .bounds(x + LARGEUR - 28, bas, 28, 20).build());

        oui = addRenderableWidget(Button.builder(Component.literal("Oui"), b -> confirmer(true))
                .bounds(x, bas - 24, 60, 20).build());
        non = addRenderableWidget(Button.builder(Component.literal("Non"), b -> confirmer(false))
                .bounds(x + 64, bas - 24, 60, 20).build());
        faisLe = addRenderableWidget(Button.builder(Component.literal("Fais-le"), b -> faisLe())
                .bounds(x + LARGEUR - 80, bas - 24, 80, 20).build());

        // Sends NOUVELLE with id 0; no confirmation is involved.
        addRenderableWidget(Button.builder(Component.literal("Nouvelle discussion"),
                        b -> Net.versServeur(new C2SAction(C2SAction.NOUVELLE, 0)))
                .bounds(x, 6, 120, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Clé"), b -> coller())
                .bounds(x + LARGEUR - 40, 6, 40, 20).build());
        // Starts the buttons in the right state, since init also runs again on every resize.
        majBoutons();
    }

    /** Envoie le texte du champ comme question. */
    void envoyer() {
        String t = champ.getValue().trim();
        // Blank or whitespace-only text is dropped, and so is anything sent while a reply is
        // pending, so only one question is out at a time.
        if (t.isEmpty() || EtatClient.attente) {
            return;
        }
        champ.setValue("");
        poser(t);
    }

    private void poser(String t) {
        // The bubble is added locally first, then the text, the projector (null during a call) and
        // the held-item context go to the server.
        EtatClient.question(t);
        Net.versServeur(new C2SQuestion(t, projecteur, contexte()));
        majBoutons();
    }

    /** Ce que le joueur tient, tel que le lit le mode secours : nom, id et infobulle. */
    private String contexte() {
        // Empty context when there is no player or the main hand is empty.
        if (minecraft == null || minecraft.player == null) {
            return "";
        }
        ItemStack s = minecraft.player.getMainHandItem();
        if (s.isEmpty()) {
            return "";
        }
        // For example: [En main] « Diamond Sword » (minecraft:diamond_sword).
        StringBuilder sb = new StringBuilder("[En main] « ").append(s.getHoverName().getString())
                .append(" » (").append(BuiltInRegistries.ITEM.getKey(s.getItem())).append(")");
        List<Component> lignes = s.getTooltipLines(Item.TooltipContext.of(minecraft.level), minecraft.player,
                TooltipFlag.Default.NORMAL);
        List<String> bulle = new ArrayList<>();
        // La première ligne de l'infobulle est le nom, déjà donné.
        for (int i = 1; i < lignes.size(); i++) {
            String l = lignes.get(i).getString().trim();
            if (!l.isEmpty()) {
                bulle.add(l);
            }
        }
        // The remaining tooltip lines, trimmed and non-blank, are joined with " / " on a second
        // line.
        if (!bulle.isEmpty()) {
            sb.append("\ninfobulle : ").append(String.join(" / ", bulle));
        }
        return sb.toString();
    }

    private void confirmer(boolean accord) {
        // -1 means nothing to confirm; the id is cleared before sending, so a double click answers
        // only once.
        int id = EtatClient.confirmationId;
        if (id < 0) {
            return;
        }
        EtatClient.confirmationId = -1;
        Net.versServeur(new C2SAction(accord ? C2SAction.OUI : C2SAction.NON, id));
        majBoutons();
    }

    /** La dernière bulle de l'holo qui propose encore une action, ou null. */
    private static EtatClient.Bulle proposition() {
        // Walks back only to the most recent HOLO bubble: if that one has no open proposal the
        // result is null, even if an older bubble still has one.
        for (int i = EtatClient.BULLES.size() - 1; i >= 0; i--) {
            EtatClient.Bulle b = EtatClient.BULLES.get(i);
            if (b.genre == EtatClient.Genre.HOLO) {
                return b.proposition != null && !b.propositionFaite ? b : null;
            }
        }
        return null;
    }

    private void faisLe() {
        EtatClient.Bulle b = proposition();
        if (b == null || EtatClient.attente) {
            return;
        }
        // Marked done before sending, so the button hides at once and the proposal cannot be sent
        // twice; the server receives it as an ordinary question.
        b.propositionFaite = true;
        poser("Fais-le !");
    }

    /** Bouton de la clé : la clé copiée dans le presse-papiers devient celle de l'IA. */
    private void coller() {
        // The clipboard is trimmed here; Cle.ecrire also strips inner whitespace, and the length
        // shown is read back from the stored file.
        String cle = minecraft == null ? "" : minecraft.keyboardHandler.getClipboard().trim();
        if (cle.isEmpty()) {
            EtatClient.message("Copie d'abord ta clé IA, puis clique sur le bouton de la clé.");
        } else if (Cle.ecrire(cle)) {
            EtatClient.message("Clé enregistrée (" + Cle.lire().length() + " caractères). Pose-moi ta question !");
        } else {
            EtatClient.message("Je n'ai pas réussi à enregistrer la clé.");
        }
    }

    /** Micro : la dictée branchée de l'extérieur remplit le champ, la phrase finie part toute seule. */
    private void micro() {
        if (ecoute) {
            ecoute = false;
            Dictee.arreter();
        } else if (!Dictee.disponible()) {
            EtatClient.message(Dictee.probleme());
        } else {
            ecoute = true;
            // Partial results overwrite the field as they arrive; the final sentence ends
            // listening and goes through envoyer, so it is dropped if it is blank or a reply is
            // still pending.
            Dictee.demarrer(
                    partiel -> minecraft.execute(() -> champ.setValue(partiel)),
                    phrase -> minecraft.execute(() -> {
                        ecoute = false;
                        champ.setValue(phrase);
                        envoyer();
                    }));
        }
        majBoutons();
    }

    private void majBoutons() {
        // Guards against calls made before init has built the widgets.
        if (champ == null) {
            return;
        }
        boolean confirmation = EtatClient.confirmationId >= 0;
        oui.visible = confirmation;
        non.visible = confirmation;
        // A pending confirmation hides do-it and shows Yes/No; do-it also needs no reply pending
        // and an open proposal.
        faisLe.visible = !confirmation && !EtatClient.attente && proposition() != null;
        envoyer.active = !EtatClient.attente;
        micro.setMessage(Component.literal(ecoute ? "Stop" : "Micro"));
    }

    @Override
    public void tick() {
        super.tick();
        // Le texte de l'holo apparaît peu à peu.
        for (EtatClient.Bulle b : EtatClient.BULLES) {
            int n = b.texte.length();
            if (b.affiche < n) {
                // Reveals a sixth of what remains, and at least 2 characters per tick: a
                // 120-character text goes from 0 to 20, then 36.67, so it starts fast and slows
                // down near the end.
                b.affiche = Math.min(n, b.affiche + Math.max(2, (n - b.affiche) / 6f));
            }
        }
        majBoutons();
    }

    @Override
    public boolean keyPressed(int touche, int scan, int modifs) {
        // Entrée (ou Entrée du pavé numérique) envoie la question.
        if ((touche == 257 || touche == 335) && champ.isFocused()) {
            envoyer();
            return true;
        }
        return super.keyPressed(touche, scan, modifs);
    }

    @Override
    public void removed() {
        // Stops dictation when the screen closes, so the callbacks no longer fill this screen's
        // field.
        if (ecoute) {
            ecoute = false;
            Dictee.arreter();
        }
        super.removed();
    }

    @Override
    public boolean isPauseScreen() {
        // Not a pause screen, so a single-player game keeps running while chatting.
        return false;
    }

    @Override
    public void render(GuiGraphics g, int sourisX, int sourisY, float pt) {
        super.render(g, sourisX, sourisY, pt);
        int x = gauche();
        int y = height - 56;
        // A pending confirmation text is drawn in yellow above the button rows; otherwise a
        // non-empty status line gets "..." and a 12-pixel slot.
        if (EtatClient.confirmationId >= 0) {
            y = dessiner(g, EtatClient.confirmationTexte, x, y, 0xFFFF55);
        } else if (!EtatClient.etat.isEmpty()) {
            g.drawString(font, EtatClient.etat + "...", x, y - 10, 0x55FFFF);
            y -= 12;
        }
        // Les bulles, de la plus récente (en bas) à la plus ancienne, tant qu'il reste de la place.
        for (int i = EtatClient.BULLES.size() - 1; i >= 0 && y > 32; i--) {
            EtatClient.Bulle b = EtatClient.BULLES.get(i);
            // Only the revealed prefix is drawn, after passing through EtatClient.visible;
            // separators are framed with dashes.
            String t = EtatClient.visible(b.texte.substring(0, Math.min(b.texte.length(), (int) b.affiche)));
            // The extra 4 pixels leave a gap between bubbles.
            y = dessiner(g, b.genre == EtatClient.Genre.SEPARATEUR ? "— " + t + " —" : t, x, y, couleur(b.genre)) - 4;
        }
    }

    /** Dessine un texte coupé à la largeur de l'écran, au-dessus de y ; rend le haut du texte. */
    private int dessiner(GuiGraphics g, String texte, int x, int y, int couleur) {
        List<FormattedCharSequence> lignes = font.split(FormattedText.of(texte), LARGEUR);
        // Each line is 10 pixels tall and the block grows upward: 3 lines at y 200 fill 170 to
        // 199, and 170 is returned.
        int haut = y - lignes.size() * 10;
        for (int i = 0; i < lignes.size(); i++) {
            g.drawString(font, lignes.get(i), x, haut + i * 10, couleur);
        }
        return haut;
    }

    private static int couleur(EtatClient.Genre genre) {
        return switch (genre) {
            case JOUEUR -> 0xFFFFFF;
            case HOLO -> 0x55FFFF;
            case ACTION -> 0x55FF55;
            // Failed actions and errors share the same red.
            case ACTION_RATEE, ERREUR -> 0xFF5555;
            case SEPARATEUR -> 0xAAAAAA;
        };
    }
}
