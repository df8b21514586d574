package fr.zenvozo.rphone.raoull.client;

import com.google.gson.JsonArray;

import fr.zenvozo.rphone.raoull.Maisons;
import fr.zenvozo.rphone.raoull.Ordre;
import fr.zenvozo.rphone.raoull.Ordre.Action;
import fr.zenvozo.rphone.raoull.RaoullEntity;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Raoull COMPREND le français : une phrase (tchat ou voix) devient une liste d'{@link Ordre}s,
 * les mêmes que ceux de l'écran des ordres.
 *
 * <ul>
 *   <li>la phrase est coupée en propositions (virgules, « et », « puis », « ensuite »…), une
 *       action par proposition, 8 ordres au plus ;</li>
 *   <li>l'action vient des mots des cases de l'écran et de leurs synonymes ; les verbes faibles
 *       (« donne », « viens », « reste »…) cèdent la place à un mot plus précis (« donne la
 *       patte », « viens faire un câlin », « reste assis ») ;</li>
 *   <li>l'objet (un os, du diamant, une épée en or), la cible (moi, un joueur, une créature, ça =
 *       l'entité visée) et la maison (« chez Anna », de {@link Maisons#noms()}) viennent des mots
 *       qui suivent ;</li>
 *   <li>Raoull se souvient du dernier objet, de la dernière cible (« donne-le-lui ») et des
 *       derniers ordres (« encore ») jusqu'à {@link #oublier()}.</li>
 * </ul>
 */
public final class Comprehension {

    private Comprehension() {}

    /** Au plus 8 ordres : c'est ce que le paquet transporte. */
    private static final int MAX_ORDRES = 8;

    // ---- les mots des actions ----

    /** Un mot (ou une suite de mots) qui dit une action ; un mot faible cède la place à un fort. */
    private record Mot(String[] mots, Action action, boolean faible) {}

    private static final List<Mot> ACTIONS = new ArrayList<>();
    /** Les formes écrites (avec accents) de tous les mots connus, pour la grammaire de vosk. */
    private static final Set<String> ECRITS = new LinkedHashSet<>();

    private static void fort(Action a, String... formes) { for (String f : formes) ajouter(a, f, false); }

    private static void faible(Action a, String... formes) { for (String f : formes) ajouter(a, f, true); }

    private static void ajouter(Action a, String forme, boolean faible) {
        ECRITS.add(forme);
        ACTIONS.add(new Mot(normaliser(forme).split(" "), a, faible));
    }

