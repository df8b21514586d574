package fr.zenvozo.rphone.client;
import fr.zenvozo.rphone.net.C2SProfile;
import fr.zenvozo.rphone.net.Net;
import fr.zenvozo.rphone.net.S2CProfileLookup;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Ecran du telephone RP.
 */
public class PhoneScreen extends Screen {

    private App app = App.HOME;
    private int scroll = 0;
    private EditBox profileNameBox;
    private EditBox profileNumberBox;
    private EditBox addNumberBox;
    private EditBox addNameBox;

    /** Profil en cours de suppression (double clic de securite), 4 s pour confirmer. */
    private String identityDeleting = null;
    /**
     * Time of the first delete click, in ms, for the 4 s confirmation window.
     */
    private long identityDeletingAt = 0L;

    /**
     * Les profils dont on est le proprietaire.
     */
    private List<ClientPhone.RpProfile> myProfiles() {
        List<ClientPhone.RpProfile> list = new ArrayList<>();
        UUID self = ClientPhone.selfId();
        for (ClientPhone.RpProfile p : ClientPhone.PROFILES) {
            // Keeps only profiles whose owner equals the current player's id.
            if (p.owner().equals(self)) list.add(p);
        }
        return list;
    }

    private void renderIdentity(GuiGraphics g, int mouseX, int mouseY) {
        noShadowCentered(g, font, Component.translatable("rphone.identity.hint"), sx() + sw() / 2, cy() + 8, -9532788);
        List<ClientPhone.RpProfile> list = myProfiles();
        // Rows are 34 px tall, with 54 px reserved for the hint and the New button. With ch() =
        // 250: (250 - 54) / 34 = 5 rows. Never less than 1 on a short screen.
        int visible = Math.max(1, (ch() - 54) / 34);
        // Keeps the last page full. With 7 profiles and 5 visible rows, scroll stays within 0..2.
        scroll = Mth.clamp(scroll, 0, Math.max(0, list.size() - visible));
        for (int i = 0; i < visible && i + scroll < list.size(); i++) {
            ClientPhone.RpProfile p = list.get(i + scroll);
            boolean current = p.id().equals(ClientPhone.myActiveProfile);
            int[] r = identityRowRect(i);
            boolean hover = inRect(mouseX, mouseY, r);
            int border = current ? -11093921 : -11292742;
            // carte arrondie : ombre, bordure puis fond
            g.fill(r[0] + 1, r[1] + 2, r[0] + r[2] + 1, r[1] + r[3] + 2, -12891020);
            // Two overlapping rectangles, each inset 1 px on one axis, leave the four corner
            // pixels empty for a rounded look.
            g.fill(r[0] + 1, r[1], r[0] + r[2] - 1, r[1] + r[3], border);
            g.fill(r[0], r[1] + 1, r[0] + r[2], r[1] + r[3] - 1, border);
            int bg = current ? -1509142 : (hover ? -1572 : -1);
            g.fill(r[0] + 2, r[1] + 1, r[0] + r[2] - 2, r[1] + r[3] - 1, bg);
            g.fill(r[0] + 1, r[1] + 2, r[0] + r[2] - 1, r[1] + r[3] - 2, bg);
            // tete avec un cadre colore
            int face = 20;
            int fx = r[0] + 5;
            int fy = r[1] + (r[3] - face) / 2;
            g.fill(fx - 1, fy - 1, fx + face + 1, fy + face + 1, border);
            drawProfileHead(g, p, fx, fy, face);
            // nom + numero (on tronque car la place peut manquer)
            boldText(g, trim(p.name(), r[2] - face - 80), fx + face + 5, r[1] + 5, -13743542);
            String sub = p.number().isBlank()
                    ? Component.translatable("rphone.profile.is_public").getString()
                    : Component.translatable("rphone.profile.my_number", p.number()).getString();
            g.drawString(font, trim(sub, r[2] - face - 80), fx + face + 5, r[1] + 16, -9532788, false);
            // notification en haut à droite si messages non lus pour cette identité
            int waiting = (p.id().equals(ClientPhone.myActiveProfile)) ? 0 : ClientPhone.unreadForProfile(p.id());
            if (waiting > 0) {
                int dx = fx + face - 4, dy = r[1] + 4;
                g.fill(dx + 1, dy, dx + 7, dy + 8, -13730502);
                g.fill(dx, dy + 1, dx + 8, dy + 7, -13730502);
                g.fill(dx + 1, dy + 1, dx + 7, dy + 7, -11093921);
                g.fill(dx + 2, dy + 2, dx + 5, dy + 4, -6493276);
            }
            // bouton editer (crayon)
            int[] ed = identityEditRect(i);
            boolean edHover = inRect(mouseX, mouseY, ed);
            roundButton(g, ed, edHover ? -4468 : -7342, -3961567);
            drawPencil(g, ed[0] + 5, ed[1] + 5, -11912689);
            // bouton supprimer (pas pour l'identité de base) : double clic de sécurité
            boolean base = p.id().equals(ClientPhone.selfId());
            // The base identity, whose id equals the player's own id, cannot be deleted.
            if (!base) {
                int[] t = identityTrashRect(i);
                boolean th = inRect(mouseX, mouseY, t);
                // The pending deletion is matched by name, the value identityDeleting holds, not
                // by id.
                boolean asking = p.name().equals(identityDeleting);
                roundButton(g, t, asking ? -2078657 : (th ? -2069916 : -3913148), -8508633);
                if (asking) {
                    boldCentered(g, "?", t[0] + t[2] / 2, t[1] + (t[3] - 8) / 2, -1);
                } else {
                    int tx = t[0] + t[2] / 2, ty = t[1] + 4;
                    g.fill(tx - 5, ty, tx + 5, ty + 2, -1);      // couvercle
                    g.fill(tx - 2, ty - 2, tx + 2, ty, -1);      // prise
                    g.fill(tx - 4, ty + 2, tx + 4, ty + 10, -1); // corps
                    g.fill(tx - 2, ty + 4, tx - 1, ty + 9, -3913148);
                    g.fill(tx + 1, ty + 4, tx + 2, ty + 9, -3913148);
                }
            }
            // coche sur l'identité active
            if (current) {
                // The base identity has no trash button, so the check mark sits 20 px further
                // right.
                int cx = r[0] + r[2] - (base ? 36 : 56), cyy = r[1] + r[3] / 2 - 2;
                for (int k = 0; k < 3; k++) g.fill(cx + k, cyy + k, cx + k + 2, cyy + k + 2, -13730502);
                for (int k = 0; k < 5; k++) g.fill(cx + 2 + k, cyy + 2 - k, cx + 4 + k, cyy + 4 - k, -13730502);
            }
        }
        if (identityDeleting != null) {
            // The confirmation window is checked only while this view renders. After 4000 ms
            // without a second click, the pending deletion is dropped, and the next click starts
            // over.
            if (System.currentTimeMillis() - identityDeletingAt > 4000) {
                identityDeleting = null;
            } else {
                noShadowCentered(g, font, Component.translatable("rphone.identity.delete_confirm"),
                        sx() + sw() / 2, identityNewRect()[1] - 12, -2534322);
            }
        }
        drawGreenButton(g, identityNewRect(), "rphone.identity.new", mouseX, mouseY);
    }

