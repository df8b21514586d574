package fr.zenvozo.frappealien.client.fx;

import java.util.function.Consumer;

/**
 * Une passe du post-traitement : un programme et ses uniformes.
 */
public record Passe(String programme, Consumer<Programme> reglages) {
}
