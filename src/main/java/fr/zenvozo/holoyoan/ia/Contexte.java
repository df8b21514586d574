package fr.zenvozo.holoyoan.ia;

import java.util.Locale;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;

/** Phrase de contexte envoyée avec le message du joueur : qui, où, comment. */
final class Contexte {

    private Contexte() {}

    /** Pseudo (et prénom RP s'il est connu), mode de jeu, position, direction, puis le contexte du client. */
    static String decrire(ServerPlayer p, String contexteClient) {
        String pseudo = p.getGameProfile().getName();
        var prenom = Prompt.prenoms().get(pseudo.toLowerCase(java.util.Locale.ROOT));
        StringBuilder sb = new StringBuilder();
        sb.append("[Joueur] ").append(pseudo);
        if (prenom != null) {
            sb.append(" (prénom RP : ").append(prenom).append(")");
        }
        sb.append(", mode ").append(p.gameMode.getGameModeForPlayer().getName())
                .append(", dans ").append(p.level().dimension().location())
                .append(" à x=").append(p.getBlockX())
                .append(" y=").append(p.getBlockY())
                .append(" z=").append(p.getBlockZ())
                .append(", regarde vers ").append(direction(p.getDirection()));
        // Ce que le client a relevé en plus, ajouté tel quel sur une nouvelle ligne
        if (contexteClient != null && !contexteClient.isBlank()) {
            sb.append('\n').append(contexteClient.trim());
        }
        return sb.toString();
    }

    private static String direction(Direction d) {
        return switch (d) {
            case NORTH -> "le nord (-z)";
            case SOUTH -> "le sud (+z)";
            case EAST -> "l'est (+x)";
            case WEST -> "l'ouest (-x)";
            default -> d.getName();
        };
    }
}
