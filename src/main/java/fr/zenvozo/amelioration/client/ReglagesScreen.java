/*
 * Screen for configuring an upgrade site. It has two tabs: one to build an ordered list of levels
 * from schematic files, and one to edit each level's material costs plus the shared duration,
 * crane count and alignment settings. The constructor loads every value from the menu's NBT data.
 * Each mouse, scroll and text event edits the in-memory lists, and then majBoutons refreshes the
 * widget labels. Nothing reaches the server until envoyer packs the settings into a C2SReglages
 * packet and closes the screen. nouvelleListe lets the file list be replaced from outside while
 * the screen is open.
 */
package fr.zenvozo.amelioration.client;

import fr.zenvozo.amelioration.Txt;
import fr.zenvozo.amelioration.chantier.Cout;
import fr.zenvozo.amelioration.chantier.Niveau;
import fr.zenvozo.amelioration.menu.ReglagesMenu;
import fr.zenvozo.amelioration.net.C2SListeSchems;
import fr.zenvozo.amelioration.net.C2SReglages;
import fr.zenvozo.amelioration.net.Net;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Configuration de l'amélioration, en deux onglets :
 *   1. Ordre des niveaux  → choisir les maquettes (+) et les supprimer (✖)
 *   2. Coût du bloc       → choix des matériaux + durée de pose
 * Raccourcis : clic droit = retirer 1, molette = +/-.
 */
public class ReglagesScreen extends AbstractContainerScreen<ReglagesMenu> {

    // — onglet 1 : choix des fichiers —
    private static final int FIC_X = 6, FIC_Y = 51, FIC_L = 142, FIC_LIGNE = 12, FIC_VIS = 8;
    // — onglet 1 : niveaux choisis —
    private static final int NIV_X = 152, NIV_Y = 49, NIV_L = 142, NIV_LIGNE = 12, NIV_VIS = 7;
    // — onglet 2 : paramètres —
    private static final int LISTE_X = 6, LISTE_Y = 48, LIGNE = 14, VISIBLES = 6;
    /**
     * The four material boxes are 20×20 pixels with their left edges 48 pixels apart, so box i
     * starts at CASE_X + 48·i. The family buttons, caseSous, renderBg and infobulles all use the
     * same spacing.
     */
    private static final int CASE_X = 102, CASE_Y = 50, CASE_PAS = 48;

    /**
     * Levels in their final order. A level's index is the upgrade step it stands for, and index 0
     * is the one drawn as "to place". choisir, deplacer and retirer keep sel valid as this list
     * changes.
     */
    private final List<Niveau> niveaux = new ArrayList<>();
    /**
     * Schematic file paths shown in tab 1. nouvelleListe can replace them while the screen is
     * open.
     */
    private final List<String> schems = new ArrayList<>();
    /**
     * Folder paths listed in the tooltip of the open-folder button. If the list is empty, the
     * tooltip falls back to a default path.
     */
    private final List<String> dossiers = new ArrayList<>();
    /**
     * Read once from the data. It picks the title and forces the screen to start on tab 1.
     */
    private final boolean nouveau;
    private int onglet;
    /**
     * Index of the edited level, or -1 when there are no levels. choisir is the only method that
     * assigns it after construction, and it always clamps it into range.
     */
    private int sel;
    /**
     * First visible row of each scrolling list: the file list, the level list in tab 1 and the
     * level list in tab 2.
     */
    private int defilFic, defilNiv, defilListe;
    /**
     * Stays -1 when the data carries no NiveauPose. While it is negative, the confirm button moves
     * on to tab 2, the save button also requests the block, and the give-block button stays
     * hidden.
     */
    private int niveauPose;
    private String objet;
    private String filtre = "";
    /**
     * Duration typed by the player. It is stored unclamped and limited to 5–120 only when sent.
     */
    private int duree;
    /**
     * Number of cranes, from 0 to 6. The button shows 0 as automatic.
     */
    private int grues;
    private boolean centre;

    // widgets par onglet
    private final List<AbstractWidget> widgets1 = new ArrayList<>();
    /**
     * Each widget is also registered as renderable. These two lists exist only so that
     * changerOnglet can flip visibility for one tab's widgets at a time.
     */
    private final List<AbstractWidget> widgets2 = new ArrayList<>();
    private EditBox boxFiltre;
    private EditBox boxNom, boxNom2;
    private EditBox boxObjet;
    private EditBox boxDuree;
    private Button btnGrues, btnAlign, btnConfirmer, btnEnregistrer, btnBloc;
    private Button btnOnglet1, btnOnglet2;
    /**
     * One button per material box. Button i cycles the family of cost i of the selected level.
     */
    private final List<Button> famille = new ArrayList<>();

    public ReglagesScreen(ReglagesMenu menu, Inventory inv, Component titre) {
        super(menu, inv, titre);
        this.imageWidth = 300;
        this.imageHeight = 254;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = 163;

        // Missing keys get defaults here: empty target item, duration 16 and no placed level.
        // Grues and Centre fall back to 0 and false, as NBT getters do for absent keys.
        CompoundTag d = menu.donnees;
        for (Tag t : d.getList("Niveaux", Tag.TAG_COMPOUND)) niveaux.add(Niveau.charger((CompoundTag) t));
        for (Tag t : d.getList("Schems", Tag.TAG_STRING)) schems.add(t.getAsString());
        for (Tag t : d.getList("Dossiers", Tag.TAG_STRING)) dossiers.add(t.getAsString());
        objet = d.contains("Objet") ? d.getString("Objet") : "";
        duree = d.contains("Duree") ? d.getInt("Duree") : 16;
        grues = d.getInt("Grues");
        centre = d.getBoolean("Centre");
        niveauPose = d.contains("NiveauPose") ? d.getInt("NiveauPose") : -1;
        nouveau = d.getBoolean("Nouveau");
        // A new site, or one without levels, opens on the file tab so that levels can be chosen
        // first.
        onglet = (nouveau || niveaux.isEmpty()) ? 0 : 1;
        sel = niveaux.isEmpty() ? -1 : 0;
    }

