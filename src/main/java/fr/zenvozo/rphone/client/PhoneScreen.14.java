package fr.zenvozo.rphone.client;

import fr.zenvozo.rphone.RpConfig;
import fr.zenvozo.rphone.net.C2SCallAction;
import fr.zenvozo.rphone.net.C2SClearConversation;
import fr.zenvozo.rphone.net.C2SCreateGroup;
import fr.zenvozo.rphone.net.C2SDeleteMessage;
import fr.zenvozo.rphone.net.C2SDeleteTweet;
import fr.zenvozo.rphone.net.C2SGroupMember;
import fr.zenvozo.rphone.net.C2SHack;
import fr.zenvozo.rphone.net.C2SHideChat;
import fr.zenvozo.rphone.net.C2SLove;
import fr.zenvozo.rphone.net.C2SPhoneAction;
import fr.zenvozo.rphone.net.C2SPolice;
import fr.zenvozo.rphone.net.C2SProfile;
import fr.zenvozo.rphone.net.C2SRenameGroup;
import fr.zenvozo.rphone.net.C2SRequestConversation;
import fr.zenvozo.rphone.net.C2SRequestImage;
import fr.zenvozo.rphone.net.C2SSendMessage;
import fr.zenvozo.rphone.net.C2SSetName;
import fr.zenvozo.rphone.net.C2SSetSkin;
import fr.zenvozo.rphone.net.C2SSkinPreset;
import fr.zenvozo.rphone.net.C2STaxi;
import fr.zenvozo.rphone.net.C2STeleport;
import fr.zenvozo.rphone.net.Net;
import fr.zenvozo.rphone.net.S2CConversation;
import fr.zenvozo.rphone.net.S2CPolice;
import fr.zenvozo.rphone.raoull.client.VoixRaoull;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * The phone UI as one screen. The app field selects the current view, and mouseClicked routes each
 * click by it, usually changing app and calling updateWidgets() to show that view's text boxes.
 */
public class PhoneScreen extends Screen {

    private App app = App.HOME;

    private int homePage = 0;
    private int shopScroll = 0;
    /**
     * -1 means the sectioned home view; 0 and above select a single category tab.
     */
    private int shopTab = -1;
    private boolean shopMenuOpen = false;
    private int instaScroll = 0;
    private int skinScroll = 0;
    private int instaIndex = 0;
    private int shopImageIndex = 0;
    private boolean shopDraggingBar = false;
    private ShopData.Product shopProduct = null;
    private int twScroll = 0;
    private EditBox tweetBox;
    private EditBox handleBox;
    private App viewReturn = App.CONVERSATION;
    private boolean pickForTalcraft = false;
    private String conversationKey = null;
    private int scroll = 0;

    private EditBox messageBox;
    private EditBox searchBox;
    private EditBox profileNameBox;
    private EditBox profileNumberBox;

    private File reviewFile = null;
    private boolean reviewTyping = false;
    private boolean reviewPressedBand = false;
    private boolean reviewDragged = false;
    private int[] reviewBandRect = null;
    private int[] reviewPhotoRect = null;
    private boolean reviewDrawing = false;
    private int reviewColor = 0;
    /**
     * Kept in step with reviewStrokes: entry i holds {colour, pen size} for stroke i. Undo removes
     * the last entry from both lists together.
     */
    private final List<int[]> reviewStrokeColors = new ArrayList<>();
    private final List<List<float[]>> reviewStrokes = new ArrayList<>();
    private List<float[]> reviewCurrent = null;
    private static final int[] PEN_COLORS = {-1, -15066598, -2078657, -30147, -7342, -11093921, -11292742, -12751904,
            -6528026, -1545544, -7644629, -6642258};
    private static final int[] PEN_SIZES = {2, 3, 5, 8};
    /**
     * Index into PEN_SIZES; 1 starts the pen at the second size.
     */
    private int reviewPenSize = 1;
    private boolean reviewPaletteOpen = false;
    private boolean sendingReview = false;
    private boolean waitingGroupForPhoto = false;
    private EditBox ingameBox;
    /**
     * 1 when picking a name from settings, 2 from the messaging profile.
     */
    private int pickTarget = 0;
    private List<String> microsListe = List.of();
    private EditBox groupNameBox;
    private EditBox skinBox;
    private Object skinPending = null;
    private int loveIndex = 0;
    private boolean loveChat = false;
    private int policeScroll = 0;
    private int taxiScroll = 0;
    private UUID policeTarget = null;
    private final Set<UUID> groupSelection = new HashSet<>();
    private final GalleryApp gallery = new GalleryApp();
    private final MapView map = new MapView();
    private long hoveredMessageId = -1L;
    private int[] deleteRect = null;
    private long viewedImageId = 0L;
    private int[] tpCoords = null;
    private UUID tpPlayer = null;
    /**
     * Parallel to imageHitIds: the rect at index i belongs to the image id at index i. Both lists
     * must always be filled and cleared together.
     */
    private final List<int[]> imageHitboxes = new ArrayList<>();
    private final List<Long> imageHitIds = new ArrayList<>();
    private int top;
    static float UI_ZOOM = 1.0F;

    /**
     * 0 means no clear-for-everyone confirmation is pending.
     */
    private long chatOptConfirmAt = 0L;

    private record Slot(App target, boolean camera, String labelKey, ResourceLocation icon, ResourceLocation iconHover) {}

    private record ShopSection(String title, int tab, List<ShopData.Product> items) {}

    private UUID hackTarget = null;

    private boolean hackTyping = false;
    private EditBox hackBox;
    private EditBox attachUrlBox;

    private String identityDeleting = null;
    private long identityDeletingAt = 0L;

    private int profileHeadIndex = 0;
    private String editingProfile = null;
    private String pendingProfile = null;
    private boolean viewDragging = false;
    private double viewDragX;
    private double viewDragY;

    /**
     * Marks a section title in the taxi list; such rows can't be booked.
     */
    private record TaxiHeader(String key) {}

    private int memberScroll = 0;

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
            int diapoY = top + 30 + 11 + 10, diapoH = 13;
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
            int gridTop = top + 30 + 11 + 10 + diapoH + 19;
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

}
