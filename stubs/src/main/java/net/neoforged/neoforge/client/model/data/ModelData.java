// Stand-in for the game host (NeoForge 21.1): extra data a block entity hands its model, by key.
package net.neoforged.neoforge.client.model.data;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ModelData {
    public static final ModelData EMPTY = builder().build();
    private final Map<ModelProperty<?>, Object> properties;

    private ModelData(Map<ModelProperty<?>, Object> properties) {
        this.properties = properties;
    }

    public Set<ModelProperty<?>> getProperties() { return properties.keySet(); }

    public boolean has(ModelProperty<?> property) { return properties.containsKey(property); }

    @SuppressWarnings("unchecked")
    public <T> T get(ModelProperty<T> property) { return (T) properties.get(property); }

    public Builder derive() { return new Builder(new HashMap<>(properties)); }

    public static Builder builder() { return new Builder(new HashMap<>()); }

    public static final class Builder {
        private final Map<ModelProperty<?>, Object> properties;

        private Builder(Map<ModelProperty<?>, Object> properties) {
            this.properties = properties;
        }

        /**
         * Stores any value without a check, unlike NeoForge, whose builder first tests the value
         * against the property and throws when the test fails.
         */
        public <T> Builder with(ModelProperty<T> property, T value) {
            properties.put(property, value);
            return this;
        }

        public ModelData build() { return new ModelData(Map.copyOf(properties)); }
    }
}
