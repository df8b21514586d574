package fr.zenvozo.rphone.client;
import fr.zenvozo.rphone.net.C2SPhoneAction;
import fr.zenvozo.rphone.net.C2SSendMessage;
import fr.zenvozo.rphone.net.C2SSetName;
import fr.zenvozo.rphone.net.Net;
import fr.zenvozo.rphone.net.S2CConversation;
import fr.zenvozo.rphone.raoull.client.VoixRaoull;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;

public class PhoneScreen extends Screen {

    private App app = App.HOME;

    // --- données locales du menu
    private int homePage = 0;
    private int shopScroll = 0;
    private boolean shopMenuOpen = false;

    private int instaScroll = 0;
    private int skinScroll = 0;
    private boolean shopDraggingBar = false;

    private int twScroll = 0;
    private EditBox tweetBox, handleBox;
    private App viewReturn = App.CONVERSATION;
    private boolean pickForTalcraft = false;
    private String conversationKey = null;
    private int scroll = 0;


    private EditBox profileNameBox, profileNumberBox;
    private EditBox addNumberBox, addNameBox;

    private DynamicTexture reviewTex = null;
    private ResourceLocation reviewTexId = null;

    private boolean reviewTyping = false;

    private float reviewCaptionY = 0.8f;
    private boolean reviewPressedBand = false;

    private boolean reviewDragged = false;

    private int[] reviewPhotoRect = null;
    private List<float[]> reviewCurrent = null;
    private int pickTarget = 0;
    private int settingsScroll = 0;
    private EditBox skinBox;
    private EditBox policeReasonBox;
    private Object skinPending = null;
    private String promptKind = null;
    private boolean loveChat = false;
    private int policeScroll = 0;
    private int taxiScroll = 0;
    private final GalleryApp gallery = new GalleryApp();
    private final MapView map = new MapView();
    static float UI_ZOOM = 1.0f;
    private boolean hackTyping = false;
    private EditBox hackBox;
    private EditBox attachUrlBox;

    private String identityDeleting = null;

    private boolean addContactFromChats = false;

    private String editingProfile = null;

    private String pendingProfile = null;

    private float viewZoom = 1f, viewPanX = 0, viewPanY = 0;
    private boolean viewDragging = false;
    private double viewDragX, viewDragY;

    private int memberScroll = 0;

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
