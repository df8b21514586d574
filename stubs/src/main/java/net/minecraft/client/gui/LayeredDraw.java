// Stand-in for the game host (Minecraft 1.21.1): the HUD as a list of layers drawn in order.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    private final List<Layer> layers = new ArrayList<>();

    public LayeredDraw add(Layer layer) {
        layers.add(layer);
        return this;
    }

    public LayeredDraw add(LayeredDraw draw, BooleanSupplier condition) {
        return add((g, d) -> {
            if (condition.getAsBoolean()) draw.render(g, d);
        });
    }

    public void render(GuiGraphics graphics, DeltaTracker delta) {
        for (Layer l : layers) l.render(graphics, delta);
    }

    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker delta);
    }
}
