/*
 * Builds French text descriptions of the running server's pack for a caller that holds a
 * MinecraftServer: a summary of mods, root commands and guide topics, the usage of one command,
 * details of one mod, a free-text search across registries, the recipes of an item, and the
 * players online. Three volatile static caches (summary, module-to-mod map, commands by mod) are
 * filled on first use and cleared together by oublier(). A command's owning mod is found by
 * walking its node tree and mapping the class of an executor to a mod through the module name of
 * the mod's jar, falling back to package prefixes. All matching goes through normaliser(), so
 * lookups ignore case and accents.
 */
package fr.zenvozo.holoyoan.ia;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.CommandNode;

import fr.zenvozo.holoyoan.HoloYoan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModInfo;

/**
 * Ce que le pack contient : mods, commandes, registres, recettes et joueurs,
 * lus sur le serveur. Résumé et index se construisent une fois puis se
 * gardent jusqu'à oublier().
 */
public final class Pack {

    /**
     * Only static members are used; the private constructor keeps the class from being
     * instantiated.
     */
    private Pack() {
    }

    /**
     * Null means the summary must be rebuilt; volatile so the unlocked first read in resume() sees
     * a fully built string.
     */
    private static volatile String resume;
    /**
     * Keys are jar module names and values are mod ids, filled by modules() on its first call.
     */
    private static volatile Map<String, String> moduleVersMod;   // nom de module -> id de mod
    /**
     * A TreeMap, so mods come out sorted by id. In that order "?" sorts after digits but before
     * lowercase letters.
     */
    private static volatile Map<String, List<String>> commandesParMod;

    /** Oublie tout : nouveau serveur ou nouveau pack, on recalcule au besoin. */
    public static void oublier() {
        // All three caches are cleared together. commandesParMod() returns its cached map without
        // looking at the server it is given, so it would otherwise keep describing the previous
        // server.
        resume = null;
        moduleVersMod = null;
        commandesParMod = null;
    }

    /** Le résumé du pack, calculé une fois puis gardé jusqu'à oublier(). */
    public static String resume(MinecraftServer server) {
        // Fast path: the volatile field is read once into a local and returned without taking the
        // lock.
        String r = resume;
        if (r != null) {
            return r;
        }
        // Double-checked locking: the field is read again under the lock, so two threads racing on
        // the first call compute the summary only once.
        synchronized (Pack.class) {
            r = resume;
            if (r == null) {
                long t0 = System.nanoTime();
                r = calculerResume(server);
                resume = r;
                HoloYoan.LOGGER.info("Holo : pack lu en {} ms ({} caracteres)",
                        (System.nanoTime() - t0) / 1_000_000, r.length());
            }
            return r;
        }
    }

