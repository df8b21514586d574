/*
 * End-to-end tests of the site-upgrade mod, driven through a host that runs a real server with one
 * player, sends commands, advances ticks and renders client frames. Each test gets a fresh
 * temporary directory. start() boots the world there, waits out the first-join inventory wipe,
 * writes the maison and grange schematics into config/amelioration/schems and lays a stone floor,
 * so that sites created at the player's feet sit at y 65. Tests then check placed blocks, saved
 * JSON, the player's received lines and private client state, which champ reads by reflection.
 * stop() shuts the server down after each test.
 */
package fr.zenvozo.amelioration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.zenvozo.amelioration.chantier.Chantier;
import fr.zenvozo.amelioration.chantier.Chantiers;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

class AmeliorationJobsTest {
    /**
     * Palette in cell order for a 2-wide, 2-tall, 1-long house.
     * commandsCreateFillBuildAndEmptyASite finds entry 1 at (1,65,0) and entry 2 at (0,66,0), so x
     * varies fastest, then y.
     */
    static final String[] MAISON = {"minecraft:stone", "minecraft:chest", "minecraft:stone", "minecraft:stone"};
    /**
     * One shared host; its player field changes after every startServer or relog, so tests copy it
     * again into player after those calls.
     */
    final Host host = Host.get();
    /**
     * JUnit creates a new directory for each test. The server's config folder resolves under it,
     * which is why the tests write and read config/amelioration files here.
     */
    @TempDir Path tmp;
    ServerPlayer player;
    ServerLevel level;

    /**
     * Two levels: Maison is free and Grange costs 2 diamonds. The animated test reads duree 5 back
     * from this file.
     */
    static final String FERME_JSON = """
            {"objet": "la ferme", "duree": 5, "grues": 1, "alignement": "worldedit", "niveaux": [
              {"nom": "Maison", "schem": "maison", "ressources": []},
              {"nom": "Grange", "schem": "grange", "ressources": [{"item": "minecraft:diamond", "nombre": 2}]}]}
            """;

    @BeforeEach
    void start() throws Exception {
        host.startServer(tmp.resolve("world"));
        player = host.player;
        level = player.serverLevel();
        // Items the tests put in the inventory after this point are not wiped.
        host.tick(6); // rphone empties the inventory of a first join, 5 ticks in
        // The trailing coffre entry fills the chest cell with 3 diamonds in slot 0, which the
        // first test finds in the chest at (1,65,0) after building level 0.
        Schems.sponge(schems().resolve("maison.schem"), 2, 3955, 2, 2, 1, MAISON, Schems.coffre(2, 1, 0, 0, "minecraft:diamond", 3));
        // Three oak planks in a row, which level 1 builds at x 0 to 2 on y 65.
        Schems.sponge(schems().resolve("grange.schem"), 3, 3955, 3, 1, 1,
                new String[] {"minecraft:oak_planks", "minecraft:oak_planks", "minecraft:oak_planks"});
        // A 17 by 17 stone floor at y 64, placed with flag 3. The player stands on it at y 65, and
        // the machine box x 0..8, z -8..-2 lies inside it.
        for (int x = -8; x <= 8; x++) for (int z = -8; z <= 8; z++) level.setBlock(new BlockPos(x, 64, z), Blocks.STONE.defaultBlockState(), 3);
    }

    /** The site "ferme" from its JSON file (levels Maison, then Grange for 2 diamonds), created where the player stands. */
    Chantier ferme() throws Exception {
        // The JSON is written before the creer command runs, so creer loads these two levels and
        // this duration instead of making an empty site.
        Path json = tmp.resolve("config/amelioration/chantiers/ferme.json");
        Files.createDirectories(json.getParent());
        Files.writeString(json, FERME_JSON);
        host.command("amelio creer ferme");
        // Returns the live registry object. Tests keep this reference and see later commands
        // change its niveau, duree and other fields directly.
        return chantier("ferme");
    }

