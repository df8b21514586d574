/*
 * Runs the phone mod end to end inside a live test server and checks what it does. Each test may
 * join extra players, then sends client-to-server payloads: the main player uses the inherited
 * send, and any other player uses sendAs, whose context runs the work at once. The test then reads
 * back world blocks and entities, stored phone data, the commands the server ran and the payloads
 * each player received. Joined players have no client, so got filters their recorded payloads by
 * type and last takes the newest one. Timed behaviour is checked by ticking the host a fixed
 * number of times, and waitFor ticks until work finished on other threads is visible.
 */
package fr.zenvozo.rphone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.util.function.Consumer;
import fr.zenvozo.rphone.bannieres.BanniereItem;
import fr.zenvozo.rphone.data.CallManager;
import fr.zenvozo.rphone.data.PhoneData;
import fr.zenvozo.rphone.net.C2SCallAction;
import fr.zenvozo.rphone.net.C2SCreateGroup;
import fr.zenvozo.rphone.net.C2SGroupMember;
import fr.zenvozo.rphone.net.C2SHeadPixels;
import fr.zenvozo.rphone.net.S2CCaca;
import fr.zenvozo.rphone.net.C2SClearConversation;
import fr.zenvozo.rphone.net.C2SDeleteMessage;
import fr.zenvozo.rphone.net.C2SDeleteTweet;
import fr.zenvozo.rphone.net.C2SHack;
import fr.zenvozo.rphone.net.C2SHideChat;
import fr.zenvozo.rphone.net.C2SRequestConversation;
import fr.zenvozo.rphone.net.C2SSetName;
import fr.zenvozo.rphone.net.C2STeleport;
import fr.zenvozo.rphone.net.S2CConversation;
import fr.zenvozo.rphone.net.S2CDeleteTweet;
import fr.zenvozo.rphone.net.S2CHack;
import fr.zenvozo.rphone.net.C2SPhoneAction;
import fr.zenvozo.rphone.net.C2SStory;
import fr.zenvozo.rphone.net.C2STaxi;
import fr.zenvozo.rphone.net.S2CStories;
import fr.zenvozo.rphone.net.S2CTaxi;
import fr.zenvozo.rphone.data.Stories;
import fr.zenvozo.rphone.server.StoryService;
import fr.zenvozo.rphone.block.GiantPlushBlock;
import fr.zenvozo.rphone.bombe.BombeItem;
import fr.zenvozo.rphone.entity.PlushEntity;
import fr.zenvozo.rphone.entity.StickerEntity;
import fr.zenvozo.rphone.item.PhoneItem;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import fr.zenvozo.rphone.net.C2SImageChunk;
import fr.zenvozo.rphone.net.C2SLove;
import fr.zenvozo.rphone.net.C2SPolice;
import fr.zenvozo.rphone.net.C2SProfile;
import fr.zenvozo.rphone.net.C2SRequestImage;
import fr.zenvozo.rphone.net.C2SSetSkin;
import fr.zenvozo.rphone.net.C2SSkinPreset;
import fr.zenvozo.rphone.net.S2CImageChunk;
import fr.zenvozo.rphone.net.S2CNotify;
import fr.zenvozo.rphone.net.S2CProfileLookup;
import fr.zenvozo.rphone.net.S2CWanted;
import com.mojang.authlib.properties.Property;
import fr.zenvozo.rphone.net.C2SRenameGroup;
import fr.zenvozo.rphone.net.C2SSendMessage;
import fr.zenvozo.rphone.net.S2CCallState;
import fr.zenvozo.rphone.net.S2CDirectory;
import fr.zenvozo.rphone.net.S2CMessage;
import fr.zenvozo.rphone.net.S2CMorph;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.SkinServer;

/**
 * Relies on the inherited host, level, player, tmp, send and data members. It adds helpers for
 * extra players, payload inspection and world setup, which the tests below share.
 */
class RPhoneJobsTest extends RPhoneTestBase {
    /** The skin services, held here: the Notch account and Dev's own. */
    static final SkinServer SKINS = SkinServer.start().pointRphoneHere();
    /**
     * Texture URLs the skin services return for the two accounts. Tests compare a player's
     * textures against texturesValue of these URLs, not against the URLs themselves.
     */
    static final String NOTCH_SKIN = "http://textures.minecraft.net/texture/notch";
    static final String LEA_SKIN = "http://textures.minecraft.net/texture/lea";

    static {
        // Registered in a static block, so the accounts exist before any test asks for a skin.
        SKINS.addAccount(UUID.fromString("069a79f4-44e9-4726-a5be-fca90e38aaf5"), "Notch", NOTCH_SKIN);
        // The UUID is derived from the name bytes in the same way as join, so a player joined as
        // "Lea" matches this account.
        SKINS.addAccount(UUID.nameUUIDFromBytes("Lea".getBytes()), "Lea", LEA_SKIN);
    }

    /**
     * Runs before every test, after the base class has set up the server and the main player.
     */
    @BeforeEach
    void settle() {
        // Ten ticks let any join or setup work scheduled for later ticks finish, so a test does
        // not see leftovers mid-flight.
        host.tick(10);
    }

