package fr.zenvozo.rphone.client;
import fr.zenvozo.rphone.RpConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/**
 * This is the phone GUI. Each frame draws the chassis, title bar, side button and the current app,
 * then cracks, the toast and widgets, all in zoomed pose space.
 */
public class PhoneScreen extends Screen
{
    private static final ResourceLocation TEX_PHONE = gui("phone_bg");
    private static final ResourceLocation TEX_HEADER = gui("header");
    private static final ResourceLocation TEX_BACK = gui("btn_back");
    private static final ResourceLocation TEX_BACK_H = gui("btn_back_h");
    private static final ResourceLocation ICON_MESSAGES = gui("icon_messages");
    private static final ResourceLocation ICON_MESSAGES_H = gui("icon_messages_h");
    private static final ResourceLocation ICON_CALL = gui("icon_call");
    private static final ResourceLocation ICON_CALL_H = gui("icon_call_h");
    private static final ResourceLocation ICON_PHOTO = gui("icon_photo");
    private static final ResourceLocation ICON_PHOTO_H = gui("icon_photo_h");
    private static final ResourceLocation ICON_ALBUM = gui("icon_album");
    private static final ResourceLocation ICON_ALBUM_H = gui("icon_album_h");
    private static final ResourceLocation ICON_GPS = gui("icon_gps");
    private static final ResourceLocation ICON_GPS_H = gui("icon_gps_h");
    private static final ResourceLocation ICON_SETTINGS = gui("icon_settings");
    private static final ResourceLocation ICON_SETTINGS_H = gui("icon_settings_h");
    private static final ResourceLocation ICON_WEB = gui("icon_web");
    private static final ResourceLocation ICON_WEB_H = gui("icon_web_h");
    private static final ResourceLocation ICON_TAXI = gui("icon_taxi");
    private static final ResourceLocation ICON_TAXI_H = gui("icon_taxi_h");

    /**
     * The phone always opens on the home screen.
     */
    private App app = App.HOME;
    private String conversationKey = null;
    private final GalleryApp gallery = new GalleryApp();

    private String toast = "";
    private long toastAt = 0L;
    private long clearConvClickAt = 0L;

    private int scale = 2;
    private int left;
    private int top;

    /** Zoom applied to the whole phone; mouse coordinates are divided by it. */
    static float UI_ZOOM = 1.0f;
    /** Drives the slide-up of the whole phone when it's opened. */
    private final long openAnimStart = System.currentTimeMillis();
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

}