    private Niveau courant() {
        // Returns null instead of throwing when sel is -1 or out of range. Every caller tests for
        // null before using the result.
        return (sel >= 0 && sel < niveaux.size()) ? niveaux.get(sel) : null;
    }

    /**
     * Registers a widget as belonging to tab 1 and adds it to the screen in one step, then returns
     * it so it can be configured further.
     */
    private <T extends AbstractWidget> T w1(T w) {
        widgets1.add(w);
        return addRenderableWidget(w);
    }

    private <T extends AbstractWidget> T w2(T w) {
        widgets2.add(w);
        return addRenderableWidget(w);
    }

    @Override
    protected void init() {
        // init runs again whenever the window is resized, and every widget is rebuilt. The lists
        // are cleared first so they do not keep stale widgets from the previous layout.
        super.init();
        widgets1.clear();
        widgets2.clear();
        famille.clear();
        int x = leftPos, y = topPos;

        // onglets
        btnOnglet1 = addRenderableWidget(Button.builder(Txt.t("reglages.onglet1"), b -> changerOnglet(0))
                .bounds(x + 6, y + 20, 142, 14).build());
        btnOnglet2 = addRenderableWidget(Button.builder(Txt.t("reglages.onglet2"), b -> changerOnglet(1))
                .bounds(x + 152, y + 20, 142, 14).build());

        // — onglet 1 : fichiers —
        boxFiltre = w1(new EditBox(font, x + FIC_X, y + FIC_Y - 14, FIC_L, 12, Txt.t("reglages.rechercher")));
        boxFiltre.setHint(Txt.t("reglages.rechercher_n", schems.size()).withStyle(ChatFormatting.DARK_GRAY));
        // The filter is stored in lower case to match fichiersFiltres, which lowercases each name.
        // Scrolling resets to the top because the filtered list may now be shorter than the old
        // offset.
        boxFiltre.setResponder(s -> { filtre = s.toLowerCase(java.util.Locale.ROOT); defilFic = 0; });
        Button dos = w1(Button.builder(Txt.t("reglages.dossier"), b -> ouvrirDossier())
                .bounds(x + FIC_X, y + FIC_Y + FIC_VIS * FIC_LIGNE + 2, FIC_L / 2 - 1, 12).build());
        dos.setTooltip(Tooltip.create(Txt.t("reglages.dossier_tip",
                String.join("\n", dossiers.isEmpty() ? List.of("config/worldedit/schematics") : dossiers))));
        // Asks the server for the schematic list again. The answer is expected to come back
        // through nouvelleListe.
        w1(Button.builder(Txt.t("reglages.actualiser"), b -> Net.versServeur(new C2SListeSchems()))
                .bounds(x + FIC_X + FIC_L / 2 + 1, y + FIC_Y + FIC_VIS * FIC_LIGNE + 2, FIC_L / 2 - 1, 12).build());
        // — onglet 1 : niveaux choisis —
        boxNom = w1(new EditBox(font, x + NIV_X + 10, y + NIV_Y + NIV_VIS * NIV_LIGNE + 2, 92, 12, Txt.t("reglages.nom_niveau")));
        boxNom.setMaxLength(40);
        boxNom.setHint(Txt.t("reglages.nom_hint").withStyle(ChatFormatting.DARK_GRAY));
        boxNom.setTooltip(Tooltip.create(Txt.t("reglages.nom_tip")));
        // Passing the other name box keeps both tabs' name fields showing the same text.
        boxNom.setResponder(s -> renommer(s, boxNom2));
        w1(Button.builder(Component.literal("▲"), b -> deplacer(-1))
                .bounds(x + NIV_X + NIV_L - 38, y + NIV_Y + NIV_VIS * NIV_LIGNE + 2, 18, 12).build());
        w1(Button.builder(Component.literal("▼"), b -> deplacer(1))
                .bounds(x + NIV_X + NIV_L - 18, y + NIV_Y + NIV_VIS * NIV_LIGNE + 2, 18, 12).build());
        // bouton suivant : sans niveau posé, passe à l'onglet 2 ; sinon enregistre
        btnConfirmer = w1(Button.builder(Component.empty(), b -> {
            // Without a placed level, "next" opens tab 2 on level 1 when there is one, or on level
            // 0 otherwise. Level 0 gets no default cost.
            if (niveauPose < 0) { changerOnglet(1); choisir(niveaux.size() > 1 ? 1 : 0); }
            else envoyer(false);
        }).bounds(x + NIV_X, y + NIV_Y + NIV_VIS * NIV_LIGNE + 16, NIV_L, 12).build());

        // — onglet 2 : paramètres —
        for (int i = 0; i < 4; i++) {
            int k = i;
            Button bf = w2(Button.builder(Txt.t("reglages.exact"), bt -> tournerFamille(k))
                    .bounds(x + CASE_X + i * CASE_PAS, y + CASE_Y + 23, 44, 10).build());
            bf.setTooltip(Tooltip.create(Txt.t("reglages.famille_tip")));
            famille.add(bf);
        }
        boxObjet = w2(new EditBox(font, x + 6 + 152, y + CASE_Y + 37, 136, 12, Txt.t("reglages.objet")));
        boxObjet.setTooltip(Tooltip.create(Txt.t("reglages.objet_tip")));
        boxObjet.setMaxLength(30);
        boxObjet.setValue(objet);
        boxObjet.setResponder(s -> objet = s);
        boxDuree = w2(new EditBox(font, x + 6 + 126, y + CASE_Y + 53, 22, 12, Txt.t("reglages.duree")));
        boxDuree.setTooltip(Tooltip.create(Txt.t("reglages.duree_tip")));
        boxDuree.setMaxLength(3);
        boxDuree.setValue(String.valueOf(duree));
        // The filter rejects anything other than up to three digits, so the responder only ever
        // sees digits or an empty string.
        boxDuree.setFilter(s -> s.matches("\\d{0,3}"));
        // An empty box fails to parse and leaves the previous duration unchanged.
        boxDuree.setResponder(s -> { try { duree = Integer.parseInt(s); } catch (NumberFormatException ignored) { } });
        // Cycles 0,1,…,6 and wraps back to 0.
        btnGrues = w2(Button.builder(Component.empty(), b -> { grues = (grues + 1) % 7; majBoutons(); })
                .bounds(x + 6 + 160, y + CASE_Y + 53, 62, 12).build());
        btnGrues.setTooltip(Tooltip.create(Txt.t("reglages.grues_tip")));
        btnAlign = w2(Button.builder(Component.empty(), b -> { centre = !centre; majBoutons(); })
                .bounds(x + 6 + 226, y + CASE_Y + 53, 62, 12).build());
        btnAlign.setTooltip(Tooltip.create(Txt.t("reglages.align_tip")));
        // Redonner : envoie les réglages en demandant aussi le bloc
        btnBloc = w2(Button.builder(Txt.t("reglages.redonner"), b -> envoyer(true))
                .bounds(x + 6 + 96, y + CASE_Y + 69, 192, 12).build());
        btnBloc.setTooltip(Tooltip.create(Txt.t("reglages.redonner_tip")));
        boxNom2 = w2(new EditBox(font, x + LISTE_X, y + CASE_Y + 96, 90, 12, Txt.t("reglages.nom_niveau")));
        boxNom2.setMaxLength(40);
        boxNom2.setHint(Txt.t("reglages.nom_hint").withStyle(ChatFormatting.DARK_GRAY));
        boxNom2.setTooltip(Tooltip.create(Txt.t("reglages.nom_tip")));
        boxNom2.setResponder(s -> renommer(s, boxNom));
        // When no level is placed yet, finishing also asks for the block to be given. Otherwise it
        // only saves.
        btnEnregistrer = w2(Button.builder(Component.empty(), b -> envoyer(niveauPose < 0))
                .bounds(x + 6 + 96, y + CASE_Y + 87, 92, 14).build());
        w2(Button.builder(Txt.t("reglages.fermer"), b -> onClose())
                .bounds(x + 6 + 196, y + CASE_Y + 87, 92, 14).build());

        // This order matters. choisir needs both name boxes to exist, majBoutons needs every
        // button, and changerOnglet must come last so its visibility settings override the
        // defaults of the widgets just created.
        choisir(sel);
        majBoutons();
        changerOnglet(onglet);
    }

