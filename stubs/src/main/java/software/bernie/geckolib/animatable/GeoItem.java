// Stand-in for the GeckoLib library (4.x for Minecraft 1.21.1, not served on Maven Central): an item that plays animations and has a GeckoLib renderer.
package software.bernie.geckolib.animatable;

import java.util.function.Consumer;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;

public interface GeoItem extends GeoAnimatable {
    /** Hands the item's render provider to the consumer (the client asks once). */
    default void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
    }

    @Override
    default double getTick(Object itemStack) { return 0; }
}
