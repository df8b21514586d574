package fr.zenvozo.holoyoan.ia;

import com.google.gson.JsonArray;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;

/** État d'un joueur : son historique avec Claude, en mémoire seulement, avec les
 *  instructions système et les outils du dernier tour. */
final class Conversation {

    /** Le joueur de cette conversation. */
    final UUID joueur;

    /** Les tours de parole, au format de l'API (user/assistant/tool_result). */
    JsonArray messages = new JsonArray();

    /** Instructions système et outils du dernier tour. */
    String systeme;
    JsonArray outils;
    boolean modeleModerne;

    int tours;
    long derniereActivite;
    volatile boolean occupe;

    /** Horodatages des dernières questions. */
    final Deque<Long> questions = new ArrayDeque<>();

    /** La position du projecteur du tour en cours. */
    volatile BlockPos projecteur;

    /** L'entité d'appel ouverte pour le tour en cours (id d'entité, ou -1). */
    volatile int entiteAppel = -1;

    /** Un secours a déjà été annoncé pendant ce tour. */
    volatile boolean secoursAnnonce;

    /** Informations sur le modèle de secours utilisé pendant ce tour. */
    volatile String[] actionSecours;

    /** Les confirmations d'action, par identifiant : le client répond Oui ou Non,
     *  le tour attend la réponse. */
    private int prochaineConfirmation = 1;
    volatile int confirmationId;
    volatile CompletableFuture<Boolean> confirmation;

    Conversation(UUID joueur) {
        this.joueur = joueur;
    }

    /** Repart à zéro : historique, instructions, outils et compteur de tours. */
    void reinitialiser() {
        messages = new JsonArray();
        systeme = null;
        outils = null;
        tours = 0;
    }

    /** Ouvre une nouvelle confirmation attendue avec un nouvel id à envoyer au
     *  client. synchronized : deux confirmations ne doivent jamais se partager un id. */
    synchronized CompletableFuture<Boolean> nouvelleConfirmation() {
        confirmationId = prochaineConfirmation++;
        confirmation = new CompletableFuture<>();
        return confirmation;
    }

    /** La réponse du client : seulement si c'est bien la confirmation en attente. */
    void repondreConfirmation(int id, boolean oui) {
        CompletableFuture<Boolean> f = confirmation;
        if (f != null && id == confirmationId) {
            f.complete(oui);
        }
    }

    /** Répond « non » à la confirmation en attente, s'il y en a une. */
    void annulerConfirmation() {
        CompletableFuture<Boolean> f = confirmation;
        if (f != null) {
            f.complete(false);
        }
    }
}
