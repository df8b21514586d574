/*
 * Lists every effect the portal can grant. Each constant carries a config key, two display names,
 * a description, a lazily resolved icon, a chat colour, a default duration in seconds and a
 * bitmask of effect groups. Config reads the default durations to decide which choices get a
 * duration entry, and dureeTicks reads that entry back through Config.duree. The icons are
 * suppliers, so items registered in PortailsChoix are only fetched when icone() is called, after
 * registration. parId and parIndex resolve a choice from its config id or its ordinal, and return
 * null for anything unknown.
 */
package fr.zenvozo.portailschoix;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Les choix proposés par le portail. Chaque choix = un effet, avec sa durée par défaut et son groupe.
 */
public enum Choix {
    // ----- Taille / vitesse / gravité -----
    GEANT("geant", "Géant", "GÉANT", "5 fois plus grand pendant 15 secondes", () -> Items.RED_MUSHROOM, ChatFormatting.GOLD, 15, G.TAILLE),
    /**
     * MINUSCULE shares G.TAILLE with GEANT, so both are marked as belonging to the same size
     * group.
     */
    MINUSCULE("minuscule", "Minuscule", "MINUSCULE", "Tout petit : passe dans les petits trous", () -> Items.BROWN_MUSHROOM, ChatFormatting.AQUA, 15, G.TAILLE),
    SUPER_VITESSE("super_vitesse", "Super vitesse", "SUPER VITESSE", "Vitesse x4… mais très dur à contrôler", () -> Items.SUGAR, ChatFormatting.YELLOW, 15, G.VITESSE),
    ESCARGOT("escargot", "Escargot", "ESCARGOT", "Vitesse divisée par 4", () -> Items.SLIME_BALL, ChatFormatting.DARK_GREEN, 15, G.VITESSE),
    SUPER_SAUT("super_saut", "Super saut", "SUPER SAUT", "Chaque saut propulse très haut", () -> Items.RABBIT_FOOT, ChatFormatting.GREEN, 15, G.GRAVITE),
    ZERO_GRAVITE("zero_gravite", "Zéro gravité", "ZÉRO GRAVITÉ", "Comme sur la Lune : tu sautes très haut et tu retombes doucement", () -> Items.FEATHER, ChatFormatting.LIGHT_PURPLE, 15, G.GRAVITE),

    // ----- Attirer / repousser -----
    AIMANT("aimant", "Aimant humain", "AIMANT HUMAIN", "Tout ce qui est autour est attiré vers toi", () -> Items.LODESTONE, ChatFormatting.RED, 15, 0),
    /**
     * A group value of 0 puts the choice in none of the G groups.
     */
    REPOUSSE("repousse", "Repousse-tout", "REPOUSSE-TOUT", "Tout ce qui approche est violemment repoussé", () -> Items.PISTON, ChatFormatting.BLUE, 15, 0),

    // ----- Autres -----
    FANTOME("fantome", "Mode fantôme", "MODE FANTÔME", "Tu traverses les murs (tu restes visible, en transparent)", () -> Items.GHAST_TEAR, ChatFormatting.WHITE, 15, 5),
    BALLON("ballon", "Mode ballon", "MODE BALLON", "Un ballon au-dessus de ta tête t'envole par-dessus l'obstacle", () -> Items.PUFFERFISH, ChatFormatting.LIGHT_PURPLE, 15, 5),

    ARC_EN_CIEL("arc_en_ciel", "Arc-en-ciel", "ARC-EN-CIEL", "Une énorme traînée arc-en-ciel derrière toi", () -> Items.FIREWORK_STAR, ChatFormatting.LIGHT_PURPLE, 15, 0),
    VOMI("vomi", "Vomi arc-en-ciel", "VOMI ARC-EN-CIEL", "Tu vomis un arc-en-ciel", () -> Items.SUSPICIOUS_STEW, ChatFormatting.GREEN, 15, 0),

    // ----- Apparition d'entités -----
    POULETS("poulets", "15 poulets", "15 POULETS", "15 poulets apparaissent autour de toi", () -> Items.EGG, ChatFormatting.WHITE, 0, 0),
    /**
     * A default duration of 0 gives the choice no config entry, so Config.duree returns 0 and
     * dureeTicks returns 0 for it.
     */
    CROCODILES("crocodiles", "5 crocodiles", "5 CROCODILES", "5 crocodiles apparaissent autour de toi", () -> Items.TURTLE_EGG, ChatFormatting.DARK_GREEN, 0, 0),

    // ----- Montures / véhicules -----
    VACHE_VOLANTE("vache_volante", "Vache volante", "VACHE VOLANTE", "Une vache ailée t'emporte dans les airs", () -> PortailsChoix.OEUF_VACHE.get(), ChatFormatting.YELLOW, 15, G.MONTURE),
    POULET_GEANT("poulet_geant", "Poulet géant", "POULET GÉANT", "Un énorme poulet ailé te poursuit", () -> PortailsChoix.OEUF_POULET.get(), ChatFormatting.RED, 15, 0),
    NUAGE("nuage", "Nuage perso", "NUAGE PERSONNEL", "Tu voyages debout sur un petit nuage", () -> Items.WHITE_WOOL, ChatFormatting.AQUA, 15, G.MONTURE),
    /**
     * TAPIS has a duration of 0, so it gets no config entry, but it is still in the G.MONTURE
     * group.
     */
    TAPIS("tapis", "Tapis volant", "TAPIS VOLANT", "Un tapis volant à toi, contrôlable", () -> PortailsChoix.TAPIS_ITEM.get(), ChatFormatting.GOLD, 0, G.MONTURE),

