/*
 * Drives the portal through both server and client as a player would. The kit builds a 5-wide,
 * 6-high frame and opens the choice menu. A choice, from a clicked screen button or a C2SChoix
 * packet, fills the 12 inner cells with a veil and adds a text label, and C2SOption packets change
 * colour, frame material, label and whether the frame stands. DataPortails holds the portals and
 * is looked up anew on each call, which matters across a restart. The menu is operator-only before
 * each test, and screens are clicked through their private button lists by reflection.
 */
package fr.zenvozo.portailschoix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.zenvozo.portailschoix.block.VoileBlock;
import fr.zenvozo.portailschoix.client.MenuChoixScreen;
import fr.zenvozo.portailschoix.client.OptionsScreen;
import fr.zenvozo.portailschoix.net.C2SChoix;
import fr.zenvozo.portailschoix.net.C2SOption;
import fr.zenvozo.portailschoix.server.DataPortails;
import fr.zenvozo.portailschoix.server.Portails;
import java.lang.reflect.Field;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Client;

/** The portal's jobs, as a player does them: kit, frame, menus, veil, saving. */
class PortailsJobsTest extends PortailsTestBase {
    /** The kit used on (0,64,3) facing south builds its frame on axis X from (-2,64,3). */
    static final BlockPos BASE = new BlockPos(0, 64, 3), ORIGIN = new BlockPos(-2, 64, 3);

    /**
     * The config value outlives a test, so it is set back to operator-only each time; one test
     * turns it off.
     */
    @BeforeEach
    void menuForOperators() {
        Config.MENU_OP_SEULEMENT.set(true);
    }

    DataPortails data() { return DataPortails.get(HOST.server); }

    /**
     * i runs 0..4 across the axis and j 0..5 upward from the origin; the rim is i 0 or 4, or j 0
     * or 5, which leaves 3×4 = 12 veil cells.
     */
    BlockPos cell(int i, int j) { return Portails.cell(ORIGIN, Direction.Axis.X, i, j); }

    void use(BlockPos pos) {
        // Clicks the top face at the block's centre, then ticks once so screens and messages reach
        // the client.
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        HOST.tick(1);
    }

    /** Builds the frame with the kit, as in job 1, and closes the menu it opens. */
    void construire() {
        // Two kits so one is left in survival after building; the hand is then emptied and the
        // opened menu closed.
        player.getInventory().items.set(0, new ItemStack(PortailsChoix.KIT.get(), 2));
        use(BASE);
        player.getInventory().items.set(0, ItemStack.EMPTY);
        mc.setScreen(null);
    }

    /** Sends the choice from the client, then lets the server handle it and the veil fill. */
    void choisir(int choix, String libre) {
        // 30 ticks cover the server handling the packet and a full fill at one cell every 2 ticks,
        // 12 cells in 24 ticks.
        PacketDistributor.sendToServer(new C2SChoix(ORIGIN, false, choix, true, libre));
        HOST.tick(30);
    }

    /**
     * Counts veil blocks in the 12 inner cells only.
     */
    int voiles() {
        int n = 0;
        for (int i = 1; i < 4; i++) for (int j = 1; j < 5; j++) if (level.getBlockState(cell(i, j)).getBlock() instanceof VoileBlock) n++;
        return n;
    }

    /**
     * Portal labels are the text display entities still in the world.
     */
    List<Display.TextDisplay> labels() {
        return level.getAllEntities().stream().filter(e -> e instanceof Display.TextDisplay && !e.isRemoved())
                .map(e -> (Display.TextDisplay) e).toList();
    }

    /** Clicks the button of a screen's list (MenuChoixScreen.boutons, OptionsScreen.cases) whose field has this value. */
    static void cliquer(String liste, String champ, int valeur, String champ2, int valeur2) throws Exception {
        // Needs an open screen; the list field is private, hence reflection.
        Object screen = Minecraft.getInstance().screen;
        Field f = screen.getClass().getDeclaredField(liste);
        f.setAccessible(true);
        for (Object b : (List<?>) f.get(screen)) {
            // && binds tighter than ||, so with champ2 null only the first field is compared; a
            // button passes only when every given field matches.
            if (lire(b, champ) != valeur || champ2 != null && lire(b, champ2) != valeur2) continue;
            // Clicks one pixel inside the button's top-left corner.
            Client.click(lire(b, "x") + 1, lire(b, "y") + 1);
            return;
        }
        // Fails the test when no button matches.
        throw new AssertionError("pas de bouton " + champ + "=" + valeur);
    }

