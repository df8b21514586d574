// Stand-in for the GeckoLib library (4.x for Minecraft 1.21.1, not served on Maven Central): draws a GeckoLib item with its model; drawing does nothing.
package software.bernie.geckolib.renderer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

public class GeoItemRenderer<T extends Item & GeoAnimatable> extends BlockEntityWithoutLevelRenderer {
    protected final GeoModel<T> model;

    public GeoItemRenderer(GeoModel<T> model) {
        super(null, null);
        this.model = model;
    }

    public GeoModel<T> getGeoModel() { return model; }
}