    /**
     * Assembles three sections: mods sorted by id with descriptions cut to 110 characters, root
     * commands grouped by owning mod, and guide topics.
     */
    private static String calculerResume(MinecraftServer server) {
        StringBuilder sb = new StringBuilder();
        List<IModInfo> mods = new ArrayList<>(ModList.get().getMods());
        // Sorting by id keeps the listing order stable whatever order ModList returns.
        mods.sort(Comparator.comparing(IModInfo::getModId));

        sb.append("MODS INSTALLÉS (").append(mods.size()).append(") — id | nom | description courte\n");
        for (IModInfo m : mods) {
            sb.append(m.getModId()).append(" | ").append(m.getDisplayName());
            // court() collapses line breaks, so a multi-line description stays on its mod's single
            // line.
            String d = court(m.getDescription(), 110);
            if (!d.isEmpty()) {
                sb.append(" | ").append(d);
            }
            sb.append('\n');
        }

        sb.append("\nCOMMANDES INSTALLÉES (racines, rangées par mod ; syntaxe complète avec l'outil aide_commande)\n");
        // Filling the command cache here means later calls to commandesParMod() reuse the same
        // map.
        for (Map.Entry<String, List<String>> e : commandesParMod(server).entrySet()) {
            sb.append(e.getKey()).append(" : ").append(String.join(", ", e.getValue())).append('\n');
        }

        // Les guides : ceux des mods installés d'abord, puis les sujets libres hors mods connus.
        Set<String> installes = new HashSet<>();
        // The installed ids go into a set so the two guide loops below can test membership
        // directly.
        for (IModInfo m : mods) {
            installes.add(m.getModId());
        }
        java.util.List<String> guides = new java.util.ArrayList<>();
        // Guide ids that equal an installed mod id, in the order Guides.tous() iterates its keys.
        for (String id : Guides.tous().keySet()) {
            if (installes.contains(id)) {
                guides.add(id);
            }
        }
        java.util.List<String> sujets = new java.util.ArrayList<>();
        // Free topics are guides that are neither installed nor in estModConnu's fixed list. A
        // listed id that is not installed therefore appears in neither list.
        for (String id : Guides.tous().keySet()) {
            if (!installes.contains(id) && !estModConnu(id)) {
                sujets.add(id);
            }
        }
        // Each heading is written only when its list is non-empty.
        if (!guides.isEmpty()) {
            sb.append("\nGUIDES DÉTAILLÉS (mods de Bastien, à lire avec infos_mod avant d'en parler) : ")
                    .append(String.join(", ", guides)).append('\n');
        }
        if (!sujets.isEmpty()) {
            sb.append("NOTES DE BASTIEN (sujets libres, à lire avec infos_mod) : ")
                    .append(String.join(", ", sujets)).append('\n');
        }
        return sb.toString();
    }

    /**
     * Fixed set of guide ids that count as mods. A guide with one of these ids is treated as a mod
     * topic, never as a free topic. The set is rebuilt on every call.
     */
    private static boolean estModConnu(String id) {
        return java.util.Set.of("rphone", "aphone", "sunman", "powerwash", "expeditionsift",
                "portesansfin", "portailschoix", "tracesmonstres", "amelioration", "oscasses",
                "mobbattle", "detecteur", "bananacar", "mukbang", "multiplicateur", "oursmissions",
                "prophunt", "pfmfix", "villagetycoon", "maisonvivante", "frappealien", "coeursxp",
                "chienbizarre", "minitank", "oneblock", "peintures", "invincible", "swimmingpool",
                "siren_head", "mondecarton").contains(id);
    }

    // ================= commandes =================

    /** Noms des commandes racines rangés par mod, d'après les classes qui les exécutent. */
    static Map<String, List<String>> commandesParMod(MinecraftServer server) {
        // Once filled, the cached map is returned whatever server is passed; oublier() must be
        // called for it to reflect another server.
        Map<String, List<String>> c = commandesParMod;
        if (c != null) {
            return c;
        }
        Map<String, List<String>> m = new TreeMap<>();
        CommandDispatcher<CommandSourceStack> d = server.getCommands().getDispatcher();
        // Only the root's direct children are read, that is, the names typed right after the
        // slash.
        for (CommandNode<CommandSourceStack> n : d.getRoot().getChildren()) {
            String mod;
            // Any failure while resolving the owner, including from module or class lookups, files
            // the command under "?" instead of losing the whole map.
            try {
                mod = proprietaire(n);
            } catch (Throwable t) {
                mod = "?";
            }
            m.computeIfAbsent(mod, k -> new ArrayList<>()).add(n.getName());
        }
        // Names within each mod are sorted alphabetically, for display and for search output.
        for (List<String> l : m.values()) {
            Collections.sort(l);
        }
        commandesParMod = m;
        return m;
    }

