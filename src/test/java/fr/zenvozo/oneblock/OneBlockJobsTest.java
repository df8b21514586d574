/*
 * Runs the one-block game on a live server. Each test starts a server on its own temporary world,
 * places the mod's block item, then checks three things: the saved game state, the blocks in the
 * world, and the text lines the player received. Placing the item starts a game at that spot.
 * Breaking is cancelled and replaced by a newly drawn block, and meeting a level's quota moves on
 * with a filled chest. Commands switch the game, teleport, set and reset the level, a
 * once-a-second pass refills the spot and drives the boss bar, and everything must survive a
 * restart. start() must run before each test and stop() after it.
 */
package fr.zenvozo.oneblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

class OneBlockJobsTest {
    /**
     * The block is placed here; the teleport test expects the player at 0.5, 65, 0.5, the centre
     * of the top of this block.
     */
    static final BlockPos POS = new BlockPos(0, 64, 0);
    /**
     * One host is shared by all tests; only its server is started and stopped per test.
     */
    final Host host = Host.get();
    /**
     * JUnit gives each test a fresh world folder, so no saved state carries over between tests;
     * the restart test reuses the same folder to read its own save back.
     */
    @TempDir Path world;
    ServerPlayer player;
    ServerLevel level;

    @BeforeEach
    void start() {
        // The player and level belong to the server just started, so they are read after it and
        // again after any restart.
        host.startServer(world);
        player = host.player;
        level = player.serverLevel();
    }

    @AfterEach
    void stop() {
        // Stops only when a server is running.
        if (host.server != null) host.stopServer();
    }