    /**
     * Shows only the widgets of tab o. The give-block button is then hidden again unless a level
     * is placed, and the current tab's button is disabled. Switching to tab 2 with nothing
     * selected selects the first level.
     */
    private void changerOnglet(int o) {
        onglet = o;
        for (AbstractWidget w : widgets1) w.visible = o == 0;
        for (AbstractWidget w : widgets2) w.visible = o == 1;
        btnBloc.visible = o == 1 && niveauPose >= 0;
        btnOnglet1.active = o != 0;
        btnOnglet2.active = o != 1;
        if (o == 1 && sel < 0 && !niveaux.isEmpty()) choisir(0);
        majBoutons();
    }

    /**
     * Rebuilds every dynamic label from the current state. Each handler that changes grues,
     * centre, niveauPose, the level list or a cost calls it.
     */
    private void majBoutons() {
        btnGrues.setMessage(Txt.t("reglages.grues", grues == 0 ? Txt.t("reglages.auto") : grues));
        btnAlign.setMessage(Txt.t(centre ? "reglages.centre" : "reglages.worldedit"));
        btnConfirmer.setMessage(Txt.t(niveauPose < 0 ? "reglages.suivant" : "reglages.enregistrer")
                .withStyle(ChatFormatting.GREEN));
        btnConfirmer.active = !niveaux.isEmpty();
        btnEnregistrer.setMessage(Txt.t(niveauPose < 0 ? "reglages.terminer" : "reglages.enregistrer")
                .withStyle(ChatFormatting.GREEN));
        btnEnregistrer.setTooltip(niveauPose < 0 ? Tooltip.create(Txt.t("reglages.terminer_tip")) : null);
        btnEnregistrer.active = !niveaux.isEmpty();
        Niveau n = courant();
        // Family button i shows only on tab 2 when the selected level has a cost at i. A null
        // family is shown as "exact" in white; any tag is shown in aqua.
        for (int i = 0; i < famille.size(); i++) {
            Button b = famille.get(i);
            Cout c = (n != null && i < n.couts.size()) ? n.couts.get(i) : null;
            b.visible = onglet == 1 && c != null;
            if (c != null) b.setMessage(Txt.t(c.famille == null ? "reglages.exact" : "reglages.tous")
                    .withStyle(c.famille == null ? ChatFormatting.WHITE : ChatFormatting.AQUA));
        }
    }