    /**
     * Le mod d'une commande : celui de la première classe d'exécution reconnue
     * dans son arbre (redirection de la racine comprise, 400 nœuds au plus),
     * sinon celui de la condition requires de la racine.
     */
    private static String proprietaire(CommandNode<CommandSourceStack> racine) {
        // Visited nodes are tracked by reference, so a node reached twice, for instance through a
        // redirect, is examined only once.
        java.util.Deque<CommandNode<CommandSourceStack>> pile = new java.util.ArrayDeque<>();
        java.util.Set<CommandNode<CommandSourceStack>> vus =
                java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        pile.push(racine);
        int n = 0;
        // n counts every pop, including already-seen nodes, so at most 400 nodes are taken before
        // the walk gives up and falls back to the requirement.
        while (!pile.isEmpty() && n++ < 400) {
            CommandNode<CommandSourceStack> c = pile.pop();
            if (!vus.add(c)) {
                continue;
            }
            // A node with an executor is checked first; the first executor class that resolves to
            // a mod ends the search.
            if (c.getCommand() != null) {
                String mod = modDeClasse(c.getCommand().getClass());
                if (mod != null) {
                    return mod;
                }
            }
            // Children go to the tail with add while pop takes from the head. The walk is
            // therefore breadth-first, and executors closer to the root win.
            for (CommandNode<CommandSourceStack> e : c.getChildren()) {
                pile.add(e);
            }
            // Only the root's own redirect is followed. Redirects deeper in the tree are not
            // queued, so their targets are reached only if they are also ordinary children.
            if (c == racine && c.getRedirect() != null) {
                pile.add(c.getRedirect());
            }
        }
        // Aucune exécution reconnue : on se rabat sur la condition requires de la racine.
        String mod = modDeClasse(racine.getRequirement().getClass());
        return (mod != null && !"brigadier".equals(mod)) ? mod : "?";
    }

    /** Le mod auquel appartient une classe : par son module, sinon par son paquet (minecraft ou neoforge). */
    private static String modDeClasse(Class<?> classe) {
        // Brigadier's own classes return null, so the walk keeps looking for a class that belongs
        // to a mod.
        String nom = classe.getName();
        if (nom.startsWith("com.mojang.brigadier.")) {
            return null;
        }
        // Classes in a named module are looked up by module name. Classes in an unnamed module, or
        // in a module absent from the map, go to the package checks.
        java.lang.Module module = classe.getModule();
        if (module != null && module.isNamed()) {
            String mod = modules().get(module.getName());
            if (mod != null) {
                return mod;
            }
        }
        // Game and NeoForge classes are recognised by package prefix when their module is not in
        // the map.
        if (nom.startsWith("net.minecraft.")) {
            return "minecraft";
        }
        if (nom.startsWith("net.neoforged.")) {
            return "neoforge";
        }
        // Null means "unknown here", which tells proprietaire() to keep walking.
        return null;
    }

    /** Nom de module -> mod, construit d'après ce que le pack lui-même déclare. */
    private static Map<String, String> modules() {
        // Built once without locking, then reused until oublier().
        Map<String, String> m = moduleVersMod;
        if (m != null) {
            return m;
        }
        m = new HashMap<>();
        // Each mod file maps the name of its secure jar (the module its classes load under) to the
        // id of its first declared mod. A file declaring several mods credits all its commands to
        // that first id.
        for (net.neoforged.neoforgespi.language.IModFileInfo f : ModList.get().getModFiles()) {
            try {
                // Files that declare no mods are skipped, so their classes fall through to the
                // package checks.
                if (f.getMods().isEmpty()) {
                    continue;
                }
                // A file whose jar cannot be read throws, is skipped by the empty catch below, and
                // leaves its classes unmapped.
                m.put(f.getFile().getSecureJar().name(), f.getMods().get(0).getModId());
            } catch (Throwable ignore) {
            }
        }
        moduleVersMod = m;
        return m;
    }

