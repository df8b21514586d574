// Stand-in for the GeckoLib library (4.x for Minecraft 1.21.1, not served on Maven Central): moves a pose stack into a bone's frame; nothing is drawn, so the stack is left as it is.
package software.bernie.geckolib.util;

import com.mojang.blaze3d.vertex.PoseStack;
import software.bernie.geckolib.cache.object.GeoBone;

public final class RenderUtil {
    private RenderUtil() {
    }

    public static void translateMatrixToBone(PoseStack poseStack, GeoBone bone) {}
    public static void translateToPivotPoint(PoseStack poseStack, GeoBone bone) {}
    public static void rotateMatrixAroundBone(PoseStack poseStack, GeoBone bone) {}
    public static void scaleMatrixForBone(PoseStack poseStack, GeoBone bone) {}
    public static void translateAwayFromPivotPoint(PoseStack poseStack, GeoBone bone) {}
}
