/*
 * Exercises the dog Raoull, its droppings and its stains on a live server with a client attached.
 * It covers registrations, the summoning item, throwing and placing droppings, how long stains
 * last and how water washes them, following, fetching, petting, orders sent by packet, chat or the
 * orders screen, keys, rendering and the microphone. Each test starts a new world in its own
 * temporary directory and lays a 25 by 25 stone floor at y 64, so entities stand at y 65. Helpers
 * spawn an owned dog, send orders, and tick until a condition holds, failing with a message if it
 * never does.
 */
package fr.zenvozo.rphone.raoull;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import fr.zenvozo.rphone.RpClientConfig;
import fr.zenvozo.rphone.RpConfig;
import fr.zenvozo.rphone.net.C2SRaoullOrdre;
import fr.zenvozo.rphone.net.Net;
import fr.zenvozo.rphone.raoull.client.EcranOrdresRaoull;
import fr.zenvozo.rphone.raoull.client.SplashEcran;
import fr.zenvozo.rphone.raoull.client.VoixRaoull;
import io.netty.buffer.Unpooled;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import standin.Client;
import standin.Host;

class RaoullJobsTest {
    final Host host = Host.get();
    @TempDir Path world;
    ServerPlayer player;
    ServerLevel level;

    @BeforeEach
    void start() {
        host.startServer(world);
        player = host.player;
        level = player.serverLevel();
        // The floor runs from -12 to 12 on x and z at y 64. Its top face is y 65, where the tests
        // place dogs, mobs and droppings.
        for (int x = -12; x <= 12; x++) for (int z = -12; z <= 12; z++) level.setBlock(new BlockPos(x, 64, z), Blocks.STONE.defaultBlockState(), 3);
    }

    @AfterEach
    void stop() {
        if (host.server != null) host.stopServer();
    }

    /**
     * Looks for the text anywhere inside the chat lines the server sent to the player.
     */
    boolean received(String text) { return player.received.stream().anyMatch(l -> l.contains(text)); }

    /**
     * A box 600 blocks wide, from y -64 to 320, covers every place where the tests put entities.
     */
    List<RaoullEntity> dogs() { return level.getEntitiesOfClass(RaoullEntity.class, new AABB(-300, -64, -300, 300, 320, 300)); }

    <T> List<T> all(Class<T> c) { return level.getEntitiesOfClass((Class) c, new AABB(-300, -64, -300, 300, 320, 300)); }

    /**
     * Spawns a dog owned by the player on the floor at (x, 65, z). The dog is adopted before it is
     * added to the level, so it has its owner from the start.
     */
    RaoullEntity dog(double x, double z) {
        RaoullEntity r = Raoull.ENTITE.get().create(level);
        r.adopter(player);
        r.moveTo(x, 65, z, 0, 0);
        level.addFreshEntity(r);
        return r;
    }

    LivingEntity mob(String id) {
        // Looks up a vanilla entity type by its plain id, such as "pig" or "zombie", and creates
        // it without adding it to the level.
        return (LivingEntity) BuiltInRegistries.ENTITY_TYPE.get(net.minecraft.resources.ResourceLocation.withDefaultNamespace(id)).create(level);
    }

    /**
     * Runs the server-side use of the stack, held in the main hand, as a right-click with it
     * would.
     */
    void use(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.gameMode.useItem(player, level, stack, InteractionHand.MAIN_HAND);
    }

    /**
     * Sends the orders as a client packet, and two ticks let the server receive them and start
     * them.
     */
    void order(Ordre... o) {
        Net.toServer(new C2SRaoullOrdre(false, List.of(o)));
        host.tick(2);
    }