    /** Another player joins (no client of its own: what it is sent is kept in its payloads). */
    ServerPlayer join(String name) {
        // The UUID comes from the name bytes, so joining the same name again yields the same id.
        // This lets tests rebuild dm keys and profile ids from names.
        ServerPlayer p = new ServerPlayer(host.server, level, new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        // Joins at x 2.5. The teleport test relies on this value to show that a refused teleport
        // left the player in place.
        p.moveTo(2.5, 65, 0.5, 0, 0);
        // Runs the server's normal login handling, which gives the phone and sends the directory
        // and other data to the new player.
        host.server.getPlayerList().placeNewPlayer(p);
        // Ten ticks let delayed join work, such as directory broadcasts, reach every player before
        // the caller asserts.
        host.tick(10);
        return p;
    }

    /** A payload handled as coming from a player without a client here. */
    void sendAs(ServerPlayer from, Consumer<IPayloadContext> handle) {
        // The context's enqueueWork runs the task on the spot, so all of the handler's effects are
        // done when sendAs returns. Replies land in from's payload list.
        handle.accept(AsPlayer.context(from));
    }

    /**
     * Returns the payloads of one type in the order they arrived. The list is a snapshot, so later
     * sends do not change a list a test already holds.
     */
    static <T> List<T> got(ServerPlayer p, Class<T> type) {
        // Locked on the player's payload list because payloads can be appended while it is being
        // read.
        synchronized (p.payloads) {
            return p.payloads.stream().filter(type::isInstance).map(type::cast).toList();
        }
    }

    /**
     * Server commands in execution order, stored without their leading slash. Tests clear this
     * list to check only what happens afterwards.
     */
    List<String> performed() { return host.server.getCommands().performed; }

    @Test
    void startRegistersContentConfigsAndFillsTheTab() {
        // The mod's common config file must already be written under the temp directory by the
        // time the server has started.
        assertTrue(Files.exists(tmp.resolve("config/rphone-common.toml")));
        assertTrue(DefaultAttributes.hasSupplier(ModEntities.PLUSH_TALCADO.get()));
        // Copied so the indexed checks below read a fixed list.
        List<ItemStack> tab = List.copyOf(ModItems.TAB.get().getDisplayItems());
        // a row of 9 banner pieces, then the phone and its stickers
        for (int i = 0; i < 9; i++) {
            // The first nine entries are the nine pieces of the "telephone" banner, in part order
            // 0 to 8.
            assertTrue(tab.get(i).getItem() instanceof BanniereItem);
            assertEquals("telephone", BanniereItem.section(tab.get(i)));
            assertEquals(i, BanniereItem.part(tab.get(i)));
        }
        // The phone comes right after the banner row, at index 9.
        assertTrue(tab.get(9).is(ModItems.PHONE.get()));
        assertTrue(tab.stream().anyMatch(s -> s.is(ModItems.BOMBE.get())));
        assertTrue(tab.stream().anyMatch(s -> "peluches".equals(BanniereItem.section(s))));
    }

    @Test
    void joinGivesThePhoneInSlotNineAndSendsThePhoneData() {
        // Index 8 is the ninth hotbar slot, which login reserves for the phone.
        assertTrue(player.getInventory().items.get(8).is(ModItems.PHONE.get()));
        // The type path of every payload the player got since login. containsAll ignores order and
        // extra entries.
        List<String> ids = player.payloads.stream().map(p -> p.type().id().getPath()).toList();
        assertTrue(ids.containsAll(List.of("s2c_directory", "s2c_profiles", "s2c_groups", "s2c_hidden_chats",
                "s2c_skin_presets", "s2c_police", "s2c_love")), ids.toString());
    }

    @Test
    void aLaterJoinWithAFullHotbarMovesTheSlotNineItemAside() {
        // relog returns a fresh player object, so the inventory below belongs to the new session.
        ServerPlayer p = host.relog();
        // Fills hotbar slots 0 to 7 with apples so there is no free hotbar slot left for the
        // displaced item.
        for (int i = 0; i < 8; i++) p.getInventory().items.set(i, new ItemStack(net.minecraft.world.item.Items.APPLE));
        p.getInventory().items.set(8, new ItemStack(net.minecraft.world.item.Items.DIAMOND_SWORD));
        // Ten ticks give the delayed phone handout time to run.
        host.tick(10);
        assertTrue(p.getInventory().items.get(8).is(ModItems.PHONE.get()));
        // The sword in slot 8 is moved to slot 9, the first slot of the main inventory past the
        // hotbar.
        assertTrue(p.getInventory().items.get(9).is(net.minecraft.world.item.Items.DIAMOND_SWORD));
    }

    @Test
    void theTorchLightGoesWhenThePlayerDies() {
        // Turning the torch on places a light block at the block that contains the player's eyes.
        send(new C2SPhoneAction(C2SPhoneAction.TORCH_ON));
        BlockPos eyes = BlockPos.containing(player.getX(), player.getEyeY(), player.getZ());
        assertTrue(level.getBlockState(eyes).is(Blocks.LIGHT));
        // 1000 damage kills the player outright.
        player.hurt(player.damageSources().generic(), 1000f);
        // One tick is enough for the death handling to remove the light.
        host.tick(1);
        assertTrue(level.getBlockState(eyes).isAir());
    }

    @Test
    void rphoneCommands() {
        // The two numbers set the front and rear wheel offsets. The -2 is stored as the double
        // -2.0.
        host.command("/rphone taxi roues 1.5 -2");
        assertEquals(1.5, RpConfig.TAXI_WHEEL_FRONT.get());
        assertEquals(-2.0, RpConfig.TAXI_WHEEL_REAR.get());

        host.command("/rphone peluche talcado");
        // Index 0 is the first morph payload, since the player had none before this command.
        assertEquals("talcado", got(player, S2CMorph.class).get(0).variant);

        // Takes the player name, then the rest of the words as the role-play name. "reset" removes
        // the name instead of storing it.
        host.command("/rphone name Dev Jean Dupont");
        assertEquals("Jean Dupont", data().rpName(player.getUUID()));
        host.command("/rphone name Dev reset");
        assertFalse(data().hasRpName(player.getUUID()));

        host.command("/rphone mini");
        // "mini" runs a scale command, tells the player, and records the "mini" state.
        assertTrue(performed().stream().anyMatch(l -> l.startsWith("scale set")), performed().toString());
        assertTrue(player.received.stream().anyMatch(l -> l.contains("mini")), player.received.toString());
        assertTrue(data().states(player.getUUID()).contains("mini"));
        host.command("/rphone grand");
        // "grand" sets the scale back to 1 and drops the "mini" state.
        assertTrue(performed().contains("scale set 1 @s"), performed().toString());
        assertFalse(data().states(player.getUUID()).contains("mini"));
    }

    @Test
    void aPlayerWhoLogsOutLeavesTheDirectoryTheOthersReceive() {
        ServerPlayer bob = join("Bob"), anna = join("Anna");
        // Logs Bob out through the player list.
        host.server.getPlayerList().remove(bob);
        // One tick is enough for the other players to get the new directory.
        host.tick(1);
        List<S2CDirectory> dirs = got(anna, S2CDirectory.class);
        // Only the newest directory counts: it must leave Bob out and still list Anna.
        assertFalse(dirs.get(dirs.size() - 1).entries.stream().anyMatch(e -> e.id().equals(bob.getUUID())));
        assertTrue(dirs.get(dirs.size() - 1).entries.stream().anyMatch(e -> e.id().equals(anna.getUUID())));
    }

    @Test
    void aMessageReachesBothSidesOfTheConversation() {
        ServerPlayer bob = join("Bob");
        String key = PhoneData.dmKey(player.getUUID(), bob.getUUID());
        // The leading and trailing spaces are removed before the text is stored and sent.
        send(new C2SSendMessage(key, "  salut Bob  "));
        assertEquals("salut Bob", data().chat(key).get(0).text());
        assertEquals("salut Bob", got(bob, S2CMessage.class).get(0).text);
        // The sender gets its own message back exactly once.
        assertEquals(1, got(player, S2CMessage.class).size());

        // nobody writes into a conversation that is not theirs
        ServerPlayer eve = join("Eve");
        // Eve is not part of the pair in this dm key, so her message is dropped and the chat keeps
        // one line.
        sendAs(eve, new C2SSendMessage(key, "intrus")::handle);
        assertEquals(1, data().chat(key).size());
    }

    @Test
    void groupsAreCreatedRenamedAndDeletedWhenOneMemberIsLeft() {
        ServerPlayer bob = join("Bob");
        // The creator joins the group on top of the members it names.
        send(new C2SCreateGroup("Equipe", Set.of(bob.getUUID())));
        PhoneData.Group g = data().groupsOf(bob.getUUID()).get(0);
        assertEquals(Set.of(player.getUUID(), bob.getUUID()), g.members);
        send(new C2SRenameGroup(g.id, "Bande"));
        assertEquals("Bande", data().group(g.id).name);
        // Removing Bob leaves a single member, and the group is then deleted.
        send(new C2SGroupMember(g.id, bob.getUUID()));
        assertNull(data().group(g.id));
    }

    @Test
    void aCallRingsIsAcceptedAndHungUpOnBothSides() {
        ServerPlayer bob = join("Bob");
        send(new C2SCallAction(C2SCallAction.CALL, bob.getUUID()));
        // Caller and callee get different state codes while the phone rings.
        assertEquals(1, last(got(player, S2CCallState.class)).state);
        assertEquals(2, last(got(bob, S2CCallState.class)).state);
        sendAs(bob, new C2SCallAction(C2SCallAction.ACCEPT, player.getUUID())::handle);
        // After the callee accepts, both sides hold the same state code.
        assertEquals(3, last(got(player, S2CCallState.class)).state);
        assertEquals(3, last(got(bob, S2CCallState.class)).state);
        send(new C2SCallAction(C2SCallAction.HANGUP, bob.getUUID()));
        // Hanging up sends code 0 and frees the callee for new calls.
        assertEquals(0, last(got(bob, S2CCallState.class)).state);
        assertFalse(CallManager.isBusy(bob.getUUID()));
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list, which fails the test rather than yielding
     * null.
     */
    static <T> T last(List<T> l) { return l.get(l.size() - 1); }

    @Test
    void thePhoneOpensOnTheClient() {
        Minecraft mc = Minecraft.getInstance();
        // Selects slot 8, where login put the phone, before using the item.
        mc.player.getInventory().selected = 8;
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        // The screen's text goes into the failure message to show which screen opened instead.
        assertTrue(mc.screen instanceof fr.zenvozo.rphone.client.PhoneScreen, String.valueOf(mc.screen));
    }

    /** Ticks until the condition holds (work done by other threads comes back through the server). */
    void waitFor(java.util.function.BooleanSupplier ok) {
        // Polls at most 200 times, sleeping 20 ms and ticking once each time, so it waits about 4
        // s plus tick time. A condition that already holds costs nothing.
        for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of a checked exception.
                throw new AssertionError(e);
            }
            host.tick(1);
        }
        // Fails if the condition still does not hold after the last try.
        assertTrue(ok.getAsBoolean());
    }

