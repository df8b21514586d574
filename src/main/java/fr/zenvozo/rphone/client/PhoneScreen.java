package fr.zenvozo.rphone.client;
import fr.zenvozo.rphone.RpConfig;
import fr.zenvozo.rphone.net.C2SPhoneAction;
import fr.zenvozo.rphone.net.Net;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class PhoneScreen extends Screen {
    private boolean hackTyping = false;
    private net.minecraft.client.gui.components.EditBox hackBox;
    private net.minecraft.client.gui.components.EditBox attachUrlBox;
    // ---- Textures ----
    private static net.minecraft.resources.ResourceLocation gui(String n) {
        return net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("rphone", "textures/gui/" + n + ".png");
    }

    private static final net.minecraft.resources.ResourceLocation TEX_PHONE = gui("phone_bg");
    private static final net.minecraft.resources.ResourceLocation TEX_HEADER = gui("header");
    private static final net.minecraft.resources.ResourceLocation TEX_BACK = gui("btn_back");
    private static final net.minecraft.resources.ResourceLocation TEX_BACK_H = gui("btn_back_h");
    private static final net.minecraft.resources.ResourceLocation TEX_SEND = gui("btn_send");
    private static final net.minecraft.resources.ResourceLocation TEX_SEND_H = gui("btn_send_h");
    private static final net.minecraft.resources.ResourceLocation ICON_MESSAGES = gui("icon_messages");
    private static final net.minecraft.resources.ResourceLocation ICON_MESSAGES_H = gui("icon_messages_h");
    private static final net.minecraft.resources.ResourceLocation ICON_CALL = gui("icon_call");
    private static final net.minecraft.resources.ResourceLocation ICON_CALL_H = gui("icon_call_h");
    private static final net.minecraft.resources.ResourceLocation ICON_PHOTO = gui("icon_photo");
    private static final net.minecraft.resources.ResourceLocation ICON_PHOTO_H = gui("icon_photo_h");
    private static final net.minecraft.resources.ResourceLocation ICON_ALBUM = gui("icon_album");
    private static final net.minecraft.resources.ResourceLocation ICON_ALBUM_H = gui("icon_album_h");
    private static final net.minecraft.resources.ResourceLocation ICON_GPS = gui("icon_gps");
    private static final net.minecraft.resources.ResourceLocation ICON_GPS_H = gui("icon_gps_h");
    private static final net.minecraft.resources.ResourceLocation ICON_SETTINGS = gui("icon_settings");
    private static final net.minecraft.resources.ResourceLocation ICON_SETTINGS_H = gui("icon_settings_h");
    private static final net.minecraft.resources.ResourceLocation ICON_WEB = gui("icon_web");
    private static final net.minecraft.resources.ResourceLocation ICON_WEB_H = gui("icon_web_h");
    private static final net.minecraft.resources.ResourceLocation ICON_TALCRAFT = gui("icon_talcraft");
    private static final net.minecraft.resources.ResourceLocation ICON_TALCRAFT_H = gui("icon_talcraft_h");
    private static final net.minecraft.resources.ResourceLocation ICON_LOVE = gui("icon_love");
    private static final net.minecraft.resources.ResourceLocation ICON_LOVE_H = gui("icon_love_h");
    private static final net.minecraft.resources.ResourceLocation ICON_POLICE = gui("icon_police");
    private static final net.minecraft.resources.ResourceLocation ICON_POLICE_H = gui("icon_police_h");
    private static final net.minecraft.resources.ResourceLocation ICON_TORCH = gui("icon_torch");
    private static final net.minecraft.resources.ResourceLocation ICON_TORCH_H = gui("icon_torch_h");
    private static final net.minecraft.resources.ResourceLocation TEX_CRACKS = gui("cracks");
    private static final net.minecraft.resources.ResourceLocation ICON_TAXI = gui("icon_taxi");
    private static final net.minecraft.resources.ResourceLocation ICON_TAXI_H = gui("icon_taxi_h");
    private static final net.minecraft.resources.ResourceLocation ICON_HOLO = gui("icon_holo");
    private static final net.minecraft.resources.ResourceLocation ICON_HOLO_H = gui("icon_holo_h");
    /** 14 pictos de lieux, dans l'ordre de l'atlas. Chaque entrée = mots-clés (séparés par |)
     *  qui déclenchent ce picto. L'index est renvoyé pour piocher le sprite 8x8. */
    private static final String[] PLACE_KEYS = {
        "maison",                              // 0  home
        "mcdo|burger|kebab|fast",              // 1  manger / amburger
        "aquat|piscine|plage",                 // 2  aquatique / eau / plage
        "hopital|hôpital|clinique|medic",      // 3  hopitale
        "coffee|cafe|café",                    // 4  coffee time
        "jump|tramp|parc",                     // 5  jump house
        "ecole|école|lycee|college",           // 6  ecole
        "police|commissariat",                 // 7  police
        "restau|resto",                        // 8  restau
        "foraine|fete|fête|manege",            // 9  fête foraine
        "prison",                              // 10 prison
        "vetement|vêtement|magasin|boutique",  // 11 magasins / vêtement
        "spawn"                                // 12 spawn
    };
    // Les places.png sont en 8x8.
    private static final net.minecraft.resources.ResourceLocation TEX_PLACES = gui("places");

    /** Dessine le picto (places.png 8x8) selon le mot-clé trouvé dans le nom ; picto par défaut sinon. */
    private void drawPlaceIcon(net.minecraft.client.gui.GuiGraphics g, String name, int x, int y, int size) {
        // Locale.ROOT keeps lowercasing independent of the player's locale. Keys must be
        // lowercase, and accented spellings are listed separately because no accent folding is
        // done.
        String low = name.toLowerCase(java.util.Locale.ROOT);
        int idx = 13;                       // picto par défaut si aucun mot-clé ne colle
        // Entries are tried in array order and the first hit wins, so earlier entries take
        // priority. For example, "Restaurant McDo" matches "mcdo" (index 1) before "restau" (index
        // 8).
        outer:
        for (int i = 0; i < PLACE_KEYS.length; i++)
            for (String key : PLACE_KEYS[i].split("\\|"))
                if (low.contains(key)) { idx = i; break outer; }
        // The atlas is 112x8, which holds fourteen 8x8 cells. Since u = idx * 8, the fallback
        // index 13 reads the last cell at u = 104, which no key in PLACE_KEYS selects. The cell is
        // stretched to size x size.
        g.blit(TEX_PLACES, x, y, size, size, idx * 8, 0, 8, 8, 112, 8);
    }

    // ---- Coordonnées dans le PNG (résolution originale 127x229) ----
    // Écran cliquable : son rectangle dans le PNG.
    static final int TEX_W = 127;
    static final int TEX_H = 229;
    /**
     * This is the screen rectangle inside the texture. Across, 7 + 113 + 7 = 127. Down, 7 + 208
     * leaves 14 texture pixels below the screen for the side button.
     */
    static final int SCREEN_U = 7;
    static final int SCREEN_V = 7;
    static final int SCREEN_UW = 113;
    static final int SCREEN_VH = 208;

    // ---- Palette ----
    public static final int TEXT      = 0xFF2E4A4A;
    public static final int LABEL     = 0xFF336566;
    public static final int SUBTEXT   = 0xFF6E8A8C;
    public static final int YELLOW    = 0xFFFFE352;
    public static final int YELLOW_D  = 0xFFC38D21;
    public static final int TEAL      = 0xFF53AFBA;
    public static final int TEAL_D    = 0xFF2D6E78;
    public static final int WHITE     = 0xFFFFFFFF;
    public static final int RED       = 0xFFD9544E;
    public static final int GREEN     = 0xFF56B85F;
    public static final int BADGE     = 0xFFE0483F;
    private static final int HEADER_TEXT = 0xFF4A3A0F;

    /** Écrans de l'app. HOME = la grille d'icônes. */
    enum App { HOME, CHATS, CONVERSATION, CONTACTS_CALL, NEW_GROUP, SETTINGS, SKIN,
               GPS, GALLERY, PICK_IMAGE, VIEW_IMAGE, NAMES_LIST, PICK_NAME, HELP, THEME,
               RENAME_GROUP, SHOP, SHOP_PRODUCT, SHOP_IMAGE, INSTA, INSTA_IMAGE,
               TALCRAFT, TALCRAFT_HANDLE, LOVE, LOVE_PROFILE, LOVE_MATCHES, MSG_PROFILE,
               POLICE, POLICE_SHEET, POLICE_NEW, TORCH, TAXI, HOLO, RAOULL_MICRO, NEW_PROFILE, ADD_CONTACT, REVIEW,
               IDENTITY, ATTACH, HACKER, CHAT_OPTIONS }

    private App app = App.HOME;
    private int homePage = 0;       // 0 = page principale, 1 = 2e page d'apps
    private int shopScroll = 0;       // défilement de la grille du shop
    private int shopTab = -1;         // page du shop : -1 = accueil, 0+ = rayon index
    private boolean shopMenuOpen = false; // menu catalogue déroulé
    private int instaScroll = 0;      // défilement du flux Insta
    private int skinScroll = 0;       // défilement des modèles proposés
    private int instaIndex = 0;        // photo Insta ouverte (plein écran)
    private int shopImageIndex = 0;   // photo du produit ouvert (plein écran)
    private boolean shopDraggingBar = false; // glisser la barre latérale du shop
    private ShopData.Product shopProduct = null; // produit dont on voit la fiche
    private int twScroll = 0;         // défilement du fil Talcraft
    private net.minecraft.client.gui.components.EditBox tweetBox, handleBox;
    /** Où revenir après avoir soumis une photo depuis la galerie (picker). */
    private App viewReturn = App.CONVERSATION;
    private boolean openSignaled = false;
    private boolean pickForTalcraft = false; // PICK_IMAGE ouvert depuis le tweet
    private String conversationKey = null;
    private int scroll = 0;              // défilement de la liste ou de la conversation
    private net.minecraft.client.gui.components.EditBox messageBox;
    private net.minecraft.client.gui.components.EditBox searchBox;
    private net.minecraft.client.gui.components.EditBox profileNameBox, profileNumberBox;
    private net.minecraft.client.gui.components.EditBox addNumberBox, addNameBox;
    private net.minecraft.client.gui.components.EditBox reviewCaptionBox;
    // ---- Éditeur de photo (légende, dessin) ----
    private java.io.File reviewFile = null;
    private net.minecraft.client.renderer.texture.DynamicTexture reviewTex = null;
    private net.minecraft.resources.ResourceLocation reviewTexId = null;
    private int reviewW;
    private int reviewH;
    private boolean reviewTyping = false;
    private float reviewCaptionY = 0.8f;   // position verticale relative de la légende
    private boolean reviewPressedBand = false;
    private boolean reviewDragged = false;
    private int[] reviewBandRect = null;
    private int[] reviewPhotoRect = null;
    private boolean reviewDrawing = false;
    private int reviewColor = 0;
    private final java.util.List<int[]> reviewStrokeColors = new java.util.ArrayList<>();
    private final java.util.List<java.util.List<float[]>> reviewStrokes = new java.util.ArrayList<>();
    private java.util.List<float[]> reviewCurrent = null;
    private static final int[] PEN_COLORS = {0xFFFFFFFF, 0xFF1A1A1A, 0xFFE0483F, 0xFFFF8A3D, 0xFFFFE352,
            0xFF56B85F, 0xFF53AFBA, 0xFF3D6BE0, 0xFF9C63E6, 0xFFE86AB8, 0xFF8B5A2B, 0xFF9AA5AE};
    private static final int[] PEN_SIZES = {2, 3, 5, 8};
    /**
     * Index 1 selects 3 pixels. Valid values are 0 to 3.
     */
    private int reviewPenSize = 1;         // index dans PEN_SIZES
    private boolean reviewPaletteOpen = false;
    private boolean sendingReview = false;
    private boolean waitingGroupForPhoto = false;
    /** Nom de messagerie choisi au début (sert d'identité dans le réseau), modifiable ensuite. */
    private net.minecraft.client.gui.components.EditBox nameBox;
    /** Pseudo en jeu (Minecraft). */
    private net.minecraft.client.gui.components.EditBox ingameBox;
    /** 0 = destinataire (nouveau chat), 1 = membre à ajouter au groupe. */
    private int pickTarget = 0;
    private int settingsScroll = 0;
    private java.util.List<String> microsListe = java.util.List.of();
    private net.minecraft.client.gui.components.EditBox groupNameBox;
    private net.minecraft.client.gui.components.EditBox skinBox;
    private net.minecraft.client.gui.components.EditBox skinNameBox;
    private net.minecraft.client.gui.components.EditBox policeNameBox, policeHeadBox, policePrizeBox, policeReasonBox;
    private Object skinPending = null;   // skin en attente de confirmation
    private String promptKind = null;    // prompt : genre d'action réclamée
    private java.util.UUID promptTarget = null;
    private String promptA = "";
    private int loveIndex = 0;       // card en cours
    private boolean loveChat = false;
    private int policeScroll = 0;
    private int taxiScroll = 0;
    private java.util.UUID policeTarget = null;
    /** Joueurs cochés lors de la création de groupe. */
    private final java.util.Set<java.util.UUID> groupSelection = new java.util.HashSet<>();
    /** La galerie locale (logique au client). */
    private final GalleryApp gallery = new GalleryApp();
    private final MapView map = new MapView();
    private String toast = "";
    private long toastAt = 0;

    private long hoveredMessageId = -1;
    private int[] deleteRect = null;
    private long viewedImageId = 0;

    private int[] tpCoords = null;          // zone cliquable des coordonnées (ou nom de joueur)
    private java.util.UUID tpPlayer = null; // joueur ciblé (null = coordonnées)
    private String tpPlayerName = null;
    private long clearConvClickAt = 0;
    private final java.util.List<int[]> imageHitboxes = new java.util.ArrayList<>();
    private final java.util.List<Long> imageHitIds = new java.util.ArrayList<>();
    // Échelle entière : l'image est pixel-art, on zoome en multiples entiers.
    private int scale = 2;

    private int left;
    private int top;

    /** Âge d'ouverture du téléphone (ms), pour le léger effet d'« expansion » à l'ouverture. */
    private final long openAnimStart = System.currentTimeMillis();

    /** Référence de mise à l'échelle FIXE pour que l'interface soit IDENTIQUE
        quelle que soit la résolution de la fenêtre : on se cale sur cette hauteur virtuelle. */
    private static final float VIRTUAL_H = 490f;

    /** Facteur de zoom de l'interface, recalculé à partir de la hauteur de la fenêtre. */
    static float UI_ZOOM = 1f;
    /**
     * The virtual height is always 490, and the virtual width follows the window's aspect ratio.
     * For example, a 1920x980 window gives a zoom of 2 and a virtual size of 960x490. The 0.05
     * floor keeps the zoom from reaching zero, which would make vw() divide by zero.
     */
    private float uiZoom() {
        return Math.max(0.05f, this.height / VIRTUAL_H);
    }
    private int vw() { return Math.round(this.width / uiZoom()); }
    private int vh() { return Math.round(VIRTUAL_H); }

    /** Découpe en coordonnées virtuelles : applique le zoom pour retomber en pixels fenêtre. */
    private static void scissorZ(net.minecraft.client.gui.GuiGraphics g, int x1, int y1, int x2, int y2) {
        // This uses the static UI_ZOOM rather than uiZoom(), so it only matches the window after
        // updateLayout has stored the current zoom.
        g.enableScissor(Math.round(x1 * UI_ZOOM), Math.round(y1 * UI_ZOOM),
                Math.round(x2 * UI_ZOOM), Math.round(y2 * UI_ZOOM));
    }

    public PhoneScreen() {
        super(Component.translatable("rphone.screen.title"));
    }

    // --- Pendant sans ombre (les drawCenteredString de Component vanilla ajoutent shadow=true) ---
    static void noShadowCentered(net.minecraft.client.gui.GuiGraphics g, net.minecraft.client.gui.Font font,
                                 net.minecraft.network.chat.Component text, int cx, int y, int color) {
        // Integer halving rounds the offset down, so text of odd width ends up centred half a
        // pixel right of cx.
        g.drawString(font, text, cx - font.width(text) / 2, y, color, false);
    }
    static void noShadowCentered(net.minecraft.client.gui.GuiGraphics g, net.minecraft.client.gui.Font font,
                                 String text, int cx, int y, int color) {
        g.drawString(font, text, cx - font.width(text) / 2, y, color, false);
    }

    private int phoneW() { return TEX_W * scale; }
    private int phoneH() { return TEX_H * scale; }
    private int sx() { return left + SCREEN_U * scale; }
    private int sy() { return top + SCREEN_V * scale; }
    private int sw() { return SCREEN_UW * scale; }
    private int sh() { return SCREEN_VH * scale; }
    private int barH() { return 18 * scale; }       // barre supérieure fixe
    /**
     * At scale 2 the bar is 36 pixels. Content starts 2 pixels below it, and ch() also keeps 2
     * spare pixels at the bottom: 416 - 36 - 4 = 376.
     */
    private int cy() { return sy() + barH() + 2; }  // contenu sous la barre
    private int ch() { return sh() - barH() - 4; }

    /** Fixe l'échelle et le placement du téléphone. */
    private void updateLayout() {
        this.scale = 2;
        // left and top are in virtual units. In the 960-wide example the phone (254x458 at scale
        // 2) sits at left 353 when centred, or at 960 - 254 - 10 = 696 when PHONE_RIGHT is set.
        // top is (490 - 458) / 2 = 16.
        UI_ZOOM = uiZoom();
        // Centré horizontalement, sauf si « phoneRight » : collé au bord droit, à 10px de la marge.
        this.left = RpConfig.PHONE_RIGHT.get()
                ? vw() - phoneW() - 10 : (vw() - phoneW()) / 2;
        // Centré verticalement.
        this.top = (vh() - phoneH()) / 2;
    }

    /** Rectangle du bouton sous l'écran du téléphone. */
    private int[] sideRect() {
        // At scale 2 the band below the screen is 458 - 14 - 416 = 28 pixels. With a 14-pixel
        // button this leaves a 7-pixel gap above and below it.
        int w = 18 * scale, h = 7 * scale;
        // Centré verticalement entre le bas de l'écran et le bas du téléphone.
        int y = sy() + sh() + ((phoneH() - (sy() - top) - sh()) - h) / 2;
        return new int[]{left + 8 * scale, y, w, h};
    }

    private void drawSideButton(net.minecraft.client.gui.GuiGraphics g, int mouseX, int mouseY) {
        int[] r = sideRect();
        boolean hover = inRect(mouseX, mouseY, r);
        boolean right = RpConfig.PHONE_RIGHT.get();
        int c = hover ? WHITE : 0xCCFFFFFF;
        int cx = r[0] + r[2] / 2, cy = r[1] + r[3] / 2;
        // Pictogramme : une flèche horizontale (tige + pointe).
        g.fill(cx - 4, cy - 1, cx + 5, cy + 1, c);                 // tige
        // Each step moves one pixel back from the tip and widens by one pixel up and down. The tip
        // is at cx + 4, pointing right, or at cx - 4 when PHONE_RIGHT mirrors it.
        for (int i = 0; i < 4; i++) {                              // pointe de flèche
            int px = right ? cx - 4 + i : cx + 4 - i;              // vers la gauche si phoneRight
            g.fill(px, cy - 1 - i, px + 1, cy + 1 - i, c);
            g.fill(px, cy - 1 + i, px + 1, cy + 1 + i, c);
        }
    }

    /** Crée un champ texte sans bordure, enregistré comme widget. */
    private net.minecraft.client.gui.components.EditBox newField(int maxLength) {
        net.minecraft.client.gui.components.EditBox box =
                new net.minecraft.client.gui.components.EditBox(font, 0, 0, 10, 10, Component.empty());
        box.setMaxLength(maxLength);
        box.setBordered(false);
        box.setTextColor(0x2E4A4A);
        addWidget(box);
        return box;
    }

    /** Ouvre l'éditeur de légende si une nouvelle photo vient d'être capturée. */
    private void openReviewIfNeeded() {
        // This runs only from HOME and consumes ClientPhone.reviewPhoto, caption and returnToPick,
        // so each captured photo opens the editor once. The file is looked up by name in the game
        // directory's screenshots folder.
        if (ClientPhone.reviewPhoto != null && app == App.HOME) {
            reviewFile = new java.io.File(new java.io.File(
                    net.minecraft.client.Minecraft.getInstance().gameDirectory, "screenshots"), ClientPhone.reviewPhoto);
            ClientPhone.reviewPhoto = null;
            reviewCaptionBox.setValue(ClientPhone.caption);
            ClientPhone.caption = "";
            reviewTyping = false;
            sendingReview = false;
            waitingGroupForPhoto = false;
            reviewDrawing = false;
            reviewCaptionY = 0.8f;
            // Strokes and their colours are kept in two lists that are cleared together here, so
            // their indices stay aligned.
            reviewStrokes.clear();
            reviewStrokeColors.clear();
            reviewPaletteOpen = false;
            if (ClientPhone.returnToPick != null) {
                String pick = ClientPhone.returnToPick;
                ClientPhone.returnToPick = null;
                // returnToPick holds either the literal "talcraft" or a conversation key. Any
                // other value is taken as a conversation key.
                pickForTalcraft = "talcraft".equals(pick);
                if (!pickForTalcraft) conversationKey = pick;
            } else {
                pickForTalcraft = false;
                conversationKey = null;
            }
            app = App.REVIEW;
        }
    }

    @Override
    protected void init() {
        // Édition de la légende si on a simplement sauvegardé une photo.
        boolean reviewPending = ClientPhone.reviewPhoto != null && app == App.HOME;
        // Conversation cible demandée depuis un chat (« Envoyer une photo »).
        if (!reviewPending && ClientPhone.returnToPick != null && app == App.HOME) {
            // The pick request is handled here only when no photo review is pending. Consuming
            // returnToPick and leaving HOME here would stop openReviewIfNeeded, which also needs
            // app == HOME and reads returnToPick, from opening the editor.
            String pick = ClientPhone.returnToPick;
            ClientPhone.returnToPick = null;
            pickForTalcraft = "talcraft".equals(pick);
            if (!pickForTalcraft) conversationKey = pick;
            gallery.open();
            app = App.PICK_IMAGE;
        }
        updateLayout();
        // init runs again whenever the screen is rebuilt, such as on a window resize. The flag
        // keeps the open signal to one send per PhoneScreen instance.
        if (!openSignaled) {
            openSignaled = true;
            // Signale l'ouverture du téléphone au serveur.
            Net.toServer(new C2SPhoneAction(11));
        }
        updateLayout();

        // The boxes below take their positions from sx(), cy(), sw() and ch(), so the layout must
        // be computed first. Each call to init creates them anew.
        tweetBox = new net.minecraft.client.gui.components.EditBox(font, sx() + 8,
                cy() + ch() - 14, sw() - 60, 10, Component.translatable("rphone.talcraft.hint"));
        tweetBox.setMaxLength(180);
        tweetBox.setBordered(false);
        tweetBox.setTextColor(0xFF1A1A1A);
        addWidget(tweetBox);
        handleBox = new net.minecraft.client.gui.components.EditBox(font, sx() + 24,
                cy() + ch() / 2 - 4, sw() - 48, 12, Component.literal("@"));
        handleBox.setMaxLength(20);
        handleBox.setBordered(false);
        handleBox.setTextColor(0xFF1A1A1A);
        addWidget(handleBox);
        messageBox = new net.minecraft.client.gui.components.EditBox(font, sx() + 10, sy() + sh() - 20,
                sw() - 40, 10, Component.translatable("rphone.msg.hint"));
        messageBox.setMaxLength(256);
        messageBox.setBordered(false);
        messageBox.setTextColor(0x2E4A4A);
        addWidget(messageBox);
        searchBox = new net.minecraft.client.gui.components.EditBox(font, sx() + 10, cy() + 5,
                sw() - 50, 10, Component.translatable("rphone.chats.search"));
        searchBox.setMaxLength(32);
        searchBox.setBordered(false);
        searchBox.setTextColor(0x2E4A4A);
        // Any change to the search text restarts the list from the top.
        searchBox.setResponder(s -> scroll = 0);
        addWidget(searchBox);

        reviewCaptionBox = newField(80);
        attachUrlBox = newField(200000);
        hackBox = newField(120);
        hackBox.setTextColor(0xFF00FF41);
        profileNameBox = newField(RpConfig.MAX_NAME_LENGTH.get());
        profileNumberBox = newField(3);
        addNumberBox = newField(3);
        addNameBox = newField(RpConfig.MAX_NAME_LENGTH.get());
        nameBox = new net.minecraft.client.gui.components.EditBox(font, sx() + 21, cy() + 80, sw() - 42, 10, Component.translatable("rphone.settings.name"));
        nameBox.setMaxLength(RpConfig.MAX_NAME_LENGTH.get());
        nameBox.setBordered(false);
        nameBox.setTextColor(0x2E4A4A);
        nameBox.setValue(ClientPhone.myRpName());
        addWidget(nameBox);
        ingameBox = new net.minecraft.client.gui.components.EditBox(font, sx() + 21, cy() + 110, sw() - 42, 10, Component.translatable("rphone.settings.ingame"));
        ingameBox.setMaxLength(RpConfig.MAX_NAME_LENGTH.get());
        ingameBox.setBordered(false);
        ingameBox.setTextColor(0x2E4A4A);
        addWidget(ingameBox);
        skinNameBox = new net.minecraft.client.gui.components.EditBox(font, sx() + 21, cy() + 60, sw() - 42, 10, Component.translatable("rphone.skin.name_hint"));
        skinNameBox.setMaxLength(16);
        skinNameBox.setBordered(false);
        skinNameBox.setTextColor(0x2E4A4A);
        addWidget(skinNameBox);
        policeNameBox = policeField("rphone.police.new_name", 16);
        policeHeadBox = policeField("rphone.police.new_head", 16);
        policePrizeBox = policeField("rphone.police.new_prize", 40);
        policeReasonBox = policeField("rphone.police.new_reason", 120);
        skinBox = new net.minecraft.client.gui.components.EditBox(font, sx() + 21, cy() + 60, sw() - 42, 10, Component.translatable("rphone.skin.hint"));
        skinBox.setMaxLength(16);
        skinBox.setBordered(false);
        skinBox.setTextColor(0x2E4A4A);
        addWidget(skinBox);
        groupNameBox = new net.minecraft.client.gui.components.EditBox(font, sx() + 21, cy() + 14, sw() - 42, 10, Component.translatable("rphone.group.name"));
        groupNameBox.setMaxLength(32);
        groupNameBox.setBordered(false);
        groupNameBox.setTextColor(0x2E4A4A);
        addWidget(groupNameBox);
        // This must come after reviewCaptionBox is created, because it sets that box's value. It
        // must also come before updateWidgets, so the review screen's caption state is applied.
        openReviewIfNeeded();
        // updateWidgets touches every box, so it runs only after all of them exist.
        updateWidgets();
    }

    private net.minecraft.client.gui.components.EditBox policeField(String hintKey, int maxLength) {
        net.minecraft.client.gui.components.EditBox box =
                new net.minecraft.client.gui.components.EditBox(font, 0, 0, 10, 10, Component.translatable(hintKey));
        box.setMaxLength(maxLength);
        box.setBordered(false);
        box.setTextColor(0xFF1A1A1A);
        addWidget(box);
        return box;
    }

    private net.minecraft.client.gui.components.EditBox[] policeFields() {
        return new net.minecraft.client.gui.components.EditBox[]{
                policeNameBox, policeHeadBox, policePrizeBox, policeReasonBox};
    }

    /** Affiche uniquement le champ texte de l'écran courant. */
    private void updateWidgets() {
        // The settings scroll is kept only while moving between SETTINGS and RAOULL_MICRO. Any
        // other screen resets it.
        if (app != App.SETTINGS && app != App.RAOULL_MICRO) { settingsScroll = 0; }
        // This is called on every widget update with whether RAOULL_MICRO is the current screen,
        // so leaving that screen always passes false.
        fr.zenvozo.rphone.raoull.client.VoixRaoull.tester(app == App.RAOULL_MICRO);
        boolean conv = app == App.CONVERSATION;
        boolean settings = app == App.SETTINGS;
        boolean group = app == App.NEW_GROUP;
        messageBox.setVisible(conv);
        messageBox.setEditable(conv);
        // The caption box is shown only while typing. Otherwise the review screen keeps it hidden
        // even though app is REVIEW.
        boolean review = app == App.REVIEW && reviewTyping;
        reviewCaptionBox.setVisible(review);
        reviewCaptionBox.setEditable(review);
        // Focus EXCLUSIF sur la légende tant qu'on écrit : les frappes ne vont que dans ce champ.
        if (review) {
            setFocused(reviewCaptionBox);
            return;
        }
        boolean attach = app == App.ATTACH;
        attachUrlBox.setVisible(attach);
        attachUrlBox.setEditable(attach);
        if (attach) {
            setFocused(attachUrlBox);       // focus limité au champ URL
            return;
        }
        boolean hacking = app == App.HACKER && hackTyping;
        hackBox.setVisible(hacking);
        hackBox.setEditable(hacking);
        // The terminal clears focus when the player is not typing. Like the two cases above, it
        // returns before the boxes handled below are updated.
        if (app == App.HACKER) {
            // Terminal : focus sur le champ seulement pendant la saisie.
            setFocused(hacking ? hackBox : null);
            return;
        }
        boolean newProfile = app == App.NEW_PROFILE;
        boolean addContact = app == App.ADD_CONTACT;
        profileNameBox.setVisible(newProfile);
        profileNameBox.setEditable(newProfile);
        profileNumberBox.setVisible(newProfile);
        profileNumberBox.setEditable(newProfile);
        addNumberBox.setVisible(addContact);
        addNumberBox.setEditable(addContact);
        addNameBox.setVisible(addContact);
        addNameBox.setEditable(addContact);
        // En écriture, on donne le focus au premier champ. On n'écrase pas un focus légitime
        // (second champ du formulaire, après un Tab).
        if ((newProfile || addContact)
                && !(getFocused() instanceof net.minecraft.client.gui.components.EditBox fb
                     && fb.isVisible())) {
            // Visibility was already updated above, so a box from the previous screen is now
            // hidden and does not keep focus. Only a visible box, such as the second field after
            // Tab, is left focused.
            setFocused(newProfile ? profileNameBox : addNumberBox);
        }
        boolean chats = app == App.CHATS;
        searchBox.setVisible(chats);
        searchBox.setEditable(chats);
        // setValue fires the responder set in init, which zeroes scroll. The chat list and the
        // conversation use that same field.
        if (!chats) searchBox.setValue("");
        nameBox.setVisible(false); nameBox.setEditable(false);
        ingameBox.setVisible(settings); ingameBox.setEditable(settings);
        boolean tweeting = app == App.TALCRAFT && myTalcraftHandle() != null;
        tweetBox.setVisible(tweeting);
        tweetBox.setEditable(tweeting);
        // && binds tighter than ||, so this means TALCRAFT_HANDLE, or TALCRAFT when no handle is
        // set yet. In TALCRAFT exactly one of tweetBox and handleBox is shown.
        boolean handling = app == App.TALCRAFT_HANDLE
                || app == App.TALCRAFT && myTalcraftHandle() == null;
        handleBox.setVisible(handling);
        handleBox.setEditable(handling);
        boolean rename = app == App.RENAME_GROUP;
        groupNameBox.setVisible(group || rename);
        groupNameBox.setEditable(group || rename);
        // A pending prompt counts as modal on any screen that reaches this point, not only SKIN.
        // skinBox and skinNameBox share the same position and are never visible together, because
        // skin requires !skinModal.
        boolean skinModal = (app == App.SKIN && skinPending != null) || promptKind != null;
        boolean skin = app == App.SKIN && !skinModal;
        skinBox.setVisible(skin);
        skinBox.setEditable(skin);
        skinNameBox.setVisible(skinModal);
        skinNameBox.setEditable(skinModal);
        boolean policeForm = app == App.POLICE_NEW;
        for (net.minecraft.client.gui.components.EditBox b : policeFields()) {
            b.setVisible(policeForm);
            b.setEditable(policeForm);
        }
        if (policeForm) {
            // Focus sur le premier champ, sans écraser un champ visible déjà actif.
            if (!(getFocused() instanceof net.minecraft.client.gui.components.EditBox fb
                    && fb.isVisible())) {
                setFocused(policeNameBox);
            }
            return;
        }
        if (newProfile || addContact) {
            return;
        }
        // The first matching screen wins, in the order listed. The chat list focuses nothing, even
        // though its search box is visible.
        setFocused(conv ? messageBox : chats ? null : settings ? ingameBox : (group || rename) ? groupNameBox
                : tweeting ? tweetBox : handling ? handleBox
                : skinModal ? skinNameBox : skin ? skinBox : null);
        // Each box's own focused flag is then set to agree with the choice above.
        messageBox.setFocused(conv);
        nameBox.setFocused(false);
        ingameBox.setFocused(settings);
        groupNameBox.setFocused(group || rename);
        tweetBox.setFocused(tweeting);
        handleBox.setFocused(handling);
        skinBox.setFocused(skin);
        skinNameBox.setFocused(skinModal);
    }

}
