package fr.zenvozo.holoyoan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.zenvozo.holoyoan.api.HoloApi;
import fr.zenvozo.holoyoan.bloc.ProjecteurBlockEntity;
import fr.zenvozo.holoyoan.client.EcranHolo;
import fr.zenvozo.holoyoan.client.EtatClient;
import fr.zenvozo.holoyoan.entite.HoloAppel;
import fr.zenvozo.holoyoan.ia.Cle;
import fr.zenvozo.holoyoan.ia.HoloTests;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import standin.Client;
import standin.ClientRender;
import standin.Host;
import standin.ServeurIa;

class HoloYoanJobsTest {
    static final String CLE = "sk-ant-test-" + "k".repeat(80);
    static final BlockPos PROJ = new BlockPos(2, 65, 0);
    final Host host = Host.get();
    final Minecraft mc = Minecraft.getInstance();
    @TempDir Path tmp;
    ServerPlayer player;
    ServerLevel level;
    ServeurIa ia;

    @BeforeEach
    void start() throws Exception {
        host.startServer(tmp.resolve("world"));
        player = host.player;
        level = player.serverLevel();
        for (int x = -8; x <= 8; x++) for (int z = -8; z <= 8; z++) level.setBlock(new BlockPos(x, 64, z), Blocks.STONE.defaultBlockState(), 3);
        player.moveTo(0.5, 65, 0.5, -90, 0);
        ia = HoloTests.serveur(CLE);
    }

    @AfterEach
    void stop() {
        if (host.server != null) host.stopServer();
        ia.close();
    }

    BlockHitResult sur(BlockPos pos) {
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    void tenir(ItemStack s) { player.getInventory().items.set(player.getInventory().selected, s); }

    void poserProjecteur() {
        tenir(new ItemStack(Registre.PROJECTEUR_ITEM.get()));
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, sur(PROJ.below()));
        tenir(ItemStack.EMPTY);
    }

    void attendre(BooleanSupplier ok) throws InterruptedException {
        HoloTests.attendre(host, ok, () -> "délai dépassé : " + EtatClient.BULLES.stream().map(b -> b.genre + " " + b.texte).toList() + " / " + EtatClient.etat);
    }

    /** Types a question in the open holo screen, presses Enter and waits for the end of the answer. */
    String demander(String question) throws InterruptedException {
        poser(question);
        attendre(() -> !EtatClient.attente && !HoloTests.occupe(player));
        return dernier(EtatClient.Genre.HOLO);
    }

    /** Clicks the text field, types the question and presses Enter. */
    void poser(String question) {
        Client.click(mc.screen.renderables.stream().filter(r -> r instanceof EditBox).map(r -> (EditBox) r).findFirst().orElseThrow());
        Client.type(question);
        Client.pressKey(GLFW.GLFW_KEY_ENTER);
    }

    static String dernier(EtatClient.Genre genre) {
        for (int i = EtatClient.BULLES.size() - 1; i >= 0; i--) {
            if (EtatClient.BULLES.get(i).genre == genre) return EtatClient.BULLES.get(i).texte.toString();
        }
        return null;
    }

    Button bouton(String texte) {
        return mc.screen.renderables.stream().filter(r -> r instanceof Button b && b.getMessage().getString().equals(texte))
                .map(r -> (Button) r).findFirst().orElseThrow();
    }

    List<HoloAppel> holos() {
        return level.getAllEntities().stream().filter(e -> e instanceof HoloAppel h && !h.isRemoved()).map(e -> (HoloAppel) e).toList();
    }