    @Test
    void identitiesAreCreatedFoundAddedRenamedAndDeleted() {
        ServerPlayer bob = join("Bob");
        // CREATE makes the new identity the player's active one, with the given name and number.
        send(new C2SProfile(C2SProfile.CREATE, "Agent X", "007"));
        PhoneData.Profile agent = data().activeProfile(player.getUUID(), "Dev");
        assertEquals("Agent X", agent.name);
        assertEquals("007", agent.number);

        // Another player can look up the identity by its number alone.
        sendAs(bob, new C2SProfile(C2SProfile.LOOKUP, "", "007")::handle);
        S2CProfileLookup found = last(got(bob, S2CProfileLookup.class));
        assertTrue(found.found);
        assertEquals("Agent X", found.name);
        sendAs(bob, new C2SProfile(C2SProfile.CREATE, "Bobby", "007")::handle);
        // A second identity with the same number is refused, and the error key is sent back.
        assertEquals("rphone.profile.number_taken", last(got(bob, S2CProfileLookup.class)).errorKey);
        // ADD puts the existing identity in Bob's own list without creating a new one.
        sendAs(bob, new C2SProfile(C2SProfile.ADD, "Mon agent", "007")::handle);
        assertTrue(data().visibleProfiles(bob.getUUID()).stream().anyMatch(p -> p.id.equals(agent.id)));

        // The identity keeps its id when it is renamed.
        send(new C2SProfile(C2SProfile.UPDATE, "Agent Y", "008", new byte[0], "Agent X"));
        assertEquals("Agent Y", data().profile(agent.id).name);
        // Switching to the base identity makes the player's own UUID the active profile id.
        send(new C2SProfile(C2SProfile.SWITCH, "Dev", ""));
        assertEquals(player.getUUID(), data().activeProfileId(player.getUUID()));
        // The base identity cannot be deleted, and the error key comes back.
        send(new C2SProfile(C2SProfile.DELETE, "Dev", ""));
        assertEquals("rphone.identity.cant_delete", last(got(player, S2CProfileLookup.class)).errorKey);
        // Deleting the renamed identity removes it by id.
        send(new C2SProfile(C2SProfile.DELETE, "Agent Y", ""));
        assertNull(data().profile(agent.id));
    }

    @Test
    void skinsComeFromTheSkinServicesAndPresetsKeepThem() throws InterruptedException {
        // at the start, the team skins of the config are generated and kept as presets
        waitFor(() -> data().skinPresets().containsKey("Policier"));
        // Shows that the presets came from the URL generation endpoint.
        assertTrue(SKINS.requests.contains("POST /generate/url"));

        Thread.sleep(2000); // Dev's skin may have changed in another test: past the 2 s between two changes
        // The skin is fetched from the account by name in the background, so the check waits.
        send(new C2SSetSkin("Notch", false));
        waitFor(() -> textures().equals(SkinServer.texturesValue(NOTCH_SKIN)));
        // Saves the player's current textures; element 0 of the stored entry is the textures
        // value.
        send(new C2SSkinPreset(C2SSkinPreset.SAVE, "Le boss"));
        assertEquals(SkinServer.texturesValue(NOTCH_SKIN), data().skinPresets().get("Le boss")[0]);
        ServerPlayer bob = join("Bob");
        // Applying a preset sets Bob's textures at once, with no fetch.
        sendAs(bob, new C2SSkinPreset(C2SSkinPreset.APPLY, "Le boss")::handle);
        assertEquals(SkinServer.texturesValue(NOTCH_SKIN), textures(bob));
        send(new C2SSkinPreset(C2SSkinPreset.DELETE, "Le boss"));
        assertFalse(data().skinPresets().containsKey("Le boss"));

        // restoring takes the skin of the player's own account again
        ServerPlayer lea = join("Lea");
        // An empty name with restore set takes the skin of Lea's own account, which was registered
        // under her name-derived UUID.
        sendAs(lea, new C2SSetSkin("", true)::handle);
        waitFor(() -> textures(lea).equals(SkinServer.texturesValue(LEA_SKIN)));
    }