    /** Les usages d'une commande, lus dans le dispatcher du serveur. */
    public static String aideCommande(MinecraftServer server, String nom) {
        // Accepter « /nom » comme « nom » et ne garder que le premier mot.
        String n = nom.trim();
        // Repeated leading slashes are all stripped, so "//tp @p" becomes "tp @p" and then "tp".
        while (n.startsWith("/")) {
            n = n.substring(1);
        }
        // The cut happens only when the space is past index 0. A space left right after stripped
        // slashes, as in "/ tp", is kept and the lookup fails.
        int espace = n.indexOf(' ');
        if (espace > 0) {
            n = n.substring(0, espace);
        }

        CommandDispatcher<CommandSourceStack> d = server.getCommands().getDispatcher();
        CommandNode<CommandSourceStack> noeud = d.getRoot().getChild(n);
        // A namespaced form such as "minecraft:tp" is retried with the part after the first colon.
        if (noeud == null && n.contains(":")) {
            noeud = d.getRoot().getChild(n.substring(n.indexOf(':') + 1));
        }
        if (noeud == null) {
            // Suggestions are root names where either normalised string contains the other. An
            // empty query is contained in every name, so every command is suggested.
            List<String> proches = new ArrayList<>();
            String cherche = normaliser(n);
            for (CommandNode<CommandSourceStack> c : d.getRoot().getChildren()) {
                if (normaliser(c.getName()).contains(cherche) || cherche.contains(normaliser(c.getName()))) {
                    proches.add(c.getName());
                }
            }
            return "La commande /" + n + " n'existe pas dans ce pack."
                    + (proches.isEmpty() ? "" : " Commandes proches : " + String.join(", ", proches));
        }

        // getAllUsage with restricted=true keeps only the branches this source may run. Using the
        // server's own source means the list is not narrowed to one player's permissions.
        CommandSourceStack src = server.createCommandSourceStack();
        StringBuilder sb = new StringBuilder("/" + noeud.getName() + " (mod : " + proprietaireSur(noeud) + ")\n");
        String[] usages = d.getAllUsage(noeud, src, true);
        // Output stops at 80 usages or once the text passes 6000 characters. With 100 usages, the
        // 81st pass makes lignes 81, so 100 - 80 = 20 are reported as remaining.
        int lignes = 0;
        for (String u : usages) {
            if (lignes++ >= 80 || sb.length() > 6000) {
                sb.append("... (").append(usages.length - (lignes - 1)).append(" variantes de plus)\n");
                break;
            }
            sb.append('/').append(noeud.getName()).append(' ').append(u).append('\n');
        }
        // A command with an executor and no arguments yields no usage strings and gets this line
        // instead.
        if (usages.length == 0) {
            sb.append('/').append(noeud.getName()).append(" (sans argument)\n");
        }
        return sb.toString();
    }

    /**
     * Wraps proprietaire() so a failure shows "?" in the header rather than aborting the help
     * text.
     */
    private static String proprietaireSur(CommandNode<CommandSourceStack> n) {
        try {
            return proprietaire(n);
        } catch (Throwable t) {
            return "?";
        }
    }

    // ================= un mod =================