    // ----- Traînées / pluies -----
    TRACE_FEU("trace_feu", "Trace de feu", "TRACE DE FEU", "Le sol devient magma derrière toi", () -> Items.MAGMA_BLOCK, ChatFormatting.RED, 15, 0),
    TRACE_GLACE("trace_glace", "Trace de glace", "TRACE DE GLACE", "Le sol gèle derrière toi", () -> Items.ICE, ChatFormatting.AQUA, 15, 0),
    /**
     * The default duration is 12 s, unlike the 15 s used by most timed choices, and it is the
     * value written into the config's "durees" section.
     */
    NOURRITURE("nourriture", "Nourriture", "PLUIE DE NOURRITURE", "Hamburgers, pizzas et tacos tombent du ciel", () -> Items.COOKED_BEEF, ChatFormatting.GOLD, 12, 0),
    METEORITES("meteorites", "Météorites", "PLUIE DE MÉTÉORITES", "Des météorites tombent autour de toi", () -> Items.FIRE_CHARGE, ChatFormatting.DARK_RED, 15, 0),
    CLONES("clones", "Clones", "CLONES", "12 copies de toi, à ta taille, pendant 10 s (sans pseudo)", () -> Items.PLAYER_HEAD, ChatFormatting.GOLD, 10, 0),

    // ----- Métamorphoses -----
    MOB_HASARD("mob_hasard", "Mob au hasard", "MOB AU HASARD", "Tu deviens un mob au hasard (Walkers)", () -> Items.CREEPER_HEAD, ChatFormatting.DARK_PURPLE, 15, G.TAILLE),
    /**
     * The constant name differs from the id: only "peluche_pompon" is used as the config key and
     * by parId. The icon comes from another namespace's item and falls back to a player head
     * through objet.
     */
    PELUCHE_AWARIZ("peluche_pompon", "Peluche Pompon", "PELUCHE POMPON", "Tu te transformes en peluche Pompon", () -> objet("rphone:plush_awariz"), ChatFormatting.GOLD, 15, G.TAILLE),
    PELUCHE_TALCADO("peluche_grelot", "Peluche Grelot", "PELUCHE GRELOT", "Tu te transformes en peluche Grelot", () -> objet("rphone:plush_talcado"), ChatFormatting.AQUA, 15, G.TAILLE);

    // Groupes d'effets, sous forme de bits combinables.
    public static final class G { public static final int TAILLE = 1, VITESSE = 2, GRAVITE = 4, MONTURE = 8; }

    /**
     * This is the config key under "durees", and parId matches it exactly, so renaming it breaks
     * lookups and existing config values.
     */
    public final String id;          // pour la config
    public final String court;       // nom court
    public final String nom;         // nom affiché en majuscules
    public final String description;
    public final ChatFormatting couleur;
    /**
     * Seconds. Only values above 0 create a config entry, whose range is 1 to 3600.
     */
    public final int dureeDefaut;    // en secondes ; 0 = absent de la config
    /**
     * This is a combination of G bits, tested with bitwise AND. For example, 5 & G.GRAVITE is
     * non-zero.
     */
    public final int groupe;         // G.* (bits)
    /**
     * This is a supplier rather than an Item, so that enum initialisation does not touch
     * registries before they are filled.
     */
    private final Supplier<Item> icone;

    Choix(String id, String court, String nom, String description, Supplier<Item> icone, ChatFormatting couleur, int duree, int groupe) {
        this.id = id;
        this.court = court;
        this.nom = nom;
        this.description = description;
        this.icone = icone;
        this.couleur = couleur;
        this.dureeDefaut = duree;
        this.groupe = groupe;
    }

    public Item icone() {
        return icone.get();
    }

    /** Durée effective, en ticks (lue dans la config). */
    public int dureeTicks() {
        // A tick is 1/20 s, so the default 15 s gives 300 ticks.
        return Config.duree(this) * 20;
    }

    private static Item objet(String id) {
        // If the id is absent from the item registry, or resolves to air, the method falls back to
        // a player head, so icone() never returns air from this path.
        Item i = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(id)).orElse(null);
        return i == null || i == Items.AIR ? Items.PLAYER_HEAD : i;
    }

    public static Choix parId(String id) {
        // This is a linear scan over all constants. The comparison is case-sensitive, and a null
        // id matches nothing.
        for (Choix c : values()) if (c.id.equals(id)) return c;
        return null;
    }

    public static Choix parIndex(int i) {
        // The range check makes -1, or any value at or beyond the number of constants, return null
        // instead of throwing.
        return i < 0 || i >= values().length ? null : values()[i];
    }
}
