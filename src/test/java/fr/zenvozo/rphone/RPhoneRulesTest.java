/*
 * Server-side tests that work the phone's data store, call manager and payload handlers directly,
 * then check what was stored and which payloads each player got. Every test starts on the base's
 * fresh server with the Dev player. A setup step adds a second player, Bob, before each test, so
 * conversations and calls have two sides. Payloads sent with send() run at the server's next tick,
 * so checks after them see the handled result.
 */
package fr.zenvozo.rphone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import fr.zenvozo.rphone.bombe.BombeConfig;
import fr.zenvozo.rphone.bombe.BombeItem;
import fr.zenvozo.rphone.data.CallManager;
import fr.zenvozo.rphone.data.PhoneData;
import fr.zenvozo.rphone.net.C2SCallAction;
import fr.zenvozo.rphone.net.C2SImageChunk;
import fr.zenvozo.rphone.net.S2CCallState;
import fr.zenvozo.rphone.net.S2CMessage;
import java.util.UUID;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules the phone's jobs rest on: messages and identities, calls, image uploads, the bomb's time. */
class RPhoneRulesTest extends RPhoneTestBase {
    ServerPlayer bob;

    @BeforeEach
    void bobJoins() {
        // Bob's UUID comes from the bytes of his name, so he has the same id in every test. The
        // conversation keys built from it are therefore stable too.
        bob = new ServerPlayer(host.server, level, new GameProfile(UUID.nameUUIDFromBytes("Bob".getBytes()), "Bob"));
        host.server.getPlayerList().placeNewPlayer(bob);
        // Ten ticks pass after the join before the test body runs.
        host.tick(10);
    }

    @Test
    void aConversationKeepsItsLastMessagesAndOnlyTheirAuthorDeletesThem() {
        String key = PhoneData.dmKey(player.getUUID(), bob.getUUID());
        int limit = RpConfig.HISTORY_LIMIT.get();
        // The loop runs limit + 1 times, because i goes from 0 up to limit inclusive, so one
        // message more than the history keeps is added. With a limit of 3, m0 to m3 are added, m0
        // is dropped, and m1 is left first.
        for (int i = 0; i <= limit; i++) data().addMessage(key, player.getUUID(), "m" + i, i);
        assertEquals(limit, data().chat(key).size());
        assertEquals("m1", data().chat(key).get(0).text());

        long id = data().chat(key).get(0).id();
        // m1 was written by Dev, not Bob. With false as the last argument Bob's delete is refused;
        // the same call with true goes through.
        assertFalse(data().deleteMessage(key, id, bob.getUUID(), false));
        assertTrue(data().deleteMessage(key, id, bob.getUUID(), true));
        // Each member of a direct-message key has access, and a random UUID outside the pair does
        // not.
        assertTrue(data().canAccess(bob.getUUID(), key));
        assertFalse(data().canAccess(UUID.randomUUID(), key));
    }

    @Test
    void anAutomaticMysteryNameGetsASixDigitNumberAndArchivesTheOtherAutomaticOnes() {
        UUID me = player.getUUID();
        // The first two profiles differ in the number given. Masque gets null, so it is numbered
        // automatically; Agent gets "12" and the extra true flag.
        PhoneData.Profile a = data().switchIdentity(me, "Dev", "Masque", null);
        PhoneData.Profile manual = data().switchIdentity(me, "Dev", "Agent", "12", true);
        // The "?" name with no number must get a six-digit number. It must also archive the
        // earlier automatic profile and leave the manual one alone.
        PhoneData.Profile mystery = data().switchIdentity(me, "Dev", "?", null);
        assertTrue(mystery.number.matches("\\d{6}"), mystery.number);
        assertTrue(data().profile(a.id).archived);
        assertFalse(data().profile(manual.id).archived);
        // The profile named after the player, Dev, can't be deleted, while "?" can. Afterwards the
        // active profile id falls back to the player's own UUID.
        assertFalse(data().deleteProfile(me, "Dev"));
        assertTrue(data().deleteProfile(me, "?"));
        assertEquals(me, data().activeProfileId(me));
    }

