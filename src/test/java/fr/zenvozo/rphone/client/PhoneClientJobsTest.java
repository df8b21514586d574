/*
 * Client-side tests that play the phone as a player would. They press keys, click the centres of
 * rectangles that the screen itself computes, and type text. They then wait for client mirrors
 * such as ClientPhone and ClientHack, or the server's PhoneData, to reach the expected state.
 * Rectangles come from the screen's own methods and fields by reflection, in phone units that are
 * multiplied by PhoneScreen.UI_ZOOM before each click, so the clicks follow the layout. Extra
 * players join server-side with no client, and their payloads run through a context built for
 * them. Static client fields are reset by hand where a test depends on their start value.
 */
package fr.zenvozo.rphone.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Client;

class PhoneClientJobsTest extends PhoneClientTestBase {
    @BeforeEach
    void settle() {
        // Five ticks pass before each test body.
        host.tick(5);
    }

    // --- driving the phone as a player: the M key, then clicks on its rectangles (phone space x UI_ZOOM) ---

    PhoneScreen open() {
        // assertInstanceOf returns the screen already cast, so a test fails right here if M did
        // not open the phone.
        Client.pressKey(GLFW.GLFW_KEY_M);
        return assertInstanceOf(PhoneScreen.class, mc.screen);
    }