    /**
     * Clicks the top face of pos with one block item; the assertions on data().pos show the game's
     * block ends up at pos itself.
     */
    void place(BlockPos pos) {
        // Slot 0 is read back as the main-hand item on the next line, so the selected hotbar slot
        // is taken to be 0.
        player.getInventory().items.set(0, new ItemStack(OneBlockMod.BLOC_ITEM.get()));
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(pos.getX(), pos.getY(), pos.getZ()), Direction.UP, pos, false));
    }

    /**
     * Looks the saved state up on the current server each call, so it stays right after a restart
     * where a kept reference would point at the old server's data.
     */
    OneBlockData data() { return OneBlockData.get(host.server); }

    /**
     * Substring match over every line sent to the player; titles and the boss bar arrive with tags
     * such as "[titre]" and "[barre]".
     */
    boolean received(String text) { return player.received.stream().anyMatch(l -> l.contains(text)); }

    @Test
    void placingTheBlockStartsTheGameAndASecondOneWarnsItsPlacer() {
        place(POS);
        assertTrue(data().actif);
        assertEquals(POS, data().pos);
        assertEquals(1, data().palier);
        assertTrue(level.getBlockState(POS).is(BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace("grass_block"))));
        assertTrue(received("[titre] ONE BLOCK"));
        assertTrue(received("ONE BLOCK lancé par Dev"));
        // 20 ticks is one second, the pace at which the bar text is refreshed; "0 / 15" shows
        // level 1 asks for 15 breaks.
        host.tick(20);
        assertTrue(received("[barre] One Block — Palier 1 · Plaines   0 / 15"));
        assertFalse(received("L'ancien One Block"));

        // A second placement moves the game to the new spot and warns the player who placed it.
        place(new BlockPos(0, 64, 10));
        assertTrue(received("L'ancien One Block est désactivé"));
        assertEquals(new BlockPos(0, 64, 10), data().pos);
    }

    @Test
    void breakingIsCancelledDropsTheBlockAndDrawsAnother() {
        place(POS);
        // destroyBlock returning false means the break was cancelled, yet the broken grass still
        // drops as an item and a new block takes its place.
        assertFalse(player.gameMode.destroyBlock(POS));
        assertFalse(level.getBlockState(POS).isAir());
        // The draw never repeats the previous block, so the next block cannot be grass_block
        // again.
        assertNotEquals("grass_block", data().dernier);
        assertEquals(1, data().cassages);
        assertEquals(1, data().total);
        assertTrue(level.getAllEntities().stream().anyMatch(e -> e instanceof ItemEntity i
                && i.getItem().getItem() == BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("grass_block"))));
    }

    @Test
    void theQuotaAnnouncesTheNextLevelWithAFilledChest() {
        place(POS);
        // 14 breaks already counted plus this one reach level 1's quota of 15, so this break moves
        // to level 2 and resets the count to 0.
        data().cassages = 14;
        player.gameMode.destroyBlock(POS);
        assertEquals(2, data().palier);
        assertEquals(0, data().cassages);
        assertTrue(received("★ PALIER 2 · Forêt ★"));
        // On a level change a chest takes the block's spot instead of a drawn block.
        assertTrue(level.getBlockState(POS).is(Blocks.CHEST));
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(POS);
        assertFalse(chest.isEmpty());
        // Each stack comes from the new level's chest list ("id" or "id*count").
        java.util.List<String> ids = java.util.Arrays.stream(Paliers.palier(2).coffre()).map(e -> e.split("\\*")[0]).toList();
        for (int i = 0; i < chest.getContainerSize(); i++) {
            ItemStack s = chest.getItem(i);
            // Only the registry path is compared, so the namespace is dropped from the item's key.
            if (!s.isEmpty()) assertTrue(ids.contains(BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()), s.toString());
        }
    }

    @Test
    void theLastLevelNeverEnds() {
        place(POS);
        // Level 10 is the last in the table; the command also works without a leading slash.
        host.command("oneblock palier 10");
        // Far beyond any quota: on the last level the count just grows, 5_000_000 becoming
        // 5_000_001, and the level stays at 10.
        data().cassages = 5_000_000;
        player.gameMode.destroyBlock(POS);
        assertEquals(10, data().palier);
        assertEquals(5_000_001, data().cassages);
    }

    @Test
    void commands() {
        // Before any placement there is no game and no saved position, so both status and "on"
        // only report that.
        host.command("/oneblock");
        assertTrue(received("Aucun One Block actif"));
        host.command("/oneblock on");
        assertTrue(received("Aucune position enregistrée"));

        place(POS);
        host.command("/oneblock");
        assertTrue(received("One Block en 0, 64, 0 — Palier 1 · Plaines (0/15), 0 blocs cassés au total."));
        host.command("/oneblock off");
        assertFalse(data().actif);
        // Once switched off the break is no longer cancelled, so destroyBlock returns true and the
        // spot is emptied; "on" then puts a block back at the saved position and keeps level 1.
        assertTrue(player.gameMode.destroyBlock(POS));
        host.command("/oneblock on");
        assertTrue(data().actif);
        assertFalse(level.getBlockState(POS).isAir());
        assertTrue(received("One Block réactivé au palier 1."));

        player.teleportTo(level, 500, 70, 500, 0, 0);
        host.command("/oneblock tp");
        // Teleport lands on top of the block's centre: x+0.5, y+1, z+0.5.
        assertEquals(new Vec3(0.5, 65, 0.5), player.position());

        host.command("/oneblock palier 4");
        assertEquals(4, data().palier);
        assertTrue(received("Palier 4 · Désert"));
        host.command("/oneblock reset");
        assertEquals(1, data().palier);
        host.command("/oneblock palier 11");
        // The integer argument's bound of 10 rejects 11 before the command runs, so the level
        // stays at 1 after the reset.
        assertTrue(received("Integer must not be more than 10, found 11"));
        assertEquals(1, data().palier);
    }

    @Test
    void everySecondAnEmptyOrLiquidSpotIsRefilledAndTheBarFollowsDistance() throws Exception {
        place(POS);
        // Emptying the spot, then flooding it, shows the once-a-second pass refills both air and
        // liquid.
        level.setBlock(POS, Blocks.AIR.defaultBlockState(), 3);
        host.tick(20);
        assertFalse(level.getBlockState(POS).isAir());
        level.setBlock(POS, BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace("water")).defaultBlockState(), 3);
        host.tick(20);
        assertFalse(level.getBlockState(POS).liquid());

        // The boss bar is a single private static field read by reflection, so every player of the
        // game shares it.
        var field = Logique.class.getDeclaredField("barre");
        field.setAccessible(true);
        ServerBossEvent bar = (ServerBossEvent) field.get(null);
        assertTrue(bar.getPlayers().contains(player));
        // 200 blocks away the player is taken off the bar on the next once-a-second pass.
        player.teleportTo(level, 200, 64, 0, 0, 0);
        host.tick(20);
        assertFalse(bar.getPlayers().contains(player));
    }

    @Test
    void theStateComesBackAfterARestart() {
        place(POS);
        host.command("/oneblock palier 3");
        // One break sets the total to 1 before the restart, and the reloaded state must keep it
        // alongside level 3.
        player.gameMode.destroyBlock(POS);
        host.stopServer();
        host.startServer(world);
        OneBlockData d = data();
        assertTrue(d.actif);
        assertEquals(POS, d.pos);
        assertEquals(3, d.palier);
        assertEquals(1, d.total);
        // The dimension is stored as a resource location string, so only its path is checked.
        assertEquals("overworld", ResourceLocation.parse(d.dim).getPath());
    }

    @Test
    void poserSaysWhetherTheBlockAskedForWasPlaced() {
        place(POS);
        OneBlockData d = data();
        // poser returns true when the requested block was placed, and records it as the last
        // block.
        assertTrue(Logique.poser(level, d, "diamond_ore"));
        assertEquals("diamond_ore", d.dernier);
        // A plant with nothing under it, and an unknown id, are refused: another block stands in their place.
        assertFalse(Logique.poser(level, d, "sugar_cane"));
        assertNotEquals("sugar_cane", d.dernier);
        assertFalse(level.getBlockState(POS).isAir());
        // Even when refused, the spot never ends up empty.
        assertFalse(Logique.poser(level, d, "no_such_block"));
        assertFalse(level.getBlockState(POS).isAir());
    }
}