    private int fieldH() { return 17; }

    /** Champ de saisie encadré, avec son libellé au-dessus et une indication quand il est vide. */
    private void drawField(GuiGraphics g, int y, EditBox box,
                           String labelKey, String hintKey, int right,
                           int mouseX, int mouseY, float partialTick) {
        g.drawString(font, Component.translatable(labelKey), sx() + 12, y - 10, -13408922, false);
        // right reserves space at the field's end. The number field passes 24, so it ends at
        // sx()+sw()-34, 4 px before the 20 px dice button at sx()+sw()-30.
        int x0 = sx() + 10, x1 = sx() + sw() - 10 - right;
        g.fill(x0, y, x1, y + fieldH(), -4600626);     // bord net, une seule couleur
        g.fill(x0 + 1, y + 1, x1 - 1, y + fieldH() - 1, -1);
        // The box is repositioned every frame, so it follows the layout if the screen size
        // changes.
        box.setX(x0 + 5);
        box.setY(y + 5);
        box.setWidth(x1 - x0 - 10);
        // The hint is drawn under the box and shown only while the box is empty.
        if (box.getValue().isEmpty() && hintKey != null) {
            g.drawString(font, Component.translatable(hintKey),
                    x0 + 5, y + 5, -5719880, false);
        }
        box.render(g, mouseX, mouseY, partialTick);
    }

