package fr.zenvozo.frappealien;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import fr.zenvozo.frappealien.client.FrappeClient;
import fr.zenvozo.frappealien.client.cine.Cinematique;
import fr.zenvozo.frappealien.frappe.FrappeServeur;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import standin.Client;
import standin.Host;

class FrappeAlienJobsTest {
    /** Looking this far down, the ray meets the ground 2 blocks ahead of the player (eyes 1.53 above it). */
    static final float SOL = 37.4F;
    /** Sounds the server plays in a level (heard by the players near them). */
    static final List<String> SONS_SERVEUR = new ArrayList<>();

    static {
        NeoForge.EVENT_BUS.addListener(PlayLevelSoundEvent.AtPosition.class, e -> SONS_SERVEUR.add(e.getSound().value().getLocation().getPath()));
    }

    final Host host = Host.get();
    final Minecraft mc = Minecraft.getInstance();
    @TempDir Path world;
    ServerPlayer player;
    ServerLevel level;
    int sonsAvant;

    @BeforeEach
    void start() {
        host.startServer(world);
        player = host.player;
        level = player.serverLevel();
        player.moveTo(0.5, 64, 0.5, 0, 0);
        sonsAvant = mc.getSoundManager().played().size();
        SONS_SERVEUR.clear();
        // Flat ground, top at y = 64, under and in front of the player (facing +Z).
        for (int x = -8; x <= 8; x++) for (int z = -8; z <= 80; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
    }

    @AfterEach
    void stop() {
        if (host.server != null) host.stopServer();
    }

    /** Aims (yaw 0 looks along +Z, pitch in degrees downward) and uses the pistol from the client. */
    void tirer(float tangage) {
        player.setXRot(tangage);
        player.getInventory().items.set(player.getInventory().selected, new ItemStack(ModItems.PISTOLET.get()));
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
    }

    Vec3 cible() { return FrappeClient.principale().cible; }

    boolean received(String text) { return player.received.stream().anyMatch(l -> l.contains(text)); }

    /** The sounds this client played since the test began. */
    List<SoundInstance> joues() {
        List<SoundInstance> l = mc.getSoundManager().played();
        return l.subList(sonsAvant, l.size());
    }

    List<String> sons() {
        return joues().stream().map(SoundInstance::getLocation).map(ResourceLocation::getPath).toList();
    }

    ServerPlayer autreJoueur(GameType mode, double x, double z) {
        ServerPlayer p = new ServerPlayer(host.server, level, new GameProfile(UUID.randomUUID(), "Autre"));
        p.moveTo(x, 64, z, 0, 0);
        p.setGameMode(mode);
        host.server.getPlayerList().placeNewPlayer(p);
        return p;
    }

    Mob zombie(double x, double z) {
        Mob m = (Mob) BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.withDefaultNamespace("zombie")).create(level);
        m.moveTo(x, 64, z, 0, 0);
        level.addFreshEntity(m);
        return m;
    }