    /** Le nom, l'endroit et ce qu'il ajoute au jeu, à partir du mod lui-même. */
    public static String infosMod(MinecraftServer server, String requete) {
        // Matching order is exact id, then exact display name, then a substring of either. In the
        // first two loops the last matching mod wins.
        String q = normaliser(requete);
        List<IModInfo> mods = ModList.get().getMods();
        IModInfo trouve = null;
        for (IModInfo m : mods) {
            if (normaliser(m.getModId()).equals(q)) {
                trouve = m;
            }
        }
        if (trouve == null) {
            for (IModInfo m : mods) {
                if (normaliser(m.getDisplayName()).equals(q)) {
                    trouve = m;
                }
            }
        }
        // A single partial match is accepted. Several matches return a list of them instead of
        // details. An empty query is contained in every id, so it lands here.
        if (trouve == null) {
            List<IModInfo> proches = new ArrayList<>();
            for (IModInfo m : mods) {
                if (normaliser(m.getModId()).contains(q) || normaliser(m.getDisplayName()).contains(q)) {
                    proches.add(m);
                }
            }
            if (proches.size() == 1) {
                trouve = proches.get(0);
            } else if (proches.size() > 1) {
                StringBuilder sb = new StringBuilder("Plusieurs mods correspondent : ");
                for (IModInfo m : proches) {
                    sb.append(m.getModId()).append(" (").append(m.getDisplayName()).append("), ");
                }
                return sb.toString();
            }
        }
        if (trouve == null) {
            // With no mod found, a guide stored under the normalised query is returned before
            // giving up.
            String guide = Guides.texte(q);
            if (guide != null) {
                return "Note de Bastien « " + requete + " » :\n" + guide;
            }
            return "Aucun mod « " + requete + " » dans ce pack. Utilise chercher pour fouiller, ou cherche sur internet.";
        }

        String id = trouve.getModId();
        StringBuilder sb = new StringBuilder();
        sb.append("Mod : ").append(trouve.getDisplayName()).append(" (").append(id).append(") version ")
                .append(trouve.getVersion()).append('\n');
        // The description is allowed up to 1500 characters here, against 110 in the summary.
        String desc = court(trouve.getDescription(), 1500);
        if (!desc.isEmpty()) {
            sb.append("Description : ").append(desc).append('\n');
        }
        trouve.getModURL().ifPresent(u -> sb.append("Site : ").append(u).append('\n'));
        // A file name that cannot be read just leaves this line out.
        try {
            sb.append("Fichier : ").append(trouve.getOwningFile().getFile().getFileName()).append('\n');
        } catch (Throwable ignore) {
        }

        // Commands are taken from the cached map under this mod's id, so they match the owners
        // shown in the summary.
        List<String> cmds = commandesParMod(server).get(id);
        if (cmds != null) {
            sb.append("Commandes : /").append(String.join(", /", cmds)).append('\n');
        }

        // Per-registry caps are 150 items, 60 entity types, 40 effects and 40 enchantments.
        // Enchantments come from the server's registry access, the others from the built-in
        // registries.
        lister(sb, "Objets", BuiltInRegistries.ITEM, id, 150, it -> it.getDescription().getString());
        lister(sb, "Mobs / entités", BuiltInRegistries.ENTITY_TYPE, id, 60, et -> et.getDescription().getString());
        lister(sb, "Effets", BuiltInRegistries.MOB_EFFECT, id, 40, ef -> ef.getDisplayName().getString());
        Registry<net.minecraft.world.item.enchantment.Enchantment> ench = enchantements(server);
        if (ench != null) {
            lister(sb, "Enchantements", ench, id, 40, en -> en.description().getString());
        }
        String guide = Guides.texte(id);
        if (guide != null) {
            sb.append("\nGUIDE DÉTAILLÉ :\n").append(guide).append('\n');
        }
        return sb.toString();
    }

    /**
     * Walks the whole registry, counting every entry in the mod's namespace but keeping only the
     * first max labels. Nothing is written when the count is zero.
     */
    private static <T> void lister(StringBuilder sb, String titre, Registry<T> reg, String mod,
                                   int max, java.util.function.Function<T, String> nom) {
        List<String> l = new ArrayList<>();
        int total = 0;
        for (Map.Entry<ResourceKey<T>, T> e : reg.entrySet()) {
            ResourceLocation rl = e.getKey().location();
            if (!rl.getNamespace().equals(mod)) {
                continue;
            }
            total++;
            if (l.size() < max) {
                String n;
                try {
                    n = nom.apply(e.getValue());
                } catch (Throwable t) {
                    n = "";
                }
                // The translated name is appended only when it is non-empty and differs from the
                // full id. For example, path "ruby" named "Ruby" gives "ruby = Ruby".
                l.add(rl.getPath() + (n.isEmpty() || n.equals(rl.toString()) ? "" : " = " + n));
            }
        }
        if (total == 0) {
            return;
        }
        sb.append(titre).append(" (").append(total).append(", ids ").append(mod).append(":...) : ")
                .append(String.join(" ; ", l));
        // With 200 matching items and max 150, this appends " ; ... et 50 autres".
        if (total > l.size()) {
            sb.append(" ; ... et ").append(total - l.size()).append(" autres");
        }
        sb.append('\n');
    }

    // ================= chercher =================