    /** Bouton vert avec libellé centré. */
    private void drawGreenButton(GuiGraphics g, int[] r, String key, int mouseX, int mouseY) {
        boolean hover = inRect(mouseX, mouseY, r);
        roundButton(g, r, hover ? -9449864 : -11093921, -13730502);
        boldCentered(g, Component.translatable(key).getString(),
                r[0] + r[2] / 2, r[1] + (r[3] - 8) / 2, -1);
    }

    /** Bouton teal avec libellé centré. */
    private void drawTealButton(GuiGraphics g, int[] r, String key, int mouseX, int mouseY) {
        boolean hover = inRect(mouseX, mouseY, r);
        roundButton(g, r, hover ? -9452594 : -11292742, -13799816);
        boldCentered(g, Component.translatable(key).getString(),
                r[0] + r[2] / 2, r[1] + (r[3] - 8) / 2, -1);
    }

    // ------------------------------------------------------------------
    //  Creer une identite
    // ------------------------------------------------------------------

    private int[] profileHeadRect() {
        // 44 px square = 40 px head + 2 px frame on each side, matching the frame drawn in
        // renderNewProfile.
        return new int[] { sx() + (sw() - 40) / 2 - 2, cy() + 4, 44, 44 };
    }

    private int[] profileNameFieldY() {
        return new int[] { cy() + 84 };
    }

    private int[] profileDiceRect() {
        // Same y and height as the number field, placed in the 24 px that field leaves free.
        return new int[] { sx() + sw() - 30, cy() + 122, 20, fieldH() };
    }

    private int[] profileCreateRect() {
        return new int[] { sx() + 10, cy() + 204, sw() - 20, 18 };
    }

    private int[] profileAddContactRect() {
        return new int[] { sx() + 10, cy() + ch() - 24, sw() - 20, 18 };
    }