    static {
        fort(Action.ASSIS, "assis", "assise", "assieds-toi", "assied", "assois-toi", "assoie", "assoit", "s'asseoir", "asseoir");
        fort(Action.DEBOUT, "debout", "lève-toi", "relève-toi", "lever", "réveille-toi", "réveiller", "réveil");
        fort(Action.COUCHE, "couché", "couchée", "couche-toi", "coucher", "allonge-toi", "allongé", "allonger", "à plat ventre");
        fort(Action.DEUX_PATTES, "deux pattes", "2 pattes", "dresse-toi", "pattes arrière");
        fort(Action.QUATRE_PATTES, "quatre pattes", "4 pattes", "normal", "normale", "redescends", "redescend");
        fort(Action.MORT, "fais le mort", "mort", "morte", "meurs", "pan", "crève");
        fort(Action.PATTE, "patte", "la papatte");
        fort(Action.SALTO, "salto", "saltos", "pirouette", "galipette", "looping");
        fort(Action.SAUTE, "saute", "sauter", "sautes", "saut", "bondis");
        fort(Action.TOURNE, "tourne", "tourner", "tournes", "fais un tour", "tourne autour", "toupie");
        fort(Action.DANSE, "danse", "danser", "danses");
        fort(Action.BEAU, "fais le beau", "beau", "belle");
        fort(Action.ABOIE, "aboie", "aboies", "aboyer", "parle", "ouaf", "wouf", "wouaf");
        fort(Action.HURLE, "hurle", "hurler", "hurles", "hurlement", "chante", "chanter", "à la lune");
        fort(Action.FOU, "fais le fou", "fou", "folle", "foufou", "excité");
        fort(Action.PEUR, "peur", "cache-toi", "cache", "planque-toi", "trouillard");
        fort(Action.DODO, "dodo", "fais dodo", "dors", "dort", "dormir", "sieste", "endors-toi", "au lit");
        fort(Action.CONTENT, "content", "contente", "heureux", "bon chien", "bon toutou", "bravo", "gentil", "sage", "c'est bien", "youpi");
        fort(Action.PIPI, "pipi", "fais pipi", "pisse");
        fort(Action.CACA, "caca", "fais caca");
        fort(Action.MANGE, "mange", "manger", "manges", "bouffe", "croque", "miam", "avale", "grignote");
        fort(Action.CALIN, "câlin", "câlins", "câline", "fais-moi un câlin");
        fort(Action.BISOU, "bisou", "bisous", "bise", "bises", "lèche", "léchouille", "embrasse", "bisouille");
        fort(Action.GARDE, "garde", "garder", "gardes", "protège", "protéger", "défends", "défend", "défendre", "surveille", "veille sur");
        fort(Action.AU_PIED, "au pied", "viens ici", "par ici", "rapplique");
        faible(Action.AU_PIED, "pied", "viens", "ici", "reviens", "revenir", "venir");
        fort(Action.SUIS, "suis-moi", "suis moi", "suivre", "suit", "accompagne-moi", "en route");
        faible(Action.SUIS, "suis");
        fort(Action.RESTE, "reste là", "reste ici", "bouge pas", "bouge plus", "pas bouger", "attends", "attend", "pas bouger");
        faible(Action.RESTE, "reste", "rester");
        fort(Action.STOP, "stop", "arrête", "arrêtes", "arrêter", "ça suffit", "suffit", "halte", "laisse tomber", "du calme", "calme-toi", "stoppe");
        fort(Action.CHERCHE, "cherche", "chercher", "cherches", "va chercher", "rapporte", "rapporter", "ramène", "ramener",
                "apporte", "apporter", "récupère", "déterre");
        fort(Action.TROUVE, "trouve", "trouver", "trouves", "flaire", "renifle", "piste", "va voir", "rejoins", "où est");
        fort(Action.ATTAQUE, "attaque", "attaquer", "attaques", "mords", "mord", "mordre", "tue", "tuer", "bute", "chope",
                "charge", "frappe", "bats-toi", "défonce");
        fort(Action.CASSE, "casse", "casser", "casses", "détruis", "détruire", "démolis", "mine", "miner", "creuse", "creuser", "brise");
        fort(Action.PRENDS, "prends", "prend", "prendre", "tiens", "attrape", "attraper", "saisis", "ramasse", "ramasser");
        fort(Action.LACHE, "lâche", "lâcher", "lâches", "pose", "poser", "dépose", "crache");
        fort(Action.VOLE, "vole", "voler", "voles", "pique", "piquer", "chipe", "chiper", "dérobe", "fauche");
        fort(Action.DONNE_A, "donne à", "file à", "offre à", "porte à", "amène à");
        faible(Action.DONNE_A, "donne", "donner", "donnes", "file", "offre");
        // le plus long d'abord : « fais le mort » avant « mort », « deux pattes » avant « patte »
        ACTIONS.sort((a, b) -> b.mots().length - a.mots().length);
    }

    // ---- les objets et les créatures, en français ----

    private static final Map<String, String> OBJETS_FR = new LinkedHashMap<>();
    private static final Map<String, String> CREATURES_FR = new LinkedHashMap<>();

    private static void objet(String id, String... noms) {
        for (String n : noms) { ECRITS.add(n); OBJETS_FR.put(normaliser(n), "minecraft:" + id); }
    }

    private static void creature(String id, String... noms) {
        for (String n : noms) { ECRITS.add(n); CREATURES_FR.put(normaliser(n), "minecraft:" + id); }
    }

