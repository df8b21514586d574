/*
 * Runs each portal choice effect through the "portailschoix effet @s <id>" command and checks what
 * follows: attributes, messages, spawned entities, blocks, recorded sounds and the client player's
 * state. HOST, player, level, mc and received come from PortailsTestBase. Effects start from the
 * command, some are checked against later ticks, and all end through "stop", a timeout, logout or
 * death. A static listener gathers every position sound into SONS, which is cleared before each
 * test so each test sees only its own sounds. Client-side checks call into the client's state
 * class by reflection and post render events by hand.
 */
package fr.zenvozo.portailschoix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.zenvozo.portailschoix.entity.CloneEntity;
import fr.zenvozo.portailschoix.entity.Meteorite;
import fr.zenvozo.portailschoix.entity.Nuage;
import fr.zenvozo.portailschoix.entity.PouletGeant;
import fr.zenvozo.portailschoix.entity.Tapis;
import fr.zenvozo.portailschoix.entity.VacheVolante;
import fr.zenvozo.portailschoix.server.Effets;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The 26 choices' effects, started by the command as an operator would, and the events and entities they rest on. */
class EffetsJobsTest extends PortailsTestBase {
    /**
     * Shared by all tests and filled from the event bus; cleared in noSoundYet so earlier tests'
     * sounds never count.
     */
    static final List<String> SONS = new ArrayList<>();

    static {
        // Registered once, when the class loads; only the sound's path is kept, for example
        // "entity.slime.jump".
        NeoForge.EVENT_BUS.addListener(PlayLevelSoundEvent.AtPosition.class, e -> SONS.add(e.getSound().value().getLocation().getPath()));
    }

    @BeforeEach
    void noSoundYet() {
        SONS.clear();
    }

    void effet(String id) { HOST.command("portailschoix effet @s " + id); }

    <T extends Entity> List<T> tous(Class<T> c) {
        // Removed entities are dropped, so despawned clones, mounts or mobs are not counted.
        return level.getAllEntities().stream().filter(c::isInstance).filter(e -> !e.isRemoved()).map(c::cast).toList();
    }

    /**
     * Spawns a zombie at y 65 at the given x and z.
     */
    Mob zombie(double x, double z) {
        Mob m = (Mob) EntityType.byString("minecraft:zombie").orElseThrow().create(level);
        m.moveTo(x, 65, z, 0, 0);
        level.addFreshEntity(m);
        return m;
    }

    static final ResourceLocation VITESSE = ResourceLocation.fromNamespaceAndPath("portailschoix", "vitesse");