    static int lire(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(o);
    }

    @Test
    void theKitBuildsTheFrameAroundTheBaseAndOpensTheMenu() {
        player.getInventory().items.set(0, new ItemStack(PortailsChoix.KIT.get(), 2));
        use(BASE);
        for (int i = 0; i < 5; i++)
            for (int j = 0; j < 6; j++) {
                // Every rim cell must be arc frame and every inner cell must not be.
                boolean rim = i == 0 || i == 4 || j == 0 || j == 5;
                assertEquals(rim, level.getBlockState(cell(i, j)).is(PortailsChoix.CADRE_ARC.get()), i + "," + j);
            }
        DataPortails.Portail p = data().portails.get(0);
        assertEquals(ORIGIN, p.origin);
        // The ground under the frame's 5 columns is stored, here stone.
        assertEquals(5, p.sol.size());
        assertTrue(p.sol.get(0).is(Blocks.STONE));
        assertInstanceOf(MenuChoixScreen.class, mc.screen);
        assertEquals(1, player.getMainHandItem().getCount());

        // No room: a block in the way, nothing built, the red message; creative keeps its kit.
        player.setGameMode(GameType.CREATIVE);
        level.setBlock(new BlockPos(8, 66, 9), Blocks.STONE.defaultBlockState(), 3);
        use(new BlockPos(8, 64, 9));
        assertTrue(received("[action] Pas assez de place ici (5 de large, 6 de haut)"));
        assertTrue(level.getBlockState(new BlockPos(8, 65, 9)).isAir());
        assertEquals(1, data().portails.size());
        use(new BlockPos(8, 64, -8));
        assertEquals(2, data().portails.size());
        assertEquals(1, player.getMainHandItem().getCount());
    }

    @Test
    void clickingTheFrameOpensTheMenuOrTheOptionsAndAnIncompleteFrameSaysSo() {
        construire();
        // A plain click on the frame opens the choice menu, a sneaking click the options.
        use(cell(0, 2));
        assertInstanceOf(MenuChoixScreen.class, mc.screen);
        player.setShiftKeyDown(true);
        use(cell(4, 3));
        assertInstanceOf(OptionsScreen.class, mc.screen);
        player.setShiftKeyDown(false);
        mc.setScreen(null);

        // Removing the top corner leaves 17 of the 18 frame blocks (5+5 across, 4+4 up), so the
        // menu stays closed with a fail sound.
        level.setBlock(cell(4, 5), Blocks.AIR.defaultBlockState(), 3);
        use(cell(0, 2));
        assertTrue(received("[action] Cadre incomplet : il faut 18 blocs de cadre (5 de large, 6 de haut)"));
        assertTrue(level.playedSounds.contains(net.minecraft.sounds.SoundEvents.DISPENSER_FAIL));
        assertNull(mc.screen);
    }

    @Test
    void aChoiceInTheMenuLightsTheVeilWithItsLabelAndEteindreTurnsItOff() throws Exception {
        construire();
        use(cell(0, 2));
        cliquer("boutons", "choix", Choix.ESCARGOT.ordinal(), null, 0);
        assertNull(mc.screen);
        // Two ticks in, the veil is only partly filled; 30 more finish all 12 cells.
        HOST.tick(2);
        // The veil fills cell by cell, one every 2 ticks.
        int avant = voiles();
        assertTrue(avant > 0 && avant < 12, "remplissage en cours : " + avant);
        HOST.tick(30);
        assertEquals(12, voiles());
        assertEquals("escargot", data().portails.get(0).choix);
        assertTrue(received("[action] Portail : ESCARGOT"));
        assertEquals(1, labels().size());
        assertEquals("ESCARGOT", labels().get(0).getText().getString());
        // The label floats at the origin's y plus 6.2, above the 6-high frame.
        assertEquals(ORIGIN.getY() + 6.2, labels().get(0).getY(), 1e-6);

        // A typed label, cleaned; then "Éteindre" from the menu.
        choisir(Choix.ESCARGOT.ordinal(), "  a§b\ncd ");
        assertEquals("a b cd", data().portails.get(0).texteLibre);
        assertEquals("a b cd", labels().get(0).getText().getString());
        use(cell(0, 2));
        Field f = mc.screen.getClass().getDeclaredField("boutons");
        f.setAccessible(true);
        List<?> boutons = (List<?>) f.get(mc.screen);
        // The second-to-last button is "Éteindre", marked by choix -1; it removes the veil, the
        // portal entry and the label.
        Object eteindre = boutons.get(boutons.size() - 2);
        assertEquals(-1, lire(eteindre, "choix"));
        Client.click(lire(eteindre, "x") + 1, lire(eteindre, "y") + 1);
        HOST.tick(2);
        assertEquals(0, voiles());
        assertTrue(data().portails.isEmpty());
        assertTrue(labels().isEmpty());
        assertTrue(received("[action] Portail éteint"));
    }

