/*
 * Drives the prop-hunt disguise end to end with a running server and client, one fresh world per
 * test. Setup waits six ticks, then puts the wand in slot 0. Tests use it through server game-mode
 * calls or through client keys and clicks. Each check reads the server map Disguises.SERVER, the
 * client copy Disguises.CLIENT, the chat lines the player got, the sounds the level played, the
 * bounding boxes and the camera entity. The server is stopped after every test, and several tests
 * join a second player with join to check what other players see or receive.
 */
package fr.zenvozo.prophunt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import fr.zenvozo.prophunt.client.PropHud;
import fr.zenvozo.prophunt.net.C2STaunt;
import fr.zenvozo.prophunt.server.DisguiseService;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import standin.Client;
import standin.Host;

class PropHuntJobsTest {
    /**
     * The same instance as HOST; static fields are set before any instance, so the later
     * declaration is already set.
     */
    final Host host = HOST;
    final Minecraft mc = Minecraft.getInstance();
    @TempDir Path world;
    ServerPlayer player;
    ServerLevel level;

    @BeforeEach
    void start() {
        host.startServer(world);
        player = host.player;
        level = player.serverLevel();
        host.tick(6); // rphone empties the inventory of a first join, 5 ticks in
        // The wand is given after the six ticks so the emptying does not remove it; slot 0 is the
        // selected hotbar slot, so the wand is the main-hand item.
        player.getInventory().items.set(0, new ItemStack(PropHunt.WAND.get()));
    }

    @AfterEach
    void stop() {
        if (host.server != null) host.stopServer();
    }

