// Stand-in for the GeckoLib library (4.x for Minecraft 1.21.1, not served on Maven Central): gives the renderers of a GeckoLib item.
package software.bernie.geckolib.animatable.client;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

public interface GeoRenderProvider {
    GeoRenderProvider DEFAULT = new GeoRenderProvider() {};

    default BlockEntityWithoutLevelRenderer getGeoItemRenderer() { return null; }
}
