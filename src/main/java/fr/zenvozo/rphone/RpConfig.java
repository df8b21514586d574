/*
 * Declares every setting of the phone mod as a static handle on one NeoForge config spec, all
 * filled in by a single static initializer when the class loads. One builder walks through five
 * sections in turn (phone, roleplay, taxi, skin library, social screens). For each, it pushes a
 * named group, defines entries with defaults and range or element checks, then pops back to the
 * root. After the last group the same builder goes to BombeConfig.definir so those entries join
 * this spec, and only then is SPEC built from everything defined.
 */
package fr.zenvozo.rphone;

import fr.zenvozo.rphone.bombe.BombeConfig;
import fr.zenvozo.rphone.raoull.Maisons;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Configuration du telephone et du contenu du roleplay.
 */
public class RpConfig {
    /**
     * Assigned last in the static block from b.build(), so it covers every entry below plus
     * whatever BombeConfig.definir adds to the same builder.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue SYNC_NAMETAG;
    public static final ModConfigSpec.BooleanValue NOTIF_LEFT;
    /**
     * Created with defineInRange, so the stored integer is held to the bounds given in the static
     * block rather than any int.
     */
    public static final ModConfigSpec.IntValue HISTORY_LIMIT;
    public static final ModConfigSpec.IntValue MAX_NAME_LENGTH;
    public static final ModConfigSpec.BooleanValue NEED_ITEM;
    public static final ModConfigSpec.BooleanValue CALL_ON_SIDE;
    public static final ModConfigSpec.BooleanValue CRACK_ON_FALL;
    public static final ModConfigSpec.BooleanValue PHONE_RIGHT;
    public static final ModConfigSpec.IntValue PLUSH_LOD_DISTANCE;
    /**
     * Entries are plain strings; the element check only requires an '=' somewhere in each one, so
     * splitting into Minecraft name and RP name is not done in this class.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> DEFAULT_NAMES;
    public static final ModConfigSpec.BooleanValue NAMETAG_ON_JOIN;
    public static final ModConfigSpec.DoubleValue TAXI_SCALE;
    public static final ModConfigSpec.DoubleValue TAXI_Y_OFFSET;
    public static final ModConfigSpec.DoubleValue TAXI_WHEEL_FRONT;
    public static final ModConfigSpec.DoubleValue TAXI_WHEEL_REAR;
    public static final ModConfigSpec.DoubleValue TAXI_WHEEL_SIDE;
    public static final ModConfigSpec.DoubleValue TAXI_WHEEL_HEIGHT;
    public static final ModConfigSpec.BooleanValue TAXI_LEAVE_FLIP;
    /**
     * Same key=value string form as the other '=' lists, with coordinates kept as free text after
     * the '='.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> TAXI_PLACES;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> MAISONS;
    public static final ModConfigSpec.BooleanValue GIVE_PHONE_ON_JOIN;
    public static final ModConfigSpec.IntValue IMAGE_MAX_WIDTH;
    public static final ModConfigSpec.IntValue MAX_STORED_IMAGES;
    public static final ModConfigSpec.BooleanValue CHEATS_NEED_OP;
    public static final ModConfigSpec.BooleanValue AUTO_PRESETS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> PRESETS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> CLEAR_COMMANDS;
    public static final ModConfigSpec.ConfigValue<String> NAME_COMMAND_TEMPLATE;
    public static final ModConfigSpec.BooleanValue NAME_CMD_ON_SAVE;
    public static final ModConfigSpec.BooleanValue FREE_PHONE_KEY;
    public static final ModConfigSpec.BooleanValue AUTO_APPLY_OPTIONS;
    public static final ModConfigSpec.BooleanValue OPTIONS_SHORTCUT;
    public static final ModConfigSpec.BooleanValue CLEAR_INVENTORY_ON_JOIN;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> SATURATION_COMMANDS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> QUICK_NAMES;
    /**
     * Typed as ConfigValue<Double> rather than DoubleValue, but it is created by defineInRange, so
     * the range check still applies.
     */
    public static final ModConfigSpec.ConfigValue<Double> MINI_SCALE;
    public static final ModConfigSpec.ConfigValue<Double> SCALE08;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> TALCRAFT_FACES;