    /**
     * Renames the selected level as the user types. The other box is only set when its text
     * differs, which stops the two responders from feeding each other forever.
     */
    private void renommer(String s, EditBox autre) {
        Niveau n = courant();
        if (n == null) return;
        n.nom = s;
        if (autre != null && !autre.getValue().equals(s)) autre.setValue(s);
    }

    /** Sélectionne le niveau {@code i} et remplit les champs d'édition. */
    private void choisir(int i) {
        // Clamps the requested index. For example, i=5 with 3 levels gives sel=2, and any i with
        // no levels gives -1.
        sel = niveaux.isEmpty() ? -1 : Math.max(0, Math.min(i, niveaux.size() - 1));
        Niveau n = courant();
        boxNom.setValue(n == null ? "" : n.nom);
        boxNom.setEditable(n != null);
        if (boxNom2 != null) {
            boxNom2.setValue(n == null ? "" : n.nom);
            boxNom2.setEditable(n != null);
        }
        // Scrolls both level lists just enough to show the selection. With NIV_VIS=7, sel=9 and
        // defilNiv=0, defilNiv becomes 9−7+1=3, so rows 3–9 are visible.
        if (sel >= 0) {
            if (sel < defilNiv) defilNiv = sel;
            if (sel >= defilNiv + NIV_VIS) defilNiv = sel - NIV_VIS + 1;
            if (sel < defilListe) defilListe = sel;
            if (sel >= defilListe + VISIBLES) defilListe = sel - VISIBLES + 1;
        }
        majBoutons();
    }