    /**
     * The search walks from the object's runtime class up through its superclasses. It takes the
     * first declared method with the right name and parameter count, whatever the parameter types.
     * A subclass method therefore wins over one of the same name above it. Overloads of the same
     * arity are picked in whatever order getDeclaredMethods lists them. Boxed arguments such as
     * Integer are unboxed by invoke. Any reflective failure, including an exception thrown inside
     * the method, becomes an AssertionError.
     */
    static Object call(Object o, String name, Object... args) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(o, args);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    static Object field(Object o, String name) {
        try {
            // Unlike call, only the runtime class's own fields are searched, so a field declared
            // in a superclass fails with NoSuchFieldException wrapped in an AssertionError.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A click in the middle of one of the screen's rectangles (named by its method). */
    void tap(String rect, Object... args) {
        // The rectangle methods return {x, y, width, height} in phone units, and the click lands
        // on the centre scaled to the window. For {10, 20, 30, 14} the centre is (25, 27), and
        // that times UI_ZOOM is where the mouse clicks.
        int[] r = (int[]) call(mc.screen, rect, args);
        Client.click((r[0] + r[2] / 2.0) * PhoneScreen.UI_ZOOM, (r[1] + r[3] / 2.0) * PhoneScreen.UI_ZOOM);
    }

    /**
     * Reads one int from a no-argument screen method. The tests use sx, cy, sw and ch, which are
     * the content area's left, top, width and height, to rebuild rows that have no rectangle
     * method.
     */
    int rect(String name) { return (int) call(mc.screen, name); }

    void tapAt(int[] r) {
        // Uses the same centre rule for a rectangle the test builds itself. A zero-size rectangle
        // clicks exactly at its corner point.
        Client.click((r[0] + r[2] / 2.0) * PhoneScreen.UI_ZOOM, (r[1] + r[3] / 2.0) * PhoneScreen.UI_ZOOM);
    }

    PhoneScreen.App app() { return (PhoneScreen.App) field(mc.screen, "app"); }

    ServerPlayer join(String name) {
        // A name-based UUID keeps each joined player's id stable across tests. The spawn point is
        // a few blocks from Dev, and two ticks let the server take in the join.
        ServerPlayer p = new ServerPlayer(host.server, player.serverLevel(), new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        p.moveTo(3.5, 65, 0.5, 0, 0);
        host.server.getPlayerList().placeNewPlayer(p);
        host.tick(2);
        return p;
    }

    /** A payload handled as coming from a player without a client here. */
    void sendAs(ServerPlayer from, java.util.function.Consumer<net.neoforged.neoforge.network.handling.IPayloadContext> handle) {
        // The handler is given a context for the player named in from, so it acts as if that
        // player sent the payload. One tick follows so any replies reach Dev's client.
        handle.accept(fr.zenvozo.rphone.AsPlayer.context(from));
        host.tick(1);
    }

    @Test
    void mOpensThePhoneHomeAndItsAppsAndBackReturnsHome() {
        PhoneScreen ps = open();
        assertEquals(PhoneScreen.App.HOME, app());
        // Slot 2 on the first home page is the GPS, and backRect returns from any app to HOME.
        tap("slotRect", 2);
        assertEquals(PhoneScreen.App.GPS, app());
        tap("backRect");
        assertEquals(PhoneScreen.App.HOME, app());
        Client.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertNull(mc.screen);
    }

    boolean received(String text) { return player.received.stream().anyMatch(l -> l.contains(text)); }

    @Test
    void clientRegistrationsKeysHudLayerAndLandscapeItemProperty() {
        // The phone key must be registered in the options with the name key.rphone.open and bound
        // to M by default.
        assertTrue(java.util.Arrays.asList(mc.options.keyMappings).contains(ClientEvents.PHONE_KEY));
        assertEquals("key.rphone.open", ClientEvents.PHONE_KEY.getName());
        assertEquals(GLFW.GLFW_KEY_M, ClientEvents.PHONE_KEY.getKey().getValue());
        assertTrue(standin.ClientRender.GUI_LAYERS.containsKey(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("rphone", "overlay")));
        assertInstanceOf(PlushEntityRenderer.class, mc.getEntityRenderDispatcher().getRenderer(fr.zenvozo.rphone.ModEntities.PLUSH_TALCADO.get()));
        assertInstanceOf(StickerRenderer.class, mc.getEntityRenderDispatcher().getRenderer(fr.zenvozo.rphone.ModEntities.STICKER.get()));
        assertTrue(mc.particleEngine.hasProvider(fr.zenvozo.rphone.ModParticles.PEE.get()));
        assertTrue(mc.particleEngine.hasProvider(fr.zenvozo.rphone.ModParticles.PUDDLE.get()));
        // Exactly 24 extra models must be registered under rphone's plush/ path.
        assertEquals(24, standin.ClientRender.ADDITIONAL_MODELS.stream().filter(m -> m.id().getNamespace().equals("rphone") && m.id().getPath().startsWith("plush/")).count());
        net.minecraft.world.item.ItemStack phone = new net.minecraft.world.item.ItemStack(fr.zenvozo.rphone.ModItems.PHONE.get());
        var paysage = net.minecraft.client.renderer.item.ItemProperties.getProperty(phone, net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("rphone", "paysage"));
        // The paysage item property reads 0 on a plain phone and 1 once the rphone_paysage flag is
        // set on the stack.
        assertEquals(0f, paysage.call(phone, null, null, 0));
        fr.zenvozo.rphone.item.PhoneItem.setFlag(phone, "rphone_paysage", true);
        assertEquals(1f, paysage.call(phone, null, null, 0));
    }

    boolean propPhoneInHand() {
        // Opening the phone puts a phone stack with the rphone_prop flag in the main hand, and
        // closing it takes that stack back. This check tells the two apart.
        var hand = player.getMainHandItem();
        return hand.is(fr.zenvozo.rphone.ModItems.PHONE.get()) && fr.zenvozo.rphone.item.PhoneItem.flag(hand, "rphone_prop");
    }

    @Test
    void aHackLockClosesThePhoneWithItsPropAndRefusesToOpenUntilItEnds() {
        open();
        host.tick(1);
        assertTrue(propPhoneInHand());
        // A lock hack sent from the server must close the open phone and remove the prop phone
        // within two ticks.
        fr.zenvozo.rphone.net.Net.toPlayer(player, new fr.zenvozo.rphone.net.S2CHack("lock", "", 15));
        host.tick(2);
        assertNull(mc.screen);
        assertFalse(propPhoneInHand());
        // M does nothing while the lock lasts.
        Client.pressKey(GLFW.GLFW_KEY_M);
        assertNull(mc.screen);
        // Setting lockedUntil to 0 ends the lock at once, so the next open() must succeed.
        ClientHack.lockedUntil = 0L;
        open();
    }

    @Test
    void shiftMAppliesTheDefaultOptionsFile() throws Exception {
        Files.createDirectories(mc.gameDirectory.toPath().resolve("config"));
        // Each line of the defaults file is key:value in the game's options format. Here the
        // second line binds rphone's call key to 6.
        Files.writeString(mc.gameDirectory.toPath().resolve("config/rphone-default-options.txt"), "fov:1.0\nkey_key.rphone.call:key.keyboard.6\n");
        Client.keyDown(GLFW.GLFW_KEY_LEFT_SHIFT, 0);
        // Shift is held down through the M press, and M carries the shift modifier. Shift+M
        // applies the file instead of opening the phone, so no screen is open afterwards.
        Client.pressKey(GLFW.GLFW_KEY_M, GLFW.GLFW_MOD_SHIFT);
        Client.keyUp(GLFW.GLFW_KEY_LEFT_SHIFT, 0);
        assertNull(mc.screen);
        assertEquals(GLFW.GLFW_KEY_6, ClientEvents.CALL_KEY.getKey().getValue());
        // CALL_KEY is a static binding, so it is put back to its default here to keep the 6 from
        // carrying into later tests.
        ClientEvents.CALL_KEY.setKey(ClientEvents.CALL_KEY.getDefaultKey());
        assertTrue(received("Options par défaut appliquées"));
    }

    @Test
    void cameraZoomsShootsAScreenshotAndReopensThePhoneOnTheReview() throws Exception {
        open();
        // Slot 4 is the camera. It closes the phone and enters camera mode, where the mouse and
        // keys act on the shot.
        tap("slotRect", 4);
        assertNull(mc.screen);
        assertTrue(ClientPhone.cameraMode);
        // One scroll step up must bring cameraZoom below 1.
        Client.scroll(240, 135, 1);
        assertTrue(ClientPhone.cameraZoom < 1f);
        int format = ClientPhone.photoMode;
        Client.click(240, 135, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        host.tick(1);
        // photoMode holds 0 or 1, so 1 - format checks that a right click flips it: 0 becomes 1
        // and 1 becomes 0.
        assertEquals(1 - format, ClientPhone.photoMode);
        Client.pressKey(GLFW.GLFW_KEY_F);
        // F toggles the selfie view, which also switches the camera to third person from the
        // front. A second F turns it off again.
        assertTrue(ClientPhone.selfieMode);
        assertEquals(net.minecraft.client.CameraType.THIRD_PERSON_FRONT, mc.options.getCameraType());
        Client.pressKey(GLFW.GLFW_KEY_F);
        assertFalse(ClientPhone.selfieMode);
        Client.pressKey(GLFW.GLFW_KEY_T);
        // T opens a caption screen. The typed text is stored as the caption once Enter closes it.
        assertInstanceOf(CaptionScreen.class, mc.screen);
        Thread.sleep(200);
        Client.type("Vue");
        Client.pressKey(GLFW.GLFW_KEY_ENTER);
        assertNull(mc.screen);
        assertEquals("Vue", ClientPhone.caption);
        // A left click in camera mode takes the shot. After three ticks camera mode is off, a file
        // named rphone_ plus something ending in .png exists in the screenshots folder, and the
        // phone is open on REVIEW.
        Client.click(240, 135);
        host.tick(3);
        assertFalse(ClientPhone.cameraMode);
        try (var files = Files.list(mc.gameDirectory.toPath().resolve("screenshots"))) {
            assertTrue(files.anyMatch(f -> f.getFileName().toString().matches("rphone_.*\\.png")));
        }
        assertInstanceOf(PhoneScreen.class, mc.screen);
        assertEquals(PhoneScreen.App.REVIEW, app());
    }

    @Test
    void galleryListsTheScreenshots() throws Exception {
        Path shots = Files.createDirectories(mc.gameDirectory.toPath().resolve("screenshots"));
        // An 8 by 8 PNG with the rphone_ prefix is written before the phone opens, so the gallery
        // has one picture to list.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", shots.resolve("rphone_photo.png").toFile());
        open();
        tap("slotRect", 5);
        assertEquals(PhoneScreen.App.GALLERY, app());
        GalleryApp gallery = (GalleryApp) field(mc.screen, "gallery");
        // One render lets the gallery lay out its cells before cellRect is asked for cell 0 from
        // the content area's left, top and width.
        Client.render(0, 0);
        tapAt((int[]) call(gallery, "cellRect", 0, rect("sx"), rect("cy"), rect("sw")));
        assertTrue(gallery.isViewing());
        assertEquals("rphone_photo.png", gallery.current().getName());
        // While a picture is being viewed, backRect only leaves the viewer and keeps the gallery
        // app open.
        tap("backRect");
        assertFalse(gallery.isViewing());
    }

    @Test
    void webShopLoadsTheProductsFromTheShopServer() throws Exception {
        try (standin.ServeurBoutique shop = new standin.ServeurBoutique()) {
            // The local shop server lists two products. The rphone.boutique system property sends
            // the shop app there.
            shop.produit("Pull Talcado", "pull", "39.90", "Un pull chaud", 2).produit("Casquette", "chapeau", "19.00", "", 1);
            System.setProperty("rphone.boutique", shop.url());
            open();
            tap("slotRect", 6);
            assertEquals(PhoneScreen.App.SHOP, app());
            until(() -> ShopData.state() == ShopData.State.OK);
            assertEquals(java.util.List.of("Pull Talcado", "Casquette"), ShopData.products().stream().map(ShopData.Product::title).toList());
            // The shop's price string 39.90 is shown with a euro sign, a comma as the decimal mark
            // and an EUR suffix.
            assertEquals("\u20ac39,90 EUR", ShopData.products().get(0).price());
            // The product list is requested with a limit of 250 per request.
            assertTrue(shop.demandes.contains("/products.json?limit=250"));
        } finally {
            // The property is cleared even when an assertion fails, so later tests don't reach a
            // closed server.
            System.clearProperty("rphone.boutique");
        }
    }

    @Test
    void worldTemplateButtonCopiesTheTemplateIntoANewWorld() throws Exception {
        WorldTemplates.ensureFolder();
        // A template is a folder holding level.dat, whose Data compound carries LevelName, plus a
        // session.lock file.
        Path tpl = Files.createDirectories(WorldTemplates.folder().toPath().resolve("ile"));
        net.minecraft.nbt.CompoundTag data = new net.minecraft.nbt.CompoundTag();
        data.putString("LevelName", "Ile perdue");
        net.minecraft.nbt.CompoundTag root = new net.minecraft.nbt.CompoundTag();
        root.put("Data", data);
        net.minecraft.nbt.NbtIo.writeCompressed(root, tpl.resolve("level.dat"));
        Files.writeString(tpl.resolve("session.lock"), "x");
        mc.setScreen(new net.minecraft.client.gui.screens.worldselection.SelectWorldScreen(new net.minecraft.client.gui.screens.TitleScreen()));
        var worlds = mc.screen;
        // The world selection screen must carry a button named after the template's LevelName, not
        // after its folder name, which is ile.
        var button = (net.minecraft.client.gui.components.Button) worlds.children().stream()
                .filter(w -> w instanceof net.minecraft.client.gui.components.Button b && b.getMessage().getString().equals("Créer : Ile perdue"))
                .findFirst().orElseThrow();
        Client.click(button);
        until(() -> mc.screen != worlds);
        // The copy goes to a saves folder named after LevelName. It keeps level.dat but leaves
        // session.lock out.
        Path made = mc.gameDirectory.toPath().resolve("saves/Ile perdue");
        assertTrue(Files.isRegularFile(made.resolve("level.dat")));
        assertFalse(Files.exists(made.resolve("session.lock")));
        assertEquals("Ile perdue", WorldTemplates.displayName(made.toFile()));
    }

    @Test
    void theFiveButtonCodeOpensTheHackerAppAndATileReachesTheServer() {
        open();
        // Power, volume up, volume down, volume up, then home, in this order, opens the hidden
        // HACKER app.
        for (String b : new String[]{"powerRect", "volUpRect", "volDownRect", "volUpRect", "homeRect"}) tap(b);
        assertEquals(PhoneScreen.App.HACKER, app());
        int before = ClientHack.CONSOLE.size();
        // Tapping hack tile 2 goes to the server, and the reply must add at least one line to the
        // console within two ticks.
        tap("hackTileRect", 2);
        host.tick(2);
        assertTrue(ClientHack.CONSOLE.size() > before, () -> "console " + ClientHack.CONSOLE);
    }

    @Test
    void packetReceiversKeepTheirState() {
        PhoneScreen ps = open();
        UUID alice = UUID.randomUUID();
        // The lambda shadows the Net class name. It hands each payload to the real Net.toPlayer as
        // the server would send it to Dev.
        var Net = (java.util.function.Consumer<net.minecraft.network.protocol.common.custom.CustomPacketPayload>) p -> fr.zenvozo.rphone.net.Net.toPlayer(player, p);
        Net.accept(new fr.zenvozo.rphone.net.S2CNotify("Banque", "Virement reçu"));
        Net.accept(new fr.zenvozo.rphone.net.S2CWanted(alice, "Alice", "Alice", "Vol", "100"));
        Net.accept(new fr.zenvozo.rphone.net.S2CTaxi(2, 10, 65, 10));
        Net.accept(new fr.zenvozo.rphone.net.S2CStories(java.util.List.of(), 5L, 0L));
        Net.accept(new fr.zenvozo.rphone.net.S2CMorph(alice, "talcado"));
        // Each spy list row is one tab-separated string, so field 1 of k, Bob, Salut is Bob.
        Net.accept(new fr.zenvozo.rphone.net.S2CSpy("list", "Alice", java.util.List.of("k\tBob\tSalut")));
        // One tick delivers all six payloads. Each must update its own static on the client while
        // the phone stays open with the prop in hand.
        host.tick(1);
        assertEquals("talcado", ClientPhone.MORPHS.get(alice));
        assertEquals("Bob", ClientHack.SPY_LIST.get(0)[1]);
        assertTrue(ClientPhone.NOTIFICATIONS.stream().anyMatch(n -> n.toString().contains("Virement reçu")));
        assertEquals("Alice", ClientPhone.wantedCard.name());
        assertEquals(2, ClientPhone.taxiPhase);
        assertNotNull(ClientPhone.STORIES);
        assertInstanceOf(PhoneScreen.class, mc.screen);
        assertTrue(propPhoneInHand());
        // A call state of 2 must close the phone, take the prop back and add an Appel entrant
        // notification.
        Net.accept(new fr.zenvozo.rphone.net.S2CCallState(2, alice, "Alice", ""));
        host.tick(2);
        assertEquals(2, ClientPhone.callState);
        assertNull(mc.screen);
        assertFalse(propPhoneInHand(), "the phone closes through onClose, which takes the prop back");
        assertTrue(ClientPhone.NOTIFICATIONS.stream().anyMatch(n -> n.text().equals("Appel entrant")));
    }

    /** The player falls that far and lands. */
    void fall(float distance) {
        // The fall is made in two ticks. One tick is spent airborne with the given fallDistance,
        // then one on the ground with the distance cleared, which counts as a landing.
        player.setOnGround(false);
        player.fallDistance = distance;
        host.tick(1);
        player.setOnGround(true);
        player.fallDistance = 0;
        host.tick(1);
    }

    @Test
    void aLongFallOrDyingCracksTheScreenWhenTheSettingIsOn() {
        // cracked is static, so it is cleared first so that an earlier test can't decide the
        // result.
        ClientPhone.cracked = false;
        // A 31-block fall leaves the screen whole while CRACK_ON_FALL is off. With it on, 12
        // blocks still leaves it whole and 31 cracks it.
        fall(31);
        assertFalse(ClientPhone.cracked, "off by default");

        fr.zenvozo.rphone.RpConfig.CRACK_ON_FALL.set(true);
        fall(12);
        assertFalse(ClientPhone.cracked, "a short fall");
        fall(31);
        assertTrue(ClientPhone.cracked);

        ClientPhone.cracked = false;
        // 1000 damage kills the player, and death cracks the screen as well.
        player.hurt(player.damageSources().generic(), 1000f);
        host.tick(2);
        assertTrue(ClientPhone.cracked);
    }

    @Test
    void torchAppSwitchesTheTorch() {
        open();
        // The page dot switches the home screen to page two, where slot 3 is the torch. On page
        // one, slot 3 is the taxi.
        tap("pageDotRect", 1);
        tap("slotRect", 3);
        assertEquals(PhoneScreen.App.TORCH, app());
        boolean was = ClientPhone.torchOn;
        tap("torchButtonRect");
        assertEquals(!was, ClientPhone.torchOn);
    }


    @Test
    void addAContactByNumberThenMessageAndCallItFromThePhoneApp() {
        ServerPlayer alice = join("Alice");
        // Alice's active identity gets the number 042, which is what the add-by-number search
        // types.
        fr.zenvozo.rphone.data.PhoneData.get(host.server).switchIdentity(alice.getUUID(), "Alice", "Alice", "042");
        open();
        tap("slotRect", 0);
        tap("addByNumberRect");
        assertEquals(PhoneScreen.App.ADD_CONTACT, app());
        Client.type("042");
        tap("addSearchRect");
        // The search result comes back from the server, so the test waits for lookupResult before
        // reading found.
        until(() -> ClientPhone.lookupResult != null);
        assertTrue(ClientPhone.lookupResult.found);
        tap("addConfirmRect");
        // Confirming adds Alice as a contact and lands on CHATS once her profile reaches the
        // client.
        until(() -> ClientPhone.listedProfiles().stream().anyMatch(p -> p.name().equals("Alice")));
        assertEquals(PhoneScreen.App.CHATS, app());

        tap("backRect");
        tap("slotRect", 1);
        assertEquals(PhoneScreen.App.CONTACTS_CALL, app());
        // On the contacts-and-call page, the message button of row 0 opens a conversation with
        // that contact. Its key is read from the screen so the lines can be checked.
        tap("callMsgRect", 0);
        assertEquals(PhoneScreen.App.CONVERSATION, app());
        String key = (String) field(mc.screen, "conversationKey");
        Client.type("Salut Alice");
        Client.pressKey(GLFW.GLFW_KEY_ENTER);
        until(() -> ClientPhone.CONVERSATIONS.getOrDefault(key, java.util.List.of()).stream().anyMatch(l -> l.text().equals("Salut Alice")));
        // Tapping send with nothing typed yet must add the emoji line checked below.
        tap("sendRect");
        until(() -> ClientPhone.CONVERSATIONS.get(key).stream().anyMatch(l -> l.text().equals("\uD83D\uDC4D")));

        tap("backRect");
        assertEquals(PhoneScreen.App.CHATS, app());
        tap("backRect");
        tap("slotRect", 1);
        // Row 0 of the call list calls Alice. This closes the phone and sets callState to 1.
        tap("callRowRect", 0);
        assertNull(mc.screen);
        until(() -> ClientPhone.callState == 1);
        // The 5 key does what fits the call state. It drops the outgoing call (1 to 0), answers
        // Alice's call (2 to 3) and hangs up the answered call (3 to 0).
        Client.pressKey(GLFW.GLFW_KEY_5);
        until(() -> ClientPhone.callState == 0);

        sendAs(alice, new fr.zenvozo.rphone.net.C2SCallAction(fr.zenvozo.rphone.net.C2SCallAction.CALL, player.getUUID())::handle);
        until(() -> ClientPhone.callState == 2);
        assertEquals(alice.getUUID(), ClientPhone.callPeer);
        // While a call rings, the frame must draw the overlay layer registered for rphone.
        assertTrue(standin.ClientRender.renderFrame().contains(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("rphone", "overlay")));
        Client.pressKey(GLFW.GLFW_KEY_5);
        until(() -> ClientPhone.callState == 3);
        // After answering, the server pairs both players in CallManager, and the last hang-up
        // frees Alice again.
        assertEquals(alice.getUUID(), fr.zenvozo.rphone.data.CallManager.peerOf(player.getUUID()));
        standin.ClientRender.renderFrame();
        Client.pressKey(GLFW.GLFW_KEY_5);
        until(() -> ClientPhone.callState == 0);
        assertFalse(fr.zenvozo.rphone.data.CallManager.isBusy(alice.getUUID()));
    }

    @Test
    void gpsZoomsPansAndTeleportsFromTheMenu() {
        open();
        tap("slotRect", 2);
        // A render sizes the map before its scale and rectangles are read.
        Client.render(0, 0);
        MapView map = (MapView) field(mc.screen, "map");
        int bpp = map.blocksPerPixel();
        // Zooming out raises the number of blocks each map pixel covers.
        tap("zoomOutRect");
        assertTrue(map.blocksPerPixel() > bpp);
        int[] r = (int[]) call(mc.screen, "gpsMapRect");
        double cx = (r[0] + r[2] / 2.0) * PhoneScreen.UI_ZOOM, cy = (r[1] + r[3] / 2.0) * PhoneScreen.UI_ZOOM;
        // A 20-pixel drag to the left must take the map off its player-centred view.
        Client.drag(cx, cy, cx - 20, cy);
        assertTrue(map.isPanned());
        // A right click opens a teleport menu, and tpCoords holds the x and z it will use. Its
        // first button sends Dev there within two ticks.
        Client.click(cx, cy, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertTrue((boolean) call(mc.screen, "tpMenuOpen"));
        int[] coords = (int[]) field(mc.screen, "tpCoords");
        tap("tpButtonRect", 0);
        host.tick(2);
        assertEquals(coords[0], player.getBlockX());
        assertEquals(coords[1], player.getBlockZ());
    }

    @Test
    void taxiAppCallsATaxiToAPlace() {
        // Both taxi statics are zeroed, so the later checks can only pass on values this test
        // produced.
        ClientPhone.taxiPhase = 0;
        ClientPhone.taxiZ = 0;
        open();
        tap("slotRect", 3);
        assertEquals(PhoneScreen.App.TAXI, app());
        @SuppressWarnings("unchecked")
        java.util.List<Object> rows = (java.util.List<Object>) call(mc.screen, "taxiDestinations");
        int i = 0;
        while (!(rows.get(i) instanceof String[])) i++;
        // The tap rebuilds that row as the screen lays it out. It is at x = sx + 8 and y = cy + 38
        // + i * 20, with width sw - 16 and height 17, so row 2 begins at cy + 78.
        tapAt(new int[]{rect("sx") + 8, rect("cy") + 38 + i * 20, rect("sw") - 16, 17});
        assertEquals(1, ClientPhone.taxiPhase);
        host.tick(1);
        // After one tick the server has sent back the stop point, and its z must be above 1.
        assertTrue(ClientPhone.taxiZ > 1, "the taxi's stop point is sent back");
    }

    @Test
    void taxiAppDrivesThePlayerToAnotherPlayer() {
        ServerPlayer alice = join("Alice");
        // Alice waits at 40.5, 40.5. Stone at y 64 under each listed column gives ground to stand
        // on at y 65.
        alice.teleportTo(40.5, 65, 40.5);
        for (int[] xz : new int[][]{{0, 3}, {42, 40}}) {
            player.serverLevel().setBlock(new net.minecraft.core.BlockPos(xz[0], 64, xz[1]), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 3);
        }
        ClientPhone.taxiPhase = 0;
        open();
        tap("slotRect", 3);
        @SuppressWarnings("unchecked")
        java.util.List<Object> rows = (java.util.List<Object>) call(mc.screen, "taxiDestinations");
        // Players appear in the destination list by their UUID, so Alice's row index is found
        // directly.
        int i = rows.indexOf(alice.getUUID());
        tapAt(new int[]{rect("sx") + 8, rect("cy") + 38 + i * 20, rect("sw") - 16, 17});
        Client.pressKey(GLFW.GLFW_KEY_ESCAPE);
        until(() -> ClientPhone.taxiPhase == 2);
        // With the phone closed, the test waits for phase 2, then a right click moves the ride on
        // to phase 4. Dev must end at 42.5, 65, 40.5, two blocks east of Alice on the stone placed
        // there.
        Client.click(0, 0, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        until(() -> ClientPhone.taxiPhase == 4);
        assertEquals(new net.minecraft.world.phys.Vec3(42.5, 65, 40.5), player.position(), "beside the player the taxi was called to");
    }

    /**
     * Only the first group is looked at, and null means none has arrived on the client yet.
     */
    ClientPhone.Group group() { return ClientPhone.GROUPS.isEmpty() ? null : ClientPhone.GROUPS.get(0); }

    @Test
    void createRenameAGroupAndRemoveAMember() {
        join("Alice");
        ServerPlayer bob = join("Bob");
        open();
        tap("slotRect", 0);
        tap("newGroupRect");
        assertEquals(PhoneScreen.App.NEW_GROUP, app());
        Client.type("Potes");
        // Rows 0 and 1 are the two joined players. With the creator the group has three members.
        tap("groupRowRect", 0);
        tap("groupRowRect", 1);
        tap("createGroupRect");
        until(() -> group() != null);
        assertEquals("Potes", group().name());
        assertEquals(3, group().members().size());
        assertEquals(PhoneScreen.App.CHATS, app());

        tap("chatRowRect", 0);
        assertEquals(PhoneScreen.App.CONVERSATION, app());
        tap("renameRect");
        assertEquals(PhoneScreen.App.RENAME_GROUP, app());
        // Five backspaces erase the five letters of Potes before the new name is typed.
        for (int i = 0; i < 5; i++) Client.pressKey(GLFW.GLFW_KEY_BACKSPACE);
        Client.type("Famille");
        tap("renameSaveRect");
        until(() -> group().name().equals("Famille"));

        tap("renameRect");
        @SuppressWarnings("unchecked")
        java.util.List<UUID> members = (java.util.List<UUID>) call(mc.screen, "groupMembers");
        // The kick button is found by Bob's index in the screen's own member list, so the order of
        // that list doesn't matter.
        tap("memberKickRect", members.indexOf(bob.getUUID()));
        until(() -> !group().members().contains(bob.getUUID()));
        assertEquals(2, group().members().size());
    }

    @Test
    void createSwitchAndDeleteAnIdentity() {
        open();
        tap("slotRect", 0);
        tap("identityBarRect");
        assertEquals(PhoneScreen.App.IDENTITY, app());
        tap("identityNewRect");
        assertEquals(PhoneScreen.App.NEW_PROFILE, app());
        Client.type("Zorro");
        tap("profileDiceRect");
        tap("profileHeadRect");
        tap("profileCreateRect");
        until(() -> ClientPhone.PROFILES.stream().anyMatch(p -> p.name().equals("Zorro")));
        ClientPhone.RpProfile zorro = ClientPhone.PROFILES.stream().filter(p -> p.name().equals("Zorro")).findFirst().orElseThrow();
        // A profile made in the app, after the dice tap, gets a three-digit number that doesn't
        // start with 0.
        assertTrue(zorro.number().matches("[1-9][0-9][0-9]"));
        until(() -> ClientPhone.myProfile().name().equals("Zorro"));

        mc.setScreen(null);
        open();
        tap("slotRect", 0);
        tap("identityBarRect");
        @SuppressWarnings("unchecked")
        java.util.List<ClientPhone.RpProfile> mine = (java.util.List<ClientPhone.RpProfile>) call(mc.screen, "myProfiles");
        // The index of Dev's row in the screen's own profile list decides which row is tapped.
        int dev = 0;
        while (!mine.get(dev).name().equals("Dev")) dev++;
        tap("identityRowRect", dev);
        until(() -> ClientPhone.myProfile().name().equals("Dev"));
        assertEquals(PhoneScreen.App.CHATS, app());
        tap("identityBarRect");
        @SuppressWarnings("unchecked")
        java.util.List<ClientPhone.RpProfile> now = (java.util.List<ClientPhone.RpProfile>) call(mc.screen, "myProfiles");
        int z = now.indexOf(now.stream().filter(p -> p.name().equals("Zorro")).findFirst().orElseThrow());
        // The trash button is tapped twice at the same index, and the profile disappears from the
        // client only after the second tap.
        tap("identityTrashRect", z);
        tap("identityTrashRect", z);
        until(() -> ClientPhone.PROFILES.stream().noneMatch(p -> p.name().equals("Zorro")));
    }

    void openPageTwo(int slot) {
        open();
        tap("pageDotRect", 1);
        tap("slotRect", slot);
    }

    java.util.List<fr.zenvozo.rphone.net.S2CConversation.Line> tweets() {
        // TalcCraft posts live in the conversation map under the key talcraft.
        return ClientPhone.CONVERSATIONS.getOrDefault("talcraft", java.util.List.of());
    }

    @Test
    void talcTweetHandlePostDeleteAndPhoto() throws Exception {
        openPageTwo(0);
        assertEquals(PhoneScreen.App.TALCRAFT, app());
        Client.type("talcado");
        tap("talcraftHandleOkRect");
        until(() -> call(mc.screen, "myTalcraftHandle") != null);
        var box = (net.minecraft.client.gui.components.EditBox) field(mc.screen, "tweetBox");
        // The tweet box is focused by tapping the area of its own widget, since typing goes to the
        // focused box.
        tapAt(new int[]{box.getX(), box.getY(), box.getWidth(), box.getHeight()});
        Client.type("Premier tweet");
        Client.pressKey(GLFW.GLFW_KEY_ENTER);
        until(() -> tweets().stream().anyMatch(l -> l.text().equals("Premier tweet")));
        // The first tweet row starts at cy + 19. Its delete icon is a 9 by 9 square 21 units in
        // from the right edge of the content.
        int top = rect("cy") + 17 + 2;
        tapAt(new int[]{rect("sx") + rect("sw") - 21, top + 2, 9, 9});
        until(() -> tweets().stream().noneMatch(l -> l.text().equals("Premier tweet")));

        Path shots = Files.createDirectories(mc.gameDirectory.toPath().resolve("screenshots"));
        // A 16 by 8 PNG gives the gallery a picture to attach to the tweet typed next.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(16, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", shots.resolve("rphone_photo.png").toFile());
        Client.type("Ma photo");
        tap("talcraftPhotoRect");
        assertEquals(PhoneScreen.App.PICK_IMAGE, app());
        Client.render(0, 0);
        tapAt((int[]) call(field(mc.screen, "gallery"), "cellRect", 0, rect("sx"), rect("cy"), rect("sw")));
        tap("pickSendRect");
        assertEquals(PhoneScreen.App.TALCRAFT, app());
        // A posted photo tweet carries an image id above 0 once the server has stored the upload.
        until(() -> tweets().stream().anyMatch(l -> l.text().equals("Ma photo") && l.imageId() > 0));
        // The thumbnail sits 23 units under the row top at the left margin. Tapping it opens the
        // viewer on the last tweet's image id.
        tapAt(new int[]{rect("sx") + 8, top + 13 + 10, 20, 20});
        assertEquals(PhoneScreen.App.VIEW_IMAGE, app());
        assertEquals(tweets().get(tweets().size() - 1).imageId(), field(mc.screen, "viewedImageId"));
    }

    @Test
    void talcLoveLikeMatchChatAndBio() {
        ServerPlayer alice = join("Alice");
        openPageTwo(1);
        assertEquals(PhoneScreen.App.LOVE, app());
        // Alice's like for Dev is written on the server first, so Dev's own like makes a match.
        fr.zenvozo.rphone.data.PhoneData.get(host.server).loveLikesOf(alice.getUUID()).add(player.getUUID());
        tap("loveLikeRect");
        until(() -> ClientPhone.LOVE_LIKES.contains(alice.getUUID()));
        until(() -> ClientPhone.LOVE_MATCHES.contains(alice.getUUID()));
        tap("loveMatchesRect");
        assertEquals(PhoneScreen.App.LOVE_MATCHES, app());
        // The first match row starts 8 units below the content top and is 24 high. Tapping it
        // opens the love conversation with Alice, keyed by loveKey.
        tapAt(new int[]{rect("sx") + 6, rect("cy") + 8, rect("sw") - 12, 24});
        assertEquals(PhoneScreen.App.CONVERSATION, app());
        assertEquals(ClientPhone.loveKey(alice.getUUID()), field(mc.screen, "conversationKey"));
        tap("backRect");
        tap("backRect");
        assertEquals(PhoneScreen.App.LOVE, app());
        tap("loveBioRect");
        assertEquals(PhoneScreen.App.LOVE_PROFILE, app());
        tap("loveProfBioRect");
        Client.type("J'aime les frites");
        Client.pressKey(GLFW.GLFW_KEY_ENTER);
        // The bio typed and confirmed with Enter comes back from the server in LOVE_BIOS under
        // Dev's UUID.
        until(() -> ClientPhone.LOVE_BIOS.getOrDefault(player.getUUID(), "").contains("J'aime les frites"));
    }

    @Test
    void commissariatNewWantedSheetFineRecordPrizeThenClearIt() {
        openPageTwo(2);
        assertEquals(PhoneScreen.App.POLICE, app());
        tap("policeCellRect", 0);
        assertEquals(PhoneScreen.App.POLICE_NEW, app());
        tap("policeFieldRect", 0);
        Client.type("Jojo");
        tap("policeCreateRect", true);
        // A sheet with a name but no reason in field 3 is refused and the form stays open.
        assertEquals(PhoneScreen.App.POLICE_NEW, app(), "a wanted sheet needs a reason");
        tap("policeFieldRect", 3);
        Client.type("Vol de pommes");
        tap("policeCreateRect", true);
        assertEquals(PhoneScreen.App.POLICE, app());
        until(() -> ClientPhone.POLICE.values().stream().anyMatch(sh -> sh.wanted()));
        until(() -> ClientPhone.wantedCard != null && ClientPhone.wantedCard.name().equals("Jojo"));
        @SuppressWarnings("unchecked")
        java.util.List<UUID> list = (java.util.List<UUID>) call(mc.screen, "policeList");
        UUID jojo = ClientPhone.POLICE.entrySet().stream().filter(e -> e.getValue().wanted()).findFirst().orElseThrow().getKey();
        // Cell 0 of the police grid is the new-sheet button, so the sheet at list index n is in
        // cell n + 1.
        tap("policeCellRect", list.indexOf(jojo) + 1);
        assertEquals(PhoneScreen.App.POLICE_SHEET, app());
        // The number of entries before the fine lets the wait detect the entry the fine adds.
        int entries = ClientPhone.POLICE.get(jojo).entries().size();
        tap("policeFineRect");
        Client.type("50");
        Client.pressKey(GLFW.GLFW_KEY_ENTER);
        until(() -> ClientPhone.POLICE.get(jojo).entries().size() > entries);
        tap("policeWantedRect");
        until(() -> !ClientPhone.POLICE.get(jojo).wanted());
        tap("policeRecordRect");
        Client.type("Récidiviste");
        Client.pressKey(GLFW.GLFW_KEY_ENTER);
        // A record note is stored as an entry with the CASIER| prefix before its text.
        until(() -> ClientPhone.POLICE.get(jojo).entries().contains("CASIER|Récidiviste"));
        tap("policePrizeRect");
        Client.type("500");
        Client.pressKey(GLFW.GLFW_KEY_ENTER);
        until(() -> "500".equals(ClientPhone.POLICE.get(jojo).prize()));
        tap("policeClearRect");
        until(() -> !ClientPhone.POLICE.containsKey(jojo));
    }

    @Test
    void settingsSaveTheGameNameCrackTheScreenOpenHelpSwitchTheGameModeAndApplyTheNames() {
        open();
        // Slot 7 on page one is the settings app.
        tap("slotRect", 7);
        assertEquals(PhoneScreen.App.SETTINGS, app());
        Client.render(0, 0);
        var name = (net.minecraft.client.gui.components.EditBox) field(mc.screen, "ingameBox");
        tapAt(new int[]{name.getX(), name.getY(), name.getWidth(), name.getHeight()});
        Client.type("Jean Talcado");
        // Saving the in-game name returns the phone to HOME, and the name reaches Dev's active
        // profile.
        tap("saveRect");
        assertEquals(PhoneScreen.App.HOME, app());
        until(() -> ClientPhone.myProfile() != null && ClientPhone.myProfile().name().equals("Jean Talcado"));
        mc.setScreen(null);
        open();
        tap("slotRect", 7);
        boolean cracked = ClientPhone.cracked;
        tap("casserRect");
        assertEquals(!cracked, ClientPhone.cracked);
        tap("helpRect");
        assertEquals(PhoneScreen.App.HELP, app());
        tap("backRect");
        fr.zenvozo.rphone.RpClientConfig.RAOULL_MICRO_NOM.set("Micro USB");
        tap("raoullMicroRect");
        assertEquals(PhoneScreen.App.RAOULL_MICRO, app());
        tap("microRect", 0);
        // Row 0 of the microphone list selects the empty name.
        assertEquals("", fr.zenvozo.rphone.raoull.client.VoixRaoull.microChoisi(), "row 0 is the system's default microphone");
        tap("backRect");
        // Game mode button 1 closes the phone and makes Dev creative after a tick.
        tap("gameModeRect", 1);
        assertNull(mc.screen);
        host.tick(1);
        assertTrue(player.isCreative());

        fr.zenvozo.rphone.RpConfig.DEFAULT_NAMES.set(java.util.List.of("Dev=Jean", "Bob=Roberto"));
        open();
        tap("slotRect", 7);
        tap("namesRect");
        assertEquals(PhoneScreen.App.NAMES_LIST, app());
        int[] all = (int[]) call(mc.screen, "namesAllRect");
        // Rows are 19 units apart below the apply-to-all button. This tap is one row past the
        // first, which is the Bob=Roberto row, and the server runs the hiddennames command for Bob
        // and reports 1 player.
        tapAt(new int[]{rect("sx") + 6, all[1] + all[3] + 5 + 19, rect("sw") - 14, 16});
        host.tick(1);
        assertTrue(host.server.getCommands().performed.contains("hiddennames setName Bob name \"Roberto\""));
        assertTrue(received("Noms appliqués à 1 joueur(s)"));
        // The apply-to-all button closes the phone and applies both configured names, so 2 players
        // are reported.
        tap("namesAllRect");
        assertNull(mc.screen);
        host.tick(1);
        assertTrue(received("Noms appliqués à 2 joueur(s)"));
    }

    /**
     * A body type that may throw checked exceptions, which Runnable doesn't allow.
     */
    interface WithSkins {
        void run(standin.SkinServer skins) throws Exception;
    }

    /** Runs the body with rphone's skin services sent to a local skin server, then puts their settings back. */
    static void withSkinServer(WithSkins body) throws Exception {
        String[] keys = {"rphone.skins.mojang", "rphone.skins.session", "rphone.skins.mineskin"};
        String[] before = new String[3];
        // The three properties are saved first, and each is later put back to its old value or
        // cleared when it was unset. This holds even when the body fails, so no later test reaches
        // the stopped server.
        for (int i = 0; i < 3; i++) before[i] = System.getProperty(keys[i]);
        standin.SkinServer skins = standin.SkinServer.start().pointRphoneHere();
        try {
            body.run(skins);
        } finally {
            skins.stop();
            for (int i = 0; i < 3; i++) {
                if (before[i] == null) System.clearProperty(keys[i]);
                else System.setProperty(keys[i], before[i]);
            }
        }
    }

    @Test
    void skinAppSearchesTheGalleryAppliesTheChosenSkinThenAPreset() throws Exception {
        withSkinServer(skins -> {
            skins.addAccount(UUID.randomUUID(), "Pirate", "http://textures.minecraft.net/texture/pirate");
            open();
            tap("slotRect", 7);
            tap("themeRect");
            assertEquals(PhoneScreen.App.SKIN, app());
            Client.type("pirate");
            tap("skinGoRect");
            until(() -> !SkinSearch.results.isEmpty());
            assertEquals("http://textures.minecraft.net/texture/pirate", SkinSearch.results.get(0).textureUrl());
            // The card's place depends on the list's top, which the screen computes and the test
            // passes in.
            tap("skinCardRect", 0, (int) call(mc.screen, "skinListTop"));
            tap("skinModalOkRect");
            String value = standin.SkinServer.texturesValue("http://textures.minecraft.net/texture/pirate");
            // The skin counts as applied when Dev's game profile holds a textures value built from
            // the chosen texture URL.
            until(() -> player.getGameProfile().getProperties().get("textures").stream().anyMatch(p -> p.value().equals(value)));

            String marin = standin.SkinServer.texturesValue("http://textures.minecraft.net/texture/marin");
            // A preset is saved on the server and broadcast, and the test waits for it on the
            // client before tapping it.
            fr.zenvozo.rphone.data.PhoneData.get(host.server).saveSkinPreset("Marin", marin, "");
            fr.zenvozo.rphone.net.Net.broadcastSkinPresets(host.server);
            until(() -> ClientPhone.SKIN_PRESETS.containsKey("Marin"));
            int top = (int) call(mc.screen, "skinListTop");
            Thread.sleep(2000); // past the 2 s between two skin changes
            tap("skinPresetRect", 0, top);
            tap("skinModalOkRect");
            until(() -> player.getGameProfile().getProperties().get("textures").stream().anyMatch(p -> p.value().equals(marin)));
            int[] card = (int[]) call(mc.screen, "skinPresetRect", 0, top);
            // The preset's delete button is the 11 by 10 corner at the card's top right.
            tapAt(new int[]{card[0] + card[2] - 11, card[1], 11, 10});
            until(() -> !ClientPhone.SKIN_PRESETS.containsKey("Marin"));
        });
    }

    @Test
    void holoSlotCallsHoloyoanAndClosesThePhone() {
        openPageTwo(4);
        // Slot 4 on page two hands over to Holoyoan's screen instead of a phone app.
        assertInstanceOf(fr.zenvozo.holoyoan.client.EcranHolo.class, mc.screen);
        assertFalse(received("Holo n'est pas installé"));
        mc.setScreen(null);
    }

    @Test
    void reviewCaptionPenStrokeThenSendThePhotoToAGroup() {
        ServerPlayer alice = join("Alice");
        // The group is created with a direct payload, and Alice's membership makes it the only
        // group.
        fr.zenvozo.rphone.net.Net.toServer(new fr.zenvozo.rphone.net.C2SCreateGroup("Photos", java.util.Set.of(alice.getUUID())));
        until(() -> group() != null);
        String key = ClientPhone.groupKey(group().id());
        open();
        tap("slotRect", 4);
        // In camera mode a click takes the photo, and three ticks later the phone reopens on the
        // review.
        Client.click(240, 135);
        host.tick(3);
        assertEquals(PhoneScreen.App.REVIEW, app());
        Client.render(0, 0);
        tap("reviewTextRect");
        Client.type("Coucou");
        tap("reviewPenRect");
        int[] photo = (int[]) field(mc.screen, "reviewPhotoRect");
        double z = PhoneScreen.UI_ZOOM;
        // A drag from 5 to 30 units inside the photo, with the pen active, must record exactly one
        // stroke.
        Client.drag((photo[0] + 5) * z, (photo[1] + 5) * z, (photo[0] + 30) * z, (photo[1] + 30) * z);
        assertEquals(1, ((java.util.List<?>) field(mc.screen, "reviewStrokes")).size());
        tap("reviewSendRect");
        assertEquals(PhoneScreen.App.CHATS, app());
        tap("chatRowRect", 0);
        assertEquals(PhoneScreen.App.CONVERSATION, app());
        assertEquals(key, field(mc.screen, "conversationKey"));
        // The photo arrives in the group's conversation as a line with an image id.
        until(() -> ClientPhone.CONVERSATIONS.getOrDefault(key, java.util.List.of()).stream().anyMatch(l -> l.imageId() > 0));
    }

    @Test
    void instagramTabOpensThePostClickedBelowTheMailLine() throws Exception {
        Path dir = InstaFeed.folder().toPath();
        long t = System.currentTimeMillis();
        for (int i = 0; i < 4; i++) {
            Path post = dir.resolve("post" + i + ".png");
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", post.toFile());
            // The four posts are 10 seconds apart, so post0 is the newest and post3 the oldest.
            post.toFile().setLastModified(t - i * 10_000L);
        }
        Field scan = InstaFeed.class.getDeclaredField("lastScan");
        scan.setAccessible(true);
        // The static lastScan is zeroed before the feed is read.
        scan.setLong(null, 0L);
        open();
        tap("slotRect", 6);
        tap("instaTabRect");
        assertEquals(PhoneScreen.App.INSTA, app());
        assertEquals(4, InstaFeed.posts().size());
        // As drawn: profile row 30, name 11, bio 10, mail 10, link 13, buttons 19, under the header (14) and a 5 px margin.
        int gridTop = rect("cy") + 14 + 5 + 30 + 11 + 10 + 10 + 13 + 19;
        // The grid has 3 columns of width (sw - 2) / 3, and x is the centre of the first column.
        int cell = (rect("sw") - 2) / 3;
        int x = rect("sx") + 1 + cell / 2;
        // The point is 3 units above the bottom of the second grid row in the first column, which
        // is post 3 in a 3-wide grid. With sw = 120 a cell is 39, so y = gridTop + 40 + 36.
        int bottomOfPost3 = gridTop + (cell + 1) + cell - 3;
        tapAt(new int[]{x, bottomOfPost3, 0, 0});
        assertEquals(PhoneScreen.App.INSTA_IMAGE, app());
        assertEquals(3, field(mc.screen, "instaIndex"));
    }

    @Test
    void holdingTheCacaKeyCrouchesUntilItIsReleased() {
        Client.keyDown(GLFW.GLFW_KEY_APOSTROPHE, 0);
        host.tick(3);
        // While the key is held, the player's entity id is in ACTIFS, and release removes it.
        assertTrue(ClientCaca.ACTIFS.containsKey(player.getId()));
        Client.keyUp(GLFW.GLFW_KEY_APOSTROPHE, 0);
        host.tick(3);
        assertFalse(ClientCaca.ACTIFS.containsKey(player.getId()));
    }

    @Test
    void chatListSearchThenDeleteAMessageHideTheChatForMeAndClearItForAll() {
        ServerPlayer alice = join("Alice");
        fr.zenvozo.rphone.net.Net.toServer(new fr.zenvozo.rphone.net.C2SCreateGroup("Copains", java.util.Set.of(alice.getUUID())));
        until(() -> group() != null);
        String key = ClientPhone.groupKey(group().id());
        open();
        tap("slotRect", 0);
        Client.render(0, 0);
        var search = (net.minecraft.client.gui.components.EditBox) field(mc.screen, "searchBox");
        tapAt(new int[]{search.getX(), search.getY(), search.getWidth(), search.getHeight()});
        Client.type("zzz");
        // The filter applies as the text is typed, so zzz matches no chat. After searchOkRect the
        // list shows the group again.
        assertEquals(java.util.List.of(), call(mc.screen, "chatKeys"));
        tap("searchOkRect");
        assertEquals(java.util.List.of(key), call(mc.screen, "chatKeys"));

        tap("chatRowRect", 0);
        Client.type("à effacer");
        Client.pressKey(GLFW.GLFW_KEY_ENTER);
        until(() -> ClientPhone.CONVERSATIONS.getOrDefault(key, java.util.List.of()).stream().anyMatch(l -> l.text().equals("à effacer")));
        int[] content = {rect("sx"), rect("cy"), rect("sw"), rect("ch")};
        // The scan steps through the content area 4 units across and 2 down, rendering with the
        // mouse at each point. deleteRect is only set by such a render, and the scan stops once it
        // is.
        for (int y = content[1]; y < content[1] + content[3] && field(mc.screen, "deleteRect") == null; y += 2) {
            for (int x = content[0]; x < content[0] + content[2] && field(mc.screen, "deleteRect") == null; x += 4) {
                Client.render((int) (x * PhoneScreen.UI_ZOOM), (int) (y * PhoneScreen.UI_ZOOM));
            }
        }
        tapAt((int[]) field(mc.screen, "deleteRect"));
        until(() -> ClientPhone.CONVERSATIONS.get(key).stream().noneMatch(l -> l.text().equals("à effacer")));

        // A new message is sent so that there is content for the hide-for-me option to hide.
        fr.zenvozo.rphone.net.Net.toServer(new fr.zenvozo.rphone.net.C2SSendMessage(key, "encore"));
        until(() -> ClientPhone.CONVERSATIONS.get(key).stream().anyMatch(l -> l.text().equals("encore")));
        tap("convTitleRect");
        tap("chatOptMeRect");
        assertEquals(PhoneScreen.App.CHATS, app());
        var data = fr.zenvozo.rphone.data.PhoneData.get(host.server);
        // Hiding for me is stored per player on the server. Dev's view is empty while Alice keeps
        // the message.
        until(() -> data.hiddenChatsOf(player.getUUID()).contains(key));
        assertEquals(java.util.List.of(), data.chatFor(player.getUUID(), key));
        assertTrue(data.chatFor(alice.getUUID(), key).stream().anyMatch(m -> m.text().equals("encore")), "the others keep it");
        assertEquals(java.util.List.of(), call(mc.screen, "chatKeys"));
        sendAs(alice, new fr.zenvozo.rphone.net.C2SSendMessage(key, "revenu")::handle);
        // Alice's new message makes the hidden chat show up for Dev again.
        assertEquals(java.util.List.of(key), call(mc.screen, "chatKeys"), "a new message brings it back");
        tap("chatRowRect", 0);
        tap("convTitleRect");
        assertEquals(PhoneScreen.App.CHAT_OPTIONS, app());
        tap("chatOptAllRect");
        assertEquals(PhoneScreen.App.CHAT_OPTIONS, app(), "the first click only asks to confirm");
        tap("chatOptAllRect");
        assertEquals(PhoneScreen.App.CHATS, app());
        // The second tap clears the chat for everyone. The key is hidden on the client, and a new
        // request returns an empty conversation.
        assertTrue(ClientPhone.HIDDEN.contains(key));
        fr.zenvozo.rphone.net.Net.toServer(new fr.zenvozo.rphone.net.C2SRequestConversation(key));
        host.tick(2);
        assertEquals(java.util.List.of(), ClientPhone.CONVERSATIONS.get(key));
    }

    @Test
    void themeSwatchesAreSavedAndThePresetButtonAppliesThePresets() throws Exception {
        open();
        tap("slotRect", 7);
        tap("pencilRect");
        assertEquals(PhoneScreen.App.THEME, app());
        // swatchRect takes a row and an index. Row 0 sets the bar color and row 1 the screen
        // color, and both are written to the theme file in that order.
        tap("swatchRect", 0, 2);
        tap("swatchRect", 1, 1);
        assertEquals(2, PhoneTheme.barIndex());
        assertEquals(1, PhoneTheme.screenIndex());
        assertEquals("bar=2\nscreen=1\n", Files.readString(mc.gameDirectory.toPath().resolve("config/rphone-theme.txt")));
        tap("backRect");
        // A preset line gives a player name and a command, and the preset button closes the phone
        // and applies the line for Dev.
        fr.zenvozo.rphone.RpConfig.PRESETS.set(java.util.List.of("Dev=gamemode creative"));
        tap("presetRect");
        assertNull(mc.screen);
        host.tick(1);
        assertTrue(received("Préréglage appliqué"));
    }

    @Test
    void aPhotoAttachedByLinkOpensInTheReviewForTheChat() throws Exception {
        ServerPlayer alice = join("Alice");
        fr.zenvozo.rphone.net.Net.toServer(new fr.zenvozo.rphone.net.C2SCreateGroup("Liens", java.util.Set.of(alice.getUUID())));
        until(() -> group() != null);
        try (standin.ServeurBoutique shop = new standin.ServeurBoutique()) {
            shop.produit("Pull", "pull", "10.00", "", 1);
            open();
            tap("slotRect", 0);
            tap("chatRowRect", 0);
            tap("photoRect");
            assertEquals(PhoneScreen.App.PICK_IMAGE, app());
            tap("pickAttachRect");
            assertEquals(PhoneScreen.App.ATTACH, app());
            // The image link points at the local shop server. Loading it opens the review for the
            // current chat instead of sending at once.
            Client.type(shop.url() + "/images/1-1.png");
            tap("attachLoadRect");
            until(() -> app() == PhoneScreen.App.REVIEW);
            java.io.File file = (java.io.File) field(mc.screen, "reviewFile");
            // The downloaded picture is saved to a file with a height of 80.
            assertEquals(80, javax.imageio.ImageIO.read(file).getHeight());
            assertEquals(ClientPhone.groupKey(group().id()), field(mc.screen, "conversationKey"));
        }
    }

    @Test
    void theWantedCardLoadsTheFugitivesHeadFromTheSkinServices() throws Exception {
        withSkinServer(skins -> {
            try (standin.ServeurBoutique images = new standin.ServeurBoutique()) {
                skins.addAccount(UUID.randomUUID(), "Fugitif", images.url() + "/images/skin.png");
                // The wanted card names the fugitive's account, and the skin server sends its
                // texture to the local image server.
                fr.zenvozo.rphone.net.Net.toPlayer(player, new fr.zenvozo.rphone.net.S2CWanted(UUID.randomUUID(), "Jojo", "Fugitif", "Vol", "100"));
                host.tick(1);
                assertNull(HeadCache.skinOf("Fugitif"), "nothing until the skin is loaded");
                // The head is loaded while frames render, so each wait check draws a frame first.
                until(() -> {
                    standin.ClientRender.renderFrame();
                    return HeadCache.skinOf("Fugitif") != null;
                });
                assertTrue(mc.getTextureManager().has(HeadCache.skinOf("Fugitif")));
                assertTrue(images.demandes.contains("/images/skin.png"));
                // A name with no account stays without a skin.
                assertNull(HeadCache.skinOf("Inconnu"));
            }
        });
    }
}
