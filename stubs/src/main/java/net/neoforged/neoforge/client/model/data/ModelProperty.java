// Stand-in for the game host (NeoForge 21.1): a key of model data.
package net.neoforged.neoforge.client.model.data;

public class ModelProperty<T> {
}