    static {
        objet("bone", "os", "nonosse");
        objet("stick", "bâton", "baton", "branche");
        objet("diamond", "diamant", "diamants");
        objet("emerald", "émeraude", "émeraudes");
        objet("gold_ingot", "or", "lingot d'or", "lingots d'or");
        objet("iron_ingot", "fer", "lingot de fer", "lingots de fer");
        objet("copper_ingot", "cuivre");
        objet("netherite_ingot", "netherite");
        objet("coal", "charbon");
        objet("redstone", "redstone");
        objet("lapis_lazuli", "lapis");
        objet("apple", "pomme", "pommes");
        objet("golden_apple", "pomme dorée", "pomme d'or", "pomme en or");
        objet("bread", "pain", "baguette");
        objet("cake", "gâteau", "gâteaux");
        objet("cookie", "cookie", "cookies", "biscuit", "biscuits", "bonbon", "bonbons");
        objet("carrot", "carotte", "carottes");
        objet("potato", "patate", "pomme de terre");
        objet("cooked_beef", "steak", "viande", "bœuf");
        objet("cooked_chicken", "poulet");
        objet("cooked_porkchop", "côtelette", "jambon");
        objet("cod", "poisson", "morue");
        objet("salmon", "saumon");
        objet("egg", "œuf", "œufs");
        objet("milk_bucket", "lait", "seau de lait");
        objet("water_bucket", "seau d'eau");
        objet("bucket", "seau");
        objet("sugar", "sucre");
        objet("wheat", "blé");
        objet("wheat_seeds", "graines");
        objet("melon_slice", "melon", "pastèque");
        objet("pumpkin", "citrouille");
        objet("pumpkin_pie", "tarte");
        objet("mushroom_stew", "soupe");
        objet("honey_bottle", "miel");
        objet("book", "livre");
        objet("paper", "papier");
        objet("feather", "plume");
        objet("arrow", "flèche", "flèches");
        objet("bow", "arc");
        objet("crossbow", "arbalète");
        objet("trident", "trident");
        objet("iron_sword", "épée", "épée en fer", "épée de fer");
        objet("diamond_sword", "épée en diamant", "épée de diamant");
        objet("golden_sword", "épée en or", "épée d'or");
        objet("stone_sword", "épée en pierre", "épée de pierre");
        objet("wooden_sword", "épée en bois", "épée de bois");
        objet("netherite_sword", "épée en netherite");
        objet("iron_axe", "hache");
        objet("iron_pickaxe", "pioche");
        objet("iron_shovel", "pelle");
        objet("shield", "bouclier");
        objet("snowball", "boule de neige", "balle");
        objet("slime_ball", "boule de slime");
        objet("glass", "verre", "vitre");
        objet("oak_planks", "planche", "planches");
        objet("oak_log", "bûche", "bois", "tronc");
        objet("dirt", "terre");
        objet("stone", "pierre", "caillou");
        objet("sand", "sable");
        objet("white_wool", "laine");
        objet("torch", "torche", "torches");
        objet("tnt", "tnt", "dynamite");
        objet("string", "ficelle", "fil");
        objet("leather", "cuir");
        objet("gunpowder", "poudre", "poudre à canon");
        objet("ender_pearl", "perle", "perle de l'ender");
        objet("ender_eye", "œil de l'ender");
        objet("iron_helmet", "casque");
        objet("iron_chestplate", "plastron", "armure");
        objet("iron_boots", "bottes");
        objet("saddle", "selle");
        objet("lead", "laisse");
        objet("compass", "boussole");
        objet("clock", "montre", "horloge");
        objet("map", "carte");
        objet("poppy", "fleur", "rose", "coquelicot");
        objet("dandelion", "pissenlit");
        objet("totem_of_undying", "totem");
        objet("nether_star", "étoile du nether");
        objet("brick", "brique");
        objet("fishing_rod", "canne à pêche");
        objet("shears", "cisailles", "ciseaux");
        objet("flint_and_steel", "briquet");
        objet("flint", "silex");
        objet("heart_of_the_sea", "cœur de la mer");
        objet("name_tag", "étiquette");
        objet("spyglass", "longue-vue");
        objet("bell", "cloche");
        OBJETS_FR.put("telephone", "rphone:phone");
        OBJETS_FR.put("crotte", "rphone:crotte");
        ECRITS.add("téléphone");
        ECRITS.add("crotte");

        creature("pig", "cochon", "cochons", "porc");
        creature("cow", "vache", "vaches");
        creature("sheep", "mouton", "moutons");
        creature("chicken", "poule", "poules", "poussin");
        creature("horse", "cheval", "chevaux");
        creature("donkey", "âne");
        creature("mule", "mule");
        creature("rabbit", "lapin", "lapins");
        creature("wolf", "loup", "chien");
        creature("cat", "chat", "chaton");
        creature("fox", "renard");
        creature("polar_bear", "ours", "ours polaire");
        creature("panda", "panda");
        creature("parrot", "perroquet");
        creature("bee", "abeille");
        creature("turtle", "tortue");
        creature("llama", "lama");
        creature("goat", "chèvre");
        creature("frog", "grenouille");
        creature("axolotl", "axolotl");
        creature("dolphin", "dauphin");
        creature("squid", "calamar", "pieuvre");
        creature("bat", "chauve-souris");
        creature("villager", "villageois", "paysan");
        creature("wandering_trader", "marchand");
        creature("iron_golem", "golem");
        creature("zombie", "zombie", "zombies", "zombi");
        creature("husk", "momie");
        creature("drowned", "noyé");
        creature("skeleton", "squelette", "squelettes");
        creature("creeper", "creeper", "creepers");
        creature("spider", "araignée", "araignées");
        creature("enderman", "enderman");
        creature("witch", "sorcière");
        creature("slime", "slime");
        creature("blaze", "blaze");
        creature("ghast", "ghast");
        creature("pillager", "pillard");
        creature("phantom", "fantôme");
        creature("piglin", "piglin");
        creature("warden", "warden");
        creature("ender_dragon", "dragon");
        creature("wither", "wither");
    }