    private void renderNewProfile(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = sx(), w = sw();
        UUID me = ClientPhone.selfId();

        // tete cliquable au centre pour choisir le skin
        int hs = 40, hx = x + (w - hs) / 2, hy = cy() + 6;
        boolean headHover = inRect(mouseX, mouseY, profileHeadRect());
        g.fill(hx - 2, hy - 2, hx + hs + 2, hy + hs + 2,
                headHover ? -3961567 : -13799816);
        g.fill(hx - 1, hy - 1, hx + hs + 1, hy + hs + 1, -1);
        // With index 0 and no player id, only the white frame is drawn.
        if (profileHeadIndex == 0) {
            if (me != null) drawFace(g, me, hx, hy, hs);
        } else {
            // Index 0 means the player's own face. Indexes 1 and up map onto DEFAULT_SKINS and
            // wrap. With 9 skins, index 1 gives steve, and index 10 gives (9 % 9) = 0, steve
            // again.
            ResourceLocation skin = DEFAULT_SKINS[(profileHeadIndex - 1) % DEFAULT_SKINS.length];
            // Face region of a 64x64 skin at u=8, v=8. It is drawn first so the hat layer at u=40
            // can overlay it.
            g.blit(skin, hx, hy, hs, hs, 8.0F, 8.0F, 8, 8, 64, 64);
            g.blit(skin, hx, hy, hs, hs, 40.0F, 8.0F, 8, 8, 64, 64);
        }
        // fleches invitant a cliquer de part et d'autre
        int ay = hy + hs / 2;
        for (int i = 0; i < 4; i++) {
            g.fill(hx - 10 + i, ay - 1 - i, hx - 9 + i, ay + 1 + i, headHover ? -13743542 : -9532788);
            g.fill(hx + hs + 9 - i, ay - 1 - i, hx + hs + 10 - i, ay + 1 + i, headHover ? -13743542 : -9532788);
        }
        noShadowCentered(g, font, Component.translatable(profileHeadIndex == 0 ? "rphone.profile.head_hint" : "rphone.profile.head_chosen"),
                x + w / 2, hy + hs + 5, -9532788);

        drawField(g, cy() + 72, profileNameBox, "rphone.profile.name", "rphone.profile.name_hint",
                0, mouseX, mouseY, partialTick);
        drawField(g, cy() + 122, profileNumberBox, "rphone.profile.number", "rphone.profile.number_hint",
                24, mouseX, mouseY, partialTick);

        // bouton dé à côté du champ de numéro
        int[] dice = profileDiceRect();
        boolean dh = inRect(mouseX, mouseY, dice);
        roundButton(g, dice, dh ? -4468 : -7342, -3961567);
        int dcx = dice[0] + dice[2] / 2, dcy = dice[1] + dice[3] / 2 - 1;
        for (int[] d : new int[][] { { -4, -4 }, { 2, -4 }, { -1, -1 }, { -4, 2 }, { 2, 2 } }) {
            g.fill(dcx + d[0], dcy + d[1], dcx + d[0] + 2, dcy + d[1] + 2, -11912689);
        }

        // explication compacte en deux lignes, juste au-dessus du bouton Créer
        int by = cy() + 148, bh = 44;
        g.fill(x + 10, by, x + w - 10, by + bh, -2297870);
        g.fill(x + 10, by, x + 12, by + bh, -11292742);
        boldText(g, Component.translatable("rphone.profile.public_title").getString(),
                x + 16, by + 4, -13799816);
        g.drawString(font, trim(Component.translatable("rphone.profile.public_text").getString(), w - 34),
                x + 16, by + 13, -13743542, false);
        boldText(g, Component.translatable("rphone.profile.hidden_title").getString(),
                x + 16, by + 25, -5030086);
        g.drawString(font, trim(Component.translatable("rphone.profile.hidden_text").getString(), w - 34),
                x + 16, by + 34, -13743542, false);

        drawGreenButton(g, profileCreateRect(),
                editingProfile == null ? "rphone.profile.create" : "rphone.profile.save", mouseX, mouseY);

        // attente de la création : réponse du serveur ou son erreur
        followPendingProfile(g);

        // ton identité actuellement en cours, en bas de l'écran
        ClientPhone.RpProfile mine = ClientPhone.myProfile();
        if (mine != null) {
            String who = Component.translatable("rphone.profile.current", mine.name()).getString();
            String num = mine.number().isBlank()
                    ? Component.translatable("rphone.profile.is_public").getString()
                    : Component.translatable("rphone.profile.my_number", mine.number()).getString();
            noShadowCentered(g, font, trim(who, w - 20), x + w / 2, cy() + 234, -13408922);
            noShadowCentered(g, font, trim(num, w - 20), x + w / 2, cy() + 245,
                    mine.number().isBlank() ? -9532788 : -13799816);
        }

        drawTealButton(g, profileAddContactRect(), "rphone.profile.add_by_number", mouseX, mouseY);
    }

    // ------------------------------------------------------------------
    //  Ajouter un contact par numéro
    // ------------------------------------------------------------------

    private boolean addContactFromChats = false;

    private void openAddContact(boolean fromChats) {
        addContactFromChats = fromChats;
        addNumberBox.setValue("");
        addNameBox.setValue("");
        // Resetting both lookup fields makes the view open on the search hint, not on a previous
        // result.
        ClientPhone.lookupResult = null;
        ClientPhone.lookupAt = 0;
        app = App.ADD_CONTACT;
        updateWidgets();
    }

