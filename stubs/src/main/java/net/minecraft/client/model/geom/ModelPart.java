// Stand-in for the game host (Minecraft 1.21.1): a part of a model, with its pose, cubes and named children; drawing does nothing.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

public final class ModelPart {
    public float x, y, z;
    public float xRot, yRot, zRot;
    public float xScale = 1.0F, yScale = 1.0F, zScale = 1.0F;
    public boolean visible = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public void setInitialPose(PartPose pose) { initialPose = pose; }

    public void loadPose(PartPose pose) {
        x = pose.x;
        y = pose.y;
        z = pose.z;
        xRot = pose.xRot;
        yRot = pose.yRot;
        zRot = pose.zRot;
        xScale = yScale = zScale = 1.0F;
    }

    public void copyFrom(ModelPart other) {
        xScale = other.xScale;
        yScale = other.yScale;
        zScale = other.zScale;
        xRot = other.xRot;
        yRot = other.yRot;
        zRot = other.zRot;
        x = other.x;
        y = other.y;
        z = other.z;
    }

    public ModelPart getChild(String name) {
        ModelPart p = children.get(name);
        if (p == null) throw new NoSuchElementException("Can't find part " + name);
        return p;
    }

    public void setPos(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setRotation(float xRot, float yRot, float zRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        this.zRot = zRot;
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay) {
        render(poseStack, buffer, packedLight, packedOverlay, -1);
    }

    /**
     * Draws nothing in this stub, while the game's ModelPart renders a visible part's cubes and
     * children through the pose stack.
     */
    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
    }

    public boolean isEmpty() { return cubes.isEmpty(); }
    public List<Cube> cubes() { return cubes; }
    public Map<String, ModelPart> children() { return children; }

    public Stream<ModelPart> getAllParts() {
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::getAllParts));
    }

    /** A box of a part, in model units. */
    public static final class Cube {
        public final float minX, minY, minZ, maxX, maxY, maxZ;

        /**
         * Only the grown bounds are kept here; the texture offsets, mirror flag and texture size
         * are ignored, whereas the game's Cube builds textured faces from them.
         */
        public Cube(int texU, int texV, float minX, float minY, float minZ, float dimX, float dimY, float dimZ,
                float growX, float growY, float growZ, boolean mirror, float texWidth, float texHeight) {
            this.minX = minX - growX;
            this.minY = minY - growY;
            this.minZ = minZ - growZ;
            this.maxX = minX + dimX + growX;
            this.maxY = minY + dimY + growY;
            this.maxZ = minZ + dimZ + growZ;
        }
    }

    /** A part with no cubes whose children are made on first ask (the game's own models, whose geometry is art). */
    public static ModelPart open() {
        return new ModelPart(new ArrayList<>(), new OpenChildren());
    }

    private static final class OpenChildren extends LinkedHashMap<String, ModelPart> {
        @Override
        public ModelPart get(Object key) { return computeIfAbsent((String) key, k -> open()); }

        @Override
        public boolean containsKey(Object key) { return true; }
    }
}