    /**
     * Ticks at most max times, stopping early once done holds, then fails if it still does not.
     */
    void tickUntil(int max, java.util.function.BooleanSupplier done) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) host.tick(1);
        assertTrue(done.getAsBoolean(), "not reached in " + max + " ticks");
    }

    @Test
    void theDogItsStainsAndDroppingsTheTwoItemsAndTheDogsAttributesAreRegistered() {
        assertEquals("rphone:raoull", BuiltInRegistries.ENTITY_TYPE.getKey(Raoull.ENTITE.get()).toString());
        assertEquals("rphone:raoull_tache", BuiltInRegistries.ENTITY_TYPE.getKey(Raoull.TACHE.get()).toString());
        assertEquals("rphone:crotte", BuiltInRegistries.ENTITY_TYPE.getKey(Raoull.CROTTE_ENTITE.get()).toString());
        // Registry ids, stack sizes and the dog's base attributes are read from the registries and
        // from a freshly spawned dog.
        assertEquals(1, Raoull.OBJET.get().getDefaultMaxStackSize());
        assertEquals(16, Raoull.CROTTE.get().getDefaultMaxStackSize());
        RaoullEntity r = dog(0.5, 0.5);
        assertEquals(20.0, r.getMaxHealth(), 1e-6);
        assertEquals(0.32, r.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        assertEquals(6.0, r.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
    }

    @Test
    void theRaoullItemMakesYourDogTheFirstTimeThenBringsItBack() {
        ItemStack item = new ItemStack(Raoull.OBJET.get());
        use(item);
        List<RaoullEntity> d = dogs();
        assertEquals(1, d.size());
        RaoullEntity r = d.get(0);
        assertEquals(player.getUUID(), r.getOwnerUUID());
        assertEquals("Raoull", r.getCustomName().getString());
        // The first use spawns the dog at (0.5, 65, 2.5). The second use below, after the
        // teleport, shows the same offset of two blocks along +z from the player.
        assertEquals(0, r.position().distanceTo(new Vec3(0.5, 65, 2.5)), 1e-9);

        // With the player far away and the dog sitting, a second use brings back the same dog,
        // makes it stand, and leaves the item in hand.
        player.teleportTo(level, 100.5, 65, 100.5, 0, 0);
        r.setOrderedToSit(true);
        use(item);
        assertEquals(List.of(r), dogs());
        assertEquals(0, r.position().distanceTo(new Vec3(100.5, 65, 102.5)), 1e-9);
        assertFalse(r.isOrderedToSit());
        assertEquals(1, item.getCount());
    }

    @Test
    void aThrownDroppingHurtsAndSticksAStainTheFaceSplashesTheScreenABlockKeepsAStain() {
        LivingEntity pig = mob("pig");
        pig.moveTo(0.5, 65, 3.5, 180, 0);
        level.addFreshEntity(pig);
        // A pitch of 15 aims the throw downward, toward the pig three blocks ahead.
        player.setXRot(15);
        use(new ItemStack(Raoull.CROTTE.get(), 16));
        // Throwing uses one dropping out of the stack of 16.
        assertEquals(15, player.getMainHandItem().getCount());
        tickUntil(40, () -> all(CrotteEntity.class).isEmpty());
        // The hit costs the pig exactly 1 health and leaves a stain whose carrier is the pig.
        assertEquals(pig.getMaxHealth() - 1, pig.getHealth(), 1e-6);
        TacheEntity collee = all(TacheEntity.class).get(0);
        assertEquals(pig.getId(), collee.porteur());
        pig.moveTo(5.5, 65, 3.5, 0, 0);
        host.tick(1);
        // The stain follows its carrier: its x minus its offset equals the pig's new x of 5.5.
        assertEquals(5.5, collee.getX() - collee.decal().x, 1e-6);
        pig.discard();
        host.tick(1);
        // Discarding the carrier removes the stain on the next tick.
        assertTrue(collee.isRemoved());

        // en pleine figure : l'éclaboussure arrive à l'écran du joueur visé
        assertFalse(SplashEcran.actif());
        // A dropping thrown on a pig's behalf flies from z 4.5 toward -z at the player's eye
        // height. It hits the player's face, and the splash shows on the client.
        CrotteEntity c = new CrotteEntity(level, mob("pig"));
        c.moveTo(0.5, player.getEyeY(), 4.5, 0, 0);
        c.shoot(0, 0, -1, 1.3F, 0);
        level.addFreshEntity(c);
        host.tick(10);
        assertTrue(SplashEcran.actif());

        // un mur : la tache reste collée à la face touchée
        level.setBlock(new BlockPos(0, 66, 4), Blocks.STONE.defaultBlockState(), 3);
        // With the stone at (0, 66, 4) ahead and a level aim, the dropping hits the block's north
        // face, the face toward -z.
        player.setXRot(0);
        use(new ItemStack(Raoull.CROTTE.get()));
        tickUntil(40, () -> all(CrotteEntity.class).isEmpty());
        assertTrue(all(TacheEntity.class).stream().anyMatch(t -> t.face() == Direction.NORTH));
    }

    @Test
    void aPlacedDroppingFallsCanBePickedUpAndExpires() {
        // Placed at y 67, the dropping falls within 30 ticks onto the floor top at y 65.
        CrotteEntity c = CrotteEntity.poser(level, new Vec3(2.5, 67, 2.5));
        host.tick(30);
        assertEquals(65.0, c.getY(), 1e-6);
        // Right-clicking it picks it up into the inventory.
        assertEquals(InteractionResult.CONSUME, player.interactOn(c, InteractionHand.MAIN_HAND));
        assertTrue(c.isRemoved());
        assertTrue(player.getInventory().contains(new ItemStack(Raoull.CROTTE.get())));

        CrotteEntity d = CrotteEntity.poser(level, new Vec3(2.5, 65, 2.5));
        // A placed dropping is still there after 1200 ticks and gone two ticks later.
        host.tick(1200);
        assertFalse(d.isRemoved());
        host.tick(2);
        assertTrue(d.isRemoved());
    }

    @Test
    void stainsLieOnTheFloorAndWallsFollowTrailsAndExpire() {
        // Asked at y 66.2, a floor stain settles at y 65.01, just above the floor top.
        TacheEntity sol = TacheEntity.poser(level, new Vec3(1.5, 66.2, 1.5), 66.2, TacheEntity.PIPI, 0.6F);
        assertEquals(65.01, sol.getY(), 1e-6);
        // A stain on the east face of the block that ends at x 3 sits at x 3.015.
        TacheEntity mur = TacheEntity.poserSurFace(level, new Vec3(3, 65.5, 1.5), Direction.EAST, TacheEntity.CACA, 0.5F);
        assertEquals(3.015, mur.getX(), 1e-6);
        // Trail points are stored relative to the start, so (2, 65.01, 0.5) minus (0.5, 65.01,
        // 0.5) gives (1.5, 0, 0).
        TacheEntity trainee = TacheEntity.trainee(level, new Vec3(0.5, 65.01, 0.5), TacheEntity.CACA, 0.45F);
        trainee.ajouterPoint(new Vec3(2, 65.01, 0.5));
        assertEquals(List.of(Vec3.ZERO, new Vec3(1.5, 0, 0)), trainee.points());
        // After 101 ticks the trail is gone while the floor stain remains. After 100 more ticks
        // the floor stain and the wall stain are gone too.
        host.tick(101);
        assertTrue(trainee.isRemoved());
        assertFalse(sol.isRemoved());
        host.tick(100);
        assertTrue(sol.isRemoved() && mur.isRemoved());
    }

    @Test
    void aThrownWaterPotionWashesStainsDroppingsAndTheTrailPointsAroundItsImpact() {
        // The setup places one stain 2 blocks from the impact column at x 0.5, one stain 9 blocks
        // away, a dropping nearby, and a trail along x from -10 to 10.
        TacheEntity pres = TacheEntity.poser(level, new Vec3(2.5, 65.2, 0.5), 65.2, TacheEntity.CACA, 0.6F);
        TacheEntity loin = TacheEntity.poser(level, new Vec3(9.5, 65.2, 0.5), 65.2, TacheEntity.CACA, 0.6F);
        CrotteEntity crotte = CrotteEntity.poser(level, new Vec3(-1.5, 65, 1.5));
        TacheEntity trainee = TacheEntity.trainee(level, new Vec3(-10, 65.01, 0.5), TacheEntity.CACA, 0.45F);
        // The start point at -10 plus the 20 added points gives a trail of 21 points.
        for (int x = -9; x <= 10; x++) trainee.ajouterPoint(new Vec3(x, 65.01, 0.5));

        // A potion other than water washes nothing.
        throwPotion(new PotionContents(Potions.REGENERATION));
        assertFalse(pres.isRemoved() || crotte.isRemoved());

        throwPotion(new PotionContents(Potions.WATER));
        assertTrue(pres.isRemoved() && crotte.isRemoved());
        assertFalse(loin.isRemoved());
        // la traînée perd ses points de x = -3 à 4 et se coupe en deux traînées
        List<TacheEntity> traces = all(TacheEntity.class).stream().filter(TacheEntity::estTrainee).toList();
        // Removing the 8 points from -3 to 4 leaves 7 points from -10 to -4 and 6 points from 5 to
        // 10, since 7 + 8 + 6 = 21.
        assertEquals(2, traces.size());
        assertEquals(7, traces.get(0).nbPoints());
        // An absolute position is the entity's x plus a point's relative x, so the first trail
        // ends at -4 and the second starts at 5.
        assertEquals(-4.0, traces.get(0).getX() + traces.get(0).points().get(6).x, 1e-6);
        assertEquals(6, traces.get(1).nbPoints());
        assertEquals(5.0, traces.get(1).getX() + traces.get(1).points().get(0).x, 1e-6);
    }

    void throwPotion(PotionContents contents) {
        // The splash potion starts at y 67 above (0.5, 0.5) and falls straight down onto the
        // floor. The helper returns once it has broken.
        ItemStack fiole = new ItemStack(Items.SPLASH_POTION);
        fiole.set(DataComponents.POTION_CONTENTS, contents);
        ThrownPotion p = new ThrownPotion(level, player);
        p.setItem(fiole);
        p.moveTo(0.5, 67, 0.5, 0, 0);
        p.setDeltaMovement(0, -0.5, 0);
        level.addFreshEntity(p);
        tickUntil(20, p::isRemoved);
    }

    @Test
    void theDogFollowsItsMasterBringsBackAThrownToyAndEatsFood() {
        RaoullEntity r = dog(0.5, 0.5);
        player.teleportTo(level, 10.5, 65, 0.5, 90, 0);
        // The owner moves 10 blocks away, and the dog must come within 4 blocks.
        tickUntil(100, () -> r.distanceTo(player) < 4);

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BONE));
        // Dropping through the client player throws the bone as a real drop. The dog is expected
        // to fetch it and hand it back with a chat line.
        Minecraft.getInstance().player.drop(false);
        tickUntil(200, () -> player.getInventory().contains(new ItemStack(Items.BONE)));
        assertTrue(received("Raoull te donne"));

        r.setHealth(10);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COOKED_BEEF));
        Minecraft.getInstance().player.drop(false);
        // Fed cooked beef at 10 health, the dog reaches 14 and holds nothing afterwards.
        tickUntil(200, () -> r.getHealth() == 14);
        assertTrue(r.getMainHandItem().isEmpty());
    }

    @Test
    void givingPettingListeningAndTakingTheDogBack() {
        RaoullEntity r = dog(0.5, 1.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BONE));
        // With a bone in hand, interacting hands the bone to the dog and empties the player's
        // hand.
        assertEquals(InteractionResult.CONSUME, player.interactOn(r, InteractionHand.MAIN_HAND));
        assertTrue(r.getMainHandItem().is(Items.BONE));
        assertTrue(player.getMainHandItem().isEmpty());

        level.playedSounds.clear();
        // With an empty hand, interacting again pets the dog, which plays the panting sound.
        assertEquals(InteractionResult.CONSUME, player.interactOn(r, InteractionHand.MAIN_HAND));
        assertTrue(level.playedSounds.contains(net.minecraft.sounds.SoundEvents.WOLF_PANT));

        // Crouching, the owner's right-click opens the orders screen on the client.
        Minecraft mc = Minecraft.getInstance();
        player.setShiftKeyDown(true);
        mc.gameMode.interact(mc.player, r, InteractionHand.MAIN_HAND);
        assertTrue(mc.screen instanceof fr.zenvozo.rphone.raoull.client.EcranOrdresRaoull);
        mc.setScreen(null);
        player.setShiftKeyDown(false);

        // A second player, not the owner, toggles permission to be heard each time they interact:
        // off, then on, then off again.
        ServerPlayer ami = new ServerPlayer(host.server, level, new GameProfile(UUID.randomUUID(), "Anna"));
        ami.moveTo(1.5, 65, 1.5, 0, 0);
        host.server.getPlayerList().placeNewPlayer(ami);
        assertFalse(r.peutEcouter(ami.getUUID()));
        ami.interactOn(r, InteractionHand.MAIN_HAND);
        assertTrue(r.peutEcouter(ami.getUUID()));
        ami.interactOn(r, InteractionHand.MAIN_HAND);
        assertFalse(r.peutEcouter(ami.getUUID()));

        ami.setShiftKeyDown(true);
        // A crouching attack from the non-owner does nothing. From the owner it takes the dog back
        // as the item and drops the bone it held as the only item on the ground.
        ami.attack(r);
        assertFalse(r.isRemoved());
        player.setShiftKeyDown(true);
        player.attack(r);
        assertTrue(r.isRemoved());
        assertTrue(player.getInventory().contains(new ItemStack(Raoull.OBJET.get())));
        assertEquals(1, all(net.minecraft.world.entity.item.ItemEntity.class).size(), "the bone he held is dropped");
    }

    @Test
    void ordersArriveByPacketAndRunTickByTickToTheirEnd() {
        RaoullEntity r = dog(0.5, 2.5);
        // Each order is checked after the two ticks of order. Lying down clears both sitting and
        // standing on two legs.
        order(Ordre.simple(Ordre.Action.ASSIS));
        assertTrue(r.isOrderedToSit());
        order(Ordre.simple(Ordre.Action.DEUX_PATTES));
        assertTrue(r.surDeuxPattes());
        order(Ordre.simple(Ordre.Action.COUCHE));
        assertTrue(r.estCouche());
        assertFalse(r.surDeuxPattes() || r.isOrderedToSit());

        // The droppings order sets the pose first. The jet appears after 20 ticks, both return to
        // normal within 60 more, and a CACA stain is left behind.
        order(Ordre.simple(Ordre.Action.CACA));
        assertEquals(RaoullEntity.POSE_CACA, r.getPose2());
        host.tick(20);
        assertEquals(RaoullEntity.JET_CACA, r.getJet());
        tickUntil(60, () -> r.getPose2() == RaoullEntity.POSE_NORMALE && r.getJet() == RaoullEntity.JET_AUCUN);
        assertEquals(TacheEntity.CACA, all(TacheEntity.class).get(0).getTypeTache());

        order(new Ordre(Ordre.Action.PRENDS, "minecraft:bone", Ordre.Cible.AUCUNE, null, "", null, -1));
        // Taking an allowed item puts it in the dog's hand. A command block is refused: the dog
        // looks puzzled and keeps the bone.
        assertTrue(r.getMainHandItem().is(Items.BONE));
        order(new Ordre(Ordre.Action.PRENDS, "minecraft:command_block", Ordre.Cible.AUCUNE, null, "", null, -1));
        assertTrue(r.getPerplexe() > 0, "a forbidden item is never made");
        assertTrue(r.getMainHandItem().is(Items.BONE));

        // une cible absente (type inconnu ou mal noté) : il penche la tête, ne mord personne, et l'ordre finit
        ServerPlayer ami = new ServerPlayer(host.server, level, new GameProfile(UUID.randomUUID(), "Anna"));
        ami.moveTo(10.5, 65, 0.5, 0, 0);
        host.server.getPlayerList().placeNewPlayer(ami);
        LivingEntity zombie = mob("zombie");
        zombie.moveTo(4.5, 65, 6.5, 0, 0);
        level.addFreshEntity(zombie);
        // An unknown type and an invalid id both leave the dog puzzled. After 60 ticks neither the
        // other player nor the zombie has been hurt.
        for (String type : List.of("rphone:inconnu", "Pas Valide!")) {
            order(new Ordre(Ordre.Action.ATTAQUE, "", Ordre.Cible.TYPE, null, type, null, -1));
            assertTrue(r.getPerplexe() > 0, type);
            host.tick(60);
            assertEquals(ami.getMaxHealth(), ami.getHealth(), type);
            assertEquals(zombie.getMaxHealth(), zombie.getHealth(), type);
        }

        // A valid type sends the dog after the zombie until it takes damage and becomes the dog's
        // target.
        order(new Ordre(Ordre.Action.ATTAQUE, "", Ordre.Cible.TYPE, null, "minecraft:zombie", null, -1));
        tickUntil(200, () -> zombie.getHealth() < zombie.getMaxHealth());
        assertEquals(zombie, r.getTarget());

        // Searching for a diamond ends with the dog giving one to the owner, announced in chat.
        order(new Ordre(Ordre.Action.CHERCHE, "minecraft:diamond", Ordre.Cible.AUCUNE, null, "", null, -1));
        tickUntil(600, () -> player.getInventory().contains(new ItemStack(Items.DIAMOND)));
        assertTrue(received("Raoull te donne"));

        BlockPos bloc = new BlockPos(3, 65, 3);
        level.setBlock(bloc, Blocks.STONE.defaultBlockState(), 3);
        // Breaking a given block ends when that block is air.
        order(new Ordre(Ordre.Action.CASSE, "", Ordre.Cible.AUCUNE, null, "", bloc, -1));
        tickUntil(600, () -> level.getBlockState(bloc).isAir());
    }

    @Test
    void aHouseAddedByCommandIsWhereTheDogStealsFrom() {
        RaoullEntity r = dog(0.5, 1.5);
        player.teleportTo(level, 40.5, 65, 0.5, 0, 0);
        // The command records a house around the player at block (40, 65, 0), spanning 6 blocks on
        // x and z and from 2 below to 5 above on y, which gives 34 63 -6 46 70 6.
        host.command("/rphone maison Anna");
        assertTrue(RpConfig.MAISONS.get().contains("Anna=34 63 -6 46 70 6"));
        player.teleportTo(level, 0.5, 65, 0.5, 0, 0);
        // The house is named "anna" in lower case here. The dog must cross x 36 toward it and
        // bring back an emerald.
        order(new Ordre(Ordre.Action.VOLE, "minecraft:emerald", Ordre.Cible.AUCUNE, null, "maison:anna", null, -1));
        tickUntil(100, () -> r.getX() > 36);
        tickUntil(900, () -> player.getInventory().contains(new ItemStack(Items.EMERALD)));

        // A house that was never added leaves the dog puzzled.
        order(new Ordre(Ordre.Action.VOLE, "minecraft:emerald", Ordre.Cible.AUCUNE, null, "maison:lucie", null, -1));
        assertTrue(r.getPerplexe() > 0, "an unknown house");
    }

    /** Presses T, types the line into the chat screen and sends it with Enter. */
    void say(String line) {
        Client.pressKey(GLFW.GLFW_KEY_T);
        // The tick between the key press and the typing lets the chat screen open before the keys
        // arrive.
        host.tick(1);
        Client.type(line);
        Client.pressKey(GLFW.GLFW_KEY_ENTER);
    }

    @Test
    void aChatMessageNamingRaoullBecomesOrdersInsteadOfChat() {
        host.tick(10); // the client looks for a dog near every 10 ticks, counted over all tests
        say("raoull assis");
        // With no dog near, the line is posted as ordinary chat.
        assertTrue(received("<Dev> raoull assis"), "no dog near yet");
        RaoullEntity r = dog(0.5, 2.5);
        // Ten more ticks let the client's next search find the new dog.
        host.tick(10);
        // Capitals and punctuation around the name still make the line an order: the dog sits and
        // the line never reaches chat.
        say("Raoull, assis !");
        host.tick(2);
        assertTrue(r.isOrderedToSit());
        assertFalse(received("assis !"));
        // "bonjour raoull" stays chat even though it contains the name.
        say("bonjour raoull");
        assertTrue(received("<Dev> bonjour raoull"));
        // Words the dog cannot read as an order still keep the line out of chat, and they leave
        // the dog puzzled.
        say("raoull blablabla");
        host.tick(2);
        assertTrue(r.getPerplexe() > 0);
        assertFalse(received("blablabla"));
    }

    @Test
    void keysMuteOpenTheOrdersScreenWhoseCasesSendTheirOrderAndPushToTalk() {
        RaoullEntity r = dog(0.5, 2.5);
        host.tick(10);
        // J mutes the dog's microphone and says so in chat.
        Client.pressKey(GLFW.GLFW_KEY_J);
        host.tick(1);
        assertTrue(received("Micro de Raoull coupé"));

        Client.pressKey(GLFW.GLFW_KEY_O);
        host.tick(1);
        assertTrue(Minecraft.getInstance().screen instanceof EcranOrdresRaoull);
        // A second press of O, with no tick between, closes the screen.
        Client.pressKey(GLFW.GLFW_KEY_O);
        assertNull(Minecraft.getInstance().screen);

        // Caps Lock acts as push-to-talk: holding it sets the pressed flag and releasing it clears
        // the flag.
        Client.keyDown(GLFW.GLFW_KEY_CAPS_LOCK, 0);
        host.tick(1);
        assertTrue(VoixRaoull.appuye);
        Client.keyUp(GLFW.GLFW_KEY_CAPS_LOCK, 0);
        host.tick(1);
        assertFalse(VoixRaoull.appuye);
    }

    /**
     * These are the labels of the 6 by 6 grid of the orders screen, row by row. Each label
     * completes the translation key rphone.raoull.ordres.c.<label> that the case is expected to
     * speak.
     */
    static final String[][] CASES = {
            {"assis", "debout", "couche", "deux_pattes", "quatre_pattes", "mort"},
            {"patte", "salto", "saute", "tourne", "danse", "beau"},
            {"aboie", "hurle", "fou", "peur", "dodo", "content"},
            {"pipi", "caca", "mange", "calin", "bisou", "garde"},
            {"au_pied", "suis", "reste", "stop", "cherche", "trouve"},
            {"attaque", "casse", "prends", "lache", "vole", "donne_a"}};

    /** Clicks a case of the open orders screen, laid out as the screen lays it out in the window. */
    static void clickCase(int row, int col) {
        // The scale of the 348 by 364 panel is the smaller of its two fits inside the window minus
        // 4 pixels, kept between 0.5 and 1.
        double e = Math.max(0.5, Math.min(1, Math.min((Client.GUI_HEIGHT - 4) / 364.0, (Client.GUI_WIDTH - 4) / 348.0)));
        // This is the centre of a case in panel units, with columns 56 apart and rows 50 apart.
        // For row 4, column 4 it is x = 8 + 224 + 26 = 258 and y = 32 + 200 + 29 = 261.
        double x = 8 + col * 56 + 26, y = 32 + row * 50 + 11 + 18;
        // The panel is centred, so a panel point maps to (window size - panel size * scale) / 2 +
        // point * scale.
        Client.click((Client.GUI_WIDTH - 348 * e) / 2 + x * e, (Client.GUI_HEIGHT - 364 * e) / 2 + y * e);
    }

    @Test
    void everyCaseOfTheOrdersScreenSendsItsOrderOrSaysWhatItLacks() {
        RaoullEntity r = dog(0.5, 2.5);
        host.tick(10);
        player.setXRot(60);
        Client.pressKey(GLFW.GLFW_KEY_O);
        host.tick(1);
        // Searching with no item in hand and giving with no other player near both leave the
        // screen open.
        clickCase(4, 4);
        assertTrue(Minecraft.getInstance().screen instanceof EcranOrdresRaoull, "cherche needs an item in hand");
        clickCase(5, 5);
        assertTrue(Minecraft.getInstance().screen instanceof EcranOrdresRaoull, "donne_a needs a player near");
        Minecraft.getInstance().setScreen(null);

        // With a stick in hand and another player nearby, every case can run. Each case closes the
        // screen and speaks its translated label.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        ServerPlayer ami = new ServerPlayer(host.server, level, new GameProfile(UUID.randomUUID(), "Anna"));
        ami.moveTo(3.5, 65, 3.5, 0, 0);
        host.server.getPlayerList().placeNewPlayer(ami);
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 6; col++) {
                Client.pressKey(GLFW.GLFW_KEY_O);
                host.tick(1);
                clickCase(row, col);
                assertNull(Minecraft.getInstance().screen, CASES[row][col]);
                assertEquals(net.minecraft.network.chat.Component.translatable("rphone.raoull.ordres.c." + CASES[row][col]).getString(),
                        VoixRaoull.dernier);
                // The first case, sitting, is also checked to reach the dog.
                if (row == 0 && col == 0) {
                    host.tick(2);
                    assertTrue(r.isOrderedToSit());
                }
            }
        }
    }

    @Test
    void theDrawingRunsForTheDogItsStainsJetsTheSplashAndTheHud() {
        RaoullEntity r = dog(0.5, 2.5);
        TacheEntity sol = TacheEntity.poser(level, new Vec3(1.5, 65.2, 1.5), 65.2, TacheEntity.CACA, 0.6F);
        TacheEntity trainee = TacheEntity.trainee(level, new Vec3(-2, 65.01, 0.5), TacheEntity.CACA, 0.45F);
        trainee.ajouterPoint(new Vec3(-1, 65.01, 0.5));
        CrotteEntity crotte = CrotteEntity.poser(level, new Vec3(-1.5, 65, 1.5));
        order(Ordre.simple(Ordre.Action.PIPI));
        host.tick(20);
        assertEquals(RaoullEntity.JET_PIPI, r.getJet());
        // Starts the screen splash directly, as a received hit would.
        SplashEcran.recevoir(1, 0, 0);
        Minecraft mc = Minecraft.getInstance();
        net.minecraft.client.renderer.MultiBufferSource buffers = mc.renderBuffers().bufferSource();
        for (net.minecraft.world.entity.Entity e : List.of(r, sol, trainee, crotte)) {
            // Each entity is drawn through its own renderer at partial tick 0.5 with a fixed
            // packed light, so the drawing code runs outside a frame.
            mc.getEntityRenderDispatcher().getRenderer(e).render(e, 0, 0.5F, new com.mojang.blaze3d.vertex.PoseStack(), buffers, 0xF000F0);
        }
        // A full frame then draws the HUD, which must use the raoull_voix texture.
        assertTrue(standin.ClientRender.renderFrame().contains(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("rphone", "raoull_voix")));
    }

    @Test
    void theMicrophoneApiAndTheHoloDictationSayWhyTheyCannotListenHere() throws Exception {
        // The chosen microphone name is saved in the client config.
        VoixRaoull.choisirMicro("Micro USB");
        assertEquals("Micro USB", RpClientConfig.RAOULL_MICRO_NOM.get());
        // Device names that differ only by a numbered prefix such as "2- " count as the same
        // microphone.
        assertTrue(VoixRaoull.memeMicro("Microphone (2- USB Audio)", "Microphone (USB Audio)"));
        // Dictation is unavailable in this environment, and the reason it gives is checked word
        // for word.
        assertFalse(VoixRaoull.dicteeDisponible());
        String pourquoi = VoixRaoull.dicteeProbleme();
        assertEquals("Le micro ne marche que sur Windows 64 bits.", pourquoi);
        VoixRaoull.brancherHolo(); // plugged again: another test of the same run may have plugged its own dictation
        // The Holo dictation class is reached by reflection, and setAccessible opens its
        // non-public probleme method. After plugging, it must report the same reason.
        java.lang.reflect.Method probleme = Class.forName("fr.zenvozo.holoyoan.client.Dictee").getDeclaredMethod("probleme");
        probleme.setAccessible(true);
        assertEquals(pourquoi, probleme.invoke(null));
    }

    @Test
    void anOrderCrossesTheWireFieldByField() {
        UUID j = UUID.randomUUID();
        Ordre o = new Ordre(Ordre.Action.DONNE_A, "minecraft:bone", Ordre.Cible.JOUEUR, j, "maison:Anna", new BlockPos(1, -2, 3), -1);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // Writing, then reading, an order with every field set returns an equal order.
        o.ecrire(buf);
        assertEquals(o, Ordre.lire(buf));
        // Null text and target fields come back as empty strings and AUCUNE, and the last int, 42,
        // survives the trip.
        Ordre vide = new Ordre(Ordre.Action.STOP, null, null, null, null, null, 42);
        vide.ecrire(buf);
        assertEquals(new Ordre(Ordre.Action.STOP, "", Ordre.Cible.AUCUNE, null, "", null, 42), Ordre.lire(buf));
        // A packet built with nine orders decodes to eight.
        C2SRaoullOrdre neuf = new C2SRaoullOrdre(false, java.util.Collections.nCopies(9, Ordre.simple(Ordre.Action.SAUTE)));
        neuf.encode(buf);
        assertEquals(8, new C2SRaoullOrdre(buf).ordres.size());
    }
}
