package fr.zenvozo.rphone.client;
import fr.zenvozo.rphone.RpConfig;
import fr.zenvozo.rphone.net.C2SPhoneAction;
import fr.zenvozo.rphone.net.Net;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import fr.zenvozo.rphone.RPhone;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.fml.ModList;
import fr.zenvozo.rphone.net.C2SSetName;
import fr.zenvozo.rphone.net.S2CConversation;
import java.io.File;
import java.util.UUID;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import fr.zenvozo.rphone.net.C2SRequestConversation;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import com.mojang.blaze3d.platform.NativeImage;
import java.io.FileInputStream;
import net.minecraft.client.renderer.texture.DynamicTexture;
import fr.zenvozo.rphone.net.C2SHack;
import fr.zenvozo.rphone.net.C2SProfile;
import fr.zenvozo.rphone.net.S2CProfileLookup;
import fr.zenvozo.rphone.net.C2SSendMessage;
import java.text.SimpleDateFormat;
import java.util.Date;
import fr.zenvozo.rphone.net.C2SSetSkin;
import fr.zenvozo.rphone.net.C2SSkinPreset;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import fr.zenvozo.rphone.net.C2SPolice;
import fr.zenvozo.rphone.net.S2CPolice;
import fr.zenvozo.rphone.net.C2SLove;
import fr.zenvozo.rphone.raoull.client.VoixRaoull;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.world.level.GameType;
import fr.zenvozo.rphone.net.C2SCallAction;
import fr.zenvozo.rphone.net.C2SClearConversation;
import fr.zenvozo.rphone.net.C2SCreateGroup;
import fr.zenvozo.rphone.net.C2SDeleteMessage;
import fr.zenvozo.rphone.net.C2SDeleteTweet;
import fr.zenvozo.rphone.net.C2SGroupMember;
import fr.zenvozo.rphone.net.C2SHideChat;
import fr.zenvozo.rphone.net.C2SRenameGroup;
import fr.zenvozo.rphone.net.C2SRequestImage;
import fr.zenvozo.rphone.net.C2STaxi;
import fr.zenvozo.rphone.net.C2STeleport;
import java.util.Random;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;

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
    private String editingProfile = null;
    public boolean isConversationOpen(String key)
    {
        // key must not be null. A null conversationKey simply reads as not open.
        return app == App.CONVERSATION && key.equals(conversationKey);
    }

    private void showToast(String key)
    {
        // Translated when shown so the toast follows the player's language.
        this.toast = Component.translatable(key).getString();
        // Resetting toastAt restarts the full 2.2 s window, even if a toast is already showing.
        this.toastAt = System.currentTimeMillis();
    }

    /** No blurred background behind the phone. */
    @Override
    protected void renderBlurredBackground(float partialTick)
    {
        // no-op — don't blur the world
    }

    // Mouse coords are in un-zoomed screen space but everything below is drawn in zoomed (pose)
    // space, so the mouse is mapped into that space and every hit test stays consistent.
    @Override
    public void render(GuiGraphics g, int rawMouseX, int rawMouseY, float partialTick) {
        updateLayout();

        boolean toggled = RpConfig.PHONE_RIGHT.get();
        // The world is darkened only when PHONE_RIGHT is off.
        if (!toggled) g.fill(0, 0, this.width, this.height, 0x90101010);

        // Dividing by UI_ZOOM puts the mouse in the same space as the drawing. At zoom 1.5, a raw
        // x of 300 becomes 200.
        int mouseX = Math.round(rawMouseX / UI_ZOOM);
        int mouseY = Math.round(rawMouseY / UI_ZOOM);

        // The slide-up runs for 160 ms with a cubic ease-out. The offset starts at vh() - top and
        // falls to 0. At 80 ms, t = 0.5 and eased = 0.875, so the phone is still 12.5% of that
        // distance below its resting place.
        float t = Math.min(1f, (System.currentTimeMillis() - openAnimStart) / 160f);
        float eased = 1f - (1f - t) * (1f - t) * (1f - t);
        float anim = (1f - eased) * (vh() - top);

        // Scale is applied before translate, so the slide offset is in zoomed units.
        g.pose().pushPose();
        g.pose().scale(UI_ZOOM, UI_ZOOM, 1f);
        g.pose().translate(0f, anim, 0f);

        // 1. Chassis
        g.blit(TEX_PHONE, left, top, phoneW(), phoneH(), 0f, 0f, 127, 229, 127, 229);

        // Non-default screen colour: re-fill the screen well (square texture corners -> rounded).
        if (PhoneTheme.screenIndex() != 0) {
            // The corner radius grows with scale so the rounded well keeps the same shape at any
            // size.
            themeRoundedFill(g, sx(), sy(), sw(), sh(), 2 * scale, PhoneTheme.screen());
        }

        // 2. Title bar (always at the top of the screen) + the side button
        drawTitleBar(g, mouseX, mouseY);
        drawSideButton(g, mouseX, mouseY);

        // 3. The content of the currently open app
        // Settings is clipped to the screen well.
        int cx0 = sx(), cy0 = cy(), cx1 = sx() + sw(), cy1 = cy() + ch();
        switch (app)
        {
            case HOME -> renderHome(g, mouseX, mouseY);
            case CHATS -> renderChats(g, mouseX, mouseY, partialTick);
            case CONVERSATION -> renderConversation(g, mouseX, mouseY, partialTick);
            case CONTACTS_CALL -> renderCallContacts(g, mouseX, mouseY);
            case NEW_GROUP -> renderNewGroup(g, mouseX, mouseY, partialTick);
            // Scissoring is turned off straight after Settings, so the cracks, toast and widgets
            // drawn later are not clipped.
            case SETTINGS -> { scissorZ(g, cx0, cy0, cx1, cy1); renderSettings(g, mouseX, mouseY, partialTick); g.disableScissor(); }
            case SKIN -> renderSkin(g, mouseX, mouseY, partialTick);
            case GPS -> renderGps(g, mouseX, mouseY);
            // pickMode is forced off every frame while in GALLERY. Picking only goes through
            // PICK_IMAGE.
            case GALLERY -> { gallery.pickMode = false; gallery.render(g, font, sx(), cy(), sw(), ch(), mouseX, mouseY); }
            case PICK_IMAGE -> renderPickImage(g, mouseX, mouseY);
            case VIEW_IMAGE -> renderViewImage(g);
            case NAMES_LIST -> renderNamesList(g, mouseX, mouseY);
            case PICK_NAME -> renderPickName(g, mouseX, mouseY);
            case HELP -> renderHelp(g);
            case THEME -> renderTheme(g, mouseX, mouseY);
            case RENAME_GROUP -> renderRenameGroup(g, mouseX, mouseY, partialTick);
            case SHOP -> renderShop(g, mouseX, mouseY);
            case SHOP_PRODUCT -> renderShopProduct(g, mouseX, mouseY);
            case SHOP_IMAGE -> renderShopImage(g, mouseX, mouseY);
            case INSTA -> renderInsta(g, mouseX, mouseY);
            case INSTA_IMAGE -> renderInstaImage(g, mouseX, mouseY);
            case TALCRAFT -> renderTalcraft(g, mouseX, mouseY);
            case TALCRAFT_HANDLE -> renderTalcraftHandle(g, mouseX, mouseY);
            case LOVE -> renderLove(g, mouseX, mouseY, partialTick);
            case LOVE_PROFILE -> renderLoveProfile(g, mouseX, mouseY, partialTick);
            case LOVE_MATCHES -> renderLoveMatches(g, mouseX, mouseY);
            case MSG_PROFILE -> renderMsgProfile(g, mouseX, mouseY, partialTick);
            case POLICE -> renderPolice(g, mouseX, mouseY, partialTick);
            case POLICE_SHEET -> renderPoliceSheet(g, mouseX, mouseY, partialTick);
            case POLICE_NEW -> renderPoliceNew(g, mouseX, mouseY, partialTick);
            case TORCH -> renderTorch(g, mouseX, mouseY);
            case TAXI -> renderTaxi(g, mouseX, mouseY);
            case RAOULL_MICRO -> renderRaoullMicro(g, mouseX, mouseY);
            case NEW_PROFILE -> renderNewProfile(g, mouseX, mouseY, partialTick);
            case ADD_CONTACT -> renderAddContact(g, mouseX, mouseY, partialTick);
            case REVIEW -> renderReview(g, mouseX, mouseY, partialTick);
            case IDENTITY -> renderIdentity(g, mouseX, mouseY);
            case ATTACH -> renderAttach(g, mouseX, mouseY, partialTick);
            case HACKER -> renderHacker(g, mouseX, mouseY, partialTick);
            case CHAT_OPTIONS -> renderChatOptions(g, mouseX, mouseY);
        }

        // These come after the app content so they draw on top of every app. Everything stays
        // inside the pushed pose until popPose.
        renderCracks(g, mouseX, mouseY);
        renderToast(g);

        // Widgets added to the screen are drawn in the same zoomed space.
        for (Renderable r : this.renderables) r.render(g, mouseX, mouseY, partialTick);
        g.pose().popPose();
    }

    /** The in-game day clock (Minecraft's time, shifted so day starts at 06:00). */
    static String minecraftTime()
    {
        Minecraft mc = Minecraft.getInstance();
        // Day ticks wrap at 24000. With no level loaded, the clock shows 06:00.
        long day = mc.level == null ? 0 : (mc.level.getDayTime() % 24000L);
        // Tick 0 is 06:00, so 6 hours are added and wrapped at 24. Tick 18000 is 00:00, and tick
        // 6500 is 12:30.
        int hours = (int) ((day / 1000L + 6L) % 24L);
        int minutes = (int) ((day % 1000L) * 60L / 1000L);
        return String.format("%02d:%02d", hours, minutes);
    }

    /** A solid rectangle with the given corner radius (stair corners). */
    private static void themeRoundedFill(GuiGraphics g, int x, int y, int w, int h, int radius, int color)
    {
        // The first two fills cross and leave a radius-sized notch at each corner. The third fill,
        // inset by radius / 2, fills half of each notch, so the corner becomes a two-step stair.
        // With radius 4, the outer 2x2 pixels of each corner stay empty.
        g.fill(x + radius, y, x + w - radius, y + h, color);
        g.fill(x, y + radius, x + w, y + h - radius, color);
        g.fill(x + radius / 2, y + radius / 2, x + w - radius / 2, y + h - radius / 2, color);
    }

    /** Title bar: title (centre), profile name on the home screen (left), battery (right), and the bar buttons. */
    private void drawTitleBar(GuiGraphics g, int mouseX, int mouseY)
    {
        // default header uses the scalable texture; any theme bar is tinted flat (stair corners).
        if (PhoneTheme.barIndex() == 0) {
            g.blit(TEX_HEADER, sx(), sy(), sw(), barH(), 0f, 0f, 114, 18, 114, 18);
        } else {
            // The shadow band is a sixth of the bar height, but never under 2 px.
            int shade = Math.max(2, barH() / 6);
            int r = 2 * scale;
            // Only the top corners are stepped, using r and r / 2, because the bar's bottom edge
            // meets the content.
            g.fill(sx() + r, sy(), sx() + sw() - r, sy() + r, PhoneTheme.bar());
            g.fill(sx() + r / 2, sy() + r / 2, sx() + sw() - r / 2, sy() + r, PhoneTheme.bar());
            g.fill(sx(), sy() + r, sx() + sw(), sy() + barH(), PhoneTheme.bar());
            g.fill(sx(), sy() + barH() - shade, sx() + sw(), sy() + barH(), PhoneTheme.barShadow()); // bar shadow
        }
        // Light bars get dark text, and every other bar gets white text.
        int textColor = PhoneTheme.barIsLight() ? 0xFF4A3A0F : 0xFFFFFFFF;
        int ty = sy() + (barH() - font.lineHeight) / 2;

        Component title = switch (app) {
            case HOME -> Component.literal(minecraftTime());
            case CHATS -> Component.translatable("rphone.app.messages");
            case CONVERSATION -> Component.literal(conversationKey == null ? ""
                    : trim(ClientPhone.chatName(conversationKey), sw() - 80));
            case CONTACTS_CALL -> Component.translatable("rphone.app.phone");
            case NEW_GROUP -> Component.translatable("rphone.group.new");
            case SETTINGS -> Component.translatable("rphone.app.settings");
            case SKIN -> Component.translatable("rphone.skin.title");
            case GPS -> Component.translatable("rphone.app.gps");
            case GALLERY -> Component.translatable("rphone.app.gallery");
            case PICK_IMAGE -> Component.translatable("rphone.msg.pick");
            case VIEW_IMAGE -> Component.translatable("rphone.msg.photo");
            case NAMES_LIST -> Component.translatable("rphone.names.title");
            case PICK_NAME -> Component.translatable("rphone.settings.pick_name");
            case HELP -> Component.translatable("rphone.help.title");
            case THEME -> Component.translatable("rphone.settings.theme");
            case RENAME_GROUP -> Component.translatable("rphone.group.rename");
            case SHOP, SHOP_PRODUCT, SHOP_IMAGE -> Component.literal("AWARIZ & TALCADO");
            case INSTA, INSTA_IMAGE -> Component.literal("Instagram");
            case TALCRAFT, TALCRAFT_HANDLE -> Component.literal("TalcTweet");
            case LOVE -> Component.literal("TalcLove");
            case LOVE_PROFILE -> Component.translatable("rphone.love.myprofile");
            case LOVE_MATCHES -> Component.translatable("rphone.love.matches");
            case MSG_PROFILE -> Component.translatable("rphone.msg.profile");
            case POLICE, POLICE_SHEET -> Component.literal("Commissariat");
            case POLICE_NEW -> Component.translatable("rphone.police.new_title");
            case TORCH -> Component.literal("Torche");
            case TAXI -> Component.literal("Taxi");
            case HOLO -> Component.literal("Holo");
            case RAOULL_MICRO -> Component.translatable("rphone.micro.title");
            case NEW_PROFILE -> Component.translatable(editingProfile == null ? "rphone.profile.new_title" : "rphone.profile.edit_title");
            case ADD_CONTACT -> Component.translatable("rphone.profile.add_title");
            case REVIEW -> Component.translatable("rphone.review.title");
            case IDENTITY -> Component.translatable("rphone.identity.title");
            case ATTACH -> Component.translatable("rphone.attach.title");
            case HACKER -> Component.literal("");
            case CHAT_OPTIONS -> Component.translatable("rphone.chatopt.title");
        };
        // Centred title, no shadow so it stays crisp on every header colour.
        noShadowCentered(g, font, title, sx() + sw() / 2, ty, textColor);

        // Home screen: profile name on the left; the battery icon goes on the right.
        if (app == App.HOME) {
            // phone owner's profile name on the left of the home header.
            String me = ClientPhone.myRpName();
            Minecraft mcc = Minecraft.getInstance();
            // A blank profile name falls back to the account name, but only when a player exists.
            if (me.isBlank() && mcc.player != null) me = mcc.player.getGameProfile().getName();
            // This keeps the name clear of the centred title with 12 px to spare.
            int maxW = sw() / 2 - font.width(title) / 2 - 12; // clear the centred title
            g.drawString(font, trim(me, maxW), sx() + 7, ty, textColor, false);
        }

        // Battery level follows the player's food level.
        Player mp = Minecraft.getInstance().player;
        // Food level runs from 0 to 20, so it maps to 0–100%. With no player, the battery shows
        // full.
        int bat = mp == null ? 100 : (int) (mp.getFoodData().getFoodLevel() / 20f * 100f);
        int batX = sx() + sw() - 20;   // far right
        int batY = sy() + barH() / 2 - 3;
        g.fill(batX, batY, batX + 11, batY + 7, textColor);
        g.fill(batX + 11, batY + 2, batX + 12, batY + 5, textColor); // nub
        g.fill(batX + 1, batY + 1, batX + 10, batY + 6, 0xFFFFF4BC); // inside
        // The battery's inner width is 9 pixels. Food 17 gives 85%, and round(7.65) gives 8
        // segments. At least one segment is always drawn, even at 0 food.
        int segs = Math.max(1, Math.round(9 * bat / 100f));
        // The battery turns red at 20% or below, which is a food level of 4 or less.
        int fillColor = bat <= 20 ? 0xFFD9544E : 0xFF56B85F;
        g.fill(batX + 1, batY + 1, batX + 1 + segs, batY + 6, fillColor);

        // A "back" button (except on the home screen)
        if (app != App.HOME)
        {
            int[] r = backRect();
            boolean hover = inRect(mouseX, mouseY, r);
            g.blit(hover ? TEX_BACK_H : TEX_BACK, r[0], r[1], r[2], r[3], 0f, 0f, 27, 12, 27, 12);
        }
        // Only conversation keys starting with "g:" get the rename pencil.
        if (app == App.CONVERSATION && conversationKey != null && conversationKey.startsWith("g:")) {
            int[] r = renameRect();
            boolean hover = inRect(mouseX, mouseY, r);
            g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], hover ? 0xFF53AFBA : 0x66336566);
            noShadowCentered(g, font, "\u270E", r[0] + r[2] / 2, r[1] + 2, 0xFFFFFFFF);
        }
        if (app == App.CONVERSATION) {
            int[] r = clearConvRect();
            boolean hover = inRect(mouseX, mouseY, r);
            // The clear button stays red for 3 seconds after clearConvClickAt.
            boolean armed = System.currentTimeMillis() - clearConvClickAt < 3000L;
            g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], armed ? 0xFFD9544E : hover ? 0xFFB33F3A : 0x60902020);
            noShadowCentered(g, font, "\u00D7", r[0] + r[2] / 2, r[1] + 2, 0xFFFFFFFF);
        }
    }

    /** Pencil button on an open conversation, to rename a group chat. */
    private int[] renameRect()
    {
        // This sits 15 px left of the clear button, which is 12 wide, leaving a 3 px gap.
        return new int[]{sx() + sw() - 51, sy() + (barH() - 12) / 2, 12, 12};
    }

    /** Area over the conversation title in the title bar. */
    private int[] convTitleRect()
    {
        // The title area spans from just right of the back button to 3 px left of the rename
        // button, which sits at sw - 51. The three bar buttons and this area never overlap.
        return new int[]{sx() + 36, sy(), sw() - 36 - 54, barH()};
    }

    private long chatOptConfirmAt = 0;

    private int[] chatOptMeRect() { return new int[]{sx() + 12, cy() + 62, sw() - 24, 22}; }
    private int[] chatOptAllRect() { return new int[]{sx() + 12, cy() + 92, sw() - 24, 22}; }
    private int[] chatOptCancelRect() { return new int[]{sx() + 12, cy() + 130, sw() - 24, 18}; }

    /** The chat options: a "me" action, an "all" action that asks for confirmation, and cancel. */
    private void renderChatOptions(GuiGraphics g, int mouseX, int mouseY)
    {
        String who = conversationKey == null ? "" : ClientPhone.chatName(conversationKey);
        boldCentered(g, trim(who, sw() - 16), sx() + sw() / 2, cy() + 12, 0xFF2E4A4A);
        noShadowCentered(g, font, Component.translatable("rphone.chatopt.hint"), sx() + sw() / 2, cy() + 30, 0xFF6E8A8C);

        int[] me = chatOptMeRect();
        int[] all = chatOptAllRect();
        int[] cancel = chatOptCancelRect();
        // The "all" button shows its confirm label and darker red for 3 seconds after
        // chatOptConfirmAt.
        boolean confirming = System.currentTimeMillis() - chatOptConfirmAt < 3000L;

        drawButton(g, me, Component.translatable("rphone.chatopt.me").getString(), 0xFF4EA8E8, inRect(mouseX, mouseY, me));
        drawButton(g, all, Component.translatable(confirming ? "rphone.chatopt.all_confirm" : "rphone.chatopt.all").getString(),
                confirming ? 0xFFB83A33 : 0xFFE8524A, inRect(mouseX, mouseY, all));
        drawButton(g, cancel, Component.translatable("rphone.chatopt.cancel").getString(), 0xFF8C95A8, inRect(mouseX, mouseY, cancel));

        noShadowCentered(g, font, Component.translatable("rphone.chatopt.note_me"), sx() + sw() / 2, cy() + 160, 0xFF6E8A8C);
        noShadowCentered(g, font, Component.translatable("rphone.chatopt.note_all"), sx() + sw() / 2, cy() + 170, 0xFF6E8A8C);
    }

    /** Lightened variant of a colour, used as the button's hover state. */
    private static int lighten(int c)
    {
        // Each colour channel is raised by 30 and capped at 255, and alpha is kept. 0xFF4EA8E8
        // becomes 0xFF6CC6FF.
        int r = Math.min(255, ((c >> 16) & 0xFF) + 30);
        int gg = Math.min(255, ((c >> 8) & 0xFF) + 30);
        int b = Math.min(255, (c & 0xFF) + 30);
        return (c & 0xFF000000) | (r << 16) | (gg << 8) | b;
    }

    /** A solid-colour button: a drop shadow, the rounded body, and centered white bold text. */
    private void drawButton(GuiGraphics g, int[] r, String label, int color, boolean hover)
    {
        int fill = hover ? lighten(color) : color;
        // The shadow is drawn one pixel lower and the body one pixel shorter. The shadow therefore
        // shows as a dark strip under the body.
        themeRoundedFill(g, r[0], r[1] + 1, r[2], r[3], 3, 0x40000000);
        themeRoundedFill(g, r[0], r[1], r[2], r[3] - 1, 3, fill);
        // This centres an 8 px glyph height in the button, then lifts it by one pixel.
        boldCentered(g, trim(label, r[2] - 10), r[0] + r[2] / 2, r[1] + (r[3] - 8) / 2 - 1, 0xFFFFFFFF);
    }

    /** The clear-conversation button on an open conversation. */
    private int[] clearConvRect()
    {
        return new int[]{sx() + sw() - 36, sy() + (barH() - 12) / 2, 12, 12};
    }

    /** The generic "back" button at the left of the title bar, sized with the scale. */
    private int[] backRect()
    {
        // At scale 2, the back button is 32x14 and is centred vertically in the bar.
        int w = 22 + 5 * scale;
        int h = 10 + 2 * scale;
        return new int[]{sx() + 5, sy() + (barH() - h) / 2, w, h};
    }

    /** Short message popup near the bottom of the screen, fading out. */
    private void renderToast(GuiGraphics g)
    {
        long elapsed = System.currentTimeMillis() - toastAt;
        // A toast that was never shown has toastAt 0. Its elapsed time is huge, so nothing is
        // drawn.
        if (toast.isEmpty() || elapsed > 2200L) return;
        // The toast stays fully opaque for 1.7 s, then fades out linearly over 0.5 s. At 1950 ms,
        // alpha is 255 * 250 / 500 = 127.
        int alpha = Mth.clamp(elapsed > 1700 ? (int) (255 * (2200 - elapsed) / 500f) : 255, 0, 255);
        int w = font.width(toast) + 14;
        int x = sx() + (sw() - w) / 2;
        int y = sy() + sh() - 24;
        // The background alpha is 200/255 of the text alpha, so a fully visible toast has a
        // backdrop alpha of 200. The shift binds after the multiply and divide.
        g.fill(x, y, x + w, y + 15, (alpha * 200 / 255 << 24) | 0x2E4A4A);
        noShadowCentered(g, font, toast, sx() + sw() / 2, y + 4, (alpha << 24) | 0xFFFFFF);
    }

    /** One home-screen app icon. {@code camera} marks the camera icon, which has no screen of its own. */
    private record Slot(App target, boolean camera, String labelKey, ResourceLocation icon, ResourceLocation iconHover) {}

    /** First home page icons. */
    private final Slot[] slots = {
            new Slot(App.CHATS, false, "rphone.app.messages", ICON_MESSAGES, ICON_MESSAGES_H),
            new Slot(App.CONTACTS_CALL, false, "rphone.app.phone", ICON_CALL, ICON_CALL_H),
            new Slot(App.GPS, false, "rphone.app.gps", ICON_GPS, ICON_GPS_H),
            new Slot(App.TAXI, false, "rphone.app.taxi", ICON_TAXI, ICON_TAXI_H),
            new Slot(App.HOME, true, "rphone.app.camera", ICON_PHOTO, ICON_PHOTO_H),
            new Slot(App.GALLERY, false, "rphone.app.gallery", ICON_ALBUM, ICON_ALBUM_H),
            new Slot(App.SHOP, false, "rphone.app.web", ICON_WEB, ICON_WEB_H),
            new Slot(App.SETTINGS, false, "rphone.app.settings", ICON_SETTINGS, ICON_SETTINGS_H)};
    /** Second home page icons. */
    private final Slot[] slots2 = pageDeux();
    private static final int HOME_PAGES = 2;
    private static final int SHOP_HEADER = 26;
    private static final int SHOP_BOTTOM = 16;

    /**
     * Page 2 de l'accueil : les petites applis du téléphone. L'appli Holo
     * n'apparaît que si le mod holoyoan est chargé.
     */
    private static Slot[] pageDeux() {
        List<Slot> l = new ArrayList<>(List.of(
                new Slot(App.TALCRAFT, false, "rphone.app.talcraft", ICON_TALCRAFT, ICON_TALCRAFT_H),
                new Slot(App.LOVE, false, "rphone.app.love", ICON_LOVE, ICON_LOVE_H),
                new Slot(App.POLICE, false, "rphone.app.police", ICON_POLICE, ICON_POLICE_H),
                new Slot(App.TORCH, false, "rphone.app.torch", ICON_TORCH, ICON_TORCH_H)));
        // The Holo slot is only added when the holoyoan mod is loaded. Without it page 2 holds
        // four slots.
        if (ModList.get().isLoaded("holoyoan")) {
            l.add(new Slot(App.HOLO, false, "rphone.app.holo", ICON_HOLO, ICON_HOLO_H));
        }
        return l.toArray(new Slot[0]);
    }

    /** Ouvre l'appli Holo par réflexion, sans dépendance directe au mod. */
    private void ouvrirHolo() {
        // The phone closes before the call, so it stays closed even when the reflective call
        // fails.
        onClose();
        try {
            // The method is static and takes no arguments, hence invoke(null). Catching Throwable
            // also covers a missing class or method, linkage errors and exceptions thrown inside
            // appeler.
            Class.forName("fr.zenvozo.holoyoan.api.HoloApi").getMethod("appeler").invoke(null);
        } catch (Throwable t) {
            RPhone.LOGGER.warn("RPhone : appli Holo impossible ({})", t.toString());
            Player p = Minecraft.getInstance().player;
            // Passing true shows the message above the hotbar instead of in chat.
            if (p != null) p.displayClientMessage(Component.translatable("rphone.holo.absent"), true);
        }
    }

    private Slot[] pageSlots() {
        // Any homePage other than 0 shows page 2.
        return homePage == 0 ? slots : slots2;
    }

    private void renderHome(GuiGraphics g, int mouseX, int mouseY) {
        Slot[] page = pageSlots();
        for (int i = 0; i < page.length; i++) {
            int[] r = slotRect(i);
            boolean hover = inRect(mouseX, mouseY, r);
            // Image d'origine, centrée dans la case (sans fond, sans bordure).
            int iconSize = Math.min(r[2] - 4, r[3] - 11);
            int ix = r[0] + (r[2] - iconSize) / 2;
            int iy = r[1];
            // The whole 56x56 source texture is scaled to iconSize.
            g.blit(hover ? page[i].iconHover() : page[i].icon(), ix, iy, iconSize, iconSize,
                    0.0F, 0.0F, 56, 56, 56, 56);

            noShadowCentered(g, font, Component.translatable(page[i].labelKey()),
                    r[0] + r[2] / 2, iy + iconSize + 1, hover ? 0xFF2D6E78 : 0xFF336566);
            // Petite pastille « nombre de messages non lus » sur la première appli de la page 1.
            if (homePage == 0 && i == 0) {
                int unread = ClientPhone.totalUnread();
                // The badge sits in the icon's top-right corner.
                if (unread > 0) drawBadge(g, ix + iconSize - 10, iy + 2, unread);
            }
        }
        // Petits points de pagination : un par page, sous la grille.
        for (int i = 0; i < 2; i++) {
            int[] dot = pageDotRect(i);
            boolean on = (i == homePage);
            boolean dh = inRect(mouseX, mouseY, dot);
            int color = on ? 0xFF2D6E78 : (dh ? 0xFF7FB4BC : 0xFFA8C4C6);
            // A translucent copy one pixel lower acts as a shadow. The three fills that follow cut
            // the corners to round the dot.
            g.fill(dot[0] + 2, dot[1] + 1, dot[0] + dot[2] - 2, dot[1] + dot[3] + 1, 0x30000000);
            g.fill(dot[0] + 2, dot[1], dot[0] + dot[2] - 2, dot[1] + dot[3], color);
            g.fill(dot[0] + 1, dot[1] + 1, dot[0] + dot[2] - 1, dot[1] + dot[3] - 1, color);
            g.fill(dot[0], dot[1] + 2, dot[0] + dot[2], dot[1] + dot[3] - 2, color);
        }
    }

    private int[] pageDotRect(int i) {
        int size = 8;
        int gap = 8;
        int total = 2 * size + 1 * gap;
        // The dots are centred as one 24 px block (8 + 8 + 8). For example, sw() = 120 puts dot 0
        // at sx() + 48 and dot 1 at sx() + 64.
        int x = sx() + (sw() - total) / 2 + i * (size + gap);
        return new int[]{x, cy() + ch() - 12, size, size};
    }

    /** Mini-texte en faux gras (double tracé décalé). */
    private void boldText(GuiGraphics g, String text, int x, int y, int color) {
        g.drawString(font, text, x, y, color, false);
        g.drawString(font, text, x + 1, y, color, false);
    }

    private void boldCentered(GuiGraphics g, String text, int cx, int y, int color) {
        // +1 because the second pass is drawn one pixel to the right.
        int w = font.width(text) + 1;
        boldText(g, text, cx - w / 2, y, color);
    }

    /** Carte produit façon boutique : image carrée, nom et prix dessous. */
    private void drawShopCard(GuiGraphics g, ShopData.Product product, int cx, int cyy,
                              int cell, int imgH, boolean hover) {
        // The card height must match shopCardH(): two 9 px name lines start at imgH + 1 and the
        // price sits at imgH + 20.
        int h = imgH + 30;
        int bg = hover ? 0xFFEBEBED : 0xFFF2F2F4;
        g.fill(cx + 2, cyy, cx + cell - 2, cyy + h, bg);
        g.fill(cx, cyy + 2, cx + cell, cyy + h - 2, bg);
        g.fill(cx + 1, cyy + 1, cx + cell - 1, cyy + h - 1, bg);

        ResourceLocation tex = ShopImages.get(product.imageUrl());
        if (tex != null) {
            // The image is a square of side imgH - 4, centred horizontally. The source is read as
            // a 300x300 texture.
            g.blit(tex, cx + (cell - (imgH - 4)) / 2, cyy + 2, imgH - 4, imgH - 4,
                    0.0F, 0.0F, 300, 300, 300, 300);
        }
        List<FormattedCharSequence> name = font.split(Component.literal(product.title()), cell - 8);
        int ty = cyy + imgH + 1;
        // At most two lines of the title are drawn. Any further wrapped lines are dropped.
        for (int i = 0; i < Math.min(2, name.size()); i++) {
            g.drawString(font, name.get(i), cx + 4, ty, 0xFF111111, false);
            ty += 9;
        }
        boldText(g, product.price(), cx + 4, cyy + imgH + 20, 0xFF111111);
    }

    private int shopCellW() {
        // This leaves a 6 px left margin, a 4 px column gap and room on the right for the
        // scrollbar. For example, sw() = 130 gives (130 - 22) / 2 = 54.
        return (sw() - 12 - 4 - 6) / 2;
    }

    private int shopCardH() {
        // Must stay equal to the card height in drawShopCard (imgH + 30, with imgH = cell - 8).
        return shopCellW() - 8 + 30;
    }

    /** Petite pilule noire. */
    private void drawShopPill(GuiGraphics g, int[] r, String label, boolean hover) {
        int bg = hover ? 0xFF333333 : 0xFF111111;
        g.fill(r[0] + 2, r[1], r[0] + r[2] - 2, r[1] + r[3], bg);
        g.fill(r[0], r[1] + 2, r[0] + r[2], r[1] + r[3] - 2, bg);
        g.fill(r[0] + 1, r[1] + 1, r[0] + r[2] - 1, r[1] + r[3] - 1, bg);
        noShadowCentered(g, font, Component.literal(label),
                r[0] + r[2] / 2, r[1] + (r[3] - 8) / 2 + 1, 0xFFFFFFFF);
    }

    private int[] sectionPillRect(int top) {
        int pw = font.width("Tout afficher") + 9;
        return new int[]{sx() + sw() - pw - 9, top, pw, 13};
    }

    private record ShopSection(String title, int tab, List<ShopData.Product> items) {}

    /**
     * Sections d'accueil : meilleures ventes, nouvelle collection, puis les
     * posters.
     */
    private List<ShopSection> shopSections() {
        List<ShopSection> sections = new ArrayList<>();
        List<ShopData.Product> all = ShopData.products();
        List<String> tabs = ShopData.tabs();
        if (all.isEmpty()) return sections;
        // The "Tout afficher" pill of the best-sellers section leads to the last tab.
        sections.add(new ShopSection("MEILLEURES VENTES", tabs.size() - 1,
                all.subList(0, Math.min(4, all.size()))));
        // Shows products 4 to 7 when there are more than four products, otherwise the same first
        // four as above. For example, 6 products give items 4 and 5, and 3 products give items 0
        // to 2.
        sections.add(new ShopSection("NOUVELLE COLLECTION", 0,
                all.subList(0, Math.min(8, all.size())).size() > 4
                        ? all.subList(4, Math.min(8, all.size()))
                        : all.subList(0, Math.min(4, all.size()))));
        // The first and last tabs are skipped. Every other tab whose name contains "poster" adds
        // its own section.
        for (int i = 1; i < tabs.size() - 1; i++) {
            if (tabs.get(i).toLowerCase(Locale.ROOT).contains("poster")) {
                List<ShopData.Product> posters = ShopData.forTab(i);
                sections.add(new ShopSection("LES POSTERS", i,
                        posters.subList(0, Math.min(4, posters.size()))));
            }
        }
        return sections;
    }

    private static final String[][] SHOP_FOOTER = {
            {"PRODUCTION A LA DEMANDE",
                    "Nos produits sont imprimes uniquement a la demande, ce qui signifie pas de stock inutile et une production plus responsable en limitant le gaspillage."},
            {"LIVRAISON OFFERTE DES 85 EUROS",
                    "Profitez de la livraison gratuite des 85 euros d'achat. Les delais de livraison sont estimes entre 1 a 3 semaines, en fonction de la destination."},
            {"PAIEMENT SECURISE",
                    "Nous utilisons un systeme de paiement securise pour garantir la protection de vos informations et assurer une transaction en toute confiance."}};

    private int shopFooterHeight() {
        int h = 10;
        for (String[] b : SHOP_FOOTER) {
            // Must match the footer loop in renderShopHome: 14 px for the title, 10 px per wrapped
            // line, then 10 px of gap.
            h += 14 + font.split(Component.literal(b[1]), sw() - 28).size() * 10 + 10;
        }
        return h;
    }

    private int shopHomeHeight() {
        // Must match the layout in renderShopHome. Each section reserves two card rows even when
        // it holds fewer than three items.
        int h = 4 + shopBannerH() + 6;
        int rows2 = shopCardH() * 2 + 6;
        for (ShopSection s : shopSections()) {
            h += 16 + rows2 + 10;
        }
        return h + shopFooterHeight();
    }

    private int shopGridHeight() {
        // Rounds up for an odd count. For example, 5 products give 3 rows.
        int rows = (ShopData.forTab(shopTab).size() + 1) / 2;
        // The 4 px top padding plus the 14 px title line, as in renderShopGrid.
        return 4 + 14 + rows * (shopCardH() + 4);
    }

    private int shopContentHeight() {
        return shopTab < 0 ? shopHomeHeight() : shopGridHeight();
    }

    /** Hauteur de la zone scrollable (entre l'en-tête et la barre du bas). */
    private int shopViewHeight() {
        // 26 px header and 16 px bottom bar.
        return ch() - 26 - 16;
    }

    /** Entrées du menu de navigation : page d'accueil + onglets du site. */
    private List<String> shopMenuEntries() {
        List<String> entries = new ArrayList<>();
        // "ACCUEIL" sits at index 0, so tab i is entry i + 1. renderShop relies on this offset.
        entries.add("ACCUEIL");
        for (String tab : ShopData.tabs()) {
            entries.add(tab.toUpperCase(Locale.ROOT));
        }
        return entries;
    }

    /** En-tête blanc fixe : burger à gauche, logo, loupe et panier. */
    private void drawShopHeader(GuiGraphics g, int mouseX, int mouseY) {
        int x = sx();
        int y = cy();
        int w = sw();
        g.fill(x, y, x + w, y + 26, 0xFFFFFFFF);
        g.fill(x, y + 25, x + w, y + 26, 0xFFE8E8E8);

        // Bouton menu (hamburger, ou croix quand le menu est ouvert).
        int[] burger = shopBurgerRect();
        boolean bHover = inRect(mouseX, mouseY, burger);
        int lineColor = bHover ? 0xFF666666 : 0xFF111111;
        if (shopMenuOpen) {
            // Croix : la barre du haut descend, celle du bas monte.
            for (int i = 0; i < 8; i++) {
                // Two diagonals of eight one-pixel squares form the cross inside the 12x11 button.
                g.fill(burger[0] + 2 + i, burger[1] + 1 + i,
                        burger[0] + 3 + i, burger[1] + 2 + i, lineColor);
                g.fill(burger[0] + 2 + i, burger[1] + 8 - i,
                        burger[0] + 3 + i, burger[1] + 9 - i, lineColor);
            }
        } else {
            for (int i = 0; i < 3; i++) {
                // Three 12 px bars, 4 px apart, fit inside the 11 px high button.
                g.fill(burger[0], burger[1] + 1 + i * 4, burger[0] + 12, burger[1] + 2 + i * 4, lineColor);
            }
        }

        // Logo sur deux lignes en faux gras, centré.
        boldCentered(g, "NORDEN &", x + w / 2, y + 3, 0xFF111111);
        boldCentered(g, "VALMO", x + w / 2, y + 13, 0xFFD41F1F);
        // Loupe.
        int sxx = x + w - 32;
        int syy = y + 8;
        g.fill(sxx, syy, sxx + 6, syy + 1, 0xFF111111);
        g.fill(sxx, syy + 5, sxx + 6, syy + 6, 0xFF111111);
        g.fill(sxx, syy, sxx + 1, syy + 6, 0xFF111111);
        g.fill(sxx + 5, syy, sxx + 6, syy + 6, 0xFF111111);
        g.fill(sxx + 6, syy + 6, sxx + 8, syy + 8, 0xFF111111);
        // Panier.
        int px = x + w - 18;
        int py = y + 8;
        // The white fill clears the cart body before its outline is drawn.
        g.fill(px, py + 2, px + 8, py + 9, 0xFFFFFFFF);
        g.fill(px, py + 2, px + 8, py + 3, 0xFF111111);
        g.fill(px, py + 8, px + 8, py + 9, 0xFF111111);
        g.fill(px, py + 2, px + 1, py + 9, 0xFF111111);
        g.fill(px + 7, py + 2, px + 8, py + 9, 0xFF111111);
        g.fill(px + 2, py, px + 3, py + 2, 0xFF111111);
        g.fill(px + 5, py, px + 6, py + 2, 0xFF111111);
    }

    /** Zone cliquable du bouton menu (croix quand le menu est ouvert). */
    private int[] shopBurgerRect() {
        return new int[]{sx() + 6, cy() + 8, 12, 11};
    }

    /**
     * Barre de navigateur fixe : onglet d'adresse de la boutique et onglet
     * Instagram.
     */
    private void drawShopBottomBar(GuiGraphics g, int mouseX, int mouseY) {
        int x = sx();
        int y = cy() + ch() - 16;
        int w = sw();
        g.fill(x, y, x + w, y + 16, 0xFFF1F1F3);
        g.fill(x, y, x + w, y + 1, 0xFFDDDDDF);

        // The Instagram screens share this bar, and the active tab follows the current app.
        boolean onInsta = (app == App.INSTA || app == App.INSTA_IMAGE);
        drawBrowserTab(g, shopAddressRect(), "nordenvalmo.example", !onInsta, mouseX, mouseY);
        drawBrowserTab(g, instaTabRect(), "Instagram", onInsta, mouseX, mouseY);
    }

    /** Onglet rond façon navigateur : actif en blanc, inactif en gris. */
    private void drawBrowserTab(GuiGraphics g, int[] r, String label, boolean active,
                                int mouseX, int mouseY) {
        boolean hover = inRect(mouseX, mouseY, r);
        int bg = active ? (hover ? 0xFFFFFFFF : 0xFFFDFDFE)
                : (hover ? 0xFFE9E9EC : 0xFFE2E2E6);
        g.fill(r[0] + 2, r[1], r[0] + r[2] - 2, r[1] + r[3], bg);
        g.fill(r[0], r[1] + 2, r[0] + r[2], r[1] + r[3] - 2, bg);
        g.fill(r[0] + 1, r[1] + 1, r[0] + r[2] - 1, r[1] + r[3] - 1, bg);
        // The label is trimmed to fit the tab, with 3 px of padding on each side.
        String text = font.plainSubstrByWidth(label, r[2] - 6);
        noShadowCentered(g, font, Component.literal(text), r[0] + r[2] / 2,
                r[1] + 3, active ? 0xFF222228 : 0xFF88888E);
    }

    private int[] shopAddressRect() {
        // 5 px on each side plus a 4 px gap between the two tabs. For example, sw() = 130 gives 58
        // px per tab.
        int w = (sw() - 14) / 2;
        return new int[]{sx() + 5, cy() + ch() - 16 + 2, w, 12};
    }

    private int[] instaTabRect() {
        int w = (sw() - 14) / 2;
        return new int[]{sx() + 5 + w + 4, cy() + ch() - 16 + 2, w, 12};
    }

    /** Boutique : en-tête figé + bannière + grilles, menu façon burger. */
    private void renderShop(GuiGraphics g, int mouseX, int mouseY) {
        ShopData.ensureLoaded(false);
        int x = sx();
        int y = cy();
        int w = sw();
        int h = ch();
        g.fill(x, y, x + w, y + h, 0xFFFFFFFF);

        int listTop = y + 26;
        int listBottom = y + h - 16;

        if (shopMenuOpen) {
            // Menu ouvert : la liste remplace le catalogue.
            List<String> entries = shopMenuEntries();
            int ey = listTop + 6;
            for (int i = 0; i < entries.size(); i++) {
                int current = shopTab < 0 ? 0 : shopTab + 1;
                boolean hover = inRect(mouseX, mouseY, new int[]{x, ey - 2, w, 15});
                if (i == current) {
                    g.fill(x, ey - 2, x + w, ey + 13, 0xFFF2F2F4);
                } else if (hover) {
                    g.fill(x, ey - 2, x + w, ey + 13, 0xFFF8F8FA);
                }
                boldText(g, entries.get(i), x + 8, ey + 2, 0xFF111111);
                ey += 17;
            }
        } else if (ShopData.state() == ShopData.State.LOADING && ShopData.products().isEmpty()) {
            noShadowCentered(g, font, Component.translatable("rphone.shop.loading"),
                    x + w / 2, listTop + 24, 0xFF8A8A8A);
        } else if (ShopData.state() == ShopData.State.ERROR && ShopData.products().isEmpty()) {
            noShadowCentered(g, font, Component.translatable("rphone.shop.error"),
                    x + w / 2, listTop + 18, 0xFF8A8A8A);
            drawShopPill(g, shopRetryRect(), Component.translatable("rphone.shop.retry").getString(),
                    inRect(mouseX, mouseY, shopRetryRect()));
        } else {
            // Contenu du catalogue, rogné sous l'en-tête.
            scissorZ(g, x, listTop, x + w, listBottom);
            if (shopTab < 0) {
                renderShopHome(g, mouseX, mouseY, listTop, listBottom);
            } else {
                renderShopGrid(g, mouseX, mouseY, listTop, listBottom);
            }
            // The clip is removed here so the scrollbar, header and bottom bar are not clipped.
            g.disableScissor();
            drawShopScrollbar(g, listTop, listBottom);
        }

        // Décor figé par-dessus : l'en-tête blanc et la barre de navigateur.
        drawShopHeader(g, mouseX, mouseY);
        drawShopBottomBar(g, mouseX, mouseY);
    }

    private int[] shopRetryRect() {
        // Placed below the error text: the text sits at listTop + 18 and the button at listTop +
        // 34.
        return new int[]{sx() + sw() / 2 - 34, cy() + 26 + 34, 68, 13};
    }

    /** Hauteur de la bannière : un tiers de sa largeur, 64 au plus. */
    private int shopBannerH() {
        // For example, sw() = 130 gives 112 / 3 = 37, and sw() = 220 is capped at 64.
        return Math.min(64, (sw() - 18) / 3);
    }

    private int[] shopBannerRect() {
        // The banner moves with shopScroll, and the rest of the home layout is positioned from it.
        return new int[]{sx() + 6, cy() + 26 + 4 - shopScroll, sw() - 18, shopBannerH()};
    }

    /** Accueil : bannière, sections de produits et pied de page. */
    private void renderShopHome(GuiGraphics g, int mouseX, int mouseY,
                                int listTop, int listBottom) {
        int x = sx();
        int w = sw();

        // Bannière : l'image du site, entière et centrée dans la zone.
        int[] banner = shopBannerRect();
        // Only drawn when part of it lies inside the visible list.
        if (banner[1] + banner[3] > listTop && banner[1] < listBottom) {
            boolean hover = inRect(mouseX, mouseY, banner);
            ResourceLocation tex = ShopImages.get(ShopData.bannerUrl());
            int[] size = ShopImages.size(ShopData.bannerUrl());
            if (tex != null && size != null) {
                // Fits the whole image inside the banner while keeping its aspect ratio. For
                // example, a 1200x400 image in a 112x37 area gives ratio 0.0925, drawn at 111x37.
                float ratio = Math.min((float) banner[2] / size[0], (float) banner[3] / size[1]);
                // Clamped to at least 1 px, so a very thin image never gets a zero size.
                int drawW = Math.max(1, Math.round(size[0] * ratio));
                int drawH = Math.max(1, Math.round(size[1] * ratio));
                int dx = banner[0] + (banner[2] - drawW) / 2;
                int dy = banner[1] + (banner[3] - drawH) / 2;
                g.blit(tex, dx, dy, drawW, drawH, 0.0F, 0.0F, size[0], size[1], size[0], size[1]);
                if (hover) g.fill(dx, dy, dx + drawW, dy + drawH, 0x22FFFFFF);
            } else {
                // Repli tant que l'image n'est pas encore téléchargée.
                int blue = hover ? 0xFF2E52F0 : 0xFF2244E0;
                g.fill(banner[0] + 2, banner[1], banner[0] + banner[2] - 2, banner[1] + banner[3], blue);
                g.fill(banner[0], banner[1] + 2, banner[0] + banner[2], banner[1] + banner[3] - 2, blue);
                int mid = banner[1] + banner[3] / 2;
                boldCentered(g, "ENFIN DISPONIBLE", banner[0] + banner[2] / 2, mid - 13, 0xFFFFFFFF);
                int pw = font.width("JEU DES 7 FAMILLES") + 10;
                int pxx = banner[0] + (banner[2] - pw) / 2;
                g.fill(pxx, mid + 1, pxx + pw, mid + 13, 0xFFFFFFFF);
                noShadowCentered(g, font, Component.literal("JEU DES 7 FAMILLES"),
                        banner[0] + banner[2] / 2, mid + 3, 0xFF2244E0);
            }
        }

        int top = banner[1] + banner[3] + 6;
        int cell = shopCellW();
        int imgH = cell - 8;
        for (ShopSection section : shopSections()) {
            // A section title is only drawn when its 12 px line is visible. The offset still
            // advances either way.
            if (top + 12 > listTop && top < listBottom) {
                boldText(g, section.title(), x + 6, top + 2, 0xFF111111);
                int[] pill = sectionPillRect(top);
                drawShopPill(g, pill, "Tout afficher", inRect(mouseX, mouseY, pill));
            }
            top += 16;
            List<ShopData.Product> items = section.items();
            for (int i = 0; i < items.size(); i++) {
                int cx = x + 6 + (i % 2) * (cell + 4);
                int cyy = top + (i / 2) * (shopCardH() + 4);
                // Cards lying fully outside the list are skipped.
                if (cyy + shopCardH() <= listTop || cyy >= listBottom) continue;
                // Hover also requires the mouse to be inside the list, so a card hidden under the
                // header or bottom bar is never highlighted.
                drawShopCard(g, items.get(i), cx, cyy, cell, imgH,
                        inRect(mouseX, mouseY, new int[]{cx, cyy, cell, shopCardH()})
                                && mouseY >= listTop && mouseY <= listBottom);
            }
            // Always advances by two rows, like shopHomeHeight, whatever the number of items.
            top += shopCardH() * 2 + 6 + 10;
        }

        // Pied de page : centré, gris, titres en faux gras.
        top += 10;
        for (String[] b : SHOP_FOOTER) {
            if (top + 12 > listTop && top < listBottom) {
                boldCentered(g, b[0], x + w / 2, top, 0xFF111111);
            }
            top += 14;
            for (FormattedCharSequence line : font.split(Component.literal(b[1]), w - 28)) {
                if (top + 10 > listTop && top < listBottom) {
                    int lw = font.width(line);
                    g.drawString(font, line, x + (w - lw) / 2, top, 0xFF555555, false);
                }
                top += 10;
            }
            top += 10;
        }
    }

    /** Onglet du site : grille de deux colonnes des produits. */
    private void renderShopGrid(GuiGraphics g, int mouseX, int mouseY, int listTop, int listBottom) {
        int x = sx();
        int w = sw();
        int top = listTop + 4 - shopScroll;
        List<String> tabs = ShopData.tabs();
        // An empty title is used when shopTab is not a valid tab index.
        String title = shopTab < tabs.size() ? tabs.get(shopTab) : "";
        boldText(g, title.toUpperCase(Locale.ROOT), x + 6, top, 0xFF111111);
        top += 14;
        int cell = shopCellW();
        int imgH = cell - 8;
        List<ShopData.Product> list = ShopData.forTab(shopTab);
        for (int i = 0; i < list.size(); i++) {
            int cx = x + 6 + (i % 2) * (cell + 4);
            int cyy = top + (i / 2) * (shopCardH() + 4);
            if (cyy + shopCardH() <= listTop || cyy >= listBottom) continue;
            drawShopCard(g, list.get(i), cx, cyy, cell, imgH,
                    inRect(mouseX, mouseY, new int[]{cx, cyy, cell, shopCardH()})
                            && mouseY >= listTop && mouseY <= listBottom);
        }
    }

    /** Barre de défilement fine à droite. */
    private void drawShopScrollbar(GuiGraphics g, int top, int bottom) {
        // Any app other than SHOP measures the product page instead.
        int content = (app == App.SHOP) ? shopContentHeight() : shopProductHeight();
        int view = bottom - top;
        // No bar is drawn when everything fits. This also keeps maxScroll above zero for the
        // division below.
        if (content <= view) return;
        int[] bar = shopBarRect();
        g.fill(bar[0], bar[1], bar[0] + bar[2], bar[1] + bar[3], 0xFFECECEE);
        // The thumb is proportional to the visible share, with a 14 px minimum. For example, view
        // 150 and content 600 give 37 px.
        int thumbH = Math.max(14, view * view / content);
        int maxScroll = content - view;
        // Clamping the scroll keeps the thumb inside the bar even if shopScroll exceeds the
        // maximum.
        int thumbY = bar[1] + (bar[3] - thumbH) * Math.min(shopScroll, maxScroll) / maxScroll;
        g.fill(bar[0] + 1, thumbY, bar[0] + bar[2] - 1, thumbY + thumbH, 0xFFB8B8BC);
    }

    /** Barre de défilement fixée au bord droit de l'écran, sous l'en-tête. */
    private int[] shopBarRect() {
        // The height is the view height minus one pixel of margin at each end.
        return new int[]{sx() + sw() - 7, cy() + 26 + 1, 5, ch() - 26 - 16 - 2};
    }

    /** Hauteur totale du contenu de fiche produit (galerie + texte). */
    private int shopProductHeight() {
        // This must stay in step with renderShopProduct's layout: image plus 4 px frame and 4 px
        // gap, a 23 px thumbnail strip (18 + 5) only when there are several images, 16 px for the
        // price, and 10 px per wrapped line. For example, sw() = 120 gives an 84 px image; with 1
        // title line and 3 description lines the height is 84 + 8 + 23 + 16 + 40 = 171.
        if (shopProduct == null) return 0;
        int imgSize = Math.min(sw() - 24, 84);
        int lines = font.split(Component.literal(shopProduct.title()), sw() - 22).size()
                + font.split(Component.literal(shopProduct.description()), sw() - 22).size();
        int thumbs = shopProduct.images().size() > 1 ? 19 + 4 : 0;
        return imgSize + 4 + 4 + thumbs + 16 + lines * 10;
    }

    /** Fait défiler le contenu par la barre latérale (clic ou glissé). */
    private void shopBarScrollTo(double mouseY) {
        // The same bar drives both the product list and the product sheet, so the content height
        // depends on which app is shown.
        int content = app == App.SHOP ? shopContentHeight() : shopProductHeight();
        int view = shopViewHeight();
        // When everything fits there is nothing to scroll, and this also keeps the range below
        // from being zero.
        if (content <= view) return;
        int[] bar = shopBarRect();
        // The ratio is taken from the top of the bar and the result is clamped to [0, content -
        // view]. With content 300, view 200 and a click halfway down the bar, the scroll becomes
        // 50.
        float ratio = (float) (mouseY - bar[1]) / bar[3];
        shopScroll = Math.max(0, Math.min(content - view, Math.round(ratio * (content - view))));
    }

    private void renderShopImage(GuiGraphics g, int mouseX, int mouseY) {
        // With no product selected this view cannot draw, so it falls back to the shop list.
        if (shopProduct == null) { app = App.SHOP; return; }
        int x = sx();
        int y = sy();
        int w = sw();
        int h = sh();
        g.fill(x, y, x + w, y + h, 0xFF0A0A0C);
        List<String> gallery = shopProduct.images();
        // The index can outlive a shorter gallery, so it wraps back to the first image.
        if (shopImageIndex >= gallery.size()) shopImageIndex = 0;
        // A product without a gallery shows its single main image instead.
        String url = gallery.isEmpty() ? shopProduct.imageUrl() : gallery.get(shopImageIndex);
        ResourceLocation tex = ShopImages.get(url);
        int[] size = ShopImages.size(url);
        if (tex != null && size != null) {
            // The same scale on both axes keeps the aspect ratio, and 16 px of height are left for
            // the dots. A 300×150 image in a 120×200 screen scales by min(116/300, 184/150) ≈
            // 0.387, giving 116×58.
            float ratio = Math.min((float) (w - 4) / size[0], (float) (h - 16) / size[1]);
            // Never draw with a zero size, even for extreme aspect ratios.
            int drawW = Math.max(1, Math.round(size[0] * ratio));
            int drawH = Math.max(1, Math.round(size[1] * ratio));
            g.blit(tex, x + (w - drawW) / 2, y + (h - 12 - drawH) / 2 + 2, drawW, drawH,
                    0, 0, size[0], size[1], size[0], size[1]);
        } else {
            noShadowCentered(g, font, Component.translatable("rphone.shop.loading"), x + w / 2, y + h / 2, 0xFF8A8A8A);
        }
        // Fermer la visionneuse.
        int[] close = shopImageCloseRect();
        boolean cHover = inRect(mouseX, mouseY, close);
        noShadowCentered(g, font, Component.literal("\u2716"), close[0] + close[2] / 2, close[1] + 3, cHover ? 0xFFFFFFFF : 0xFF9A9AA0);
        if (gallery.size() > 1) {
            // The left and right thirds act as previous/next zones, but only below the top 16 px
            // so they do not overlap the close button.
            boolean lHover = mouseX < x + w / 3 && mouseY > y + 16;
            boolean rHover = mouseX > x + w * 2 / 3 && mouseY > y + 16;
            noShadowCentered(g, font, Component.literal("<"), x + 8, y + h / 2, lHover ? 0xFFFFFFFF : 0xFF9A9AA0);
            noShadowCentered(g, font, Component.literal(">"), x + w - 8, y + h / 2, rHover ? 0xFFFFFFFF : 0xFF9A9AA0);
            int dots = gallery.size();
            // Dots are 3 px wide on a 6 px pitch, centred as a group.
            int dx = x + (w - dots * 6) / 2;
            for (int i = 0; i < dots; i++) {
                g.fill(dx + i * 6, y + h - 8, dx + i * 6 + 3, y + h - 5,
                        i == shopImageIndex ? 0xFFFFFFFF : 0xFF55555A);
            }
        }
    }

    /**
     * Shared by the shop viewer and the Instagram viewer, so click handling for both uses this one
     * rectangle.
     */
    private int[] shopImageCloseRect() {
        return new int[]{sx() + sw() - 15, sy() + 3, 12, 12};
    }

    // ------------------------------------------------------------------
    // INSTAGRAM : profil et photos (dossier rphone_instagram)
    // ------------------------------------------------------------------

    /** Instagram : profil (avatar, stats, bio) + grille de publications. */
    private void renderInsta(GuiGraphics g, int mouseX, int mouseY) {
        int x = sx();
        int y = cy();
        int w = this.sw();
        int h = this.ch();
        g.fill(x, y, x + w, y + h, 0xFFFFFFFF);

        int listTop = y + 14;
        int listBottom = y + h - 16;
        // Barre d'en-tête du profil avec le pseudo centré.
        g.fill(x, y, x + w, y + 14, 0xFFFFFFFF);
        g.fill(x, y + 13, x + w, y + 14, 0xFFEFEFEF);
        String handle = RpConfig.INSTA_HANDLE.get();
        boldCentered(g, handle, x + w / 2, y + 3, 0xFF111111);

        // The profile scrolls as one block. The header above listTop and the bottom bar stay
        // outside the clip.
        scissorZ(g, x, listTop, x + w, listBottom);
        int top = listTop + 5 - instaScroll;
        List<File> posts = InstaFeed.posts();

        // Ligne avatar + stats (nb publications, followers, suivis).
        drawInstaAvatar(g, x + 10, top, 26);
        int statX = x + 44;
        int statW = (w - 50) / 3;
        String postCount = RpConfig.INSTA_POSTS.get();
        // A blank configured count falls back to the number of post files found.
        if (postCount == null || postCount.isBlank()) {
            postCount = String.valueOf(posts.size());
        }
        String[][] stats = {
                {postCount, "publications"},
                {RpConfig.INSTA_FOLLOWERS.get(), "followers"},
                {RpConfig.INSTA_FOLLOWING.get(), "suivi(e)s"}
        };
        for (int i = 0; i < 3; i++) {
            boldCentered(g, stats[i][0], statX + statW * i + statW / 2, top + 4, 0xFF111111);
            noShadowCentered(g, font, Component.literal(stats[i][1]), statX + statW * i + statW / 2, top + 14, 0xFF555555);
        }
        top += 30;

        // Bloc de présentation : nom + badge, biographie, mail, lien.
        String instaName = RpConfig.INSTA_NAME.get();
        boldText(g, instaName, x + 10, top, 0xFF111111);
        // The badge sits 2 px after the bold name.
        int badgeX = x + 12 + font.width(instaName);
        // Petit badge "vérifié" bleu.
        g.fill(badgeX + 1, top - 1, badgeX + 8, top + 8, 0xFF3897F0);
        g.fill(badgeX, top, badgeX + 9, top + 7, 0xFF3897F0);
        noShadowCentered(g, font, Component.literal("\u2713"), badgeX + 5, top, 0xFFFFFFFF);
        top += 11;
        g.drawString(font, trim(RpConfig.INSTA_BIO.get(), w - 20), x + 10, top, 0xFF333333, false);
        top += 10;
        String mail = RpConfig.INSTA_MAIL.get();
        if (mail != null && !mail.isBlank()) {
            // Petite icône d'enveloppe.
            g.fill(x + 10, top + 1, x + 17, top + 6, 0xFF777777);
            g.fill(x + 11, top + 2, x + 16, top + 5, 0xFFFFFFFF);
            g.drawString(font, trim(mail, w - 32), x + 20, top, 0xFF333333, false);
            top += 10;
        }
        boolean linkHover = inRect(mouseX, mouseY, instaLinkRect(top));
        g.drawString(font, "monsite.example", x + 10, top, linkHover ? 0xFF1B6CC4 : 0xFF3897F0, false);
        g.fill(x + 10, top + 9, x + 10 + font.width("monsite.example"), top + 10,
                linkHover ? 0xFF1B6CC4 : 0xFF3897F0);
        top += 13;

        // Boutons "Suivi(e)" et "Contacter".
        int bw = (w - 26) / 2;
        g.fill(x + 10, top, x + 10 + bw, top + 13, 0xFFEFEFEF);
        noShadowCentered(g, font, Component.literal("Suivi(e) \u25BE"), x + 10 + bw / 2, top + 3, 0xFF111111);
        g.fill(x + 16 + bw, top, x + 16 + bw * 2, top + 13, 0xFFEFEFEF);
        noShadowCentered(g, font, Component.literal("Contacter"), x + 16 + bw + bw / 2, top + 3, 0xFF111111);
        top += 19;

        // Grille de photos 3 colonnes.
        if (posts.isEmpty()) {
            noShadowCentered(g, font, Component.literal("Aucune publication"), x + w / 2, top + 16, 0xFF8A8A8A);
            noShadowCentered(g, font, Component.literal("(dossier rphone_instagram)"), x + w / 2, top + 27, 0xFFB0B0B0);
        } else {
            int cellSize = instaCellSize();
            for (int i = 0; i < posts.size(); i++) {
                int cx = x + 1 + (i % 3) * (cellSize + 1);
                int cyy = top + (i / 3) * (cellSize + 1);
                // Cells entirely outside the visible list are skipped. Their position still
                // follows from the index, so the layout does not shift.
                if (cyy + cellSize < listTop || cyy > listBottom) continue;
                InstaFeed.Entry entry = InstaFeed.get(posts.get(i));
                // A post with no entry gets a grey square instead.
                if (entry == null) {
                    g.fill(cx, cyy, cx + cellSize, cyy + cellSize, 0xFFEFEFEF);
                    continue;
                }
                // Recadrage centré en carré.
                int side = Math.min(entry.width(), entry.height());
                int srcX = (entry.width() - side) / 2;
                int srcY = (entry.height() - side) / 2;
                g.blit(entry.texture(), cx, cyy, cellSize, cellSize,
                        srcX, srcY, side, side, entry.width(), entry.height());
            }
        }
        g.disableScissor();

        // Ascenseur de défilement du profil.
        drawInstaScrollbar(g, listTop, listBottom);

        // Barre de navigation du bas.
        drawShopBottomBar(g, mouseX, mouseY);
    }

    /** Taille d'une case de la grille Instagram (3 colonnes égales). */
    private int instaCellSize() {
        // One pixel of gap sits between columns: sw() = 122 gives 40 px cells at a 41 px pitch.
        return (sw() - 2) / 3;
    }

    /** Zone cliquable du lien du profil. */
    private int[] instaLinkRect(int top) {
        return new int[]{sx() + 10, top - 1, font.width("monsite.example") + 4, 12};
    }

    /** Avatar circulaire du profil, tracé ligne par ligne. */
    private void drawInstaAvatar(GuiGraphics g, int x, int y, int size) {
        InstaFeed.Entry avatar = InstaFeed.get(InstaFeed.avatarFile());
        // The circle is drawn one pixel row at a time. The +0.5 samples each row at its centre,
        // and the max(0, …) keeps the root defined at the edges. With size 26 (r = 13), row 0 has
        // dy = -12.5, so half = round(√12.75) = 4, which is 8 px wide.
        int r = size / 2;
        for (int row = 0; row < size; row++) {
            double dy = row - r + 0.5;
            int half = (int) Math.round(Math.sqrt(Math.max(0, r * r - dy * dy)));
            int x1 = x + r - half;
            int x2 = x + r + half;
            if (avatar != null) {
                int side = Math.min(avatar.width(), avatar.height());
                // Each screen row maps to a strip of the square-cropped source. max(1, …) keeps at
                // least one source row when the image is smaller than the avatar.
                int srcY = (avatar.height() - side) / 2 + row * side / size;
                int srcX = (avatar.width() - side) / 2 + (x1 - x) * side / size;
                g.blit(avatar.texture(), x1, y + row, x2 - x1, 1,
                        srcX, srcY, (x2 - x1) * side / size, Math.max(1, side / size),
                        avatar.width(), avatar.height());
            } else {
                // Avatar de repli bicolore.
                g.fill(x1, y + row, x + r, y + row + 1, 0xFF6FBF4A);
                g.fill(x + r, y + row, x2, y + row + 1, 0xFFD8493F);
            }
        }
    }

    /** Hauteur totale du profil (entête + stats + bio + boutons + grille). */
    private int instaContentHeight() {
        int posts = InstaFeed.posts().size();
        // Rows are rounded up, with at least one row so the empty-grid message still has room.
        // Four posts give 2 rows.
        int rows = (Math.max(1, posts) + 2) / 3;
        // 88 is the block above the grid as laid out in renderInsta: 5 + 30 + 11 + 10 + 13 + 19.
        return 88 + instaMailLine() + rows * (instaCellSize() + 1) + 6;
    }

    /** La ligne du mail (10 px), que renderInsta n'affiche que si le mail est renseigné. */
    private int instaMailLine() {
        String mail = RpConfig.INSTA_MAIL.get();
        return mail != null && !mail.isBlank() ? 10 : 0;
    }

    /** Ascenseur de défilement du profil Instagram. */
    private void drawInstaScrollbar(GuiGraphics g, int top, int bottom) {
        int content = instaContentHeight();
        int view = bottom - top;
        // No bar when the content fits. This also avoids dividing by a zero maxScroll below.
        if (content <= view) return;
        int[] bar = {sx() + sw() - 5, top + 1, 3, view - 2};
        // The thumb length is proportional to the visible share, with a minimum of 12 px. A view
        // of 150 over content of 300 gives 75.
        int thumbH = Math.max(12, view * view / content);
        int maxScroll = content - view;
        // The scroll is clamped here so the thumb stays inside the track if instaScroll exceeds
        // the range.
        int thumbY = bar[1] + (bar[3] - thumbH) * Math.min(instaScroll, maxScroll) / maxScroll;
        g.fill(bar[0], thumbY, bar[0] + bar[2], thumbY + thumbH, 0xFFCFCFCF);
    }

    /** Vue plein écran d'une publication avec navigation. */
    private void renderInstaImage(GuiGraphics g, int mouseX, int mouseY) {
        List<File> posts = InstaFeed.posts();
        // With no posts left, return to the profile grid.
        if (posts.isEmpty()) {
            app = App.INSTA;
            return;
        }
        if (instaIndex >= posts.size()) instaIndex = 0;
        int x = sx();
        int y = sy();
        int w = sw();
        int h = sh();
        g.fill(x, y, x + w, y + h, 0xFF0A0A0C);
        InstaFeed.Entry entry = InstaFeed.get(posts.get(instaIndex));
        if (entry != null) {
            float ratio = Math.min((float) (w - 4) / entry.width(), (float) (h - 16) / entry.height());
            int drawW = Math.max(1, Math.round(entry.width() * ratio));
            int drawH = Math.max(1, Math.round(entry.height() * ratio));
            g.blit(entry.texture(), x + (w - drawW) / 2, y + (h - 12 - drawH) / 2 + 2, drawW, drawH,
                    0, 0, entry.width(), entry.height(), entry.width(), entry.height());
        } else {
            noShadowCentered(g, font, Component.translatable("rphone.shop.loading"), x + w / 2, y + h / 2, 0xFF8A8A8A);
        }
        int[] close = shopImageCloseRect();
        boolean cHover = inRect(mouseX, mouseY, close);
        noShadowCentered(g, font, Component.literal("\u2716"), close[0] + close[2] / 2, close[1] + 3, cHover ? 0xFFFFFFFF : 0xFF9A9AA0);
        if (posts.size() > 1) {
            boolean lHover = mouseX < x + w / 3 && mouseY > y + 16;
            boolean rHover = mouseX > x + w * 2 / 3 && mouseY > y + 16;
            noShadowCentered(g, font, Component.literal("<"), x + 8, y + h / 2, lHover ? 0xFFFFFFFF : 0xFF9A9AA0);
            noShadowCentered(g, font, Component.literal(">"), x + w - 8, y + h / 2, rHover ? 0xFFFFFFFF : 0xFF9A9AA0);
        }
    }

    /** Fiche détaillée d'un produit (une image carrée centrée). */
    private void renderShopProduct(GuiGraphics g, int mouseX, int mouseY) {
        if (shopProduct == null) { app = App.SHOP; return; }
        int x = sx();
        int y = cy();
        int w = sw();
        int h = ch();
        g.fill(x, y, x + w, y + h, 0xFFFFFFFF);

        int listTop = y + 26;
        int listBottom = y + h - 16;
        scissorZ(g, x, listTop, x + w, listBottom);

        // Content moves up by shopScroll inside the clip, starting 4 px below the header area.
        int top = listTop + 4 - shopScroll;
        int imgSize = Math.min(w - 24, 84);
        List<String> gallery = shopProduct.images();
        if (shopImageIndex >= gallery.size()) shopImageIndex = 0;
        String mainUrl = gallery.isEmpty() ? shopProduct.imageUrl() : gallery.get(shopImageIndex);
        ResourceLocation tex = ShopImages.get(mainUrl);
        g.fill(x + (w - imgSize) / 2 - 2, top, x + (w + imgSize) / 2 + 2, top + imgSize + 4, 0xFFF2F2F4);
        if (tex != null) {
            // The source region and the texture size are both fixed at 300×300, so product images
            // are drawn as if they had that size.
            g.blit(tex, x + (w - imgSize) / 2, top + 2, imgSize, imgSize, 0, 0, 300, 300, 300, 300);
        }
        top += imgSize + 8;
        // Bandeau de miniatures si le produit a plusieurs images.
        if (gallery.size() > 1) {
            int thumb = 18;
            // Only as many thumbnails as fit are shown, each taking 21 px: w = 120 shows 4.
            int count = Math.min(gallery.size(), (w - 16) / (thumb + 3));
            // The strip is centred without the trailing 3 px gap.
            int gx = x + (w - (count * (thumb + 3) - 3)) / 2;
            for (int i = 0; i < count; i++) {
                boolean sel = (i == shopImageIndex);
                g.fill(gx - 1, top - 1, gx + thumb + 1, top + thumb + 1, sel ? 0xFF111111 : 0xFFE2E2E4);
                ResourceLocation thumbTex = ShopImages.get(gallery.get(i));
                if (thumbTex != null) {
                    g.blit(thumbTex, gx, top, thumb, thumb, 0, 0, 300, 300, 300, 300);
                } else {
                    g.fill(gx, top, gx + thumb, top + thumb, 0xFFF2F2F4);
                }
                gx += thumb + 3;
            }
            top += thumb + 5;
        }
        for (FormattedCharSequence line : font.split(
                Component.literal(shopProduct.title()), w - 22)) {
            g.drawString(font, line, x + 8, top, 0xFF111111, false);
            // The line is drawn a second time 1 px to the right to fake bold.
            g.drawString(font, line, x + 9, top, 0xFF111111, false);
            top += 10;
        }
        boldText(g, shopProduct.price(), x + 8, top + 2, 0xFF111111);
        top += 16;
        for (FormattedCharSequence line : font.split(
                Component.literal(shopProduct.description()), w - 22)) {
            g.drawString(font, line, x + 8, top, 0xFF555555, false);
            top += 10;
        }
        g.disableScissor();

        // Ascenseur et en-tête superposés au contenu.
        drawShopScrollbar(g, listTop, listBottom);
        drawShopHeader(g, mouseX, mouseY);

        // Barre de navigation du bas.
        drawShopBottomBar(g, mouseX, mouseY);
    }

    // ------------------------------------------------------------------
    // TALCRAFT : fil façon Twitter (thème clair)
    // ------------------------------------------------------------------

    private String myTalcraftHandle() {
        UUID self = ClientPhone.selfId();
        // Returns null with no local player id, or when the server has no non-blank handle for us
        // yet.
        String handle = self == null ? null : ClientPhone.TALCRAFT_HANDLES.get(self);
        return handle == null || handle.isBlank() ? null : handle;
    }

    /** Pseudonyme proposé par défaut : nom du profil RP, sinon nom RP, sinon pseudo Minecraft. */
    private String defaultTalcraftHandle() {
        ClientPhone.RpProfile mine = ClientPhone.myProfile();
        if (mine != null && !mine.name().isBlank()) return mine.name();
        String rp = ClientPhone.myRpName();
        if (!rp.isBlank()) return rp;
        Minecraft mc = Minecraft.getInstance();
        // Yields an empty name without a player, which ensureTalcraftHandle then ignores.
        return mc.player == null ? "" : mc.player.getGameProfile().getName();
    }

    private void ensureTalcraftHandle() {
        if (myTalcraftHandle() != null) return;
        String auto = defaultTalcraftHandle().trim();
        // The same default is sent only once while the reply is pending. Rendering calls this
        // every frame, so without this check it would resend on every frame.
        if (auto.isEmpty() || auto.equals(talcraftAutoSent)) return;
        talcraftAutoSent = auto;
        Net.toServer(new C2SSetName(auto, 2));
    }

    /**
     * The last default handle sent to the server.
     */
    private String talcraftAutoSent = null;

    private void renderTalcraft(GuiGraphics g, int mouseX, int mouseY) {
        // The feed stays hidden until the server knows our handle. Each frame checks whether a
        // default must be requested.
        if (myTalcraftHandle() == null) {
            ensureTalcraftHandle();
            // Pseudonyme pas encore reçu du serveur : écran de chargement.
            noShadowCentered(g, font, Component.translatable("rphone.msg.loading"), sx() + sw() / 2, cy() + ch() / 2 - 4, 0xFF6E8A8C);
            return;
        }
        int x = sx();
        int y = cy();
        int w = sw();
        int h = ch();
        g.fill(x, y, x + w, y + h, 0xFFF7F9FA); // fond léger derrière les cartes
        // En-tête clair.
        g.fill(x, y, x + w, y + 14, 0xFFFFFFFF);
        g.fill(x, y + 14, x + w, y + 15, 0xFFE2E6E8);
        g.drawString(font, "@" + myTalcraftHandle(), x + 6, y + 4, 0xFF1A1A1A, false);
        // Bouton "changer le nom".
        int[] change = talcraftChangeRect();
        boolean chHover = inRect(mouseX, mouseY, change);
        g.fill(change[0], change[1], change[0] + change[2], change[1] + change[3], chHover ? 0xFFD8DDE0 : 0xFFE8ECEE);
        g.fill(change[0], change[1] + change[3] - 1, change[0] + change[2], change[1] + change[3], 0xFFC6CCD0);
        noShadowCentered(g, font, Component.translatable("rphone.talcraft.change"), change[0] + change[2] / 2, change[1] + 3, chHover ? 0xFF1A1A1A : 0xFF5A6266);

        int listTop = y + 17;
        int composerTop = y + h - 18;
        scissorZ(g, x, listTop, x + w, composerTop - 2);

        List<S2CConversation.Line> lines = talcraftFeed();
        int top = listTop + 2 - twScroll;
        for (S2CConversation.Line line : lines) {
            int cardH = talcraftCardHeight(line);
            // Off-screen cards are skipped but still advance top, so the cards after them keep
            // their positions.
            if (top + cardH < listTop || top > composerTop) { top += cardH; continue; }
            // Carte tweet (calque clair, séparée par un liseré).
            g.fill(x + 4, top, x + w - 10, top + cardH - 3, 0xFFFFFFFF);
            g.fill(x + 4, top + cardH - 3, x + w - 10, top + cardH - 2, 0xFFE2E6E8);
            // Logo (photo Minecraft de l'auteur) + @pseudonyme.
            String handle = ClientPhone.TWEET_HANDLES.get(line.id());
            if (handle == null || handle.isBlank()) handle = ClientPhone.TALCRAFT_HANDLES.get(line.from());
            if (handle == null || handle.isBlank()) handle = ClientPhone.displayNameOf(line.from());
            // With no face found for the handle, a placeholder avatar is drawn instead.
            UUID face = resolveHandleFace(handle);
            if (face != null) {
                PlayerFaceRenderer.draw(g, ClientPhone.skinOf(face), x + 8, top + 3, 8);
            } else {
                drawDirtAvatar(g, x + 8, top + 3);
            }
            g.drawString(font, "@" + handle, x + 19, top + 3, 0xFF1A1A1A, false);
            // Date + bouton de suppression (auteur uniquement).
            boolean mine = line.from().equals(ClientPhone.selfId());
            String when = talcraftTime(line.time());
            // The date moves 11 px left to make room for the delete cross, which only appears on
            // our own tweets.
            int whenX = x + w - 12 - font.width(when) - (mine ? 11 : 0);
            g.drawString(font, when, whenX, top + 3, 0xFFA0A8AC, false);
            if (mine) {
                int[] del = {x + w - 21, top + 2, 9, 9};
                boolean dHover = inRect(mouseX, mouseY, del);
                noShadowCentered(g, font, Component.literal("\u2716"), del[0] + del[2] / 2, del[1] + 1, dHover ? 0xFFE0245E : 0xFFC2C9CC);
            }
            // Texte du tweet.
            int ty = top + 13;
            for (FormattedCharSequence text : font.split(Component.literal(line.text()), w - 22)) {
                g.drawString(font, text, x + 8, ty, 0xFF30383C, false);
                ty += 10;
            }
            // Image (côté serveur) du tweet, si présente.
            if (line.imageId() > 0) {
                ImageCache.Entry entry = ImageCache.get(line.imageId());
                // The box is computed even while the image is absent, so the grey placeholder
                // takes the same space as the image.
                int[] box = talcraftImageBox(entry);
                if (entry != null) g.blit(entry.texture(), x + 8, ty + 1, box[0], box[1], 0, 0, entry.width(), entry.height(), entry.width(), entry.height());
                else g.fill(x + 8, ty + 1, x + 8 + box[0], ty + 1 + box[1], 0xFFE8ECEE);
            }
            top += cardH;
        }
        if (lines.isEmpty()) {
            noShadowCentered(g, font, Component.translatable("rphone.talcraft.empty"), x + w / 2, listTop + 22, 0xFF8A9296);
        }
        g.disableScissor();

        // Barre du bas : champ de saisie + bouton d'envoi (fond clair).
        g.fill(x, composerTop - 2, x + w, y + h, 0xFFFFFFFF);
        g.fill(x, composerTop - 2, x + w, composerTop - 1, 0xFFE2E6E8);
        int[] photo = talcraftPhotoRect();
        int[] send = talcraftSendRect();
        // The input takes the space left of the photo button, never less than 20 px.
        int boxW = Math.max(20, photo[0] - x - 12);
        g.fill(x + 4, composerTop + 1, x + 4 + boxW + 6, composerTop + 15, 0xFFEFF2F4);
        g.fill(x + 4, composerTop + 14, x + 4 + boxW + 6, composerTop + 15, 0xFFD5DBDE);
        // The box is repositioned every frame because the composer follows the current screen
        // layout.
        tweetBox.setX(x + 7);
        tweetBox.setY(composerTop + 4);
        tweetBox.setWidth(boxW);
        tweetBox.render(g, mouseX, mouseY, 0);
        // The hint is drawn over the empty box as a placeholder.
        if (tweetBox.getValue().isEmpty()) {
            g.drawString(font, Component.translatable("rphone.talcraft.hint"), x + 7, composerTop + 4, 0xFF9AA2A6, false);
        }
        // Bouton photo (+).
        boolean pHover = inRect(mouseX, mouseY, photo);
        g.fill(photo[0], photo[1], photo[0] + photo[2], photo[1] + photo[3], pHover ? 0xFFD8DDE0 : 0xFFE8ECEE);
        noShadowCentered(g, font, Component.literal("+"), photo[0] + photo[2] / 2, photo[1] + 3, pHover ? 0xFF1A1A1A : 0xFF5A6266);
        boolean sHover = inRect(mouseX, mouseY, send);
        g.fill(send[0], send[1], send[0] + send[2], send[1] + send[3], sHover ? 0xFF2B90D9 : 0xFF1D9BF0);
        noShadowCentered(g, font, Component.translatable("rphone.talcraft.post"), send[0] + send[2] / 2, send[1] + 3, 0xFFFFFFFF);
    }

    private UUID resolveHandleFace(String handle) {
        String wanted = normalizeHandle(handle);
        if (wanted.isEmpty()) {
            return null;
        }
        UUID direct = findContact(wanted);
        if (direct != null) {
            return direct;
        }
        // Entrées de configuration au format « pseudo=contact »
        for (String entry : (List<String>) (List<?>) RpConfig.TALCRAFT_FACES.get()) {
            int sep = entry.indexOf('=');
            // Entries with no '=' or an empty left side are skipped.
            if (sep <= 0 || !normalizeHandle(entry.substring(0, sep)).equals(wanted)) {
                continue;
            }
            // The first entry whose left side matches decides the result, even when its target is
            // not found. Later entries are not tried.
            return findContact(normalizeHandle(entry.substring(sep + 1)));
        }
        return null;
    }

    /**
     * Matches are tried in a fixed order: the local player's profile name or display name, then an
     * exact directory match on Minecraft or roleplay name, then a prefix match on the Minecraft
     * name. The first contact in DIRECTORY order wins at each stage.
     */
    private UUID findContact(String wanted) {
        if (wanted.isEmpty()) {
            return null;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && (normalizeHandle(mc.player.getGameProfile().getName()).equals(wanted)
                || normalizeHandle(ClientPhone.displayNameOf(mc.player.getUUID())).equals(wanted))) {
            return mc.player.getUUID();
        }
        for (ClientPhone.Contact c : ClientPhone.DIRECTORY) {
            if (normalizeHandle(c.mcName()).equals(wanted) || normalizeHandle(c.rpName()).equals(wanted)) {
                return c.id();
            }
        }
        // Correspondance partielle sur le pseudo Minecraft
        for (ClientPhone.Contact c : ClientPhone.DIRECTORY) {
            String mcName = normalizeHandle(c.mcName());
            // The prefix test works both ways, so "jean" finds "jeandupont" and "jeandupont2"
            // finds "jeandupont".
            if (mcName.startsWith(wanted) || wanted.startsWith(mcName)) {
                return c.id();
            }
        }
        return null;
    }

    private void drawDirtAvatar(GuiGraphics g, int x, int y) {
        g.fill(x, y, x + 8, y + 8, -8825542);
        g.fill(x + 1, y + 1, x + 3, y + 3, -7707576);
        g.fill(x + 5, y + 2, x + 7, y + 4, -9745870);
        g.fill(x + 2, y + 5, x + 4, y + 7, -9745870);
        g.fill(x + 5, y + 5, x + 7, y + 7, -7707576);
    }

    /**
     * Rectangles are returned as {x, y, width, height}, and the same arrays are used for drawing
     * and for hit tests with inRect.
     */
    private int[] talcraftChangeRect() {
        int w = font.width(Component.translatable("rphone.talcraft.change")) + 10;
        return new int[]{sx() + sw() - w - 5, cy() + 2, w, 12};
    }

    private int[] talcraftSendRect() {
        int w = font.width(Component.translatable("rphone.talcraft.post")) + 10;
        return new int[]{sx() + sw() - w - 5, cy() + ch() - 16, w, 13};
    }

    private int[] talcraftPhotoRect() {
        int[] send = talcraftSendRect();
        // The photo button sits 2 px left of the send button (13 px wide plus a 2 px gap) and is
        // aligned to the same row.
        return new int[]{send[0] - 15, cy() + ch() - 16, 13, 13};
    }

    /**
     * The reversal is done on a copy, so the stored log keeps the order that chatPreview relies on
     * when it reads the last element.
     */
    private List<S2CConversation.Line> talcraftFeed() {
        List<S2CConversation.Line> feed = new ArrayList<>(ClientPhone.CONVERSATIONS.getOrDefault("talcraft", List.of()));
        Collections.reverse(feed);
        return feed;
    }

    /**
     * The image is scaled to fit inside min(sw-22, 96) by 72 and keeps its aspect ratio. Small
     * images are scaled up. For example, 200x100 with maxW 96 gives f = min(0.48, 0.72) and a
     * 96x48 box. An unknown size gets a 16:9 placeholder of 96x54. The minimum of 1 keeps extreme
     * ratios visible.
     */
    private int[] talcraftImageBox(ImageCache.Entry e) {
        int maxW = Math.min(sw() - 22, 96);
        int maxH = 72;
        if (e == null || e.width() <= 0 || e.height() <= 0) {
            return new int[]{maxW, Math.min(maxH, maxW * 9 / 16)};
        }
        float f = Math.min((float) maxW / e.width(), (float) maxH / e.height());
        return new int[]{Math.max(1, Math.round(e.width() * f)), Math.max(1, Math.round(e.height() * f))};
    }

    /**
     * Each card has 16 px of padding, 10 px per wrapped text line at width sw-22, and the image
     * box plus 3 px when an image is attached. This must stay in step with talcraftImageBox.
     */
    private int talcraftCardHeight(S2CConversation.Line line) {
        int h = 8 + 8;
        h += font.split(Component.literal(line.text()), sw() - 22).size() * 10;
        if (line.imageId() > 0L) {
            h += talcraftImageBox(ImageCache.get(line.imageId()))[1] + 3;
        }
        return h;
    }

    private int talcraftFeedHeight() {
        int total = 4;
        for (S2CConversation.Line line : talcraftFeed()) {
            total += talcraftCardHeight(line);
        }
        return total;
    }

    /**
     * Negative ages, such as timestamps slightly in the future, are clamped to 0 and shown as
     * "now". Integer division truncates, so 90 min gives "1 h" and 1500 min gives "1 j".
     */
    private String talcraftTime(long ts) {
        long min = Math.max(0L, (System.currentTimeMillis() - ts) / 60000L);
        if (min < 1) {
            return Component.translatable("rphone.talcraft.now").getString();
        }
        if (min < 60) {
            return min + " min";
        }
        long h = min / 60;
        if (h < 24) {
            return h + " h";
        }
        return (h / 24) + " j";
    }

    private static String normalizeHandle(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT).replace(" ", "").replace("_", "").replace("@", "");
    }

    private void renderTalcraftHandle(GuiGraphics g, int mouseX, int mouseY) {
        int x = sx();
        int y = cy();
        int w = sw();
        int h = ch();
        g.fill(x, y, x + w, y + h, -525830);
        noShadowCentered(g, font, Component.translatable("rphone.talcraft.pick_handle"), x + w / 2, y + h / 2 - 26, -15066598);
        g.fill(x + 14, y + h / 2 - 8, x + w - 14, y + h / 2 + 8, -1);
        g.fill(x + 14, y + h / 2 + 8, x + w - 14, y + h / 2 + 9, -3616556);
        g.drawString(font, "@", x + 17, y + h / 2 - 3, -7695722, false);
        handleBox.setX(x + 26);
        handleBox.setY(y + h / 2 - 3);
        handleBox.setWidth(w - 44);
        handleBox.render(g, mouseX, mouseY, 0.0F);
        int[] ok = talcraftHandleOkRect();
        boolean hover = inRect(mouseX, mouseY, ok);
        g.fill(ok[0], ok[1], ok[0] + ok[2], ok[1] + ok[3], hover ? -13922087 : -14836752);
        noShadowCentered(g, font, Component.translatable("rphone.talcraft.validate"), ok[0] + ok[2] / 2, ok[1] + 3, -1);
    }

    /**
     * This must match the button drawn in renderTalcraftHandle for clicks to hit it.
     */
    private int[] talcraftHandleOkRect() {
        return new int[]{sx() + sw() / 2 - 30, cy() + ch() / 2 + 16, 60, 14};
    }

    private void drawBadge(GuiGraphics g, int x, int y, int count) {
        // Counts above 9 are shown as "9+" so the badge width stays bounded.
        String s = count > 9 ? "9+" : String.valueOf(count);
        int w = font.width(s) + 6;
        g.fill(x - 1, y - 1, x + w + 1, y + 11, -7725286);
        g.fill(x, y, x + w, y + 10, -2078657);
        g.drawString(font, s, x + 3, y + 1, -1, false);
    }

    /**
     * This is a 2x4 grid with 16 px kept free at the bottom. Cell width is capped at cellH+12 and
     * the grid is centred. For example, with ch=200 and sw=140: cellH = (200-16-10)/4 = 43, cellW
     * = min(67, 55) = 55, gridW = 112, and the left offset is 14. Indexes 0 to 7 fill the grid.
     */
    private int[] slotRect(int index) {
        int cols = 2;
        int rows = 4;
        int gap = 2;
        int dots = 16;
        int cellH = (ch() - dots - gap * (rows + 1)) / rows;
        int cellW = Math.min((sw() - gap * 3) / cols, cellH + 12);
        int gridW = cols * cellW + (cols - 1) * gap;
        int x = sx() + (sw() - gridW) / 2 + index % cols * (cellW + gap);
        int y = cy() + gap + index / cols * (cellH + gap);
        return new int[]{x, y, cellW, cellH};
    }

    private int rowH() {
        return 36;
    }

    /**
     * Groups come first, then listed profiles, then extra keys from UNREAD and CONVERSATIONS. The
     * LinkedHashSet removes duplicates and keeps insertion order. An extra key is kept only if it
     * belongs to another identity and has messages or unread counts.
     */
    private List<String> chatKeys() {
        List<String> keys = new ArrayList<>();
        // The search box can be null before the screen is initialised, so this case means no
        // filter.
        String filter = this.searchBox == null ? "" : this.searchBox.getValue().trim().toLowerCase(Locale.ROOT);
        for (ClientPhone.Group g : ClientPhone.GROUPS) {
            keys.add(ClientPhone.groupKey(g.id()));
        }
        for (ClientPhone.RpProfile p : ClientPhone.listedProfiles()) {
            keys.add(ClientPhone.dmKeyProfile(p.id()));
        }
        Set<String> extra = new LinkedHashSet<>(ClientPhone.UNREAD.keySet());
        extra.addAll(ClientPhone.CONVERSATIONS.keySet());
        for (String key : extra) {
            if (!keys.contains(key)) {
                if (ClientPhone.isForOtherIdentity(key)) {
                    List<S2CConversation.Line> log = ClientPhone.CONVERSATIONS.get(key);
                    boolean hasMessages = (log != null && !log.isEmpty()) || ClientPhone.UNREAD.getOrDefault(key, 0) > 0;
                    if (hasMessages) {
                        keys.add(key);
                    }
                }
            }
        }
        // Conversations masquées : ne ressortent que si un nouveau message arrive
        keys.removeIf(k -> ClientPhone.HIDDEN.contains(k) && ClientPhone.UNREAD.getOrDefault(k, 0) <= 0);
        if (!filter.isEmpty()) {
            // The filter matches anywhere in the displayed chat name and ignores case.
            keys.removeIf(k -> !ClientPhone.chatName(k).toLowerCase(Locale.ROOT).contains(filter));
        }
        return keys;
    }

    private String chatPreview(String key) {
        List<S2CConversation.Line> log = ClientPhone.CONVERSATIONS.get(key);
        if (log == null || log.isEmpty()) {
            return "";
        }
        S2CConversation.Line last = log.get(log.size() - 1);
        String body = last.isImage() ? Component.translatable("rphone.msg.photo").getString() : last.text();
        // A message counts as the user's own only when its sender equals the current selfId.
        boolean mine = last.from().equals(ClientPhone.selfId());
        return (mine ? Component.translatable("rphone.chats.you").getString() + " " : "") + body;
    }

    /**
     * This runs every frame from renderChats. An empty log is stored before the request goes out,
     * so each key is requested only once even if no reply comes. Until the reply arrives,
     * chatPreview shows nothing for that key.
     */
    private void requestPreviews() {
        for (String key : chatKeys()) {
            if (!ClientPhone.CONVERSATIONS.containsKey(key)) {
                ClientPhone.CONVERSATIONS.put(key, new ArrayList<>());
                Net.toServer(new C2SRequestConversation(key));
            }
        }
    }

    /**
     * A group counts as online when any DIRECTORY contact is one of its members. An unknown group
     * counts as offline.
     */
    private boolean chatOnline(String key) {
        if (ClientPhone.isGroup(key)) {
            ClientPhone.Group g = ClientPhone.groupOfKey(key);
            if (g == null) {
                return false;
            }
            for (ClientPhone.Contact c : ClientPhone.DIRECTORY) {
                if (g.members().contains(c.id())) {
                    return true;
                }
            }
            return false;
        }
        ClientPhone.RpProfile p = ClientPhone.profileOfKey(key);
        return p != null && p.online();
    }

    private void drawProfileHead(GuiGraphics g, ClientPhone.RpProfile p, int x, int y, int size) {
        ResourceLocation fixe = CharacterHeads.pour(p.name());
        if (fixe != null) {
            g.blit(fixe, x, y, size, size, 0.0F, 0.0F, 64, 64, 64, 64);
            return;
        }
        // A fixed character head takes priority. A frozen head is used only when the stored head
        // data is exactly 256 long. Otherwise the owner's live face is drawn.
        ResourceLocation frozen = p.head().length == 256 ? ProfileHeads.get(p.id()) : null;
        if (frozen != null) {
            g.blit(frozen, x, y, size, size, 0.0F, 0.0F, 8, 8, 8, 8);
        } else {
            drawFace(g, p.owner(), x, y, size);
        }
    }

    private void renderChats(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        requestPreviews();
        int bandBottom = chatListTop() - 4;
        g.fill(sx(), cy() - 2, sx() + sw(), bandBottom, PhoneTheme.bar());
        g.fill(sx(), bandBottom, sx() + sw(), bandBottom + 2, PhoneTheme.barShadow());
        int[] sr = searchRect();
        int[] ok = searchOkRect();
        g.fill(sr[0], sr[1], sr[0] + sr[2], sr[1] + sr[3], -4600626);
        g.fill(sr[0] + 1, sr[1] + 1, sr[0] + sr[2] - 1, sr[1] + sr[3] - 1, -1);
        this.searchBox.setX(sr[0] + 4);
        this.searchBox.setY(sr[1] + (sr[3] - 8) / 2 + 1);
        this.searchBox.setWidth(sr[2] - 8);
        if (this.searchBox.getValue().isEmpty()) {
            g.drawString(font, Component.translatable("rphone.chats.search"), sr[0] + 4, sr[1] + (sr[3] - 8) / 2 + 1, -5719880, false);
        }
        this.searchBox.render(g, mouseX, mouseY, partialTick);
        boolean okHover = inRect(mouseX, mouseY, ok);
        roundButton(g, ok, okHover ? -2884 : -3674, -3961567);
        int cx = ok[0] + ok[2] / 2;
        int cyy = ok[1] + ok[3] / 2 - 1;
        for (int i = 0; i < 3; i++) {
            g.fill(cx - 4 + i, cyy + i, cx - 3 + i, cyy + i + 2, -11912689);
        }
        for (int i = 0; i < 5; i++) {
            g.fill(cx - 1 + i, cyy + 2 - i, cx + i, cyy + 4 - i, -11912689);
        }
        int[] me = identityBarRect();
        boolean meHover = inRect(mouseX, mouseY, me);
        g.fill(me[0], me[1], me[0] + me[2], me[1] + me[3], meHover ? -12681334 : -13799816);
        g.fill(me[0] + 1, me[1] + 1, me[0] + me[2] - 1, me[1] + me[3] - 1, meHover ? -9452594 : -11292742);
        ClientPhone.RpProfile mine = ClientPhone.myProfile();
        String who = mine == null ? "?" : mine.name();
        // The face leaves a 3 px margin on each side of the identity bar.
        int meFace = me[3] - 6;
        int fx0 = me[0] + 3;
        int fy0 = me[1] + 3;
        if (mine != null) {
            drawProfileHead(g, mine, fx0, fy0, meFace);
        }
        g.drawString(font, Component.translatable("rphone.identity.sending_as"), fx0 + meFace + 4, me[1] + 3, -3281166, false);
        // 30 px are kept free on the right for the waiting dot and the arrow.
        boldText(g, trim(who, me[2] - meFace - 30), fx0 + meFace + 4, me[1] + 12, -1);
        int waiting = ClientPhone.unreadOnOtherIdentities();
        if (waiting > 0) {
            int dx = me[0] + me[2] - 22;
            int dy = me[1] + me[3] / 2 - 4;
            g.fill(dx + 1, dy, dx + 7, dy + 8, -13730502);
            g.fill(dx, dy + 1, dx + 8, dy + 7, -13730502);
            g.fill(dx + 1, dy + 1, dx + 7, dy + 7, -11093921);
            g.fill(dx + 2, dy + 2, dx + 5, dy + 4, -6493276);
        }
        int ax = me[0] + me[2] - 10;
        int ay = me[1] + me[3] / 2;
        for (int i = 0; i < 3; i++) {
            g.fill(ax + i, ay - 3 + i, ax + i + 1, ay - 1 + i, -1);
            g.fill(ax + i, ay + 3 - i, ax + i + 1, ay + 5 - i, -1);
        }
        int[] ab = addByNumberRect();
        boolean abHover = inRect(mouseX, mouseY, ab);
        roundButton(g, ab, abHover ? -9452594 : -11292742, -13799816);
        boldCentered(g, "#", ab[0] + ab[2] / 2, ab[1] + (ab[3] - 8) / 2, -1);
        int[] nb = newGroupRect();
        boolean nbHover = inRect(mouseX, mouseY, nb);
        roundButton(g, nb, nbHover ? -2884 : -3674, -3961567);
        boldCentered(g, Component.translatable("rphone.group.new").getString(), nb[0] + nb[2] / 2, nb[1] + (nb[3] - 8) / 2, -11912689);
        int[] pr = msgProfileRect();
        boolean prHover = inRect(mouseX, mouseY, pr);
        roundButton(g, pr, prHover ? -9452594 : -11292742, -13799816);
        // Icône du bouton des profils messages
        Icons.draw(g,
                "............\n" +
                        "...###......\n" +
                        "..#####.....\n" +
                        "..#####..#..\n" +
                        "...###..###.\n" +
                        ".......#####\n" +
                        "..#####.###.\n" +
                        ".#######.#..\n" +
                        ".#######....\n" +
                        ".#######....\n" +
                        ".#######....\n" +
                        "............",
                pr[0] + (pr[2] - 12) / 2,
                pr[1] + (pr[3] - 12) / 2 - 1,
                -1, 12);
        List<String> keys = chatKeys();
        if (keys.isEmpty()) {
            // The empty-list message depends on whether a search is active.
            noShadowCentered(g, font, Component.translatable(searchBox.getValue().isEmpty() ? "rphone.contacts.empty" : "rphone.chats.no_result"), sx() + sw() / 2, cy() + ch() / 2, -9532788);
            return;
        }
        int listTop = chatListTop();
        // At least one row is shown even when the list area is shorter than rowH().
        int visible = Math.max(1, (sy() + sh() - 4 - listTop) / rowH());
        // Scroll is clamped on every frame, so a list that shrinks after filtering or hiding
        // cannot leave the view past its end.
        scroll = Mth.clamp(scroll, 0, Math.max(0, keys.size() - visible));
        for (int i = 0; i < visible && i + scroll < keys.size(); i++) {
            String key = keys.get(i + scroll);
            int[] r = chatRowRect(i);
            boolean hover = inRect(mouseX, mouseY, r);
            boolean group = ClientPhone.isGroup(key);
            int border = group ? -3961567 : -11891504;
            int x = r[0];
            int y = r[1];
            int w = r[2];
            int h = r[3];

            g.fill(x + 1, y + 2, x + w + 1, y + h + 2, -12891020);
            g.fill(x + 1, y, x + w - 1, y + h, border);
            g.fill(x, y + 1, x + w, y + h - 1, border);
            int tint = 0;
            if (ClientPhone.isForOtherIdentity(key)) {
                tint = ClientPhone.cardColor(ClientPhone.profileOfKey(key));
            }
            // Hover overrides the identity tint. A tint of 0 means the card keeps the plain
            // background.
            int bg = hover ? -1572 : tint != 0 ? tint : -1;
            g.fill(x + 2, y + 1, x + w - 2, y + h - 1, bg);
            g.fill(x + 1, y + 2, x + w - 1, y + h - 2, bg);
            int face = 20;
            int fx = x + 5;
            int fy = y + (h - face) / 2;
            g.fill(fx - 1, fy - 1, fx + face + 1, fy + face + 1, border);
            if (group) {
                g.fill(fx, fy, fx + face, fy + face, -2884);
                g.blit(ICON_MESSAGES, fx + 2, fy + 2, face - 4, face - 4, 0.0F, 0.0F, 56, 56, 56, 56);
            } else {
                ClientPhone.RpProfile p = ClientPhone.profileOfKey(key);
                if (p != null) {
                    drawProfileHead(g, p, fx, fy, face);
                } else {
                    UUID peer = ClientPhone.peerOfKey(key);
                    if (peer != null) {
                        drawFace(g, peer, fx, fy, face);
                    }
                }
            }
            int rightX = x + w - 6;

            boolean online = chatOnline(key);
            int dx = rightX - 6;
            int dy = y + h / 2 - 3;
            int dark = online ? -12674489 : -7695208;
            int mid = online ? -11093921 : -4603194;
            int light = online ? -8396662 : -2695712;
            g.fill(dx + 1, dy, dx + 5, dy + 6, dark);
            g.fill(dx, dy + 1, dx + 6, dy + 5, dark);
            g.fill(dx + 1, dy + 1, dx + 5, dy + 5, mid);
            g.fill(dx + 2, dy + 2, dx + 4, dy + 4, light);
            rightX = dx - 3;

            int unread = ClientPhone.UNREAD.getOrDefault(key, 0);
            if (unread > 0) {
                // This repeats drawBadge's width rule so the space reserved for the badge matches
                // what gets drawn.
                String u = unread > 9 ? "9+" : String.valueOf(unread);
                int bw = font.width(u) + 6;
                drawBadge(g, rightX - bw, y + h / 2 - 5, unread);
                rightX -= bw + 4;
            }

            int tx = fx + face + 5;
            int textW = rightX - tx - 2;
            String name = trim(ClientPhone.chatName(key), textW);
            boldText(g, name, tx, y + 6, -13743542);
            String preview = chatPreview(key);
            // For chats belonging to another identity, the "answer as" line replaces the message
            // preview.
            ClientPhone.RpProfile forMe = ClientPhone.isForOtherIdentity(key) ? ClientPhone.myProfileInKey(key) : null;
            if (forMe != null) {
                g.drawString(font, trim(Component.translatable("rphone.chats.answer_as", new Object[]{forMe.name()}).getString(), textW), tx, y + 18, -5211618, false);
            } else if (!preview.isEmpty()) {
                g.drawString(font, trim(preview, textW), tx, y + 18, -9532788, false);
            }
        }
        if (keys.size() > visible) {
            int h = sy() + sh() - 4 - listTop;
            // The thumb size is proportional but never under 12 px. For example, with h=180, 5
            // visible rows and 10 keys, the thumb is 90 px and scroll=5 puts it at listTop+90.
            int barHeight = Math.max(12, h * visible / keys.size());
            int barY = listTop + (h - barHeight) * scroll / Math.max(1, keys.size() - visible);
            g.fill(sx() + sw() - 4, barY, sx() + sw() - 2, barY + barHeight, -11292742);
        }
    }

    private int[] identityBarRect() {
        return new int[]{sx() + 6, cy() + 2, sw() - 12, 22};
    }

    private int[] searchRect() {
        return new int[]{sx() + 6, cy() + 28, sw() - 34, 14};
    }

    private int[] searchOkRect() {
        return new int[]{sx() + sw() - 24, cy() + 28, 18, 14};
    }

    private int[] addByNumberRect() {
        return new int[]{sx() + 6, cy() + 46, 18, 16};
    }

    private int[] newGroupRect() {
        return new int[]{sx() + 28, cy() + 46, sw() - 56, 16};
    }

    private int[] msgProfileRect() {
        return new int[]{sx() + sw() - 24, cy() + 46, 18, 16};
    }

    private int chatListTop() {
        return cy() + 68;
    }

    private void drawSilhouette(GuiGraphics g, int x, int y, int color) {
        g.fill(x + 3, y, x + 7, y + 4, color);
        g.fill(x + 4, y + 4, x + 6, y + 5, color);
        g.fill(x + 1, y + 5, x + 9, y + 9, color);
    }

    private void renderMsgProfile(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = sx(), y = cy(), w = sw(), h = ch();
        g.fill(x, y, x + w, y + h, 0xFFFFFBEA);

        UUID me = ClientPhone.selfId();

        // Head
        int[] hr = loveProfHeadRect();
        boolean hHover = inRect(mouseX, mouseY, hr);
        g.fill(hr[0] - 2, hr[1] - 2, hr[0] + hr[2] + 2, hr[1] + hr[3] + 2, hHover ? 0xFFFFE352 : 0xFFF0D98A);
        drawFace(g, me, hr[0], hr[1], hr[2]);

        // Name
        int[] nr = loveProfNameRect();
        boolean nHover = inRect(mouseX, mouseY, nr);
        g.fill(nr[0], nr[1], nr[0] + nr[2], nr[1] + nr[3], nHover ? 0xFFFFF0B0 : 0xFFFFFFFF);
        boldCentered(g, ClientPhone.displayNameOf(me), x + w / 2, nr[1] + 4, 0xFF2E2E36);

        // Pick-name yellow button
        drawYellowButton(g, msgPickNameRect(),
                Component.translatable("rphone.settings.pick_name"), mouseX, mouseY);

        // Hint text starts 10 px below the pick-name button, with 10 px per wrapped line.
        int ty = msgPickNameRect()[1] + msgPickNameRect()[3] + 10;
        for (FormattedCharSequence line : font.split(
                Component.translatable("rphone.msg.profile_hint"), w - 24)) {
            int lw = font.width(line);
            g.drawString(font, line, x + (w - lw) / 2, ty, 0xFF7A6200, false);
            ty += 10;
        }

        // Drawn last so the modal sits above the profile. Any kind other than "msg_head" uses the
        // name title.
        if (promptKind != null)
            drawPromptModal(g, "msg_head".equals(promptKind)
                    ? "rphone.msg.head_title" : "rphone.msg.name_title", mouseX, mouseY, partialTick);
    }

    /**
     * The tool buttons share one column 28 px from the right, 26 px apart: close 6, text 32, pen
     * 58, color 84, size 110, undo 136.
     */
    private int[] reviewCloseRect() { return new int[]{sx() + sw() - 28, cy() + 6, 22, 22}; }
    private int[] reviewSendRect() {
        return new int[]{sx() + sw() - 28, cy() + ch() - 30, 22, 22};
    }
    private int[] reviewPenRect() { return new int[]{sx() + sw() - 28, cy() + 58, 22, 22}; }
    /** Color circle directly under the pencil. */
    private int[] reviewColorRect() { return new int[]{sx() + sw() - 28, cy() + 84, 22, 22}; }
    /** Pen size (below the color). */
    private int[] reviewSizeRect() { return new int[]{sx() + sw() - 28, cy() + 110, 22, 22}; }
    /** Undo (below the size). */
    private int[] reviewUndoRect() { return new int[]{sx() + sw() - 28, cy() + 136, 22, 22}; }

    /** Palette panel (4 cols x 3 rows), popped on the LEFT of the color circle. */
    private int[] paletteRect() {
        // Rows are rounded up: 12 colors in 4 columns give 3 rows, a 62x48 panel.
        int cell = 14, cols = 4, rows = (PEN_COLORS.length + cols - 1) / cols;
        int w = cols * cell + 6, h = rows * cell + 6;
        int[] anchor = reviewColorRect();
        // Placed 4 px left of the color button and aligned to its top.
        return new int[]{anchor[0] - w - 4, anchor[1], w, h};
    }
    /** Screen rect of palette cell {@code i}. */
    private int[] paletteCellRect(int i) {
        int[] p = paletteRect();
        int cell = 14;
        // Cells step 14 px but are 12 px wide, leaving a 2 px gap. The 4 here must match cols in
        // paletteRect.
        return new int[]{p[0] + 3 + (i % 4) * cell, p[1] + 3 + (i / 4) * cell, cell - 2, cell - 2};
    }

    /** A chunky (square) line from (x1,y1) to (x2,y2) in screen px, with given diameter. */
    private void penLine(GuiGraphics g, int x1, int y1, int x2, int y2, int color, int thick) {
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        for (int i = 0; i <= steps; i++) {
            // Steps equal the larger axis delta, so one square is stamped per pixel of travel;
            // identical points give a single square.
            int px = steps == 0 ? x1 : x1 + (x2 - x1) * i / steps, py = steps == 0 ? y1 : y1 + (y2 - y1) * i / steps;
            // The square spans thick pixels starting at px - thick/2; even sizes sit half a pixel
            // off centre.
            g.fill(px - thick / 2, py - thick / 2, px - thick / 2 + thick, py - thick / 2 + thick, color);
        }
    }

    /** Draws all saved strokes inside the photo rect, each with its color and diameter. */
    private void drawStrokes(GuiGraphics g, int[] r) {
        for (int sIdx = 0; sIdx < reviewStrokes.size(); sIdx++) {
            java.util.List<float[]> stroke = reviewStrokes.get(sIdx);
            // reviewStrokeColors runs parallel to reviewStrokes: entry i is [argb, diameter] for
            // stroke i.
            int color = reviewStrokeColors.get(sIdx)[0];
            for (int i = 1; i < stroke.size(); i++) {
                float[] a = stroke.get(i - 1), b = stroke.get(i);
                penLine(g, r[0] + Math.round(a[0] * r[2]), r[1] + Math.round(a[1] * r[3]),
                        r[0] + Math.round(b[0] * r[2]), r[1] + Math.round(b[1] * r[3]), color, reviewStrokeColors.get(sIdx)[1]);
            }
            // Single-point strokes are drawn as a dot, since the segment loop above draws nothing.
            if (stroke.size() == 1) {
                float[] a = stroke.get(0);
                penLine(g, r[0] + Math.round(a[0] * r[2]), r[1] + Math.round(a[1] * r[3]),
                        r[0] + Math.round(a[0] * r[2]), r[1] + Math.round(a[1] * r[3]), color, reviewStrokeColors.get(sIdx)[1]);
            }
        }
    }

    private int[] reviewTextRect() { return new int[]{sx() + sw() - 28, cy() + 32, 22, 22}; }

    private void loadReview() {
        // Called every frame. It is a no-op once the texture is registered. Read errors are
        // swallowed, so a bad file keeps showing the loading text and is retried every frame.
        if (reviewTexId != null || reviewFile == null || !reviewFile.isFile()) return;
        try (FileInputStream in = new FileInputStream(reviewFile)) {
            NativeImage image = NativeImage.read(in);
            reviewW = image.getWidth(); reviewH = image.getHeight();
            reviewTex = new DynamicTexture(image);
            // The id is derived from the file name hash, so files with the same name share one
            // texture id.
            reviewTexId = ResourceLocation.fromNamespaceAndPath("rphone", "review/" + Math.abs(reviewFile.getName().hashCode()));
            Minecraft.getInstance().getTextureManager().register(reviewTexId, reviewTex);
        } catch (Exception ignored) {}
    }

    private void closeReview() {
        // Releases the registered texture; the fields are then cleared so the next loadReview
        // loads afresh.
        if (reviewTexId != null) Minecraft.getInstance().getTextureManager().release(reviewTexId);
        reviewTex = null; reviewTexId = null; reviewFile = null; reviewTyping = false; sendingReview = false; waitingGroupForPhoto = false;
        reviewPressedBand = false; reviewDragged = false; reviewCaptionY = 0.8f;
        // Requires reviewCaptionBox to be created already. Strokes and colors are cleared together
        // to keep them the same length.
        reviewDrawing = false; reviewCurrent = null; reviewStrokes.clear(); reviewStrokeColors.clear(); reviewPaletteOpen = false; reviewCaptionBox.setValue("");
    }

    // --------------------------------------------------------- Photo review / caption

    private void renderReview(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        loadReview();
        int x = sx(), y = cy(), w = sw(), h = ch();
        g.fill(x, y, x + w, y + h, 0xFF10151B);
        int py = y, ph = h, pw = w, pxx = x;
        if (reviewTexId != null && reviewW > 0) {
            // Preserve aspect ratio (contain).
            float ratio = Math.min((float) w / reviewW, (float) h / reviewH);
            // At least 1 px, so the photo rect never has zero size.
            int dw = Math.max(1, (int) (reviewW * ratio)), dh = Math.max(1, (int) (reviewH * ratio));
            py = y + (h - dh) / 2; ph = dh; pw = dw; pxx = x + (w - dw) / 2;
            g.blit(reviewTexId, pxx, py, dw, dh, 0, 0, reviewW, reviewH, reviewW, reviewH);
        } else {
            noShadowCentered(g, font, Component.translatable("rphone.msg.loading"), x + w / 2, y + h / 2 - 4, 0xFFFFFFFF);
        }

        String caption = reviewCaptionBox.getValue();
        // Reset each frame so hit tests see no band while it is hidden.
        reviewBandRect = null;
        if (reviewTyping || !caption.isEmpty()) {
            // Caption band over a dark background, positioned freely (reviewCaptionY).
            java.util.List<FormattedCharSequence> lines = font.split(Component.literal(caption), w - 12);
            // At least one line, so an empty caption being typed still gets a band: 1 line gives
            // bandH 20.
            int lineCount = Math.max(1, lines.size()), bandH = lineCount * 10 + 10;
            // reviewCaptionY is a fraction of the height left over after the band, the same rule
            // burnCaption applies to the image.
            int by = py + Math.round(reviewCaptionY * (ph - bandH));
            by = Mth.clamp(by, py, Math.max(py, py + ph - bandH));
            reviewBandRect = new int[]{x, by, w, bandH};
            g.fill(x, by, x + w, by + bandH, reviewPressedBand ? 0xD0000000 : 0xB0000000);
            if (reviewTyping) {
                reviewCaptionBox.setX(x + 6); reviewCaptionBox.setY(by + (bandH - 8) / 2); reviewCaptionBox.setWidth(w - 12);
                if (caption.isEmpty()) noShadowCentered(g, font, Component.translatable("rphone.review.type"), x + w / 2, by + (bandH - 8) / 2, 0xFFB8C4CE);
                reviewCaptionBox.render(g, mouseX, mouseY, partialTick);
            } else {
                int ty = by + 5;
                for (FormattedCharSequence line : lines) {
                    int lw = font.width(line);
                    g.drawString(font, line, x + (w - lw) / 2, ty, 0xFFFFFFFF, false);
                    ty += 10;
                }
                if (inRect(mouseX, mouseY, reviewBandRect)) {
                    for (int k = 0; k < 3; k++) {
                        g.fill(x + 3, by + bandH / 2 - 4 + k * 3, x + 7, by + bandH / 2 - 3 + k * 3, 0x80FFFFFF);
                        g.fill(x + w - 7, by + bandH / 2 - 4 + k * 3, x + w - 3, by + bandH / 2 - 3 + k * 3, 0x80FFFFFF);
                    }
                }
            }
        } else {
            noShadowCentered(g, font, Component.translatable("rphone.review.tap"), x + w / 2, py + ph - 14, 0xC0FFFFFF);
        }

        // The drawing is scaled to the REAL rect (pw,ph) of the image, so coordinates are
        // correct even though the image was scaled (contain) and is not square.
        reviewPhotoRect = new int[]{pxx, py, pw, ph};
        drawStrokes(g, reviewPhotoRect);

        // Buttons
        // Red X close
        int[] c = reviewCloseRect();
        boolean ch = inRect(mouseX, mouseY, c);
        roundButton(g, c, ch ? 0xFFE06A64 : 0xFFC44A44, 0xFF7E2B27);
        {
            int ccx = c[0] + c[2] / 2, ccy = c[1] + c[3] / 2;
            for (int i = -4; i <= 4; i++) {
                g.fill(ccx + i, ccy + i, ccx + i + 2, ccy + i + 2, 0xFFFFFFFF);
                g.fill(ccx + i, ccy - i, ccx + i + 2, ccy - i + 2, 0xFFFFFFFF);
            }
        }
        // "T" text button
        int[] t = reviewTextRect();
        boolean th = inRect(mouseX, mouseY, t);
        roundButton(g, t, th ? 0xFFFFEE8C : 0xFFFFE352, 0xFFC38D21);
        boldCentered(g, "T", t[0] + t[2] / 2, t[1] + (t[3] - 8) / 2, 0xFF4A3A0F);
        // Pencil (toggles drawing)
        int[] pen = reviewPenRect();
        boolean ph2 = inRect(mouseX, mouseY, pen);
        roundButton(g, pen, reviewDrawing ? 0xFF6FC3CE : ph2 ? 0xFFFFEE8C : 0xFFFFE352, reviewDrawing ? 0xFF2D6E78 : 0xFFC38D21);
        drawPencil(g, pen[0] + 5, pen[1] + 5, reviewDrawing ? 0xFFFFFFFF : 0xFF4A3A0F);
        // Drawing tools (color circle / size / undo): visible only while drawing
        if (reviewDrawing) {
            int[] cr = reviewColorRect();
            boolean crh = inRect(mouseX, mouseY, cr);
            roundButton(g, cr, crh ? 0xFFE8EEF2 : 0xFFFFFFFF, 0xFF8A9498);
            g.fill(cr[0] + 4, cr[1] + 4, cr[0] + cr[2] - 4, cr[1] + cr[3] - 7, PEN_COLORS[reviewColor]);

            int[] sr = reviewSizeRect();
            boolean srh = inRect(mouseX, mouseY, sr);
            roundButton(g, sr, srh ? 0xFFE8EEF2 : 0xFFFFFFFF, 0xFF8A9498);
            // The preview square is 2 px larger than the pen size.
            int d = PEN_SIZES[reviewPenSize] + 2;
            int scx = sr[0] + sr[2] / 2, scy = sr[1] + (sr[3] - 3) / 2;
            g.fill(scx - d / 2, scy - d / 2, scx - d / 2 + d, scy - d / 2 + d, 0xFF3A3F4C);

            int[] ur = reviewUndoRect();
            boolean uh = inRect(mouseX, mouseY, ur);
            roundButton(g, ur, uh ? 0xFFE06A64 : 0xFFC44A44, 0xFF7E2B27);
            int ax = ur[0] + ur[2] / 2, ay = ur[1] + ur[3] / 2;
            g.fill(ax - 5, ay - 1, ax + 4, ay + 1, 0xFFFFFFFF);
            for (int i = 0; i < 4; i++) {
                g.fill(ax - 5 + i, ay - 1 - i, ax - 4 + i, ay + 2 + i, 0xFFFFFFFF);
            }

            // Palette panel on the LEFT of the color circle
            if (reviewPaletteOpen) {
                int[] pr = paletteRect();
                g.fill(pr[0] - 1, pr[1] - 1, pr[0] + pr[2] + 1, pr[1] + pr[3] + 1, 0xFF3A3F4C);
                g.fill(pr[0], pr[1], pr[0] + pr[2], pr[1] + pr[3], 0xFFF2F5F7);
                for (int i = 0; i < PEN_COLORS.length; i++) {
                    int[] cell = paletteCellRect(i);
                    boolean on = (i == reviewColor);
                    boolean hov = inRect(mouseX, mouseY, cell);
                    g.fill(cell[0] - 1, cell[1] - 1, cell[0] + cell[2] + 1, cell[1] + cell[3] + 1,
                            on ? 0xFF2A2F3C : hov ? 0xFF8A9498 : 0xFFD5DBE0);
                    g.fill(cell[0], cell[1], cell[0] + cell[2], cell[1] + cell[3], PEN_COLORS[i]);
                }
            }
        }
        // Green send
        int[] sr = reviewSendRect();
        boolean sh = inRect(mouseX, mouseY, sr);
        roundButton(g, sr, sh ? 0xFF6FCE78 : 0xFF56B85F, 0xFF2E7D3A);
        // The 14x14 icon is drawn inset 4 px inside the 22 px button.
        g.blit(sh ? TEX_SEND_H : TEX_SEND, sr[0] + 4, sr[1] + 4, sr[2] - 8, sr[3] - 8, 0, 0, 14, 14, 14, 14);

    }

    // --------------------------------------------------- Photo review (pencil)

    /** Burns {@code text} (white text on a translucent black band) into the image in place,
     * at fractional height {@code yFrac}, via AWT. */
    private void burnCaption(NativeImage image, String text, float yFrac) {
        int iw = image.getWidth(), ih = image.getHeight();
        // Font size scales with the image height.
        int size = Math.max(10, Math.round(ih / 24f));
        java.awt.Font font = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, size);

        // 1) Measure: wrap text into lines fitting the width.
        java.awt.image.BufferedImage probe = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D pg = probe.createGraphics();
        pg.setFont(font);
        java.awt.FontMetrics fm = pg.getFontMetrics();
        java.util.List<String> lines = new java.util.ArrayList<>();
        StringBuilder cur = new StringBuilder();
        // Leaves a margin of one font size on each side.
        int maxW = iw - size * 2;
        for (String word : text.split(" ")) {
            String test = cur.length() == 0 ? word : cur + " " + word;
            // A word wider than maxW is never split; it goes on a line of its own when cur is
            // empty.
            if (fm.stringWidth(test) > maxW && cur.length() > 0) {
                lines.add(cur.toString());
                cur = new StringBuilder(word);
            } else cur = new StringBuilder(test);
        }
        if (cur.length() > 0) lines.add(cur.toString());
        pg.dispose();
        // Only when no non-empty text remains after splitting on spaces.
        if (lines.isEmpty()) return;

        // 2) Offscreen band: translucent black background + white text.
        int lineH = fm.getHeight();
        // Adds one font size of padding, split half above (see ty) and half below.
        int bandH = lines.size() * lineH + size;
        java.awt.image.BufferedImage band = new java.awt.image.BufferedImage(iw, bandH, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g2 = band.createGraphics();
        g2.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setColor(new java.awt.Color(0, 0, 0, 170));
        g2.fillRect(0, 0, iw, bandH);
        g2.setFont(font);
        g2.setColor(java.awt.Color.WHITE);
        // Baseline of the first line: top padding of size/2 plus the font ascent.
        int ty = size / 2 + fm.getAscent();
        for (String line : lines) {
            g2.drawString(line, (iw - fm.stringWidth(line)) / 2, ty);
            ty += lineH;
        }
        g2.dispose();

        // 3) Alpha-blend the band onto the image (NativeImage pixels are ABGR).
        int top = Math.round(yFrac * (ih - bandH));
        // Keeps the band inside the image when it fits; negative values clamp to 0.
        top = Math.max(0, Math.min(ih - bandH, top));
        for (int y = 0; y < bandH; y++) {
            for (int x = 0; x < iw; x++) {
                int argb = band.getRGB(x, y);
                int a = (argb >>> 24);
                if (a == 0) continue; // empty pixel -> leave image
                int r = (argb >> 16) & 0xFF, gg = (argb >> 8) & 0xFF, b = argb & 0xFF;
                int dst = image.getPixelRGBA(x, top + y);
                // The destination pixel is ABGR, so red is the low byte and blue is bits 16-23.
                int dr = dst & 0xFF, dg = (dst >> 8) & 0xFF, db = (dst >> 16) & 0xFF;
                // Standard source-over blend per channel with integer division. With band alpha
                // 170, black text background over a white pixel: (0*170 + 255*85)/255 = 85.
                int nr = (r * a + dr * (255 - a)) / 255, ng = (gg * a + dg * (255 - a)) / 255, nb = (b * a + db * (255 - a)) / 255;
                // The result is always written fully opaque and repacked as ABGR, so any
                // transparency the photo had under the band is lost.
                image.setPixelRGBA(x, top + y, 0xFF000000 | (nb << 16) | (ng << 8) | nr);
            }
        }
    }

    /** Burns the caption and the drawing into a copy of the image, and sends it. */
    private boolean sendWithDrawing(String key, String caption) {
        // Rereads the file from disk rather than using the texture, so drawing happens at full
        // image resolution.
        NativeImage image = null;
        try (FileInputStream in = new FileInputStream(reviewFile)) {
            image = NativeImage.read(in);
            if (!caption.isBlank()) burnCaption(image, caption, reviewCaptionY);
            int iw = image.getWidth(), ih = image.getHeight();
            // Pen thickness is in screen px over the displayed photo rect; convert it to image px.
            float scaleToImage = (float) iw / Math.max(1, reviewPhotoRect == null ? 110 : reviewPhotoRect[2]);
            for (int sIdx = 0; sIdx < reviewStrokes.size(); sIdx++) {
                java.util.List<float[]> stroke = reviewStrokes.get(sIdx);
                int argb = reviewStrokeColors.get(sIdx)[0];
                // Never thinner than 2 image pixels.
                int thick = Math.max(2, Math.round(reviewStrokeColors.get(sIdx)[1] * scaleToImage));
                // Swaps the red and blue bytes because NativeImage stores pixels as ABGR. For
                // example 0xFFE0483F becomes 0xFF3F48E0.
                int abgr = (argb & 0xFF000000) | ((argb & 0xFF) << 16) | (argb & 0xFF00) | ((argb >> 16) & 0xFF);
                for (int i = 1; i < stroke.size(); i++) {
                    float[] a = stroke.get(i - 1), b = stroke.get(i);
                    // Points are fractions of the photo rect, so they map straight to image pixels
                    // whatever the display size was.
                    int x1 = Math.round(a[0] * iw), y1 = Math.round(a[1] * ih);
                    int x2 = Math.round(b[0] * iw), y2 = Math.round(b[1] * ih);
                    int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
                    for (int k = 0; k <= steps; k++) {
                        int px = steps == 0 ? x1 : x1 + (x2 - x1) * k / steps, py = steps == 0 ? y1 : y1 + (y2 - y1) * k / steps;
                        for (int dy = -thick / 2; dy <= thick / 2; dy++)
                            for (int dx = -thick / 2; dx <= thick / 2; dx++) {
                                int qx = px + dx, qy = py + dy;
                                // The brush square can reach past the image edges; those pixels
                                // are skipped.
                                if (qx >= 0 && qx < iw && qy >= 0 && qy < ih) image.setPixelRGBA(qx, qy, abgr);
                            }
                    }
                }
                // A stroke with one point produces no segments above, so it is stamped as a single
                // dot.
                if (stroke.size() == 1) {
                    float[] a = stroke.get(0);
                    int px = Math.round(a[0] * iw), py = Math.round(a[1] * ih);
                    for (int dy = -thick / 2; dy <= thick / 2; dy++)
                        for (int dx = -thick / 2; dx <= thick / 2; dx++) {
                            int qx = px + dx, qy = py + dy;
                            if (qx >= 0 && qx < iw && qy >= 0 && qy < ih) image.setPixelRGBA(qx, qy, abgr);
                        }
                }
            }
            // The caption is already burned into the pixels, so it is sent empty. Any exception
            // while reading or drawing falls back to sending the original file with the caption
            // text, and the drawing is lost.
            boolean ok = ImageCache.sendImage(image, key, "");
            return ok;
        } catch (Exception e) {
            // Fallback: send the original file with the caption.
            return ImageCache.send(reviewFile, key, caption);
        } finally {
            // Frees the native image on success, fallback and failure alike.
            if (image != null) image.close();
        }
    }

    private void sendReview(String key) {
        if (reviewFile == null) return;
        // Read before closeReview, which empties the caption box.
        String caption = reviewCaptionBox.getValue().trim();
        // With no strokes and no caption the file is sent untouched; otherwise it is re-encoded
        // through sendWithDrawing.
        boolean sent = reviewStrokes.isEmpty() && caption.isEmpty()
                ? ImageCache.send(reviewFile, key, caption) : sendWithDrawing(key, caption);
        showToast(sent ? "rphone.msg.photo_sent" : "rphone.msg.photo_failed");
        closeReview();
        // The "talcraft" key returns to its own app; any other successful send opens that
        // conversation and asks the server for its contents.
        if (sent && !"talcraft".equals(key)) {
            conversationKey = key;
            Net.toServer(new C2SRequestConversation(key));
            app = App.CONVERSATION;
        } else app = "talcraft".equals(key) ? App.TALCRAFT : App.HOME;
        scroll = 0;
        updateWidgets();
    }

    // --------------------------------------------------------- Hacking (mini-game)

    // Hidden button sequence.
    private static final int[] HACK_CODE = { 0, 1, 2, 1, 3 };
    private int hackStep = 0;
    private long hackLastPress = 0L;
    private java.util.UUID hackTarget = null;
    private long hackAlertUntil = 0L;
    private String hackAlertText = "";

    // Terminal palette.
    private static final int HK_GREEN = 0xFF00FF41;
    private static final int HK_DIM = 0xFF006E1E;
    private static final int HK_DARK = 0xFF002A0C;
    private static final int HK_RED = 0xFFFF2828;

    /** Screen rect of a region given in phone-texture coordinates. */
    private int[] shellRect(int texX, int texY, int texW, int texH) {
        // Maps phone-texture coordinates to screen pixels. For example at scale 2, powerRect is
        // 24x72 px at left+238, top+100.
        return new int[]{left + texX * scale, top + texY * scale, texW * scale, texH * scale};
    }

    private int[] powerRect() {
        return shellRect(119, 50, 12, 36);
    }
    private int[] volUpRect() {
        // A negative x places the button left of the phone's left edge.
        return shellRect(-4, 41, 12, 25);
    }

    private int[] volDownRect() {
        return shellRect(-4, 66, 12, 21);
    }

    private int[] homeRect() {
        return shellRect(44, 216, 39, 13);
    }

    private boolean hackButtonClick(double mouseX, double mouseY) {
        int pressed = -1;
        if (inRect(mouseX, mouseY, powerRect())) {
            pressed = 0;
        } else if (inRect(mouseX, mouseY, volUpRect())) {
            pressed = 1;
        } else if (inRect(mouseX, mouseY, volDownRect())) {
            pressed = 2;
        } else if (inRect(mouseX, mouseY, homeRect())) {
            pressed = 3;
        }
        if (pressed < 0) {
            return false;
        }
        Minecraft.getInstance().getSoundManager().play(
                net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
                        net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK.value(), 1.9F, 0.5F));
        long now = System.currentTimeMillis();
        // More than 4 seconds between presses drops any partial progress, so the five-button code
        // must be entered without long pauses.
        if (now - hackLastPress > 4000L) {
            hackStep = 0;
        }
        hackLastPress = now;
        // A press either advances the code or restarts it. A wrong press that equals the first
        // code button counts as step one, so power pressed mid-sequence begins a new attempt
        // instead of being lost.
        if (pressed == HACK_CODE[hackStep]) {
            hackStep++;
            if (hackStep >= HACK_CODE.length) {
                // Reset before opening so that hackStep always stays below HACK_CODE.length, which
                // the index on the next press depends on.
                hackStep = 0;
                openHacker();
            }
        } else {
            hackStep = (pressed == HACK_CODE[0]) ? 1 : 0;
        }
        // True for any shell button hit, matching or not, so the click is consumed by the code
        // check.
        return true;
    }

    private void openHacker() {
        Minecraft.getInstance().getSoundManager().play(
                net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
                        net.minecraft.sounds.SoundEvents.BEACON_ACTIVATE, 1.6F, 0.7F));
        if (hackTarget == null) {
            // When no target has been chosen, the hacker opens aimed at the player's own id.
            hackTarget = ClientPhone.selfId();
        }
        ClientHack.spyView = 0;
        ClientHack.CONSOLE.clear();
        ClientHack.CONSOLE.add(hackStamp() + " acces root accorde");
        ClientHack.CONSOLE.add(hackStamp() + " pret._");
        hackTyping = false;
        app = App.HACKER;
        updateWidgets();
    }

    private static String hackStamp() {
        java.time.LocalTime t = java.time.LocalTime.now();
        return String.format("[%02d:%02d:%02d]", t.getHour(), t.getMinute(), t.getSecond());
    }

    private static final String[][] HACK_TILES = {
            {"ESPION", "M", "spy_list", "Lire toutes ses discussions"},
            {"USURPER", "M!", "fake", "Envoyer un message EN SON NOM"},
            {"BLOCAGE", "#", "lock", "Son telephone se bloque 15 s"},
            {"APPEL", "\u260E", "call", "Un appel d'un numero inconnu"},
            {"TP", "@", "tp", "La teleporter sur toi"},
            {"MODE", "C/S", "mode", "Creatif <-> survie"},
            {"VIE", "+", "life", "Sa vie tombe a un demi-coeur"},
            {"TOMBER", "\u2193", "fall", "La propulser en l'air"},
            {"TOUCHES", "\u21C4", "invert", "Ses touches inversees 12 s"},
            {"BOUM", "*", "boom", "Explosion sur elle, sans degats"},
    };

    private int[] hackTileRect(int i) {
        // Tiles are laid out in two columns. Tile i sits in column i%2 and row i/2. At scale 2,
        // tile 3 is in column 1, row 1, at sy + 76 + 36. The ten tiles end at 126*scale, just
        // above the console at 130*scale.
        int tw = (sw() - 8 * scale) / 2;
        int th = 16 * scale;
        int x = sx() + 3 * scale + (i % 2) * (tw + 2 * scale);
        int y = sy() + 38 * scale + (i / 2) * (th + 2 * scale);
        return new int[]{x, y, tw, th};
    }

    private int[] hackBackRect() {
        return new int[]{sx(), sy(), 14 * scale, 11 * scale};
    }

    private int[] hackCloseRect() {
        return new int[]{sx() + sw() - 14 * scale, sy(), 14 * scale, 11 * scale};
    }

    private int[] hackTargetRect() {
        return new int[]{sx() + 3 * scale, sy() + 15 * scale, sw() - 6 * scale, 20 * scale};
    }

    private String hackTargetName() {
        if (hackTarget == null) {
            return "?";
        }
        return ClientPhone.displayNameOf(hackTarget);
    }

    private void hackNextTarget() {
        List<UUID> online = new ArrayList<>();
        for (ClientPhone.Contact c : ClientPhone.DIRECTORY) {
            online.add(c.id());
        }
        java.util.UUID self = ClientPhone.selfId();
        // The player's own id is added when the directory lacks it, so the hacker can always
        // target itself.
        if (self != null && !online.contains(self)) {
            online.add(self);
        }
        // An empty list leaves the current target unchanged.
        if (online.isEmpty()) {
            return;
        }
        int i = hackTarget == null ? -1 : online.indexOf(hackTarget);
        // A target missing from the list gives an index of -1, which wraps to the first entry.
        // With three entries and the target at index 2, the next one is index 0.
        hackTarget = online.get((i + 1) % online.size());
    }

    private void hackWindow(GuiGraphics g, int x, int y, int w, int h, String title) {
        g.fill(x, y, x + w, y + h, 0xE0000000);
        g.fill(x, y, x + w, y + 1 * scale, 0xFF00FF41);
        g.fill(x, y + h - 1 * scale, x + w, y + h, 0xFF00FF41);
        g.fill(x, y, x + 1 * scale, y + h, 0xFF00FF41);
        g.fill(x + w - 1 * scale, y, x + w, y + h, 0xFF00FF41);
        // The title bar is filled over the top border, and the title is drawn in black on it.
        g.fill(x, y, x + w, y + 8 * scale, 0xFF00FF41);
        g.drawString(font, title, x + 3 * scale, y + 1 * scale, 0xFF000000, false);
    }

    private void renderHacker(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = sx();
        int y = sy();
        int w = sw();
        int h = sh();
        g.fill(x, y, x + w, y + h, 0xFF000000);
        hackPluie(g, x, y, w, h);

        g.fill(x, y, x + w, y + 11 * scale, 0xFF00FF41);
        boldText(g, "<", x + 4 * scale, y + 2 * scale, 0xFF000000);
        boldCentered(g, "root@rphone", x + w / 2, y + 2 * scale, 0xFF000000);
        boldText(g, "x", x + w - 9 * scale, y + 2 * scale, 0xFF000000);

        int[] tr = hackTargetRect();
        hackWindow(g, tr[0], tr[1], tr[2], tr[3], "CIBLE");
        boldText(g, "> " + trim(hackTargetName(), tr[2] - 30 * scale), tr[0] + 3 * scale, tr[1] + 10 * scale, 0xFF00FF41);
        g.drawString(font, "[>]", tr[0] + tr[2] - 14 * scale, tr[1] + 10 * scale, 0xFF00FF41, false);

        // The spy views replace the tiles and the console and return early, so the scanline
        // overlay is not drawn over them.
        if (ClientHack.spyView > 0) {
            renderSpy(g, mouseX, mouseY);
            renderHackAlert(g);
            return;
        }

        for (int i = 0; i < HACK_TILES.length; i++) {
            int[] r = hackTileRect(i);
            boolean hover = inRect(mouseX, mouseY, r);
            boolean on = hackTyping && "fake".equals(HACK_TILES[i][2]);
            int bg = on ? 0xFF00FF41 : (hover ? 0xFF002A0C : 0xE0000000);
            int fg = on ? 0xFF000000 : 0xFF00FF41;
            g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], 0xFF00FF41);
            g.fill(r[0] + 1 * scale, r[1] + 1 * scale,
                    r[0] + r[2] - 1 * scale, r[1] + r[3] - 1 * scale, bg);
            String label = HACK_TILES[i][0];
            String icon = HACK_TILES[i][1];
            int inner = r[2] - 6 * scale;
            // The width of the icon plus label is in font units, so it is compared against the
            // inner width divided by scale. The icon is dropped when the two don't fit.
            String shown = font.width(icon + " " + label) <= inner / Math.max(1, scale)
                    ? icon + " " + label : label;
            boldCentered(g, trim(shown, inner), r[0] + r[2] / 2, r[1] + 4 * scale, fg);
        }

        int cy0 = y + 130 * scale;
        int ch0 = h - 130 * scale - 3 * scale;
        hackWindow(g, x + 3 * scale, cy0, w - 6 * scale, ch0, hackTyping ? "USURPER " + hackTargetName().toUpperCase() : "CONSOLE");
        if (hackTyping) {
            int ly = cy0 + 10 * scale;
            ly = hackWrapped(g, "Ton texte partira comme si " + hackTargetName() + " l'avait ecrit, dans sa derniere discussion.", x + 6 * scale, ly, w - 14 * scale, 0xFF00FF41, 3);
            hackBox.setX(x + 6 * scale);
            hackBox.setY(ly + 2 * scale);
            hackBox.setWidth(w - 14 * scale);
            hackBox.render(g, mouseX, mouseY, partialTick);
            g.drawString(font, "Entree: envoyer  Echap: annuler", x + 6 * scale, cy0 + ch0 - 10 * scale, 0xFF006E1E, false);
        } else if (hackHoveredTile(mouseX, mouseY) >= 0) {
            hackWrapped(g, "> " + HACK_TILES[hackHoveredTile(mouseX, mouseY)][3], x + 6 * scale, cy0 + 10 * scale, w - 14 * scale, 0xFF00FF41, 4);
        } else {
            // Only the newest lines that fit are drawn, and always at least one. The last line
            // gets the darker shade as the prompt line.
            int maxLines = Math.max(1, (ch0 - 11 * scale) / (9 * scale));
            // The console is drawn from a copy, so changes to ClientHack.CONSOLE do not affect the
            // list while this loop walks it.
            java.util.List<String> lines = new java.util.ArrayList<>(ClientHack.CONSOLE);
            int start = Math.max(0, lines.size() - maxLines);
            int ly = cy0 + 10 * scale;
            for (int i = start; i < lines.size(); i++) {
                g.drawString(font, trim(lines.get(i), w - 14 * scale), x + 6 * scale, ly,
                        i == lines.size() - 1 ? 0xFF006E1E : 0xFF00FF41, false);
                ly += 9 * scale;
            }
        }
        hackMoniteur(g, x, y, w, h);
        renderHackAlert(g);
    }

    private void hackPluie(GuiGraphics g, int x, int y, int w, int h) {
        long now = System.currentTimeMillis();
        int pas = 6 * scale;
        int lh = 8 * scale;
        int cols = w / pas;
        int rows = h / lh;
        for (int col = 0; col < cols; col++) {
            long graine = col * 73856093L;
            // Each column's trail length (4..10) and speed (2.2..3.7 rows per second) come from a
            // fixed per-column seed, so the rain looks the same every frame. Column 0 has seed 0,
            // giving length 4 and speed 2.2.
            int longueur = 4 + (int) ((graine >>> 7) % 7);
            double vitesse = 2.2 + ((graine >>> 13) % 10) / 6.0;
            // The cycle is longer than the visible rows by the trail length, so a trail fully
            // leaves the bottom before its head reappears at the top.
            int cycle = rows + longueur;
            int tete = (int) (((now / 1000.0) * vitesse + (graine >>> 3) % cycle) % cycle);
            for (int k = 0; k < longueur; k++) {
                int row = tete - k;
                if (row < 0 || row >= rows) continue;
                // Each digit flips between 0 and 1 every 350 ms, independently of how fast the
                // head moves.
                long sc = (graine ^ (row * 19349663L) ^ ((now / 350) * 83492791L)) >>> 4;
                char c = ((sc & 1) == 0) ? '0' : '1';
                int couleur = k == 0 ? 0xFF9CFF9C : (k < 2 ? 0xFF006E1E : 0xFF002A0C);
                g.drawString(font, String.valueOf(c), x + col * pas + scale, y + row * lh, couleur, false);
            }
        }
    }

    private void hackMoniteur(GuiGraphics g, int x, int y, int w, int h) {
        for (int yy = y + 1; yy < y + h; yy += 2) {
            g.fill(x, yy, x + w, yy + 1, 0x26000000);
        }
        int b = 10 * scale;
        for (int i = 0; i < b; i++) {
            // Vignette alpha fades from 70 at the edge to 0 inward over b pixels. At scale 2, b is
            // 20 and row 10 gets alpha 35.
            int a = (int) (70.0 * (1.0 - (double) i / b)) << 24;
            g.fill(x, y + i, x + w, y + i + 1, a);
            g.fill(x, y + h - 1 - i, x + w, y + h - i, a);
            g.fill(x + i, y, x + i + 1, y + h, a);
            g.fill(x + w - 1 - i, y, x + w - i, y + h, a);
        }
        long t = System.currentTimeMillis();
        // Darkens one 90 ms slot in every 11 as a flicker.
        if ((t / 90) % 11 == 0) {
            g.fill(x, y, x + w, y + h, 0x0C000000);
        }
        // A thin green band 1..3 pixels high flashes at a time-dependent row. Math.max keeps the
        // modulo divisor at least 1 on very short screens.
        if ((t / 130) % 29 == 0) {
            int hh = 1 + (int) (t % 3);
            int yy = y + (int) ((t / 7) % Math.max(1, h - hh));
            g.fill(x, yy, x + w, yy + hh, 0x5000FF41);
        }
    }

    private void renderHackAlert(GuiGraphics g) {
        int x = sx();
        int y = sy();
        int w = sw();
        if (System.currentTimeMillis() < hackAlertUntil) {
            // p runs from 0 to 1 over the 900 ms alert window set in hackSend. Both durations must
            // change together or the bar will not fill exactly when the alert ends.
            float p = 1.0F - (hackAlertUntil - System.currentTimeMillis()) / 900.0F;
            int ax = x + 8 * scale;
            int ay = y + 70 * scale;
            int aw = w - 16 * scale;
            int ah = 60 * scale;
            g.fill(ax, ay, ax + aw, ay + ah, 0xFF780000);
            g.fill(ax, ay, ax + aw, ay + 1 * scale, 0xFFFF2828);
            g.fill(ax, ay + ah - 1 * scale, ax + aw, ay + ah, 0xFFFF2828);
            g.fill(ax, ay, ax + 1 * scale, ay + ah, 0xFFFF2828);
            g.fill(ax + aw - 1 * scale, ay, ax + aw, ay + ah, 0xFFFF2828);
            boldCentered(g, "TROLL EN COURS", ax + aw / 2, ay + 6 * scale, 0xFFFF2828);
            boldCentered(g, "\u2620", ax + aw / 2, ay + 22 * scale, 0xFFFF2828);
            noShadowCentered(g, font, trim(hackAlertText, aw - 8 * scale),
                    ax + aw / 2, ay + 36 * scale, 0xFFFF2828);
            g.fill(ax + 8 * scale, ay + 48 * scale, ax + aw - 8 * scale, ay + 54 * scale, 0xFF3A0000);
            g.fill(ax + 9 * scale, ay + 49 * scale,
                    ax + 9 * scale + (int) ((aw - 18 * scale) * Math.min(1.0F, p)),
                    ay + 53 * scale, 0xFFFF2828);
        }
    }

    private int[] spyRowRect(int i) {
        return new int[]{sx() + 3 * scale, sy() + 38 * scale + i * 18 * scale, sw() - 6 * scale, 16 * scale};
    }

    private int spyRowsVisible() {
        // At least one row is reported, even when the screen is shorter than the list header.
        return Math.max(1, (sh() - 42 * scale) / (18 * scale));
    }

    private void renderSpy(GuiGraphics g, int mouseX, int mouseY) {
        int x = sx();
        int y = sy();
        int w = sw();
        int h = sh();
        int top = y + 38 * scale;
        if (ClientHack.spyView == 1) {
            hackWindow(g, x + 3 * scale, y + 15 * scale, w - 6 * scale, 20 * scale,
                    "DISCUSSIONS DE " + ClientHack.spyTitle.toUpperCase());
            noShadowCentered(g, font, ClientHack.SPY_LIST.isEmpty() ? "aucune discussion" : "touche une discussion",
                    x + w / 2, y + 25 * scale, 0xFF006E1E);
            int vis = spyRowsVisible();
            // The scroll is kept so that the last page is still full. It is never negative, even
            // when the list is shorter than a page.
            ClientHack.spyScroll = Mth.clamp(ClientHack.spyScroll, 0, Math.max(0, ClientHack.SPY_LIST.size() - vis));
            for (int i = 0; i < vis && i + ClientHack.spyScroll < ClientHack.SPY_LIST.size(); i++) {
                String[] row = ClientHack.SPY_LIST.get(i + ClientHack.spyScroll);
                int[] r = spyRowRect(i);
                boolean hover = inRect(mouseX, mouseY, r);
                g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], 0xFF00FF41);
                g.fill(r[0] + scale, r[1] + scale, r[0] + r[2] - scale, r[1] + r[3] - scale, hover ? 0xFF002A0C : 0xE0000000);
                boldText(g, trim("> " + row[1], r[2] - 6 * scale), r[0] + 3 * scale, r[1] + 2 * scale, 0xFF00FF41);
                g.drawString(font, trim(row[2], r[2] - 6 * scale), r[0] + 3 * scale, r[1] + 9 * scale, 0xFF006E1E, false);
            }
        } else {
            hackWindow(g, x + 3 * scale, y + 15 * scale, w - 6 * scale, 20 * scale,
                    "AVEC " + ClientHack.spyTitle.toUpperCase());
            noShadowCentered(g, font, "molette = defiler  |  < = retour", x + w / 2, y + 25 * scale, 0xFF006E1E);
            int lineH = 9 * scale;
            int maxLines = (h - 42 * scale) / lineH;
            java.util.List<String> flat = new java.util.ArrayList<>();
            for (String[] m : ClientHack.SPY_CHAT) {
                String prefix = m[0] + ": ";
                for (net.minecraft.util.FormattedCharSequence seq :
                        font.split(Component.literal(prefix + m[1]), (w - 10 * scale) / scale)) {
                    StringBuilder sb = new StringBuilder();
                    seq.accept((idx, style, cp) -> {
                        sb.appendCodePoint(cp);
                        return true;
                    });
                    flat.add(sb.toString());
                }
            }
            int maxScroll = Math.max(0, flat.size() - maxLines);
            // The scroll is clamped here, on every frame, because the wrapped line count depends
            // on the current width and the chat contents.
            ClientHack.spyScroll = Mth.clamp(ClientHack.spyScroll, 0, maxScroll);
            // Scroll is counted up from the newest line. With 30 wrapped lines, 10 visible and
            // scroll 5, lines 15..24 are shown. Scroll 0 shows the last 10.
            int start = Math.max(0, flat.size() - maxLines - ClientHack.spyScroll);
            int ly = top;
            for (int i = start; i < Math.min(flat.size(), start + maxLines); i++) {
                String line = flat.get(i);
                boolean mine = line.startsWith(ClientHack.spyTitle + ": ");
                g.drawString(font, line, x + 5 * scale, ly, mine ? 0xFF9CFF9C : 0xFF00FF41, false);
                ly += lineH;
            }
        }
    }

    private int hackHoveredTile(int mouseX, int mouseY) {
        for (int i = 0; i < HACK_TILES.length; i++) {
            if (inRect(mouseX, mouseY, hackTileRect(i))) {
                return i;
            }
        }
        return -1;
    }

    private int hackWrapped(GuiGraphics g, String text, int x, int y, int maxW, int color, int maxLines) {
        int n = 0;
        for (net.minecraft.util.FormattedCharSequence line :
                font.split(Component.literal(text), maxW / Math.max(1, scale))) {
            // The counter is incremented on every pass, so exactly maxLines lines are drawn before
            // stopping.
            if (n++ >= maxLines) {
                break;
            }
            g.drawString(font, line, x, y, color, false);
            y += 9 * scale;
        }
        // Returns the y just below the last drawn line, so callers can place the next element
        // under the wrapped text.
        return y;
    }

    private void hackSend(String action) {
        // Nothing is sent, and no alert is shown, without a target.
        if (hackTarget == null) {
            return;
        }
        hackAlertUntil = System.currentTimeMillis() + 900L;
        hackAlertText = HACK_TILES[hackTileIndex(action)][0] + " -> " + hackTargetName();
        Minecraft.getInstance().getSoundManager().play(
                net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
                        net.minecraft.sounds.SoundEvents.NOTE_BLOCK_BIT.value(), 0.7F, 0.6F));
        // The text from the box goes along only while the impersonation input is open. Every other
        // action sends an empty string.
        Net.toServer(new C2SHack(action, hackTarget, hackTyping ? hackBox.getValue() : ""));
    }

    private int hackTileIndex(String action) {
        for (int i = 0; i < HACK_TILES.length; i++) {
            if (HACK_TILES[i][2].equals(action)) {
                return i;
            }
        }
        // An unknown action falls back to the first tile, so the alert label then shows that
        // tile's name.
        return 0;
    }

    private int[] attachFileRect() {
        return new int[]{sx() + 10, cy() + 26, sw() - 20, 20};
    }

    private int[] attachUrlFieldY() {
        return new int[]{cy() + 76};
    }

    private int[] attachLoadRect() {
        return new int[]{sx() + 10, cy() + 100, sw() - 20, 20};
    }

    private void renderAttach(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = sx();
        int w = sw();
        noShadowCentered(g, font, Component.translatable("rphone.attach.hint"),
                x + w / 2, cy() + 8, 0xFF6E8A8C);
        drawTealButton(g, attachFileRect(), "rphone.attach.file", mouseX, mouseY);
        noShadowCentered(g, font, Component.translatable("rphone.attach.or"),
                x + w / 2, cy() + 54, 0xFF6E8A8C);
        drawField(g, attachUrlFieldY()[0], attachUrlBox, "rphone.attach.link", "rphone.attach.link_hint",
                0, mouseX, mouseY, partialTick);
        drawGreenButton(g, attachLoadRect(), "rphone.attach.load", mouseX, mouseY);
        if (ImageImport.busy) {
            noShadowCentered(g, font, Component.translatable("rphone.attach.loading"),
                    x + w / 2, cy() + 128, 0xFF2D6E78);
        } else if (ImageImport.error != null) {
            noShadowCentered(g, font, trim(Component.translatable(ImageImport.error).getString(), w - 16),
                    x + w / 2, cy() + 128, 0xFFD9544E);
        }
        noShadowCentered(g, font, Component.translatable("rphone.attach.formats"),
                x + w / 2, cy() + ch() - 16, 0xFF6E8A8C);
    }

    private void openImported(String fileName) {
        if (fileName == null) {
            return;
        }
        // The name is resolved inside the game's screenshots folder. A file that
        // ImageImport.readable rejects leaves the current screen and sets the error key shown by
        // renderAttach.
        File file = new File(new File(Minecraft.getInstance().gameDirectory, "screenshots"), fileName);
        if (!ImageImport.readable(file)) {
            ImageImport.error = "rphone.attach.bad_format";
            return;
        }
        // Every review field is reset, so a caption, strokes, palette or pending send from a
        // previous photo does not carry over to this one.
        reviewFile = file;
        reviewCaptionBox.setValue("");
        reviewTyping = false;
        reviewDrawing = false;
        reviewCaptionY = 0.80F;
        reviewStrokes.clear();
        reviewStrokeColors.clear();
        reviewPaletteOpen = false;
        sendingReview = false;
        waitingGroupForPhoto = false;
        ImageImport.error = null;
        app = App.REVIEW;
        updateWidgets();
    }

    private String identityDeleting = null;

    private long identityDeletingAt = 0L;

    private int[] identityTrashRect(int i) {
        int[] r = identityRowRect(i);
        // Trash and edit icons are 18 px squares centred vertically in the row. Edit sits 22 px
        // left of trash.
        return new int[]{r[0] + r[2] - 24, r[1] + (r[3] - 18) / 2, 18, 18};
    }

    private int[] identityEditRect(int i) {
        int[] r = identityRowRect(i);
        return new int[]{r[0] + r[2] - 46, r[1] + (r[3] - 18) / 2, 18, 18};
    }

    private int[] identityRowRect(int i) {
        // Rows are 30 px high and start 34 px apart, which leaves a 4 px gap between them.
        return new int[]{sx() + 6, cy() + 22 + i * 34, sw() - 14, 30};
    }

    private int[] identityNewRect() {
        return new int[]{sx() + 6, cy() + ch() - 24, sw() - 12, 18};
    }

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

    // ---- Calls ----

    private void renderCallContacts(GuiGraphics g, int mouseX, int mouseY) {
        List<ClientPhone.RpProfile> contacts = ClientPhone.listedProfiles();
        if (contacts.isEmpty()) {
            noShadowCentered(g, font, Component.translatable("rphone.contacts.empty"), sx() + sw() / 2, cy() + ch() / 2,
                    0xFF6E8A8C);
            return;
        }
        // Integer division counts only fully fitting rows.
        int visible = ch() / rowH();
        // Scroll is shared with the conversation view, so it is clamped here. Example: 10 contacts
        // and 6 visible rows allow 0..4.
        scroll = Mth.clamp(scroll, 0, Math.max(0, contacts.size() - visible));
        for (int i = 0; i < visible && i + scroll < contacts.size(); i++) {
            ClientPhone.RpProfile contact = contacts.get(i + scroll);
            int[] r = callRowRect(i);
            boolean hover = inRect(mouseX, mouseY, r);
            g.fill(r[0], r[1] + 1, r[0] + r[2], r[1] + r[3] + 1, 0x30000000); // carte flottante, ombre
            g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], hover ? 0xFFFFF9DC : 0xFFFFFFFF);
            g.fill(r[0], r[1], r[0] + 2, r[1] + r[3], hover ? 0xFFC38D21 : 0xFF53AFBA); // accent latéral
            // With scale 2 the head is 16 px.
            int face = 8 + 4 * scale;
            drawProfileHead(g, contact, r[0] + 6, r[1] + (r[3] - face) / 2, face);
            // Contact name
            g.drawString(font, trim(contact.name(), r[2] - face - 62), r[0] + 10 + face, r[1] + (r[3] - 8) / 2,
                    contact.online() ? 0xFF2E4A4A : 0xFF6E8A8C);
            // "Messages" button
            int[] mr = callMsgRect(i);
            boolean mh = inRect(mouseX, mouseY, mr);
            roundButton(g, mr, mh ? 0xFF5FA8E8 : 0xFF4A8CD0, 0xFF2B5A8C);
            g.blit(ICON_MESSAGES, mr[0] + 2, mr[1] + 2, mr[2] - 4, mr[3] - 4, 0f, 0f, 56, 56, 56, 56);
            // Call button
            int[] cr = callBtnRect(i);
            boolean chh = inRect(mouseX, mouseY, cr);
            // Offline contacts are grey whatever the hover.
            roundButton(g, cr, contact.online() ? chh ? 0xFF6FCE78 : 0xFF56B85F : 0xFF9AA5A8, 0xFF2E7D3A);
            Icons.drawShaded(g, """
                    ........................
                    ....#####...............
                    ...##oos##..............
                    ..##oooos##.............
                    .##oooooss#.............
                    .#oooooss##.............
                    .#ooooss##..............
                    .#oooos##...............
                    .#oooos#................
                    .#oooos##...............
                    .#soooos##..............
                    .##soooos##.............
                    ..##soooos##.....###....
                    ...##ooooos##...##s##...
                    ....#sooooos##.##oos##..
                    ....##sooooos###oooos#..
                    .....##soooooooooooos#..
                    ......##ssoooooooooss#..
                    .......###soooooooss##..
                    .........##soooooss##...
                    ..........##ssssss##....
                    ...........########.....
                    ........................
                    ........................""", cr[0] + 1, cr[1] + 1, 0xFFFFFFFF, cr[2] - 2);
        }
    }

    private int[] callRowRect(int i) {
        // The 3 px cut from the height leaves a gap between rows. The shadow is drawn 1 px lower
        // into it.
        return new int[]{sx() + 3, cy() + i * rowH(), sw() - 8, rowH() - 3};
    }

    private int[] callMsgRect(int i) {
        int[] r = callRowRect(i);
        int[] b = {20, 20}; // boutons carrés
        // A 20x20 button centered vertically, 48 px from the row's right edge. That leaves 4 px
        // before the call button.
        return new int[]{r[0] + r[2] - 48, r[1] + (r[3] - b[1]) / 2, b[0], b[1]};
    }

    private int[] callBtnRect(int i) {
        int[] r = callRowRect(i);
        int[] b = {20, 20};
        return new int[]{r[0] + r[2] - 24, r[1] + (r[3] - b[1]) / 2, b[0], b[1]};
    }

    private String trim(String text, int width) {
        if (font.width(text) <= width)
            return text;
        // At least 8 px of text is kept, and 6 px is left for the "..".
        return font.plainSubstrByWidth(text, Math.max(8, width - 6)) + "..";
    }

    // ---- Conversation de messagerie ----

    private void renderConversation(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (conversationKey == null) return;
        // Hit zones are rebuilt on every render, so clicks use the layout of the last frame drawn.
        // deleteRect null means no own message is hovered.
        deleteRect = null;
        hoveredMessageId = -1;
        imageHitboxes.clear();
        imageHitIds.clear();
        int inputH = inputHeight();
        int inputY = sy() + sh() - inputH - 4;
        int areaTop = cy();
        int areaBottom = inputY - 4;
        boolean group = ClientPhone.isGroup(conversationKey);
        List<S2CConversation.Line> lines = ClientPhone.CONVERSATIONS.get(conversationKey);

        if (lines == null || lines.isEmpty()) {
            noShadowCentered(g, font, Component.translatable("rphone.msg.empty"), sx() + sw() / 2,
                    (areaTop + areaBottom) / 2, 0xFF6E8A8C);
        } else {
            UUID self = ClientPhone.selfId();
            // Groups lose 15 px of width to fit the 12 px avatar plus its 3 px gap.
            int bubbleMax = sw() - 44 - (group ? 15 : 0);
            scissorZ(g, sx(), areaTop, sx() + sw(), areaBottom);
            int y = areaBottom;
            int skipped = 0;
            // Messages are laid out bottom-up, from the newest (last index) toward older ones. The
            // loop ends once the running y reaches the top of the area.
            for (int i = lines.size() - 1; i >= 0 && y > areaTop; i--) {
                // Scroll here counts whole messages hidden from the newest end, not pixels. At 0
                // the latest message sits at the bottom.
                if (skipped < scroll) {
                    skipped++;
                    continue;
                }
                S2CConversation.Line line = lines.get(i);
                boolean mine = line.from().equals(self);
                boolean showAuthor = group && !mine;
                List<FormattedCharSequence> wrapped = line.isImage()
                        ? List.of()
                        : font.split(Component.literal(line.text()), bubbleMax - 10);
                // Geometry of the image (bubble image) if image
                int imgW = 0, imgH = 0;
                ImageCache.Entry entry = null;
                if (line.isImage()) {
                    entry = ImageCache.get(line.imageId());
                    // The -8 matches the 8 px card padding added to bubbleW, so an image card
                    // never exceeds bubbleMax.
                    int maxW = bubbleMax - 8;
                    int maxH = 110;
                    if (entry != null) {
                        // Min of the two ratios fits the image inside maxW x maxH and keeps its
                        // aspect. Example: 200x100 with maxW 100 and maxH 110 gives min(0.5, 1.1)
                        // = 0.5, so 100x50. Math.max(1, ...) avoids dividing by a zero size.
                        float ratio = Math.min((float) maxW / Math.max(1, entry.width()),
                                (float) maxH / Math.max(1, entry.height()));
                        imgW = Math.max(1, Math.round(entry.width() * ratio));
                        imgH = Math.max(1, Math.round(entry.height() * ratio));
                    } else {
                        imgW = maxW;
                        imgH = 60; // placeholder while the image loads
                    }
                }
                // Image card height is image + 8 padding + 10; wrapped is empty for images. Text
                // is 10 px per line + 7. A group author adds 9. Example: 2 text lines, no author
                // gives 27.
                int bubbleH = line.isImage()
                        ? imgH + 8 + 10 + wrapped.size() * 10 + (showAuthor ? 9 : 0)
                        : wrapped.size() * 10 + 7 + (showAuthor ? 9 : 0);
                int bubbleW = 0;
                for (FormattedCharSequence seq : wrapped) bubbleW = Math.max(bubbleW, font.width(seq));
                if (showAuthor) bubbleW = Math.max(bubbleW, font.width(ClientPhone.displayNameOf(line.from())));
                if (line.isImage()) bubbleW = Math.max(bubbleW, imgW);
                // Text is drawn at bx + 5, so 10 gives 5 px on each side.
                bubbleW += line.isImage() ? 8 : 10;

                // Time divider if more than 5 minutes passed since the previous message
                boolean separator = i == 0 || line.time() - lines.get(i - 1).time() > 300_000L;

                y -= bubbleH + 5;
                // Stop once a bubble lies fully above the area. A partly visible one is still
                // drawn and is cut by the scissor.
                if (y + bubbleH < areaTop) break;
                // Group: interlocutor's avatar at left of the bubble
                int faceSize = showAuthor ? 12 : 0;
                // Own bubbles sit 10 px from the right edge. Others sit 10 px from the left, after
                // the avatar in groups.
                int bx = mine ? sx() + sw() - 10 - bubbleW : sx() + 10 + (showAuthor ? faceSize + 3 : 0);
                if (showAuthor) drawFace(g, line.from(), sx() + 8, y + 1, faceSize);
                // Bubble (shadow + tail on the sender's side)
                if (line.isImage()) {
                    // Photo placed in a white card.
                    g.fill(bx + 1, y + 2, bx + bubbleW + 1, y + bubbleH + 2, 0x38000000);
                    g.fill(bx, y, bx + bubbleW, y + bubbleH, 0xFFDDE3E6);
                    g.fill(bx + 1, y + 1, bx + bubbleW - 1, y + bubbleH - 1, 0xFFFFFFFF);
                } else {
                    g.fill(bx, y + 2, bx + bubbleW, y + bubbleH + 2, mine ? 0xFFC38D21 : 0x40000000); // ombre dure
                    g.fill(bx, y, bx + bubbleW, y + bubbleH, mine ? 0xFFFFE352 : 0xFFFFFFFF);
                    if (mine) g.fill(bx + bubbleW - 5, y + bubbleH, bx + bubbleW, y + bubbleH + 3, 0xFFC38D21);
                    else g.fill(bx, y + bubbleH, bx + 5, y + bubbleH + 3, 0x50000000);
                }
                int ty = y + 4;
                if (showAuthor) {
                    g.drawString(font, ClientPhone.displayNameOf(line.from()), bx + 5, ty, 0xFF2D6E78, false);
                    ty += 9;
                }
                if (line.isImage()) {
                    int ix = bx + (bubbleW - imgW) / 2;
                    // Thin 1px grey border.
                    g.fill(ix - 1, ty - 1, ix + imgW + 1, ty + imgH + 1, 0xFFC9D2D6);
                    // A hitbox is only added once the image is loaded. A click on the loading
                    // placeholder opens nothing.
                    if (entry != null) {
                        g.blit(entry.texture(), ix, ty, imgW, imgH, 0f, 0f, entry.width(), entry.height(),
                                entry.width(), entry.height());
                        // Clickable zone over the image.
                        imageHitboxes.add(new int[]{ix, ty, imgW, imgH});
                        imageHitIds.add(line.imageId());
                    } else {
                        g.fill(ix, ty, ix + imgW, ty + imgH, 0xFF10151B);
                        noShadowCentered(g, font, Component.translatable("rphone.msg.loading"), ix + imgW / 2, ty + imgH / 2 - 4,
                                0xFFFFFFFF);
                    }
                    ty += imgH + 4;
                }
                for (FormattedCharSequence seq : wrapped) {
                    g.drawString(font, seq, bx + 5, ty, 0xFF2E4A4A, false);
                    ty += 10;
                }
                // Delete cross on my hovered messages
                if (mine) {
                    int[] del = {bx - 12, y + 1, 10, 10};
                    // The hover zone reaches 14 px left of the bubble, so the pointer can move
                    // onto the cross at bx - 12 without losing hover.
                    boolean overBubble = mouseX >= bx - 14 && mouseX < bx + bubbleW
                            && mouseY >= y && mouseY < y + bubbleH;
                    if (overBubble) {
                        boolean overDel = inRect(mouseX, mouseY, del);
                        g.fill(del[0], del[1], del[0] + del[2], del[1] + del[3],
                                overDel ? 0xFFD9544E : 0x80D9544E);
                        noShadowCentered(g, font, "×", del[0] + del[2] / 2, del[1] + 1, 0xFFFFFFFF);
                        // Only one delete target is kept: the last hovered own message met in this
                        // frame.
                        deleteRect = del;
                        hoveredMessageId = line.id();
                    }
                }
                if (separator) {
                    // The time divider takes 13 px above the bubble. Lowering y here makes the
                    // next older message stack above the divider.
                    y -= 13;
                    // The time is formatted in the JVM default time zone.
                    String when = new SimpleDateFormat("HH:mm").format(new Date(line.time()));
                    int tw = font.width(when) + 8;
                    int tx0 = sx() + (sw() - tw) / 2;
                    g.fill(tx0, y + 1, tx0 + tw, y + 11, 0x22000000);
                    noShadowCentered(g, font, when, sx() + sw() / 2, y + 2, 0xFF6E8A8C);
                }
            }
            g.disableScissor();
        }

        // ---- Composer ----
        int[] call = callRect();
        int[] photo = photoRect();
        int[] send = sendRect();
        // The same condition decides the photo button position in photoRect(). Both must stay in
        // step, or the call button overlaps the photo button.
        boolean solo = !group && ClientPhone.peerOfKey(conversationKey) != null;
        // Whitespace-only input counts as empty, so the thumb shows. The hint below checks the raw
        // value, so it hides as soon as any space is typed.
        boolean empty = messageBox.getValue().trim().isEmpty();
        int fieldLeft = photo[0] + photo[2] + 4;
        int fieldRight = send[0] - 4;
        g.fill(fieldLeft, inputY, fieldRight, inputY + inputH, 0xFFB9CCCE);
        g.fill(fieldLeft + 1, inputY + 1, fieldRight - 1, inputY + inputH - 1, 0xFFFFFFFF);
        // The box is placed every frame because the field edges depend on the photo and send
        // buttons.
        messageBox.setX(fieldLeft + 5);
        messageBox.setY(inputY + (inputH - 8) / 2);
        messageBox.setWidth(Math.max(10, fieldRight - fieldLeft - 10));
        if (messageBox.getValue().isEmpty())
            g.drawString(font, Component.translatable("rphone.msg.hint"), fieldLeft + 5, inputY + (inputH - 8) / 2, 0xFFA8B8B8, false);
        messageBox.render(g, mouseX, mouseY, partialTick);
        // Call button: only in a 1-to-1 conversation (no group = no call)
        if (solo) {
            boolean ch = inRect(mouseX, mouseY, call);
            roundButton(g, call, ch ? 0xFF6FCE78 : 0xFF56B85F, 0xFF2E7D3A);
            drawHandset(g, call[0] + call[2] / 2, call[1] + call[3] / 2, 0xFFFFFFFF);
        }
        // Image button (open gallery) for sending a photo
        boolean photoHover = inRect(mouseX, mouseY, photo);
        roundButton(g, photo, photoHover ? 0xFF5FA8E8 : 0xFF4A8CD0, 0xFF2B5A8C);
        g.blit(ICON_PHOTO, photo[0] + 3, photo[1] + 3, photo[2] - 6, photo[3] - 6, 0f, 0f, 56, 56, 56, 56);
        boolean hover = inRect(mouseX, mouseY, send);
        if (empty) {
            roundButton(g, send, hover ? 0xFFFFEE8C : 0xFFFFE352, 0xFFC38D21);
            drawThumb(g, send[0] + send[2] / 2, send[1] + send[3] / 2, 0xFF4A3A0F); // thumb up
        } else {
            roundButton(g, send, hover ? 0xFF6FC3CE : 0xFF53AFBA, 0xFF2D6E78);
            g.blit(hover ? TEX_SEND_H : TEX_SEND, send[0] + 3, send[1] + 3, send[2] - 6, send[3] - 6, 0f, 0f, 14, 14, 14, 14);
        }
    }

    /** Button with liquid/convex look: borders and smooth corners + top highlight. */
    private void roundButton(GuiGraphics g, int[] r, int fill, int shade) {
        // Two crossed shade fills leave the four corner pixels empty, giving rounded corners.
        int x = r[0], y = r[1], w = r[2], h = r[3];
        g.fill(x + 1, y, x + w - 1, y + h, shade);
        g.fill(x, y + 1, x + w, y + h - 1, shade);
        // The fill stops 3 px short of the bottom, so the shade shows as a thicker lower edge.
        g.fill(x + 1, y + 1, x + w - 1, y + h - 3, fill);
        g.fill(x + 2, y + 2, x + w - 2, y + 3, 0x40FFFFFF); // reflets
    }

    private void drawHandset(GuiGraphics g, int cx, int cy, int color) {
        Icons.drawShaded(g, """
                ........................
                ....#####...............
                ...##oos##..............
                ..##oooos##.............
                .##oooooss#.............
                .#oooooss##.............
                .#ooooss##..............
                .#oooos##...............
                .#oooos#................
                .#oooos##...............
                .#soooos##..............
                .##soooos##.............
                ..##soooos##.....###....
                ...##ooooos##...##s##...
                ....#sooooos##.##oos##..
                ....##sooooos###oooos#..
                .....##soooooooooooos#..
                ......##ssoooooooooss#..
                .......###soooooooss##..
                .........##soooooss##...
                ..........##ssssss##....
                ...........########.....
                ........................
                ........................""", cx - 12, cy - 12, color, 24);
    }

    private void drawThumb(GuiGraphics g, int cx, int cy, int color) {
        Icons.draw(g, """
                .....##...
                ....###...
                ....###...
                .##.######
                .##.######
                .##.######
                .##.######
                .##.#####.
                .##.#####.
                .##..###..""", cx - 10, cy - 10, color, 20);
    }

    /**
     * With scale 2 both buttons and the input are 24 px. The vertical offset (inputHeight() - b) /
     * 2 is then 0.
     */
    private int btn() {
        return 12 * scale;
    }

    private int[] callRect() {
        int b = btn();
        int inputY = sy() + sh() - inputHeight() - 4;
        return new int[]{sx() + 4, inputY + (inputHeight() - b) / 2, b, b};
    }

    private int[] photoRect() {
        int b = btn();
        int inputY = sy() + sh() - inputHeight() - 4;
        boolean solo = conversationKey != null && !ClientPhone.isGroup(conversationKey)
                && ClientPhone.peerOfKey(conversationKey) != null;
        // With the call button shown, the photo button moves right by one button width plus a 5 px
        // gap.
        int x = solo ? sx() + 4 + b + 5 : sx() + 4;
        return new int[]{x, inputY + (inputHeight() - b) / 2, b, b};
    }

    private int[] sendRect() {
        int b = btn();
        int inputY = sy() + sh() - inputHeight() - 4;
        return new int[]{sx() + sw() - 4 - b, inputY + (inputHeight() - b) / 2, b, b};
    }

    private int inputHeight() {
        return 12 * scale;
    }

    private void sendMessage() {
        if (conversationKey == null) return;
        // Trimmed text is sent. On empty input the box is left unchanged. Resetting scroll brings
        // the new message into view.
        String text = messageBox.getValue().trim();
        if (text.isEmpty()) return;
        Net.toServer(new C2SSendMessage(conversationKey, text));
        messageBox.setValue("");
        scroll = 0;
    }

    private void renderPickImage(GuiGraphics g, int mouseX, int mouseY) {
        // Names are turned off only for this one render and then restored. pickMode stays set.
        gallery.showNames = false;           // pick mode: no names under vignettes
        gallery.pickMode = true;             // pick mode
        // The 44 px left below hold the two 18 px button rows at sh - 46 and sh - 24.
        gallery.render(g, font, sx(), cy(), sw(), ch() - 44, mouseX, mouseY); // leaves room below for the buttons
        gallery.showNames = true;
        // Send the selected photo.
        int[] r = pickSendRect();
        boolean has = gallery.current() != null;
        boolean hover = inRect(mouseX, mouseY, r);
        g.fill(r[0], r[1] + 2, r[0] + r[2], r[1] + r[3] + 2, has ? 0xFF1E5AA8 : 0xFF9A9A9A);
        g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], has ? (hover ? 0xFF4F8FE0 : 0xFF2F72CE) : 0xFFC8C8C8);
        noShadowCentered(g, font, Component.translatable("rphone.msg.send_photo"), r[0] + r[2] / 2, r[1] + (r[3] - 8) / 2,
                has ? 0xFFFFFFFF : 0xFF6A6A6A);
        // Take photo button (yellow)
        int[] t = pickTakeRect();
        boolean tHover = inRect(mouseX, mouseY, t);
        g.fill(t[0], t[1] + 2, t[0] + t[2], t[1] + t[3] + 2, 0xFFC38D21);
        g.fill(t[0], t[1], t[0] + t[2], t[1] + t[3], tHover ? 0xFFFFEE8C : 0xFFFFE352);
        noShadowCentered(g, font, Component.translatable("rphone.msg.take_photo"), t[0] + t[2] / 2, t[1] + (t[3] - 8) / 2,
                0xFF4A3A0F);
        // Clip button: attach a photo
        int[] clip = pickAttachRect();
        boolean clipHover = inRect(mouseX, mouseY, clip);
        roundButton(g, clip, clipHover ? 0xFF6FC3CE : 0xFF53AFBA, 0xFF2D6E78);
        drawClip(g, clip[0] + 4, clip[1] + 3, 0xFFFFFFFF);
    }

    private int[] pickSendRect() {
        return new int[]{sx() + 20, sy() + sh() - 46, sw() - 46, 18};
    }

    private int[] pickTakeRect() {
        // Width sw - 70 ends the take button at sx + sw - 50. That leaves a 6 px gap before the
        // attach button at sx + sw - 44.
        return new int[]{sx() + 20, sy() + sh() - 24, sw() - 70, 18};
    }

    private int[] pickAttachRect() {
        return new int[]{sx() + sw() - 44, sy() + sh() - 24, 18, 18};
    }

    private void drawClip(GuiGraphics g, int x, int y, int color) {
        g.fill(x + 4, y, x + 8, y + 1, color);
        g.fill(x + 3, y + 1, x + 4, y + 9, color);
        g.fill(x + 8, y + 1, x + 9, y + 11, color);
        g.fill(x + 4, y + 9, x + 8, y + 10, color);
        g.fill(x + 5, y + 3, x + 6, y + 12, color);
        g.fill(x + 5, y + 12, x + 9, y + 13, color);
    }

    // ---- image full view ----
    /** Zoom and pan of the image viewer. */
    private float viewZoom = 1f;
    private float viewPanX = 0f;
    private float viewPanY = 0f;
    // drag
    private boolean viewDragging = false;
    private double viewDragX;
    private double viewDragY;

    /**
     * Pan, zoom and drag state are cleared together, so a new image starts centered at zoom 1.
     */
    private void resetViewer() {
        viewZoom = 1f;
        viewPanX = 0f;
        viewPanY = 0f;
        viewDragging = false;
    }

    /** Display area of the image viewer. */
    private int[] viewAreaRect() {
        return new int[]{sx(), cy(), sw(), ch()};
    }

    private void renderViewImage(GuiGraphics g) {
        // Until the cache holds the image, only the loading text is drawn.
        ImageCache.Entry entry = ImageCache.get(viewedImageId);
        int[] a = viewAreaRect();
        int areaX = a[0], areaY = a[1], areaW = a[2], areaH = a[3];
        g.fill(areaX, areaY, areaX + areaW, areaY + areaH, 0xFF10151B);
        if (entry == null) {
            noShadowCentered(g, font, Component.translatable("rphone.msg.loading"), sx() + sw() / 2, areaY + areaH / 2 - 4,
                    0xFFFFFFFF);
            return;
        }
        // "Cover" scale × user zoom.
        float cover = Math.max((float) areaW / entry.width(), (float) areaH / entry.height()) * viewZoom;
        int w = Math.max(1, Math.round(entry.width() * cover));
        int h = Math.max(1, Math.round(entry.height() * cover));
        // Clamp pan so it can't go beyond image edges.
        float maxX = Math.max(0f, (w - areaW) / 2f);
        float maxY = Math.max(0f, (h - areaH) / 2f);
        viewPanX = Mth.clamp(viewPanX, -maxX, maxX);
        viewPanY = Mth.clamp(viewPanY, -maxY, maxY);
        int drawX = areaX + Math.round((areaW - w) / 2f + viewPanX);
        int drawY = areaY + Math.round((areaH - h) / 2f + viewPanY);
        scissorZ(g, areaX, areaY, areaX + areaW, areaY + areaH);
        g.blit(entry.texture(), drawX, drawY, w, h, 0f, 0f, entry.width(), entry.height(),
                entry.width(), entry.height());
        g.disableScissor();
        // Indice minimal
        if (viewZoom > 1.01f) {
            String z = String.format("%.1fx", viewZoom);
            int tw = font.width(z) + 6;
            g.fill(areaX + areaW / 2 - tw / 2, areaY + areaH - 14, areaX + areaW / 2 + tw / 2, areaY + areaH - 4,
                    0x90000000);
            noShadowCentered(g, font, z, areaX + areaW / 2, areaY + areaH - 12, 0xFFFFFFFF);
        } else {
            noShadowCentered(g, font, Component.translatable("rphone.msg.zoom_hint"), areaX + areaW / 2, areaY + areaH - 12,
                    0xC0FFFFFF);
        }
    }

    private void renderNewGroup(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.drawString(font, Component.translatable("rphone.group.name"), sx() + 18, cy() + 3, 0xFF336566, false);
        int boxY = cy() + 13;
        g.fill(sx() + 16, boxY, sx() + sw() - 18, boxY + 16, 0xFFD9D9D9);
        g.fill(sx() + 17, boxY + 1, sx() + sw() - 19, boxY + 15, 0xFFFFFFFF);
        groupNameBox.setX(sx() + 21);
        groupNameBox.setY(boxY + 4);
        groupNameBox.setWidth(sw() - 46);
        if (groupNameBox.getValue().isEmpty()) {
            g.drawString(font, Component.translatable("rphone.group.placeholder"), sx() + 21, boxY + 4, 0xFFA8B8B8, false);
        }
        groupNameBox.render(g, mouseX, mouseY, partialTick);

        g.drawString(font, Component.translatable("rphone.group.members"), sx() + 18, boxY + 21, 0xFF336566, false);

        List<ClientPhone.Contact> contacts = ClientPhone.DIRECTORY;
        int listTop = boxY + 33;
        int rowHeight = 16;
        // At least one row is always shown, even when the panel is shorter than a row.
        int visible = Math.max(1, (sy() + sh() - 30 - listTop) / rowHeight);
        // The scroll is clamped so the last page stays full. With 10 contacts and 4 visible rows
        // it ranges from 0 to 6.
        scroll = Mth.clamp(scroll, 0, Math.max(0, contacts.size() - visible));
        for (int i = 0; i < visible && i + scroll < contacts.size(); i++) {
            ClientPhone.Contact contact = contacts.get(i + scroll);
            int[] r = {sx() + 8, listTop + i * rowHeight, sw() - 20, rowHeight - 2};
            boolean hover = inRect(mouseX, mouseY, r);

            boolean selected = groupSelection.contains(contact.id());
            g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], hover ? 0xFFFFF9DC : 0xFFFFFFFF);

            g.fill(r[0] + 3, r[1] + 3, r[0] + 11, r[1] + 11, selected ? 0xFF2D6E78 : 0xFFBFCFCF);
            if (selected) {
                g.fill(r[0] + 5, r[1] + 5, r[0] + 9, r[1] + 9, 0xFFFFE352);
            }

            drawFace(g, contact.id(), r[0] + 15, r[1] + 2, 10);

            g.drawString(font, trim(contact.displayName(), r[2] - 40), r[0] + 29, r[1] + 3, 0xFF2E4A4A, false);
        }

        int[] create = createGroupRect();
        boolean canCreate = !groupSelection.isEmpty();
        boolean hover = inRect(mouseX, mouseY, create);
        // A darker copy 2 px lower gives the button its raised edge; it turns grey while nothing
        // is selected.
        g.fill(create[0], create[1] + 2, create[0] + create[2], create[1] + create[3] + 2,
                canCreate ? 0xFFC38D21 : 0xFF9A9A9A);
        g.fill(create[0], create[1], create[0] + create[2], create[1] + create[3],
                canCreate ? (hover ? 0xFFFFEE8C : 0xFFFFE352) : 0xFFC8C8C8);
        noShadowCentered(g, font,
                Component.translatable("rphone.group.create", groupSelection.size() + 1),
                create[0] + create[2] / 2, create[1] + (create[3] - 8) / 2, 0xFF4A3A0F);
    }


    private int[] createGroupRect() {
        return new int[]{sx() + 20, sy() + sh() - 24, sw() - 46, 18};
    }

    /**
     * Mirrors the row geometry of renderNewGroup (top boxY + 33, 16 px pitch, 14 px high); change
     * both together.
     */
    private int[] groupRowRect(int i) {
        int boxY = cy() + 13;
        return new int[]{sx() + 8, boxY + 33 + i * 16, sw() - 20, 14};
    }

    /** Y du champ de nom, décalé par le défilement des réglages. */
    private int settingsBoxY() {
        // The offset grows with scale, as the face above does. With scale 2 and no scroll the
        // field sits 14 + 10 + 22 = 46 px below cy().
        return cy() + (14 + 5 * scale) + 22 - settingsScroll;
    }

    /** Hauteur totale du contenu défilant de la page des réglages. */
    private int settingsContentHeight() {
        int[] casser = casserRect();
        // settingsScroll is added back so the height is measured from the unscrolled layout.
        return casser[1] + casser[3] + settingsScroll - cy() + 6;
    }

    private int[] casserRect() {
        int[] raoull = raoullMicroRect();
        return new int[]{sx() + 16, raoull[1] + raoull[3] + 3 + sectionGap(), sw() - 34, 15};
    }

    /** Défilement maximal des réglages (0 si tout rentre). */
    private int maxSettingsScroll() {
        // With 300 px of content and ch() = 200, scrolling stops at 100.
        return Math.max(0, settingsContentHeight() - ch());
    }

    private void renderSettings(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        // With scale 2 the face is 28 px square, inside a frame 2 px wider on each side.
        int face = 16 + 6 * scale;
        if (mc.player != null) {
            int fx = sx() + (sw() - face) / 2;
            g.fill(fx - 2, cy() + 4, fx + face + 2, cy() + 8 + face, 0xFF53AFBA);
            drawFace(g, mc.player.getUUID(), fx, cy() + 6, face);
        }
        int boxY = settingsBoxY();
        drawNameField(g, boxY, ingameBox, "rphone.settings.ingame", "rphone.settings.ingame_hint",
                pickIngameRect(), mouseX, mouseY, partialTick);
        drawYellowButton(g, saveRect(), Component.translatable("rphone.settings.save"), mouseX, mouseY);

        // Section titles are drawn only at scale 2 or more, each 9 px above its section's first
        // button.
        boolean titles = scale >= 2;
        if (titles) {
            drawSection(g, gameModeRect(0)[1] - 9, "rphone.settings.sec_mode");
            drawSection(g, presetRect()[1] - 9, "rphone.settings.sec_effects");
            drawSection(g, miniRect()[1] - 9, "rphone.settings.sec_group");
            drawSection(g, namesRect()[1] - 9, "rphone.settings.sec_names");
            drawSection(g, raoullMicroRect()[1] - 9, "rphone.settings.sec_raoull");
        }
        drawModeButton(g, gameModeRect(0), Component.translatable("rphone.settings.survival"), 0xFF56B85F, mouseX, mouseY);
        drawModeButton(g, gameModeRect(1), Component.translatable("rphone.settings.creative"), 0xFF5B8DE0, mouseX, mouseY);
        drawModeButton(g, gameModeRect(2), Component.translatable("rphone.settings.spectator"), 0xFF8A93A6, mouseX, mouseY);
        drawModeButton(g, saturationRect(), Component.translatable("rphone.settings.saturation"), 0xFFE08A3A, mouseX, mouseY);
        drawModeButton(g, presetRect(), Component.translatable("rphone.settings.preset"), 0xFFD65B9E, mouseX, mouseY);
        drawModeButton(g, scale08Rect(), Component.translatable("rphone.settings.scale08"), 0xFF8A6FD6, mouseX, mouseY);
        drawModeButton(g, clearRect(), Component.translatable("rphone.settings.clear"), 0xFF7A8894, mouseX, mouseY);
        drawModeButton(g, miniRect(), Component.translatable("rphone.settings.mini"), 0xFFB05BD6, mouseX, mouseY);
        drawModeButton(g, grandRect(), Component.translatable("rphone.settings.grand"), 0xFF5BB1D6, mouseX, mouseY);
        drawYellowButton(g, namesRect(), Component.translatable("rphone.settings.names"), mouseX, mouseY);
        drawYellowButton(g, themeRect(), Component.translatable("rphone.settings.skin"), mouseX, mouseY);
        // The options button is drawn only when DefaultOptions reports it is available.
        if (DefaultOptions.available()) {
            drawYellowButton(g, optionsRect(), Component.translatable("rphone.settings.options"), mouseX, mouseY);
        }
        drawYellowButton(g, raoullMicroRect(), Component.translatable("rphone.settings.raoull_micro"), mouseX, mouseY);
        if (titles) {
            drawSection(g, casserRect()[1] - 9, "rphone.settings.sec_ecran");
        }
        drawYellowButton(g, casserRect(), Component.translatable(
                ClientPhone.cracked ? "rphone.settings.reparer" : "rphone.settings.casser"), mouseX, mouseY);
        int[] help = helpRect();
        boolean helpHover = inRect(mouseX, mouseY, help);
        g.fill(help[0], help[1], help[0] + help[2], help[1] + help[3], helpHover ? 0xFF53AFBA : 0x55336566);
        noShadowCentered(g, font, "?", help[0] + help[2] / 2, help[1] + 2, 0xFFFFFFFF);
        int[] pen = pencilRect();
        boolean penHover = inRect(mouseX, mouseY, pen);
        g.fill(pen[0], pen[1], pen[0] + pen[2], pen[1] + pen[3], penHover ? 0xFF53AFBA : 0x55336566);
        drawPencil(g, pen[0] + 2, pen[1] + 2, 0xFFFFFFFF);
    }

    private int[] pencilRect() {
        return new int[]{sx() + sw() - 17, sy() + sh() - 16, 11, 11};
    }

    private void drawPencil(GuiGraphics g, int x, int y, int color) {
        int dark = darker(color);
        for (int i = 0; i < 7; i++) {
            // Seven 3×3 blocks step down and left to form the body; the first two use the darker
            // shade.
            g.fill(x + 8 - i, y + 1 + i, x + 11 - i, y + 4 + i, i < 2 ? dark : color);
        }
        g.fill(x + 2, y + 8, x + 4, y + 10, color);
        g.fill(x + 1, y + 9, x + 3, y + 11, dark);
        g.fill(x + 1, y + 10, x + 2, y + 11, 0xFF2A2F3C);
    }

    private static int darker(int argb) {
        // Each channel is scaled by 0.6 and alpha is kept: 0xFFFFFFFF becomes 0xFF999999, since
        // 255 × 0.6 = 153.
        int r = (int) (((argb >> 16) & 0xFF) * 0.6f);
        int g2 = (int) (((argb >> 8) & 0xFF) * 0.6f);
        int b = (int) ((argb & 0xFF) * 0.6f);
        return (argb & 0xFF000000) | (r << 16) | (g2 << 8) | b;
    }

    private void renderSkin(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = sx(), w = sw();
        int top = cy() + 6;

        g.fill(x + 12, top, x + w - 36, top + 18, 0xFFD9D9D9);
        g.fill(x + 13, top + 1, x + w - 37, top + 17, 0xFFFFFFFF);
        skinBox.setX(x + 17);
        skinBox.setY(top + 5);
        skinBox.setWidth(w - 58);
        skinBox.render(g, mouseX, mouseY, partialTick);
        if (skinBox.getValue().isEmpty()) {
            g.drawString(font, Component.translatable("rphone.skin.hint"), x + 17, top + 5, 0xFF9AA2A6, false);
        }

        int[] go = skinGoRect();
        boolean goHover = inRect(mouseX, mouseY, go);
        g.fill(go[0], go[1], go[0] + go[2], go[1] + go[3], goHover ? 0xFF53AFBA : 0xFF2D6E78);
        noShadowCentered(g, font, Component.literal(">"), go[0] + go[2] / 2, go[1] + 5, 0xFFFFFFFF);

        drawModeButton(g, skinMineRect(), Component.translatable("rphone.skin.mine"), 0xFF7A8894, mouseX, mouseY);

        int listTop = skinListTop();
        int listBottom = cy() + ch() - 4;
        // Preset and result cards are clipped to the list area; the pop-up below is drawn after
        // disableScissor so it is never clipped.
        scissorZ(g, x, listTop, x + w, listBottom);

        List<Map.Entry<String, String>> presets = new ArrayList<>(ClientPhone.SKIN_PRESETS.entrySet());
        // Starts at listTop minus the scroll, so with no presets the results begin directly at the
        // list top.
        int presetBottom = listTop - skinScroll;
        {
            if (!presets.isEmpty()) {
                boldText(g, "NOS SKINS", x + 12, listTop + 2 - skinScroll, 0xFF2D6E78);
                for (int i = 0; i < presets.size(); i++) {
                    int[] r = skinPresetRect(i, listTop);
                    // Skips cards lying wholly above or below the visible band; partly visible
                    // ones are still drawn and clipped.
                    if (r[1] + r[3] < listTop || r[1] > listBottom) {
                        continue;
                    }
                    // Hover also needs the mouse inside the band, so the clipped-off part of a
                    // card never lights up.
                    boolean hover = inRect(mouseX, mouseY, r)
                            && mouseY >= listTop && mouseY <= listBottom;
                    g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], hover ? 0xFFDCEEDC : 0xFFEAF4EA);
                    ResourceLocation tex =
                            ShopImages.get(presets.get(i).getValue());
                    int px = r[0] + (r[2] - 32) / 2;
                    if (tex != null) {
                        drawFullSkin(g, tex, px, r[1] + 3, 2);
                    } else {
                        g.fill(px + 4, r[1] + 3, px + 28, r[1] + 67, 0xFFDDDDDD);
                    }
                    String name = font.plainSubstrByWidth(presets.get(i).getKey(), r[2] - 12);
                    noShadowCentered(g, font, Component.literal(name),
                            r[0] + r[2] / 2, r[1] + 69, 0xFF2E4A4A);
                    if (hover) {
                        noShadowCentered(g, font, Component.literal("\u2716"), r[0] + r[2] - 6, r[1] + 2, 0xFFE0245E);
                    }
                }
                // Rows round up over 3 columns: 4 presets give 2 rows, so the RECHERCHE heading
                // sits 14 + 2×82 = 178 px below listTop before scrolling.
                int rows = (presets.size() + 2) / 3;
                presetBottom = listTop + 14 + rows * 82 - skinScroll;
                boldText(g, "RECHERCHE", x + 12, presetBottom + 2, 0xFF2D6E78);
                presetBottom += 12;
            }
        }

        {
            // The scroll is added back because skinCardRect subtracts skinScroll itself; keeping
            // it here would subtract it twice.
            int resultsTop = presetBottom + skinScroll;
            if (SkinSearch.searching) {
                noShadowCentered(g, font, Component.translatable("rphone.skin.searching"),
                        x + w / 2, resultsTop - skinScroll + 18, 0xFF8A8A8A);
            } else if (SkinSearch.results.isEmpty()) {
                // "empty" and "network" select their own messages; any other error, or none, shows
                // the usage text.
                String key = "empty".equals(SkinSearch.error)
                        ? "rphone.skin.none"
                        : "network".equals(SkinSearch.error)
                        ? "rphone.skin.error" : "rphone.skin.explain";
                int ty = resultsTop - skinScroll + 8;
                for (FormattedCharSequence line : font.split(Component.translatable(key), w - 28)) {
                    g.drawString(font, line, x + 14, ty, 0xFF2E4A4A, false);
                    ty += 10;
                }
            } else {
                List<SkinSearch.Result> list = SkinSearch.results;
                for (int i = 0; i < list.size(); i++) {
                    int[] r = skinCardRect(i, resultsTop);

                    if (r[1] + r[3] < listTop || r[1] > listBottom) {
                        continue;
                    }
                    boolean hover = inRect(mouseX, mouseY, r)
                            && mouseY >= listTop && mouseY <= listBottom;
                    g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3],
                            hover ? 0xFFDDEBEE : 0xFFEFF4F5);
                    ResourceLocation tex =
                            ShopImages.get(list.get(i).textureUrl());
                    int px = r[0] + (r[2] - 32) / 2;
                    if (tex != null) {
                        drawFullSkin(g, tex, px, r[1] + 3, 2);
                    } else {
                        g.fill(px + 4, r[1] + 3, px + 28, r[1] + 67, 0xFFDDDDDD);
                    }
                    String name = font.plainSubstrByWidth(list.get(i).name(), r[2] - 6);
                    noShadowCentered(g, font, Component.literal(name), r[0] + r[2] / 2, r[1] + 69, 0xFF2E4A4A);
                }
            }
        }

        g.disableScissor();
        if (skinPending != null) {
            // A translucent veil over the whole content area marks the naming pop-up as modal.
            g.fill(x, cy(), x + w, cy() + ch(), 0x88000000);
            int[] m = skinModalRect();
            g.fill(m[0], m[1], m[0] + m[2], m[1] + m[3], 0xFFFFFFFF);
            g.fill(m[0], m[1], m[0] + m[2], m[1] + 1, 0xFF53AFBA);
            noShadowCentered(g, font, Component.translatable("rphone.skin.name_title"),
                    m[0] + m[2] / 2, m[1] + 6, 0xFF2E4A4A);
            g.fill(m[0] + 8, m[1] + 20, m[0] + m[2] - 8, m[1] + 38, 0xFFD9D9D9);
            g.fill(m[0] + 9, m[1] + 21, m[0] + m[2] - 9, m[1] + 37, 0xFFFFFFFF);
            skinNameBox.setX(m[0] + 13);
            skinNameBox.setY(m[1] + 25);
            skinNameBox.setWidth(m[2] - 26);
            skinNameBox.render(g, mouseX, mouseY, partialTick);
            if (skinNameBox.getValue().isEmpty()) {
                g.drawString(font, Component.translatable("rphone.skin.name_hint"),
                        m[0] + 13, m[1] + 25, 0xFF9AA2A6, false);
            }
            drawYellowButton(g, skinModalOkRect(), Component.translatable("rphone.skin.name_ok"), mouseX, mouseY);
            drawModeButton(g, skinModalCancelRect(), Component.translatable("rphone.skin.name_cancel"),
                    0xFF7A8894, mouseX, mouseY);
        }
    }

    private void launchSkinSearch() {
        String raw = skinBox.getValue().trim();
        String exact = null;
        // Takes a 1–16 character pseudo from a namemc profile or search link. "@name" is a second
        // shortcut; anything else goes to a free-text search.
        Matcher namemc = Pattern
                .compile("namemc\\.com/(?:profile|search\\?q=)?/?([A-Za-z0-9_]{1,16})")
                .matcher(raw);
        if (namemc.find()) {
            exact = namemc.group(1);
        } else if (raw.startsWith("@")) {
            exact = raw.substring(1).trim();
        }
        // Checked again because the "@" branch accepts any text. "@ab cd" fails here and falls
        // through to a normal search of the raw text.
        if (exact != null && exact.matches("[A-Za-z0-9_]{1,16}")) {
            // An exact pseudo is sent straight away, skipping both the result grid and the naming
            // pop-up.
            Net.toServer(
                    new C2SSetSkin(exact, false));
            ClientPhone.telSkinActive = true;
            ClientPhone.lastSkinChangeMs = System.currentTimeMillis();
            nametagForSkin(exact);
            showToast("rphone.skin.sent");
            return;
        }
        SkinSearch.search(raw);
    }

    /** Dessine le skin entier vu de face (texture 64×64), calque compris. */
    private void drawFullSkin(GuiGraphics g, ResourceLocation tex,
                              int x, int y, int s) {
        // Each row is {dx, dy, w, h, baseU, baseV, overlayU, overlayV} on the 64×64 texture; dx,
        // dy, w and h are multiplied by s. The figure spans 16×32 texture pixels, so with s = 2 it
        // is 32×64, which matches the 32-wide centring and the 64-high grey fallback used by the
        // cards.
        int[][] parts = {
                {4, 0, 8, 8, 8, 8, 40, 8}, {4, 8, 8, 12, 20, 20, 20, 36}, {0, 8, 4, 12, 44, 20, 44, 36},
                {12, 8, 4, 12, 36, 52, 52, 52}, {4, 20, 4, 12, 4, 20, 4, 36}, {8, 20, 4, 12, 20, 52, 4, 52}
        };
        // The base layer is drawn first and the second layer on top; swapping the two blits would
        // hide the overlay.
        for (int[] p : parts) {
            g.blit(tex, x + p[0] * s, y + p[1] * s, p[2] * s, p[3] * s,
                    p[4], p[5], p[2], p[3], 64, 64);
            g.blit(tex, x + p[0] * s, y + p[1] * s, p[2] * s, p[3] * s,
                    p[6], p[7], p[2], p[3], 64, 64);
        }
    }

    /**
     * Demande un nom pour le skin avant de valider : si un skin est déjà actif, son
     * nom s'affiche directement (pas besoin de le retaper).
     */
    private void askSkinName(Object skin, String suggestion) {
        skinPending = skin;
        // The last applied skin name takes priority over the suggestion; a null suggestion counts
        // as empty.
        String base = !ClientPhone.lastSkinName.isEmpty()
                ? ClientPhone.lastSkinName
                : (suggestion == null ? "" : suggestion.trim());
        if (!base.isEmpty()) {
            // Only the first character is upper-cased, with Locale.ROOT so the result does not
            // depend on the player's language.
            base = base.substring(0, 1).toUpperCase(Locale.ROOT) + base.substring(1);
        }
        skinNameBox.setValue(base);
        updateWidgets();
    }

    /** Applique le skin en attente, avec le nom tapé (vide = prénom inchangé). */
    private void confirmSkinPending() {
        String name = skinNameBox.getValue().trim();
        if (skinPending == null) {
            return;
        }
        ClientPhone.telSkinActive = true;
        ClientPhone.lastSkinChangeMs = System.currentTimeMillis();
        // skinPending is either a search result, sent with its value and signature once resolved,
        // or a preset name. Other types only set the flags.
        if (skinPending instanceof SkinSearch.Result r) {
            SkinSearch.resolve(r,
                    (value, signature) -> Net.toServer(
                            new C2SSetSkin(value, signature)));
        } else if (skinPending instanceof String preset) {
            Net.toServer(
                    new C2SSkinPreset(1, preset));
        }
        // An empty name leaves both the phone name and lastSkinName unchanged.
        if (!name.isEmpty()) {
            nametagForSkin(name);
            ClientPhone.lastSkinName = name;
        }
        // Clearing skinPending closes the pop-up and blocks a second apply.
        skinPending = null;
        showToast("rphone.skin.applied");
        updateWidgets();
    }

    private void cancelSkinPending() {
        skinPending = null;
        updateWidgets();
    }

    private int[] skinModalRect() {
        return new int[]{sx() + 14, cy() + ch() / 2 - 34, sw() - 28, 68};
    }

    private int[] skinModalOkRect() {
        int[] m = skinModalRect();
        return new int[]{m[0] + 8, m[1] + 46, (m[2] - 24) / 2, 15};
    }

    private int[] skinModalCancelRect() {
        int[] m = skinModalRect();
        return new int[]{m[0] + 16 + (m[2] - 24) / 2, m[1] + 46, (m[2] - 24) / 2, 15};
    }

    /** Donne au prénom téléphone le nom du skin choisi. */
    private void nametagForSkin(String label) {
        // Mémorise le vrai prénom une seule fois, avant le premier skin.
        if (ClientPhone.nametagBeforeSkin == null) {
            String current = ingameBox.getValue().trim();
            ClientPhone.nametagBeforeSkin = current;
        }
        Net.toServer(
                new C2SSetName(label, 1));
    }

    /** Remet le vrai prénom téléphone (ou le pseudo du joueur à défaut). */
    private void restoreNametag() {
        String back = ClientPhone.nametagBeforeSkin;
        // A missing or empty saved name falls back to the player's profile name. If that is also
        // unavailable, no packet is sent, yet the state below is still cleared.
        if (back == null || back.isEmpty()) {
            Minecraft mc = Minecraft.getInstance();
            back = mc.player == null ? "" : mc.player.getGameProfile().getName();
        }
        if (!back.isEmpty()) {
            Net.toServer(
                    new C2SSetName(back, 1));
        }
        ClientPhone.nametagBeforeSkin = null;
        ClientPhone.lastSkinName = "";
    }


    /** Largeur d'une cellule de la grille : 3 colonnes se partageant la largeur. */
    private int skinCellW() {
        // Three columns with two 3 px gaps. With sw() = 130 each cell is (130 − 22) / 3 = 36 px
        // wide.
        return (sw() - 22) / 3;
    }

    /** Carte de skin dans la grille 3×N, en coordonnées d'écran. */
    private int[] skinCardRect(int index, int listTop) {
        int cell = skinCellW();
        // Cards are 78 px high on an 82 px pitch, leaving a 4 px gap between rows.
        return new int[]{sx() + 12 + (index % 3) * (cell + 3),
                listTop + 2 + (index / 3) * 82 - skinScroll,
                cell, 78};
    }

    private int[] skinGoRect() {
        return new int[]{sx() + sw() - 32, cy() + 6, 20, 18};
    }
    private int[] skinMineRect() {
        return new int[]{sx() + 30, cy() + 28, sw() - 66, 15};
    }

    /** Carte d'un skin préréglé (même forme que les cartes de recherche). */
    private int[] skinPresetRect(int index, int listTop) {
        int cell = skinCellW();
        // Same grid as skinCardRect, 12 px lower to leave room for the NOS SKINS heading.
        return new int[]{sx() + 12 + (index % 3) * (cell + 3),
                listTop + 14 + (index / 3) * 82 - skinScroll, cell, 78};
    }

    private int skinListTop() {
        return cy() + 47;
    }

    /** Profil d'un contact. */
    private String[] loveProfile(UUID id) {
        return ClientPhone.loveProfile(id);
    }

    private String loveNameOf(UUID id) {
        return ClientPhone.loveNameOf(id);
    }

    private void drawFace(GuiGraphics g, UUID id, int x, int y, int size) {
        drawHead(g, ClientPhone.headOf(id), id, x, y, size);
    }

    private void drawHead(GuiGraphics g, String headPseudo, UUID fallback, int x, int y, int size) {
        // A null or blank pseudo skips the head cache and goes straight to the fallbacks.
        ResourceLocation tex = headPseudo == null || headPseudo.isBlank()
                ? null : HeadCache.skinOf(headPseudo);
        if (tex != null) {
            // Front of the head, then its overlay layer, from the standard 64×64 skin layout.
            g.blit(tex, x, y, size, size, 8.0F, 8.0F, 8, 8, 64, 64);
            g.blit(tex, x, y, size, size, 40.0F, 8.0F, 8, 8, 64, 64);
        } else if (fallback != null) {
            PlayerFaceRenderer.draw(
                    g, ClientPhone.skinOf(fallback), x, y, size);
        } else {
            g.fill(x, y, x + size, y + size, 0xFFDDDDDD);
        }
    }

    private List<ClientPhone.Contact> loveProfiles() {
        List<ClientPhone.Contact> list = new ArrayList<>();
        UUID self = ClientPhone.selfId();
        for (ClientPhone.Contact contact : ClientPhone.DIRECTORY) {
            // Leaves out the player's own entry. A null selfId matches nobody, so every contact is
            // kept.
            if (!contact.id().equals(self)) {
                list.add(contact);
            }
        }
        return list;
    }

    private void renderLove(GuiGraphics g, int mouseX, int mouseY, float pt) {
        int x = sx(), y = cy(), w = sw(), h = ch();
        g.fill(x, y, x + w, y + h, 0xFFFFF0F4);
        List<ClientPhone.Contact> profils = loveProfiles();

        drawModeButton(g, loveBioRect(), Component.translatable("rphone.love.myprofile"), 0xFFE0507A, mouseX, mouseY);
        drawModeButton(g, loveMatchesRect(),
                Component.literal(ClientPhone.LOVE_MATCHES.size() + " match" + (ClientPhone.LOVE_MATCHES.size() > 1 ? "s" : "")), 0xFF2EAA5A, mouseX, mouseY);

        if (profils.isEmpty()) {
            noShadowCentered(g, font, Component.translatable("rphone.love.nobody"), x + w / 2, y + h / 2, 0xFFB0405E);
        } else {
            // The index wraps to 0 when the profile list has shrunk below it since the last frame.
            if (loveIndex >= profils.size()) loveIndex = 0;
            ClientPhone.Contact c = profils.get(loveIndex);
            int[] card = loveCardRect();
            g.fill(card[0] - 1, card[1] - 1, card[0] + card[2] + 1, card[1] + card[3] + 1, 0xFFE9B6C4);
            g.fill(card[0], card[1], card[0] + card[2], card[1] + card[3], 0xFFFFFFFF);
            int ph = 48;
            // Only index 1 (head) and index 2 (bio) of the profile array are used here.
            String[] p = loveProfile(c.id());
            drawHead(g, p[1], c.id(), card[0] + (card[2] - ph) / 2, card[1] + 10, ph);
            boldCentered(g, loveNameOf(c.id()), card[0] + card[2] / 2, card[1] + 64, 0xFF2E2E36);
            String bio = p[2];
            if (bio.isBlank()) bio = Component.translatable("rphone.love.nobio").getString();
            int ty = card[1] + 78;
            for (net.minecraft.util.FormattedCharSequence ln : font.split(Component.literal(bio), card[2] - 16)) {
                // Bio lines stop 24 px above the card bottom, leaving room for the match or liked
                // label at bottom - 14.
                if (ty > card[1] + card[3] - 24) break;
                int lw = font.width(ln);
                g.drawString(font, ln, card[0] + (card[2] - lw) / 2, ty, 0xFF555560, false);
                ty += 10;
            }
            // A match takes precedence over a plain like.
            if (ClientPhone.LOVE_MATCHES.contains(c.id())) {
                boldCentered(g, "MATCH \u2665", card[0] + card[2] / 2, card[1] + card[3] - 14, 0xFF2EAA5A);
            } else if (ClientPhone.LOVE_LIKES.contains(c.id())) {
                noShadowCentered(g, font, Component.translatable("rphone.love.liked"), card[0] + card[2] / 2, card[1] + card[3] - 14, 0xFFB0405E);
            }

            noShadowCentered(g, font, Component.literal((loveIndex + 1) + " / " + profils.size()), x + w / 2, card[1] + card[3] + 4, 0xFFB0405E);
            int[] pass = lovePassRect(), like = loveLikeRect();
            drawRoundButton(g, pass, "\u2716", 0xFFB9B9C2, inRect(mouseX, mouseY, pass));
            drawRoundButton(g, like, "\u2665", 0xFFE0507A, inRect(mouseX, mouseY, like));
        }

        if (promptKind != null) {
            // Any prompt kind other than love_name or love_head gets the bio title.
            String ttl = "love_name".equals(promptKind) ? "rphone.love.name_title"
                    : ("love_head".equals(promptKind) ? "rphone.love.head_title" : "rphone.love.bio_title");
            drawPromptModal(g, ttl, mouseX, mouseY, pt);
        }
    }

    private void drawRoundButton(GuiGraphics g, int[] r, String sym, int color, boolean hover) {
        // Hover lightens by setting bit 0x20 in each RGB channel. 0xFFB9B9C2 becomes 0xFFB9B9E2;
        // channels that already have that bit stay the same.
        int c = hover ? (color | 0x00202020) : color;
        // Three fills of shrinking inset (3, 1, 0 px) over shrinking heights give the button
        // roughly rounded corners.
        g.fill(r[0] + 3, r[1], r[0] + r[2] - 3, r[1] + r[3], c);
        g.fill(r[0] + 1, r[1] + 2, r[0] + r[2] - 1, r[1] + r[3] - 2, c);
        g.fill(r[0], r[1] + 4, r[0] + r[2], r[1] + r[3] - 4, c);
        noShadowCentered(g, font, Component.literal(sym), r[0] + r[2] / 2, r[1] + r[3] / 2 - 4, 0xFFFFFFFF);
    }

    private int[] loveBioRect() { return new int[]{sx() + 6, cy() + 4, 62, 13}; }
    private int[] loveMatchesRect() { return new int[]{sx() + sw() - 62, cy() + 4, 56, 13}; }
    private int[] loveProfHeadRect() { return new int[]{sx() + sw() / 2 - 28, cy() + 16, 56, 56}; }
    private int[] loveProfNameRect() { return new int[]{sx() + 16, cy() + 78, sw() - 32, 16}; }
    private int[] msgPickNameRect() { return new int[]{sx() + 16, cy() + 98, sw() - 32, 15}; }

    private int[] loveProfBioRect() { return new int[]{sx() + 16, cy() + 98, sw() - 32, 52}; }

    private void renderLoveProfile(GuiGraphics g, int mouseX, int mouseY, float pt) {
        int x = sx(), y = cy(), w = sw(), h = ch();
        g.fill(x, y, x + w, y + h, 0xFFFFF0F4);
        java.util.UUID me = ClientPhone.selfId();
        String[] p = loveProfile(me);

        int[] hr = loveProfHeadRect();
        boolean hh = inRect(mouseX, mouseY, hr);
        g.fill(hr[0] - 2, hr[1] - 2, hr[0] + hr[2] + 2, hr[1] + hr[3] + 2, hh ? 0xFFE0507A : 0xFFE9B6C4);
        drawHead(g, p[1], me, hr[0], hr[1], hr[2]);

        int[] nr = loveProfNameRect();
        boolean nh = inRect(mouseX, mouseY, nr);
        g.fill(nr[0], nr[1], nr[0] + nr[2], nr[1] + nr[3], nh ? 0xFFFFE0EA : 0xFFFFFFFF);
        boldCentered(g, loveNameOf(me), x + w / 2, nr[1] + 4, 0xFF2E2E36);

        int[] br = loveProfBioRect();
        boolean gh = inRect(mouseX, mouseY, br);
        g.fill(br[0], br[1], br[0] + br[2], br[1] + br[3], gh ? 0xFFFFE0EA : 0xFFFFFFFF);
        String bio = p[2].isBlank() ? Component.translatable("rphone.love.nobio").getString() : p[2];
        int ty = br[1] + 5;
        for (net.minecraft.util.FormattedCharSequence ln : font.split(Component.literal(bio), br[2] - 12)) {
            if (ty > br[1] + br[3] - 10) break;
            int lw = font.width(ln);
            g.drawString(font, ln, br[0] + (br[2] - lw) / 2, ty, 0xFF555560, false);
            ty += 10;
        }

        int hy = br[1] + br[3] + 10;
        for (net.minecraft.util.FormattedCharSequence ln : font.split(Component.translatable("rphone.love.profile_hint"), w - 24)) {
            int lw = font.width(ln);
            g.drawString(font, ln, x + (w - lw) / 2, hy, 0xFFB0405E, false);
            hy += 10;
        }

        if (promptKind != null) {
            String ttl = "love_name".equals(promptKind) ? "rphone.love.name_title"
                    : ("love_head".equals(promptKind) ? "rphone.love.head_title" : "rphone.love.bio_title");
            drawPromptModal(g, ttl, mouseX, mouseY, pt);
        }
    }

    /**
     * Copies the set into a list so rows can be indexed; row order follows the set's iteration
     * order.
     */
    private List<java.util.UUID> loveMatchList() { return new java.util.ArrayList<>(ClientPhone.LOVE_MATCHES); }

    private void renderLoveMatches(GuiGraphics g, int mouseX, int mouseY) {
        int x = sx(), y = cy(), w = sw(), h = ch();
        g.fill(x, y, x + w, y + h, 0xFFFFF0F4);
        List<java.util.UUID> m = loveMatchList();
        if (m.isEmpty()) {
            noShadowCentered(g, font, Component.translatable("rphone.love.nomatch"), x + w / 2, y + h / 2, 0xFFB0405E);
            return;
        }
        for (int i = 0; i < m.size(); i++) {
            int[] r = new int[]{x + 6, y + 8 + i * 26, w - 12, 24};
            // Rows past the bottom are not drawn; this list has no scroll.
            if (r[1] > y + h) break;
            boolean hover = inRect(mouseX, mouseY, r);
            g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], hover ? 0xFFFFE0EA : 0xFFFFFFFF);
            java.util.UUID mid = m.get(i);
            drawHead(g, loveProfile(mid)[1], mid, r[0] + 4, r[1] + 4, 16);
            g.drawString(font, loveNameOf(mid), r[0] + 26, r[1] + 4, 0xFF2E2E36, false);
            // The unread count is keyed by loveKey(mid), not by the raw UUID.
            int unread = ClientPhone.UNREAD.getOrDefault(ClientPhone.loveKey(mid), 0);
            g.drawString(font, unread > 0 ? (unread + " nouveau" + (unread > 1 ? "x" : "")) : "Discuter \u2192",
                    r[0] + 26, r[1] + 14, unread > 0 ? 0xFFE0507A : 0xFF9A9AA6, false);
        }
    }

    /**
     * The card leaves 84 px of the content height free, for the counter and the pass and like
     * buttons at ch() - 40.
     */
    private int[] loveCardRect() { return new int[]{sx() + 16, cy() + 24, sw() - 32, ch() - 84}; }
    /**
     * The pass and like buttons mirror each other around the centre: 40 to 10 px left and 10 to 40
     * px right, leaving a 20 px gap.
     */
    private int[] lovePassRect() { return new int[]{sx() + sw() / 2 - 40, cy() + ch() - 40, 30, 26}; }
    private int[] loveLikeRect() { return new int[]{sx() + sw() / 2 + 10, cy() + ch() - 40, 30, 26}; }

    private static final String[] POLICE_FIELD_LABELS = {"rphone.police.field_name",
            "rphone.police.field_head", "rphone.police.field_prize", "rphone.police.field_reason"};

    private static final int POLICE_CELL_H = 62;

    private void renderPoliceNew(GuiGraphics g, int mouseX, int mouseY, float pt) {
        int x = sx(), y = cy(), w = sw();
        g.fill(x, y, x + w, y + ch(), 0xFFEAF1F5);
        EditBox[] boxes = policeFields();
        // Boxes are moved to policeFieldRect every frame so they follow the screen size. Box i
        // must line up with POLICE_FIELD_LABELS[i].
        for (int i = 0; i < boxes.length; i++) {
            int[] r = policeFieldRect(i);
            g.drawString(font, Component.translatable(POLICE_FIELD_LABELS[i]), r[0], r[1] - 10, 0xFF22283A, false);
            boolean focused = boxes[i].isFocused();
            g.fill(r[0] - 2, r[1] - 3, r[0] + r[2] + 2, r[1] + r[3] + 3, focused ? 0xFF3D7BFF : 0xFF9AA0AC);
            g.fill(r[0] - 1, r[1] - 2, r[0] + r[2] + 1, r[1] + r[3] + 2, 0xFFFFFFFF);
            boxes[i].setX(r[0]);
            boxes[i].setY(r[1]);
            boxes[i].setWidth(r[2]);
            boxes[i].render(g, mouseX, mouseY, pt);
        }
        drawModeButton(g, policeCreateRect(true), Component.translatable("rphone.police.create_wanted"), 0xFFD32F2F, mouseX, mouseY);
        drawModeButton(g, policeCreateRect(false), Component.translatable("rphone.police.create_simple"), 0xFF9AA0AC, mouseX, mouseY);
    }

    /**
     * Fields are 34 px apart, so the four fields span 136 px from cy() + 22.
     */
    private int[] policeFieldRect(int i) { return new int[]{sx() + 12, cy() + 22 + i * 34, sw() - 24, 12}; }
    private int[] policeCreateRect(boolean wanted) {
        // The create buttons start right below the fourth field; the simple button sits 18 px
        // lower.
        int by = cy() + 22 + 136;
        return new int[]{sx() + 6, wanted ? by : by + 18, sw() - 12, 14};
    }

    private void submitPoliceForm(boolean wanted) {
        String name = policeNameBox.getValue().trim();
        // A name is always required; a reason is only required for a wanted sheet.
        if (name.isEmpty()) { showToast("rphone.police.need_name"); return; }
        String reason = wanted ? policeReasonBox.getValue().trim() : "";
        if (wanted && reason.isEmpty()) { showToast("rphone.police.need_reason"); return; }
        // The payload is four fields joined by '|' in the order name, head, prize, reason. A
        // simple sheet with no head is sent as "Bob||50|".
        Net.toServer(new C2SPolice(4, new java.util.UUID(0L, 0L),
                name + "|" + policeHeadBox.getValue().trim() + "|" + policePrizeBox.getValue().trim() + "|" + reason));
        // The fields are cleared only after sending, then the view returns to the list.
        for (EditBox b : policeFields()) b.setValue("");
        app = App.POLICE;
        updateWidgets();
    }

    /**
     * Directory players come first, in directory order. Their Minecraft names are lowercased with
     * Locale.ROOT so the head match below ignores case.
     */
    private List<java.util.UUID> policeList() {
        java.util.List<java.util.UUID> out = new java.util.ArrayList<>();
        java.util.Set<String> inWorld = new java.util.HashSet<>();
        for (ClientPhone.Contact c : ClientPhone.DIRECTORY) {
            out.add(c.id());
            inWorld.add(c.mcName().toLowerCase(java.util.Locale.ROOT));
        }
        // Custom sheets whose head does not belong to a listed player
        for (java.util.Map.Entry<java.util.UUID, S2CPolice.Sheet> e : ClientPhone.POLICE.entrySet()) {
            S2CPolice.Sheet s = e.getValue();
            // Sheets with an empty name are never added here; they only show if their key is a
            // directory player.
            if (!s.name().isEmpty() && !out.contains(e.getKey())
                    && !inWorld.contains(s.head().toLowerCase(java.util.Locale.ROOT))) out.add(e.getKey());
        }
        return out;
    }

    private String policeNameOf(java.util.UUID id) {
        S2CPolice.Sheet s = ClientPhone.POLICE.get(id);
        return s != null && !s.name().isEmpty() ? s.name() : ClientPhone.displayNameOf(id);
    }

    private String policeHeadOf(java.util.UUID id) {
        S2CPolice.Sheet s = ClientPhone.POLICE.get(id);
        if (s != null && !s.head().isBlank()) return s.head();
        return ClientPhone.headOf(id);
    }

    private boolean isWanted(java.util.UUID id) {
        S2CPolice.Sheet s = ClientPhone.POLICE.get(id);
        return s != null && s.wanted();
    }

    private int policeCellW() { return (sw() - 18) / 2; }
    private int[] policeCellRect(int i) {
        int cw = policeCellW();
        // Two-column grid: i % 2 picks the column, i / 2 the row, shifted up by policeScroll. With
        // sw() = 120, cw = 51, so cell 3 sits at sx() + 63, cy() + 90 - policeScroll.
        return new int[]{sx() + 6 + (i % 2) * (cw + 6), cy() + 22 + (i / 2) * (POLICE_CELL_H + 6) - policeScroll, cw, POLICE_CELL_H};
    }

    private void renderPolice(GuiGraphics g, int mouseX, int mouseY, float pt) {
        int x = sx(), y = cy(), w = sw(), h = ch();
        g.fill(x, y, x + w, y + h, 0xFFEEF2FA);
        List<java.util.UUID> list = policeList();
        scissorZ(g, x, y + 16, x + w, y + h);
        // The loop runs one step past the list because cell 0 is the "new sheet" tile; sheet i is
        // list entry i - 1.
        for (int i = 0; i <= list.size(); i++) {
            int[] r = policeCellRect(i);
            // Cells wholly above the header or below the screen are skipped, not drawn.
            if (r[1] + r[3] < y + 16 || r[1] > y + h) continue;
            // Hover is ignored above y + 16 because that strip is covered by the header bar.
            boolean hover = inRect(mouseX, mouseY, r) && mouseY > y + 16;
            if (i == 0) {
                g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], hover ? 0xFF3F63B8 : 0xFF2F4F9F);
                boldCentered(g, "+", r[0] + r[2] / 2, r[1] + 18, 0xFFFFFFFF);
                noShadowCentered(g, font, Component.translatable("rphone.police.new_short"), r[0] + r[2] / 2, r[1] + 40, 0xFFFFFFFF);
                continue;
            }
            java.util.UUID id = list.get(i - 1);
            S2CPolice.Sheet s = ClientPhone.POLICE.get(id);
            boolean custom = s != null && !s.name().isEmpty();
            g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], hover ? 0xFFDCE4F5 : 0xFFFFFFFF);
            int ph = 32;
            // Custom sheets (non-empty name) pass null instead of their key; only directory
            // entries hand their UUID to drawHead.
            drawHead(g, policeHeadOf(id), custom ? null : id, r[0] + (r[2] - ph) / 2, r[1] + 5, ph);
            String nm = font.plainSubstrByWidth(policeNameOf(id), r[2] - 6);
            noShadowCentered(g, font, Component.literal(nm), r[0] + r[2] / 2, r[1] + 41, 0xFF22283A);
            if (isWanted(id)) {
                int bw = font.width("RECHERCHE") + 6;
                g.fill(r[0] + (r[2] - bw) / 2, r[1] + 51, r[0] + (r[2] + bw) / 2, r[1] + 60, 0xFFD32F2F);
                noShadowCentered(g, font, Component.literal("RECHERCHE"), r[0] + r[2] / 2, r[1] + 52, 0xFFFFFFFF);
            } else {
                int n = s == null ? 0 : s.entries().size();
                noShadowCentered(g, font, Component.literal(n + (n > 1 ? " entrees" : " entree")), r[0] + r[2] / 2, r[1] + 52, 0xFF8A90A0);
            }
        }
        // The header is drawn after the scissor is lifted so it covers cells scrolled up under the
        // top 16 px.
        g.disableScissor();
        g.fill(x, y, x + w, y + 16, 0xFF2F4F9F);
        boldCentered(g, "COMMISSARIAT DE TALCACITY", x + w / 2, y + 4, 0xFFFFFFFF);
    }

    private void renderPoliceSheet(GuiGraphics g, int mouseX, int mouseY, float pt) {
        int x = sx(), y = cy(), w = sw(), h = ch();
        g.fill(x, y, x + w, y + h, 0xFFEEF2FA);
        // With no sheet selected this frame draws only the background and returns to the list.
        if (policeTarget == null) { app = App.POLICE; return; }
        S2CPolice.Sheet s = ClientPhone.POLICE.get(policeTarget);

        g.fill(x, y, x + w, y + 40, 0xFFFFFFFF);
        boolean custom = s != null && !s.name().isEmpty();
        drawHead(g, policeHeadOf(policeTarget), custom ? null : policeTarget, x + 8, y + 6, 28);
        boldText(g, policeNameOf(policeTarget), x + 42, y + 8, 0xFF22283A);
        // The prize is cut to 60 px and right-aligned against the header's right edge.
        if (s != null && s.prize() != null && !s.prize().isBlank()) {
            String pz = font.plainSubstrByWidth(s.prize(), 60);
            g.drawString(font, pz, x + w - 8 - font.width(pz), y + 8, 0xFF8A6A00, false);
        }
        if (s != null && s.wanted()) {
            g.fill(x + 42, y + 20, x + w - 8, y + 34, 0xFFD32F2F);
            String r = font.plainSubstrByWidth("RECHERCHE : " + s.reason(), w - 56);
            g.drawString(font, r, x + 46, y + 23, 0xFFFFFFFF, false);
        } else {
            g.drawString(font, Component.translatable("rphone.police.clean"), x + 42, y + 22, 0xFF2EAA5A, false);
        }

        drawModeButton(g, policeWantedRect(), Component.translatable(s != null && s.wanted() ? "rphone.police.unwanted" : "rphone.police.wanted"), 0xFFD32F2F, mouseX, mouseY);
        drawModeButton(g, policeFineRect(), Component.translatable("rphone.police.fine"), 0xFFE0A21A, mouseX, mouseY);
        drawModeButton(g, policeRecordRect(), Component.translatable("rphone.police.record"), 0xFF5B6E8A, mouseX, mouseY);
        drawModeButton(g, policeClearRect(), Component.translatable("rphone.police.clear"), 0xFF9AA0AC, mouseX, mouseY);
        drawModeButton(g, policePrizeRect(), Component.translatable("rphone.police.prize"), 0xFF8A6A00, mouseX, mouseY);

        int listTop = y + 100;
        scissorZ(g, x, listTop, x + w, y + h);
        // Entries scroll with the same policeScroll as the list view.
        int yy = listTop + 2 - policeScroll;
        if (s == null || s.entries().isEmpty()) {
            noShadowCentered(g, font, Component.translatable("rphone.police.empty"), x + w / 2, listTop + 12, 0xFF8A90A0);
        } else {
            for (String e : s.entries()) {
                // Only the "AMENDE|" prefix marks a fine; every other entry is shown as a record.
                boolean fine = e.startsWith("AMENDE|");
                // The body is the text after the first '|'. With no '|', indexOf gives -1, so the
                // whole entry is shown.
                String body = e.substring(e.indexOf('|') + 1);
                java.util.List<net.minecraft.util.FormattedCharSequence> wrap = font.split(Component.literal(body), w - 52);
                int hh = 6 + wrap.size() * 10;
                g.fill(x + 4, yy, x + w - 4, yy + hh, 0xFFFFFFFF);
                g.fill(x + 4, yy, x + 7, yy + hh, fine ? 0xFFE0A21A : 0xFF5B6E8A);
                g.drawString(font, fine ? "AMENDE" : "CASIER", x + 11, yy + 3, fine ? 0xFFB07A00 : 0xFF5B6E8A, false);
                int ty = yy + 3;
                for (net.minecraft.util.FormattedCharSequence wl : wrap) {
                    g.drawString(font, wl, x + 48, ty, 0xFF22283A, false);
                    ty += 10;
                }
                yy += hh + 3;
            }
        }
        g.disableScissor();

        if (promptKind != null) {
            // Any prompt kind other than wanted, fine or prize gets the record title.
            String ttl = "wanted".equals(promptKind) ? "rphone.police.wanted_title"
                    : ("fine".equals(promptKind) ? "rphone.police.fine_title"
                    : ("prize".equals(promptKind) ? "rphone.police.prize_title" : "rphone.police.record_title"));
            drawPromptModal(g, ttl, mouseX, mouseY, pt);
        }
    }

    /**
     * Mirrors the render loop: each block is 6 + 10 per line plus a 3 px gap, which is 9 + 10 per
     * line. It must use the same wrap width, sw() - 52. Two entries of 1 and 2 lines give 4 + 19 +
     * 29 = 52. It gives 0 when the target has no sheet.
     */
    private int policeSheetHeight() {
        S2CPolice.Sheet s = ClientPhone.POLICE.get(policeTarget);
        if (s == null) return 0;
        int hh = 4;
        for (String e : s.entries()) {
            String body = e.substring(e.indexOf('|') + 1);
            hh += 9 + font.split(Component.literal(body), sw() - 52).size() * 10;
        }
        return hh;
    }

    /**
     * Half-width buttons: with sw() = 120, each is 52 wide, at +6 and +62, leaving a 4 px gap and
     * a 6 px right margin.
     */
    private int[] policeWantedRect() { return new int[]{sx() + 6, cy() + 46, (sw() - 16) / 2, 14}; }
    private int[] policeFineRect() { return new int[]{sx() + 10 + (sw() - 16) / 2, cy() + 46, (sw() - 16) / 2, 14}; }
    private int[] policeRecordRect() { return new int[]{sx() + 6, cy() + 64, (sw() - 16) / 2, 14}; }
    private int[] policeClearRect() { return new int[]{sx() + 10 + (sw() - 16) / 2, cy() + 64, (sw() - 16) / 2, 14}; }
    private int[] policePrizeRect() { return new int[]{sx() + 6, cy() + 82, sw() - 12, 14}; }

    private void renderTaxi(GuiGraphics g, int mouseX, int mouseY) {
        int x = sx(), y = cy(), w = sw(), h = ch();
        g.fill(x, y, x + w, y + h, 0xFFFFF6D6);

        g.fill(x, y, x + w, y + 18, 0xFF222226);
        // Blocks are 3 px wide on a 6 px pitch and alternate yellow and dark, so a yellow block
        // appears every 12 px. Math.min cuts the last block at the panel edge.
        for (int i = 0; i < w; i += 6) {
            g.fill(x + i, y + 14, x + Math.min(i + 3, w), y + 18, ((i / 6) % 2 == 0) ? 0xFFF7C948 : 0xFF222226);
        }
        boldCentered(g, "TAXI TALCACITY", x + w / 2, y + 3, 0xFFF7C948);

        int taxiPhase = ClientPhone.taxiPhase;
        // In phases 1 to 3 a centred status message replaces the destination list. The early
        // return comes before scissorZ, so no scissor is left enabled.
        if (taxiPhase == 1 || taxiPhase == 2 || taxiPhase == 3) {
            String msg = taxiPhase == 1 ? "rphone.taxi.coming" : taxiPhase == 2 ? "rphone.taxi.waiting" : "rphone.taxi.riding";
            int ty = y + h / 2 - 20;
            for (FormattedCharSequence part : font.split(Component.translatable(msg), w - 24)) {
                int pw = font.width(part);
                g.drawString(font, part, x + (w - pw) / 2, ty, 0xFF3A2E00, false);
                ty += 10;
            }
            return;
        }

        noShadowCentered(g, font, Component.translatable("rphone.taxi.choose"), x + w / 2, y + 24, 0xFF7A6200);
        List<Object> rows = taxiDestinations();
        // Rows are 20 px apart and 17 px tall, shifted up by taxiScroll. The first row starts 4 px
        // below the clip top at y + 34.
        int listTop = y + 38 - taxiScroll;
        scissorZ(g, x, y + 34, x + w, y + h);
        for (int i = 0; i < rows.size(); i++) {
            int[] r = {x + 8, listTop + i * 20, w - 16, 17};
            // Rows wholly outside the clipped band are skipped. A continue here still reaches
            // disableScissor after the loop.
            if (r[1] + r[3] < y + 34 || r[1] > y + h) continue;
            Object row = rows.get(i);
            if (row instanceof TaxiHeader hdr) {
                g.fill(r[0], r[1] + 11, r[0] + r[2], r[1] + 12, 0x55A08A2A);
                g.drawString(font, Component.translatable(hdr.key()), r[0] + 2, r[1] + 2, 0xFF7A6200, false);
                continue;
            }
            boolean hover = inRect(mouseX, mouseY, r);
            g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], hover ? 0xFFFFE08A : 0xFFFFFFFF);
            g.fill(r[0], r[1], r[0] + 3, r[1] + r[3], 0xFFF7C948);
            if (row instanceof UUID id) {
                drawFace(g, id, r[0] + 7, r[1] + 3, 11);
                g.drawString(font, ClientPhone.displayNameOf(id), r[0] + 22, r[1] + 5, 0xFF3A2E00, false);
            } else if (row instanceof String[] p) {
                drawPlaceIcon(g, p[1], r[0] + 7, r[1] + 3, 11);
                g.drawString(font, p[1], r[0] + 22, r[1] + 5, 0xFF3A2E00, false);
            } else {
                drawPlaceIcon(g, "spawn", r[0] + 7, r[1] + 3, 11);
                g.drawString(font, Component.translatable("rphone.taxi.spawn"), r[0] + 22, r[1] + 5, 0xFF3A2E00, false);
            }
            noShadowCentered(g, font, Component.literal(">"), r[0] + r[2] - 8, r[1] + 5, 0xFF7A6200);
        }
        g.disableScissor();
    }

    /**
     * Marks a non-clickable section title in the mixed row list.
     */
    private record TaxiHeader(String key) {
    }

    /**
     * Row order is places header, configured places, spawn, and then the people header and players
     * when any exist. Row types are TaxiHeader, String[]{configIndex, name}, the String "spawn"
     * and UUID.
     */
    private List<Object> taxiDestinations() {
        List<Object> out = new ArrayList<>();
        out.add(new TaxiHeader("rphone.taxi.section_places"));
        int idx = 0;
        for (String entry : RpConfig.TAXI_PLACES.get()) {
            int eq = entry.indexOf('=');
            // idx advances for every config entry, including skipped ones, so p[0] is the position
            // in TAXI_PLACES, not in this list. Entries with no '=' or a leading '=' are dropped.
            // For example, "Port=..." at position 0 gives {"0", "Port"}.
            if (eq > 0) out.add(new String[]{String.valueOf(idx), entry.substring(0, eq).trim()});
            idx++;
        }
        out.add("spawn");
        UUID me = ClientPhone.selfId();
        List<Object> people = new ArrayList<>();
        for (ClientPhone.Contact c : ClientPhone.DIRECTORY) {
            // The local player is left out. If selfId() is null, equals() is false for every
            // contact, so all are listed.
            if (!c.id().equals(me)) people.add(c.id());
        }
        if (!people.isEmpty()) {
            out.add(new TaxiHeader("rphone.taxi.section_people"));
            out.addAll(people);
        }
        return out;
    }

    private void renderTorch(GuiGraphics g, int mouseX, int mouseY) {
        int x = sx(), y = cy(), w = sw(), h = ch();
        boolean on = ClientPhone.torchOn;
        g.fill(x, y, x + w, y + h, on ? 0xFFFFF7D6 : 0xFF2A2E38);
        int[] b = torchButtonRect();
        boolean hover = inRect(mouseX, mouseY, b);
        int btn = on ? (hover ? 0xFFFFD84D : 0xFFF7C948) : (hover ? 0xFF6A7080 : 0xFF565C6C);
        // Three overlapping fills, inset 8, 3 and 0 px, give the button stepped corners.
        g.fill(b[0] + 8, b[1], b[0] + b[2] - 8, b[1] + b[3], btn);
        g.fill(b[0] + 3, b[1] + 4, b[0] + b[2] - 3, b[1] + b[3] - 4, btn);
        g.fill(b[0], b[1] + 10, b[0] + b[2], b[1] + b[3] - 10, btn);
        boldCentered(g, on ? "ON" : "OFF", b[0] + b[2] / 2, b[1] + b[3] / 2 - 4,
                on ? 0xFF3A2E00 : 0xFFFFFFFF);
        noShadowCentered(g, font, Component.translatable(on ? "rphone.torch.on" : "rphone.torch.off"),
                x + w / 2, b[1] + b[3] + 12, on ? 0xFF7A6200 : 0xFFB8BEC8);
        int ty = y + h - 26;
        for (FormattedCharSequence part : font.split(Component.translatable("rphone.torch.hint"), w - 20)) {
            int pw = font.width(part);
            g.drawString(font, part, x + (w - pw) / 2, ty, on ? 0xFFA08A2A : 0xFF7A8090, false);
            ty += 10;
        }
    }

    private int[] torchButtonRect() {
        // The 64x64 button is centred horizontally, with its centre 8 px above the content's
        // vertical middle.
        return new int[]{sx() + sw() / 2 - 32, cy() + ch() / 2 - 40, 64, 64};
    }

    private void toggleTorch() {
        // Local state flips first, and the server is told the new state.
        ClientPhone.torchOn = !ClientPhone.torchOn;
        // 13 = torch on, 14 = torch off
        Net.toServer(new C2SPhoneAction(ClientPhone.torchOn ? 13 : 14));
    }

    private void openPrompt(String kind, UUID target, String suggestion) {
        promptKind = kind;
        promptTarget = target;

        // The prompt borrows skinNameBox and raises its limit to 100. This happens before setValue
        // so a long suggestion is not cut to 16. confirmPrompt and cancelPrompt put the limit back
        // to 16.
        skinNameBox.setMaxLength(100);
        skinNameBox.setValue(suggestion == null ? "" : suggestion);
        updateWidgets();
    }

    private void confirmPrompt() {
        String text = skinNameBox.getValue().trim();
        String kind = promptKind;
        // The prompt is closed and the box reset before anything is sent, whatever the kind.
        promptKind = null;
        skinNameBox.setMaxLength(16);
        updateWidgets();
        if (kind == null) return;
        switch (kind) {
            case "love_name", "love_head", "love_bio" -> {
                // One of the three profile fields is replaced. The other two are sent back
                // unchanged, joined with '|'.
                String[] mine = loveProfile(ClientPhone.selfId());
                if ("love_name".equals(kind)) mine[0] = text;
                else if ("love_head".equals(kind)) mine[1] = text;
                else mine[2] = text;
                Net.toServer(new C2SLove(2, null,
                        mine[0] + "|" + mine[1] + "|" + mine[2]));
            }
            // Name, fine and record are only sent when non-empty. msg_head, wanted and prize are
            // sent even with empty text.
            case "msg_name" -> { if (!text.isEmpty()) Net.toServer(
                    new C2SSetName(text, 0)); }
            case "msg_head" -> Net.toServer(
                    new C2SSetName(text, 3));
            case "wanted" -> Net.toServer(
                    new C2SPolice(0, promptTarget, text));
            case "fine" -> { if (!text.isEmpty()) Net.toServer(
                    new C2SPolice(1, promptTarget, text)); }
            case "prize" -> Net.toServer(
                    new C2SPolice(5, promptTarget, text));
            case "record" -> { if (!text.isEmpty()) Net.toServer(
                    new C2SPolice(2, promptTarget, text)); }
            default -> {
            }
        }
    }

    private void cancelPrompt() {
        promptKind = null;
        skinNameBox.setMaxLength(16);
        updateWidgets();
    }

    private void drawPromptModal(GuiGraphics g, String titleKey, int mouseX, int mouseY, float partialTick) {
        int x = sx(), w = sw();
        g.fill(x, cy(), x + w, cy() + ch(), 0x88000000);
        int[] r = skinModalRect();
        g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], 0xFFFFFFFF);
        g.fill(r[0], r[1], r[0] + r[2], r[1] + 1, 0xFF53AFBA);
        noShadowCentered(g, font, Component.translatable(titleKey),
                r[0] + r[2] / 2, r[1] + 6, 0xFF2E4A4A);
        g.fill(r[0] + 8, r[1] + 20, r[0] + r[2] - 8, r[1] + 38, 0xFFD9D9D9);
        g.fill(r[0] + 9, r[1] + 21, r[0] + r[2] - 9, r[1] + 37, 0xFFFFFFFF);
        skinNameBox.setX(r[0] + 13);
        skinNameBox.setY(r[1] + 25);
        skinNameBox.setWidth(r[2] - 26);
        skinNameBox.render(g, mouseX, mouseY, partialTick);

        drawYellowButton(g, skinModalOkRect(), Component.translatable("rphone.skin.name_ok"), mouseX, mouseY);
        drawModeButton(g, skinModalCancelRect(), Component.translatable("rphone.skin.name_cancel"), 0xFF7A8894, mouseX, mouseY);
    }

    /**
     * While a prompt is open, every click is consumed, even one inside the modal that misses both
     * buttons. A click outside the modal cancels it.
     */
    private boolean handlePromptClick(double mouseX, double mouseY) {
        if (promptKind == null) return false;
        if (inRect(mouseX, mouseY, skinModalOkRect())) {
            click();
            confirmPrompt();
        } else if (inRect(mouseX, mouseY, skinModalCancelRect()) || !inRect(mouseX, mouseY, skinModalRect())) {
            click();
            cancelPrompt();
        }
        return true;
    }

    private void renderCracks(GuiGraphics g, int mouseX, int mouseY) {
        if (!ClientPhone.cracked) return;

        // The whole 226x328 texture is stretched over the phone area.
        g.blit(TEX_CRACKS, sx(), sy(), sw(), sh(), 0.0F, 0.0F, 226, 328, 226, 328);
    }

    private int[] helpRect() {
        return new int[]{sx() + 6, sy() + sh() - 16, 11, 11};
    }

    private void renderRenameGroup(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.drawString(font, Component.translatable("rphone.group.name"),
                sx() + 18, cy() + 10, 0xFF336666, false);
        int fy = cy() + 22;
        g.fill(sx() + 16, fy, sx() + sw() - 18, fy + 18, 0xFFD9D9D9);
        g.fill(sx() + 17, fy + 1, sx() + sw() - 19, fy + 17, 0xFFFFFFFF);
        groupNameBox.setX(sx() + 21);
        groupNameBox.setY(fy + 5);
        groupNameBox.setWidth(sw() - 46);
        groupNameBox.render(g, mouseX, mouseY, partialTick);
        drawYellowButton(g, renameSaveRect(), Component.translatable("rphone.settings.save"), mouseX, mouseY);

        List<UUID> members = groupMembers();
        g.drawString(font, Component.translatable("rphone.group.members", members.size()),
                sx() + 18, cy() + 74, 0xFF336666, false);
        int rowsVisible = memberRowsVisible();
        for (int i = 0; i < rowsVisible; i++) {
            // memberScroll offsets the first row, and the loop stops at the end of the list.
            int idx = i + memberScroll;
            if (idx >= members.size()) break;
            UUID id = members.get(idx);
            int[] row = memberRowRect(i);
            boolean hover = inRect(mouseX, mouseY, row);
            g.fill(row[0], row[1], row[0] + row[2], row[1] + row[3],
                    hover ? 0xFFF0F4F6 : 0xFFFFFFFF);
            g.fill(row[0], row[1] + row[3] - 1, row[0] + row[2], row[1] + row[3], 0xFFE0E6E9);
            drawFace(g, id, row[0] + 3, row[1] + 2, 12);
            // Null-safe, since selfId() may be null.
            boolean self = ClientPhone.selfId() != null && ClientPhone.selfId().equals(id);
            String name = ClientPhone.displayNameOf(id);
            // 40 px are kept clear for the face and the kick button.
            g.drawString(font, trim(self ? name + " (toi)" : name, row[2] - 40),
                    row[0] + 19, row[1] + 5, 0xFF2E4A4A, false);
            int[] kick = memberKickRect(i);
            boolean kh = inRect(mouseX, mouseY, kick);
            g.fill(kick[0], kick[1], kick[0] + kick[2], kick[1] + kick[3],
                    kh ? 0xFFB83A33 : 0xFFE8524A);
            noShadowCentered(g, font, Component.literal("x"), kick[0] + kick[2] / 2, kick[1] + 2, 0xFFFFFFFF);
        }
        // The ellipsis only depends on the count, not on memberScroll.
        if (members.size() > rowsVisible) {
            noShadowCentered(g, font, Component.literal("..."), sx() + sw() / 2,
                    cy() + ch() - 12, 0xFF6E8A8C);
        }
    }

    private int memberScroll = 0;

    private List<UUID> groupMembers() {
        List<UUID> out = new ArrayList<>();
        // Anything other than a group key, or a key whose UUID does not parse, gives an empty
        // list.
        if (conversationKey == null || !conversationKey.startsWith("g:")) return out;
        try {
            UUID gid = UUID.fromString(conversationKey.substring(2));
            for (ClientPhone.Group group : ClientPhone.GROUPS) {
                if (group.id().equals(gid)) out.addAll(group.members());
            }
        } catch (IllegalArgumentException ignored) {
        }
        return out;
    }

    private int memberRowsVisible() {
        // Rows start 86 px down on a 17 px pitch, and at least one row is always allowed. For
        // example, ch() = 194 gives (194 - 92) / 17 = 6 rows.
        return Math.max(1, (ch() - 92) / 17);
    }

    private int[] memberRowRect(int i) {
        return new int[]{sx() + 14, cy() + 86 + i * 17, sw() - 28, 16};
    }

    private int[] memberKickRect(int i) {
        int[] row = memberRowRect(i);
        // A 12x11 box 4 px in from the row's right edge.
        return new int[]{row[0] + row[2] - 16, row[1] + 3, 12, 11};
    }

    private int[] renameSaveRect() {
        return new int[]{sx() + 30, cy() + 48, sw() - 66, 17};
    }

    private static final int SWATCH = 16;

    private int[] swatchRect(int row, int index) {
        // Swatches wrap onto new lines on a 20 px pitch. For example, sw() = 184 gives 160 / 20 =
        // 8 per line.
        int perRow = (sw() - 24) / (SWATCH + 4);
        int col = index % perRow;
        int line = index / perRow;
        // Each section is SWATCH * 3 + 14 = 62 px tall, which matches the 62 px offset of the
        // second label in renderTheme.
        int y = cy() + 16 + row * (SWATCH * 3 + 14) + line * (SWATCH + 4);
        return new int[]{sx() + 12 + col * (SWATCH + 4), y, SWATCH, SWATCH};
    }

    private void renderTheme(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, Component.translatable("rphone.theme.bar"), sx() + 12, cy() + 5,
                0xFF336666, false);
        for (int i = 0; i < PhoneTheme.BARS.length; i++) {
            int[] r = swatchRect(0, i);
            drawSwatch(g, r, PhoneTheme.BARS[i][0], PhoneTheme.BARS[i][1],
                    i == PhoneTheme.barIndex(), mouseX, mouseY);
        }
        g.drawString(font, Component.translatable("rphone.theme.screen"), sx() + 12, cy() + 5 + 62,
                0xFF336666, false);
        for (int i = 0; i < PhoneTheme.SCREENS.length; i++) {
            int[] r = swatchRect(1, i);
            drawSwatch(g, r, PhoneTheme.SCREENS[i][0], PhoneTheme.SCREENS[i][1],
                    i == PhoneTheme.screenIndex(), mouseX, mouseY);
        }
    }

    private void drawSwatch(GuiGraphics g, int[] r, int color, int border, boolean selected,
                            int mouseX, int mouseY) {
        boolean hover = inRect(mouseX, mouseY, r);
        // A selected swatch shows a dark ring. Otherwise the border colour shows on hover, and a
        // faint ring at rest.
        int ring = selected ? 0xFF2E4A4A : (hover ? border : 0x55000000);
        g.fill(r[0] - 1, r[1] - 1, r[0] + r[2] + 1, r[1] + r[3] + 1, ring);
        g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], color);
        if (selected) {
            noShadowCentered(g, font, "✓", r[0] + r[2] / 2, r[1] + 4, border);
        }
    }

    private static final int HELP_LINES = 15;

    private void renderHelp(GuiGraphics g) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        List<Integer> boldHeader = new ArrayList<>();
        // Help text comes from keys rphone.help.1 to 15. A "# " prefix marks a header, and every
        // header but key 1 gets a blank line before it.
        for (int i = 1; i <= HELP_LINES; i++) {
            String raw = Component.translatable("rphone.help." + i).getString();
            if (raw.startsWith("# ")) {
                if (i > 1) {
                    lines.addAll(font.split(Component.literal(" "), sw() - 18));
                }
                // Only the first wrapped line of a header is recorded, so only that line is drawn
                // bold.
                boldHeader.add(lines.size());
                lines.addAll(font.split(Component.literal(raw.substring(2)), sw() - 18));
            } else {
                lines.addAll(font.split(Component.literal(raw), sw() - 18));
            }
        }
        int lineH = 10;
        int visible = Math.max(1, (ch() - 8) / lineH);
        // Scroll is re-clamped on every render. For example, 30 lines with 18 visible cap it at
        // 12.
        scroll = Mth.clamp(scroll, 0, Math.max(0, lines.size() - visible));
        int y = cy() + 4;
        for (int i = scroll; i < lines.size() && i < scroll + visible; i++) {
            if (boldHeader.contains(i)) {
                g.drawString(font, lines.get(i), sx() + 9, y, 0xFF2D6E78, false);
                // Drawing the same line again 1 px to the right gives the bold look.
                g.drawString(font, lines.get(i), sx() + 10, y, 0xFF2D6E78, false);
            } else {
                g.drawString(font, lines.get(i), sx() + 9, y, 0xFF2E4A4A, false);
            }
            y += lineH;
        }
    }

    private void drawNameField(GuiGraphics g, int fy, EditBox box, String label, String hint,
                               int[] pickRect, int mouseX, int mouseY, float partialTick) {
        g.drawString(font, Component.translatable(label), sx() + 18, fy - 10, 0xFF336666, false);
        g.fill(sx() + 16, fy, sx() + sw() - 38, fy + 17, 0xFFD9D9D9);
        g.fill(sx() + 17, fy + 1, sx() + sw() - 39, fy + 16, 0xFFFFFFFF);
        box.setX(sx() + 21);
        box.setY(fy + 4);
        box.setWidth(sw() - 64);

        boolean hover = inRect(mouseX, mouseY, pickRect);
        g.fill(pickRect[0], pickRect[1] + 2, pickRect[0] + pickRect[2], pickRect[1] + pickRect[3] + 2, 0xFFC38D21);
        g.fill(pickRect[0], pickRect[1], pickRect[0] + pickRect[2], pickRect[1] + pickRect[3],
                hover ? 0xFFFFEE8C : 0xFFFFE352);
        noShadowCentered(g, font, "▼", pickRect[0] + pickRect[2] / 2, pickRect[1] + (pickRect[3] - 8) / 2, 0xFF4A3A0F);
        // The hint is drawn before box.render, and only while the box is empty.
        if (box.getValue().isEmpty()) {
            g.drawString(font, font.plainSubstrByWidth(Component.translatable(hint).getString(), sw() - 68),
                    sx() + 21, fy + 4, 0xFFA8B8B8, false);
        }
        box.render(g, mouseX, mouseY, partialTick);
    }

    private int[] pickIngameRect() {
        return new int[]{sx() + sw() - 35, settingsBoxY(), 17, 17};
    }

    private int[] saveRect() {
        return new int[]{sx() + 30, settingsBoxY() + 20, sw() - 66, 15};
    }

    private int sectionGap() {
        return scale >= 2 ? 8 : 3;
    }

    private int[] gameModeRect(int index) {
        int gap = 3;
        // Three buttons share sw() - 34 with two 3 px gaps. For example, sw() = 184 gives (184 -
        // 34 - 6) / 3 = 48 px each.
        int w = (sw() - 16 - 18 - gap * 2) / 3;
        int left = sx() + 16;
        // Each settings rect is placed from the one above. Changing a height or a gap moves
        // everything below it.
        int top2 = saveRect()[1] + saveRect()[3] + 3 + sectionGap();
        return new int[]{left + index * (w + gap), top2, w, 16};
    }

    private int[] saturationRect() {
        int[] first = gameModeRect(0);
        return new int[]{sx() + 16, first[1] + first[3] + 3, sw() - 34, 15};
    }

    private int[] presetRect() {
        int[] sat = saturationRect();
        int w = (sw() - 34 - 3) / 2;
        return new int[]{sx() + 16, sat[1] + sat[3] + 3 + sectionGap(), w, 15};
    }

    private int[] scale08Rect() {
        int[] preset = presetRect();
        return new int[]{preset[0] + preset[2] + 3, preset[1], preset[2], 15};
    }

    private int[] clearRect() {
        int[] preset = presetRect();
        return new int[]{sx() + 16, preset[1] + preset[3] + 3, sw() - 34, 15};
    }

    private int[] miniRect() {
        int[] clear = clearRect();
        int w = (sw() - 34 - 3) / 2;
        return new int[]{sx() + 16, clear[1] + clear[3] + 3 + sectionGap(), w, 15};
    }

    private int[] grandRect() {
        int[] mini = miniRect();
        return new int[]{mini[0] + mini[2] + 3, mini[1], mini[2], 15};
    }

    private int[] namesRect() {
        int[] mini = miniRect();
        return new int[]{sx() + 16, mini[1] + mini[3] + 3 + sectionGap(), sw() - 34, 15};
    }

    private int[] themeRect() {
        int[] names = namesRect();
        return new int[]{sx() + 16, names[1] + names[3] + 3, sw() - 34, 15};
    }

    private int[] optionsRect() {
        int[] theme = themeRect();
        return new int[]{sx() + 16, theme[1] + theme[3] + 3, sw() - 34, 15};
    }

    private int[] raoullMicroRect() {
        // The options row exists only when DefaultOptions is available, so this row anchors to
        // whichever row is last.
        int[] dessus = DefaultOptions.available() ? optionsRect() : themeRect();
        return new int[]{sx() + 16, dessus[1] + dessus[3] + 3 + sectionGap(), sw() - 34, 15};
    }

    private void drawSection(GuiGraphics g, int y, String titleKey) {
        String label = Component.translatable(titleKey).getString();
        int lw = font.width(label);
        int ly = y + 4;
        g.drawString(font, label, sx() + 16, y, 0xFF336666, false);
        // The divider starts 4 px after the label text and sits 4 px below its top.
        g.fill(sx() + 20 + lw, ly, sx() + sw() - 18, ly + 1, 0x33000000);
    }

    private void drawYellowButton(GuiGraphics g, int[] r, Component text, int mouseX, int mouseY) {
        boolean hover = inRect(mouseX, mouseY, r);
        // The darker fill, 1 px lower, acts as the button's shadow.
        g.fill(r[0], r[1] + 1, r[0] + r[2], r[1] + r[3] + 1, 0xFFC38D21);
        g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], hover ? 0xFFFFEE8C : 0xFFFFE352);
        // The label is cut to 6 px less than the button width.
        noShadowCentered(g, font, Component.literal(font.plainSubstrByWidth(text.getString(), r[2] - 6)),
                r[0] + r[2] / 2, r[1] + (r[3] - 8) / 2, 0xFF4A3A0F);
    }
    private static final int LIST_ROW = 17;
    private static final int MICRO_ROW = 17;
    private static final int NAMES_ROW = 19;

    private void drawModeButton(GuiGraphics g, int[] r, Component label, int color, int mouseX, int mouseY) {
        boolean hover = inRect(mouseX, mouseY, r);
        // A translucent copy offset 1 px down acts as a drop shadow, drawn before the face color.
        g.fill(r[0], r[1] + 1, r[0] + r[2], r[1] + r[3] + 1, 0x60000000);
        g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], color);
        if (hover) g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], 0x35FFFFFF);
        // The label is cut to the button width minus 4 px. Vertical centering assumes an 8 px
        // glyph height.
        noShadowCentered(g, font, font.plainSubstrByWidth(label.getString(), r[2] - 4), r[0] + r[2] / 2,
                r[1] + (r[3] - 8) / 2, 0xFFFFFFFF);
    }

    private void saveName() {
        // The name is trimmed before sending, and the screen returns to home after every save.
        String pseudo = ingameBox.getValue().trim();
        Net.toServer(new C2SSetName(pseudo, 1));
        showToast("rphone.settings.saved");
        app = App.HOME;
        updateWidgets();
    }

    // Entries starting with "#" are section headers; the names between two headers form a block.
    private List<String> quickNames() {
        List<String> out = new ArrayList<>();
        List<String> block = new ArrayList<>();
        // Names before the first header form their own block, which is flushed without a header
        // when the first "#" entry arrives.
        for (String entry : RpConfig.QUICK_NAMES.get()) {
            if (entry.startsWith("#")) {
                flushNames(out, block);
                out.add(entry);
            } else {
                block.add(entry);
            }
        }
        flushNames(out, block);
        return out;
    }

    // Sorts the block alphabetically, moves the pinned name to the front, then empties the block into out.
    private void flushNames(List<String> out, List<String> block) {
        // Empty blocks add nothing, so consecutive headers end up next to each other in the
        // output.
        if (block.isEmpty()) return;
        block.sort(String.CASE_INSENSITIVE_ORDER);
        int pinned = -1;
        for (int i = 0; i < block.size(); i++) {
            if (block.get(i).equalsIgnoreCase("Maplewood")) { pinned = i; break; }
        }
        // pinned > 0 skips both the not-found case (-1) and a name already at the front. Only the
        // first case-insensitive match after sorting is moved.
        if (pinned > 0) block.add(0, block.remove(pinned));
        out.addAll(block);
        block.clear();
    }

    private void renderPickName(GuiGraphics g, int mouseX, int mouseY) {
        List<String> names = quickNames();
        int rowHeight = 17;
        int listTop = cy() + 4;
        int visible = Math.max(1, (sy() + sh() - 6 - listTop) / rowHeight);
        // The clamp keeps scroll within the list even after the list shrinks. visible is at least
        // 1, so a tiny screen still shows one row.
        scroll = Mth.clamp(scroll, 0, Math.max(0, names.size() - visible));
        for (int i = 0; i < visible && i + scroll < names.size(); i++) {
            String name = names.get(i + scroll);
            int[] r = {sx() + 6, listTop + i * rowHeight, sw() - 14, rowHeight - 3};
            // Header rows use the same slot height but a band inset 3 px from the top. Header rows
            // cannot be hovered.
            if (name.startsWith("#")) {
                g.fill(r[0], r[1] + 3, r[0] + r[2], r[1] + r[3], 0xFF53AFBA);
                noShadowCentered(g, font, trim(name.substring(1).trim(), r[2] - 12), r[0] + r[2] / 2, r[1] + 5, 0xFFFFFFFF);
                continue;
            }
            boolean hover = inRect(mouseX, mouseY, r);
            g.fill(r[0], r[1] + 1, r[0] + r[2], r[1] + r[3] + 1, 0x30000000);
            g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], hover ? 0xFFFFF9DC : 0xFFFFFFFF);
            g.fill(r[0], r[1], r[0] + 2, r[1] + r[3], hover ? 0xFFC38D21 : 0xFF53AFBA);
            g.drawString(font, trim(name, r[2] - 12), r[0] + 6, r[1] + 3, 0xFF2E4A4A, false);
        }
    }

    private List<String[]> nameEntries() {
        List<String[]> entries = new ArrayList<>();
        for (String entry : RpConfig.DEFAULT_NAMES.get()) {
            int sep = entry.indexOf('=');
            // Entries with no '=' or with '=' as the first character are skipped. The split uses
            // the first '=', so the value keeps any later '='.
            if (sep <= 0) continue;
            entries.add(new String[]{entry.substring(0, sep).trim(), entry.substring(sep + 1).trim()});
        }
        return entries;
    }

    private void renderNamesList(GuiGraphics g, int mouseX, int mouseY) {
        int[] all = namesAllRect();
        drawYellowButton(g, all, Component.translatable("rphone.names.everyone"), mouseX, mouseY);
        List<String[]> entries = nameEntries();
        int rowHeight = NAMES_ROW;
        int listTop = all[1] + all[3] + 5;
        int visible = Math.max(1, (sy() + sh() - 6 - listTop) / rowHeight);
        scroll = Mth.clamp(scroll, 0, Math.max(0, entries.size() - visible));
        for (int i = 0; i < visible && i + scroll < entries.size(); i++) {
            String[] entry = entries.get(i + scroll);
            int[] r = {sx() + 6, listTop + i * rowHeight, sw() - 14, rowHeight - 3};
            boolean hover = inRect(mouseX, mouseY, r);
            g.fill(r[0], r[1] + 1, r[0] + r[2], r[1] + r[3] + 1, 0x30000000);
            g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], hover ? 0xFFFFF9DC : 0xFFFFFFFF);
            g.fill(r[0], r[1], r[0] + 2, r[1] + r[3], hover ? 0xFFC38D21 : 0xFF53AFBA);
            // The value gets the left side and leaves 70 px free. The key is capped at 62 px and
            // right-aligned in grey.
            g.drawString(font, trim(entry[1], r[2] - 70), r[0] + 6, r[1] + 4, 0xFF2E4A4A, false);
            String mc = trim(entry[0], 62);
            g.drawString(font, mc, r[0] + r[2] - 6 - font.width(mc), r[1] + 4, 0xFF6E8A8C, false);
        }
    }

    private int[] namesAllRect() {
        return new int[]{sx() + 16, cy() + 4, sw() - 34, LIST_ROW};
    }

    private int[] microTestRect() {
        return new int[]{sx() + 6, cy() + 4, sw() - 14, 30};
    }

    private int microsVisibles() {
        int[] t = microTestRect();
        int haut = t[1] + t[3] + 6;
        return Math.max(1, (sy() + sh() - 16 - haut) / MICRO_ROW);
    }

    private int[] microRect(int i) {
        int[] t = microTestRect();
        return new int[]{sx() + 6, t[1] + t[3] + 6 + i * MICRO_ROW, sw() - 14, MICRO_ROW - 3};
    }

    private void renderRaoullMicro(GuiGraphics g, int mouseX, int mouseY) {
        int[] t = microTestRect();
        g.fill(t[0], t[1] + 1, t[0] + t[2], t[1] + t[3] + 1, 0x30000000);
        g.fill(t[0], t[1], t[0] + t[2], t[1] + t[3], 0xFFFFFFFF);
        g.fill(t[0], t[1], t[0] + 2, t[1] + t[3], 0xFF56B85F);

        boolean panne = VoixRaoull.testEnPanne;
        drawMicro(g, t[0] + 6, t[1] + 4, panne ? 0xFFE05050 : 0xFF336566);
        String titre = Component.translatable(panne ? "rphone.micro.panne" : "rphone.micro.test").getString();
        g.drawString(font, trim(titre, t[2] - 26), t[0] + 19, t[1] + 5, panne ? 0xFFC03A3A : 0xFF2E4A4A, false);
        int bx = t[0] + 19;
        int by = t[1] + 18;
        int bw = t[2] - 26;
        g.fill(bx, by, bx + bw, by + 6, 0xFFDDE6E6);
        // The level is scaled by 1.6 and clamped, so 0.5 fills 80% of the bar. Above 0.85 the fill
        // turns amber. While panne is set, the bar stays empty.
        float niveau = panne ? 0f : Mth.clamp(VoixRaoull.niveau * 1.6f, 0f, 1f);
        int plein = (int) (bw * niveau);
        if (plein > 0) g.fill(bx, by, bx + plein, by + 6, niveau > 0.85f ? 0xFFE0B040 : 0xFF56B85F);
        for (int x = bx + 8; x < bx + bw; x += 8) g.fill(x, by, x + 1, by + 6, 0x22000000);

        String choisi = VoixRaoull.microChoisi();
        // Row 0 is the default device entry, so there is one more row than listed devices. That
        // row is active when no device is chosen.
        int total = microsListe.size() + 1;
        scroll = Mth.clamp(scroll, 0, Math.max(0, total - microsVisibles()));
        for (int i = 0; i < microsVisibles() && i + scroll < total; i++) {
            int n = i + scroll;
            String nom = n == 0 ? Component.translatable("rphone.micro.windows").getString() : microsListe.get(n - 1);
            boolean actif = n == 0 ? choisi.isEmpty() : VoixRaoull.memeMicro(nom, choisi);
            int[] r = microRect(i);
            boolean hover = inRect(mouseX, mouseY, r);
            g.fill(r[0], r[1] + 1, r[0] + r[2], r[1] + r[3] + 1, 0x30000000);
            g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], actif ? 0xFFE6F6E8 : hover ? 0xFFFFF9DC : 0xFFFFFFFF);
            g.fill(r[0], r[1], r[0] + 2, r[1] + r[3], actif ? 0xFF56B85F : hover ? 0xFFC38D21 : 0xFF53AFBA);
            g.drawString(font, trim(nom, r[2] - 22), r[0] + 6, r[1] + 3, actif ? 0xFF2F7A37 : 0xFF2E4A4A, false);
            if (actif) drawCoche(g, r[0] + r[2] - 13, r[1] + 3, 0xFF56B85F);
        }
        if (microsListe.isEmpty()) {
            int[] r = microRect(1);
            // The empty-list notice sits in the second row slot and is shown only if it stays
            // clear of the footer line at sh() - 13.
            if (r[1] + 10 < sy() + sh() - 14) {
                noShadowCentered(g, font, trim(Component.translatable("rphone.micro.aucun").getString(), sw() - 20),
                        sx() + sw() / 2, r[1] + 3, 0xFF6E8A8C);
            }
        }
        noShadowCentered(g, font, trim(Component.translatable("rphone.micro.garde").getString(), sw() - 20),
                sx() + sw() / 2, sy() + sh() - 13, 0xFF6E8A8C);
    }

    private static void drawMicro(GuiGraphics g, int x, int y, int c) {
        g.fill(x + 2, y, x + 6, y + 6, c);
        g.fill(x + 1, y + 1, x + 2, y + 5, c);
        g.fill(x + 6, y + 1, x + 7, y + 5, c);
        g.fill(x, y + 4, x + 1, y + 7, c);
        g.fill(x + 7, y + 4, x + 8, y + 7, c);
        g.fill(x + 1, y + 7, x + 7, y + 8, c);
        g.fill(x + 3, y + 8, x + 5, y + 10, c);
        g.fill(x + 1, y + 10, x + 7, y + 11, c);
    }

    private static void drawCoche(GuiGraphics g, int x, int y, int c) {
        // Two diagonal strokes, 3 and 5 steps long, form the check mark.
        for (int i = 0; i < 3; i++) g.fill(x + i, y + 3 + i, x + i + 2, y + 5 + i, c);
        for (int i = 0; i < 5; i++) g.fill(x + 3 + i, y + 4 - i, x + 5 + i, y + 6 - i, c);
    }

    private void renderGps(GuiGraphics g, int mouseX, int mouseY) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        map.update();
        int[] mr = gpsMapRect();
        int mapX = mr[0], mapY = mr[1], mapW = mr[2], mapH = mr[3];

        g.fill(mapX - 1, mapY - 1, mapX + mapW + 1, mapY + mapH + 1, 0xFF2D6E78);
        if (map.textureId() == null) {
            g.fill(mapX, mapY, mapX + mapW, mapY + mapH, 0xFF20242B);
            noShadowCentered(g, font, Component.translatable("rphone.gps.map_loading"),
                    mapX + mapW / 2, mapY + mapH / 2 - 4, 0xFFFFFFFF);
        } else {
            int tw = map.textureWidth(), th = map.textureHeight();
            g.blit(map.textureId(), mapX, mapY, mapW, mapH, 0.0F, 0.0F, tw, th, tw, th);
            // Faces are clipped to the map bounds. The scissor must be disabled before the
            // coordinate bar is drawn, or that bar would be clipped too.
            scissorZ(g, mapX, mapY, mapX + mapW, mapY + mapH);
            // Ratio of drawn size to texture size. A 256-wide texture shown 128 px wide gives 0.5,
            // and every marker position is scaled by it.
            float pixelScale = (float) mapW / tw;
            for (ClientPhone.Contact c : ClientPhone.DIRECTORY) {
                Player other = mc.level.getPlayerByUUID(c.id());
                if (other == null || other.isSpectator() || isSpectator(c.id())) continue;
                int hx = mapX + (int) (map.pixelX(other.getX()) * pixelScale) - 4;
                int hy = mapY + (int) (map.pixelZ(other.getZ()) * pixelScale) - 5;
                drawFace(g, c.id(), hx, hy, 10);
            }
            // The player's own face is drawn after the contacts so it stays on top. It is 12 px
            // and centered, while contact faces are 10 px.
            int selfX = mapX + (int) (map.pixelX(mc.player.getX()) * pixelScale);
            int selfY = mapY + (int) (map.pixelZ(mc.player.getZ()) * pixelScale);
            drawFace(g, mc.player.getUUID(), selfX - 6, selfY - 6, 12);
            g.disableScissor();
        }

        int barY = mapY + mapH + 4;
        g.fill(mapX - 1, barY, mapX + mapW + 1, barY + 30, 0xFFFFFFFF);
        noShadowCentered(g, font, String.format("X %d   Y %d   Z %d", mc.player.getBlockX(), mc.player.getBlockY(),
                mc.player.getBlockZ()), mapX + mapW / 2, barY + 4, 0xFF2E4A4A);
        // Builds the translation key from the biome's namespace and path, and shows "?" when the
        // biome has no registered key.
        String biome = mc.level.getBiome(mc.player.blockPosition()).unwrapKey()
                .map(k -> Component.translatable("biome." + k.location().getNamespace() + "."
                        + k.location().getPath()).getString()).orElse("?");
        // getDirection gives only horizontal directions for a player, so the default branch is a
        // fallback.
        String facing = switch (mc.player.getDirection()) {
            case NORTH -> "Nord";
            case SOUTH -> "Sud";
            case EAST -> "Est";
            case WEST -> "Ouest";
            default -> "?";
        };
        noShadowCentered(g, font, trim(biome + " \u00b7 " + facing, mapW - 80), mapX + mapW / 2, barY + 16, 0xFF6E8A8C);

        int[] zoomIn = zoomInRect(), zoomOut = zoomOutRect();
        drawSmallButton(g, zoomIn, "+", map.canZoomIn(), mouseX, mouseY);
        drawSmallButton(g, zoomOut, "-", map.canZoomOut(), mouseX, mouseY);
        // The recenter button exists only while the view is panned, so clicks must be checked
        // against the same condition.
        if (map.isPanned()) drawSmallButton(g, recenterRect(), "\u2302", true, mouseX, mouseY);

        renderTpMenu(g, mouseX, mouseY);
    }

    private boolean openTpMenuAt(double mouseX, double mouseY) {
        Minecraft mc = Minecraft.getInstance();
        // The menu opens only over a loaded map texture. A false return leaves the click for other
        // handlers.
        if (mc.level == null || mc.player == null || map.textureId() == null) return false;
        int[] mr = gpsMapRect();
        int mapX = mr[0], mapY = mr[1], mapW = mr[2];
        if (!inRect(mouseX, mouseY, mr)) return false;
        float pixelScale = (float) mapW / map.textureWidth();
        for (ClientPhone.Contact c : ClientPhone.DIRECTORY) {
            if (c.id().equals(mc.player.getUUID())) continue;
            Player other = mc.level.getPlayerByUUID(c.id());
            if (other == null || other.isSpectator() || isSpectator(c.id())) continue;
            double hx = mapX + map.pixelX(other.getX()) * pixelScale;
            double hy = mapY + map.pixelZ(other.getZ()) * pixelScale;
            // A marker is hit within 7 px of its center on both axes. Contact markers take
            // priority over a coordinate pick on the same click.
            if (Math.abs(mouseX - hx) <= 7 && Math.abs(mouseY - hy) <= 7) {
                tpPlayer = c.id();
                tpPlayerName = ClientPhone.displayNameOf(c.id());
                // The coordinate target and the player target are kept mutually exclusive, so the
                // menu title always has exactly one source.
                tpCoords = null;
                return true;
            }
        }
        // Screen offsets are divided by pixelScale to get texture pixels, which the map then turns
        // into world coordinates. At mapW 128 over a 256-wide texture, a click 10 px in is texel
        // 20.
        float texX = (float) ((mouseX - mapX) / pixelScale);
        float texZ = (float) ((mouseY - mapY) / pixelScale);
        tpCoords = new int[]{map.worldXAt(texX), map.worldZAt(texZ)};
        tpPlayer = null;
        tpPlayerName = null;
        return true;
    }

    private boolean tpMenuOpen() {
        return tpCoords != null || tpPlayer != null;
    }

    private void closeTpMenu() {
        tpCoords = null;
        tpPlayer = null;
        tpPlayerName = null;
    }

    private int[] tpMenuRect() {
        int w = sw() - 30, h = 58;
        return new int[]{sx() + 15, cy() + 24, w, h};
    }

    private int[] tpButtonRect(int index) {
        int[] menu = tpMenuRect();
        // The buttons sit at offsets 16 and 36, each 16 px high, so the second ends at 52 inside
        // the 58 px menu.
        return new int[]{menu[0] + 6, menu[1] + 16 + index * 20, menu[2] - 12, 16};
    }

    private void renderTpMenu(GuiGraphics g, int mouseX, int mouseY) {
        if (!tpMenuOpen()) return;
        int[] menu = tpMenuRect();
        g.fill(menu[0] - 1, menu[1] - 1, menu[0] + menu[2] + 1, menu[1] + menu[3] + 1, 0xFF2D6E78);
        g.fill(menu[0], menu[1], menu[0] + menu[2], menu[1] + menu[3], 0xFFFFFFFF);
        Component title = tpPlayer != null
                ? Component.translatable("rphone.tp.to_player", tpPlayerName)
                : Component.literal("X " + tpCoords[0] + "   Z " + tpCoords[1]);
        noShadowCentered(g, font, title, menu[0] + menu[2] / 2, menu[1] + 4, 0xFF2E4A4A);

        drawYellowButton(g, tpButtonRect(0), Component.translatable("rphone.tp.go"), mouseX, mouseY);

        drawYellowButton(g, tpButtonRect(1), Component.translatable("rphone.tp.spectator"), mouseX, mouseY);

        int[] close = tpCloseRect();
        boolean hover = inRect(mouseX, mouseY, close);
        g.fill(close[0], close[1], close[0] + close[2], close[1] + close[3], hover ? 0xFFD9544E : 0xFFB0B0B0);
        noShadowCentered(g, font, "\u00d7", close[0] + close[2] / 2, close[1] + 1, 0xFFFFFFFF);
    }

    private int[] tpCloseRect() {
        int[] menu = tpMenuRect();
        return new int[]{menu[0] + menu[2] - 11, menu[1] + 1, 10, 10};
    }

    private boolean isSpectator(UUID id) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() == null) return false;
        PlayerInfo info = mc.getConnection().getPlayerInfo(id);
        // Uses the tab-list game mode and returns false when there is no connection or no entry
        // for the id.
        return info != null && info.getGameMode() == GameType.SPECTATOR;
    }

    private int[] gpsMapRect() {
        int availW = sw() - 12, availH = ch() - 40;
        float ratio = (float) map.textureWidth() / map.textureHeight();
        // Fits the texture's aspect ratio inside the free area, width first. For a 150 px width
        // and a 2:1 texture, h is 75. If only 60 px of height is free, h becomes 60 and w becomes
        // 120.
        int w = availW, h = Math.round(availW / ratio);
        if (h > availH) {
            h = availH;
            w = Math.round(availH * ratio);
        }
        int x = sx() + (sw() - w) / 2, y = cy() + 2;
        return new int[]{x, y, w, h};
    }

    private int[] zoomInRect() {
        int[] m = gpsMapRect();
        return new int[]{m[0] + m[2] - 17, m[1] + m[3] + 12, 14, 14};
    }

    private int[] recenterRect() {
        int[] m = gpsMapRect();
        return new int[]{m[0] + 20, m[1] + m[3] + 12, 14, 14};
    }

    private int[] zoomOutRect() {
        int[] m = gpsMapRect();
        return new int[]{m[0] + 3, m[1] + m[3] + 12, 14, 14};
    }

    private void drawSmallButton(GuiGraphics g, int[] r, String label, boolean enabled, int mouseX, int mouseY) {
        boolean hover = enabled && inRect(mouseX, mouseY, r);
        g.fill(r[0], r[1] + 1, r[0] + r[2], r[1] + r[3] + 1, enabled ? 0xFFC38D21 : 0xFFA0A0A0);
        g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], enabled ? (hover ? 0xFFFFEE8C : 0xFFFFE352) : 0xFFCCCCCC);
        noShadowCentered(g, font, label, r[0] + r[2] / 2, r[1] + (r[3] - 8) / 2, 0xFF4A3A0F);
    }

    private String arrowFor(double angle) {
        // Java's % keeps the sign of a negative angle, so 360 is added and the result taken mod
        // 360 again to land in [0, 360).
        angle = ((angle % 360) + 360) % 360;
        String[] arrows = {"\u2191", "\u2197", "\u2192", "\u2198", "\u2193", "\u2199", "\u2190", "\u2196"};
        // Dividing by 45 and rounding picks the nearest of eight sectors. Rounding can give 8 near
        // north, so % 8 wraps it back to the up arrow: 350 gives round(7.78) = 8, then 0. An angle
        // of -30 first normalizes to 330, which gives 7.
        return arrows[(int) Math.round(angle / 45) % 8];
    }

    private boolean inRect(double mouseX, double mouseY, int[] r) {
        // Right and bottom edges are exclusive, and a null rectangle never matches.
        return r != null && mouseX >= r[0] && mouseX < r[0] + r[2] && mouseY >= r[1] && mouseY < r[1] + r[3];
    }

    @Override
    public boolean mouseClicked(double rawMouseX, double rawMouseY, int button) {
        // Convert screen coordinates into the zoomed phone UI space
        double mouseX = rawMouseX / UI_ZOOM;
        // Every hit rect below is in phone UI space, so raw coordinates are scaled back by the
        // zoom first. Example: with UI_ZOOM 2.0 a click at (300, 200) is tested at (150, 100). The
        // unhandled-click fallback at the end also receives these scaled values, not the raw ones.
        double mouseY = rawMouseY / UI_ZOOM;
        if (button == 0 && hackButtonClick(mouseX, mouseY)) return true;
        // The hacker screen consumes every left click, even misses. Other buttons continue to the
        // handlers below.
        if (app == App.HACKER && button == 0) {
            if (inRect(mouseX, mouseY, hackBackRect())) {
                click();
                hackTyping = false;
                // Back steps out one level: conversation view (2) to list (1, scroll reset), list
                // to main tiles (0), then tiles to the home screen.
                if (ClientHack.spyView == 2) {
                    ClientHack.spyView = 1;
                    ClientHack.spyScroll = 0;
                } else if (ClientHack.spyView == 1) {
                    ClientHack.spyView = 0;
                } else {
                    app = App.HOME;
                    updateWidgets();
                }
                return true;
            }

            if (ClientHack.spyView == 1) {
                int vis = spyRowsVisible();
                // Bounded by both the visible rows and the remaining entries. The entry at i +
                // spyScroll is sent by its first field.
                for (int i = 0; i < vis && i + ClientHack.spyScroll < ClientHack.SPY_LIST.size(); i++) {
                    if (inRect(mouseX, mouseY, spyRowRect(i))) {
                        click();
                        Net.toServer(
                                new C2SHack("spy_chat", hackTarget,
                                        ClientHack.SPY_LIST.get(i + ClientHack.spyScroll)[0]));
                        return true;
                    }
                }
                // In the list view, clicks outside the rows are swallowed too.
                return true;
            }
            if (ClientHack.spyView == 2) return true;
            if (inRect(mouseX, mouseY, hackCloseRect())) {
                click();
                hackTyping = false;
                onClose();
                return true;
            }
            if (inRect(mouseX, mouseY, hackTargetRect())) {
                click();
                hackNextTarget();
                return true;
            }
            for (int i = 0; i < HACK_TILES.length; i++) {
                if (inRect(mouseX, mouseY, hackTileRect(i))) {
                    click();
                    // The tile's third field is its action key. "fake" toggles the text box and
                    // empties it, and "spy_list" asks the server for the list. Every other key is
                    // sent straight away.
                    if ("fake".equals(HACK_TILES[i][2])) {
                        hackTyping = !hackTyping;
                        hackBox.setValue("");
                        updateWidgets();
                    } else if ("spy_list".equals(HACK_TILES[i][2])) {
                        hackTyping = false;
                        updateWidgets();
                        Net.toServer(
                                new C2SHack("spy_list", hackTarget, ""));
                    } else {
                        hackTyping = false;
                        updateWidgets();
                        hackSend(HACK_TILES[i][2]);
                    }
                    return true;
                }
            }
            return true;
        }
        // Checked before any app handler, so the side switch works in every app except the hacker
        // screen. The layout is rebuilt before the widgets, which are placed from it.
        if (inRect(mouseX, mouseY, sideRect())) {
            click();
            RpConfig.PHONE_RIGHT.set(!RpConfig.PHONE_RIGHT.get());
            RpConfig.SPEC.save();
            updateLayout();
            updateWidgets();
            return true;
        }
        if (app != App.HOME && inRect(mouseX, mouseY, backRect())) {
            back();
            return true;
        }
        // Left third shows the previous image and right third the next, wrapping at both ends.
        // Adding size before the modulo keeps the index non-negative. Example: index 0 of 3 gives
        // (0 - 1 + 3) % 3 = 2. The close rect, the middle third and single-image products all
        // return to the product page.
        if (app == App.SHOP_IMAGE) {
            List<String> gallery = shopProduct == null ? List.of() : shopProduct.images();
            if (gallery.size() > 1 && !inRect(mouseX, mouseY, shopImageCloseRect())) {
                if (mouseX < sx() + sw() / 3) {
                    click();
                    shopImageIndex = (shopImageIndex - 1 + gallery.size()) % gallery.size();
                    return true;
                }
                if (mouseX > sx() + sw() * 2 / 3) {
                    click();
                    shopImageIndex = (shopImageIndex + 1) % gallery.size();
                    return true;
                }
            }
            click();
            app = App.SHOP_PRODUCT;
            return true;
        }
        if (app == App.SHOP_PRODUCT && shopProduct != null) {
            // This rect must match where the product image is drawn. The mouseY check stops an
            // image scrolled up under the 26 px header from being clicked.
            int w = sw(), imgSize = Math.min(w - 24, 84);
            int imgTop = cy() + 26 + 4 - shopScroll;
            if (inRect(mouseX, mouseY, new int[]{sx() + (w - imgSize) / 2, imgTop + 2, imgSize, imgSize})
                    && mouseY >= cy() + 26) {
                click();
                app = App.SHOP_IMAGE;
                return true;
            }
        }
        if ((app == App.SHOP_PRODUCT) && shopProduct != null && shopProduct.images().size() > 1) {
            int w = sw(), imgSize = Math.min(w - 24, 84);
            // Thumbnails are 18 px with a 3 px gap, capped by the available width. Example: w =
            // 100 gives (100 - 16) / 21 = 4 thumbnails. gx centres a row of count * 21 - 3 px.
            // Only the first count images can be reached through thumbnails.
            int thumb = 18, count = Math.min(shopProduct.images().size(), (w - 16) / (thumb + 3));
            int gx = sx() + (w - count * (thumb + 3) + 3) / 2;
            int gy = cy() + 26 + 4 - shopScroll + imgSize + 8;
            for (int i = 0; i < count; i++) {
                if (inRect(mouseX, mouseY, new int[]{gx, gy, thumb, thumb})) {
                    click();
                    shopImageIndex = i;
                    return true;
                }
                gx += thumb + 3;
            }
        }
        // Grabbing the scrollbar is tested before the cards, so it wins over content under the
        // bar. The click jumps straight to the pointer position.
        if ((app == App.SHOP || app == App.SHOP_PRODUCT) && inRect(mouseX, mouseY, shopBarRect())) {
            shopDraggingBar = true;
            shopBarScrollTo(mouseY);
            return true;
        }

        // From Insta this opens the shop at the top. In the shop it forces a reload.
        if ((app == App.SHOP || app == App.SHOP_PRODUCT || app == App.INSTA)
                && inRect(mouseX, mouseY, shopAddressRect())) {
            click();
            if (app == App.INSTA) {
                app = App.SHOP;
                shopScroll = 0;
            } else
                ShopData.ensureLoaded(true);
            return true;
        }

        if ((app == App.SHOP || app == App.SHOP_PRODUCT || app == App.INSTA)
                && inRect(mouseX, mouseY, instaTabRect())) {
            click();
            if (app != App.INSTA) {
                instaScroll = 0;
                app = App.INSTA;
            }
            return true;
        }

        if (app == App.INSTA) {
            int listTop = cy() + 14, listBottom = cy() + ch() - 16;
            var posts = InstaFeed.posts();
            int top = listTop + 5 - instaScroll;
            int diapoY = top + 30 + 11 + 10 + instaMailLine(), diapoH = 13;
            if (inRect(mouseX, mouseY, instaLinkRect(diapoY))
                    && mouseY >= listTop && mouseY <= listBottom) {
                click();
                app = App.SHOP;
                shopScroll = 0;
                return true;
            }
            // The grid sits below the profile header, bio and slideshow link: 30 + 11 + 10 + 13 +
            // 19 = 83 px under top. These offsets must mirror the drawing code, or clicks land on
            // the wrong post.
            int gridTop = diapoY + diapoH + 19;
            int cellSize = instaCellSize();
            for (int i = 0; i < posts.size(); i++) {
                // Three columns with 1 px gaps. Post i sits in column i % 3 and row i / 3.
                int cx = sx() + 1 + (i % 3) * (cellSize + 1);
                int cyy = gridTop + (i / 3) * (cellSize + 1);
                if (mouseY >= listTop && mouseY <= listBottom
                        && inRect(mouseX, mouseY, new int[]{cx, cyy, cellSize, cellSize})) {
                    click();
                    instaIndex = i;
                    app = App.INSTA_IMAGE;
                    return true;
                }
            }
            // Unhandled Insta clicks return false here and never reach the Screen fallback.
            return false;
        }
        if (app == App.INSTA_IMAGE) {
            var posts = InstaFeed.posts();
            if (posts.size() > 1 && !inRect(mouseX, mouseY, shopImageCloseRect())) {
                if (mouseX < sx() + sw() / 3) {
                    click();
                    instaIndex = (instaIndex - 1 + posts.size()) % posts.size();
                    return true;
                }
                if (mouseX > sx() + sw() * 2 / 3) {
                    click();
                    instaIndex = (instaIndex + 1) % posts.size();
                    return true;
                }
            }
            click();
            app = App.INSTA;
            return true;
        }

        // On a product page the burger leads back to the list; in the list it toggles the category
        // menu.
        if ((app == App.SHOP || app == App.SHOP_PRODUCT) && inRect(mouseX, mouseY, shopBurgerRect())) {
            click();
            if (app == App.SHOP_PRODUCT) {
                app = App.SHOP;
                shopScroll = 0;
            } else
                shopMenuOpen = !shopMenuOpen;
            return true;
        }

        // While the menu is open every click is consumed. Entry i selects tab i - 1, so entry 0
        // gives -1, the sectioned home view. Rows are 17 px apart with a 15 px hit area starting 2
        // px above.
        if (app == App.SHOP && shopMenuOpen) {
            List<String> entries = shopMenuEntries();
            int ey = cy() + 26 + 6;
            for (int i = 0; i < entries.size(); i++) {
                if (inRect(mouseX, mouseY, new int[]{sx(), ey - 2, sw(), 15})) {
                    click();
                    shopTab = i - 1;
                    shopScroll = 0;
                    shopMenuOpen = false;
                    return true;
                }
                ey += 17;
            }
            return true;
        }

        if (app == App.SHOP) {
            int listTop = cy() + 26, listBottom = cy() + ch() - 16;
            boolean inList = mouseY >= listTop && mouseY <= listBottom;
            List<ShopData.Product> all = ShopData.products();
            // Retry is offered only when loading failed and nothing is cached.
            if (ShopData.state() == ShopData.State.ERROR && all.isEmpty()
                    && inRect(mouseX, mouseY, shopRetryRect())) {
                click();
                ShopData.ensureLoaded(true);
                return true;
            }
            int cell = shopCellW();
            // The banner opens the first product whose title contains that text. If none matches,
            // the click carries on to the sections below.
            if (shopTab < 0 && inList) {
                if (inRect(mouseX, mouseY, shopBannerRect())) {
                    for (ShopData.Product p : all)
                        if (p.title().toLowerCase(Locale.ROOT).contains("7 famil")) {
                            click();
                            shopProduct = p;
                            shopScroll = 0;
                            shopImageIndex = 0;
                            app = App.SHOP_PRODUCT;
                            return true;
                        }
                }
                int top = shopBannerRect()[1] + shopBannerH() + 6;
                // Each section is a 16 px pill, then a two-column card grid. top then moves past
                // two card rows plus 16 px, so only each section's first two rows line up with
                // this walk.
                for (ShopSection sec : shopSections()) {
                    int[] pill = sectionPillRect(top);
                    if (inRect(mouseX, mouseY, pill)) {
                        click();
                        shopTab = sec.tab();
                        shopScroll = 0;
                        return true;
                    }
                    top += 16;
                    List<ShopData.Product> items = sec.items();
                    for (int i = 0; i < items.size(); i++) {
                        int cx = sx() + 6 + (i % 2) * (cell + 4), cyy = top + (i / 2) * (shopCardH() + 4);
                        if (inRect(mouseX, mouseY, new int[]{cx, cyy, cell, shopCardH()})) {
                            click();
                            shopProduct = items.get(i);
                            shopScroll = 0;
                            shopImageIndex = 0;
                            app = App.SHOP_PRODUCT;
                            return true;
                        }
                    }
                    top += shopCardH() * 2 + 6 + 10;
                }
            } else if (inList) {
                // In a single tab the grid starts 18 px below the list top and scrolls with
                // shopScroll.
                int top = listTop + 4 - shopScroll + 14;
                List<ShopData.Product> list = ShopData.forTab(shopTab);
                for (int i = 0; i < list.size(); i++) {
                    int cx = sx() + 6 + (i % 2) * (cell + 4), cyy = top + (i / 2) * (shopCardH() + 4);
                    if (inRect(mouseX, mouseY, new int[]{cx, cyy, cell, shopCardH()})) {
                        click();
                        shopProduct = list.get(i);
                        shopScroll = 0;
                        shopImageIndex = 0;
                        app = App.SHOP_PRODUCT;
                        return true;
                    }
                }
            }
        }
        // Until a handle exists, only the OK button works. A blank handle sends nothing and the
        // view stays the same.
        if (app == App.TALCRAFT && myTalcraftHandle() == null) {
            if (inRect(mouseX, mouseY, talcraftHandleOkRect())) {
                click();
                String h = handleBox.getValue().trim();
                if (!h.isEmpty()) Net.toServer(
                        new C2SSetName(h, 2));
                return true;
            }
        } else if (app == App.TALCRAFT) {
            if (inRect(mouseX, mouseY, talcraftChangeRect())) {
                click();
                handleBox.setValue(myTalcraftHandle());
                app = App.TALCRAFT_HANDLE;
                updateWidgets();
                return true;
            }
            // A blank tweet still consumes the click, but plays no sound and sends nothing.
            if (inRect(mouseX, mouseY, talcraftSendRect())) {
                String t = tweetBox.getValue().trim();
                if (!t.isEmpty()) {
                    click();
                    Net.toServer(
                            new C2SSendMessage("talcraft", t));
                    tweetBox.setValue("");
                    twScroll = 0;
                }
                return true;
            }
            if (inRect(mouseX, mouseY, talcraftPhotoRect())) {
                click();
                pickForTalcraft = true;
                gallery.open();
                app = App.PICK_IMAGE;
                return true;
            }
            // top walks the feed in drawing order, adding each card's height. So every hit rect
            // lines up with its card, and clicks outside the band between the header and the
            // composer are ignored.
            int listTop = cy() + 17, composerTop = cy() + ch() - 18;
            int top = listTop + 2 - twScroll;
            for (S2CConversation.Line line : talcraftFeed()) {
                int cardH = talcraftCardHeight(line);
                // The 9x9 delete box at the card's top right only exists on the player's own
                // posts.
                if (line.from().equals(ClientPhone.selfId()) && mouseY >= listTop && mouseY <= composerTop
                        && inRect(mouseX, mouseY, new int[]{sx() + sw() - 21, top + 2, 9, 9})) {
                    click();
                    Net.toServer(
                            new C2SDeleteTweet(line.id()));
                    return true;
                }
                // The image sits under the wrapped text, at 10 px per line of width sw() - 22. Its
                // size comes from the same talcraftImageBox used to draw it.
                if (line.imageId() > 0 && mouseY >= listTop && mouseY <= composerTop
                        && inRect(mouseX, mouseY, new int[]{sx() + 8,
                        top + 13 + font.split(Component.literal(line.text()), sw() - 22).size() * 10,
                        talcraftImageBox(ImageCache.get(line.imageId()))[0], talcraftImageBox(ImageCache.get(line.imageId()))[1]})) {
                    click();
                    // viewReturn makes the viewer's back step return to the feed. The full image
                    // is requested before the viewer opens.
                    viewedImageId = line.imageId();
                    viewReturn = App.TALCRAFT;
                    Net.toServer(
                            new C2SRequestImage(line.imageId()));
                    resetViewer();
                    app = App.VIEW_IMAGE;
                    return true;
                }
                top += cardH;
            }
        } else if (app == App.TALCRAFT_HANDLE) {
            // Returns to the feed and refocuses the tweet box even when the handle was blank and
            // nothing was sent.
            if (inRect(mouseX, mouseY, talcraftHandleOkRect())) {
                click();
                String h = handleBox.getValue().trim();
                if (!h.isEmpty()) Net.toServer(
                        new C2SSetName(h, 2));
                app = App.TALCRAFT;
                updateWidgets();
                setFocused(tweetBox);
                tweetBox.setFocused(true);
                return true;
            }
        }
        // Arrow cases never fall through into each other. A case that ends without returning drops
        // out of the switch to the Screen fallback at the end of the method.
        switch (app) {
            case HOME -> {
                for (int i = 0; i < 2; i++) {
                    if (inRect(mouseX, mouseY, pageDotRect(i))) {
                        // Clicking the current page's dot is consumed without a sound.
                        if (i != homePage) { click(); homePage = i; }
                        return true;
                    }
                }
                Slot[] page = pageSlots();
                for (int i = 0; i < page.length; i++) {
                    if (inRect(mouseX, mouseY, slotRect(i))) {
                        App target = page[i].target();
                        // The shop opens on its home view with a fresh, non-forced load.
                        if (target == App.SHOP) { shopScroll = 0; shopTab = -1; shopMenuOpen = false; ShopData.ensureLoaded(false); }
                        click();
                        // The hologram and the camera leave before the app switch. The camera
                        // closes the phone entirely.
                        if (target == App.HOLO) { ouvrirHolo(); return true; }
                        if (page[i].camera()) {
                            ClientPhone.cameraMode = true;
                            ClientPhone.syncCameraPose();
                            ClientPhone.caption = "";
                            onClose();
                            return true;
                        }
                        switch (target) {
                            case GPS -> map.recenter();
                            case GALLERY -> gallery.open();
                            case TALCRAFT -> { twScroll = 0; Net.toServer(new C2SRequestConversation("talcraft")); }
                            case LOVE -> loveIndex = 0;
                            case POLICE -> policeScroll = 0;
                            default -> {}
                        }
                        app = target;
                        scroll = 0;
                        updateWidgets();

                        // Focus is set only after updateWidgets(). Without a handle, the handle
                        // box gets focus instead of the tweet box.
                        if (target == App.TALCRAFT) {
                            if (myTalcraftHandle() != null) { setFocused(tweetBox); tweetBox.setFocused(true); }
                            else { setFocused(handleBox); handleBox.setFocused(true); }
                        }
                        return true;
                    }
                }
            }
            case CHATS -> {
                if (inRect(mouseX, mouseY, identityBarRect())) {
                    click();
                    app = App.IDENTITY;
                    scroll = 0;
                    updateWidgets();
                    return true;
                }
                if (inRect(mouseX, mouseY, searchOkRect())) { click(); searchBox.setValue(""); scroll = 0; return true; }
                if (inRect(mouseX, mouseY, addByNumberRect())) { click(); openAddContact(true); return true; }
                if (inRect(mouseX, mouseY, msgProfileRect())) {
                    click();
                    editingProfile = null;
                    profileNameBox.setValue("");
                    profileNumberBox.setValue("");
                    profileHeadIndex = 0;
                    pendingProfile = null;
                    ClientPhone.lookupResult = null;
                    app = App.NEW_PROFILE;
                    updateWidgets();
                    return true;
                }
                if (inRect(mouseX, mouseY, newGroupRect())) {
                    click();
                    groupSelection.clear();
                    groupNameBox.setValue("");
                    app = App.NEW_GROUP;
                    scroll = 0;
                    updateWidgets();
                    return true;
                }
                List<String> keys = chatKeys();
                for (int i = 0; i + scroll < keys.size(); i++) {
                    int[] r = chatRowRect(i);
                    // Rows stop at the first one that would overflow the bottom of the screen.
                    if (r[1] + r[3] > sy() + sh()) break;
                    if (inRect(mouseX, mouseY, r)) {
                        click();
                        String target = keys.get(i + scroll);
                        var prof = ClientPhone.profileOfKey(target);

                        // A chat belonging to another of my identities switches to that identity first
                        if (ClientPhone.isForOtherIdentity(target)) {
                            var mine = ClientPhone.myProfileInKey(target);
                            if (mine != null) {
                                Net.toServer(
                                        new C2SProfile(3, mine.name(), ""));
                                showToast("rphone.identity.switched");
                            }
                        } else if (prof != null && prof.mine()) { showToast("rphone.chats.self"); return true; }
                        // While a review photo waits for a target, tapping a chat sends the photo
                        // there instead of opening it.
                        if (sendingReview) { sendReview(target); return true; }
                        conversationKey = target;
                        ClientPhone.markRead(conversationKey);
                        Net.toServer(new C2SRequestConversation(conversationKey));
                        app = App.CONVERSATION;
                        scroll = 0;
                        updateWidgets();
                        return true;
                    }
                }
            }
            case CONVERSATION -> {
                // Only keys with the "g:" prefix are groups that can be renamed.
                if (conversationKey != null && conversationKey.startsWith("g:") && inRect(mouseX, mouseY, renameRect())) {
                    click();
                    groupNameBox.setValue(ClientPhone.chatName(conversationKey));
                    memberScroll = 0;
                    app = App.RENAME_GROUP;
                    updateWidgets();
                    return true;
                }
                if (conversationKey != null && (inRect(mouseX, mouseY, clearConvRect()) || inRect(mouseX, mouseY, convTitleRect()))) {
                    click();
                    chatOptConfirmAt = 0L;
                    app = App.CHAT_OPTIONS;
                    updateWidgets();
                    return true;
                }
                // Opening an image from here leaves viewReturn as it was.
                for (int i = 0; i < imageHitboxes.size(); i++) {
                    if (inRect(mouseX, mouseY, imageHitboxes.get(i))) {
                        click();
                        viewedImageId = imageHitIds.get(i);
                        resetViewer();
                        app = App.VIEW_IMAGE;
                        updateWidgets();
                        return true;
                    }
                }
                // Calls are offered only in direct chats with a known peer. Any nonzero callState
                // is reported as busy.
                if (conversationKey != null && !ClientPhone.isGroup(conversationKey) && inRect(mouseX, mouseY, callRect())) {
                    var prof = ClientPhone.profileOfKey(conversationKey);
                    var peer = ClientPhone.peerOfKey(conversationKey);
                    if (peer != null) {
                        click();
                        if (ClientPhone.callState == 0) {
                            Net.toServer(new C2SCallAction(
                                    0, peer, prof == null ? null : prof.id()));
                            showToast("rphone.call.calling");
                        } else showToast("rphone.call.busy");
                        return true;
                    }
                }
                if (inRect(mouseX, mouseY, photoRect())) {
                    click();
                    pickForTalcraft = false;
                    gallery.open();
                    app = App.PICK_IMAGE;
                    return true;
                }
                // Deletion needs both a hovered message and the rect drawn for it.
                if (deleteRect != null && hoveredMessageId >= 0 && inRect(mouseX, mouseY, deleteRect)) {
                    click();
                    Net.toServer(
                            new C2SDeleteMessage(conversationKey, hoveredMessageId));
                    showToast("rphone.msg.deleted");
                    return true;
                }
                if (inRect(mouseX, mouseY, sendRect())) {
                    click();
                    // An empty message sends a thumbs-up
                    if (messageBox.getValue().trim().isEmpty()) {
                        Net.toServer(
                                new C2SSendMessage(conversationKey, "\uD83D\uDC4D"));
                        scroll = 0;
                    } else sendMessage();
                    return true;
                }
            }
            case CONTACTS_CALL -> {
                var contacts = ClientPhone.listedProfiles();
                int visible = ch() / rowH();
                for (int i = 0; i < visible && i + scroll < contacts.size(); i++) {
                    var contact = contacts.get(i + scroll);
                    // The message icon is tested before the whole row, so if they overlap the icon
                    // wins over calling.
                    if (inRect(mouseX, mouseY, callMsgRect(i))) {
                        click();
                        if (contact.mine()) { showToast("rphone.chats.self"); return true; }
                        conversationKey = ClientPhone.dmKeyProfile(contact.id());
                        ClientPhone.markRead(conversationKey);
                        Net.toServer(
                                new C2SRequestConversation(conversationKey));
                        app = App.CONVERSATION;
                        scroll = 0;
                        updateWidgets();
                        return true;
                    }
                    if (inRect(mouseX, mouseY, callRowRect(i))) {
                        click();
                        if (contact.mine()) { showToast("rphone.chats.self"); return true; }
                        if (!contact.online()) { showToast("rphone.call.offline"); return true; }
                        Net.toServer(new C2SCallAction(
                                0, contact.owner(), contact.id()));
                        onClose();
                        return true;
                    }
                }
            }
            case NEW_GROUP -> {
                if (inRect(mouseX, mouseY, createGroupRect())) {
                    // With no member selected, the click is consumed silently. A blank name falls
                    // back to "Groupe", and the selection is copied into the packet.
                    if (!groupSelection.isEmpty()) {
                        click();
                        String name = groupNameBox.getValue().trim();
                        Net.toServer(new C2SCreateGroup(
                                name.isEmpty() ? "Groupe" : name, new HashSet<>(groupSelection)));
                        showToast("rphone.group.created");

                        // Flags the pending review photo for the group just created. Both branches
                        // land on the chat list.
                        if (sendingReview && reviewFile != null) { waitingGroupForPhoto = true; app = App.CHATS; }
                        else app = App.CHATS;
                        scroll = 0;
                        updateWidgets();
                    }
                    return true;
                }
                var contacts = ClientPhone.DIRECTORY;
                for (int i = 0; i + scroll < contacts.size(); i++) {
                    int[] r = groupRowRect(i);
                    // Rows stop 4 px above the create button.
                    if (r[1] + r[3] > createGroupRect()[1] - 4) break;
                    if (inRect(mouseX, mouseY, r)) {
                        click();
                        var id = contacts.get(i + scroll).id();
                        // Toggles: remove returns false when the id was absent, and then it is
                        // added.
                        if (!groupSelection.remove(id)) groupSelection.add(id);
                        return true;
                    }
                }
            }
            case SETTINGS -> {
                if (inRect(mouseX, mouseY, casserRect())) {
                    click();
                    ClientPhone.cracked = !ClientPhone.cracked;
                    showToast(ClientPhone.cracked ? "rphone.crack.broken" : "rphone.crack.repaired");
                    return true;
                }
                if (inRect(mouseX, mouseY, helpRect())) {
                    click();
                    app = App.HELP;
                    scroll = 0;
                    updateWidgets();
                    return true;
                }
                if (inRect(mouseX, mouseY, pickIngameRect())) {
                    click();
                    pickTarget = 1;
                    app = App.PICK_NAME;
                    scroll = 0;
                    updateWidgets();
                    return true;
                }
                if (inRect(mouseX, mouseY, saveRect())) { click(); saveName(); return true; }
                if (inRect(mouseX, mouseY, themeRect())) {
                    click();
                    app = App.SKIN;
                    updateWidgets();
                    return true;
                }
                if (inRect(mouseX, mouseY, pencilRect())) {
                    click();
                    app = App.THEME;
                    updateWidgets();
                    return true;
                }
                if (DefaultOptions.available() && inRect(mouseX, mouseY, optionsRect())) {
                    click();
                    DefaultOptions.appliquerSansFermer(ok ->
                            showToast(ok ? "rphone.options.applied" : "rphone.options.failed"));
                    return true;
                }
                if (inRect(mouseX, mouseY, raoullMicroRect())) {
                    click();
                    microsListe = VoixRaoull.micros();
                    app = App.RAOULL_MICRO;
                    scroll = 0;
                    updateWidgets();
                    return true;
                }

                // Each of the three mode buttons sends its own index.
                for (int i = 0; i < 3; i++) {
                    if (inRect(mouseX, mouseY, gameModeRect(i))) {
                        click();
                        Net.toServer(
                                new C2SPhoneAction(i == 0 ? 0 : (i == 1 ? 1 : 2)));
                        onClose();
                        return true;
                    }
                }
                if (inRect(mouseX, mouseY, saturationRect())) {
                    click();
                    Net.toServer(
                            new C2SPhoneAction(6));
                    onClose();
                    return true;
                }

                if (inRect(mouseX, mouseY, scale08Rect())) {
                    click();
                    Net.toServer(
                            new C2SPhoneAction(9));
                    onClose();
                    return true;
                }
                if (inRect(mouseX, mouseY, miniRect())) {
                    click();
                    Net.toServer(
                            new C2SPhoneAction(7));
                    onClose();
                    return true;
                }
                if (inRect(mouseX, mouseY, grandRect())) {
                    click();
                    Net.toServer(
                            new C2SPhoneAction(8));
                    onClose();
                    return true;
                }
                if (inRect(mouseX, mouseY, presetRect())) {
                    click();
                    Net.toServer(
                            new C2SPhoneAction(3));
                    onClose();
                    return true;
                }
                if (inRect(mouseX, mouseY, clearRect())) {
                    click();
                    Net.toServer(
                            new C2SPhoneAction(4));
                    onClose();
                    return true;
                }
                if (inRect(mouseX, mouseY, namesRect())) {
                    click();
                    app = App.NAMES_LIST;
                    scroll = 0;
                    updateWidgets();
                    return true;
                }
            }
            case SKIN -> {
                // While a skin is pending, the modal takes every click. OK confirms; cancel or any
                // click outside it cancels.
                if (skinPending != null) {
                    if (inRect(mouseX, mouseY, skinModalOkRect())) { click(); confirmSkinPending(); }
                    else if (inRect(mouseX, mouseY, skinModalCancelRect()) || !inRect(mouseX, mouseY, skinModalRect())) { click(); cancelSkinPending(); }
                    return true;
                }
                // An empty search field leaves the click for the handlers below.
                if (inRect(mouseX, mouseY, skinGoRect()) && !skinBox.getValue().trim().isEmpty()) {
                    click();
                    skinScroll = 0;
                    launchSkinSearch();
                    return true;
                }
                if (inRect(mouseX, mouseY, skinMineRect())) {
                    click();
                    Net.toServer(
                            new C2SSetSkin("", true));
                    ClientPhone.telSkinActive = false;
                    ClientPhone.lastSkinChangeMs = System.currentTimeMillis();
                    restoreNametag();
                    showToast("rphone.skin.sent");
                    return true;
                }
                int listTop = skinListTop();
                List<Map.Entry<String, String>> presets = new ArrayList<>(ClientPhone.SKIN_PRESETS.entrySet());
                // Rounds up to whole rows of three cards. Example: 4 presets give (4 + 2) / 3 = 2
                // rows.
                int presetRows = (presets.size() + 2) / 3;
                for (int i = 0; i < presets.size(); i++) {
                    int[] r = skinPresetRect(i, listTop);
                    // Clicks above the list area never hit a preset or a result.
                    if (mouseY < listTop) break;
                    if (inRect(mouseX, mouseY, r)) {
                        click();
                        String name = presets.get(i).getKey();

                        // Small corner area of a preset card deletes it
                        if (inRect(mouseX, mouseY, new int[]{r[0] + r[2] - 11, r[1], 11, 10})) {
                            Net.toServer(
                                    new C2SSkinPreset(2, name));
                            return true;
                        }
                        askSkinName(name, name);
                        return true;
                    }
                }
                // Search results start below the preset block: a 14 px header, 82 px per preset
                // row and a 12 px gap. Example: 4 presets make 2 rows, so results start 14 + 164 +
                // 12 = 190 px below listTop. With no presets they start at listTop.
                int resultsTop = listTop + (presets.isEmpty() ? 0 : 14 + presetRows * 82 + 12);
                var list = SkinSearch.results;
                for (int i = 0; i < list.size(); i++) {
                    if (mouseY < listTop) break;
                    if (inRect(mouseX, mouseY, skinCardRect(i, resultsTop))) {
                        click();
                        askSkinName(list.get(i), SkinSearch.lastQuery);
                        return true;
                    }
                }
            }
            case GPS -> {
                // The teleport menu is modal: its buttons act, clicks inside it are absorbed, and
                // clicks outside close it.
                if (tpMenuOpen()) {
                    if (inRect(mouseX, mouseY, tpCloseRect())) { click(); closeTpMenu(); return true; }
                    for (int i = 0; i < 2; i++) {
                        if (inRect(mouseX, mouseY, tpButtonRect(i))) {
                            click();
                            boolean spectator = (i == 1);
                            // A selected player takes precedence. Coordinates are used only when
                            // no player is set, so tpCoords must be filled whenever the menu opens
                            // without one.
                            if (tpPlayer != null) Net.toServer(
                                    new C2STeleport(0, 0, tpPlayer, spectator));
                            else Net.toServer(
                                    new C2STeleport(tpCoords[0], tpCoords[1], null, spectator));
                            closeTpMenu();
                            onClose();
                            return true;
                        }
                    }

                    if (inRect(mouseX, mouseY, tpMenuRect())) return true;
                    closeTpMenu();
                    return true;
                }

                // Right click opens the teleport menu at the pointer.
                if (button == 1 && openTpMenuAt(mouseX, mouseY)) return true;
                if (map.isPanned() && inRect(mouseX, mouseY, recenterRect())) {
                    click();
                    map.recenter();
                    return true;
                }
                // Zoom buttons at their limit don't consume the click.
                if (inRect(mouseX, mouseY, zoomInRect()) && map.canZoomIn()) {
                    click();
                    map.zoomIn();
                    return true;
                }
                if (inRect(mouseX, mouseY, zoomOutRect()) && map.canZoomOut()) {
                    click();
                    map.zoomOut();
                    return true;
                }
            }
            case GALLERY -> {
                if (gallery.mouseClicked(mouseX, mouseY, sx(), cy(), sw(), ch())) return true;
            }
            case PICK_IMAGE -> {
                if (inRect(mouseX, mouseY, pickAttachRect())) {
                    click();
                    attachUrlBox.setValue("");
                    ImageImport.error = null;
                    app = App.ATTACH;
                    updateWidgets();
                    return true;
                }

                if (inRect(mouseX, mouseY, pickTakeRect())) {
                    click();
                    // Come back to the picker once the photo is taken
                    ClientPhone.returnToPick = pickForTalcraft ? "talcraft" : conversationKey;
                    ClientPhone.cameraMode = true;
                    ClientPhone.syncCameraPose();
                    ClientPhone.caption = "";
                    onClose();
                    return true;
                }
                // With no photo, or no Talcraft or chat target, the click is consumed without
                // effect. A Talcraft caption is cleared only when sending succeeds.
                if (inRect(mouseX, mouseY, pickSendRect())) {
                    File file = gallery.current();
                    if (file != null && pickForTalcraft) {
                        click();
                        String caption = tweetBox.getValue().trim();
                        boolean ok = ImageCache.send(file, "talcraft", caption);
                        if (ok) tweetBox.setValue("");
                        showToast(ok ? "rphone.msg.photo_sent" : "rphone.msg.photo_failed");
                        pickForTalcraft = false;
                        app = App.TALCRAFT;
                        updateWidgets();
                        return true;
                    }
                    if (file != null && conversationKey != null) {
                        click();
                        boolean ok = ImageCache.send(file, conversationKey);
                        showToast(ok ? "rphone.msg.photo_sent" : "rphone.msg.photo_failed");
                        app = App.CONVERSATION;
                        scroll = 0;
                        updateWidgets();
                    }
                    return true;
                }

                // The gallery grid gets 44 px less height, leaving room for the buttons at the
                // bottom.
                if (gallery.mouseClicked(mouseX, mouseY, sx(), cy(), sw(), ch() - 44)) return true;
            }
            case VIEW_IMAGE -> {
                if (inRect(mouseX, mouseY, viewAreaRect())) {
                    viewDragging = true;
                    viewDragX = mouseX;
                    viewDragY = mouseY;
                    return true;
                }
            }
            case NAMES_LIST -> {
                if (inRect(mouseX, mouseY, namesAllRect())) {
                    click();
                    // An empty argument targets everyone, as opposed to a single entry below.
                    Net.toServer(new C2SPhoneAction(5, ""));
                    onClose();
                    return true;
                }
                var entries = nameEntries();
                int[] all = namesAllRect();
                int rowH = 19, y = all[1] + all[3] + 5;
                // Rows are 19 px high below the "all" button, with at least one row even on a tiny
                // screen.
                int visible = Math.max(1, (sy() + sh() - 6 - y) / rowH);
                for (int i = 0; i < visible && i + scroll < entries.size(); i++) {
                    int[] r = new int[]{sx() + 6, y + i * rowH, sw() - 14, rowH - 3};
                    if (inRect(mouseX, mouseY, r)) {
                        click();
                        Net.toServer(new C2SPhoneAction(5, entries.get(i + scroll)[0]));
                        showToast("rphone.names.sent");
                        return true;
                    }
                }
            }
            case PICK_NAME -> {
                var names = quickNames();
                int rowH = 17, y = cy() + 4;
                int visible = Math.max(1, (sy() + sh() - 6 - y) / rowH);
                for (int i = 0; i < visible && i + scroll < names.size(); i++) {
                    int[] r = new int[]{sx() + 6, y + i * rowH, sw() - 14, rowH - 3};
                    if (inRect(mouseX, mouseY, r)) {
                        String chosen = names.get(i + scroll);
                        // Entries starting with '#' are section headers
                        if (chosen.startsWith("#")) return true;
                        click();
                        ingameBox.setValue(chosen);
                        Net.toServer(
                                new C2SSetName(chosen, 1));
                        // pickTarget 2 came from the messaging profile; anything else returns to
                        // settings.
                        app = pickTarget == 2 ? App.MSG_PROFILE : App.SETTINGS;
                        updateWidgets();
                        showToast("rphone.settings.saved");
                        return true;
                    }
                }
            }
            case THEME -> {
                for (int i = 0; i < PhoneTheme.BARS.length; i++) {
                    if (inRect(mouseX, mouseY, swatchRect(0, i))) { click(); PhoneTheme.setBar(i); return true; }
                }
                for (int i = 0; i < PhoneTheme.SCREENS.length; i++) {
                    if (inRect(mouseX, mouseY, swatchRect(1, i))) { click(); PhoneTheme.setScreen(i); return true; }
                }
            }
            case RENAME_GROUP -> {
                List<UUID> members = groupMembers();
                int visible = memberRowsVisible();
                for (int i = 0; i < visible && i + memberScroll < members.size(); i++) {
                    if (inRect(mouseX, mouseY, memberKickRect(i))) {
                        click();
                        UUID id = members.get(i + memberScroll);
                        try {
                            // The group id is the key after the "g:" prefix. If that part isn't a
                            // UUID, nothing is sent, but the toast below still shows.
                            Net.toServer(new C2SGroupMember(UUID.fromString(conversationKey.substring(2)), id));
                        } catch (IllegalArgumentException e) {}
                        // Kicking myself means leaving the group
                        boolean me = ClientPhone.selfId() != null && ClientPhone.selfId().equals(id);
                        showToast(me ? "rphone.group.left" : "rphone.group.kicked");
                        if (me) {
                            conversationKey = null;
                            app = App.CHATS;
                            scroll = 0;
                        }
                        // Scrolling resets because the member list is about to change.
                        memberScroll = 0;
                        updateWidgets();
                        return true;
                    }
                }
                if (inRect(mouseX, mouseY, renameSaveRect())) {
                    click();
                    String newName = groupNameBox.getValue().trim();
                    if (!newName.isEmpty() && conversationKey != null) {
                        Net.toServer(new C2SRenameGroup(UUID.fromString(conversationKey.substring(2)), newName));
                        showToast("rphone.group.renamed");
                    }
                    app = App.CONVERSATION;
                    updateWidgets();
                    return true;
                }
            }
            case LOVE -> {
                if (handlePromptClick(mouseX, mouseY)) return true;
                if (inRect(mouseX, mouseY, loveBioRect())) { click(); app = App.LOVE_PROFILE; return true; }
                if (inRect(mouseX, mouseY, loveMatchesRect())) { click(); app = App.LOVE_MATCHES; return true; }
                var profiles = loveProfiles();
                if (!profiles.isEmpty()) {
                    // Wraps the index if the list shrank since the last click.
                    if (loveIndex >= profiles.size()) loveIndex = 0;
                    UUID target = profiles.get(loveIndex).id();
                    if (inRect(mouseX, mouseY, loveLikeRect())) {
                        click();
                        Net.toServer(new C2SLove(0, target, ""));
                        // Like and pass both move to the next profile, wrapping to the first.
                        loveIndex = (loveIndex + 1) % profiles.size();
                        return true;
                    }
                    if (inRect(mouseX, mouseY, lovePassRect())) {
                        click();
                        Net.toServer(new C2SLove(1, target, ""));
                        loveIndex = (loveIndex + 1) % profiles.size();
                        return true;
                    }
                }
            }
            case LOVE_PROFILE -> {
                if (handlePromptClick(mouseX, mouseY)) return true;
                // The profile array holds the name, head and bio at indexes 0, 1 and 2. A blank
                // name is prefilled with the display name.
                String[] mine = loveProfile(ClientPhone.selfId());
                if (inRect(mouseX, mouseY, loveProfHeadRect())) {
                    click();
                    openPrompt("love_head", null, mine[1]);
                    return true;
                }
                if (inRect(mouseX, mouseY, loveProfNameRect())) {
                    click();
                    openPrompt("love_name", null,
                            mine[0].isBlank() ? ClientPhone.displayNameOf(ClientPhone.selfId()) : mine[0]);
                    return true;
                }
                if (inRect(mouseX, mouseY, loveProfBioRect())) {
                    click();
                    openPrompt("love_bio", null, mine[2]);
                    return true;
                }
            }
            case LOVE_MATCHES -> {
                List<UUID> list = loveMatchList();
                for (int i = 0; i < list.size(); i++) {
                    // Match rows are 26 px apart and 24 px tall.
                    if (inRect(mouseX, mouseY, new int[]{sx() + 6, cy() + 8 + i * 26, sw() - 12, 24})) {
                        click();
                        conversationKey = ClientPhone.loveKey(list.get(i));
                        ClientPhone.UNREAD.remove(conversationKey);
                        Net.toServer(new C2SRequestConversation(conversationKey));
                        loveChat = true;
                        app = App.CONVERSATION;
                        scroll = 0;
                        updateWidgets();
                        return true;
                    }
                }
            }
            case MSG_PROFILE -> {
                if (handlePromptClick(mouseX, mouseY)) return true;
                UUID me = ClientPhone.selfId();
                if (inRect(mouseX, mouseY, loveProfHeadRect())) {
                    click();
                    openPrompt("msg_head", null, ClientPhone.headOf(me));
                    return true;
                }
                if (inRect(mouseX, mouseY, loveProfNameRect())) {
                    click();
                    openPrompt("msg_name", null, ClientPhone.displayNameOf(me));
                    return true;
                }
                if (inRect(mouseX, mouseY, msgPickNameRect())) {
                    click();
                    pickTarget = 2;
                    app = App.PICK_NAME;
                    scroll = 0;
                    updateWidgets();
                    return true;
                }
            }
            case POLICE -> {
                if (handlePromptClick(mouseX, mouseY)) return true;
                List<UUID> list = policeList();
                // Cell 0 is the "new sheet" cell, the others map to list entries
                for (int i = 0; i <= list.size(); i++) {
                    if (mouseY > cy() + 16 && inRect(mouseX, mouseY, policeCellRect(i))) {
                        click();
                        if (i == 0) { app = App.POLICE_NEW; updateWidgets(); }
                        else { policeTarget = list.get(i - 1); policeScroll = 0; app = App.POLICE_SHEET; }
                        return true;
                    }
                }
            }
            case POLICE_SHEET -> {
                if (handlePromptClick(mouseX, mouseY)) return true;
                S2CPolice.Sheet sheet = ClientPhone.POLICE.get(policeTarget);
                if (inRect(mouseX, mouseY, policeWantedRect())) {
                    click();
                    // The wanted button toggles. A sheet already wanted is cleared at once;
                    // otherwise a prompt asks for the details first.
                    if (sheet != null && sheet.wanted()) Net.toServer(
                            new C2SPolice(0, policeTarget, ""));
                    else openPrompt("wanted", policeTarget, "");
                    return true;
                }
                if (inRect(mouseX, mouseY, policeFineRect())) { click(); openPrompt("fine", policeTarget, ""); return true; }
                if (inRect(mouseX, mouseY, policeRecordRect())) { click(); openPrompt("record", policeTarget, ""); return true; }
                if (inRect(mouseX, mouseY, policeClearRect())) {
                    click();
                    Net.toServer(
                            new C2SPolice(3, policeTarget, ""));
                    return true;
                }
                if (inRect(mouseX, mouseY, policePrizeRect())) {
                    click();
                    openPrompt("prize", policeTarget, sheet != null && sheet.prize() != null ? sheet.prize() : "");
                    return true;
                }
            }
            case POLICE_NEW -> {
                if (inRect(mouseX, mouseY, policeCreateRect(true))) { click(); submitPoliceForm(true); return true; }
                if (inRect(mouseX, mouseY, policeCreateRect(false))) { click(); submitPoliceForm(false); return true; }
                EditBox[] boxes = policeFields();
                for (int i = 0; i < boxes.length; i++) {
                    if (inRect(mouseX, mouseY, policeFieldRect(i))) { setFocused(boxes[i]); return true; }
                }
            }
            case TORCH -> {
                if (inRect(mouseX, mouseY, torchButtonRect())) {
                    click();
                    toggleTorch();
                    return true;
                }
            }
            case TAXI -> {
                // Destinations can only be picked while no ride is in progress
                if (ClientPhone.taxiPhase == 0 || ClientPhone.taxiPhase == 4) {
                    List<Object> rows = taxiDestinations();
                    int top = cy() + 38 - taxiScroll;
                    for (int i = 0; i < rows.size(); i++) {
                        // Rows are 20 px apart and 17 px tall, starting 38 px down and shifted by
                        // taxiScroll. Clicks above the 34 px header are skipped. Header rows can't
                        // be chosen.
                        if (mouseY < cy() + 34) continue;
                        if (!inRect(mouseX, mouseY, new int[]{sx() + 8, top + i * 20, sw() - 16, 17})) continue;
                        Object row = rows.get(i);
                        if (row instanceof TaxiHeader) continue;
                        click();
                        // A place row sends kind 2, with its numeric id packed into the low half
                        // of a UUID. place[0] must be a decimal long, or Long.parseLong throws. A
                        // player row sends kind 0 with that player; any other row sends kind 0
                        // with null.
                        if (row instanceof String[] place)
                            Net.toServer(new C2STaxi(
                                    2,
                                    new UUID(0L, Long.parseLong(place[0]))));
                        else Net.toServer(new C2STaxi(
                                0,
                                row instanceof UUID id ? id : null));
                        // The phase is set locally at once, so a second click can't book another
                        // ride before the server answers.
                        ClientPhone.taxiPhase = 1;
                        showToast("rphone.taxi.called");
                        return true;
                    }
                }
            }
            case RAOULL_MICRO -> {
                // Row 0 is the default microphone, the others follow microsListe
                for (int i = 0; i < microsVisibles() && i + scroll < microsListe.size() + 1; i++) {
                    if (inRect(mouseX, mouseY, microRect(i))) {
                        click();
                        int n = i + scroll;
                        VoixRaoull.choisirMicro(n == 0 ? "" : microsListe.get(n - 1));
                        return true;
                    }
                }
            }
            case NEW_PROFILE -> {
                if (inRect(mouseX, mouseY, profileHeadRect())) {
                    click();
                    // Cycles through DEFAULT_SKINS.length + 1 heads. Example: with 4 skins the
                    // index runs 0 to 4 and back to 0.
                    profileHeadIndex = (profileHeadIndex + 1) % (DEFAULT_SKINS.length + 1);
                    return true;
                }
                if (inRect(mouseX, mouseY, profileCreateRect())) {
                    click();
                    createProfile();
                    return true;
                }
                if (inRect(mouseX, mouseY, profileDiceRect())) {
                    click();
                    // Always a three-digit number from 100 to 999.
                    profileNumberBox.setValue(String.valueOf(100 + new Random().nextInt(900)));
                    return true;
                }
                if (inRect(mouseX, mouseY, profileAddContactRect())) {
                    click();
                    openAddContact(false);
                    return true;
                }
            }
            case ADD_CONTACT -> {
                if (inRect(mouseX, mouseY, addSearchRect())) { click(); searchNumber(); return true; }
                // Confirming is possible only after a lookup that found someone.
                if (ClientPhone.lookupResult != null && ClientPhone.lookupResult.found
                        && inRect(mouseX, mouseY, addConfirmRect())) { click(); addContact(); return true; }
            }

            case IDENTITY -> {
                if (inRect(mouseX, mouseY, identityNewRect())) {
                    click();
                    profileNameBox.setValue("");
                    profileNumberBox.setValue("");
                    profileHeadIndex = 0;
                    pendingProfile = null;
                    ClientPhone.lookupResult = null;
                    app = App.NEW_PROFILE;
                    updateWidgets();
                    return true;
                }
                var list = myProfiles();
                // Rows are 34 px high below a 54 px header, with at least one visible.
                int visible = Math.max(1, (ch() - 54) / 34);
                for (int i = 0; i < visible && i + scroll < list.size(); i++) {
                    var p = list.get(i + scroll);
                    boolean base = p.id().equals(ClientPhone.selfId());

                    if (inRect(mouseX, mouseY, identityEditRect(i))) {
                        click();
                        // Setting editingProfile makes the new-profile screen edit this identity
                        // instead of creating one.
                        editingProfile = p.name();
                        profileNameBox.setValue(p.name());
                        profileNumberBox.setValue(p.number());
                        profileHeadIndex = 0;
                        pendingProfile = null;
                        ClientPhone.lookupResult = null;
                        app = App.NEW_PROFILE;
                        updateWidgets();
                        return true;
                    }

                    // The base identity cannot be deleted; others need a second click to confirm
                    if (!base && inRect(mouseX, mouseY, identityTrashRect(i))) {
                        click();
                        // A second click on the same name deletes it; a click on another identity
                        // re-arms confirmation for that one.
                        if (p.name().equals(identityDeleting)) {
                            Net.toServer(
                                    new C2SProfile(4, p.name(), ""));
                            showToast("rphone.identity.deleted");
                            identityDeleting = null;
                        } else {
                            identityDeleting = p.name();
                            identityDeletingAt = System.currentTimeMillis();
                        }
                        return true;
                    }

                    if (inRect(mouseX, mouseY, identityRowRect(i))) {
                        click();
                        ClientPhone.RpProfile prof = list.get(i + scroll);
                        // Picking the active identity only returns to the chat list, without a
                        // request.
                        if (!prof.id().equals(ClientPhone.myActiveProfile)) {
                            Net.toServer(new C2SProfile(
                                    3, prof.name(), ""));
                            showToast("rphone.identity.switched");
                        }
                        app = App.CHATS;
                        scroll = 0;
                        updateWidgets();
                        return true;
                    }
                }
            }

            case REVIEW -> {
                if (inRect(mouseX, mouseY, reviewCloseRect())) {
                    click();
                    closeReview();
                    app = App.HOME;
                    updateWidgets();
                    return true;
                }

                if (inRect(mouseX, mouseY, reviewSendRect())) {
                    click();
                    // The target is chosen in order: Talcraft, then the open chat, then a chat
                    // picked from the list.
                    if (pickForTalcraft) {
                        pickForTalcraft = false;
                        sendReview("talcraft");
                        return true;
                    }
                    if (conversationKey != null) { sendReview(conversationKey); return true; }

                    // No target yet: let the user pick a chat to send to
                    sendingReview = true;
                    reviewTyping = false;
                    app = App.CHATS;
                    scroll = 0;
                    updateWidgets();
                    return true;
                }
                if (inRect(mouseX, mouseY, reviewTextRect())) {
                    click();
                    reviewTyping = !reviewTyping;
                    if (reviewTyping) reviewDrawing = false;
                    updateWidgets();
                    return true;
                }

                if (inRect(mouseX, mouseY, reviewPenRect())) {
                    click();
                    reviewDrawing = !reviewDrawing;
                    if (reviewDrawing) { reviewTyping = false; updateWidgets(); }
                    reviewPaletteOpen = false;
                    return true;
                }
                // The order of these review checks matters. Palette cells are tested before the
                // colour button, so an open palette picks a colour. Any other click while the
                // palette is open only closes it.
                if (reviewDrawing && reviewPaletteOpen) {
                    for (int i = 0; i < PEN_COLORS.length; i++) {
                        if (inRect(mouseX, mouseY, paletteCellRect(i))) { click(); reviewColor = i; reviewPaletteOpen = false; return true; }
                    }
                }
                if (reviewDrawing && inRect(mouseX, mouseY, reviewColorRect())) {
                    click();
                    reviewPaletteOpen = !reviewPaletteOpen;
                    return true;
                }
                if (reviewDrawing && inRect(mouseX, mouseY, reviewSizeRect())) {
                    click();
                    reviewPenSize = (reviewPenSize + 1) % PEN_SIZES.length;
                    return true;
                }
                // With the palette open, every click not caught above is swallowed here. So undo
                // and drawing only work once the palette is shut.
                if (reviewDrawing && reviewPaletteOpen) { reviewPaletteOpen = false; return true; }
                if (reviewDrawing && inRect(mouseX, mouseY, reviewUndoRect())) {
                    click();
                    if (!reviewStrokes.isEmpty()) { reviewStrokes.remove(reviewStrokes.size() - 1); reviewStrokeColors.remove(reviewStrokeColors.size() - 1); }
                    return true;
                }

                // Start a new stroke, stored in coordinates relative to the photo
                if (reviewDrawing && reviewPhotoRect != null && inRect(mouseX, mouseY, reviewPhotoRect)) {
                    reviewCurrent = new ArrayList<>();
                    reviewCurrent.add(new float[]{
                            (float) (mouseX - reviewPhotoRect[0]) / reviewPhotoRect[2],
                            (float) (mouseY - reviewPhotoRect[1]) / reviewPhotoRect[3]});
                    reviewStrokes.add(reviewCurrent);
                    reviewStrokeColors.add(new int[]{PEN_COLORS[reviewColor], PEN_SIZES[reviewPenSize]});
                    return true;
                }

                // Only records the press on the caption band. Whether it was a drag or a tap is
                // decided later from reviewDragged, so nothing else happens on this click.
                if (!reviewTyping && reviewBandRect != null && inRect(mouseX, mouseY, reviewBandRect)) {
                    reviewPressedBand = true;
                    reviewDragged = false;
                    return true;
                }

                // Any click on the review screen not caught above toggles text entry.
                click();
                reviewTyping = !reviewTyping;
                updateWidgets();
                return true;
            }

            case ATTACH -> {
                if (inRect(mouseX, mouseY, attachFileRect())) {
                    click();
                    String path = ImageImport.chooseFile();
                    if (path != null) openImported(ImageImport.importFile(path));
                    return true;
                }
                if (inRect(mouseX, mouseY, attachLoadRect())) {
                    click();
                    String url = attachUrlBox.getValue().trim();
                    // Only one URL import runs at a time; the result arrives through openImported.
                    if (!url.isEmpty() && !ImageImport.busy) {
                        ImageImport.importUrl(url, this::openImported);
                    }
                    return true;
                }
            }

            case CHAT_OPTIONS -> {
                // Without a conversation the options screen just returns to the chat list.
                if (conversationKey == null) { app = App.CHATS; updateWidgets(); return true; }
                if (inRect(mouseX, mouseY, chatOptMeRect())) {
                    click();
                    Net.toServer(new C2SClearConversation(conversationKey, false));
                    Net.toServer(new C2SHideChat(conversationKey));
                    // The local copy is emptied and hidden at once, without waiting for the
                    // server.
                    ClientPhone.CONVERSATIONS.put(conversationKey, new ArrayList<>());
                    ClientPhone.HIDDEN.add(conversationKey);
                    showToast("rphone.chatopt.done_me");
                    conversationKey = null; app = App.CHATS; scroll = 0; updateWidgets();
                    return true;
                }
                // Clearing for everyone needs a second click within 3 seconds
                if (inRect(mouseX, mouseY, chatOptAllRect())) {
                    click();
                    // The first click only records the time. A second click within 3000 ms clears
                    // the conversation.
                    if (System.currentTimeMillis() - chatOptConfirmAt < 3000) {
                        Net.toServer(new C2SClearConversation(conversationKey, true));
                        Net.toServer(new C2SHideChat(conversationKey));
                        ClientPhone.CONVERSATIONS.put(conversationKey, new ArrayList<>());
                        ClientPhone.HIDDEN.add(conversationKey);
                        chatOptConfirmAt = 0L;
                        showToast("rphone.chatopt.done_all");
                        conversationKey = null; app = App.CHATS; scroll = 0; updateWidgets();
                    } else {
                        chatOptConfirmAt = System.currentTimeMillis();
                    }
                    return true;
                }
                if (inRect(mouseX, mouseY, chatOptCancelRect())) {
                    click();
                    app = App.CONVERSATION;
                    updateWidgets();
                    return true;
                }
                // Every other click on this screen is consumed.
                return true;
            }
            default -> {}
        }
        // Reached only by clicks no app handler consumed.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Leaves the current screen one level up. An open prompt is cancelled first and nothing else
     * changes, so a single back press never closes both a prompt and its screen. Widgets are
     * always rebuilt at the end to match the new screen.
     */
    private void back() {
        click();
        if (promptKind != null) {
            cancelPrompt();
            return;
        }
        switch (app) {
            case CONVERSATION -> {
                app = loveChat ? App.LOVE_MATCHES : App.CHATS;
                loveChat = false;
                scroll = 0;
            }
            case NEW_GROUP -> {
                app = App.CHATS;
                scroll = 0;
            }
            case SKIN -> {
                // The first back press only drops the pending skin choice. A second press leaves
                // for settings.
                if (skinPending != null) skinPending = null;
                else app = App.SETTINGS;
            }
            case GPS -> {
                closeTpMenu();
                app = App.HOME;
            }
            case GALLERY -> {
                // When the gallery can step back to its grid, it stays open. Only a back press
                // from the grid closes it.
                if (!gallery.backToGrid()) {
                    gallery.close();
                    app = App.HOME;
                }
            }
            case PICK_IMAGE -> {
                gallery.close();
                // Returns to whichever screen asked for an image, then clears the flag so the next
                // pick starts from the conversation again.
                app = pickForTalcraft ? App.TALCRAFT : App.CONVERSATION;
                pickForTalcraft = false;
            }
            case VIEW_IMAGE -> {
                resetViewer();
                app = viewReturn;
            }
            case NAMES_LIST -> app = App.SETTINGS;
            // A pickTarget of 2 means the picker was opened from the message profile. Any other
            // value returns to settings.
            case PICK_NAME -> app = pickTarget == 2 ? App.MSG_PROFILE : App.SETTINGS;
            case HELP -> app = App.SETTINGS;
            case THEME -> app = App.SETTINGS;
            case RENAME_GROUP -> app = App.CONVERSATION;
            case SHOP -> app = App.HOME;
            case SHOP_PRODUCT -> app = App.SHOP;
            case SHOP_IMAGE -> app = App.SHOP_PRODUCT;
            case INSTA -> app = App.HOME;
            case INSTA_IMAGE -> app = App.INSTA;
            case TALCRAFT -> app = App.HOME;
            case TALCRAFT_HANDLE -> app = App.TALCRAFT;
            case LOVE, TORCH, TAXI -> app = App.HOME;
            case LOVE_PROFILE, LOVE_MATCHES -> app = App.LOVE;
            case MSG_PROFILE -> {
                app = App.CHATS;
                scroll = 0;
            }
            case POLICE -> app = App.HOME;
            case POLICE_SHEET -> app = App.POLICE;
            case POLICE_NEW -> app = App.POLICE;
            case RAOULL_MICRO -> app = App.SETTINGS;
            case NEW_PROFILE -> {
                // A profile being edited came from the identity screen, so it goes back there. A
                // new profile goes back to chats. Pending state and the last lookup are cleared
                // either way.
                app = editingProfile != null ? App.IDENTITY : App.CHATS;
                scroll = 0;
                editingProfile = null;
                pendingProfile = null;
                ClientPhone.lookupResult = null;
            }
            case ADD_CONTACT -> {
                app = addContactFromChats ? App.CHATS : App.NEW_PROFILE;
                scroll = 0;
                ClientPhone.lookupResult = null;
            }
            case REVIEW -> {
                closeReview();
                app = App.HOME;
            }
            case IDENTITY -> {
                app = App.CHATS;
                scroll = 0;
                identityDeleting = null;
            }
            case ATTACH -> {
                app = App.PICK_IMAGE;
                ImageImport.error = null;
                updateWidgets();
            }
            case HACKER -> {
                hackTyping = false;
                // Each back press leaves one spy view level. The hacker screen itself is only left
                // once spyView reaches 0.
                if (ClientHack.spyView > 0) {
                    ClientHack.spyView--;
                } else {
                    app = App.HOME;
                    updateWidgets();
                }
            }
            case CHAT_OPTIONS -> {
                app = App.CONVERSATION;
                updateWidgets();
            }
            default -> app = App.HOME;
        }
        updateWidgets();
    }

    private void click() {
        var sm = Minecraft.getInstance().getSoundManager();
        sm.play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.4f));
    }

    /**
     * Wheel handling per screen. Most lists clamp a pixel offset to [0, content height - visible
     * height] and move 16 px per notch. A negative delta scrolls down.
     */
    @Override
    public boolean mouseScrolled(double rawMouseX, double rawMouseY, double scrollX, double delta) {
        double mouseX = rawMouseX / UI_ZOOM;
        double mouseY = rawMouseY / UI_ZOOM;
        if (app == App.HOME) {
            // The home screen has two pages, 0 and 1. Scrolling past either end does nothing and
            // plays no click.
            int next = delta < 0 ? homePage + 1 : homePage - 1;
            if (next >= 0 && next < 2 && next != homePage) {
                homePage = next;
                click();
            }
            return true;
        }
        if (app == App.TALCRAFT) {
            int max = Math.max(0, talcraftFeedHeight() - (ch() - 37));
            twScroll = Math.max(0, Math.min(max, twScroll - (int) (delta * 16)));
            return true;
        }
        if (app == App.TAXI) {
            int max = Math.max(0, taxiDestinations().size() * 20 + 8 - (ch() - 34));
            taxiScroll = Math.max(0, Math.min(max, taxiScroll - (int) (delta * 16)));
            return true;
        }
        if (app == App.POLICE) {
            // This counts room for one more tile than the list holds, two per 68 px row. For
            // example, 3 entries give (3+2)/2 = 2 rows.
            int rows = (policeList().size() + 2) / 2;
            int max = Math.max(0, rows * 68 + 12 - (ch() - 16));
            policeScroll = Math.max(0, Math.min(max, policeScroll - (int) (delta * 16)));
            return true;
        }
        if (app == App.POLICE_SHEET) {
            int max = Math.max(0, policeSheetHeight() - (ch() - 100));
            policeScroll = Math.max(0, Math.min(max, policeScroll - (int) (delta * 16)));
            return true;
        }
        if (app == App.SKIN) {
            if (skinPending != null) {
                return true;
            }
            int presetCount = ClientPhone.SKIN_PRESETS.size();
            // This is a 14 px header, then rows of three 82 px presets, then a 12 px gap. It is 0
            // when there are no presets. For example, 4 presets give 14 + 2*82 + 12 = 190.
            int presetH = presetCount == 0 ? 0 : (14 + ((presetCount + 2) / 3) * 82 + 12);
            int rows = (SkinSearch.results.size() + 2) / 3;
            int max = Math.max(0, presetH + rows * 82 + 24 - (ch() - 47 - 4));
            skinScroll = Math.max(0, Math.min(max, skinScroll - (int) (delta * 16)));
            return true;
        }
        if (app == App.INSTA) {
            int max = Math.max(0, instaContentHeight() - (ch() - 14 - 16));
            instaScroll = Math.max(0, Math.min(max, instaScroll - (int) (delta * 16)));
            return true;
        }
        if (app == App.SHOP) {
            if (shopMenuOpen) {
                return true;
            }
            int max = Math.max(0, shopContentHeight() - shopViewHeight());
            shopScroll = Math.max(0, Math.min(max, shopScroll - (int) (delta * 16)));
            return true;
        }
        if (app == App.SHOP_PRODUCT) {
            int max = Math.max(0, shopProductHeight() - shopViewHeight());
            shopScroll = Math.max(0, Math.min(max, shopScroll - (int) (delta * 16)));
            return true;
        }
        if (app == App.SETTINGS) {
            int max = maxSettingsScroll();
            // With nothing to scroll, the event is not consumed and falls through to the default
            // handling.
            if (max > 0) {
                settingsScroll = Mth.clamp(settingsScroll - (int) (delta * 12), 0, max);
                return true;
            }
        }
        if (app == App.GPS) {
            if (delta > 0) map.zoomIn();
            else map.zoomOut();
            return true;
        }
        if (app == App.RENAME_GROUP) {
            int max = Math.max(0, groupMembers().size() - memberRowsVisible());
            // The member list scrolls by whole rows, one per notch, not by pixels.
            memberScroll = Mth.clamp(memberScroll - (int) Math.signum(delta), 0, max);
            return true;
        }
        if (app == App.HACKER && ClientHack.spyView > 0) {
            // Only the lower bound is enforced here.
            ClientHack.spyScroll = Math.max(0, ClientHack.spyScroll + (delta > 0 ? 1 : -1));
            return true;
        }
        if (app == App.VIEW_IMAGE) {
            float before = viewZoom;
            viewZoom = Mth.clamp(viewZoom * (delta > 0 ? 1.2f : 1f / 1.2f), 1f, 8f);
            // The pan offset is scaled by the zoom ratio so the view stays on the same part of the
            // image. For example, zooming from 1.2 to 1.44 moves a pan of 10 to 12. Zoom stays
            // within 1 to 8.
            if (before > 0f) {
                viewPanX *= viewZoom / before;
                viewPanY *= viewZoom / before;
            }
            return true;
        }
        if (app == App.PICK_IMAGE || app == App.GALLERY) {
            gallery.scroll(delta);
            return true;
        }
        if ((app == App.CHATS || app == App.CONTACTS_CALL || app == App.NEW_GROUP
                || app == App.NAMES_LIST || app == App.PICK_NAME || app == App.HELP || app == App.RAOULL_MICRO)) {
            // This is a row index with only a lower bound here.
            scroll = Math.max(0, scroll - (int) Math.signum(delta));
            return true;
        }
        if (app == App.CONVERSATION) {
            List<S2CConversation.Line> lines = ClientPhone.CONVERSATIONS.get(conversationKey);
            int max = lines == null ? 0 : Math.max(0, lines.size() - 2);
            // Unlike the list screens, scrolling up raises the offset. The cap of size - 2 keeps
            // at least two lines in view.
            scroll = Mth.clamp(scroll + (int) Math.signum(delta), 0, max);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, delta);
    }


    @Override
    public boolean mouseReleased(double rawMouseX, double rawMouseY, int button) {
        double mouseX = rawMouseX / UI_ZOOM;
        double mouseY = rawMouseY / UI_ZOOM;
        // Any release ends a shop scrollbar drag, whichever screen is open.
        shopDraggingBar = false;
        if (app == App.VIEW_IMAGE && viewDragging) {
            viewDragging = false;
            return true;
        }
        // A finished drawing stroke takes priority over the caption band.
        if (app == App.REVIEW && reviewCurrent != null) {
            reviewCurrent = null;
            return true;
        }
        if (app == App.REVIEW && reviewPressedBand) {
            boolean wasDrag = reviewDragged;
            reviewPressedBand = false;
            reviewDragged = false;
            // A press on the caption band that never moved counts as a tap and opens caption
            // typing. A drag only moves the band.
            if (!wasDrag) {
                click();
                reviewTyping = true;
                updateWidgets();
            }
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double rawMouseX, double rawMouseY, int button, double rawDragX, double rawDragY) {
        double mouseX = rawMouseX / UI_ZOOM;
        double mouseY = rawMouseY / UI_ZOOM;
        double dragX = rawDragX / UI_ZOOM;
        double dragY = rawDragY / UI_ZOOM;
        if (app == App.VIEW_IMAGE && viewDragging) {
            viewPanX += (float) (mouseX - viewDragX);
            viewPanY += (float) (mouseY - viewDragY);
            viewDragX = mouseX;
            viewDragY = mouseY;
            return true;
        }
        if (app == App.REVIEW && reviewCurrent != null && reviewPhotoRect != null) {
            // Stroke points are stored as fractions 0..1 of the photo rect [x, y, w, h], so they
            // do not depend on its on-screen size.
            float fx = Mth.clamp((float) (mouseX - reviewPhotoRect[0]) / reviewPhotoRect[2], 0f, 1f);
            float fy = Mth.clamp((float) (mouseY - reviewPhotoRect[1]) / reviewPhotoRect[3], 0f, 1f);
            reviewCurrent.add(new float[]{fx, fy});
            return true;
        }
        if (app == App.REVIEW && reviewPressedBand && reviewPhotoRect != null) {
            reviewDragged = true;
            // The -20 and -10 keep the 20 px band inside the photo with the cursor at its middle.
            // For example, y=50 and h=120 give ph=100, and mouseY=110 gives (110-10-50)/100 = 0.5.
            int ph = Math.max(1, reviewPhotoRect[3] - 20);
            reviewCaptionY = Mth.clamp((float) (mouseY - 10 - reviewPhotoRect[1]) / ph, 0f, 1f);
            return true;
        }
        if (shopDraggingBar && (app == App.SHOP || app == App.SHOP_PRODUCT)) {
            shopBarScrollTo(mouseY);
            return true;
        }
        if (app == App.GPS && button == 0) {
            int[] mr = gpsMapRect();
            int mapW = mr[2];
            if (inRect(mouseX, mouseY, mr)) {
                // The drag is converted from screen pixels to texture pixels, then to blocks. It
                // is negated so the map follows the cursor.
                float pixelScale = (float) mapW / map.textureWidth();
                map.pan(-dragX * map.blocksPerPixel() / pixelScale,
                        -dragY * map.blocksPerPixel() / pixelScale);
                return true;
            }
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Rebuilds the widgets when no visible edit box has focus, so typed keys reach the box the
     * current screen expects.
     */
    private void ensureFocus() {
        if (!(getFocused() instanceof EditBox b && b.isVisible() && b.isFocused())) {
            updateWidgets();
        }
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        ensureFocus();
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        ensureFocus();
        // GLFW key codes: 257 and 335 are Enter and keypad Enter, 262 and 263 are the right and
        // left arrows, 256 is Escape, and 258 is Tab.
        boolean enter = keyCode == 257 || keyCode == 335;
        if (app == App.HOME && (keyCode == 262 || keyCode == 263)) {
            int next = keyCode == 262 ? homePage + 1 : homePage - 1;
            if (next >= 0 && next < 2) {
                homePage = next;
                click();
            }
            return true;
        }
        if (app == App.CONVERSATION && enter) {
            sendMessage();
            return true;
        }
        if (app == App.SETTINGS && enter) {
            saveName();
            return true;
        }
        if (app == App.HACKER && hackTyping) {
            if (enter) {
                String txt = hackBox.getValue().trim();
                // Enter on empty text is consumed without sending, and typing mode stays on.
                if (!txt.isEmpty()) {
                    hackSend("fake");
                    hackTyping = false;
                    hackBox.setValue("");
                    updateWidgets();
                }
                return true;
            }
            // Escape here only ends typing mode. Outside typing mode it reaches the default
            // handling.
            if (keyCode == 256) {
                hackTyping = false;
                hackBox.setValue("");
                updateWidgets();
                return true;
            }
        }
        if (app == App.ATTACH && enter) {
            String url = attachUrlBox.getValue().trim();
            // A new import is not started while one is still running.
            if (!url.isEmpty() && !ImageImport.busy) {
                ImageImport.importUrl(url, this::openImported);
            }
            return true;
        }
        if (app == App.REVIEW && enter) {
            reviewTyping = false;
            updateWidgets();
            return true;
        }
        if (app == App.NEW_PROFILE && keyCode == 258) {
            setFocused(profileNameBox.isFocused() ? profileNumberBox : profileNameBox);
            return true;
        }
        if (app == App.NEW_PROFILE && enter) {
            createProfile();
            return true;
        }
        if (app == App.ADD_CONTACT && keyCode == 258) {
            setFocused(addNumberBox.isFocused() ? addNameBox : addNumberBox);
            return true;
        }
        if (app == App.ADD_CONTACT && enter) {
            // Enter searches while the number box has focus or nothing has been looked up yet.
            // Otherwise it adds the contact that was found.
            if (addNumberBox.isFocused() || ClientPhone.lookupResult == null) {
                searchNumber();
            } else {
                addContact();
            }
            return true;
        }
        if (app == App.POLICE_NEW && keyCode == 258) {
            EditBox[] boxes = policeFields();
            for (int i = 0; i < boxes.length; i++) {
                if (boxes[i].isFocused()) {
                    // Tab cycles through the fields and wraps to the first. With no field focused,
                    // the key falls through.
                    setFocused(boxes[(i + 1) % boxes.length]);
                    return true;
                }
            }
        }
        if (app == App.POLICE_NEW && enter) {
            submitPoliceForm(!policeReasonBox.getValue().trim().isEmpty());
            return true;
        }
        // The Enter handlers above take precedence over an open prompt.
        if (promptKind != null && enter) {
            confirmPrompt();
            return true;
        }
        // A pending skin is confirmed before any new search is started.
        if (app == App.SKIN && skinPending != null && enter) {
            confirmSkinPending();
            return true;
        }
        if (app == App.SKIN && enter && !skinBox.getValue().trim().isEmpty()) {
            skinScroll = 0;
            launchSkinSearch();
            return true;
        }
        if (app == App.TALCRAFT && enter && tweetBox.isFocused()) {
            String text = tweetBox.getValue().trim();
            if (!text.isEmpty()) {
                Net.toServer(new C2SSendMessage("talcraft", text));
                tweetBox.setValue("");
                twScroll = 0;
            }
            return true;
        }
        // A handle can also be set from the Talcraft screen itself while the player has none yet.
        if ((app == App.TALCRAFT_HANDLE
                || (app == App.TALCRAFT && myTalcraftHandle() == null))
                && enter && !handleBox.getValue().trim().isEmpty()) {
            Net.toServer(new C2SSetName(handleBox.getValue().trim(), 2));
            if (app == App.TALCRAFT_HANDLE) {
                app = App.TALCRAFT;
            }
            updateWidgets();
            return true;
        }
        boolean typing = saisieEnCours();
        // The phone key only closes the screen when no box is being typed in, so the key can still
        // be typed as text.
        if (!typing && ClientEvents.PHONE_KEY.matches(keyCode, scanCode)) {
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Checks the focused element first, then every child, for a visible focused edit box.
     */
    private boolean saisieEnCours() {
        if (getFocused() instanceof EditBox b && b.isVisible() && b.isFocused()) {
            return true;
        }
        for (GuiEventListener c : children()) {
            if (c instanceof EditBox b && b.isVisible() && b.isFocused()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The voice test is stopped and the server is told before the gallery, the map and the review
     * texture are released. super.onClose runs last.
     */
    @Override
    public void onClose() {
        VoixRaoull.tester(false);
        Net.toServer(new C2SPhoneAction(12));
        gallery.close();
        map.close();
        if (reviewTexId != null) {
            Minecraft.getInstance().getTextureManager().release(reviewTexId);
        }
        reviewTex = null;
        reviewTexId = null;
        super.onClose();
    }

    /**
     * Returning false keeps the game running while the phone is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