    static final Host HOST = Host.get();
    /**
     * A plain item with no block form, used for item disguises.
     */
    static final net.minecraft.world.item.Item DIAMOND = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("diamond"));

    static Block block(String id) { return BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace(id)); }

    /**
     * Right-clicks the top face at the block's centre as the server would, then ticks once before
     * the checks.
     */
    void wandOn(BlockPos pos) {
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        host.tick(1);
    }

    void wandInAir() {
        // A right-click with nothing targeted.
        player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
        host.tick(1);
    }

    /**
     * Substring match over every line received, so a fixed prefix matches whatever text follows
     * it.
     */
    boolean received(String text) { return player.received.stream().anyMatch(l -> l.contains(text)); }

    /**
     * Null while the player is not disguised.
     */
    Disguise disguise() { return Disguises.SERVER.get(player.getUUID()); }

    /** The client's player standing still on the ground for the given ticks. */
    void standStill(int ticks) {
        for (int i = 0; i < ticks; i++) {
            mc.player.setOnGround(true);
            host.tick(1);
        }
    }

    @Test
    void wandOnABlockDisguisesAsItWithItsShapeAndBothSidesFollow() {
        BlockPos sign = new BlockPos(3, 65, 0);
        // A waterlogged sign, to check that the disguise drops the water.
        level.setBlock(sign, block("oak_sign").defaultBlockState().setValue(BlockStateProperties.WATERLOGGED, true), 3);
        wandOn(sign);

        Disguise d = disguise();
        assertNotNull(d);
        assertEquals(block("oak_sign"), d.state().getBlock());
        assertFalse(d.state().getValue(BlockStateProperties.WATERLOGGED));
        // The sign's shape gives a prop 0.5 wide and 1.0 high, with eyes at 0.85.
        assertEquals(0.5f, d.width(), 1e-6);
        assertEquals(1.0f, d.height(), 1e-6);
        assertTrue(player.isInvisible());
        assertTrue(received("[action] Tu es déguisé en "));
        // Clients hold it, and the box and eyes follow on both sides.
        assertEquals(d, Disguises.CLIENT.get(player.getUUID()));
        // Both the server player and the client player must have the resized box.
        for (var p : List.of(player, mc.player)) {
            assertEquals(0.5f, p.getBbWidth(), 1e-6);
            assertEquals(1.0f, p.getBbHeight(), 1e-6);
            assertEquals(0.85f, p.getEyeHeight(), 1e-6);
        }
    }

    @Test
    void wandClickedOnABlockWithItsOwnUseDisguisesInsteadOfOpeningIt() {
        BlockPos pos = new BlockPos(3, 65, 0);
        // A block from another mod that has its own use, clicked through the client's game mode as
        // a real click would be.
        level.setBlock(pos, fr.zenvozo.holoyoan.Registre.PROJECTEUR.get().defaultBlockState(), 3);
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        host.tick(1);
        assertEquals(fr.zenvozo.holoyoan.Registre.PROJECTEUR.get(), disguise().state().getBlock());
        // No screen opened, so the block's own use did not run.
        assertNull(mc.screen);
    }

    @Test
    void aDoorIsOnePropFromItsLowerHalfAndAirWaterOrNoRoomAreRefused() {
        BlockPos low = new BlockPos(3, 65, 0);
        BlockState door = block("oak_door").defaultBlockState();
        // Both halves of a door are placed so that aiming at the upper half can resolve to the
        // lower one.
        level.setBlock(low, door.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER), 3);
        level.setBlock(low.above(), door.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER), 3);
        wandOn(low.above());
        assertEquals(DoubleBlockHalf.LOWER, disguise().state().getValue(BlockStateProperties.DOUBLE_BLOCK_HALF));
        // The door's size is clamped to the maximum in both directions, and the upper half is kept
        // for drawing.
        assertEquals(Disguise.MAX_WIDTH, disguise().width(), 1e-6);
        assertEquals(Disguise.MAX_HEIGHT, disguise().height(), 1e-6);
        assertNotNull(disguise().upperHalf());

        // Sneaking with the wand in the air turns the player back, so the refusals below start
        // from no disguise.
        player.setShiftKeyDown(true);
        wandInAir();
        player.setShiftKeyDown(false);
        // (5, 65, 5) is air just above the floor, so the first attempt is refused; the water
        // placed there refuses the second, hence two messages.
        wandOn(new BlockPos(5, 65, 5));
        level.setBlock(new BlockPos(5, 65, 5), block("water").defaultBlockState(), 3);
        wandOn(new BlockPos(5, 65, 5));
        assertEquals(2, player.received.stream().filter(l -> l.contains("Impossible de se déguiser en ça")).count());
        assertNull(disguise());

        // A ceiling 1.5 blocks up: the door's 1.8 does not fit.
        level.setBlock(new BlockPos(0, 66, 0), Blocks.STONE.defaultBlockState(), 3);
        player.moveTo(0.5, 64.5, 0.5, 0, 0);
        // The door's lower half is still at low, but with the stone above the player there is no
        // room for its height.
        wandOn(low);
        assertTrue(received("Pas assez de place ici pour cet objet"));
        assertNull(disguise());
    }

    @Test
    void wandInTheAirTakesTheOtherHandsItemOrGivesTheHint() {
        // No target and an empty off hand give only the hint.
        wandInAir();
        assertTrue(received("[action] Vise un objet posé, ou tiens un objet dans l'autre main"));
        assertNull(disguise());

        // Five diamonds in the off hand give an item disguise of a single diamond, 0.4 high.
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(DIAMOND, 5));
        wandInAir();
        assertFalse(disguise().isBlock());
        assertEquals(DIAMOND, disguise().item().getItem());
        assertEquals(1, disguise().item().getCount());
        assertEquals(0.4f, disguise().height(), 1e-6);

        // A block item is its block, with its block-entity data (inventories stripped).
        ItemStack chest = new ItemStack(Blocks.CHEST);
        CompoundTag data = new CompoundTag();
        data.putString("CustomName", "Coffre");
        data.put("Items", new ListTag());
        chest.set(DataComponents.BLOCK_ENTITY_DATA, CustomData.of(data));
        player.setItemInHand(InteractionHand.OFF_HAND, chest);
        wandInAir();
        assertEquals(Blocks.CHEST, disguise().state().getBlock());
        assertEquals("Coffre", disguise().blockData().getString("CustomName"));
        assertFalse(disguise().blockData().contains("Items"));
        // ... and the client got the same data.
        assertEquals(disguise().blockData(), Disguises.CLIENT.get(player.getUUID()).blockData());
    }

    @Test
    void wandOnAMobDisguisesAsItsPickSizedFromItsBoxButNotOnAPlayer() {
        // A mob is disguised as as its spawn egg, with its own box width and height.
        Mob pig = (Mob) BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.withDefaultNamespace("pig")).create(level);
        pig.moveTo(2, 65, 0, 0, 0);
        level.addFreshEntity(pig);
        player.interactOn(pig, InteractionHand.MAIN_HAND);
        assertEquals("pig_spawn_egg", BuiltInRegistries.ITEM.getKey(disguise().item().getItem()).getPath());
        assertEquals(pig.getBbWidth(), disguise().width(), 1e-6);
        assertEquals(pig.getBbHeight(), disguise().height(), 1e-6);

        // Interacting with another player leaves the current disguise untouched.
        ServerPlayer other = join("Bob");
        Disguise before = disguise();
        player.interactOn(other, InteractionHand.MAIN_HAND);
        assertEquals(before, disguise());
    }

    ServerPlayer join(String name) {
        // nameUUIDFromBytes gives the same UUID for the same name, and the player is added to the
        // server at (4.5, 65, 4.5) through the player list.
        ServerPlayer p = new ServerPlayer(host.server, level, new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        p.moveTo(4.5, 65, 4.5, 0, 0);
        host.server.getPlayerList().placeNewPlayer(p);
        return p;
    }

    @Test
    void sneakAndWandTurnsBackStandingCrouchingOrSwimmingAsTheRoomAllows() {
        // Disguised, then turned back with sneak: no disguise on either side, standing pose and
        // full 1.8 height.
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(DIAMOND));
        wandInAir();
        player.setShiftKeyDown(true);
        wandInAir();
        assertNull(disguise());
        assertNull(Disguises.CLIENT.get(player.getUUID()));
        assertEquals(Pose.STANDING, player.getPose());
        assertTrue(received("Tu es redevenu toi-même"));
        assertEquals(1.8f, player.getBbHeight(), 1e-6);

        // Under a ceiling one block up: only crawling fits.
        player.setShiftKeyDown(false);
        wandInAir();
        level.setBlock(new BlockPos(0, 66, 0), Blocks.STONE.defaultBlockState(), 3);
        player.setShiftKeyDown(true);
        wandInAir();
        assertEquals(Pose.SWIMMING, player.getPose());

        // Walled in: no room at all, the disguise stays.
        player.setShiftKeyDown(false);
        wandInAir();
        level.setBlock(new BlockPos(0, 65, 0), Blocks.STONE.defaultBlockState(), 3);
        player.setShiftKeyDown(true);
        wandInAir();
        assertTrue(received("Pas assez de place pour redevenir toi-même"));
        assertNotNull(disguise());
    }

    @Test
    void aPlayerLoggingInLaterReceivesEveryDisguise() {
        // Bob disguises through the same wand path, and the client has his disguise before the
        // relog.
        ServerPlayer bob = join("Bob");
        bob.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(DIAMOND));
        bob.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PropHunt.WAND.get()));
        bob.gameMode.useItem(bob, level, bob.getMainHandItem(), InteractionHand.MAIN_HAND);
        host.tick(1);
        assertNotNull(Disguises.CLIENT.get(bob.getUUID()));

        // Relogging empties the client map; one tick later the client holds Bob's disguise again,
        // with the same item.
        host.relog();
        assertTrue(Disguises.CLIENT.isEmpty());
        host.tick(1);
        Disguise seen = Disguises.CLIENT.get(bob.getUUID());
        assertTrue(ItemStack.matches(Disguises.SERVER.get(bob.getUUID()).item(), seen.item()));
        assertEquals(0.4f, seen.width(), 1e-6);
    }

    @Test
    void stepAndFallSoundsOfADisguisedPlayerAreSilenced() {
        // Sounds played before the disguise are cleared below, so only the three played while
        // disguised count.
        player.playSound(SoundEvents.STONE_STEP, 1, 1);
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(DIAMOND));
        wandInAir();
        level.playedSounds.clear();
        player.playSound(SoundEvents.STONE_STEP, 1, 1);
        player.playSound(SoundEvents.STONE_FALL, 1, 1);
        player.playSound(SoundEvents.PLAYER_HURT, 1, 1);
        // Of step, fall and hurt, only the hurt sound is played.
        assertEquals(List.of(SoundEvents.PLAYER_HURT), level.playedSounds);
    }

    @Test
    void rKeyRotatesByTheStepAndShiftReverses() {
        BlockPos sign = new BlockPos(3, 65, 0);
        level.setBlock(sign, block("oak_sign").defaultBlockState(), 3);
        wandOn(sign);
        // R turns the sign by its 22.5-degree step, on the server and on the client.
        Client.pressKey(GLFW.GLFW_KEY_R);
        host.tick(2);
        assertEquals(22.5f, disguise().rotation(), 1e-6);
        assertEquals(22.5f, Disguises.CLIENT.get(player.getUUID()).rotation(), 1e-6);
        // With shift held, two presses go back 45 degrees from 22.5, to -22.5, which wraps to
        // 337.5.
        Client.keyDown(GLFW.GLFW_KEY_LEFT_SHIFT, 0);
        Client.pressKey(GLFW.GLFW_KEY_R);
        Client.pressKey(GLFW.GLFW_KEY_R);
        host.tick(2);
        Client.keyUp(GLFW.GLFW_KEY_LEFT_SHIFT, 0);
        assertEquals(337.5f, disguise().rotation(), 1e-6);
    }

    @Test
    void gKeyTauntsWithAClientAndAServerCooldown() {
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(DIAMOND));
        wandInAir();
        level.playedSounds.clear();
        // One taunt plays exactly one sound, from one of the accepted sound families.
        Client.pressKey(GLFW.GLFW_KEY_G);
        host.tick(2);
        assertEquals(1, level.playedSounds.size());
        assertTrue(level.playedSounds.get(0).getLocation().getPath().contains("ambient")
                || level.playedSounds.get(0).getLocation().getPath().contains("note_block")
                || level.playedSounds.get(0).getLocation().getPath().contains("howl")
                || level.playedSounds.get(0).getLocation().getPath().contains("screech"));
        // A second press inside the cooldown gives the remaining time instead of a sound.
        Client.pressKey(GLFW.GLFW_KEY_G);
        host.tick(1);
        assertTrue(received("[action] Son disponible dans 10 s"));
        // While the cooldown bar shows, the HUD is drawn above the hotbar and the XP bar is hidden.
        List<ResourceLocation> drawn = standin.ClientRender.renderFrame();
        assertTrue(drawn.contains(PropHunt.id("prophunt_hud")));
        assertEquals(drawn.indexOf(net.neoforged.neoforge.client.gui.VanillaGuiLayers.HOTBAR) + 1, drawn.indexOf(PropHunt.id("prophunt_hud")));
        assertFalse(drawn.contains(net.neoforged.neoforge.client.gui.VanillaGuiLayers.EXPERIENCE_BAR));
        // The server keeps its own cooldown, whatever the client sends.
        PacketDistributor.sendToServer(new C2STaunt());
        host.tick(2);
        assertEquals(1, level.playedSounds.size());
    }

    @Test
    void standingStillFreezesTheCentredPropWithAColliderAndMovingUnfreezes() {
        // The player starts off the block centre, at x 0.3 and z 0.8.
        player.moveTo(0.3, 65, 0.8, 0, 0);
        level.setBlock(new BlockPos(3, 65, 0), Blocks.STONE.defaultBlockState(), 3);
        wandOn(new BlockPos(3, 65, 0));
        // 60 still ticks are not enough but 70 are, so the freeze comes somewhere between them.
        standStill(60);
        assertFalse(DisguiseService.isFrozen(player.getUUID()));
        standStill(10);
        assertTrue(DisguiseService.isFrozen(player.getUUID()));
        // Freezing moves the player to the block centre, 0.5 on x and z.
        assertEquals(0.5, player.getX(), 1e-9);
        assertEquals(0.5, player.getZ(), 1e-9);
        // The frozen stone prop gets a 1.0-wide collider entity placed at the centred position.
        PropCollider box = (PropCollider) level.getAllEntities().stream().filter(e -> e instanceof PropCollider).findFirst().orElseThrow();
        assertEquals(1.0f, box.getBbWidth(), 1e-6);
        assertEquals(new Vec3(0.5, 65, 0.5), box.position());

        // Frozen, the prop can still turn back into itself: its own collider does not take its room.
        player.setShiftKeyDown(true);
        wandInAir();
        assertNull(disguise());
        assertTrue(box.isRemoved());
        player.setShiftKeyDown(false);

        // Frozen again after 70 still ticks; holding W for two ticks unfreezes.
        wandOn(new BlockPos(3, 65, 0));
        standStill(70);
        assertTrue(DisguiseService.isFrozen(player.getUUID()));
        Client.keyDown(GLFW.GLFW_KEY_W, 0);
        host.tick(2);
        Client.keyUp(GLFW.GLFW_KEY_W, 0);
        assertFalse(DisguiseService.isFrozen(player.getUUID()));
    }

    @Test
    void frozenClicksLookForOtherPlayers() {
        level.setBlock(new BlockPos(3, 65, 0), Blocks.STONE.defaultBlockState(), 3);
        wandOn(new BlockPos(3, 65, 0));
        standStill(70);
        // Alone, an attack click while frozen gives the message and the camera stays on the
        // player.
        Client.click(0, 0);
        host.tick(1);
        assertTrue(received("[action] Personne à regarder autour de toi"));
        assertEquals(mc.player, mc.getCameraEntity());

        // Attack looks from the next player's eyes, use goes back (at most one change every 250 ms).
        ServerPlayer bob = join("Bob");
        // 260 ms is past the 250 ms between camera changes.
        sleep(260);
        Client.click(0, 0);
        host.tick(1);
        // The camera becomes a marker at Bob's eyes: his feet y plus his eye height.
        assertTrue(mc.getCameraEntity() instanceof net.minecraft.world.entity.Marker);
        assertEquals(bob.getY() + bob.getEyeHeight(), mc.getCameraEntity().getY(), 1e-6);
        assertEquals(bob.getX(), mc.getCameraEntity().getX(), 1e-6);
        // A use click inside the 250 ms window leaves the camera on the marker; after another 260
        // ms it goes back to the player.
        Client.click(0, 0, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        host.tick(1);
        assertTrue(mc.getCameraEntity() instanceof net.minecraft.world.entity.Marker);
        sleep(260);
        Client.click(0, 0, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        host.tick(1);
        assertEquals(mc.player, mc.getCameraEntity());
        // Nothing was attacked or used meanwhile: the disguise is still there.
        assertNotNull(disguise());
    }

    /**
     * Wraps the checked InterruptedException in an unchecked one, so tests need no throws clause.
     */
    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void propsCannotSprintAndAForcedCrouchIsUndone() {
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(DIAMOND));
        wandInAir();
        LocalPlayer lp = mc.player;
        // The sprint key is held and sprint and crouch are forced on the client player; after one
        // tick neither holds and the key reads as up.
        Client.keyDown(GLFW.GLFW_KEY_LEFT_CONTROL, 0);
        lp.setSprinting(true);
        lp.setPose(Pose.CROUCHING);
        host.tick(1);
        Client.keyUp(GLFW.GLFW_KEY_LEFT_CONTROL, 0);
        assertFalse(lp.isSprinting());
        assertFalse(mc.options.keySprint.isDown());
        assertEquals(Pose.STANDING, lp.getPose());
    }

    @Test
    void interfaceCommandTogglesTheHud() {
        // The same command toggles the static hidden flag of PropHud, with a message each way.
        host.command("/prophunt interface");
        assertTrue(PropHud.hidden);
        assertTrue(received("Interface Prop Hunt cachée (retape la commande pour la remettre)"));
        host.command("/prophunt interface");
        assertFalse(PropHud.hidden);
        assertTrue(received("Interface Prop Hunt affichée"));
    }

    @Test
    void deathLogoutAndServerStopClearTheDisguises() {
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(DIAMOND));
        wandInAir();
        // Death clears the disguise.
        player.die(new DamageSource(null));
        assertNull(disguise());

        ServerPlayer bob = join("Bob");
        // Both players are disguised directly through the service; the relog then clears only the
        // host player's disguise, and Bob's stays.
        DisguiseService.disguiseAsItem(bob, new ItemStack(DIAMOND));
        DisguiseService.disguiseAsItem(player, new ItemStack(DIAMOND));
        host.tick(1);
        host.relog();
        assertNull(Disguises.SERVER.get(player.getUUID()));
        assertNotNull(Disguises.SERVER.get(bob.getUUID()));
        // Stopping the server empties both maps.
        host.stopServer();
        assertTrue(Disguises.SERVER.isEmpty());
        assertTrue(Disguises.CLIENT.isEmpty());
    }

    @Test
    void aDimensionChangeSendsTheDisguiseAgain() {
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(DIAMOND));
        wandInAir();
        host.tick(1);
        // The client copy is cleared by hand, then a dimension change event (here overworld to
        // overworld) must bring it back within a tick.
        Disguises.CLIENT.clear();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, Level.OVERWORLD, Level.OVERWORLD));
        host.tick(1);
        assertNotNull(Disguises.CLIENT.get(player.getUUID()));
    }

    @Test
    void anRPhonePlushBlockMakesAPlushThatNeitherTurnsNorFreezes() {
        // A plush block from rphone gives a plush disguise on both sides.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("rphone", "plush_talcado");
        BlockPos pos = new BlockPos(3, 65, 0);
        level.setBlock(pos, BuiltInRegistries.BLOCK.get(id).defaultBlockState(), 3);
        wandOn(pos);
        assertTrue(disguise().plush());
        assertTrue(Disguises.CLIENT.get(player.getUUID()).plush());
        // R does not turn a plush, and 70 still ticks do not freeze it.
        Client.pressKey(GLFW.GLFW_KEY_R);
        standStill(70);
        assertEquals(0f, disguise().rotation());
        assertFalse(DisguiseService.isFrozen(player.getUUID()));
    }
}
