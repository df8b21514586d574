package fr.zenvozo.portailschoix.client;

import fr.zenvozo.portailschoix.net.S2COuvrirMenu;

import net.minecraft.client.Minecraft;

/** Côté client uniquement : ouvre l'écran d'options ou de choix. */
public final class ClientHooks {
    private ClientHooks() {}

    public static void ouvrirMenu(S2COuvrirMenu m) {
        // The options flag selects the options screen over the choice screen.
        Minecraft.getInstance().setScreen(m.options() ? new OptionsScreen(m) : new MenuChoixScreen(m));
    }
}
