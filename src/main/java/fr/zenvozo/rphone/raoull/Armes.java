package fr.zenvozo.rphone.raoull;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/**
 * Outil de <b>reconnaissance de l'arme tenue en main</b>. La détection est <b>multi-couche</b> :
 * classes vanilla, puis mots‑clés dans l'identifiant et le nom de classe de l'objet, puis repli
 * sur l'<i>attribut dégâts-mêlée</i> (le seul signal pour les armes aux noms exotiques). Un outil
 * de creusage n'est jamais compté comme arme par ce repli.
 */
public final class Armes {
    /**
     * Utility holder for static checks, so it cannot be instantiated.
     */
    private Armes() {}

    /** Famille d'arme. */
    public enum Genre {
        AUCUNE, MELEE, ARC, ARBALETE, TRIDENT, FUSIL, LASER
    }

    private static final String[] FEU = {"gun", "pistol", "rifle", "shotgun", "sniper", "smg",
            "revolver", "carbine", "musket", "fusil", "pistolet", "canon", "cannon", "bazooka",
            "launcher", "minigun", "firearm", "ak47", "ak_47", "m4a1", "m16", "glock", "deagle",
            "uzi", "mp5", "magnum", "lance_roquette", "blaster", "laser", "plasma", "raygun"};
    private static final String[] RAYON = {"laser", "blaster", "plasma", "raygun", "ray_gun",
            "alien", "phaser"};
    private static final String[] MELEE_NOMS = {"sword", "blade", "katana", "dagger", "knife",
            "spear", "lance", "hammer", "mace", "club", "scythe", "glaive", "halberd", "rapier",
            "saber", "sabre", "cutlass", "machete", "weapon", "epee", "couteau", "hache", "marteau",
            "baseball_bat", "bat_", "crowbar", "chainsaw", "nunchaku", "trident", "whip", "claymore"};

    /** Classe l'arme tenue (ou {@link Genre#AUCUNE}). */
    public static Genre genre(ItemStack s) {
        if (s == null || s.isEmpty()) return Genre.AUCUNE;
        Item it = s.getItem();
        if (it instanceof CrossbowItem) return Genre.ARBALETE;
        if (it instanceof BowItem) return Genre.ARC;
        if (it instanceof TridentItem) return Genre.TRIDENT;

        ResourceLocation id = BuiltInRegistries.ITEM.getKey(it);
        // The path and the class name are joined and lowercased, so one substring search covers
        // both. For example, "iron_sword" with class SwordItem gives "iron_sword sworditem".
        String nom = ((id == null ? "" : id.getPath()) + " "
                + it.getClass().getSimpleName()).toLowerCase(Locale.ROOT);
        // "gunpowder"/"powder" ne sont PAS des armes (poudre à canon)
        boolean poudre = nom.contains("gunpowder") || nom.contains("powder");

        // The powder guard only skips the firearm keywords. A "powder" name can still be classed
        // by the melee names or by the damage fallback.
        if (!poudre) for (String m : FEU) {
            // Firearm keywords are tested before SwordItem and AxeItem, so a sword or axe whose
            // name contains "gun" or "laser" is classed as a firearm.
            if (nom.contains(m)) {
                // RAYON is only read after a FEU match. "alien" or "phaser" alone never gives
                // LASER.
                for (String r : RAYON) {
                    if (nom.contains(r)) return Genre.LASER;
                }
                return Genre.FUSIL;
            }
        }
        // mêlée vanilla typée (épée, hache)
        if (it instanceof SwordItem || it instanceof AxeItem) return Genre.MELEE;
        // un objet qui tire des projectiles compte comme arc
        if (it instanceof ProjectileWeaponItem) return Genre.ARC;
        // par le nom
        if (!(it instanceof SpawnEggItem)) for (String m : MELEE_NOMS) if (nom.contains(m)) return Genre.MELEE;
        // repli : le vrai dégât-mêlée porté en main principale
        double degats = 0;
        // All main-hand attack-damage modifiers are added as raw amounts, whatever their
        // operation. The player's base damage is not counted.
        for (ItemAttributeModifiers.Entry entree : s.getAttributeModifiers().modifiers()) {
            if (entree.attribute().is(Attributes.ATTACK_DAMAGE)
                    && entree.slot().test(EquipmentSlot.MAINHAND)) {
                degats += entree.modifier().amount();
            }
        }
        // les outils de creusage ne comptent pas, et il faut au moins 3 de dégâts
        if (!(it instanceof DiggerItem) && degats >= 3) return Genre.MELEE;
        return Genre.AUCUNE;
    }

    /** Vrai = l'arme se manie <b>à distance</b>. */
    public static boolean aDistance(Genre g) {
        // Every genre except AUCUNE and MELEE counts as ranged.
        return g == Genre.ARC || g == Genre.ARBALETE || g == Genre.TRIDENT
                || g == Genre.FUSIL || g == Genre.LASER;
    }

    /** Vrai = on tient une arme de quelque sorte. */
    public static boolean arme(Genre g) { return g != Genre.AUCUNE; }
}
