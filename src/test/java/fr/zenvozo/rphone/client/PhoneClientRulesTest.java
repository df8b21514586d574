/*
 * Drives the phone's client through a live server and checks its rules: how chat keys are built
 * and read back, how unread counts and notifications follow incoming messages, how image chunks
 * reassemble, how the map colour cache is saved and reloaded as a gzip file, and how default key
 * options are chosen and applied. Packets reach the client through Net.toPlayer and are handled
 * within one host tick, so each assertion sees the state after the client processed them. The
 * static collections of ClientPhone keep their entries from one test to the next, which is why a
 * test clears them before counting.
 */
package fr.zenvozo.rphone.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.zenvozo.rphone.net.Net;
import fr.zenvozo.rphone.net.S2CImageChunk;
import fr.zenvozo.rphone.net.S2CMessage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class PhoneClientRulesTest extends PhoneClientTestBase {
    /**
     * Sends a payload to the test player and runs one tick, so the client has handled it before
     * the caller asserts.
     */
    void send(net.minecraft.network.protocol.common.custom.CustomPacketPayload p) {
        Net.toPlayer(player, p);
        host.tick(1);
    }

    @Test
    void dmKeysAreSharedByBothSidesAndNameTheirPeer() {
        UUID me = player.getUUID();
        // These are two ids that the expected keys place on either side of the player's own id. In
        // both direct keys the lower id comes first, so both peers of a direct chat build the same
        // string.
        UUID low = new UUID(0L, 1L), high = new UUID(Long.MAX_VALUE, 0L);
        assertEquals("d:" + low + "_" + me, ClientPhone.dmKey(low));
        assertEquals("d:" + me + "_" + high, ClientPhone.dmKey(high));
        assertEquals(low, ClientPhone.peerOfKey(ClientPhone.dmKey(low)));
        // A love key names its peer as a direct key does, while a group key names none and counts
        // as a group.
        assertEquals(high, ClientPhone.peerOfKey(ClientPhone.loveKey(high)));
        assertNull(ClientPhone.peerOfKey(ClientPhone.groupKey(low)));
        assertTrue(ClientPhone.isGroup(ClientPhone.groupKey(low)));
        assertEquals("Groupe", ClientPhone.chatName(ClientPhone.groupKey(UUID.randomUUID())));
        // A direct key with the player on both sides has no other peer, so the chat name falls
        // back to "?".
        assertEquals("?", ClientPhone.chatName("d:" + me + "_" + me));
    }

    @Test
    void unreadCountsMessagesFromOthersOnlyAndReadingClearsThem() {
        UUID other = UUID.randomUUID();
        String group = ClientPhone.groupKey(UUID.randomUUID());
        // UNREAD and NOTIFICATIONS are static and keep entries from earlier tests, so they are
        // emptied before counting.
        ClientPhone.UNREAD.clear();
        ClientPhone.NOTIFICATIONS.clear();
        send(new S2CMessage(group, 1, other, "salut", 0, 0));
        // An empty text with a last argument of 7 is expected to surface as the "📷 Photo"
        // notification.
        send(new S2CMessage(group, 2, other, "", 0, 7));
        // The player's own message is stored but not counted, which gives 2 unread out of 3 stored
        // messages.
        send(new S2CMessage(group, 3, player.getUUID(), "moi", 0, 0));
        assertEquals(2, ClientPhone.UNREAD.get(group));
        assertEquals(2, ClientPhone.totalUnread());
        assertEquals(3, ClientPhone.CONVERSATIONS.get(group).size());
        assertTrue(ClientPhone.NOTIFICATIONS.stream().anyMatch(n -> n.text().equals("📷 Photo")));

        // The "talcraft" feed raises a TalcTweet notification but gets no entry in the unread
        // counts.
        send(new S2CMessage("talcraft", 4, other, "tweet", 0, 0));
        assertFalse(ClientPhone.UNREAD.containsKey("talcraft"));
        assertTrue(ClientPhone.NOTIFICATIONS.stream().anyMatch(n -> n.title().equals("TalcTweet")));

        // Marking the group read brings the total back to 0.
        ClientPhone.markRead(group);
        assertEquals(0, ClientPhone.totalUnread());
    }

    /**
     * Builds a PNG of w by h random pixels. The fixed seed keeps the bytes the same on every run,
     * and the noisy pixels compress poorly, so the file splits into three non-empty parts.
     */
    static byte[] png(int w, int h) throws Exception {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.util.Random r = new java.util.Random(1);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, r.nextInt());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    @Test
    void imageChunksAssembleInAnyOrderAndAWrongTotalStartsOver() throws Exception {
        byte[] png = png(40, 30);
        // The parts are cut at third and 2 * third, and the last part takes any remainder of the
        // division.
        int third = png.length / 3;
        byte[][] parts = {Arrays.copyOfRange(png, 0, third), Arrays.copyOfRange(png, third, 2 * third), Arrays.copyOfRange(png, 2 * third, png.length)};
        long id = 4242L;
        // Parts 2 and 0 of 3 arrive out of order, then part 1 claims a total of 2. The mismatch
        // drops what was gathered, and the next part 1 of 3 arrives alone, so no image exists yet.
        send(new S2CImageChunk(id, 2, 3, parts[2]));
        send(new S2CImageChunk(id, 0, 3, parts[0]));
        send(new S2CImageChunk(id, 1, 2, parts[1]));
        send(new S2CImageChunk(id, 1, 3, parts[1]));
        assertNull(ImageCache.get(id));
        // Sent again in the order 0, 2, 1, the three parts complete the image, which decodes at
        // its 40 by 30 size.
        send(new S2CImageChunk(id, 0, 3, parts[0]));
        send(new S2CImageChunk(id, 2, 3, parts[2]));
        send(new S2CImageChunk(id, 1, 3, parts[1]));
        ImageCache.Entry e = ImageCache.get(id);
        assertNotNull(e);
        assertEquals(40, e.width());
        assertEquals(30, e.height());
    }

    @Test
    void mapScanSavesChunksAsGzipPositionsAndColoursAndLoadsThemBack() throws Exception {
        // The stone block at (3, 70, 5) lies in chunk (0, 0). The wait lasts until that chunk's
        // colours count as fresh within a 60_000 age limit, and the stored value must then report
        // height 70.
        player.serverLevel().setBlock(new BlockPos(3, 70, 5), Blocks.STONE.defaultBlockState(), 3);
        until(() -> ChunkColorCache.isFresh(0, 0, 60_000));
        assertEquals(70, ChunkColorCache.heightY(ChunkColorCache.get(3, 5)));
        // The file is read only after the server stops, because the assertions expect the scan to
        // be on disk by then.
        host.stopServer();

        Path file = tmp.resolve("config/rphone/cartes/sp_world_minecraft_overworld.v2.bin");
        int[] chunk00 = null;
        // The expected layout inside the gzip stream is a count, then for each chunk its packed
        // position and 256 colour ints, with nothing after the last chunk.
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
            int n = in.readInt();
            assertTrue(n > 0);
            for (int i = 0; i < n; i++) {
                long pos = in.readLong();
                int[] colors = new int[256];
                for (int j = 0; j < 256; j++) colors[j] = in.readInt();
                if (pos == ChunkPos.asLong(0, 0)) chunk00 = colors;
            }
            assertEquals(-1, in.read());
        }
        assertNotNull(chunk00);
        // Colours are indexed z * 16 + x, so block (3, 5) is entry 5 << 4 | 3 = 83.
        assertEquals(70, ChunkColorCache.heightY(chunk00[5 << 4 | 3]));

        // Replaces the file with a single chunk at (100, 100), far from the player, whose first
        // entry is set, so its value after a restart can come from the file.
        int[] far = new int[256];
        far[0] = 0x41ABCDEF;
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
            out.writeInt(1);
            out.writeLong(ChunkPos.asLong(100, 100));
            for (int c : far) out.writeInt(c);
        }
        host.startServer(tmp.resolve("world"));
        player = host.player;
        // Block (1600, 1600) is entry 0 of chunk (100, 100), since 1600 / 16 = 100 with remainder
        // 0.
        until(() -> ChunkColorCache.get(1600, 1600) != 0);
        assertEquals(0x41ABCDEF, ChunkColorCache.get(1600, 1600));
        // color() returns the stored value with its top byte set to 0xFF, so 0x41ABCDEF becomes
        // 0xFFABCDEF.
        assertEquals(0xFFABCDEF, ChunkColorCache.color(ChunkColorCache.get(1600, 1600)));
    }

    @Test
    void defaultOptionsPreferThePlayersFileAndApplyOnceAtStartup() throws Exception {
        Path config = Files.createDirectories(mc.gameDirectory.toPath().resolve("config"));
        // A general file binds the call key to 7, and a file for the player named Dev binds it to
        // 8. The player's own file is expected to win.
        Files.writeString(config.resolve("rphone-default-options.txt"), "key_key.rphone.call:key.keyboard.7\n");
        Files.writeString(config.resolve("rphone-default-options-Dev.txt"), "key_key.rphone.call:key.keyboard.8\n");
        try {
            assertTrue(DefaultOptions.available());
            // Removing the marker lets applyOnceAtStartup run as on a first start, after which the
            // marker must contain applied=true.
            Files.deleteIfExists(config.resolve("rphone-options-applied.txt"));
            DefaultOptions.applyOnceAtStartup();
            assertEquals(org.lwjgl.glfw.GLFW.GLFW_KEY_8, ClientEvents.CALL_KEY.getKey().getValue());
            assertTrue(Files.readString(config.resolve("rphone-options-applied.txt")).contains("applied=true"));

            Files.delete(config.resolve("rphone-default-options-Dev.txt"));
            // With the marker present, a second startup call changes nothing: the key stays on 8
            // even though the Dev file is gone.
            DefaultOptions.applyOnceAtStartup();
            assertEquals(org.lwjgl.glfw.GLFW.GLFW_KEY_8, ClientEvents.CALL_KEY.getKey().getValue());
            // applyNow applies the options whatever the marker says, and with only the general
            // file left it sets the key to 7.
            assertTrue(DefaultOptions.applyNow(mc));
            assertEquals(org.lwjgl.glfw.GLFW.GLFW_KEY_7, ClientEvents.CALL_KEY.getKey().getValue());
        } finally {
            // Restores the default call key so the binding does not carry over into later tests.
            ClientEvents.CALL_KEY.setKey(ClientEvents.CALL_KEY.getDefaultKey());
        }
    }
}
