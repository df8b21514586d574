package fr.zenvozo.holoyoan.api;

import fr.zenvozo.holoyoan.client.ClientAcces;
import fr.zenvozo.holoyoan.client.Dictee;

import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** Point d'entrée de l'API HoloYoan. */
public final class HoloApi {

	private HoloApi() {}

	/** Ouvre un appel. */
	public static void appeler() {
		// Passes true, whereas the item's client-side use passes false; ClientAcces decides what
		// the flag changes.
		ClientAcces.ouvrirAppel(true);
	}

	/** Branche une dictée vocale externe comme saisie. */
	public static void brancherDictee(BooleanSupplier disponible,
			BiConsumer<Consumer<String>, Consumer<String>> demarrer,
			Runnable arreter, Supplier<String> probleme) {
		// The four callbacks are handed to Dictee as they are.
		Dictee.brancher(disponible, demarrer, arreter, probleme);
	}
}
