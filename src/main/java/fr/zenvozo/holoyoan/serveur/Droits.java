package fr.zenvozo.holoyoan.serveur;

import fr.zenvozo.holoyoan.HoloConfig;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/** Droits d'utilisation, pilotés par la config (liste vide = tout le monde autorisé). */
public final class Droits {

    private Droits() {
    }

    public static boolean autorise(ServerPlayer p) {
        List<? extends String> l = HoloConfig.lire(HoloConfig.JOUEURS_AUTORISES);
        // An empty list allows everyone.
        if (l.isEmpty()) return true;
        String pseudo = p.getGameProfile().getName();
        // Matching uses the profile name, ignoring case and surrounding spaces, not the UUID.
        for (String s : l) if (s.trim().equalsIgnoreCase(pseudo)) return true;
        return false;
    }
}