    /** Stone from y = 20 to 63, with its top at 64, on one column. */
    void colonne(int x, int z) {
        for (int y = 20; y <= 63; y++) level.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), 3);
    }

    boolean roche(Block b) { return b == Blocks.MAGMA_BLOCK || b == Blocks.BLACKSTONE; }

    @Test
    void thePistolAimsAtTheGroundLaunchesTheStrikeAndStartsItsCooldown() {
        tirer(SOL);
        // The ray meets the ground top 2 blocks ahead; the point is pulled back a little and set on the ground.
        assertTrue(FrappeServeur.enCours());
        assertEquals(0.5, cible().x, 1e-6);
        assertEquals(64, cible().y);
        assertEquals(2.45, cible().z, 0.15);
        assertEquals(64, FrappeClient.principale().tireurDepart.y);
        assertTrue(player.getCooldowns().isOnCooldown(ModItems.PISTOLET.get()));
        assertTrue(player.swinging);
        assertFalse(level.getChunkSource().tickets.isEmpty());
        assertEquals(List.of("tir"), SONS_SERVEUR);

        // Another player's pistol is refused while the strike runs, and costs no cooldown.
        ServerPlayer autre = autreJoueur(GameType.SURVIVAL, 3, 3);
        ItemStack pistolet = new ItemStack(ModItems.PISTOLET.get());
        assertEquals(net.minecraft.world.InteractionResult.FAIL, autre.gameMode.useItem(autre, level, pistolet, InteractionHand.MAIN_HAND));
        assertTrue(autre.received.contains("[action] Une frappe est déjà en cours !"));
        assertFalse(autre.getCooldowns().isOnCooldown(ModItems.PISTOLET.get()));

        // From t = 386 the strike no longer blocks a new one; the shooter's own cooldown lasts 400 ticks.
        host.tick(385);
        assertTrue(FrappeServeur.enCours());
        host.tick(1);
        assertFalse(FrappeServeur.enCours());
        assertTrue(player.getCooldowns().isOnCooldown(ModItems.PISTOLET.get()));
        host.tick(14);
        assertFalse(player.getCooldowns().isOnCooldown(ModItems.PISTOLET.get()));
    }

    @Test
    void theStrikeReachesOnlyPlayersWithin600BlocksOfTheTarget() {
        ServerPlayer tireur = autreJoueur(GameType.SURVIVAL, 0.5, 0.5);
        tireur.setXRot(SOL);
        player.teleportTo(level, 700.5, 64, 0.5, 0, 0);
        tireur.gameMode.useItem(tireur, level, new ItemStack(ModItems.PISTOLET.get()), InteractionHand.MAIN_HAND);
        assertTrue(FrappeServeur.enCours());
        assertNull(FrappeClient.principale());
    }

    @Test
    void aLivingEntityOnTheRayIsAimedAtFirst() {
        zombie(0.5, 10.5);
        tirer(0);
        assertEquals(new Vec3(0.5, 64, 10.5), cible());
    }

    @Test
    void lookingLevelAimsAtTheGround72BlocksAhead() {
        tirer(0);
        assertEquals(new Vec3(0.5, 64, 72.5), cible());
    }

    @Test
    void lookingDownOverNothingAimsAtTheEndOfTheRay() {
        player.teleportTo(level, 100.5, 64, 0.5, 0, 0);
        tirer(30);
        Vec3 bout = player.getEyePosition().add(player.getViewVector(1).scale(120));
        assertEquals(bout.x, cible().x, 1e-6);
        assertEquals(bout.z, cible().z, 1e-6);
        // No ground under it: the ground height is the bottom of the world.
        assertEquals(level.getMinBuildHeight(), cible().y);
    }

    @Test
    void theStrikeMovesTheShooterDigsTheCraterAndKillsWhatStandsInTheBeam() {
        for (int x = -3; x <= 3; x++) for (int z = -1; z <= 5; z++) colonne(x, z);
        colonne(25, 2);
        level.setBlock(new BlockPos(0, 40, 2), Blocks.BEDROCK.defaultBlockState(), 3);
        Mob zombie = zombie(10.5, 2.5);
        ItemEntity objet = new ItemEntity(level, 3, 64, 2, new ItemStack(Blocks.STONE));
        level.addFreshEntity(objet);
        ServerPlayer createur = autreJoueur(GameType.CREATIVE, 5.5, 2.5);
        tirer(SOL);
        Vec3 cible = cible();

        host.tick(317);
        assertEquals(0.5, player.getZ());
        host.tick(1);
        // t = 318: the shooter, 2 blocks from the target, lands 57 blocks away on the side he stood.
        assertEquals(57, Math.hypot(player.getX() - cible.x, player.getZ() - cible.z), 1e-6);
        assertTrue(player.getZ() < cible.z);

        host.tick(8);
        // t = 326: the impact; the dig radius is still 0.
        assertTrue(level.getBlockState(new BlockPos(0, 63, 2)).is(Blocks.STONE));
        host.tick(2);
        // t = 328: the centre column is dug down to its floor, 32 below the ground; bedrock stays; rock below.
        assertTrue(level.getBlockState(new BlockPos(0, 63, 2)).isAir());
        assertTrue(level.getBlockState(new BlockPos(0, 32, 2)).isAir());
        assertTrue(level.getBlockState(new BlockPos(0, 40, 2)).is(Blocks.BEDROCK));
        assertTrue(roche(level.getBlockState(new BlockPos(0, 31, 2)).getBlock()));
        assertTrue(level.getBlockState(new BlockPos(25, 63, 2)).is(Blocks.STONE));

        host.tick(2);
        // t = 330: the beam (16.7 blocks wide) kills the zombie for the shooter and removes the item; creative is spared.
        assertTrue(zombie.isDeadOrDying());
        assertEquals("frappealien.laser", zombie.getLastDamageSource().getMsgId());
        assertSame(player, zombie.getLastDamageSource().getEntity());
        assertTrue(objet.isRemoved());
        assertTrue(createur.isAlive());
        assertTrue(player.isAlive());

        host.tick(126);
        // t = 456: the crater is complete; 25 blocks out the floor is 28 deep.
        assertTrue(level.getBlockState(new BlockPos(25, 36, 2)).isAir());
        assertTrue(roche(level.getBlockState(new BlockPos(25, 35, 2)).getBlock()));
        assertTrue(level.getBlockState(new BlockPos(25, 34, 2)).is(Blocks.STONE));

        host.tick(39);
        assertFalse(level.getChunkSource().tickets.isEmpty());
        host.tick(1);
        // t = 496: the strike ends and lets its chunks go.
        assertTrue(level.getChunkSource().tickets.isEmpty());
    }

    @Test
    void stoppingTheServerEndsTheStrikeWithItsCraterDug() {
        colonne(0, 2);
        tirer(SOL);
        host.tick(10);
        host.stopServer();
        assertFalse(FrappeServeur.enCours());
        assertTrue(level.getBlockState(new BlockPos(0, 50, 2)).isAir());
        assertTrue(level.getChunkSource().tickets.isEmpty());
    }

    @Test
    void theClientPlaysTheCinematicWithItsSoundtrackAndKeyPSkipsIt() {
        tirer(SOL);
        FrappeClient f = FrappeClient.principale();
        assertNotNull(f);
        assertEquals(player.getId(), f.tireurId);
        assertTrue(Cinematique.enCours());

        host.tick(20);
        // t = 8: the lock sound at the target; t = 20: the rising sound in the interface.
        SoundInstance verrou = joues().stream().filter(s -> s.getLocation().getPath().equals("verrou")).findFirst().orElseThrow();
        assertEquals(f.cible.x, verrou.getX());
        assertFalse(verrou.isRelative());
        assertTrue(sons().contains("montee"));
        assertFalse(sons().contains("arrivee"));
        assertNotNull(Cinematique.poseActuelle(0));

        Client.pressKey(GLFW.GLFW_KEY_P);
        host.tick(1);
        assertFalse(Cinematique.enCours());
        assertEquals("Cinématique passée", mc.gui.getOverlayMessage().getString());
        // The soundtrack goes on after a skip.
        host.tick(40);
        assertTrue(sons().contains("arrivee"));

        host.stopServer();
        assertNull(FrappeClient.principale());
    }

    @Test
    void theTooltipHasThreeLinesAndThePistolNeverGlints() {
        ItemStack pistolet = new ItemStack(ModItems.PISTOLET.get());
        List<String> lignes = pistolet.getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL).stream()
                .map(Component::getString).toList();
        assertEquals(List.of("Pistolet alien", "Appelle une frappe orbitale sur le point visé",
                "Portée : 120 blocs · Cratère de 50 blocs de rayon", "Un seul tir, puis 20 s de recharge"), lignes);
        pistolet.enchant(host.server.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(
                ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace("unbreaking"))), 1);
        assertFalse(pistolet.hasFoil());
    }
}