    // NOS SKINS : skins importes dans la bibliotheque au demarrage.
    public static final ModConfigSpec.ConfigValue<List<? extends String>> SKIN_DEFAULTS;

    // INSTAGRAM (compte par defaut + infos du profil).
    public static final ModConfigSpec.ConfigValue<String> INSTA_HANDLE;
    public static final ModConfigSpec.ConfigValue<String> INSTA_FOLLOWERS;
    public static final ModConfigSpec.ConfigValue<String> INSTA_FOLLOWING;
    public static final ModConfigSpec.ConfigValue<String> INSTA_NAME;
    public static final ModConfigSpec.ConfigValue<String> INSTA_BIO;
    public static final ModConfigSpec.ConfigValue<String> INSTA_MAIL;
    public static final ModConfigSpec.ConfigValue<String> INSTA_POSTS;
    public static final ModConfigSpec.IntValue STORY_HOURS;
    /**
     * Also built by defineInRange despite the ConfigValue<Double> type, so it keeps its 1.0..32.0
     * bound.
     */
    public static final ModConfigSpec.ConfigValue<Double> MINI_RADIUS;

    static {
        // Single builder shared by every section and by BombeConfig.definir; each push is matched
        // by a pop before the next push, so the groups sit side by side instead of nesting.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // The comment lines are attached to the "telephone" group itself, and every entry until
        // the matching pop is stored under that group.
        b.comment("============================================================",
                "Le telephone lui-meme : affichage, touche, messages et photos",
                "============================================================").push("telephone");
        SYNC_NAMETAG = b.comment("Le prenom du telephone remplace AUSSI le pseudo au-dessus de la tete, dans le tchat et le tab (false = le prenom ne sert que dans le telephone)")
                .define("prenomRemplacePseudo", false);
        NOTIF_LEFT = b.comment("Notifications en haut a gauche (false = en haut a droite)")
                .define("notificationsLeft", true);
        // Values outside 10..1000 fail the range check: 5 or 2000 are rejected, while the default
        // 100 and the bounds themselves are accepted.
        HISTORY_LIMIT = b.comment("Nombre de messages conserves par conversation")
                .defineInRange("historyLimit", 100, 10, 1000);
        // Accepted lengths run from 3 to 48 inclusive, with 24 as default.
        MAX_NAME_LENGTH = b.comment("Longueur max du prenom RP")
                .defineInRange("maxNameLength", 24, 3, 48);
        NEED_ITEM = b.comment("Il faut avoir le telephone dans l'inventaire pour l'ouvrir avec la touche")
                .define("needPhoneItem", false);
        CALL_ON_SIDE = b.comment("Pendant un appel, le telephone se colle a gauche de l'ecran pour degager la vue")
                .define("callPhoneOnSide", true);
        CRACK_ON_FALL = b.comment("L'ecran se fissure tout seul apres une chute de 30 blocs ou une mort (false = seulement avec le bouton Casser l'ecran des reglages)")
                .define("ecranCasseEnTombant", false);
        // The range 0..128 includes 0, which the description reserves for always using the
        // detailed model.
        PLUSH_LOD_DISTANCE = b.comment("Distance (en blocs) a partir de laquelle les peluches passent sur un modele allege.",
                        "Plus c'est bas, plus ca soulage quand il y en a beaucoup. 0 = toujours le modele detaille.")
                .defineInRange("peluchesDistanceDetail", 16, 0, 128);
        PHONE_RIGHT = b.comment("Le telephone ouvert est colle a droite de l'ecran (sinon au centre) ; le bouton du telephone change ce reglage")
                .define("telephoneADroite", false);
        FREE_PHONE_KEY = b.comment("Au demarrage, retire la touche du telephone de toutes",
                "les autres actions (mods compris) pour qu'elle n'ouvre QUE le telephone")
                .define("freePhoneKey", true);
        GIVE_PHONE_ON_JOIN = b.comment("A la connexion, met un telephone dans la 9e case de la barre",
                        "si le joueur n'en a pas deja un")
                .define("givePhoneOnJoin", true);
        CLEAR_INVENTORY_ON_JOIN = b.comment("A la PREMIERE connexion a un monde, vide l'inventaire (livres de depart des autres mods)",
                        "avant de donner le telephone. Les connexions suivantes ne touchent a rien.")
                .define("clearInventoryOnJoin", true);
        // Bounded to 64..1280, default 640.
        IMAGE_MAX_WIDTH = b.comment("Largeur max des photos envoyees par message (redimensionnees avant envoi)")
                .defineInRange("imageMaxWidth", 640, 64, 1280);
        // Bounded to 10..500 images, default 80.
        MAX_STORED_IMAGES = b.comment("Nombre d'images conservees dans la sauvegarde du monde")
                .defineInRange("maxStoredImages", 80, 10, 500);
        AUTO_APPLY_OPTIONS = b.comment("Applique les options du pack au premier lancement du jeu",
                        "(une seule fois : un marqueur evite d'ecraser tes reglages ensuite)")
                .define("autoApplyOptionsOnce", true);
        OPTIONS_SHORTCUT = b.comment("Raccourci Maj + touche du telephone pour appliquer le pack d'options.",
                        "Attention : il recharge tous les chunks. Mettre false s'il se declenche par accident.")
                .define("optionsShortcut", true);
        // Closes the "telephone" group so the next push starts again from the root level.
        b.pop();

        b.comment("============================================================",
                "Roleplay : prenoms, presets, pseudos rapides, boutons des reglages",
                "============================================================").push("rp");
        // The last lambda is the element check: any String containing '=' passes, so "Name=" or
        // "=Name" are accepted while a bare "Name" is rejected. The () -> "" supplier gives the
        // starting value of a newly added element.
        DEFAULT_NAMES = b.comment("Prenoms RP attribues automatiquement a la premiere connexion.",
                        "Format : pseudoMinecraft=PrenomRP")
                .defineList("defaultNames",
                        Arrays.asList("Joueur_Alpha=Papawariz", "JoueurBeta=Lucy", "JoueurGamma=Anna",
                                "Joueur_Delta_=Kikoo", "Marcello=Marcello", "Sylvain_crew=Sylvain",
                                "_ORLANDO_=Orlando"),
                        () -> "", o -> o instanceof String && ((String) o).contains("="));
        NAMETAG_ON_JOIN = b.comment("A la connexion, applique aussi le prenom RP au-dessus de la tete",
                        "(commande hiddennames) : tout le monde arrive avec son pseudo modifie")
                .define("nametagOnJoin", true);
        // A plain boolean with no link to nametagOnJoin; the two flags are read separately.
        NAME_CMD_ON_SAVE = b.comment("Enregistrer un prenom RP lance aussi la commande",
                        "nameCommandTemplate pour aussi changer le nom en jeu (hiddennames).",
                        "Mettre false pour separer completement telephone et nom en jeu.")
                .define("applyNameCommandOnSave", true);
        // Defined from a String default with no validator, so any text is accepted, including a
        // template that lacks {mc} or {rp}.
        NAME_COMMAND_TEMPLATE = b.comment("Commande lancee pour chaque entree de defaultRpNames",
                        "par le bouton \"Pseudos RP\". {mc} = pseudo Minecraft, {rp} = prenom RP.")
                .define("nameCommandTemplate", "/hiddennames setName {mc} name \"{rp}\"");
        // Elements are only checked to be Strings, so '#' titles and names are stored the same way
        // here; an empty string also passes.
        QUICK_NAMES = b.comment("Pseudos RP predefinis proposes dans les reglages du telephone.",
                        "Une entree commencant par # est un titre de categorie.")
                .defineList("quickNames",
                        Arrays.asList("#Personnages", "Carlos", "Natasha",
                                "#Métiers", "Glacier", "Gérant", "Maître Nageur", "Médecin",
                                "Policier", "Pompier", "Professeur", "Scientifique", "Serveur",
                                "Sorcière", "Vendeur",
                                "#La ville", "Sylvain", "Anna", "Orlando", "Kikoo", "Lucy",
                                "Papawariz", "Marcello",
                                "#Famille", "Anaïs", "Brandon", "Clara", "Mamancado", "Mamiwariz",
                                "Papa Anna", "Papacado", "Ptiwariz", "Samantha"),
                        () -> "", o -> o instanceof String);
        AUTO_PRESETS = b.comment("Applique automatiquement le preset RP a la connexion")
                .define("autoApplyPresets", true);
        // The default holds a single entry keyed by @s, with three commands separated by ';' after
        // the '='.
        PRESETS = b.comment("Commandes RP par joueur. Format : pseudo=/commande1;/commande2",
                        "Le pseudo @s (ou *) signifie \"tout le monde\" (via le bouton uniquement,",
                        "jamais applique automatiquement a la connexion).",
                        "{player} est remplace par le pseudo Minecraft du joueur.")
                .defineList("presets",
                        Arrays.asList("@s=/scale set 0.7 @s;/effect give @s minecraft:jump_boost 99999 0;/effect give @s minecraft:speed 99999 0"),
                        () -> "", o -> o instanceof String && ((String) o).contains("="));
        // Only a String check per element; the defaults are two commands, one clearing effects and
        // one resetting scale to 1.
        CLEAR_COMMANDS = b.comment("Commandes du bouton \"Enlever les effets\"")
                .defineList("clearCommands",
                        Arrays.asList("/effect clear @s", "/scale set 1 @s"),
                        () -> "", o -> o instanceof String);
        // Same String-only check as clearCommands; the default is a single saturation command.
        SATURATION_COMMANDS = b.comment("Commandes du bouton \"Sans faim\"")
                .defineList("saturationCommands",
                        Arrays.asList("/effect give @s minecraft:saturation 999999 0 true"),
                        () -> "", o -> o instanceof String);
        // Double entry held to 0.1..1.0; the default 0.8 lies inside, and anything above 1.0 is
        // rejected.
        SCALE08 = b.comment("Taille appliquee par le bouton Taille 0.8 (sans effets)")
                .defineInRange("scale08", 0.8, 0.1, 1.0);
        // Held to 0.01..1.0, default 0.06.
        MINI_SCALE = b.comment("Taille appliquee par /rphone mini")
                .defineInRange("miniScale", 0.06, 0.01, 1.0);
        // Held to 1.0..32.0 blocks, default 5.0.
        MINI_RADIUS = b.comment("Rayon (blocs) autour du joueur pour /rphone mini")
                .defineInRange("miniRadius", 5.0, 1.0, 32.0);
        CHEATS_NEED_OP = b.comment("Les boutons mode de jeu des reglages demandent d'etre op")
                .define("cheatButtonsNeedOp", true);
        // Closes the "rp" group before the taxi section opens.
        b.pop();

        b.comment("============================================================",
                "Le taxi : taille, position des roues, lieux proposes",
                "============================================================").push("taxi");
        // Held to 0.1..4.0, default 1.05.
        TAXI_SCALE = b.comment("Taille du taxi (1.05 = toit a hauteur du menton, ~6 blocs de long)")
                .defineInRange("size", 1.05, 0.1, 4.0);
        TAXI_Y_OFFSET = b.comment("Decalage vertical du taxi (si le modele flotte ou s'enfonce)")
                .defineInRange("yOffset", 0.0, -3.0, 3.0);
        // Front and rear positions are range-checked independently, each within -4..4. With the
        // defaults -1.44 and 1.70 the axles sit 1.70 - (-1.44) = 3.14 apart along the taxi.
        TAXI_WHEEL_FRONT = b.comment("Roues AVANT : position le long du taxi (plus NEGATIF = vers l'avant ; reglable en jeu : /rphone taxi roues <avant> <arriere>)")
                .defineInRange("wheelFront", -1.44, -4.0, 4.0);
        TAXI_WHEEL_REAR = b.comment("Roues ARRIERE : position le long du taxi (plus NEGATIF = vers l'avant ; reglable en jeu : /rphone taxi roues <avant> <arriere>)")
                .defineInRange("wheelRear", 1.70, -4.0, 4.0);
        // Distance from the centre on each side, held to 0..3. The default 0.89 puts left and
        // right wheels 1.78 apart.
        TAXI_WHEEL_SIDE = b.comment("Ecartement lateral des roues (distance au centre)")
                .defineInRange("wheelSide", 0.89, 0.0, 3.0);
        // Held to -1.0..2.0, default 0.366.
        TAXI_WHEEL_HEIGHT = b.comment("Hauteur du centre des roues")
                .defineInRange("wheelHeight", 0.366, -1.0, 2.0);
        TAXI_LEAVE_FLIP = b.comment("Sens du depart : true = le taxi repart dans le sens OPPOSE a son arrivee")
                .define("leaveFlip", false);
        // Validation only looks for '=': "Ecole=-53 69 -374" passes, but so would "Ecole=abc",
        // since the text after '=' is not checked here.
        TAXI_PLACES = b.comment("Lieux proposes par le Taxi : Nom=x y z (modifiables sans recompiler)")
                .defineList("places",
                        Arrays.asList(
                                "Maison=270 67 -438",
                                "McDo=154 68 -433",
                                "Parc Aquatique=81 67 -561",
                                "Hopital=19 67 -547",
                                "Coffee=18 68 -438",
                                "Jump Park=28 67 -484",
                                "Ecole=-53 69 -374",
                                "Police=73 69 -356",
                                "Restaurant=255 66 -617",
                                "Fete foraine=142 65 -691",
                                "Prison=-166 68 -507",
                                "Magasin de vetements=220 67 -560"),
                        () -> "", o -> o instanceof String && ((String) o).contains("="));
        // new ArrayList copies Maisons.PAR_DEFAUT, so the spec gets its own default list instance
        // rather than sharing the constant; elements need the same '=' as the other key=value
        // lists.
        MAISONS = b.comment("Maisons des personnages pour Raoull (« va voler du diamant chez Anna ») : Prenom=x1 y1 z1 x2 y2 z2",
                        "(l'interieur de la maison). Par defaut celles de MarcelloCity. En jeu : /rphone maison <prenom>,",
                        "debout au milieu de la maison, l'ajoute ou la remplace.")
                .defineList("maisons", new ArrayList<>(Maisons.PAR_DEFAUT),
                        () -> "", o -> o instanceof String && ((String) o).contains("="));
        // Closes the "taxi" group.
        b.pop();

        b.comment("============================================================",
                "Bibliotheque NOS SKINS",
                "============================================================").push("skins");
        // Unlike the other lists, this one takes its path as List.of("library") and its default
        // through a supplier, and is defined with defineListAllowEmpty so an empty list is
        // accepted. The element check binds the String to str and requires an '='.
        SKIN_DEFAULTS = b.comment("Skins importes automatiquement dans NOS SKINS au demarrage",
                        "Format : Nom=URL de texture (textures.minecraft.net/texture/...)",
                        "Renommez librement : un nom absent de la bibliotheque est importe.")
                .defineListAllowEmpty(List.of("library"), () -> List.of(
                        "Policier=http://textures.minecraft.net/texture/75740015c79f4c6c1cbb0467977a3d70dd4ff8e8f7fb795fd47edab313a7d312",
                        "Policier 2=http://textures.minecraft.net/texture/eeaf8b9886aacadae3de7bd2c276692fc56a1323748742f8d837b1f6613006cb",
                        "Pilote=http://textures.minecraft.net/texture/8b334652af14db377ac2d647e4fc41612ebe9702f7cf4513c0ac4346c36175cf",
                        "McDo=http://textures.minecraft.net/texture/8fea3c9ea1b5979fd9ef9365e28c32ce38764d514507986f78c5f1c1caead36b",
                        "Scientifique=http://textures.minecraft.net/texture/f505242ab10367e887477f87c48c630768358c6411f34d512570680fcf4cbfc5",
                        "Braqueur=http://textures.minecraft.net/texture/ee385bbc9932d9b088771e1c97ab8506a0c87e6487f2e43e6dcdb1d5f527fd95",
                        "Visiteur=http://textures.minecraft.net/texture/ac36e2b963746b0ee4fdd339ccca73d902671404c8342a208e2f424222fb5010",
                        "Fermier=http://textures.minecraft.net/texture/9aae306ba1a7e20f45f0844a19de96a4e9d3f2e79b8c698fa7721e32d9bd3459"),
                        () -> "", o -> o instanceof String str && str.contains("="));
        // Closes the "skins" group.
        b.pop();

        b.comment("============================================================",
                "Instagram et TalcTweet",
                "============================================================").push("reseaux");
        // The social-profile entries below are plain strings with no validator, so any text is
        // stored as given.
        INSTA_HANDLE = b.comment("Pseudo du profil Instagram du telephone")
                .define("handle", "orlando_marcello");
        // Kept as a String rather than a number, which is why a formatted value like "15,7 k"
        // fits.
        INSTA_FOLLOWERS = b.comment("Nombre d'abonnes affiche (texte libre)")
                .define("followers", "15,7 k");
        INSTA_FOLLOWING = b.comment("Nombre de suivis affiche (texte libre)")
                .define("following", "7");
        INSTA_NAME = b.comment("Nom affiche sous le pseudo Instagram")
                .define("name", "Orlando & Marcello");
        INSTA_BIO = b.comment("Description du profil Instagram")
                .define("bio", "Compte officiel Orlando & Marcello");
        INSTA_MAIL = b.comment("Adresse mail affichee dans la bio (vide = masquee)")
                .define("mail", "orlandomarcello.pro@mail.example");
        // Also a String, not an IntValue, so no range check applies to the displayed count.
        INSTA_POSTS = b.comment("Nombre de publications affiche (vide = le vrai nombre d'images du dossier)")
                .define("posts", "16");
        // Same '=' element check as the other key=value lists; its default is built with List.of.
        TALCRAFT_FACES = b.comment("Tetes TalcTweet : associe un @ (perso) au pseudo Minecraft du joueur",
                        "dont la tete s'affiche. Format : arobase=pseudoMC (casse ignoree).")
                .defineList("talctweetFaces",
                        List.of("sylvain=sylvain_crew", "marcello=marcello", "anna=joueurgamma",
                                "papawariz=joueur_alpha", "kikoo=joueur_delta_", "orlando=_orlando_",
                                "lucy=joueurbeta"),
                        () -> "", o -> o instanceof String str && str.contains("="));
        // Held to 1..168 hours; the upper bound is 7 days × 24 hours, and the default 24 is one
        // day.
        STORY_HOURS = b.comment("Duree de vie d'une story, en heures")
                .defineInRange("storyHours", 24, 1, 168);
        // Last pop, leaving the builder at the root level before it is passed on.
        b.pop();

        // Runs after the final pop, so BombeConfig.definir starts adding entries from the root
        // level of this builder, and before build, so those entries end up in SPEC.
        BombeConfig.definir(b);

        // Built only after every group has been popped and BombeConfig has added its entries, so
        // SPEC holds every setting defined in this block.
        SPEC = b.build();
    }
}