    String textures() { return textures(player); }

    /**
     * Returns the first textures property value, or an empty string when there is none. This lets
     * waitFor compare before any skin is set.
     */
    static String textures(ServerPlayer p) {
        for (Property t : p.getGameProfile().getProperties().get("textures")) return t.value();
        return "";
    }

    @Test
    void policeSheetsAndWantedNotices() {
        ServerPlayer bob = join("Bob");
        // WANTED marks the target and sends the reason to the target.
        send(new C2SPolice(C2SPolice.WANTED, bob.getUUID(), "vol de taxi"));
        assertTrue(data().police(bob.getUUID()).wanted);
        assertEquals("vol de taxi", last(got(bob, S2CWanted.class)).reason);
        send(new C2SPolice(C2SPolice.FINE, bob.getUUID(), "50 euros"));
        // A fine reaches the target as a notification with the "Amende : " prefix.
        assertEquals("Amende : 50 euros", last(got(bob, S2CNotify.class)).text);
        send(new C2SPolice(C2SPolice.RECORD, bob.getUUID(), "recidive"));
        // Entries are kept in order as TYPE|text, and a fine also records who issued it. The
        // wanted notice adds no entry.
        assertEquals(List.of("AMENDE|50 euros (par Dev)", "CASIER|recidive"), data().police(bob.getUUID()).entries);
        // CLEAR resets the wanted flag and empties the entries.
        send(new C2SPolice(C2SPolice.CLEAR, bob.getUUID(), ""));
        assertFalse(data().police(bob.getUUID()).wanted);
        assertTrue(data().police(bob.getUUID()).entries.isEmpty());
    }

    @Test
    void twoLikesMakeAMatchForBoth() {
        ServerPlayer bob = join("Bob");
        // A bio needs no target; the pipe-separated text is stored exactly as sent.
        send(new C2SLove(C2SLove.BIO, null, "Dev|Dev|J'aime les taxis"));
        assertEquals("Dev|Dev|J'aime les taxis", data().loveBios().get(player.getUUID()));
        send(new C2SLove(C2SLove.LIKE, bob.getUUID(), ""));
        // A one-sided like notifies no one.
        assertTrue(got(bob, S2CNotify.class).isEmpty());
        // The second like completes the pair, and both players are told of the match.
        sendAs(bob, new C2SLove(C2SLove.LIKE, player.getUUID(), "")::handle);
        assertTrue(last(got(bob, S2CNotify.class)).text.startsWith("C'est un MATCH avec"));
        assertTrue(last(got(player, S2CNotify.class)).text.startsWith("C'est un MATCH avec"));
    }

    @Test
    void anImageSentInChunksIsStoredAnnouncedAndServedBack() {
        ServerPlayer bob = join("Bob");
        String key = PhoneData.dmKey(player.getUUID(), bob.getUUID());
        // a fills exactly one chunk of zeros and b adds three bytes, so the image is CHUNK_SIZE +
        // 3 bytes long.
        byte[] a = new byte[C2SImageChunk.CHUNK_SIZE], b = {1, 2, 3};
        // Chunk 0 of 2 carries the caption. Nothing is announced until every chunk has arrived.
        send(new C2SImageChunk(key, 42L, 0, 2, a, "vue"));
        assertTrue(got(bob, S2CMessage.class).isEmpty());
        // The last chunk completes the image, and a message with its id is sent to the other side.
        send(new C2SImageChunk(key, 42L, 1, 2, b));
        S2CMessage m = last(got(bob, S2CMessage.class));
        assertTrue(m.imageId > 0);
        assertEquals(a.length + 3, data().image(m.imageId).length);

        // The stored CHUNK_SIZE + 3 bytes go back as one full chunk plus a 3-byte chunk, so total
        // is 2.
        sendAs(bob, new C2SRequestImage(m.imageId)::handle);
        List<S2CImageChunk> parts = got(bob, S2CImageChunk.class);
        assertEquals(2, parts.get(0).total);
        assertEquals(a.length + 3, parts.stream().mapToInt(p -> p.data.length).sum());
        ServerPlayer eve = join("Eve");
        // Eve is not in the conversation, so her request gets no chunks.
        sendAs(eve, new C2SRequestImage(m.imageId)::handle);
        assertTrue(got(eve, S2CImageChunk.class).isEmpty());
    }

    @Test
    void theDataSurvivesARestart() {
        ServerPlayer bob = join("Bob");
        String key = PhoneData.dmKey(player.getUUID(), bob.getUUID());
        send(new C2SSendMessage(key, "a demain"));
        // Restarts on the same world folder, so only what was saved to disk survives.
        host.stopServer();
        host.startServer(tmp.resolve("world"));
        // Reads the data through the new server instance, not the one that was stopped.
        assertEquals("a demain", PhoneData.get(host.server).chat(key).get(0).text());
    }