    // ---- les petits mots ----

    private static final Set<String> APPELS = Set.of("raoull", "raoul", "raoule", "raoult", "raouls", "rahoul", "raul", "unk");
    private static final Set<String> LIAISONS = Set.of("et", "puis", "ensuite", "apres", "alors");
    private static final Set<String> ARTICLES = Set.of("un", "une", "des", "du", "de", "d", "le", "la", "les", "l",
            "mon", "ma", "mes", "ton", "ta", "tes", "son", "sa", "ses", "ce", "cet", "cette", "ces", "au", "aux", "a");
    private static final Set<String> MOI = Set.of("moi", "me", "m", "nous");
    private static final Set<String> CA = Set.of("ca", "cela", "ceci", "celui", "celle", "lui", "elle");
    private static final Set<String> PRONOMS = Set.of("le", "la", "les", "l", "lui", "en");
    private static final Set<String> VERS_CIBLE = Set.of("a", "au", "aux", "pour", "vers", "sur", "contre");
    private static final Set<String> ENCORE = Set.of("encore", "recommence", "refais", "bis");
    /** Mots de liaison et de politesse que la grammaire doit connaître. */
    private static final String[] PETITS_MOTS = {"fais", "fait", "faire", "va", "vas", "vas-y", "allez", "y", "moi", "toi",
            "me", "te", "le", "la", "les", "un", "une", "des", "du", "de", "au", "aux", "à", "et", "puis", "ensuite",
            "après", "chez", "maison", "ça", "lui", "elle", "celui", "encore", "recommence",
            "s'il", "te", "plaît", "mon", "ma", "ton", "ta", "ici", "là", "raoul", "raoull"};

    // ---- la mémoire (jusqu'à la déconnexion) ----

    private static String dernierObjet = "";
    private static Cible derniereCible = null;
    private static List<Ordre> derniersOrdres = List.of();
    /** Noms d'objets et de créatures pris aux registres et à la langue du jeu, faits à la demande. */
    private static Map<String, String> objetsJeu = null;
    private static Map<String, String> creaturesJeu = null;

    /** Oublie ce que Raoull a retenu : dernier objet, dernière cible, derniers ordres, noms du jeu. */
    public static synchronized void oublier() {
        dernierObjet = "";
        derniereCible = null;
        derniersOrdres = List.of();
        objetsJeu = null;
        creaturesJeu = null;
    }