    /**
     * Replaces the file names and scrolls back to the top. boxFiltre can still be null if this
     * runs before init, which is why it is tested.
     */
    public void nouvelleListe(List<String> noms) {
        schems.clear();
        schems.addAll(noms);
        defilFic = 0;
        if (boxFiltre != null) {
            boxFiltre.setHint(Txt.t("reglages.rechercher_n", schems.size()).withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    /** Liste des maquettes après application du filtre de recherche. */
    private List<String> fichiersFiltres() {
        // With no filter the live list is returned as is. Callers only read from it.
        if (filtre.isEmpty()) return schems;
        List<String> l = new ArrayList<>();
        for (String s : schems) {
            if (s.toLowerCase(java.util.Locale.ROOT).contains(filtre)) l.add(s);
        }
        return l;
    }

    /** Nom d'affichage déduit du fichier : sans le dossier, '_' et '-' en espaces, initiale en majuscule. */
    private static String joliNom(String fichier) {
        // For example, "houses/small_house-v2" becomes "Small house v2". A name made only of
        // separators falls back to Tr.s("mot.niveau").
        String n = fichier.substring(fichier.lastIndexOf('/') + 1);
        n = n.replace('_', ' ').replace('-', ' ').trim();
        return n.isEmpty() ? Tr.s("mot.niveau") : n.substring(0, 1).toUpperCase(java.util.Locale.ROOT) + n.substring(1);
    }

    private void ajouterFichier(String f) {
        // At most 30 levels. Further clicks are silently ignored.
        if (niveaux.size() >= 30) return;
        Niveau n = new Niveau(joliNom(f), f);
        // Default costs depend on the position the new level will take, which is the current size.
        materiauxParDefaut(n, niveaux.size());
        niveaux.add(n);
        choisir(niveaux.size() - 1);
    }

    /**
     * A null family means that only the exact item counts for this cost.
     */
    private static void cout(Niveau n, String item, int nombre, String famille) {
        n.couts.add(new Cout(ResourceLocation.parse(item), nombre,
                famille == null ? null : ResourceLocation.parse(famille)));
    }

    /**
     * Matériaux proposés par défaut pour un niveau, selon sa position {@code index},
     * du plus accessible au plus rare. Au-delà du niveau 8, le nombre de lingots de
     * netherite augmente à chaque niveau. On peut tout changer ensuite.
     */
    private static void materiauxParDefaut(Niveau n, int index) {
        // Netherite for index 9 and above is 4 + 2·(index−9). Index 9 gives 4, index 12 gives 10,
        // and index 29, the highest the 30-level cap allows, gives 44.
        switch (index) {
            case 0 -> { /* aucun coût */ }
            case 1 -> { cout(n, "minecraft:oak_log", 20, "minecraft:logs"); cout(n, "minecraft:iron_ingot", 8, null); }
            case 2 -> { cout(n, "minecraft:iron_ingot", 24, null); cout(n, "minecraft:coal", 12, "minecraft:coals"); }
            case 3 -> { cout(n, "minecraft:iron_ingot", 24, null); cout(n, "minecraft:gold_ingot", 12, null); }
            case 4 -> { cout(n, "minecraft:diamond", 6, null); cout(n, "minecraft:gold_ingot", 20, null); cout(n, "minecraft:iron_ingot", 16, null); }
            case 5 -> { cout(n, "minecraft:diamond", 12, null); cout(n, "minecraft:gold_ingot", 24, null); }
            case 6 -> { cout(n, "minecraft:diamond", 20, null); cout(n, "minecraft:gold_ingot", 24, null); cout(n, "minecraft:iron_ingot", 32, null); }
            case 7 -> { cout(n, "minecraft:emerald", 12, null); cout(n, "minecraft:diamond", 24, null); }
            case 8 -> { cout(n, "minecraft:netherite_ingot", 2, null); cout(n, "minecraft:diamond", 32, null); }
            default -> { cout(n, "minecraft:netherite_ingot", 4 + (index - 9) * 2, null); cout(n, "minecraft:diamond", 48, null); }
        }
    }

    /**
     * Moves the selected level one place up or down and keeps it selected. With sel=2 and d=-1, it
     * is removed and reinserted at 1. A move past either end does nothing.
     */
    private void deplacer(int d) {
        Niveau n = courant();
        int j = sel + d;
        if (n == null || j < 0 || j >= niveaux.size()) return;
        niveaux.remove(sel);
        niveaux.add(j, n);
        choisir(j);
    }

    private void retirer(int i) {
        if (i < 0 || i >= niveaux.size()) return;
        niveaux.remove(i);
        // If a level above the selection is removed, sel drops by one so the same level stays
        // selected. If the selected level itself is removed, the same index now points to the next
        // one, clamped to the last level or -1 when none are left.
        choisir(Math.min(i < sel ? sel - 1 : sel, niveaux.size() - 1));
    }

    private void ouvrirDossier() {
        // Always opens the fixed path config/worldedit/schematics, whatever the Dossiers list
        // says. The folder is created first, so the file browser has something to open.
        Path p = net.neoforged.fml.loading.FMLPaths.CONFIGDIR.get()
                .resolve("worldedit").resolve("schematics").toAbsolutePath();
        String dossier = p.toString();
        boolean ok = true;
        try {
            Files.createDirectories(p);
            // On Windows the folder is opened by starting explorer.exe directly. Other systems go
            // through the platform helper.
            if (Util.getPlatform() == Util.OS.WINDOWS) {
                new ProcessBuilder("explorer.exe", dossier).start();
            } else {
                Util.getPlatform().openFile(p.toFile());
            }
        } catch (Exception e) {
            ok = false;
        }
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.displayClientMessage(Txt.t(ok ? "msg.dossier_ouvert" : "msg.dossier_erreur",
                    Component.literal(dossier).withStyle(ChatFormatting.GRAY))
                    .withStyle(ok ? ChatFormatting.GREEN : ChatFormatting.RED), false);
        }
    }

    /** Alterne un poste entre l'objet exact et chaque tag que l'objet possède. */
    private void tournerFamille(int k) {
        // Returns early when there is no cost in this box or the item id is not in the registry.
        Niveau n = courant();
        if (n == null || k >= n.couts.size()) return;
        Cout c = n.couts.get(k);
        net.minecraft.world.item.Item it = BuiltInRegistries.ITEM.getOptional(c.item).orElse(null);
        if (it == null) return;
        List<ResourceLocation> tags = new ArrayList<>(
                new ItemStack(it).getTags().map(net.minecraft.tags.TagKey::location).toList());
        // Tags whose display name from Cout.nomFamille starts with "#" are sorted last. Ties are
        // ordered by the text of their id.
        tags.sort(java.util.Comparator
                .comparing((ResourceLocation r) -> Cout.nomFamille(r).startsWith("#") ? 1 : 0) // noms en "#" à la fin
                .thenComparing(ResourceLocation::toString));
        // The cycle starts with null, meaning the exact item. For tags [logs, oak_logs], clicks go
        // null → logs → oak_logs → null.
        List<ResourceLocation> cycle = new ArrayList<>();
        cycle.add(null);
        cycle.addAll(tags);
        // If the current family is no longer among the item's tags, indexOf gives -1, and (−1+1) %
        // size brings it back to the exact item.
        int i = cycle.indexOf(c.famille);
        c.famille = cycle.get((i + 1) % cycle.size());
        majBoutons();
    }

    private void envoyer(boolean donnerBloc) {
        // Nothing is sent without levels. The buttons that call this are also disabled in that
        // case.
        if (niveaux.isEmpty()) return;
        CompoundTag t = new CompoundTag();
        t.putString("Objet", objet.trim());
        // Clamps the duration to 5–120. For example, 0 is sent as 5 and 999 as 120.
        t.putInt("Duree", Math.max(5, Math.min(120, duree)));
        t.putInt("Grues", grues);
        t.putBoolean("Centre", centre);
        ListTag l = new ListTag();
        // Un nom vide retombe sur le nom du fichier.
        for (Niveau n : niveaux) { if (n.nom.isBlank()) n.nom = joliNom(n.schem); l.add(n.sauver()); }
        t.put("Niveaux", l);
        // The settings go with the site and machine held by the menu. donnerBloc also asks for the
        // block item, and the screen then closes.
        Net.versServeur(new C2SReglages(menu.chantier, menu.machine(), t, donnerBloc));
        onClose();
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // The custom material tooltips are drawn after the widgets so they appear above them,
        // followed by the usual slot tooltips.
        super.render(g, mx, my, pt);
        infobulles(g, mx, my);
        renderTooltip(g, mx, my);
    }

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
        int x = leftPos, y = topPos;
        MachineScreen.cadre(g, x, y, imageWidth, imageHeight);
        // bandeau + séparation
        g.fillGradient(x, y, x + imageWidth, y + 17, 0xFF2F6FD6, 0xFF1F4FA3);
        g.fill(x, y + 17, x + imageWidth, y + 18, 0xFFE0B84A);

        if (onglet == 0) {
            List<String> f = fichiersFiltres();
            // liste des maquettes disponibles
            g.fill(x + FIC_X - 1, y + FIC_Y - 1, x + FIC_X + FIC_L + 1, y + FIC_Y + FIC_VIS * FIC_LIGNE + 1, 0xFF0E131C);
            // Rows shown start at the scroll offset and stop at 8 rows or at the end of the
            // filtered list. The hovered row is highlighted; the others alternate between two
            // shades.
            for (int k = 0; k < FIC_VIS && defilFic + k < f.size(); k++) {
                int ly = y + FIC_Y + k * FIC_LIGNE;
                boolean s = mx >= x + FIC_X && mx < x + FIC_X + FIC_L && my >= ly && my < ly + FIC_LIGNE;
                g.fill(x + FIC_X, ly, x + FIC_X + FIC_L, ly + FIC_LIGNE,
                        s ? 0xFF2F6FD6 : (k % 2 == 0 ? 0xFF1D2535 : 0xFF222B3D));
            }
            // niveaux choisis
            g.fill(x + NIV_X - 1, y + NIV_Y - 1, x + NIV_X + NIV_L + 1, y + NIV_Y + NIV_VIS * NIV_LIGNE + 1, 0xFF0E131C);
            for (int k = 0; k < NIV_VIS && defilNiv + k < niveaux.size(); k++) {
                int i = defilNiv + k;
                int ly = y + NIV_Y + k * NIV_LIGNE;
                boolean s = mx >= x + NIV_X && mx < x + NIV_X + NIV_L && my >= ly && my < ly + NIV_LIGNE;
                // The selected level takes priority over hover, and hover over the alternating
                // shade.
                g.fill(x + NIV_X, ly, x + NIV_X + NIV_L, ly + NIV_LIGNE,
                        i == sel ? 0xFF2F6FD6 : (s ? 0xFF2A3550 : (k % 2 == 0 ? 0xFF1D2535 : 0xFF222B3D)));
            }
        } else {
            // liste des niveaux
            g.fill(x + LISTE_X - 1, y + LISTE_Y - 1, x + LISTE_X + 91, y + LISTE_Y + 6 * LIGNE + 1, 0xFF0E131C);
            for (int k = 0; k < VISIBLES && defilListe + k < niveaux.size(); k++) {
                int i = defilListe + k;
                int ly = y + LISTE_Y + k * LIGNE;
                boolean s = mx >= x + LISTE_X && mx < x + LISTE_X + 90 && my >= ly && my < ly + LIGNE;
                g.fill(x + LISTE_X, ly, x + LISTE_X + 90, ly + LIGNE,
                        i == sel ? 0xFF2F6FD6 : (s ? 0xFF2A3550 : (k % 2 == 0 ? 0xFF1D2535 : 0xFF222B3D)));
            }
            // espace de dépôt des matériaux (4 postes)
            Niveau n = courant();
            for (int i = 0; i < 4; i++) {
                int cx = x + CASE_X + i * CASE_PAS, cy = y + CASE_Y;
                boolean s = mx >= cx && mx < cx + 20 && my >= cy && my < cy + 20;
                g.fill(cx - 1, cy - 1, cx + 21, cy + 21, s ? 0xFFE0B84A : 0xFF3A465E);
                g.fill(cx, cy, cx + 20, cy + 20, 0xFF0E131C);
                // Boxes beyond the level's cost count stay empty. They are still drop targets in
                // mouseClicked.
                if (n != null && i < n.couts.size()) {
                    g.renderItem(n.couts.get(i).icone(), cx + 2, cy + 2);
                }
            }
        }
        // cases du menu
        for (Slot s : menu.slots) {
            MachineScreen.caseObjet(g, x + s.x, y + s.y, 0xFF3A465E);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        Component titre = nouveau ? Txt.t("reglages.titre_nouveau") : Txt.t("reglages.titre", menu.chantier);
        g.drawCenteredString(font, titre.copy().withStyle(ChatFormatting.BOLD), imageWidth / 2, 5, 0xFFFFFFFF);

        if (onglet == 0) {
            List<String> f = fichiersFiltres();
            if (schems.isEmpty()) {
                g.drawString(font, Tr.s("reglages.vide1"), FIC_X + 4, FIC_Y + 4, 0xFFFF6B6B, false);
                g.drawString(font, Tr.s("reglages.vide2"), FIC_X + 4, FIC_Y + 16, 0xFF9AA7BD, false);
                g.drawString(font, Tr.s("reglages.vide3"), FIC_X + 4, FIC_Y + 28, 0xFF9AA7BD, false);
                g.drawString(font, Tr.s("reglages.vide4"), FIC_X + 4, FIC_Y + 40, 0xFF9AA7BD, false);
            }
            for (int k = 0; k < FIC_VIS && defilFic + k < f.size(); k++) {
                int ly = FIC_Y + k * FIC_LIGNE;
                boolean s = mx >= leftPos + FIC_X && mx < leftPos + FIC_X + FIC_L
                        && my >= topPos + ly && my < topPos + ly + FIC_LIGNE;
                // A hovered name is cut 18 pixels shorter so that the "+" drawn at the right edge
                // does not overlap it.
                g.drawString(font, font.plainSubstrByWidth(f.get(defilFic + k), FIC_L - (s ? 24 : 6)), FIC_X + 3, ly + 2, 0xFFFFFFFF, false);
                if (s) {
                    g.drawString(font, "+", FIC_X + FIC_L - 10, ly + 2, 0xFF6CFF7A, false);
                }
            }
            if (niveaux.isEmpty()) {
                g.drawString(font, Tr.s("reglages.aide1"), NIV_X + 4, NIV_Y + 4, 0xFF9AA7BD, false);
                g.drawString(font, Tr.s("reglages.aide2"), NIV_X + 4, NIV_Y + 16, 0xFF9AA7BD, false);
            }
            for (int k = 0; k < NIV_VIS && defilNiv + k < niveaux.size(); k++) {
                int i = defilNiv + k;
                int ly = NIV_Y + k * NIV_LIGNE;
                // The row text is "index. name", prefixed with an arrow when the row is the placed
                // level, which is also drawn in gold.
                String t = (i == niveauPose ? "➤" : "") + i + ". " + niveaux.get(i).nom;
                g.drawString(font, font.plainSubstrByWidth(t, NIV_L - 16), NIV_X + 3, ly + 2,
                        i == niveauPose ? 0xFFFFD24A : 0xFFFFFFFF, false);
                // The cross lies in the last 12 pixels of the row, the same strip that
                // mouseClicked treats as "remove".
                g.drawString(font, "✖", NIV_X + NIV_L - 9, ly + 2, 0xFFFF6B6B, false);
            }
            g.drawString(font, Tr.s("reglages.niveaux_ordre"), NIV_X, NIV_Y - 10, 0xFFFFD24A, false);
            g.drawString(font, "✎", NIV_X + 1, NIV_Y + NIV_VIS * NIV_LIGNE + 4, 0xFFFFD24A, false);
        } else {
            g.drawString(font, Tr.s("reglages.niveaux"), LISTE_X, LISTE_Y - 10, 0xFFFFD24A, false);
            g.drawString(font, font.plainSubstrByWidth("✎ " + Tr.s("reglages.nom_affiche"), 92), LISTE_X, LISTE_Y + 6 * LIGNE + 4, 0xFFFFD24A, false);
            for (int k = 0; k < VISIBLES && defilListe + k < niveaux.size(); k++) {
                int i = defilListe + k;
                int ly = LISTE_Y + k * LIGNE;
                g.drawString(font, font.plainSubstrByWidth(i + ". " + niveaux.get(i).nom, 86), LISTE_X + 3, ly + 3,
                        i == niveauPose ? 0xFFFFD24A : 0xFFFFFFFF, false);
            }
            Niveau n = courant();
            if (n != null) {
                // The heading uses one text for level 0 and another, taking the index, for every
                // later level.
                String en = sel == 0 ? Tr.s("reglages.pour_poser0") : Tr.s("reglages.pour_passer", sel);
                g.drawString(font, en, CASE_X, CASE_Y - 12, 0xFFFFD24A, false);
                // The count sits 22 pixels right of each box, just past its 20-pixel width.
                for (int i = 0; i < n.couts.size(); i++) {
                    g.drawString(font, "×" + n.couts.get(i).nombre, CASE_X + i * CASE_PAS + 22, CASE_Y + 6, 0xFFFFFFFF, true);
                }
            } else {
                g.drawString(font, Tr.s("reglages.choisis_dabord"), CASE_X, CASE_Y - 12, 0xFFFF6B6B, false);
            }
            g.drawString(font, Tr.s("bouton.ameliorer"), CASE_X, CASE_Y + 40, 0xFF9AA7BD, false);
            g.drawString(font, Tr.s("reglages.duree"), CASE_X, CASE_Y + 56, 0xFF9AA7BD, false);
            g.drawString(font, "s", CASE_X + 55, CASE_Y + 56, 0xFF9AA7BD, false);
        }
        // inventaire du joueur — message adapté à l'onglet
        g.drawString(font, Tr.s(onglet == 1 ? "reglages.inventaire_aide" : "ecran.inventaire"), inventoryLabelX, inventoryLabelY, 0xFF9AA7BD, false);
    }

    private void infobulles(GuiGraphics g, int mx, int my) {
        // Pas d'info-bulle sur les cases tant qu'un objet est porté.
        if (onglet == 1 && menu.getCarried().isEmpty()) {
            Niveau n = courant();
            for (int i = 0; i < 4; i++) {
                int cx = leftPos + CASE_X + i * CASE_PAS, cy = topPos + CASE_Y;
                if (mx >= cx && mx < cx + 20 && my >= cy && my < cy + 20) {
                    List<Component> l = new ArrayList<>();
                    if (n != null && i < n.couts.size()) {
                        Cout c = n.couts.get(i);
                        l.add(Component.literal(c.nombre + " × ").append(c.nom()).withStyle(ChatFormatting.GOLD));
                    } else {
                        l.add(Txt.t("reglages.case_vide").withStyle(ChatFormatting.GOLD));
                    }
                    l.add(Txt.t("reglages.case_aide1").withStyle(ChatFormatting.GRAY));
                    l.add(Txt.t("reglages.case_aide2").withStyle(ChatFormatting.GRAY));
                    l.add(Txt.t("reglages.case_aide3").withStyle(ChatFormatting.GRAY));
                    g.renderComponentTooltip(font, l, mx, my);
                    // Boxes do not overlap, so the first hit is the only one and the loop stops
                    // there.
                    return;
                }
            }
        }
    }

    /** Index (0..3) de la case de matériau sous la souris, ou -1. */
    private int caseSous(double mx, double my) {
        // Returns the material box under the cursor in screen coordinates, tested by the same
        // 20×20 bounds that are used for drawing.
        for (int i = 0; i < 4; i++) {
            int cx = leftPos + CASE_X + i * CASE_PAS, cy = topPos + CASE_Y;
            if (mx >= cx && mx < cx + 20 && my >= cy && my < cy + 20) return i;
        }
        return -1;
    }

    private boolean dans(double mx, double my, int x, int y, int l, int h) {
        // Tests whether a point lies in a rectangle given relative to the panel. The right and
        // bottom edges are excluded.
        return mx >= leftPos + x && mx < leftPos + x + l && my >= topPos + y && my < topPos + y + h;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int bouton) {
        if (onglet == 0) {
            if (dans(mx, my, FIC_X, FIC_Y, FIC_L, FIC_VIS * FIC_LIGNE)) {
                List<String> f = fichiersFiltres();
                // The row index comes from the vertical offset. For example, my = topPos+75 gives
                // (75−51)/12 = 2, then the scroll offset is added. Clicks below the last file are
                // swallowed without effect.
                int i = defilFic + (int) ((my - topPos - FIC_Y) / FIC_LIGNE);
                if (i < f.size()) { ajouterFichier(f.get(i)); clic(); }
                return true;
            }
            if (dans(mx, my, NIV_X, NIV_Y, NIV_L, NIV_VIS * NIV_LIGNE)) {
                int i = defilNiv + (int) ((my - topPos - NIV_Y) / NIV_LIGNE);
                if (i < niveaux.size()) {
                    // Clicks in the last 12 pixels of a row remove that level; anywhere else
                    // selects it.
                    if (mx >= leftPos + NIV_X + NIV_L - 12) retirer(i); else choisir(i);
                    clic();
                }
                return true;
            }
        } else {
            if (dans(mx, my, LISTE_X, LISTE_Y, 90, VISIBLES * LIGNE)) {
                int i = defilListe + (int) ((my - topPos - LISTE_Y) / LIGNE);
                if (i < niveaux.size()) { choisir(i); clic(); }
                return true;
            }
            // matériaux : dépôt, +/- (shift = x10), retrait (clic molette / ctrl)
            int k = caseSous(mx, my);
            Niveau n = courant();
            if (k >= 0 && n != null) {
                ItemStack tenu = menu.getCarried();
                boolean maj = Screen.hasShiftDown(), ctrl = Screen.hasControlDown();
                // A middle click, or a ctrl-click on an existing cost, removes that cost.
                if (bouton == 2 || (ctrl && k < n.couts.size())) {
                    if (k < n.couts.size()) n.couts.remove(k);
                } else if (!tenu.isEmpty() && bouton == 0) {
                    ResourceLocation id = BuiltInRegistries.ITEM.getKey(tenu.getItem());
                    if (id != null) {
                        if (k < n.couts.size()) {
                            n.couts.get(k).item = id;
                            n.couts.get(k).famille = null;   // objet exact, sans famille
                        } else {
                            n.couts.add(new Cout(id, tenu.getCount(), null));
                        }
                    }
                } else if (k < n.couts.size()) {
                    Cout c = n.couts.get(k);
                    int d = (bouton == 1 ? -1 : 1) * (maj ? 10 : 1);
                    c.nombre = Math.max(0, Math.min(9999, c.nombre + d));
                    if (c.nombre == 0) n.couts.remove(k);
                }
                clic();
                majBoutons();
                return true;
            }
        }
        // Clicks not handled above go on to the normal container handling, including the slots and
        // the player inventory.
        return super.mouseClicked(mx, my, bouton);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double deltaX, double delta) {
        // Only the sign of the wheel is used. Scrolling up gives +1, which lowers a list offset
        // and raises a count.
        int pas = (int) Math.signum(delta);
        if (onglet == 0) {
            if (dans(mx, my, FIC_X, FIC_Y, FIC_L, FIC_VIS * FIC_LIGNE)) {
                // The offset is clamped to 0…size−8. For example, 20 files allow 0–12, and 5 files
                // stay at 0.
                defilFic = Math.max(0, Math.min(Math.max(0, fichiersFiltres().size() - FIC_VIS), defilFic - pas));
                return true;
            }
            if (dans(mx, my, NIV_X, NIV_Y, NIV_L, NIV_VIS * NIV_LIGNE)) {
                defilNiv = Math.max(0, Math.min(Math.max(0, niveaux.size() - NIV_VIS), defilNiv - pas));
                return true;
            }
        } else {
            int k = caseSous(mx, my);
            Niveau n = courant();
            if (k >= 0 && n != null && k < n.couts.size()) {
                Cout c = n.couts.get(k);
                // Scrolling never goes below 1, so the wheel cannot remove a cost the way clicks
                // can.
                c.nombre = Math.max(1, Math.min(9999, c.nombre + pas * (Screen.hasShiftDown() ? 10 : 1)));
                return true;
            }
            if (dans(mx, my, LISTE_X, LISTE_Y, 90, VISIBLES * LIGNE)) {
                defilListe = Math.max(0, Math.min(Math.max(0, niveaux.size() - VISIBLES), defilListe - pas));
                return true;
            }
        }
        return super.mouseScrolled(mx, my, deltaX, delta);
    }

    @Override
    public boolean keyPressed(int touche, int scan, int mods) {
        // Échap ferme toujours l'interface
        if (touche == 256) { onClose(); return true; }
        for (EditBox b : new EditBox[]{boxFiltre, boxNom, boxNom2, boxObjet, boxDuree}) {
            if (b == null || !b.visible || !b.isFocused()) continue;
            // A focused, visible box takes the key. It also claims keys it can type, so they do
            // not reach the container screen, where a key such as the inventory key would close
            // it.
            return b.keyPressed(touche, scan, mods) || b.canConsumeInput();
        }
        return super.keyPressed(touche, scan, mods);
    }

    // Seul un clic hors du cadre de l'image compte comme extérieur.
    @Override
    protected boolean hasClickedOutside(double mx, double my, int gauche, int haut, int bouton) {
        // Only clicks outside the full 300×254 panel count as outside, which is where a carried
        // item gets dropped.
        return mx < gauche || my < haut || mx >= gauche + imageWidth || my >= haut + imageHeight;
    }

    private void clic() {
        if (minecraft != null) {
            // Plays the UI click sound at pitch 1.2 as feedback for clicks handled by hand here
            // rather than by widgets.
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.2F));
        }
    }
}
