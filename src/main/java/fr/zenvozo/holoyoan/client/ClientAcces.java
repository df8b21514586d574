package fr.zenvozo.holoyoan.client;

import fr.zenvozo.holoyoan.bloc.ProjecteurBlockEntity;
import fr.zenvozo.holoyoan.net.C2SAction;
import fr.zenvozo.holoyoan.net.Net;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * Points d'entrée côté client vers l'écran holo ({@link EcranHolo}).
 */
public final class ClientAcces {

    private ClientAcces() {
    }

    /** Ouvre l'écran d'un projecteur et oriente la vue vers l'holo qu'il affiche. */
    public static void ouvrirProjecteur(BlockPos projecteur) {
        Minecraft mc = Minecraft.getInstance();
        // Without a level or a projector block entity here, the scale falls back to 1. The scale
        // only raises the aim point: at scale 2 the view aims 2.25 blocks above the block's base.
        float echelle = mc.level != null
                && mc.level.getBlockEntity(projecteur) instanceof ProjecteurBlockEntity be
                ? be.echelle() : 1f;
        // ModeHolo leaves holo mode on any tick where the open screen is not an EcranHolo, so the
        // screen must be opened together with entrer.
        mc.setScreen(new EcranHolo(projecteur, false));
        ModeHolo.entrer(true, new Vec3(
                projecteur.getX() + 0.5, projecteur.getY() + 0.25 + 1.0 * echelle,
                projecteur.getZ() + 0.5));
    }

    /** Ouvre un appel ; {@code demander} prévient d'abord le serveur. */
    public static void ouvrirAppel(boolean demander) {
        if (demander) {
            Net.versServeur(new C2SAction((byte) 0, 0));
        }
        Minecraft.getInstance().setScreen(new EcranHolo(null, true));
        ModeHolo.entrer(true);
    }

    /** Rouvre l'écran d'un appel déjà en cours, sans réorienter la vue. */
    public static void ouvrirAppelExistant(int holoId) {
        // entrer(false) keeps the current view direction, unlike the two methods above.
        Minecraft.getInstance().setScreen(new EcranHolo(null, true));
        ModeHolo.entrer(false);
    }
}