    void useOn(BlockPos pos, Direction face, ItemStack stack) {
        // Overwrites whatever was in slot 0 and selects it, so the use acts on exactly this stack.
        player.getInventory().items.set(0, stack);
        player.getInventory().selected = 0;
        // Targets the centre of the block, on the given face.
        player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    @Test
    void phoneActionsFollowTheOpRule() {
        ServerPlayer bob = join("Bob");
        // Bob is not an operator, so he stays in survival and is told why.
        sendAs(bob, new C2SPhoneAction(C2SPhoneAction.CREATIVE)::handle);
        assertEquals(GameType.SURVIVAL, bob.gameMode.getGameModeForPlayer());
        assertTrue(bob.received.stream().anyMatch(l -> l.contains("opérateur")), bob.received.toString());
        // The main player is allowed, so the switch to creative happens.
        send(new C2SPhoneAction(C2SPhoneAction.CREATIVE));
        assertEquals(GameType.CREATIVE, player.gameMode.getGameModeForPlayer());

        send(new C2SPhoneAction(C2SPhoneAction.SATURATION));
        // Config commands may start with a slash; the performed log stores them without it.
        List<String> saturation = RpConfig.SATURATION_COMMANDS.get().stream().map(c -> c.replaceFirst("^/", "")).toList();
        assertTrue(performed().containsAll(saturation), performed().toString());

        // the pee stream reaches every player
        send(new C2SPhoneAction(C2SPhoneAction.PEE));
        // The five pee particles are sent to each player, not only the one who peed.
        for (ServerPlayer p : List.of(player, bob)) assertEquals(5, p.particles.stream().filter(t -> t == ModParticles.PEE.get()).count());

        send(new C2SPhoneAction(C2SPhoneAction.TORCH_ON));
        BlockPos eyes = BlockPos.containing(player.getX(), player.getEyeY(), player.getZ());
        assertTrue(level.getBlockState(eyes).is(Blocks.LIGHT));
        send(new C2SPhoneAction(C2SPhoneAction.TORCH_OFF));
        assertTrue(level.getBlockState(eyes).isAir());

        // Selects the phone slot so the camera flags are set on the phone stack in the main hand.
        player.getInventory().selected = 8;
        send(new C2SPhoneAction(C2SPhoneAction.CAMERA_ON, "paysage"));
        assertTrue(PhoneItem.flag(player.getMainHandItem(), "rphone_camera"));
        assertTrue(PhoneItem.flag(player.getMainHandItem(), "rphone_paysage"));
    }

    @Test
    void respawnAppliesTheStatesAgainAndLogoutEndsTheCall() {
        // The 0.8 scale is recorded as a player state, which respawn applies again.
        send(new C2SPhoneAction(C2SPhoneAction.SCALE08));
        // Cleared so that only commands run by the respawn are checked.
        performed().clear();
        // respawn returns a new player object, so the field is replaced for the sends that follow.
        player = host.respawn(false);
        assertTrue(performed().stream().anyMatch(l -> l.startsWith("scale set " + RpConfig.SCALE08.get())), performed().toString());

        ServerPlayer bob = join("Bob");
        sendAs(bob, new C2SCallAction(C2SCallAction.CALL, player.getUUID())::handle);
        assertTrue(CallManager.isBusy(player.getUUID()));
        // When the caller logs out, the call ends for the other side as well.
        host.server.getPlayerList().remove(bob);
        assertFalse(CallManager.isBusy(player.getUUID()));
        assertEquals(0, last(got(player, S2CCallState.class)).state);
    }

    @Test
    void aTaxiComesWaitsAndDrivesThePlayerToAnother() {
        // The taxi needs ground to drive and park on.
        floor();
        ServerPlayer bob = join("Bob");
        // Puts Bob about 40 blocks away on both axes.
        bob.moveTo(40.5, 65, 40.5, 0, 0);
        // Calling sends phase 1 and summons the display entity for the car.
        send(new C2STaxi(C2STaxi.CALL, bob.getUUID()));
        assertEquals(1, last(got(player, S2CTaxi.class)).phase);
        assertTrue(performed().stream().anyMatch(l -> l.startsWith("summon minecraft:item_display")), performed().toString());
        // 70 ticks give the taxi time to arrive and reach phase 2, the waiting phase.
        host.tick(70);
        S2CTaxi waiting = last(got(player, S2CTaxi.class));
        assertEquals(2, waiting.phase);
        assertTrue(performed().stream().anyMatch(l -> l.contains("_wheels] run data merge entity @s")));
        // Boarding sends phase 3 and hides the player during the ride.
        send(new C2STaxi(C2STaxi.BOARD, bob.getUUID()));
        assertEquals(3, last(got(player, S2CTaxi.class)).phase);
        assertTrue(player.isInvisible());
        // 45 ticks cover the ride; the player is visible again at its end.
        host.tick(45);
        assertFalse(player.isInvisible());
        // The ride ends within one block of (42.5, 40.5), two blocks east of Bob at (40.5, 40.5).
        assertTrue(Math.abs(player.getX() - 42.5) < 1 && Math.abs(player.getZ() - 40.5) < 1, player.position().toString());
    }

    @Test
    void stickersGoOnAFaceUpToFourRotateAloneAndDropWithTheirBlock() {
        // A stone block to stick onto.
        BlockPos wall = new BlockPos(3, 65, 3);
        level.setBlock(wall, Blocks.STONE.defaultBlockState(), 3);
        // A stack of eight, so the loop below still has stickers after the first one is placed.
        useOn(wall, Direction.NORTH, new ItemStack(ModItems.STICKERS.get(0).get(), 8));
        List<StickerEntity> one = StickerEntity.onSameFace(level, wall, Direction.NORTH);
        assertEquals(1, one.size());
        float angle = one.get(0).angle();
        // Using the sticker turns only that sticker, by 22.5 degrees, wrapping at 360.
        player.interactOn(one.get(0), InteractionHand.MAIN_HAND);
        assertEquals((angle + 22.5f) % 360f, one.get(0).angle(), 0.01f);

        // Four more tries on the same face. Only three fit, since a face holds four, so the last
        // try is refused with a message.
        for (int i = 0; i < 4; i++) useOn(wall, Direction.NORTH, player.getInventory().items.get(0));
        assertEquals(4, StickerEntity.onSameFace(level, wall, Direction.NORTH).size());
        assertTrue(player.received.stream().anyMatch(l -> l.contains("Plus de place")));

        // Removes the block the stickers sit on.
        level.setBlock(wall, Blocks.AIR.defaultBlockState(), 3);
        // 21 ticks let the stickers notice that their block is gone and drop.
        host.tick(21);
        assertTrue(StickerEntity.onSameFace(level, wall, Direction.NORTH).isEmpty());
    }

    /** A stone floor at y 64 around the origin. */
    void floor() {
        // A 25 by 25 stone square from -12 to 12 at y 64, so players stand at y 65.
        for (int x = -12; x <= 12; x++) for (int z = -12; z <= 12; z++) level.setBlock(new BlockPos(x, 64, z), Blocks.STONE.defaultBlockState(), 3);
    }

    @Test
    void plushBlocksFaceThePlacerAndTheGiantOneNeedsTenBlocks() {
        floor();
        // With a yaw of 90 the player faces west, so a plush that faces the placer points east.
        player.setYRot(90); // facing west
        BlockPos floor = new BlockPos(0, 64, 5);
        useOn(floor, Direction.UP, new ItemStack(ModItems.PLUSH_TALCADO.get()));
        assertEquals(Direction.EAST, level.getBlockState(floor.above()).getValue(BlockStateProperties.HORIZONTAL_FACING));

        BlockPos base = new BlockPos(5, 64, 5);
        // The giant plush fills GiantPlushBlock.HEIGHT blocks above the base.
        useOn(base, Direction.UP, new ItemStack(ModItems.PLUSH_AWARIZ_GIANT.get()));
        for (int i = 1; i <= GiantPlushBlock.HEIGHT; i++) assertTrue(level.getBlockState(base.above(i)).getBlock() instanceof GiantPlushBlock);
        // Breaking one part removes the whole column, up to the fifth block at least.
        level.setBlock(base.above(), Blocks.AIR.defaultBlockState(), 3);
        assertTrue(level.getBlockState(base.above(5)).isAir());

        // Stone six blocks above the next base leaves too little room, so that giant plush is not
        // placed at all.
        level.setBlock(new BlockPos(8, 70, 5), Blocks.STONE.defaultBlockState(), 3);
        useOn(new BlockPos(8, 64, 5), Direction.UP, new ItemStack(ModItems.PLUSH_AWARIZ_GIANT.get()));
        assertTrue(level.getBlockState(new BlockPos(8, 65, 5)).isAir());

        // The egg spawns a plush entity of the same variant instead of placing a block.
        useOn(new BlockPos(0, 64, 9), Direction.UP, new ItemStack(ModItems.PLUSH_TALCADO_EGG.get()));
        PlushEntity plush = level.getEntitiesOfClass(PlushEntity.class, new AABB(new BlockPos(0, 65, 9)).inflate(1)).get(0);
        assertEquals("talcado", plush.variant());
    }

    @Test
    void aLitBombPassesOnByAHitAndExplodesAtItsTime() {
        ServerPlayer bob = join("Bob");
        player.getInventory().items.set(0, new ItemStack(ModItems.BOMBE.get()));
        player.getInventory().selected = 0;
        // Using the bomb lights it in the hand.
        player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertTrue(BombeItem.allumee(player.getMainHandItem()));

        // Hitting Bob moves the lit bomb from the attacker's hand to Bob's, and Bob is told.
        player.attack(bob);
        assertTrue(player.getMainHandItem().isEmpty());
        assertTrue(BombeItem.allumee(bob.getMainHandItem()));
        assertTrue(bob.received.stream().anyMatch(l -> l.contains("refilé la bombe")));

        // A lit bomb cannot be dropped, so no item entity appears within three blocks.
        bob.drop(bob.getMainHandItem().copy(), false);
        assertTrue(level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, new AABB(bob.blockPosition()).inflate(3)).isEmpty());

        // 20 ticks per second times the longer of 5 s and the configured maximum, plus 2. For
        // example, a maximum of 30 gives 602 ticks, past any fuse.
        host.tick(20 * Math.max(5, fr.zenvozo.rphone.bombe.BombeConfig.DUREE_MAX.get()) + 2);
        assertTrue(bob.received.stream().anyMatch(l -> l.contains("BOUM")), bob.received.toString());
        // After the blast, Bob holds no lit bomb.
        assertFalse(bob.getInventory().items.stream().anyMatch(BombeItem::allumee));
    }