    /**
     * Minuscules sans accents, apostrophes, tirets et ponctuation changés en espaces, espaces
     * simples : « Raoull, fais-moi un CÂLIN ! » donne « raoull fais moi un calin ».
     */
    public static String normaliser(String s) {
        if (s == null) return "";
        String t = s.toLowerCase(Locale.ROOT).replace("œ", "oe").replace("æ", "ae");
        t = Normalizer.normalize(t, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return t.replaceAll("[^a-z0-9]+", " ").trim();
    }

    /** La grammaire de vosk : un tableau JSON des mots que Raoull connaît, et « [unk] » pour le reste. */
    public static String grammaire() {
        Set<String> mots = new LinkedHashSet<>();
        for (String e : ECRITS) ajouterMots(mots, e);
        for (String m : PETITS_MOTS) ajouterMots(mots, m);
        for (String n : Maisons.noms()) ajouterMots(mots, n.toLowerCase(Locale.ROOT));
        JsonArray a = new JsonArray();
        for (String m : mots) a.add(m);
        a.add("[unk]");
        return a.toString();
    }

    private static void ajouterMots(Set<String> mots, String ecrit) {
        for (String m : ecrit.toLowerCase(Locale.ROOT).split("[\\s-]+")) {
            if (m.isEmpty()) continue;
            int i = m.indexOf('\'');
            if (i > 0 && i < m.length() - 1) {
                mots.add(m.substring(0, i + 1));
                mots.add(m.substring(i + 1));
            } else mots.add(m);
        }
    }

    // ---- la compréhension ----

    /** Ce que le joueur voit autour de lui au moment de parler. */
    record Contexte(String moi, Map<String, UUID> joueurs, int vise, UUID viseJoueur, String viseType,
                    String enMain, List<String> maisons) {}

    /** Une cible comprise. */
    private record Cible(Ordre.Cible genre, UUID joueur, String type, int entite) {}

    /**
     * Les ordres d'une phrase, avec le bloc et l'entité que le joueur vise ; liste vide si rien
     * n'est compris.
     */
    public static synchronized List<Ordre> comprendre(String phrase, BlockPos blocVise, int entiteVisee) {
        return comprendre(phrase, blocVise, contexte(entiteVisee));
    }

    /** Les joueurs du monde, l'entité visée (ni Raoull ni soi), l'objet en main, les maisons. */
    private static Contexte contexte(int entiteVisee) {
        Minecraft mc = Minecraft.getInstance();
        Map<String, UUID> joueurs = new HashMap<>();
        String moi = "", enMain = "", viseType = "";
        UUID viseJoueur = null;
        int vise = -1;
        if (mc.player != null) {
            moi = mc.player.getGameProfile().getName();
            ItemStack s = mc.player.getMainHandItem();
            if (!s.isEmpty()) enMain = String.valueOf(BuiltInRegistries.ITEM.getKey(s.getItem()));
        }
        if (mc.level != null) {
            for (Player p : mc.level.players()) joueurs.put(normaliser(p.getGameProfile().getName()), p.getUUID());
            Entity e = entiteVisee >= 0 ? mc.level.getEntity(entiteVisee) : null;
            if (e != null && !(e instanceof RaoullEntity) && e != mc.player) {
                vise = e.getId();
                if (e instanceof Player p) viseJoueur = p.getUUID();
                viseType = String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()));
            }
        }
        return new Contexte(moi, joueurs, vise, viseJoueur, viseType, enMain, Maisons.noms());
    }

    static synchronized List<Ordre> comprendre(String phrase, BlockPos blocVise, Contexte ctx) {
        List<Ordre> ordres = new ArrayList<>();
        Cible enAttente = null;
        String maisonEnAttente = null;
        for (String morceau : (phrase == null ? "" : phrase).split("[,;.!?:]+")) {
            List<String> mots = new ArrayList<>();
            for (String m : normaliser(morceau).split(" ")) if (!m.isEmpty() && !APPELS.contains(m)) mots.add(m);
            // une proposition par liaison (« et », « puis »…)
            List<List<String>> props = new ArrayList<>();
            List<String> p = new ArrayList<>();
            for (String m : mots) {
                if (LIAISONS.contains(m)) { if (!p.isEmpty()) props.add(p); p = new ArrayList<>(); }
                else p.add(m);
            }
            if (!p.isEmpty()) props.add(p);
            for (List<String> prop : props) {
                Proposition r = lire(prop, ctx);
                if (r.encore) { ordres.addAll(derniersOrdres); continue; }
                // « va chez Anna et vole un gâteau » : le lieu sans action vaut pour la suivante
                if (r.action == null) {
                    if (r.maison != null) maisonEnAttente = r.maison;
                    else if (r.cible != null) enAttente = r.cible;
                    continue;
                }
                if (r.maison == null && maisonEnAttente != null) r.maison = maisonEnAttente;
                if (r.cible == null && enAttente != null) r.cible = enAttente;
                maisonEnAttente = null;
                enAttente = null;
                ordres.addAll(construire(r, blocVise, ctx));
            }
        }
        // un lieu resté seul : il y va et le trouve
        if (maisonEnAttente != null) ordres.add(maison(Action.TROUVE, "", maisonEnAttente));
        if (ordres.size() > MAX_ORDRES) ordres = new ArrayList<>(ordres.subList(0, MAX_ORDRES));
        if (!ordres.isEmpty()) derniersOrdres = List.copyOf(ordres);
        return ordres;
    }

    /** Ce qu'une proposition contient. */
    private static final class Proposition {
        Action action;
        String objet = "";
        Cible cible;
        String maison;
        boolean encore;
        boolean pronom;
    }

    private static Proposition lire(List<String> mots, Contexte ctx) {
        Proposition r = new Proposition();
        int n = mots.size();
        boolean[] pris = new boolean[n];
        // l'action : le premier mot fort, sinon le premier mot faible
        Action fort = null, faible = null;
        for (int i = 0; i < n; i++) {
            if (pris[i]) continue;
            for (Mot m : ACTIONS) {
                if (!suite(mots, i, m.mots(), pris)) continue;
                for (int k = 0; k < m.mots().length; k++) pris[i + k] = true;
                if (m.faible()) { if (faible == null) faible = m.action(); }
                else if (fort == null) fort = m.action();
                break;
            }
        }
        r.action = fort != null ? fort : faible;
        for (int i = 0; i < n; i++) {
            if (pris[i]) continue;
            String m = mots.get(i);
            String avant = i > 0 ? mots.get(i - 1) : "";
            if (ENCORE.contains(m)) { r.encore = true; continue; }
            // une maison : « chez Anna », « la maison de Anna »
            if (m.equals("chez") || m.equals("maison") && i + 1 < n) {
                int j = i + 1;
                if (m.equals("maison") && j < n && (mots.get(j).equals("de") || mots.get(j).equals("d"))) j++;
                if (j < n) {
                    int[] fin = new int[1];
                    String nom = nomMaison(mots, j, ctx, fin);
                    if (nom != null) {
                        r.maison = nom;
                        for (int k = i; k < fin[0]; k++) pris[k] = true;
                        i = fin[0] - 1;
                        continue;
                    }
                }
            }
            // un joueur par son nom
            int fj = joueur(mots, i, ctx.joueurs().keySet());
            if (fj > i) {
                String nom = String.join(" ", mots.subList(i, fj));
                if (r.cible == null || r.cible.genre() == Ordre.Cible.MOI)
                    r.cible = new Cible(Ordre.Cible.JOUEUR, ctx.joueurs().get(nom), "", -1);
                i = fj - 1;
                continue;
            }
            if (MOI.contains(m)) {
                if (r.cible == null) r.cible = new Cible(Ordre.Cible.MOI, null, "", -1);
                continue;
            }
            if (CA.contains(m)) {
                if (r.cible == null) r.cible = ctx.vise() >= 0 ? visee(ctx) : derniereCible;
                if (m.equals("lui") || m.equals("elle")) r.pronom = true;
                continue;
            }
            // un objet ou une créature ; après « à », « au »… c'est d'abord une cible
            boolean versCible = VERS_CIBLE.contains(avant) || r.action != null && !prendObjet(r.action);
            String[] objet = nom(mots, i, objets());
            String[] creat = nom(mots, i, creatures());
            int fo = objet == null ? i : Integer.parseInt(objet[1]);
            int fc = creat == null ? i : Integer.parseInt(creat[1]);
            if (creat != null && (versCible || objet == null || fc > fo)) {
                if (r.cible == null || r.cible.genre() == Ordre.Cible.MOI)
                    r.cible = new Cible(Ordre.Cible.TYPE, null, creat[0], -1);
                i = fc - 1;
                continue;
            }
            if (objet != null) {
                if (r.objet.isEmpty()) r.objet = objet[0];
                i = fo - 1;
                continue;
            }
            if (PRONOMS.contains(m) && (i + 1 == n || pris[i + 1])) r.pronom = true;
        }
        if (r.encore && r.action != null) r.encore = false;
        return r;
    }

    /** Les mots de {@code suite} se lisent à partir de {@code i}, sur des mots pas encore pris. */
    private static boolean suite(List<String> mots, int i, String[] suite, boolean[] pris) {
        if (i + suite.length > mots.size()) return false;
        for (int k = 0; k < suite.length; k++) {
            if (pris[i + k] || !mots.get(i + k).equals(suite[k])) return false;
        }
        return true;
    }

    /** Le nom de maison qui commence en {@code j} : d'abord une maison connue, puis soi, sinon le mot dit. */
    private static String nomMaison(List<String> mots, int j, Contexte ctx, int[] fin) {
        String meilleur = null;
        int longueur = 0;
        for (String nom : ctx.maisons()) {
            String[] parts = normaliser(nom).split(" ");
            if (parts.length > longueur && suite(mots, j, parts, new boolean[mots.size()])) {
                meilleur = nom;
                longueur = parts.length;
            }
        }
        // « grandemaison » écrit d'un seul mot
        if (meilleur == null) {
            for (String nom : ctx.maisons()) {
                if (Maisons.normaliser(nom).equals(Maisons.normaliser(mots.get(j)))) { meilleur = nom; longueur = 1; }
            }
        }
        if (meilleur != null) { fin[0] = j + longueur; return meilleur; }
        String m = mots.get(j);
        if (MOI.contains(m) && !ctx.moi().isEmpty()) { fin[0] = j + 1; return ctx.moi(); }
        if (ARTICLES.contains(m) || MOI.contains(m) || m.equals("toi")) return null;
        fin[0] = j + 1;
        return m;
    }

    /** La fin du nom de joueur commençant en {@code i}, ou {@code i}. */
    private static int joueur(List<String> mots, int i, Set<String> noms) {
        int fin = i;
        for (String nom : noms) {
            if (nom.isEmpty()) continue;
            String[] parts = nom.split(" ");
            if (i + parts.length > fin && suite(mots, i, parts, new boolean[mots.size()])) fin = i + parts.length;
        }
        return fin;
    }

    /** Le plus long nom du dictionnaire qui commence en {@code i} : {id, fin} ; null sinon. */
    private static String[] nom(List<String> mots, int i, Map<String, String> dico) {
        for (int l = Math.min(5, mots.size() - i); l >= 1; l--) {
            String s = String.join(" ", mots.subList(i, i + l));
            String id = dico.get(s);
            if (id == null && l == 1 && s.length() > 3 && (s.endsWith("s") || s.endsWith("x")))
                id = dico.get(s.substring(0, s.length() - 1));
            if (id != null) return new String[]{id, String.valueOf(i + l)};
        }
        return null;
    }

    /** Actions dont le nom qui suit est d'abord un objet. */
    private static boolean prendObjet(Action a) {
        return a == Action.PRENDS || a == Action.CHERCHE || a == Action.VOLE || a == Action.MANGE
                || a == Action.DONNE_A || a == Action.TROUVE;
    }

    private static Cible visee(Contexte ctx) {
        if (ctx.viseJoueur() != null) return new Cible(Ordre.Cible.JOUEUR, ctx.viseJoueur(), "", -1);
        return new Cible(Ordre.Cible.VISE, null, "", ctx.vise());
    }

    /** La proposition lue devient un ou deux ordres. */
    private static List<Ordre> construire(Proposition r, BlockPos blocVise, Contexte ctx) {
        Action a = r.action;
        String objet = r.objet;
        Cible cible = r.cible;
        // « donne-le », « rapporte-la » : le dernier objet, la dernière cible
        if (objet.isEmpty() && r.pronom && prendObjet(a)) objet = dernierObjet;
        if (cible == null && r.pronom && !prendObjet(a)) cible = derniereCible;
        if (!objet.isEmpty()) dernierObjet = objet;
        if (cible != null && cible.genre() != Ordre.Cible.MOI) derniereCible = cible;

        List<Ordre> out = new ArrayList<>();
        switch (a) {
            case CALIN, BISOU, GARDE -> out.add(vers(a, "", cible != null ? cible
                    : ctx.vise() >= 0 ? visee(ctx) : new Cible(Ordre.Cible.MOI, null, "", -1)));
            case ATTAQUE -> out.add(vers(a, "", cible != null ? cible : visOuProche(ctx)));
            case VOLE -> {
                if (r.maison != null) out.add(maison(a, objet, r.maison));
                else out.add(vers(a, objet, cible != null && cible.genre() != Ordre.Cible.MOI ? cible : visOuProche(ctx)));
            }
            case TROUVE -> {
                if (r.maison != null) out.add(maison(a, "", r.maison));
                else if (!objet.isEmpty() && (cible == null || cible.genre() == Ordre.Cible.MOI))
                    out.add(new Ordre(Action.CHERCHE, objet, Ordre.Cible.AUCUNE, null, "", null, -1));
                else out.add(vers(a, "", cible != null ? cible : visOuProche(ctx)));
            }
            case CHERCHE -> {
                if (r.maison != null) out.add(maison(a, objet, r.maison));
                else if (objet.isEmpty() && cible != null && cible.genre() != Ordre.Cible.MOI) out.add(vers(Action.TROUVE, "", cible));
                else {
                    String quoi = objet.isEmpty() ? ctx.enMain() : objet;
                    if (cible != null && cible.genre() != Ordre.Cible.MOI && !quoi.isEmpty()) {
                        // « apporte un os à Anna » : il le prend et le lui donne
                        out.add(new Ordre(Action.PRENDS, quoi, Ordre.Cible.AUCUNE, null, "", null, -1));
                        out.add(vers(Action.DONNE_A, "", cible));
                    } else out.add(new Ordre(a, quoi, Ordre.Cible.AUCUNE, null, "", null, -1));
                }
            }
            case PRENDS -> out.add(new Ordre(a, objet, Ordre.Cible.AUCUNE, null, "", null, -1));
            case DONNE_A -> {
                // « donne un os à Anna » : il le prend d'abord ; « donne-le » : ce qu'il tient
                if (!r.objet.isEmpty()) out.add(new Ordre(Action.PRENDS, r.objet, Ordre.Cible.AUCUNE, null, "", null, -1));
                out.add(vers(a, "", cible != null ? cible
                        : ctx.vise() >= 0 ? visee(ctx) : new Cible(Ordre.Cible.MOI, null, "", -1)));
            }
            case MANGE -> {
                // « mange une pomme » : il la prend d'abord
                if (!r.objet.isEmpty()) out.add(new Ordre(Action.PRENDS, r.objet, Ordre.Cible.AUCUNE, null, "", null, -1));
                out.add(Ordre.simple(a));
            }
            case CASSE -> out.add(new Ordre(a, "", Ordre.Cible.AUCUNE, null, "", blocVise, -1));
            default -> out.add(Ordre.simple(a));
        }
        return out;
    }

    private static Cible visOuProche(Contexte ctx) {
        return ctx.vise() >= 0 ? visee(ctx) : new Cible(Ordre.Cible.PROCHE, null, "", -1);
    }

    private static Ordre vers(Action a, String objet, Cible c) {
        return new Ordre(a, objet, c.genre(), c.joueur(), c.type() == null ? "" : c.type(), null, c.entite());
    }

    private static Ordre maison(Action a, String objet, String nom) {
        return new Ordre(a, objet, Ordre.Cible.AUCUNE, null, "maison:" + nom, null, -1);
    }

    // ---- les noms du jeu ----

    /** Les objets : le français d'abord, puis les noms de la langue du jeu et les identifiants. */
    private static Map<String, String> objets() {
        if (objetsJeu == null) {
            Map<String, String> m = new HashMap<>();
            for (Item i : BuiltInRegistries.ITEM) {
                ResourceLocation id = BuiltInRegistries.ITEM.getKey(i);
                if (id == null || i == net.minecraft.world.item.Items.AIR) continue;
                nommer(m, id, i.getDescriptionId());
            }
            m.putAll(OBJETS_FR);
            objetsJeu = m;
        }
        return objetsJeu;
    }

    private static Map<String, String> creatures() {
        if (creaturesJeu == null) {
            Map<String, String> m = new HashMap<>();
            for (EntityType<?> t : BuiltInRegistries.ENTITY_TYPE) {
                ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(t);
                if (id == null) continue;
                nommer(m, id, t.getDescriptionId());
            }
            m.putAll(CREATURES_FR);
            creaturesJeu = m;
        }
        return creaturesJeu;
    }

    private static void nommer(Map<String, String> m, ResourceLocation id, String cle) {
        m.putIfAbsent(normaliser(id.getPath()), id.toString());
        try {
            if (I18n.exists(cle)) m.putIfAbsent(normaliser(I18n.get(cle)), id.toString());
        } catch (Throwable ignored) {
            // langue pas encore chargée : les identifiants suffisent
        }
    }
}
