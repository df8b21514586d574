/*
 * Immutable command sent from the screen to the server. simple builds an order that carries no
 * target. ecrire and lire form a mirrored pair on a FriendlyByteBuf, so both must read and write
 * the fields in exactly the same order.
 */
package fr.zenvozo.rphone.raoull;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Un <b>ordre</b> donné à Raoull, tel qu'il voyage de l'écran au serveur.
 */
public record Ordre(Action action, String objet, Cible cible, UUID cibleJoueur, String cibleType,
                    BlockPos bloc, int entiteVisee) {

    /** L'action demandée à Raoull. */
    public enum Action {ASSIS, DEBOUT, COUCHE, SALTO, SAUTE, TOURNE, PIPI, CACA, PATTE, ABOIE, AU_PIED, SUIS, RESTE, MORT,
        ATTAQUE, CASSE, CHERCHE, PRENDS, LACHE,
        DEUX_PATTES, QUATRE_PATTES, STOP, CONTENT, CALIN, BISOU, DANSE, HURLE, GARDE, VOLE, DONNE_A, TROUVE, FOU, PEUR, DODO, BEAU,
        MANGE}

    /** Sur quoi porte l'ordre. */
    public enum Cible {AUCUNE, MOI, VISE, PROCHE, JOUEUR, TYPE}

    /** Un ordre sans cible. */
    public static Ordre simple(Action a) {
        // No target means a null player and block, empty strings and -1 as the targeted entity id.
        return new Ordre(a, "", Cible.AUCUNE, null, "", null, -1);
    }

    /**
     * writeEnum sends the ordinal, so client and server need the same Action and Cible order;
     * append new values rather than reorder them.
     */
    public void ecrire(FriendlyByteBuf buf) {
        buf.writeEnum(action);
        // Null strings go out as "", so after lire objet and cibleType are never null; 128 is the
        // length limit that lire also enforces.
        buf.writeUtf(objet == null ? "" : objet, 128);
        buf.writeEnum(cible == null ? Cible.AUCUNE : cible);
        // A boolean presence flag comes before each optional value, and lire uses it to decide
        // whether to read that value.
        buf.writeBoolean(cibleJoueur != null);
        if (cibleJoueur != null) buf.writeUUID(cibleJoueur);
        buf.writeUtf(cibleType == null ? "" : cibleType, 128);
        buf.writeBoolean(bloc != null);
        if (bloc != null) buf.writeBlockPos(bloc);
        // Shifted by one so the usual -1 (no entity) is sent as 0, a one-byte varint; lire
        // subtracts the 1 again, so -1 comes back as -1.
        buf.writeVarInt(entiteVisee + 1);
    }

    public static Ordre lire(FriendlyByteBuf buf) {
        Action a = buf.readEnum(Action.class);
        String o = buf.readUtf(128);
        Cible c = buf.readEnum(Cible.class);
        UUID j = buf.readBoolean() ? buf.readUUID() : null;
        String t = buf.readUtf(128);
        BlockPos b = buf.readBoolean() ? buf.readBlockPos() : null;
        int e = buf.readVarInt() - 1;
        return new Ordre(a, o, c, j, t, b, e);
    }
}
