// Stand-in for the GeckoLib library (4.x for Minecraft 1.21.1, not served on Maven Central): the entity's pose data handed to its model.
package software.bernie.geckolib.model.data;

public record EntityModelData(boolean isSitting, boolean isChild, float netHeadYaw, float headPitch) {
}
