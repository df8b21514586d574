// Stand-in for the game host (Minecraft 1.21.1): builds the list of cubes of a model part.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

public class CubeListBuilder {
    final List<CubeDefinition> cubes = new ArrayList<>();
    private int xTexOffs, yTexOffs;
    private boolean mirror;

    public static CubeListBuilder create() { return new CubeListBuilder(); }

    public CubeListBuilder texOffs(int x, int y) {
        xTexOffs = x;
        yTexOffs = y;
        return this;
    }

    public CubeListBuilder mirror() { return mirror(true); }

    public CubeListBuilder mirror(boolean mirror) {
        this.mirror = mirror;
        return this;
    }

    /**
     * The comment argument is ignored in this stub, while the game keeps it on the cube it adds.
     */
    public CubeListBuilder addBox(String comment, float x, float y, float z, int w, int h, int d, CubeDeformation def, int u, int v) {
        texOffs(u, v);
        return addBox(x, y, z, w, h, d, def);
    }

    public CubeListBuilder addBox(String comment, float x, float y, float z, int w, int h, int d, int u, int v) {
        return addBox(comment, x, y, z, w, h, d, CubeDeformation.NONE, u, v);
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d) {
        return addBox(x, y, z, w, h, d, CubeDeformation.NONE);
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d, boolean mirror) {
        cubes.add(new CubeDefinition(xTexOffs, yTexOffs, x, y, z, w, h, d, CubeDeformation.NONE, mirror));
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d, CubeDeformation def) {
        cubes.add(new CubeDefinition(xTexOffs, yTexOffs, x, y, z, w, h, d, def, mirror));
        return this;
    }

    public List<CubeDefinition> getCubes() { return List.copyOf(cubes); }
}
