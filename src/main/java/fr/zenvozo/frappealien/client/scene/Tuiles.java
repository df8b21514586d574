/*
 * Names the tile indices of one shared atlas, grouped by model: hull, interior, bazooka and
 * pistol. Two package-private sets mark the emissive and translucent indices, and variantes
 * returns 2 for four tiles and 1 for every other index.
 */
package fr.zenvozo.frappealien.client.scene;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * L'atlas alien : une grille de carreaux, {@link #PAR_LIGNE} par ligne.
 * Certaines tuiles ont deux variantes.
 */
public final class Tuiles
{
    public static final ResourceLocation ATLAS = ResourceLocation.fromNamespaceAndPath("frappealien", "textures/entity/atlas_alien.png");
    public static final int PAR_LIGNE = 8;

    // La coque
    public static final int COQUE = 0x01;
    public static final int COQUE_SOMBRE = 0x03;

    public static final int PANNEAU = 0x05;
    public static final int DESSOUS = 0x06;

    public static final int BORD = 0x08;
    public static final int FEU_ON = 0x09;     // émissif
    public static final int FEU_FAIBLE = 0x0A; // émissif
    public static final int FEU_OFF = 0x0B;

    public static final int VERRE = 0x0C;      // translucide
    public static final int VERRE_BORD = 0x0D;
    public static final int PORTE = 0x0E;

    // L'intérieur
    public static final int PLATEFORME = 0x0F;
    public static final int INT_MUR = 0x10;
    public static final int INT_SOL = 0x11;
    public static final int INT_LUMIERE = 0x12; // émissif
    public static final int ANTENNE = 0x13;
    public static final int DESSOUS_LUMIERE = 0x14; // émissif
    public static final int LISERE = 0x15;
    public static final int INT_ECRAN = 0x16; // émissif

    // Le bazooka
    public static final int CANON = 0x18;
    public static final int ANNEAU = 0x1A;
    public static final int BOBINE_ON = 0x1B;  // émissif : bobines armées
    public static final int BOBINE_OFF = 0x1C; // bobines éteintes
    public static final int BOUCHE = 0x1D;
    public static final int POIGNEE = 0x1E;
    public static final int CROSSE = 0x1F;

    // Le pistolet
    public static final int P_CORPS = 0x20;
    public static final int P_CORPS_SOMBRE = 0x21;
    public static final int P_CANON = 0x22;
    public static final int P_COEUR = 0x23;    // émissif
    public static final int P_POIGNEE = 0x24;
    public static final int P_METAL = 0x25;
    public static final int P_VISEUR = 0x26;
    public static final int P_BOUCHE = 0x27;
    public static final int P_BULLE = 0x2C;    // émissif
    public static final int P_VERRE = 0x2B;    // translucide
    public static final int P_COEUR_FAIBLE = 0x2A; // émissif
    public static final int P_ANNEAU = 0x2D;
    /**
     * These two bazooka coil tiles use values among the pistol's, 0x28 and 0x29, so new pistol
     * tiles must avoid them.
     */
    public static final int BOBINE_BLANCHE = 0x29; // émissif
    public static final int BOBINE_FAIBLE = 0x28;  // émissif

    /**
     * Set.of throws when the class loads if two listed constants ever share a value, so any
     * renumbering must keep these entries distinct. Neither set can be modified.
     */
    static final Set<Integer> EMISSIVES = Set.of(FEU_ON, FEU_FAIBLE, INT_LUMIERE, DESSOUS_LUMIERE, INT_ECRAN, BOBINE_ON, BOBINE_FAIBLE, BOBINE_BLANCHE, P_COEUR, P_COEUR_FAIBLE, P_BULLE);
    static final Set<Integer> TRANSLUCIDES = Set.of(VERRE, P_VERRE);

    static int variantes(int tuile)
    {
        // Case labels must be distinct constants, so two of these tiles sharing a value would not
        // compile. Any index not listed, tile 0 included, gives 1.
        return switch (tuile)
        {
            case COQUE, COQUE_SOMBRE, DESSOUS, CANON -> 2;
            default -> 1; // tuile unique
        };
    }

    private Tuiles() { }
}