    /** Objets, mobs, effets, enchantements, biomes, commandes et mods qui correspondent. */
    public static String chercher(MinecraftServer server, String texte) {
        // The query is normalised, then split on whitespace, underscores, colons and commas, so
        // "Diamond_Sword" gives ["diamond", "sword"]. An empty query gives [""], which
        // correspond() treats as matching everything.
        String[] mots = normaliser(texte).split("[\\s_:,]+");
        List<String> res = new ArrayList<>();
        // A one-element array lets the helpers increment a shared counter.
        int[] total = {0};

        chercherDans(res, total, mots, "objet", BuiltInRegistries.ITEM, it -> it.getDescription().getString());
        chercherDans(res, total, mots, "mob", BuiltInRegistries.ENTITY_TYPE, et -> et.getDescription().getString());
        chercherDans(res, total, mots, "effet", BuiltInRegistries.MOB_EFFECT, ef -> ef.getDisplayName().getString());
        Registry<net.minecraft.world.item.enchantment.Enchantment> ench = enchantements(server);
        if (ench != null) {
            chercherDans(res, total, mots, "enchantement", ench, en -> en.description().getString());
        }

        // Biomes are matched on their id only. Any failure reading the biome registry skips biomes
        // silently.
        try {
            for (ResourceLocation rl : server.registryAccess().registryOrThrow(Registries.BIOME).keySet()) {
                if (correspond(mots, rl.toString())) {
                    ajouter(res, total, "biome | " + rl);
                }
            }
        } catch (Throwable ignore) {
        }
        // Each command is matched against its name plus its owning mod id, so searching for a mod
        // id also finds all of its commands.
        for (Map.Entry<String, List<String>> e : commandesParMod(server).entrySet()) {
            for (String c : e.getValue()) {
                if (correspond(mots, c + " " + e.getKey())) {
                    ajouter(res, total, "commande | /" + c + " | mod " + e.getKey());
                }
            }
        }
        for (IModInfo m : ModList.get().getMods()) {
            if (correspond(mots, m.getModId() + " " + m.getDisplayName())) {
                ajouter(res, total, "mod | " + m.getModId() + " | " + m.getDisplayName());
            }
        }

        if (res.isEmpty()) {
            return "Rien trouvé pour « " + texte + " ». Essaie un mot en anglais ou un autre mot.";
        }
        String s = String.join("\n", res);
        // total counts every hit while res holds at most 50. The difference is reported so the
        // caller knows to narrow the query.
        if (total[0] > res.size()) {
            s += "\n... et " + (total[0] - res.size()) + " autres résultats (précise ta recherche).";
        }
        return s;
    }

    /**
     * Each entry is matched against "id name", for example "minecraft:diamond_sword Diamond
     * Sword", so a word may hit either part.
     */
    private static <T> void chercherDans(List<String> res, int[] total, String[] mots, String genre,
                                         Registry<T> reg, java.util.function.Function<T, String> nom) {
        for (Map.Entry<ResourceKey<T>, T> e : reg.entrySet()) {
            ResourceLocation rl = e.getKey().location();
            String n;
            try {
                n = nom.apply(e.getValue());
            } catch (Throwable t) {
                n = "";
            }
            if (correspond(mots, rl + " " + n)) {
                ajouter(res, total, genre + " | " + rl + (n.isEmpty() ? "" : " | " + n));
            }
        }
    }