    @Test
    void aSurvivalPlayerWhoIsNoOperatorIsRefusedWhileTheMenuIsForOperators() {
        construire();
        // Deopped while the menu is operator-only, the player's choice is ignored; once the option
        // is off, the same packet lights the veil.
        HOST.server.getPlayerList().deop(player.getGameProfile());
        choisir(Choix.AIMANT.ordinal(), "");
        assertEquals(0, voiles());
        Config.MENU_OP_SEULEMENT.set(false);
        choisir(Choix.AIMANT.ordinal(), "");
        assertEquals(12, voiles());
    }

    @Test
    void theOptionsSetColourFrameMaterialAndLabel() throws Exception {
        construire();
        choisir(Choix.ARC_EN_CIEL.ordinal(), "");
        player.setShiftKeyDown(true);
        use(cell(0, 2));
        player.setShiftKeyDown(false);
        cliquer("cases", "action", Portails.OPT_COULEUR, "valeur", 14);
        HOST.tick(2);
        // Colour 14 reaches every veil cell, and the options screen stays open for further clicks.
        assertEquals(14, level.getBlockState(cell(2, 2)).getValue(VoileBlock.COULEUR));
        assertInstanceOf(OptionsScreen.class, mc.screen);
        // A value of 40 sent straight in the packet ends up stored as 16.
        PacketDistributor.sendToServer(new C2SOption(ORIGIN, false, Portails.OPT_COULEUR, 40));
        HOST.tick(2);
        assertEquals(16, data().portails.get(0).couleur);

        // Outline option 1 swaps the frame to neon; text option 0 removes the label.
        cliquer("cases", "action", Portails.OPT_CONTOUR, "valeur", 1);
        HOST.tick(2);
        assertTrue(level.getBlockState(cell(0, 0)).is(PortailsChoix.CADRE_NEON.get()));

        cliquer("cases", "action", Portails.OPT_TEXTE, "valeur", 0);
        HOST.tick(2);
        assertTrue(labels().isEmpty());

        // Without its frame: the stored ground comes back under a free veil; with it again: the chosen material.
        PacketDistributor.sendToServer(new C2SOption(ORIGIN, false, Portails.OPT_SANS_CADRE, 1));
        HOST.tick(2);
        // The corner goes back to the stored stone, rim cells without stored ground become air,
        // and the veil is marked free; restoring the frame uses the neon chosen earlier.
        assertTrue(level.getBlockState(cell(0, 0)).is(Blocks.STONE));
        assertTrue(level.getBlockState(cell(0, 3)).isAir());
        assertTrue(level.getBlockState(cell(2, 2)).getValue(VoileBlock.LIBRE));
        PacketDistributor.sendToServer(new C2SOption(ORIGIN, false, Portails.OPT_SANS_CADRE, 0));
        HOST.tick(2);
        assertTrue(level.getBlockState(cell(0, 3)).is(PortailsChoix.CADRE_NEON.get()));
        assertFalse(level.getBlockState(cell(2, 2)).getValue(VoileBlock.LIBRE));
    }

    @Test
    void aFrameWithoutStoredGroundMovesDownOnSolidGroundWhenRemoved() {
        // A frame laid by hand on (-2..2, 65..70): its portal has no stored ground.
        for (int i = 0; i < 5; i++)
            for (int j = 0; j < 6; j++)
                if (i == 0 || i == 4 || j == 0 || j == 5)
                    level.setBlock(new BlockPos(-2 + i, 65 + j, 3), PortailsChoix.CADRE_ARC.get().defaultBlockState(), 3);
        // The hand-built frame's origin sits one block above ORIGIN.
        BlockPos o = new BlockPos(-2, 65, 3);
        PacketDistributor.sendToServer(new C2SChoix(o, false, Choix.AIMANT.ordinal(), true, ""));
        HOST.tick(30);
        PacketDistributor.sendToServer(new C2SOption(o, false, Portails.OPT_SANS_CADRE, 1));
        HOST.tick(2);
        // Without stored ground the portal moves down one block onto solid ground, so its origin
        // becomes ORIGIN and the old top row (y 69) is empty.
        assertEquals(ORIGIN, data().portails.get(0).origin);
        assertTrue(level.getBlockState(new BlockPos(0, 65, 3)).getBlock() instanceof VoileBlock);
        assertTrue(level.getBlockState(new BlockPos(0, 69, 3)).isAir());
    }

