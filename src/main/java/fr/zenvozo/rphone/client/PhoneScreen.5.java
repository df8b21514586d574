package fr.zenvozo.rphone.client;
import fr.zenvozo.rphone.RpConfig;
import fr.zenvozo.rphone.net.C2SRequestConversation;
import fr.zenvozo.rphone.net.Net;
import fr.zenvozo.rphone.net.S2CConversation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class PhoneScreen extends Screen {
    private static final ResourceLocation ICON_MESSAGES = gui("icon_messages");

    private EditBox handleBox;
    private EditBox searchBox;

    private int scroll = 0;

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

}