    private int[] addSearchRect() {
        return new int[] { sx() + 10, cy() + 40, sw() - 20, 16 };
    }

    private int[] addConfirmRect() {
        return new int[] { sx() + 10, cy() + ch() - 24, sw() - 20, 18 };
    }

    private void renderAddContact(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = sx(), w = sw();
        drawField(g, cy() + 16, addNumberBox, "rphone.profile.his_number", "rphone.profile.number_example",
                0, mouseX, mouseY, partialTick);
        drawTealButton(g, addSearchRect(), "rphone.profile.search", mouseX, mouseY);

        S2CProfileLookup res = ClientPhone.lookupResult;
        int ry = cy() + 66;
        g.drawString(font, Component.translatable("rphone.profile.found"), x + 12, ry, -13408922, false);
        int cyy = ry + 11, chh = 34;
        if (res != null && res.found) {
            // résultat en carte avec ombre + contour
            g.fill(x + 11, cyy + 2, x + w - 9, cyy + chh + 2, -12891020);             // ombre bas droite
            g.fill(x + 10, cyy, x + w - 10, cyy + chh, -11891504);                    // bord
            g.fill(x + 11, cyy + 1, x + w - 11, cyy + chh - 1, -1);
            ResourceLocation head = ProfileHeads.get(res.id);
            int fs = 22, fx = x + 16, fy = cyy + (chh - fs) / 2;
            g.fill(fx - 1, fy - 1, fx + fs + 1, fy + fs + 1, -11891504);
            if (head != null) {
                // Profile head textures are used whole, as 8x8 images.
                g.blit(head, fx, fy, fs, fs, 0f, 0f, 8, 8, 8, 8);
            } else {
                g.fill(fx, fy, fx + fs, fy + fs, -2236963);
            }
            boldText(g, trim(res.name, w - 60), fx + fs + 6, cyy + 7, -13743542);
            // Shows the number as C2SProfile.cleanNumber formats the box text.
            g.drawString(font, C2SProfile.cleanNumber(addNumberBox.getValue()),
                    fx + fs + 6, cyy + 19, -9532788, false);
        } else {
            g.fill(x + 10, cyy, x + w - 10, cyy + chh, 0x30000000);
            String msg = res == null
                    ? (System.currentTimeMillis() - ClientPhone.lookupAt < 3000 && ClientPhone.lookupAt > 0 ? "..." : Component.translatable("rphone.profile.search_first").getString())
                    : Component.translatable(res.errorKey.isBlank() ? "rphone.profile.not_found" : res.errorKey).getString();
            noShadowCentered(g, font, trim(msg, w - 30), x + w / 2, cyy + (chh - 8) / 2, -9532788);
        }

        drawField(g, cy() + 130, addNameBox, "rphone.profile.save_as", "rphone.profile.save_as_hint",
                0, mouseX, mouseY, partialTick);

        if (res != null && res.found) {
            drawGreenButton(g, addConfirmRect(), "rphone.profile.add", mouseX, mouseY);
        }
    }

    /** Skins vanilla disponibles pour créer une identité : Steve + les défauts de Mojang. */
    private static final ResourceLocation[] DEFAULT_SKINS = {
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/steve.png"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/slim/alex.png"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/ari.png"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/efe.png"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/kai.png"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/makena.png"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/noor.png"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/sunny.png"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/zuri.png")
    };
    private int profileHeadIndex = 0;

    /**
     * Identité en cours d'édition : null = nouvelle identité, sinon son nom.
     */
    private String editingProfile = null;

    /** Nom attendu après la création d'une identité, null = pas d'attente. */
    private String pendingProfile = null;
    private long pendingProfileAt = 0;