    @Test
    void theVeilTakesDyesItemsAndPlayersAndFallsWithItsFrame() {
        construire();
        choisir(Choix.ESCARGOT.ordinal(), "");
        // A dye in hand recolours it and is used up.
        player.getInventory().items.set(0, new ItemStack(Items.RED_DYE, 2));
        // Clicking the bottom inner cell recolours the whole veil, up to (2,3), to 14 and uses one
        // dye.
        use(cell(2, 1));
        assertEquals(14, level.getBlockState(cell(2, 3)).getValue(VoileBlock.COULEUR));
        assertEquals(1, player.getMainHandItem().getCount());
        // A dropped dye: one recolours, the rest bounces back.
        ItemEntity dye = new ItemEntity(level, 0.5, 66.1, 3.5, new ItemStack(Items.MAGENTA_DYE, 3));
        level.addFreshEntity(dye);
        HOST.tick(1);
        // Of the 3 magenta dyes dropped in, one is used (colour 2) and 2 stay on the item entity.
        assertEquals(2, level.getBlockState(cell(2, 3)).getValue(VoileBlock.COULEUR));
        assertEquals(2, dye.getItem().getCount());
        // The player walking in gets the choice's effect.
        player.getInventory().items.set(0, ItemStack.EMPTY);
        player.teleportTo(0.5, 66, 3.5);
        HOST.tick(1);
        // Stepping into the veil applies the choice, with its title and the "vitesse" speed
        // modifier; the player is then moved away so he doesn't trigger it again.
        assertTrue(received("[titre] ESCARGOT"));
        assertTrue(player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED)
                .hasModifier(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("portailschoix", "vitesse")));
        player.teleportTo(8.5, 65, 8.5);
        // A barrier thrown in takes the frame away.
        level.addFreshEntity(new ItemEntity(level, 0.5, 67.1, 3.5, new ItemStack(Items.BARRIER)));
        HOST.tick(1);
        // The portal is marked frameless and its rim cells are cleared.
        assertTrue(data().portails.get(0).sansCadre);
        assertTrue(level.getBlockState(cell(0, 3)).isAir());
        // With a rim cell taken the frame cannot come back, and the barrier stays an item.
        level.setBlock(cell(0, 3), Blocks.STONE.defaultBlockState(), 3);
        ItemEntity refusee = new ItemEntity(level, 0.5, 67.1, 3.5, new ItemStack(Items.BARRIER));
        level.addFreshEntity(refusee);
        HOST.tick(1);
        // With a rim cell blocked the barrier stays an item; once the cell is clear, another
        // barrier brings the arc frame back.
        assertFalse(refusee.isRemoved());
        level.setBlock(cell(0, 3), Blocks.AIR.defaultBlockState(), 3);
        level.addFreshEntity(new ItemEntity(level, 0.5, 67.1, 3.5, new ItemStack(Items.BARRIER)));
        HOST.tick(1);
        assertTrue(level.getBlockState(cell(0, 3)).is(PortailsChoix.CADRE_ARC.get()));
        // A frame block broken: the veil falls and the portal is gone.
        player.gameMode.destroyBlock(cell(4, 2));
        // Breaking one frame block removes all veil cells and the portal entry.
        assertEquals(0, voiles());
        assertTrue(data().portails.isEmpty());
    }

    @Test
    void portalsAreSavedWithTheWorld() {
        construire();
        choisir(Choix.METEORITES.ordinal(), "Attention");
        // Stopping and restarting on the same world folder must bring back the choice, label text,
        // origin, axis and the 5 stored ground blocks, middle one stone.
        HOST.stopServer();
        HOST.startServer(world);
        DataPortails.Portail p = DataPortails.get(HOST.server).portails.get(0);
        assertEquals("meteorites", p.choix);
        assertEquals("Attention", p.texteLibre);
        assertEquals(ORIGIN, p.origin);
        assertEquals(Direction.Axis.X, p.axis);
        assertEquals(5, p.sol.size());
        assertTrue(p.sol.get(2).is(Blocks.STONE));
    }
}