    /**
     * Returns null when the enchantment registry cannot be read; callers then skip enchantments.
     */
    private static Registry<net.minecraft.world.item.enchantment.Enchantment> enchantements(MinecraftServer server) {
        try {
            return server.registryAccess().registryOrThrow(Registries.ENCHANTMENT);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Every hit is counted, but only the first 50 lines are kept.
     */
    private static void ajouter(List<String> res, int[] total, String ligne) {
        total[0]++;
        if (res.size() < 50) {
            res.add(ligne);
        }
    }

    /**
     * All non-empty words must appear as substrings (logical AND). Empty words are ignored, and a
     * zero-length array matches nothing.
     */
    private static boolean correspond(String[] mots, String cible) {
        String c = normaliser(cible);
        for (String m : mots) {
            if (!m.isEmpty() && !c.contains(m)) {
                return false;
            }
        }
        return mots.length > 0;
    }

    // ================= recette =================

    /** Les recettes d'un objet (six au plus), lues dans le gestionnaire de recettes du serveur. */
    public static String recette(MinecraftServer server, String requete) {
        // An unknown item returns early, before any recipe is read.
        Item item = trouverObjet(requete);
        if (item == null) {
            return "Je ne trouve pas l'objet « " + requete + " ». Utilise chercher pour avoir son id exact.";
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        StringBuilder sb = new StringBuilder("Recettes pour " + id + " (" + item.getDescription().getString() + ") :\n");
        int n = 0;
        // Scans every recipe on the server. Matches are counted, the first six are detailed, and a
        // seventh adds a note and stops the scan.
        for (RecipeHolder<?> h : server.getRecipeManager().getRecipes()) {
            try {
                Recipe<?> r = h.value();
                // getResultItem needs registry access. Recipes whose result is empty, such as
                // special recipes computed at craft time, are skipped.
                ItemStack sortie = r.getResultItem(server.registryAccess());
                if (sortie.isEmpty() || !sortie.is(item)) {
                    continue;
                }
                // n goes from 0 to 5 for the six printed recipes; on the seventh match the test
                // fails and the else branch ends the scan.
                if (n++ < 6) {
                    ResourceLocation type = BuiltInRegistries.RECIPE_TYPE.getKey(r.getType());
                    sb.append("- ").append(type).append(" (").append(h.id()).append(") donne ")
                            .append(sortie.getCount()).append(" : ");
                    // Shaped ingredients are stored row by row, so cell (x, y) is at y * width +
                    // x. In a 3x3 grid, row 1, column 2 is index 5. Indices past the list print
                    // "vide".
                    if (r instanceof ShapedRecipe s) {
                        sb.append("grille ").append(s.getWidth()).append("x").append(s.getHeight())
                                .append(", ligne par ligne : ");
                        List<Ingredient> ing = s.getIngredients();
                        for (int y = 0; y < s.getHeight(); y++) {
                            sb.append("[");
                            for (int x = 0; x < s.getWidth(); x++) {
                                int i = y * s.getWidth() + x;
                                sb.append(i < ing.size() ? decrire(ing.get(i)) : "vide");
                                if (x < s.getWidth() - 1) {
                                    sb.append(", ");
                                }
                            }
                            sb.append("] ");
                        }
                    } else {
                        // Other recipe types list their non-empty ingredients joined with "+".
                        // With none left, the recipe is marked "(spécial)".
                        List<String> l = new ArrayList<>();
                        for (Ingredient i : r.getIngredients()) {
                            if (!i.isEmpty()) {
                                l.add(decrire(i));
                            }
                        }
                        sb.append("ingrédients : ").append(l.isEmpty() ? "(spécial)" : String.join(" + ", l));
                    }
                    sb.append('\n');
                } else {
                    sb.append("... (d'autres recettes existent)\n");
                    break;
                }
            } catch (Throwable ignore) {
            }
        }
        if (n == 0) {
            sb.append("Aucune recette : il ne se fabrique pas (il se trouve, s'achète ou se donne avec /give).\n");
        }
        return sb.toString();
    }

    /** Un ingrédient : son premier objet possible et le nombre d'autres. */
    private static String decrire(Ingredient i) {
        if (i.isEmpty()) {
            return "vide";
        }
        // Shows the first accepted item and how many others are accepted. A choice of ten items
        // gives the first id plus "(ou 9 autres)".
        ItemStack[] choix = i.getItems();
        if (choix.length == 0) {
            return "?";
        }
        String s = String.valueOf(BuiltInRegistries.ITEM.getKey(choix[0].getItem()));
        if (choix.length > 1) {
            s += " (ou " + (choix.length - 1) + " autres)";
        }
        return s;
    }

    /** Id (ou fragment d'id / nom traduit) vers l'objet : Minecraft gagne les égalités. */
    private static Item trouverObjet(String requete) {
        // A query containing a colon is tried first as an exact id, skipping the scoring below.
        String q = requete.trim().toLowerCase(Locale.ROOT);
        if (q.contains(":")) {
            ResourceLocation rl = ResourceLocation.tryParse(q);
            if (rl != null && BuiltInRegistries.ITEM.containsKey(rl)) {
                return BuiltInRegistries.ITEM.get(rl);
            }
        }
        // Scoring: an exact path or exact translated name scores 0, and a substring match scores
        // 10 plus the path length, so shorter ids win. Spaces become underscores only for the path
        // comparison.
        String n = normaliser(q);
        Item meilleur = null;
        int score = Integer.MAX_VALUE;
        for (Map.Entry<ResourceKey<Item>, Item> e : BuiltInRegistries.ITEM.entrySet()) {
            String chemin = e.getKey().location().getPath();
            String nom = normaliser(e.getValue().getDescription().getString());
            int s;
            if (chemin.equals(n.replace(' ', '_')) || nom.equals(n)) {
                s = 0;
            } else if (chemin.contains(n.replace(' ', '_')) || nom.contains(n)) {
                s = 10 + chemin.length();
            } else {
                continue;
            }
            // Lowering a vanilla score by one lets it beat a modded item with the same score. For
            // "diamond", minecraft:diamond scores -1 and minecraft:diamond_sword scores 22.
            if ("minecraft".equals(e.getKey().location().getNamespace())) {
                s--; // à égalité, c'est l'objet de base qu'on appelle
            }
            // The comparison is strict, so among equal scores the first entry in registry order is
            // kept. An empty query matches every path, and the shortest path wins.
            if (s < score) {
                score = s;
                meilleur = e.getValue();
            }
        }
        return meilleur;
    }

    // ================= joueurs =================

    /** Les connectés avec où ils sont, ce qu'ils tiennent, et leur prénom s'il est connu. */
    public static String joueurs(MinecraftServer server, Map<String, String> prenoms) {
        StringBuilder sb = new StringBuilder();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            String pseudo = p.getGameProfile().getName();
            sb.append(pseudo);
            // The map is looked up with the lower-cased name, so the caller's keys must be lower
            // case to match.
            String prenom = prenoms.get(pseudo.toLowerCase(Locale.ROOT));
            if (prenom != null) {
                sb.append(" (").append(prenom).append(")");
            }
            // One line per player: game mode, dimension id, block coordinates, and health rounded
            // to whole points.
            sb.append(" — ").append(p.gameMode.getGameModeForPlayer().getName())
                    .append(", ").append(p.level().dimension().location())
                    .append(" x=").append(p.getBlockX())
                    .append(" y=").append(p.getBlockY())
                    .append(" z=").append(p.getBlockZ())
                    .append(", vie ").append(Math.round(p.getHealth())).append("/").append(Math.round(p.getMaxHealth()));
            ItemStack main = p.getMainHandItem();
            if (!main.isEmpty()) {
                sb.append(", tient ").append(BuiltInRegistries.ITEM.getKey(main.getItem()));
            }
            sb.append('\n');
        }
        // An empty builder means the player list was empty.
        return sb.length() == 0 ? "Personne n'est connecté." : sb.toString();
    }

    // ================= utilitaires =================

    /** Une description sur une ligne, coupée après la dernière phrase si possible, sinon avec une ellipse. */
    static String court(String s, int max) {
        // Null becomes an empty string, which callers treat as "no description".
        if (s == null) {
            return "";
        }
        // Every run of whitespace, line breaks included, becomes a single space.
        String t = s.replaceAll("\\s+", " ").trim();
        if (t.length() <= max) {
            return t;
        }
        // Cuts after the last ". " at or before max, but only when it lies past half of max. With
        // max 110, a period at 80 keeps 81 characters. With a period at 40 or none, 109 characters
        // plus "…" are kept.
        int fin = t.lastIndexOf(". ", max);
        if (fin > max / 2) {
            return t.substring(0, fin + 1);
        }
        return t.substring(0, max - 1) + "…";
    }

    /** Minuscules sans accents pour que "Crocs d'Os" matche "os" ou "crocs". */
    static String normaliser(String s) {
        // NFD splits accented letters into a base letter and a combining mark, and \p{M} removes
        // the marks, so "Épée" becomes "epee" after lower-casing. Null is treated as empty.
        String n = java.text.Normalizer.normalize(s == null ? "" : s, java.text.Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "");
        return n.toLowerCase(Locale.ROOT).trim();
    }
}