    @Test
    void theCommandAppliesAChoiceReplacesItsGroupAndStops() {
        // Speed is checked against the value read before any effect: x4 for super speed, 0.25 for
        // the snail, and back to base after stop.
        double base = player.getAttributeValue(Attributes.MOVEMENT_SPEED);
        effet("super_vitesse");
        assertTrue(received("[titre] SUPER VITESSE"));
        assertTrue(received("[sous-titre] Vitesse x4… mais très dur à contrôler"));
        assertTrue(received("SUPER VITESSE -> 1 joueur(s)"));
        assertEquals(base * 4, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        // Same group: the snail ends the speed, without an end message.
        effet("escargot");
        assertEquals(base * 0.25, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        assertFalse(Effets.actif(player, Choix.SUPER_VITESSE));
        assertFalse(received("Fin de l'effet"));

        // An unknown id only yields a message.
        effet("inconnu");
        assertTrue(received("Choix inconnu"));
        // Asks the command dispatcher for completions of "es"; only the ids starting with it are
        // offered, here just escargot.
        List<String> s = HOST.server.getCommands().getDispatcher()
                .getCompletionSuggestions("portailschoix effet @s es", player.createCommandSourceStack()).join()
                .getList().stream().map(x -> x.getText()).toList();
        assertEquals(List.of("escargot"), s);

        HOST.command("portailschoix stop @s");
        assertTrue(received("Effets arrêtés (1 joueur(s))"));
        assertEquals(base, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        assertFalse(Effets.aUnEffet(player));

        // Once deopped the player is refused: no effect, but at least one more line is sent to
        // him.
        HOST.server.getPlayerList().deop(player.getGameProfile());
        int avant = player.received.size();
        effet("escargot");
        assertFalse(Effets.aUnEffet(player));
        assertTrue(player.received.size() > avant);
    }

    @Test
    void aTimedEffectEndsOnItsOwnAndFallDamageStaysOffAWhile() {
        // Zero gravity adds the "lune" gravity modifier and cancels fall damage.
        effet("zero_gravite");
        assertTrue(player.getAttribute(Attributes.GRAVITY).hasModifier(ResourceLocation.fromNamespaceAndPath("portailschoix", "lune")));
        assertFalse(player.causeFallDamage(20, 1, level.damageSources().generic()));
        // The effect lasts 300 ticks; at 301 it has ended with its action-bar message and the
        // modifier is gone, while slow falling and the fall protection outlast it.
        HOST.tick(301);
        assertFalse(Effets.aUnEffet(player));
        assertTrue(received("[action] Fin de l'effet : ZÉRO GRAVITÉ"));
        assertFalse(player.getAttribute(Attributes.GRAVITY).hasModifier(ResourceLocation.fromNamespaceAndPath("portailschoix", "lune")));
        assertTrue(player.hasEffect(MobEffects.SLOW_FALLING));
        assertFalse(player.causeFallDamage(20, 1, level.damageSources().generic()));
        // Another 201 ticks later fall damage applies again.
        HOST.tick(201);
        assertTrue(player.causeFallDamage(20, 1, level.damageSources().generic()));
    }

    @Test
    void choicesNeedingAnAbsentModSaySoAndFoodFallsBackOnVanilla() {
        // Both size choices need the same absent mod and send the same line, hence a count of 2.
        effet("geant");
        effet("minuscule");
        assertEquals(2, player.received.stream().filter(l -> l.equals("[action] Il faut le mod Pehkui pour changer de taille")).count());
        effet("crocodiles");
        assertTrue(received("Il faut le mod Alex's Mobs pour les crocodiles"));
        effet("mob_hasard");
        assertTrue(received("Il faut le mod Walkers pour devenir un mob"));
        // RPhone is in the build: the plush goes through its command (run as the player with the vanilla execute).
        effet("peluche_pompon");
        assertFalse(received("Il faut le mod RPhone pour les peluches"));
        assertTrue(player.getPersistentData().getBoolean("pc_peluche"));
        // One tick lets the morph reach the client side.
        HOST.tick(1);
        assertEquals("awariz", fr.zenvozo.rphone.client.ClientPhone.morphOf(player.getUUID()), "the morph reaches the players");
        effet("nourriture");
        // After 4 ticks the food has spawned, only from the four vanilla foods, and each stack
        // lies on the ground for 500 ticks.
        HOST.tick(4);
        List<ItemEntity> food = tous(ItemEntity.class);
        assertFalse(food.isEmpty());
        assertTrue(food.stream().allMatch(i -> List.of(Items.COOKED_BEEF, Items.BREAD, Items.PUMPKIN_PIE, Items.COOKIE).contains(i.getItem().getItem())));
        assertEquals(500, food.get(0).lifespan);
    }

    @Test
    void flyingMountsCarryThePlayerAndAnotherMountOrTheEndSetsHimDown() {
        // Taking a second mount removes the first: the cow is gone once the cloud carries the
        // player.
        effet("vache_volante");
        VacheVolante vache = assertInstanceOf(VacheVolante.class, player.getVehicle());
        effet("nuage");
        assertTrue(vache.isRemoved());
        Nuage nuage = assertInstanceOf(Nuage.class, player.getVehicle());
        // Looking ahead (south) and walking forward: the cloud flies that way.
        player.setYRot(0);
        // zza is the forward input, so the cloud should move more than one block south in 10
        // ticks.
        player.zza = 1;
        double z = nuage.getZ();
        HOST.tick(10);
        assertTrue(nuage.getZ() > z + 1, "le nuage avance : " + (nuage.getZ() - z));
        player.zza = 0;
        // The cloud ends on its own within 300 ticks, sets the player down and gives slow falling.
        HOST.tick(300);
        assertTrue(nuage.isRemoved());
        assertNull(player.getVehicle());
        assertTrue(player.hasEffect(MobEffects.SLOW_FALLING));

        effet("tapis");
        Tapis tapis = assertInstanceOf(Tapis.class, player.getVehicle());
        // The carpet from a choice has a vie of -1, and aUnEffet stays false, so it is not held as
        // one of the player's effects.
        assertEquals(-1, tapis.vie);
        assertTrue(received("Regarde où tu veux aller et avance !"));
        assertFalse(Effets.aUnEffet(player));
    }

    @Test
    void theFlyingCowWandersOnItsOwnAboveTheGround() {
        // Spawned without a rider: it must move more than half a block in 60 ticks, stay at y 66
        // or above and ignore gravity.
        VacheVolante v = PortailsChoix.VACHE_VOLANTE.get().create(level);
        v.moveTo(3.5, 67, 3.5, 0, 0);
        level.addFreshEntity(v);
        HOST.tick(60);
        assertTrue(v.position().distanceTo(new net.minecraft.world.phys.Vec3(3.5, 67, 3.5)) > 0.5);
        assertTrue(v.getY() >= 66, "reste au-dessus du sol");
        assertTrue(v.isNoGravity());
    }

    @Test
    void theFlyingCarpetItemUnrollsAndComesBackWhenGettingOff() {
        // The carpet item is used from slot 0 and consumed; getting off removes the carpet, gives
        // the item back and sets pc_nofall to a game time still ahead.
        player.getInventory().items.set(0, new ItemStack(PortailsChoix.TAPIS_ITEM.get()));
        player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
        Tapis tapis = assertInstanceOf(Tapis.class, player.getVehicle());
        assertTrue(player.getMainHandItem().isEmpty());
        player.stopRiding();
        assertTrue(tapis.isRemoved());
        assertTrue(player.getInventory().items.stream().anyMatch(s -> s.is(PortailsChoix.TAPIS_ITEM.get())));
        assertTrue(player.getPersistentData().getLong("pc_nofall") > level.getGameTime());
    }

    @Test
    void chickensAndTheGiantChickenThatChasesAndPecks() {
        effet("poulets");
        // The giant chicken counts as a Chicken too, so it is filtered out of the count of 15.
        assertEquals(15, tous(Chicken.class).stream().filter(c -> !(c instanceof PouletGeant)).count());
        effet("poulet_geant");
        PouletGeant g = tous(PouletGeant.class).get(0);
        // cible holds the player's UUID; after 10 ticks the giant must be closer, and within 70 it
        // has pecked him, with the chicken hurt sound.
        assertEquals(player.getUUID(), g.cible);
        double d = g.distanceTo(player);
        HOST.tick(10);
        assertTrue(g.distanceTo(player) < d);
        HOST.tick(60);
        assertTrue(player.getHealth() < player.getMaxHealth(), "coup de bec");
        assertTrue(SONS.contains("entity.chicken.hurt"));
        HOST.command("portailschoix stop @s");
        // Stop also removes the giant chicken.
        assertTrue(g.isRemoved());
    }

    /** Posts the client player's render event, as the game's drawing does around the player. */
    net.neoforged.neoforge.client.event.RenderPlayerEvent rendu(boolean avant, net.minecraft.client.renderer.entity.player.PlayerRenderer... r) {
        var ctx = new net.minecraft.client.renderer.entity.EntityRendererProvider.Context(mc.getEntityRenderDispatcher(), mc.getItemRenderer(),
                mc.getBlockRenderer(), new net.minecraft.client.renderer.ItemInHandRenderer(), mc.getResourceManager(), mc.getEntityModels(),
                mc.getModelManager(), mc.font);
        var renderer = r.length > 0 ? r[0] : new net.minecraft.client.renderer.entity.player.PlayerRenderer(ctx, false);
        var ps = new com.mojang.blaze3d.vertex.PoseStack();
        return NeoForge.EVENT_BUS.post(avant
                ? new net.neoforged.neoforge.client.event.RenderPlayerEvent.Pre(mc.player, renderer, 1, ps, mc.renderBuffers().bufferSource(), 0xF000F0)
                : new net.neoforged.neoforge.client.event.RenderPlayerEvent.Post(mc.player, renderer, 1, ps, mc.renderBuffers().bufferSource(), 0xF000F0));
    }

    /**
     * Calls the client state class's effetActif for the client player by reflection; sorte 0 is
     * the frozen state and 1 the balloon, as the tests use them, and a reflection failure fails
     * the test.
     */
    boolean clientActif(int sorte) {
        try {
            Method m = Class.forName("fr.zenvozo.portailschoix.client.ClientEtats").getDeclaredMethod("effetActif", Entity.class, int.class);
            m.setAccessible(true);
            return (boolean) m.invoke(null, mc.player, sorte);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    void ghostAndBalloonStatesReachTheClientAndEndOnTime() {
        // After one tick the ghost flag is set on the server player and the state reaches the
        // client player as well.
        effet("fantome");
        HOST.tick(1);
        assertTrue(player.getPersistentData().getBoolean("pc_fantome"));
        assertTrue(Fantome.actif(player));
        assertTrue(Fantome.actif(mc.player));
        // Drawn: the game's player render gives way to the translucent ghost.
        assertTrue(((net.neoforged.bus.api.ICancellableEvent) rendu(true)).isCanceled());
        HOST.tick(20);
        // After 20 ticks the countdown shows 15 or 14 s depending on when it was rounded; by tick
        // 300 the ghost has ended on both sides and the flag is gone.
        assertTrue(received("[action] Mode fantôme : 15 s") || received("[action] Mode fantôme : 14 s"));
        HOST.tick(280);
        assertFalse(Fantome.actif(player));
        assertFalse(Fantome.actif(mc.player));
        assertFalse(player.getPersistentData().contains("pc_fantome"));

        effet("ballon");
        HOST.tick(1);
        assertTrue(clientActif(1));
        // The balloon lifts with levitation amplifier 2.
        assertEquals(2, player.getEffect(MobEffects.LEVITATION).getAmplifier());
        // Drawn around the game's render: the arm raised with the balloon (the model is shared with other mods' listeners).
        rendu(false, rendu(true).getRenderer());
        HOST.tick(12);
        // A single tick of sneaking pops the balloon: levitation ends and slow falling starts;
        // landing then ends the effect within 2 ticks on both sides.
        player.setShiftKeyDown(true);
        HOST.tick(1);
        player.setShiftKeyDown(false);
        assertFalse(player.hasEffect(MobEffects.LEVITATION));
        assertTrue(player.hasEffect(MobEffects.SLOW_FALLING));
        player.setOnGround(true);
        HOST.tick(2);
        assertFalse(Effets.aUnEffet(player));
        assertTrue(received("[action] Fin de l'effet : MODE BALLON"));
        assertFalse(clientActif(1));
    }

    @Test
    void trailsChangeTheGroundUnderfootAndItComesBack() {
        // Standing on the ground at 6.5, 65, 6.5, the trail lays magma under the feet at (6,64,6)
        // and also at (6,64,7), and grants fire resistance.
        player.teleportTo(6.5, 65, 6.5);
        player.setOnGround(true);
        effet("trace_feu");
        HOST.tick(1);
        assertTrue(level.getBlockState(new BlockPos(6, 64, 6)).is(Blocks.MAGMA_BLOCK));
        assertTrue(level.getBlockState(new BlockPos(6, 64, 7)).is(Blocks.MAGMA_BLOCK));
        assertTrue(player.hasEffect(MobEffects.FIRE_RESISTANCE));
        HOST.command("portailschoix stop @s");
        player.teleportTo(0.5, 65, 0.5);
        // After stop, the ice trail at 0.5, 65, 0.5 covers (0,64,0) and (1,64,0).
        effet("trace_glace");
        HOST.tick(1);
        assertTrue(level.getBlockState(new BlockPos(0, 64, 0)).is(Blocks.ICE));
        assertTrue(level.getBlockState(new BlockPos(1, 64, 0)).is(Blocks.ICE));
        // Fire on ice: the player freezes instead of laying magma.
        effet("trace_feu");
        HOST.tick(1);
        assertTrue(received("[action] GLAÇON !"));
        assertTrue(level.getBlockState(new BlockPos(0, 64, 0)).is(Blocks.ICE));
        // The client keeps the frozen state for its 40 ticks.
        assertTrue(clientActif(0));
        // The frozen player is drawn once while the state is still active.
        rendu(false);
        HOST.tick(41);
        assertFalse(clientActif(0));
        HOST.command("portailschoix stop @s");
        // Stop, then 30*20+45 = 645 ticks: both the magma and the ice have turned back into the
        // original stone.
        HOST.tick(30 * 20 + 45);
        assertTrue(level.getBlockState(new BlockPos(0, 64, 0)).is(Blocks.STONE));
        assertTrue(level.getBlockState(new BlockPos(6, 64, 6)).is(Blocks.STONE));
    }

    @Test
    void superJumpMagnetAndPushAway() {
        // Super jump is jump boost amplifier 9, and a jump plays the slime jump sound.
        effet("super_saut");
        assertEquals(9, player.getEffect(MobEffects.JUMP).getAmplifier());
        player.jumpFromGround();
        assertTrue(SONS.contains("entity.slime.jump"));

        effet("aimant");
        // The bread starts 6 blocks east; a negative x velocity after one tick is read as being
        // drawn toward the player.
        ItemEntity objet = new ItemEntity(level, 6.5, 65, 0.5, new ItemStack(Items.BREAD));
        level.addFreshEntity(objet);
        HOST.tick(1);
        assertTrue(objet.getDeltaMovement().x < 0, "attiré vers le joueur");

        effet("repousse");
        // A zombie 2 blocks east is thrown east faster than 1 block per tick and upward at about
        // 0.5.
        Mob z = zombie(2.5, 0.5);
        HOST.tick(1);
        assertTrue(z.getDeltaMovement().x > 1.0);
        assertEquals(0.5, z.getDeltaMovement().y, 0.1);
    }

    @Test
    void meteoritesFallAndExplodeOnWhatTheyHit() {
        effet("meteorites");
        HOST.tick(8);
        assertFalse(tous(Meteorite.class).isEmpty());
        // Stop ends the shower before a single meteorite is aimed by hand.
        HOST.command("portailschoix stop @s");
        Mob z = zombie(8.5, 8.5);
        Meteorite m = PortailsChoix.METEORITE.get().create(level);
        // It lands 2 blocks from the zombie: within the 2.5 blocks that hurt.
        m.moveTo(10.5, 70, 8.5, 0, 0);
        // Falling 1.1 blocks per tick from y 70 it reaches the ground within the 8 ticks; the
        // zombie loses exactly 3 health, and the explosion sound is recorded.
        m.setDeltaMovement(0, -1.1, 0);
        level.addFreshEntity(m);
        HOST.tick(8);
        assertTrue(m.isRemoved());
        assertEquals(z.getMaxHealth() - 3.0F, z.getHealth(), 1e-4);
        assertTrue(SONS.contains("entity.generic.explode"));
    }

    @Test
    void clonesFollowTheirOwnerAndVanish() {
        effet("clones");
        List<CloneEntity> clones = tous(CloneEntity.class);
        // 12 clones, all owned by the player; one sent 60 blocks away must be back within 4 blocks
        // after a single tick, and all are gone after 200 more.
        assertEquals(12, clones.size());
        assertTrue(clones.stream().allMatch(c -> player.getUUID().equals(c.getOwnerId())));
        player.teleportTo(0.5, 65, -11.5);
        CloneEntity c = clones.get(0);
        c.teleportTo(60, 65, 60);
        HOST.tick(1);
        assertTrue(c.distanceTo(player) < 4, "rattrape son propriétaire");
        HOST.tick(200);
        assertTrue(tous(CloneEntity.class).isEmpty());
    }

    @Test
    void loggingOutDyingAndLoggingInEndAndUndoEffects() {
        effet("escargot");
        // Leaving the player list ends effects; flags set while offline are read at login: pc_mode
        // restores creative and pc_fantome is cleared.
        HOST.server.getPlayerList().remove(player);
        assertFalse(Effets.aUnEffet(player));
        player.getPersistentData().putBoolean("pc_fantome", true);
        player.getPersistentData().putString("pc_mode", "creative");
        HOST.server.getPlayerList().placeNewPlayer(player);
        assertTrue(player.isCreative());
        assertFalse(player.getPersistentData().contains("pc_fantome"));

        effet("arc_en_ciel");
        // Rainbow ends on its own after 300 ticks; vomit gives nausea, and death ends the running
        // effect.
        HOST.tick(301);
        assertTrue(received("[action] Fin de l'effet : ARC-EN-CIEL"));
        effet("vomi");
        assertTrue(player.hasEffect(MobEffects.CONFUSION));
        player.die(level.damageSources().generic());
        assertFalse(Effets.aUnEffet(player));
    }
}