    void ouvrirProjecteur() {
        poserProjecteur();
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, sur(PROJ));
        assertInstanceOf(EcranHolo.class, mc.screen);
    }

    @Test
    void placingTheProjectorCreatesItsBlockEntityAndSneakingWithAnEmptyHandCyclesItsSize() {
        poserProjecteur();
        assertTrue(level.getBlockState(PROJ).is(Registre.PROJECTEUR.get()));
        ProjecteurBlockEntity be = assertInstanceOf(ProjecteurBlockEntity.class, level.getBlockEntity(PROJ));
        assertEquals(1.0F, be.echelle());

        player.setShiftKeyDown(true);
        for (String nom : new String[]{"petit", "grand", "géant", "taille réelle"}) {
            mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, sur(PROJ));
            assertTrue(player.received.contains("[action] Taille de l'holo : " + nom), nom);
        }
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, sur(PROJ));
        assertEquals(0.45F, be.echelle());
        assertNull(mc.screen);
        CompoundTag tag = be.saveWithoutMetadata(level.registryAccess());
        assertEquals(1, tag.getInt("Taille"));
        assertFalse(tag.contains("Parle"));

        // Holding something while sneaking places against the block instead of changing the size.
        tenir(new ItemStack(Registre.PROJECTEUR_ITEM.get()));
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, sur(PROJ));
        assertEquals(0.45F, be.echelle());
    }

    @Test
    void rightClickingTheProjectorOpensTheScreenInHoloModeUntilItCloses() {
        boolean avant = mc.options.hideGui;
        float lacet = player.getYRot();
        ouvrirProjecteur();
        assertTrue(mc.options.hideGui);
        assertTrue(ClientRender.renderFrame().isEmpty(), "HUD caché");
        host.tick(5);
        assertNotEquals(lacet, player.getYRot(), "la vue se tourne vers l'holo");
        mc.setScreen(null);
        host.tick(1);
        assertEquals(avant, mc.options.hideGui);
        assertFalse(ClientRender.renderFrame().isEmpty());
        assertTrue(holos().isEmpty());
    }

    @Test
    void theRenderersRunThroughTheirDrawingAndTheProjectorLightsUpOnce() {
        poserProjecteur();
        HoloApi.appeler();
        ProjecteurBlockEntity be = (ProjecteurBlockEntity) level.getBlockEntity(PROJ);
        MultiBufferSource buffers = mc.renderBuffers().bufferSource();
        for (int i = 0; i < 3; i++) {
            mc.getBlockEntityRenderDispatcher().getRenderer(be).render(be, 0.5F, new PoseStack(), buffers, 0xF000F0, 0);
            mc.getEntityRenderDispatcher().getRenderer(holos().get(0)).render(holos().get(0), 0, 0.5F, new PoseStack(), buffers, 0xF000F0);
            host.tick(1);
        }
        assertTrue(be.sonAllumageJoue);
        assertEquals(1, mc.getSoundManager().played().stream()
                .filter(son -> son.getLocation().equals(Registre.SON_APPARITION.getId())).count());
    }

    @Test
    void theItemInTheAirCallsOneHologramAndClosingTheScreenHangsUp() {
        tenir(new ItemStack(Registre.PROJECTEUR_ITEM.get()));
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        assertInstanceOf(EcranHolo.class, mc.screen);
        assertEquals(1, holos().size());
        HoloAppel h = holos().get(0);
        assertEquals(player.getUUID(), h.proprio().orElseThrow());
        assertTrue(h.position().distanceTo(player.position()) < 3.5);
        assertEquals(65.0, h.getY());
        Vec3 versJoueur = player.position().subtract(h.position());
        assertEquals(Math.toDegrees(Math.atan2(versJoueur.z, versJoueur.x)) - 90, h.getYRot(), 0.01, "il regarde le joueur");
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        assertEquals(1, holos().size(), "un seul holo par joueur");

        mc.setScreen(null);
        host.tick(1);
        assertTrue(h.fin() >= 0);
        host.tick(16);
        assertTrue(h.isRemoved());
    }

    @Test
    void theCallKeyAndTheApiCallTooButOnlyForAllowedPlayers() {
        Client.pressKey(GLFW.GLFW_KEY_H);
        host.tick(1);
        assertInstanceOf(EcranHolo.class, mc.screen);
        assertEquals(1, holos().size());
        mc.setScreen(null);
        host.tick(20);
        assertTrue(holos().isEmpty());

        HoloApi.appeler();
        assertInstanceOf(EcranHolo.class, mc.screen);
        assertEquals(1, holos().size());
        mc.setScreen(null);
        host.tick(20);

        HoloConfig.JOUEURS_AUTORISES.set(List.of("Quelqu_un"));
        HoloApi.appeler();
        assertTrue(holos().isEmpty());
        assertEquals("Tu n'as pas accès à l'holo de Mirabel.", dernier(EtatClient.Genre.ERREUR));
    }

    @Test
    void theDictationPluggedInByAnotherModFillsTheFieldAndSendsTheSentence() throws Exception {
        List<Consumer<String>> rappels = new ArrayList<>();
        boolean[] arrete = {false};
        HoloApi.brancherDictee(() -> true, (partiel, phrase) -> { rappels.add(partiel); rappels.add(phrase); },
                () -> arrete[0] = true, () -> "");
        ouvrirProjecteur();
        Client.click(bouton("Micro"));
        assertEquals(2, rappels.size());
        assertEquals("Stop", bouton("Stop").getMessage().getString());
        rappels.get(0).accept("Quelle heure");
        host.tick(1);
        rappels.get(1).accept("Quelle heure est-il");
        host.tick(1);
        attendre(() -> !EtatClient.attente && !HoloTests.occupe(player));
        assertEquals("Tu m'as demandé : Quelle heure est-il", dernier(EtatClient.Genre.HOLO));
        Client.click(bouton("Micro"));
        Client.click(bouton("Stop"));
        assertTrue(arrete[0]);
    }

    @Test
    void aQuestionIsAnsweredByTheServiceAndStreamedIntoTheBubbles() throws Exception {
        Cle.ecrire("");
        ouvrirProjecteur();
        // The key copied by the player is pasted with the screen's key button.
        mc.keyboardHandler.setClipboard(" " + CLE + "\n");
        Client.click(bouton("Clé"));
        assertEquals("Clé enregistrée (" + CLE.length() + " caractères). Pose-moi ta question !", dernier(EtatClient.Genre.HOLO));
        assertEquals(CLE, Cle.lire());
        tenir(new ItemStack(Registre.PROJECTEUR_ITEM.get()));
        assertEquals("Tu m'as demandé : Bonjour, tu fais quoi ?", demander("Bonjour, tu fais quoi ?"));
        assertEquals("Bonjour, tu fais quoi ?", dernier(EtatClient.Genre.JOUEUR));
        String envoye = ia.derniere().getAsJsonArray("messages").get(0).getAsJsonObject()
                .getAsJsonArray("content").get(0).getAsJsonObject().get("text").getAsString();
        assertTrue(envoye.startsWith("[Joueur] Dev, mode survival, dans minecraft:overworld à x=0 y=65 z=0"), envoye);
        assertTrue(envoye.contains("[En main] « Projecteur d'holo » (holoyoan:projecteur)"), envoye);
        assertTrue(envoye.endsWith("[Question] Bonjour, tu fais quoi ?"), envoye);
        assertTrue(ia.derniere().get("system").toString().contains("LE PACK INSTALLÉ"));

        // The second question carries the first exchange.
        demander("Et maintenant ?");
        assertEquals(3, ia.derniere().getAsJsonArray("messages").size());
    }

    @Test
    void toolsAreRunAndTheirResultsGoBackToTheService() throws Exception {
        ouvrirProjecteur();
        String r = demander("joueurs");
        assertTrue(r.startsWith("L'outil m'a répondu : "), r);
        assertTrue(r.contains("Dev"), r);
        assertTrue(demander("aide_commande oneblock").contains("/oneblock"));
        assertTrue(demander("infos_mod oneblock").contains("One Block"));
        assertTrue(demander("chercher grass").contains("grass_block"));
        assertTrue(demander("recette stone").contains("Recettes pour minecraft:stone"));

        // A command the lists allow runs at once, as the player with permission 4.
        demander("commande oneblock");
        assertEquals("/oneblock", dernier(EtatClient.Genre.ACTION));
        assertTrue(host.server.getCommands().performed.contains("oneblock"));

        // A forbidden one is refused without running.
        assertTrue(demander("commande stop").contains("Refusé : /stop est interdite pour l'holo"));
        assertFalse(host.server.getCommands().performed.contains("stop"));
    }

    @Test
    void aCommandToConfirmWaitsForYesOrNo() throws Exception {
        ouvrirProjecteur();
        poser("commande kill @e[type=pig]");
        attendre(() -> EtatClient.confirmationId >= 0);
        assertEquals("kill @e[type=pig]\n/kill @e[type=pig]", EtatClient.confirmationTexte);
        assertTrue(bouton("Oui").visible);
        Client.click(bouton("Non"));
        attendre(() -> !EtatClient.attente && !HoloTests.occupe(player));
        assertEquals("✗ Annulé : /kill @e[type=pig]", dernier(EtatClient.Genre.ACTION_RATEE));
        assertFalse(host.server.getCommands().performed.contains("kill @e[type=pig]"));

        poser("commande kill @e[type=cow]");
        attendre(() -> EtatClient.confirmationId >= 0);
        Client.click(bouton("Oui"));
        attendre(() -> !EtatClient.attente && !HoloTests.occupe(player));
        assertTrue(host.server.getCommands().performed.contains("kill @e[type=cow]"));
        assertEquals("/kill @e[type=cow]", dernier(EtatClient.Genre.ACTION_RATEE));
    }

    @Test
    void aNewDiscussionDrawsASeparatorAndForgetsTheHistory() throws Exception {
        ouvrirProjecteur();
        demander("Salut");
        Client.click(bouton("Nouvelle discussion"));
        assertEquals(EtatClient.Genre.SEPARATEUR, EtatClient.BULLES.get(EtatClient.BULLES.size() - 1).genre);
        demander("On recommence");
        assertEquals(1, ia.derniere().getAsJsonArray("messages").size());
    }

    @Test
    void withoutAKeyTheFallbackAnswersFromThePackAndRunsWhatItOffers() throws Exception {
        Cle.ecrire("");
        ouvrirProjecteur();
        String r = demander("mets la nuit stp");
        assertTrue(r.startsWith("(Je n'ai pas encore de clé IA"), r);
        assertTrue(r.contains("`/time set midnight`"), r);
        Client.click(bouton("Fais-le"));
        attendre(() -> !EtatClient.attente && !HoloTests.occupe(player));
        assertEquals("Fais-le !", dernier(EtatClient.Genre.JOUEUR));
        assertTrue(host.server.getCommands().performed.contains("time set midnight"));
        // Stopping the storm clears the weather rather than calling one.
        assertTrue(demander("arrête l'orage").contains("`/weather clear`"));
        assertTrue(ia.requetes.isEmpty());
    }

    @Test
    void theCalledHologramGoesWhenItsOwnerGoesFarOrLeaves() {
        HoloApi.appeler();
        HoloAppel h = holos().get(0);
        player.teleportTo(level, 40.5, 65, 0.5, 0, 0);
        host.tick(1);
        assertTrue(h.fin() >= 0);
        host.tick(16);
        assertTrue(h.isRemoved());

        player.teleportTo(level, 0.5, 65, 0.5, 0, 0);
        HoloApi.appeler();
        HoloAppel vieux = holos().get(0);
        vieux.tickCount = 48_000;
        host.tick(1);
        assertTrue(vieux.fin() >= 0, "trop vieux");

        mc.setScreen(null);
        host.tick(20);
        HoloApi.appeler();
        HoloAppel dernier = holos().get(0);
        host.stopServer();
        assertTrue(dernier.fin() >= 0, "déconnexion");
    }

    @Test
    void theCalledHologramGoesWhenItsOwnerDies() {
        HoloApi.appeler();
        HoloAppel h = holos().get(0);
        host.tick(1);
        assertTrue(h.fin() < 0);
        player.die(level.damageSources().generic());
        host.tick(1);
        assertTrue(h.fin() >= 0);
    }
}