    @Test
    void storiesAreSeenAnsweredAndSentToTheirAuthor() {
        ServerPlayer bob = join("Bob");
        // Stores the image first, because a story refers to it by its id.
        long image = data().storeImage(new byte[]{1, 2, 3});
        StoryService.poster(player, image);
        Stories.Story story = Stories.get(host.server).toutes().get(0);
        // Every other player gets the updated list of stories.
        assertEquals(1, last(got(bob, S2CStories.class)).stories.size());

        // Viewing records Bob in the views, and the author gets the new count.
        sendAs(bob, new C2SStory(C2SStory.VOIR, story.id, 0, "")::handle);
        assertTrue(story.vues.containsKey(bob.getUUID()));
        assertEquals(1, last(got(player, S2CStories.class)).stories.get(0).vues().size());
        sendAs(bob, new C2SStory(C2SStory.REPONDRE, story.id, 0, "trop beau")::handle);
        // The reply travels as a dm between Bob's active identity and the story's identity, not
        // his UUID.
        String key = PhoneData.dmKey(data().activeProfile(bob.getUUID(), "Bob").id, story.profil);
        assertEquals("Réponse à ta story : trop beau", last(data().chat(key)).text());

        // One story lifetime past now, the story is expired, so cleaning removes exactly one.
        long later = System.currentTimeMillis() + StoryService.dureeMs();
        assertEquals(1, Stories.get(host.server).nettoyer(data(), later, StoryService.dureeMs()));
    }

    @Test
    void tweetsGoToEveryoneAndChatsAreAskedForClearedHiddenAndTrimmed() {
        ServerPlayer bob = join("Bob");
        // "talcraft" is a shared chat that every player receives.
        send(new C2SSendMessage("talcraft", "premier tweet"));
        long tweet = last(got(bob, S2CMessage.class)).id;
        // Bob cannot delete a tweet he did not write.
        sendAs(bob, new C2SDeleteTweet(tweet)::handle);
        assertEquals(1, data().chat("talcraft").size());
        send(new C2SDeleteTweet(tweet));
        assertTrue(data().chat("talcraft").isEmpty());
        // The author's delete removes the tweet and tells Bob exactly once.
        assertEquals(1, got(bob, S2CDeleteTweet.class).size());

        String key = PhoneData.dmKey(player.getUUID(), bob.getUUID());
        send(new C2SSendMessage(key, "un"));
        sendAs(bob, new C2SSendMessage(key, "deux")::handle);
        send(new C2SRequestConversation(key));
        assertEquals(2, last(got(player, S2CConversation.class)).lines.size());
        long deux = data().chat(key).get(1).id();
        // Bob cannot delete the main player's message, but he can delete his own.
        sendAs(bob, new C2SDeleteMessage(key, data().chat(key).get(0).id())::handle);
        assertEquals(2, data().chat(key).size());
        sendAs(bob, new C2SDeleteMessage(key, deux)::handle);
        assertEquals(List.of("un"), data().chat(key).stream().map(PhoneData.Message::text).toList());

        // Hiding is recorded for the main player only.
        send(new C2SHideChat(key));
        assertTrue(data().hiddenChatsOf(player.getUUID()).contains(key));
        // Clearing with false empties only Bob's view; the main player still sees the one line.
        sendAs(bob, new C2SClearConversation(key, false)::handle);
        assertTrue(data().chatFor(bob.getUUID(), key).isEmpty());
        assertEquals(1, data().chatFor(player.getUUID(), key).size());
        // Clearing with true removes the conversation for both sides.
        send(new C2SClearConversation(key, true));
        assertTrue(data().chat(key).isEmpty());
    }

    @Test
    void namesAreSetInTheirFourScopes() {
        send(new C2SSetName("Jean", C2SSetName.SCOPE_PHONE));
        assertEquals("Jean", data().rpName(player.getUUID()));
        // The handle loses the @, becomes lower case, and has its spaces turned into underscores.
        send(new C2SSetName("@jean le grand", C2SSetName.SCOPE_TALCRAFT));
        assertEquals("jean_le_grand", data().talcraftHandles().get(player.getUUID()));
        // Only letters and digits are kept for the head name.
        send(new C2SSetName("Steve-42!", C2SSetName.SCOPE_HEAD));
        assertEquals("Steve42", data().rpHead(player.getUUID()));
        // The nametag name also renames the active identity.
        send(new C2SSetName("Inconnu", C2SSetName.SCOPE_NAMETAG));
        assertEquals("Inconnu", data().gameName(player.getUUID()));
        assertEquals("Inconnu", data().activeProfile(player.getUUID(), "Dev").name);
    }

