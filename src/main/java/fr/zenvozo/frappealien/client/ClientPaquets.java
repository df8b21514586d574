/*
 * Client handler that passes each received strike packet to FrappeClient.demarrer.
 */
package fr.zenvozo.frappealien.client;

import fr.zenvozo.frappealien.net.S2CFrappe;

public final class ClientPaquets {

    private ClientPaquets() {}

    public static void frappe(S2CFrappe p) {
        FrappeClient.demarrer(p);
    }
}
