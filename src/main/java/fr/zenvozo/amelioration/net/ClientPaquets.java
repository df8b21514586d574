/*
 * Client-side ends of the server-to-client payloads, each called from its payload's queued work.
 * Machine info goes to an open MachineMenu, and plan and preview parts are handed on for
 * reassembly. Schematic lists go to an open settings screen, and stop orders go to the animation
 * client.
 */
package fr.zenvozo.amelioration.net;

import fr.zenvozo.amelioration.client.ApercuPlaceur;
import fr.zenvozo.amelioration.client.ReglagesScreen;
import fr.zenvozo.amelioration.client.anim.AnimClient;
import fr.zenvozo.amelioration.menu.MachineMenu;

/** Traitement côté client des paquets reçus. */
public final class ClientPaquets {

    private ClientPaquets() {
    }

    static void infos(S2CInfosMachine p) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // Info is applied only while the open menu shows the same site and decoding produced a
        // tag; otherwise it is dropped.
        if (mc.player != null && mc.player.containerMenu instanceof MachineMenu m
                && m.chantier.equals(p.chantier) && p.infos != null) {
            m.infos = p.infos;
        }
    }

    static void partie(S2CPlanPartie p) {
        AnimClient.recevoirPartie(p.id, p.index, p.total, p.donnees);
    }

    static void listeSchems(S2CListeSchems p) {
        // A list arriving after the settings screen was closed is discarded.
        if (net.minecraft.client.Minecraft.getInstance().screen instanceof ReglagesScreen r) {
            r.nouvelleListe(p.noms);
        }
    }

    static void apercu(S2CApercu p) {
        ApercuPlaceur.recevoirPartie(p.chantier, p.index, p.total, p.donnees);
    }

    static void arret(S2CPlanArret p) {
        AnimClient.arreter(p.id);
    }
}