    @Test
    void teleportNeedsOpAndTheHackAppLogsWhatItDid() {
        ServerPlayer bob = join("Bob");
        // Bob is not an operator, so he stays at the x of 2.5 he joined at.
        sendAs(bob, new C2STeleport(100, 100, null, false)::handle);
        assertEquals(2.5, bob.getX());
        // The main player is teleported onto Bob.
        send(new C2STeleport(0, 0, bob.getUUID(), false));
        assertEquals(bob.getX(), player.getX());
        assertTrue(player.received.stream().anyMatch(l -> l.contains("Téléporté")));
        // A spectator teleport to someone who is gone leaves the game mode as it was.
        GameType mode = player.gameMode.getGameModeForPlayer();
        // Targets a random UUID that no player has.
        send(new C2STeleport(0, 0, UUID.randomUUID(), true));
        assertEquals(mode, player.gameMode.getGameModeForPlayer());

        String key = PhoneData.dmKey(player.getUUID(), bob.getUUID());
        send(new C2SSendMessage(key, "rdv au port"));
        // The hack app switches Bob to creative.
        send(new C2SHack("mode", bob.getUUID(), ""));
        assertEquals(GameType.CREATIVE, bob.gameMode.getGameModeForPlayer());
        // The fake message is stored as sent from Bob.
        send(new C2SHack("fake", bob.getUUID(), "je suis un robot"));
        assertEquals(bob.getUUID(), last(data().chat(key)).from());
        // read returns the dm lines, which the log below expects along with the earlier actions.
        send(new C2SHack("read", bob.getUUID(), ""));
        List<String> log = got(player, S2CHack.class).stream().map(h -> h.text).toList();
        assertTrue(log.containsAll(List.of("Bob -> creatif", "envoye au nom de Bob : je suis un robot", "Dev: rdv au port")), log.toString());
    }

    @Test
    void aFirstJoinTakesItsDefaultNameItsPresetAfterTwentyTicksAndTheNameCommandAfterForty() throws Exception {
        hiddenNames(true); // the name command is run when HiddenNames takes the names over
        try {
            // Entries use the form game name=role-play name.
            RpConfig.DEFAULT_NAMES.set(List.of("Bob=Robert"));
            // A preset runs for the named player: {player} is replaced and the commands are split
            // on ";".
            RpConfig.PRESETS.set(List.of("Bob=/effect give {player} minecraft:speed;/say salut"));
            ServerPlayer bob = new ServerPlayer(host.server, level, new GameProfile(UUID.nameUUIDFromBytes("Bob".getBytes()), "Bob"));
            host.server.getPlayerList().placeNewPlayer(bob);
            // The default name is applied at once on join, and a police record is created under
            // it.
            assertEquals("Robert", data().rpName(bob.getUUID()));
            assertTrue(data().policeAll().values().stream().anyMatch(r -> r.name.equals("Robert")));
            // After 19 ticks the preset has not run; after 21 it has, so it fires at tick 20.
            host.tick(19);
            assertFalse(performed().contains("effect give Bob minecraft:speed"));
            host.tick(2);
            assertTrue(performed().containsAll(List.of("effect give Bob minecraft:speed", "say salut")), performed().toString());

            // The expected name command: the template with both names filled in, without its
            // leading slash.
            String name = RpConfig.NAME_COMMAND_TEMPLATE.get().replace("{mc}", "Bob").replace("{rp}", "Robert").substring(1);
            // A total of 39 ticks is too early, while 41 is enough, which matches a delay of forty
            // ticks.
            host.tick(18);
            assertFalse(performed().contains(name));
            host.tick(2);
            assertTrue(performed().contains(name), performed().toString());

            performed().clear();
            // The NAMES action runs the name command again on request.
            send(new C2SPhoneAction(C2SPhoneAction.NAMES, "Bob"));
            assertTrue(performed().contains(name));
        } finally {
            // Always unloads the mod again so later tests see it absent.
            hiddenNames(false);
        }
    }

    /** Loads (or unloads) a HiddenNames mod beside the others; rphone asks again whether it is there. */
    void hiddenNames(boolean loaded) throws ReflectiveOperationException {
        // Registers an empty container under the mod id so the mod list reports it as loaded.
        if (loaded) host.mods.put("hiddennames", new net.neoforged.fml.ModContainer("hiddennames", net.neoforged.bus.api.BusBuilder.builder().build()));
        else host.mods.remove("hiddennames");
        // The field is static and not public, hence the null target and the setAccessible call.
        java.lang.reflect.Field known = fr.zenvozo.rphone.server.ServerEvents.class.getDeclaredField("hiddenNamesPresent");
        known.setAccessible(true);
        known.set(null, null);
    }

    @Test
    void thePropPhoneAndTheCleanUpOfStates() {
        // Starts from slot 0, not the phone slot, so the prop phone appears in an otherwise empty
        // hand.
        player.getInventory().selected = 0;
        send(new C2SPhoneAction(C2SPhoneAction.PHONE_OPEN));
        assertTrue(PhoneItem.flag(player.getMainHandItem(), "rphone_prop"));
        send(new C2SPhoneAction(C2SPhoneAction.PHONE_CLOSE));
        // Closing takes the prop out of the hand again.
        assertTrue(player.getMainHandItem().isEmpty());

        send(new C2SPhoneAction(C2SPhoneAction.SATURATION));
        // SATURATION is then the only recorded state.
        assertEquals(Set.of("saturation"), data().states(player.getUUID()));
        // CLEAR empties the states and tells the player.
        send(new C2SPhoneAction(C2SPhoneAction.CLEAR));
        assertTrue(data().states(player.getUUID()).isEmpty());
        assertTrue(player.received.stream().anyMatch(l -> l.contains("États effacés")));
    }

    @Test
    void photosAndHousesFromTheCommand() {
        // Sets a 256-byte live head so the command has something to reset.
        data().setLiveHead(player.getUUID(), new byte[256]);
        host.command("/rphone photos");
        // The photos command leaves an empty array, not null.
        assertEquals(0, data().liveHead(player.getUUID()).length);
        host.command("/rphone maison Robert");
        // The house command adds the given name to the list of houses.
        assertTrue(fr.zenvozo.rphone.raoull.Maisons.noms().contains("Robert"), fr.zenvozo.rphone.raoull.Maisons.noms().toString());
    }