    private void createProfile() {
        String name = profileNameBox.getValue().trim();
        if (name.isEmpty()) {
            showToast("rphone.profile.name_missing");
            return;
        }
        // Clears any earlier search result so followPendingProfile cannot take an old error for
        // the server's reply to this request.
        ClientPhone.lookupResult = null;
        // tête envoyée : le skin par défaut choisi, ou notre skin en édition
        byte[] head = new byte[0];
        Minecraft mc = Minecraft.getInstance();
        if (profileHeadIndex > 0) {
            // Same index rule as the preview, so the head sent matches the head shown. If the read
            // returns null, the empty array is kept.
            byte[] read = SkinHeadReader.read(mc, DEFAULT_SKINS[(profileHeadIndex - 1) % DEFAULT_SKINS.length]);
            if (read != null) head = read;
        } else if (editingProfile != null && mc.player != null) {
            // édition sans skin par défaut choisi : on renvoie notre skin
            byte[] read = SkinHeadReader.read(mc, mc.player.getSkin().texture());
            if (read != null) head = read;
        }
        if (editingProfile != null) {
            // édition : on envoie les nouvelles valeurs de l'identité
            Net.toServer(new C2SProfile(5, name, profileNumberBox.getValue(), head, editingProfile));
            showToast("rphone.profile.saved");
            editingProfile = null;
            app = App.IDENTITY;
            scroll = 0;
            updateWidgets();
            return;
        }
        pendingProfile = name;
        // Start of the 5 s wait that followPendingProfile polls each frame.
        pendingProfileAt = System.currentTimeMillis();
        Net.toServer(new C2SProfile(0, name, profileNumberBox.getValue(), head));
    }

    /**
     * Suit la création : tant que le profil attendu n'est pas reçu on attend.
     * Reçu -> on passe aux messages. Erreur du serveur -> on l'affiche en rouge.
     */
    private void followPendingProfile(GuiGraphics g) {
        if (pendingProfile == null) return;
        // le serveur a refusé : son erreur s'affiche en rouge
        S2CProfileLookup res = ClientPhone.lookupResult;
        // Only a not-found result that carries an error key counts as a refusal. It stays on
        // screen, without the 5 s timeout, until lookupResult changes.
        if (res != null && !res.found && !res.errorKey.isBlank()) {
            noShadowCentered(g, font, Component.translatable(res.errorKey),
                    sx() + sw() / 2, profileCreateRect()[1] + 22, -2534322);
            return;
        }
        // reçu : l'identité existe et c'est devenu l'active
        ClientPhone.RpProfile mine = ClientPhone.myProfile();
        // Creation is confirmed when the active profile's name matches, ignoring case, so a reply
        // with different casing still counts.
        if (mine != null && mine.name().equalsIgnoreCase(pendingProfile)) {
            pendingProfile = null;
            showToast("rphone.profile.created");
            app = App.CHATS;
            scroll = 0;
            updateWidgets();
            return;
        }
        // After 5 s with no match and no error, waiting stops silently and the dots disappear.
        if (System.currentTimeMillis() - pendingProfileAt > 5000) pendingProfile = null; // abandon
        else noShadowCentered(g, font, "...", sx() + sw() / 2, profileCreateRect()[1] + 22, -9532788);
    }

    private void searchNumber() {
        String number = addNumberBox.getValue().trim();
        if (number.isEmpty()) return;
        ClientPhone.lookupResult = null;
        // Timestamp drives the 3 s "..." in renderAddContact. Clearing the result first keeps an
        // old answer from showing.
        ClientPhone.lookupAt = System.currentTimeMillis();
        Net.toServer(new C2SProfile(1, "", number));
    }

    private void addContact() {
        var res = ClientPhone.lookupResult;
        // Rechecked here, even though the button is drawn only for a found result.
        if (res == null || !res.found) return;
        Net.toServer(new C2SProfile(2, addNameBox.getValue().trim(), addNumberBox.getValue()));
        ClientPhone.lookupResult = null;
        showToast("rphone.profile.added");
        app = App.CHATS;
        scroll = 0;
        updateWidgets();
    }

    private int[] chatRowRect(int i) {
        // Each row is rowH() tall, with the card 5 px shorter to leave a gap.
        return new int[] { sx() + 6, chatListTop() + i * rowH(), sw() - 14, rowH() - 5 };
    }

}