    @Test
    void aBusyPlayerCannotBeCalledAndHangingUpFreesBothSides() {
        ServerPlayer eve = new ServerPlayer(host.server, player.serverLevel(), new GameProfile(UUID.nameUUIDFromBytes("Eve".getBytes()), "Eve"));
        host.server.getPlayerList().placeNewPlayer(eve);
        // Eve and Bob are put in a call directly through CallManager, so Bob is already busy when
        // Dev calls him through the payload handler.
        CallManager.start(eve.getUUID(), bob.getUUID());
        send(new C2SCallAction(C2SCallAction.CALL, bob.getUUID()));
        // reduce keeps only the last call state Dev received, and -1 stands in when none came. The
        // refused call must leave Dev at state 0, not busy.
        assertEquals(0, player.payloads.stream().filter(p -> p instanceof S2CCallState).map(p -> ((S2CCallState) p).state).reduce((x, y) -> y).orElse(-1));
        assertFalse(CallManager.isBusy(player.getUUID()));
        assertEquals(eve.getUUID(), CallManager.peerOf(bob.getUUID()));
        CallManager.end(bob.getUUID());
        assertNull(CallManager.peerOf(eve.getUUID()));
    }

    @Test
    void anUploadOfMoreThan64ChunksOrOneMebibyteIsDropped() {
        String key = PhoneData.dmKey(player.getUUID(), bob.getUUID());
        // Upload 1 announces 65 chunks, one over the 64-chunk limit. Upload 2 sends 53 full
        // chunks, which the test name says cross the byte limit. Upload 3 gives index 5 for an
        // upload of 3 chunks.
        send(new C2SImageChunk(key, 1L, 0, 65, new byte[10]));
        byte[] big = new byte[C2SImageChunk.CHUNK_SIZE];
        for (int i = 0; i < 53; i++) send(new C2SImageChunk(key, 2L, i, 53, big));
        send(new C2SImageChunk(key, 3L, 5, 3, new byte[10]));
        assertTrue(data().chat(key).isEmpty());
        assertTrue(bob.payloads.stream().noneMatch(p -> p instanceof S2CMessage));

        // 52 full chunks must fit within both limits, so this upload is the only one that becomes
        // a chat message.
        for (int i = 0; i < 52; i++) send(new C2SImageChunk(key, 4L, i, 52, big));
        assertEquals(1, data().chat(key).size());
    }

    @Test
    void aLitBombRunsItsRandomTimeThenExplodesInTheHand() {
        // The bomb goes into hotbar slot 0 and that slot is selected, so useItem on the main hand
        // lights it.
        player.getInventory().items.set(0, new ItemStack(ModItems.BOMBE.get()));
        player.getInventory().selected = 0;
        player.gameMode.useItem(player, player.serverLevel(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
        // Duree is stored in ticks on the item's custom data, while the config bounds are in
        // seconds, hence the factor 20. A minimum of 10 s allows no less than 200 ticks.
        int duree = player.getMainHandItem().getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getInt("Duree");
        assertTrue(duree >= BombeConfig.DUREE_MIN.get() * 20 && duree <= BombeConfig.DUREE_MAX.get() * 20, "" + duree);
        // Two ticks before the end the bomb must still be lit and the warning must have been sent.
        // Three more ticks pass the full time, and it explodes and empties the hand.
        host.tick(duree - 2);
        assertTrue(BombeItem.allumee(player.getMainHandItem()));
        assertTrue(player.received.stream().anyMatch(l -> l.contains("refiler la bombe")));
        host.tick(3);
        assertTrue(player.getMainHandItem().isEmpty());
        assertTrue(player.received.stream().anyMatch(l -> l.contains("BOUM")));
    }
}