    /**
     * Reads a field declared on c itself; getDeclaredField skips inherited fields. This is why the
     * settings test passes AbstractContainerScreen to read leftPos. Pass null as o for a static
     * field.
     */
    static Object champ(Class<?> c, Object o, String nom) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(nom);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The plans the client is animating (AnimClient's own map). */
    static java.util.Map<?, ?> animations() throws Exception {
        // A static map; its size is the number of plans the client is animating at that moment.
        return (java.util.Map<?, ?>) champ(fr.zenvozo.amelioration.client.anim.AnimClient.class, null, "ANIMS");
    }

    @AfterEach
    void stop() {
        // animatedWorksTickToTheLevelAndReachLateJoinersAndFinishOnCommandOrStop stops the server
        // itself, and this guard keeps stop() from stopping it a second time.
        if (host.server != null) host.stopServer();
    }

    Path schems() { return tmp.resolve("config/amelioration/schems"); }

    static Block bloc(String id) { return BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id)); }

    /**
     * Matches a substring anywhere in every line the player has received so far, including
     * action-bar and title lines tagged [action] and [titre]. Old lines stay in the list, so a
     * test that needs only new lines keeps a start index or reads the last line.
     */
    boolean received(String text) { return player.received.stream().anyMatch(l -> l.contains(text)); }

    /**
     * Null when no site has that name, for example after supprimer.
     */
    Chantier chantier(String nom) { return Chantiers.get(host.server, nom); }

    @Test
    void commandsCreateFillBuildAndEmptyASite() throws Exception {
        // Dirt put in the way before the site exists. Building level 0 overwrites it with stone,
        // and vider later puts it back. (0,65,0) was air above the floor, so vider leaves air
        // there.
        level.setBlock(new BlockPos(0, 66, 0), bloc("minecraft:dirt").defaultBlockState(), 3);
        host.command("amelio creer ferme");
        // The origin is the player's block, above the floor at y 64.
        assertTrue(received("Chantier « ferme » créé en 0, 65, 0"));
        assertTrue(Files.isRegularFile(tmp.resolve("config/amelioration/chantiers/ferme.json")));

        // The rest of the arguments become the level name. The new level is index 0, and the JSON
        // file is rewritten at once.
        host.command("amelio ajouter ferme maison La maison");
        assertTrue(received("Niveau 0 « La maison » ajouté"));
        assertTrue(Files.readString(tmp.resolve("config/amelioration/chantiers/ferme.json")).contains("\"schem\": \"maison\""));

        // niveau builds level 0 instantly: stone at (0,65,0), the chest at (1,65,0) and stone at
        // (0,66,0) in place of the dirt.
        host.command("amelio niveau ferme 0");
        assertTrue(level.getBlockState(new BlockPos(0, 65, 0)).is(Blocks.STONE));
        assertTrue(level.getBlockState(new BlockPos(1, 65, 0)).is(Blocks.CHEST));
        assertTrue(level.getBlockState(new BlockPos(0, 66, 0)).is(Blocks.STONE));
        ChestBlockEntity coffre = (ChestBlockEntity) level.getBlockEntity(new BlockPos(1, 65, 0));
        assertEquals(3, coffre.getItem(0).getCount());
        assertEquals("minecraft:diamond", coffre.getItem(0).getItem().toString());
        assertEquals(0, chantier("ferme").niveau);

        host.command("amelio liste");
        // "0/0" is the current level and the highest index; the site has one level.
        assertTrue(received("ferme — niveau 0/0 en 0, 65, 0"));

        host.command("amelio vider ferme");
        assertTrue(level.getBlockState(new BlockPos(0, 65, 0)).isAir());
        assertTrue(level.getBlockState(new BlockPos(0, 66, 0)).is(bloc("minecraft:dirt")));
        // -1 means that no level is built.
        assertEquals(-1, chantier("ferme").niveau);

        host.command("amelio infos grange");
        assertTrue(received("Chantier inconnu : « grange »"));
    }

    @Test
    void animatedWorksTickToTheLevelAndReachLateJoinersAndFinishOnCommandOrStop() throws Exception {
        Chantier c = ferme();
        // The duration was loaded from FERME_JSON.
        assertEquals(5, c.duree);
        host.command("amelio niveau ferme 0");
        // Starts animated works from level 0 towards level 1. The level changes only when the
        // works end.
        host.command("amelio lancer ferme 1");
        assertTrue(received("Travaux de « ferme » lancés vers le niveau 1 (Grange)"));
        assertTrue(c.enTravaux());
        host.tick(1);
        // One tick is enough for the client to receive the plan.
        assertEquals(1, animations().size());
        host.tick(50);
        standin.ClientRender.renderFrame();
        assertTrue(received("[action] Chantier en cours"));
        // After 51 ticks the works with duree 5 are still running; after 60 more they have
        // finished.
        assertEquals(0, c.niveau);
        host.tick(60);
        assertEquals(1, c.niveau);
        assertFalse(c.enTravaux());
        for (int x = 0; x < 3; x++) assertTrue(level.getBlockState(new BlockPos(x, 65, 0)).is(bloc("minecraft:oak_planks")));
        // Grange has no cell at (0,66,0), and the remembered terrain there was air, so Maison's
        // upper stone is removed.
        assertTrue(level.getBlockState(new BlockPos(0, 66, 0)).isAir());
        assertTrue(received("[titre] GRANGE"));
        assertTrue(received("Niveau 1 atteint !"));

        // Works back down to level 0. The relog tests that a player joining during works still
        // gets the animation, so the player field must be refreshed.
        host.command("amelio lancer ferme 0");
        host.relog();
        player = host.player;
        host.tick(1);
        assertEquals(1, animations().size());
        // terminer finishes at once: level 0 is rebuilt, with its chest. One tick later the client
        // map is empty.
        host.command("amelio terminer ferme");
        assertTrue(received("Travaux de « ferme » terminés"));
        assertEquals(0, c.niveau);
        assertTrue(level.getBlockState(new BlockPos(1, 65, 0)).is(Blocks.CHEST));
        host.tick(1);
        assertEquals(0, animations().size());

        // Stopping the server while works run completes them: c shows level 1, and the third plank
        // is in the world.
        host.command("amelio lancer ferme 1");
        host.stopServer();
        assertEquals(1, c.niveau);
        assertTrue(level.getBlockState(new BlockPos(2, 65, 0)).is(bloc("minecraft:oak_planks")));
    }

    /**
     * Right-clicks the top face of sol with the main-hand item, as a player would; a block item is
     * placed on the block above sol.
     */
    void utiliserSur(BlockPos sol) {
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), net.minecraft.world.InteractionHand.MAIN_HAND,
                new net.minecraft.world.phys.BlockHitResult(new net.minecraft.world.phys.Vec3(sol.getX() + 0.5, sol.getY() + 1, sol.getZ() + 0.5),
                        net.minecraft.core.Direction.UP, sol, false));
    }

    @Test
    void machineIsPlacedWholeRefusedWithoutRoomOpensItsMenuTakesDepositsUpgradesAndBreaksWhole() throws Exception {
        Chantier c = ferme();
        host.command("amelio niveau ferme 0");
        host.command("amelio machine ferme");
        assertTrue(received("Machine du chantier « ferme » donnée"));
        // Clicking the floor below the anchor places the machine at the anchor. The stone at
        // (4,67,-5) is one block west and two up from the anchor, inside the machine's space, so
        // placement is refused.
        BlockPos ancre = new BlockPos(5, 65, -5);
        level.setBlock(new BlockPos(4, 67, -5), Blocks.STONE.defaultBlockState(), 3);
        utiliserSur(ancre.below());
        assertTrue(received("[action] Pas assez de place pour la machine"));
        assertTrue(level.getBlockState(ancre).isAir());
        level.setBlock(new BlockPos(4, 67, -5), Blocks.AIR.defaultBlockState(), 3);

        utiliserSur(ancre.below());
        int cellules = 0;
        // Counts machine cells in a 9×4×7 box around the anchor. The whole machine is 24 cells.
        for (int x = 0; x <= 8; x++) for (int y = 65; y <= 68; y++) for (int z = -8; z <= -2; z++)
            if (level.getBlockState(new BlockPos(x, y, z)).is(ModBlocks.MACHINE.get())) cellules++;
        assertEquals(24, cellules);
        fr.zenvozo.amelioration.bloc.MachineBlockEntity be = (fr.zenvozo.amelioration.bloc.MachineBlockEntity) level.getBlockEntity(ancre);
        assertEquals("ferme", be.chantier());

        // 5 diamonds go into hotbar slot 1. Selecting slot 2 keeps them out of the hand when the
        // machine is clicked.
        player.getInventory().items.set(1, new net.minecraft.world.item.ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:diamond")), 5));
        player.getInventory().selected = 2;
        // Clicks a machine cell above the anchor, not the anchor itself, to open the machine menu.
        utiliserSur(ancre.above());
        // The tick lets the menu reach the client, which opens MachineScreen and its synced copy
        // of the menu.
        host.tick(1);
        assertTrue(player.containerMenu instanceof fr.zenvozo.amelioration.menu.MachineMenu);
        var mc = net.minecraft.client.Minecraft.getInstance();
        assertTrue(mc.screen instanceof fr.zenvozo.amelioration.client.MachineScreen);
        var copie = (fr.zenvozo.amelioration.menu.MachineMenu) mc.player.containerMenu;
        assertEquals("Grange", copie.infos.getString("Suivant"));
        standin.Client.render(10, 10);
        mc.getBlockEntityRenderDispatcher().getRenderer(be).render(be, 1.0F, new com.mojang.blaze3d.vertex.PoseStack(),
                mc.renderBuffers().bufferSource(), 0xF000F0, 0);
        // Grange's 2 diamonds have not been deposited yet.
        assertFalse(copie.infos.getBoolean("Pret"));

        int id = copie.containerId;
        // Menu slot 29 = 1 machine slot + 27 main-inventory slots + hotbar position 1, where the
        // diamonds are.
        int diamants = 1 + 27 + 1;
        mc.gameMode.handleInventoryMouseClick(id, diamants, 0, net.minecraft.world.inventory.ClickType.PICKUP, mc.player);
        // Putting all 5 diamonds on slot 0 records exactly Grange's cost of 2 in deposes. Slot 0
        // then shows the other 3.
        mc.gameMode.handleInventoryMouseClick(id, 0, 0, net.minecraft.world.inventory.ClickType.PICKUP, mc.player);
        assertEquals(2, (int) c.deposes.get("minecraft:diamond"));
        assertEquals(3, player.containerMenu.getSlot(0).getItem().getCount());
        // The ready flag reaches the client copy only after a tick.
        host.tick(1);
        assertTrue(copie.infos.getBoolean("Pret"));

        // The upgrade starts the works and closes the menu. The 3 surplus diamonds return to the
        // inventory, and the deposits are used up.
        mc.gameMode.handleInventoryButtonClick(id, fr.zenvozo.amelioration.menu.MachineMenu.BOUTON_AMELIORER);
        assertTrue(fr.zenvozo.amelioration.travaux.GestionTravaux.enCours("ferme"));
        assertFalse(player.containerMenu instanceof fr.zenvozo.amelioration.menu.MachineMenu);
        assertEquals(3, player.getInventory().items.stream().filter(st -> st.getItem().toString().equals("minecraft:diamond"))
                .mapToInt(net.minecraft.world.item.ItemStack::getCount).sum());
        assertTrue(c.deposes.isEmpty());

        // Breaking one outer cell, three west of and two above the anchor, removes all 24 cells.
        player.gameMode.destroyBlock(ancre.offset(-3, 2, 0));
        for (int x = 0; x <= 8; x++) for (int y = 65; y <= 68; y++) for (int z = -8; z <= -2; z++)
            assertFalse(level.getBlockState(new BlockPos(x, y, z)).is(ModBlocks.MACHINE.get()));
    }

    @Test
    void settingsMenuListsSchematicsCreatesTheSiteFromAMachineAndTheSiteItemBuildsItWhereAimed() throws Exception {
        // A machine with no site. For this operator player a click opens the settings menu instead
        // of the machine menu.
        player.getInventory().items.set(0, new net.minecraft.world.item.ItemStack(ModItems.MACHINE.get()));
        BlockPos ancre = new BlockPos(5, 65, -5);
        utiliserSur(ancre.below());
        player.getInventory().selected = 3;
        utiliserSur(ancre.above());
        host.tick(1);
        assertTrue(player.containerMenu instanceof fr.zenvozo.amelioration.menu.ReglagesMenu);
        var mc = net.minecraft.client.Minecraft.getInstance();
        var ecran = (fr.zenvozo.amelioration.client.ReglagesScreen) mc.screen;
        java.util.List<?> liste = (java.util.List<?>) champ(fr.zenvozo.amelioration.client.ReglagesScreen.class, ecran, "schems");
        // The screen lists the schematic names in sorted order.
        assertEquals(java.util.List.of("grange", "maison"), liste);
        standin.Client.render(10, 10);
        // A structure file added after the screen opened appears only when the client asks again
        // with C2SListeSchems. The new list shows that .nbt files are listed alongside .schem
        // files.
        Schems.structure(schems().resolve("tour.nbt"), 3955, 1, 2, 1, new String[] {"minecraft:stone", "minecraft:stone"});
        fr.zenvozo.amelioration.net.Net.versServeur(new fr.zenvozo.amelioration.net.C2SListeSchems());
        host.tick(2);
        liste = (java.util.List<?>) champ(fr.zenvozo.amelioration.client.ReglagesScreen.class, ecran, "schems");
        assertEquals(java.util.List.of("grange", "maison", "tour"), liste);

        // The definition is built on the client side and sent with no site name. The server
        // created the site as "tour", the schem of the first level, and linked the machine to it.
        Chantier modele = new Chantier("x");
        modele.niveaux.add(new fr.zenvozo.amelioration.chantier.Niveau("Tour", "tour"));
        modele.niveaux.add(new fr.zenvozo.amelioration.chantier.Niveau("Maison", "maison"));
        modele.duree = 7;
        fr.zenvozo.amelioration.net.Net.versServeur(new fr.zenvozo.amelioration.net.C2SReglages("", ancre, modele.definition(), false));
        host.tick(2);
        Chantier c = chantier("tour");
        assertNotNull(c);
        assertEquals(2, c.niveaux.size());
        assertEquals(7, c.duree);
        assertEquals("tour", ((fr.zenvozo.amelioration.bloc.MachineBlockEntity) level.getBlockEntity(ancre)).chantier());
        assertTrue(received("Configuration enregistrée : pose le chantier avec le Bloc de chantier"));
        assertTrue(Files.isRegularFile(tmp.resolve("config/amelioration/chantiers/tour.json")));
        assertFalse(player.containerMenu instanceof fr.zenvozo.amelioration.menu.ReglagesMenu);

        int slot = -1;
        // Searches all 36 inventory slots for the site block the save handed out, and requires it
        // to be in the hotbar so it can be selected.
        for (int i = 0; i < 36; i++) if (player.getInventory().items.get(i).is(ModItems.BLOC_CHANTIER.get())) slot = i;
        assertTrue(slot >= 0 && slot < 9);
        player.getInventory().selected = slot;
        // Yaw 180 faces north and pitch 60 looks down. useItem, which needs no clicked block,
        // places the site where the player aims, with Rotation.NONE in this direction.
        player.moveTo(0.5, 65, 6.5, 180, 60);
        player.gameMode.useItem(player, level, player.getMainHandItem(), net.minecraft.world.InteractionHand.MAIN_HAND);
        assertTrue(received("[action] Chantier posé : Tour"));
        assertEquals(0, c.niveau);
        assertEquals(net.minecraft.world.level.block.Rotation.NONE, c.rotation);
        BlockPos o = c.origine;
        assertTrue(level.getBlockState(o).is(Blocks.STONE) && level.getBlockState(o.above()).is(Blocks.STONE));
        // Placing the site uses up the item.
        assertTrue(player.getMainHandItem().isEmpty());
    }

    @Test
    void holdingTheSiteItemAsksThePreviewWhichTheClientDecodes() throws Exception {
        ferme();
        // bloc puts the site item in hotbar slot 0.
        host.command("amelio bloc ferme");
        player.getInventory().selected = 0;
        assertTrue(player.getMainHandItem().is(ModItems.BLOC_CHANTIER.get()));
        regarder(0.5, 65, 0.5, 0, 60);
        // The first frame makes the client ask for the preview. The two ticks bring the server's
        // answer, and the second frame decodes it into FANTOMES, keyed by site name.
        standin.ClientRender.renderFrame();
        host.tick(2);
        standin.ClientRender.renderFrame();
        java.util.Map<?, ?> fantomes = (java.util.Map<?, ?>) champ(fr.zenvozo.amelioration.client.ApercuPlaceur.class, null, "FANTOMES");
        Object f = fantomes.get("ferme");
        assertNotNull(f);
        int[] etats = (int[]) champ(fr.zenvozo.amelioration.client.anim.Fantome.class, f, "etats");
        // One state id for each of Maison's 4 cells, in MAISON order, so entry 1 is the chest.
        assertEquals(4, etats.length);
        assertTrue(Block.stateById(etats[1]).is(Blocks.CHEST));
        host.tick(10);
        assertEquals("Clic droit pour poser « Maison » (3×2×1)", net.minecraft.client.Minecraft.getInstance().gui.getOverlayMessage().getString());
    }

    @Test
    void recoveryChestOpensKeepsItsItemsAndDropsThemWhenBroken() {
        player.getInventory().items.set(0, new net.minecraft.world.item.ItemStack(ModItems.COFFRE_RECUP.get()));
        BlockPos pos = new BlockPos(3, 65, 3);
        utiliserSur(pos.below());
        var be = (fr.zenvozo.amelioration.bloc.RecupBlockEntity) level.getBlockEntity(pos);
        assertNotNull(be);
        // Slot 1 is empty, so the second click opens the chest instead of placing another block.
        player.getInventory().selected = 1;
        utiliserSur(pos);
        assertTrue(player.containerMenu instanceof net.minecraft.world.inventory.ChestMenu m && m.getContainer() == be);
        be.setItem(4, new net.minecraft.world.item.ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:apple")), 7));
        // A save and load round trip into a new block entity keeps the 7 apples in slot 4.
        var sauve = be.saveWithoutMetadata(level.registryAccess());
        var copie = new fr.zenvozo.amelioration.bloc.RecupBlockEntity(pos, be.getBlockState());
        copie.loadWithComponents(sauve, level.registryAccess());
        assertEquals(7, copie.getItem(4).getCount());
        // The menu is closed before the break, so the items go to the ground as a stack of 7.
        player.closeContainer();
        player.gameMode.destroyBlock(pos);
        assertTrue(level.getBlockState(pos).isAir());
        assertTrue(level.getAllEntities().stream().anyMatch(e -> e instanceof net.minecraft.world.entity.item.ItemEntity i
                && i.getItem().getCount() == 7 && i.getItem().getItem().toString().equals("minecraft:apple")));
    }

    @Test
    void sitesAndTerrainMemorySurviveARestart() throws Exception {
        // Dirt that level 0 overwrites with stone. TerrainData must remember this cell after a
        // restart.
        level.setBlock(new BlockPos(1, 66, 0), bloc("minecraft:dirt").defaultBlockState(), 3);
        ferme();
        host.command("amelio niveau ferme 0");
        host.command("amelio plateforme ferme");
        host.stopServer();
        // Same world directory, so the sites and the saved terrain data are loaded again.
        host.startServer(tmp.resolve("world"));
        player = host.player;
        level = player.serverLevel();
        Chantier c = chantier("ferme");
        assertEquals(0, c.niveau);
        assertEquals(2, c.niveaux.size());
        assertNotNull(c.plateforme);
        var terrain = fr.zenvozo.amelioration.chantier.TerrainData.get(level, "ferme");
        assertTrue(terrain.connu(new BlockPos(1, 66, 0).asLong()));
        // (5,66,5) is outside the building, so nothing was recorded there.
        assertFalse(terrain.connu(new BlockPos(5, 66, 5).asLong()));
    }

    /**
     * Only sets position and look. Commands such as origine, machine ici, lier and poser work from
     * where the player stands and aims.
     */
    void regarder(double x, double y, double z, float yaw, float pitch) {
        player.moveTo(x, y, z, yaw, pitch);
    }

    @Test
    void settingCommandsChangeTheDefinitionPlaceLinkMoveAndDeleteTheSite() throws Exception {
        host.command("amelio");
        assertTrue(received("Amélioration — commandes /amelio"));
        assertTrue(received("/amelio renommer <chantier> <n> <nom>"));
        Chantier c = ferme();
        // ferme() has already created the site, so a second creer is refused.
        host.command("amelio creer ferme");
        assertTrue(received("Le chantier « ferme » existe déjà"));
        host.command("amelio schems");
        assertTrue(received("2 fichier(s) de schéma trouvé(s)"));
        assertTrue(received("grange, maison"));

        host.command("amelio duree ferme 30");
        host.command("amelio grues ferme 3");
        host.command("amelio alignement ferme centre");
        host.command("amelio renommer ferme 1 Grande grange");
        // The site has levels 0 and 1, so index 5 is rejected and the range is shown.
        host.command("amelio renommer ferme 5 Rien");
        host.command("amelio objet ferme le moulin");
        assertEquals(30, c.duree);
        assertEquals(3, c.grues);
        assertTrue(c.centre);
        assertEquals("Grande grange", c.niveaux.get(1).nom);
        assertTrue(received("Pas de niveau 5 (0 à 1)"));
        assertEquals("le moulin", c.objet);
        // Every setting command rewrites the JSON file; alignment centre is saved as the string
        // "centre".
        String json = Files.readString(tmp.resolve("config/amelioration/chantiers/ferme.json"));
        assertTrue(json.contains("\"duree\": 30") && json.contains("\"alignement\": \"centre\"") && json.contains("Grande grange"));

        regarder(3.5, 65, 3.5, 0, 0);
        host.command("amelio origine ferme");
        // The player's position (3.5, 65, 3.5) rounds down to the block (3,65,3).
        assertEquals(new BlockPos(3, 65, 3), c.origine);
        host.command("amelio plateforme ferme");
        assertNotNull(c.plateforme);
        host.command("amelio plateforme ferme aucune");
        assertEquals(null, c.plateforme);

        host.command("amelio bloc ferme");
        assertTrue(player.getInventory().items.stream().anyMatch(st -> st.is(ModItems.BLOC_CHANTIER.get())));

        regarder(6.5, 65, 6.5, 0, 90);
        // Looking straight down from (6.5,65,6.5) puts the machine at (6,65,6), above the floor
        // block.
        host.command("amelio machine ferme ici");
        assertTrue(received("Machine du chantier « ferme » posée"));
        var be = (fr.zenvozo.amelioration.bloc.MachineBlockEntity) level.getBlockEntity(new BlockPos(6, 65, 6));
        assertEquals("ferme", be.chantier());
        // Unlinks the machine so that lier, aimed at it from three blocks north, has something to
        // link.
        be.lier("");
        regarder(5.5, 65, 3.5, 0, 10);
        host.command("amelio lier ferme");
        assertTrue(received("Machine liée au chantier « ferme »"));
        assertEquals("ferme", be.chantier());

        regarder(-4.5, 65, -4.5, 90, 70);
        // Yaw 90 gives COUNTERCLOCKWISE_90. The site keeps level 0, and after rotation the chest
        // is at the origin with stone above it.
        host.command("amelio poser ferme");
        assertTrue(received("Chantier « ferme » déplacé ici"));
        assertEquals(net.minecraft.world.level.block.Rotation.COUNTERCLOCKWISE_90, c.rotation);
        assertEquals(0, c.niveau);
        assertTrue(level.getBlockState(c.origine).is(Blocks.CHEST) && level.getBlockState(c.origine.above()).is(Blocks.STONE));

        host.command("amelio reglages ferme");
        assertTrue(player.containerMenu instanceof fr.zenvozo.amelioration.menu.ReglagesMenu);
        player.closeContainer();

        host.command("amelio supprimer ferme");
        assertTrue(received("Chantier « ferme » supprimé"));
        assertEquals(null, chantier("ferme"));
        // supprimer removes the site from the registry but leaves its JSON file.
        assertTrue(Files.isRegularFile(tmp.resolve("config/amelioration/chantiers/ferme.json")));
        host.tick(1);
        // After a tick, the machine that was linked to the deleted site shows an empty Objet.
        assertEquals("", be.affichage().getString("Objet"));

        host.server.getPlayerList().deop(player.getGameProfile());
        // Only the lines received after the deop are checked.
        int avant = player.received.size();
        host.command("amelio liste");
        assertFalse(player.received.subList(avant, player.received.size()).stream().anyMatch(l -> l.contains("Aucun chantier")));
    }

    @Test
    void upgradeButtonChecksItsConditionsAndNonAdminsAreRefused() throws Exception {
        Chantier c = ferme();
        regarder(6.5, 65, 6.5, 0, 90);
        host.command("amelio machine ferme ici");
        BlockPos ancre = new BlockPos(6, 65, 6);
        regarder(6.5, 65, 3.5, 0, 0);
        var mc = net.minecraft.client.Minecraft.getInstance();
        // Each call selects hotbar slot 8, opens the machine, presses upgrade and returns the last
        // line received.
        java.util.function.Supplier<String> bouton = () -> {
            player.getInventory().selected = 8;
            utiliserSur(ancre);
            mc.gameMode.handleInventoryButtonClick(player.containerMenu.containerId, fr.zenvozo.amelioration.menu.MachineMenu.BOUTON_AMELIORER);
            return player.received.get(player.received.size() - 1);
        };
        // The refusals come in the order of the site's state: never placed (level -1), level 0
        // without Grange's diamonds, works running, then level 1, which is the last level.
        assertEquals("[action] Pose d'abord le chantier avec son bloc.", bouton.get());
        host.command("amelio niveau ferme 0");
        assertEquals("[action] Il manque encore des ressources.", bouton.get());
        host.command("amelio lancer ferme 1");
        assertEquals("[action] Des travaux sont déjà en cours.", bouton.get());
        host.command("amelio terminer ferme");
        assertEquals("[action] Le chantier est déjà au niveau maximum.", bouton.get());
        // An operator can still reach the settings from the machine menu.
        mc.gameMode.handleInventoryButtonClick(player.containerMenu.containerId, fr.zenvozo.amelioration.menu.MachineMenu.BOUTON_REGLAGES);
        assertTrue(player.containerMenu instanceof fr.zenvozo.amelioration.menu.ReglagesMenu);
        player.closeContainer();

        host.server.getPlayerList().deop(player.getGameProfile());
        // After the deop and unlink, a click only reports that the machine is not configured.
        be(ancre).lier("");
        utiliserSur(ancre);
        assertEquals("[action] Cette machine n'est pas encore configurée.", player.received.get(player.received.size() - 1));
        assertFalse(player.containerMenu instanceof fr.zenvozo.amelioration.menu.ReglagesMenu);
        // Even a direct settings packet from a non-operator is refused on the server.
        fr.zenvozo.amelioration.net.Net.versServeur(new fr.zenvozo.amelioration.net.C2SReglages("ferme", ancre, new CompoundTag(), true));
        host.tick(2);
        assertTrue(received("Seul un administrateur (ou le mode créatif) peut configurer la machine."));
        player.getInventory().items.set(0, fr.zenvozo.amelioration.bloc.PlaceurItem.creer(c));
        player.getInventory().selected = 0;
        player.gameMode.useItem(player, level, player.getMainHandItem(), net.minecraft.world.InteractionHand.MAIN_HAND);
        assertTrue(received("[action] Seul un administrateur (ou le mode créatif) peut poser un chantier."));
        // The refused placement does not use up the item.
        assertFalse(player.getMainHandItem().isEmpty());
    }

    fr.zenvozo.amelioration.bloc.MachineBlockEntity be(BlockPos pos) {
        return (fr.zenvozo.amelioration.bloc.MachineBlockEntity) level.getBlockEntity(pos);
    }

    @Test
    void settingsScreenAddsRenamesAndReordersLevelsSetsCostsDurationCranesAndAlignment() throws Exception {
        Chantier c = ferme();
        host.command("amelio niveau ferme 0");
        player.getInventory().items.set(0, new net.minecraft.world.item.ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:gold_ingot")), 7));
        host.command("amelio reglages ferme");
        var mc = net.minecraft.client.Minecraft.getInstance();
        var ecran = (fr.zenvozo.amelioration.client.ReglagesScreen) mc.screen;
        Class<?> k = fr.zenvozo.amelioration.client.ReglagesScreen.class;
        Class<?> a = net.minecraft.client.gui.screens.inventory.AbstractContainerScreen.class;
        int x = (int) champ(a, ecran, "leftPos"), y = (int) champ(a, ecran, "topPos");
        standin.Client.click((net.minecraft.client.gui.components.AbstractWidget) champ(k, ecran, "btnOnglet1"));
        // Once the files tab is open, this click adds maison as level 2.
        standin.Client.click(x + 50, y + 51 + 12 + 6); // the file "maison" (after "grange") becomes level 2
        standin.Client.click((net.minecraft.client.gui.components.AbstractWidget) champ(k, ecran, "boxNom"));
        // Six backspaces clear the six letters of "Maison" before the new name is typed.
        for (int i = 0; i < 6; i++) standin.Client.pressKey(org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE);
        standin.Client.type("Donjon");
        standin.Client.click(x + 152 + 142 - 29, y + 49 + 7 * 12 + 8); // ▲: Donjon becomes level 1
        standin.Client.click((net.minecraft.client.gui.components.AbstractWidget) champ(k, ecran, "btnOnglet2"));
        standin.Client.click(x + 69 + 1 + 8, y + 172 + 59 + 8); // takes the gold from the hotbar
        standin.Client.click(x + 102 + 10, y + 50 + 10); // gold replaces the first cost
        // Button 1 is a right-click.
        standin.Client.click(x + 102 + 48 + 10, y + 50 + 10, 1); // one coal less
        standin.Client.click((net.minecraft.client.gui.components.AbstractWidget) champ(k, ecran, "boxDuree"));
        standin.Client.pressKey(org.lwjgl.glfw.GLFW.GLFW_KEY_END);
        // END, then one backspace, turns the "5" read from FERME_JSON into an empty box, so typing
        // gives 45.
        standin.Client.pressKey(org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE);
        standin.Client.type("45");
        // One click changes the cranes from 1 to 2, and one click changes the alignment from
        // worldedit to centre.
        standin.Client.click((net.minecraft.client.gui.components.AbstractWidget) champ(k, ecran, "btnGrues"));
        standin.Client.click((net.minecraft.client.gui.components.AbstractWidget) champ(k, ecran, "btnAlign"));
        standin.Client.render(0, 0);
        // The save travels to the server, so the checks wait two ticks.
        standin.Client.click((net.minecraft.client.gui.components.AbstractWidget) champ(k, ecran, "btnEnregistrer"));
        host.tick(2);
        assertEquals(45, c.duree);
        assertEquals(2, c.grues);
        assertTrue(c.centre);
        // Donjon, moved up one place, now sits between Maison and Grange and keeps its maison
        // schem.
        assertEquals(java.util.List.of("Maison", "Donjon", "Grange"), c.niveaux.stream().map(n -> n.nom).toList());
        var donjon = c.niveaux.get(1);
        assertEquals("maison", donjon.schem);
        assertEquals(2, donjon.couts.size());
        assertEquals("minecraft:gold_ingot 24 null", donjon.couts.get(0).item + " " + donjon.couts.get(0).nombre + " " + donjon.couts.get(0).famille);
        assertEquals("minecraft:coal 11", donjon.couts.get(1).item + " " + donjon.couts.get(1).nombre);
        // Grange, now index 2, keeps its cost of 2 diamonds.
        assertEquals(2, c.niveaux.get(2).couts.get(0).nombre);
        assertTrue(received("[action] Configuration de « ferme » enregistrée."));
        // Saving closes the screen.
        assertEquals(null, mc.screen);
    }
}