    @Test
    void aSkinGivenDirectlyIsReleasedBackToTheAccountSkin() {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Zoe".getBytes()), "Zoe");
        // Gives the account an existing textures property, which release must bring back.
        profile.getProperties().put("textures", new Property("textures", "compte", "signe"));
        ServerPlayer zoe = new ServerPlayer(host.server, level, profile);
        host.server.getPlayerList().placeNewPlayer(zoe);
        // A skin given directly, as value and signature, replaces the account textures.
        sendAs(zoe, new C2SSetSkin("deguise", "signature")::handle);
        assertEquals(List.of("deguise"), profile.getProperties().get("textures").stream().map(Property::value).toList());
        // Releasing brings back the account value.
        sendAs(zoe, C2SSetSkin.release()::handle);
        assertEquals(List.of("compte"), profile.getProperties().get("textures").stream().map(Property::value).toList());
    }

    @Test
    void aSuspectIsCreatedWantedWithAPrizeAndAStoryGetsAReaction() {
        // Four pipe-separated fields: the first becomes the name, the third the prize and the
        // fourth the reason.
        send(new C2SPolice(C2SPolice.CREATE, new UUID(0, 0), "Le Renard|Renard|1000 euros|braquage"));
        PhoneData.PoliceRecord fox = data().policeAll().values().stream().filter(r -> r.name.equals("Le Renard")).findFirst().orElseThrow();
        assertTrue(fox.wanted);
        assertEquals("1000 euros", fox.prize);
        assertEquals("braquage", last(got(player, S2CWanted.class)).reason);
        // Finds the record's key by identity of the record object.
        UUID id = data().policeAll().entrySet().stream().filter(e -> e.getValue() == fox).findFirst().orElseThrow().getKey();
        // The prize is changed on the same record object in place.
        send(new C2SPolice(C2SPolice.PRIZE, id, "2000 euros"));
        assertEquals("2000 euros", fox.prize);

        ServerPlayer bob = join("Bob");
        StoryService.poster(player, data().storeImage(new byte[]{4, 5}));
        Stories.Story story = Stories.get(host.server).toutes().get(0);
        // Reacting with index 1 is stored on Bob's view.
        sendAs(bob, new C2SStory(C2SStory.REAGIR, story.id, 1, "")::handle);
        assertEquals(1, story.vues.get(bob.getUUID()).reaction);
        String key = PhoneData.dmKey(data().activeProfile(bob.getUUID(), "Bob").id, story.profil);
        // The dm text ends with the reaction at that index.
        assertEquals("A réagi à ta story : " + StoryService.REACTIONS[1], last(data().chat(key)).text());
    }

    @Test
    void headPixelsAreKeptForTheLiveHeadOrAnOwnProfileOnly() {
        // 256 bytes with a marker in byte 0.
        byte[] head = new byte[256];
        head[0] = 7;
        send(new C2SHeadPixels(head));
        assertEquals(7, data().liveHead(player.getUUID())[0]);
        // A 10-byte array is refused, and the earlier 256-byte head stays.
        send(new C2SHeadPixels(new byte[10]));
        assertEquals(256, data().liveHead(player.getUUID()).length);

        ServerPlayer bob = join("Bob");
        UUID bobs = data().activeProfile(bob.getUUID(), "Bob").id;
        // Head pixels for another player's identity are ignored.
        send(new C2SHeadPixels(head, bobs));
        assertEquals(0, data().profile(bobs).head.length);
        // The player's own identity, whose id equals its UUID, takes the pixels.
        send(new C2SHeadPixels(head, player.getUUID()));
        assertEquals(7, data().activeProfile(player.getUUID(), "Dev").head[0]);
    }

    @Test
    void cacaLeavesAStainThenADroppingAndMiniAndGrandScaleThePlayer() {
        floor();
        // Starting sends an active state, and a stain entity appears within 20 ticks.
        send(new C2SPhoneAction(C2SPhoneAction.CACA_DEBUT));
        assertTrue(last(got(player, S2CCaca.class)).actif);
        host.tick(20);
        assertTrue(level.getAllEntities().stream().anyMatch(e -> e instanceof fr.zenvozo.rphone.raoull.TacheEntity));
        // Ending sends an inactive state and leaves a dropping entity.
        send(new C2SPhoneAction(C2SPhoneAction.CACA_FIN));
        assertFalse(last(got(player, S2CCaca.class)).actif);
        assertTrue(level.getAllEntities().stream().anyMatch(e -> e instanceof fr.zenvozo.rphone.raoull.CrotteEntity));

        send(new C2SPhoneAction(C2SPhoneAction.MINI));
        // Mini uses the configured scale; grand sets the scale back to 1.
        assertTrue(performed().contains("scale set " + RpConfig.MINI_SCALE.get() + " @s"), performed().toString());
        send(new C2SPhoneAction(C2SPhoneAction.GRAND));
        assertTrue(performed().contains("scale set 1 @s"), performed().toString());
    }

    @Test
    void aTaxiCalledToAConfiguredPlaceDrivesThePlayerThere() {
        floor();
        // The first entry has no = and no coordinates. The call still uses the "Port" entry.
        RpConfig.TAXI_PLACES.set(List.of("sans coordonnees", "Port=-10 65 10"));
        player.moveTo(8.5, 65, 8.5, 0, 0);
        send(new C2STaxi(C2STaxi.CALL_PLACE, new UUID(0, 0)));
        host.tick(70);
        S2CTaxi waiting = last(got(player, S2CTaxi.class));
        assertEquals(2, waiting.phase);
        // Moves the player to the position the waiting taxi reports before boarding.
        player.moveTo(waiting.x, 65, waiting.z, 0, 0);
        send(new C2STaxi(C2STaxi.BOARD, new UUID(0, 0)));
        host.tick(45);
        // The player ends at the block centre of the Port coordinates: -10 + 0.5 and 10 + 0.5.
        assertEquals(-9.5, player.getX(), 0.01);
        assertEquals(10.5, player.getZ(), 0.01);
    }

    @Test
    void aTaxiWithNoOneToJoinTakesThePlayerToTheSpawn() {
        floor();
        player.moveTo(8.5, 65, 8.5, 0, 0);
        send(new C2STaxi(C2STaxi.CALL, new UUID(0, 0)));
        host.tick(70);
        // Walks to the waiting taxi's reported position before boarding.
        player.moveTo(last(got(player, S2CTaxi.class)).x, 65, last(got(player, S2CTaxi.class)).z, 0, 0);
        send(new C2STaxi(C2STaxi.BOARD, new UUID(0, 0)));
        host.tick(45);
        // With no player to go to, the ride ends at the block centre of the world spawn.
        BlockPos spawn = level.getSharedSpawnPos();
        assertEquals(spawn.getX() + 0.5, player.getX(), 0.01);
        assertEquals(spawn.getZ() + 0.5, player.getZ(), 0.01);
    }
}
