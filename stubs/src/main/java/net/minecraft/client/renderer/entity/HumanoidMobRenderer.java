// Stand-in for the game host (Minecraft 1.21.1): draws a humanoid mob.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.Mob;

public abstract class HumanoidMobRenderer<T extends Mob, M extends HumanoidModel<T>> extends MobRenderer<T, M> {
    public HumanoidMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context, model, shadowRadius);
    }

    public HumanoidMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius,
            float scaleX, float scaleY, float scaleZ) {
        // Scales are ignored here; the game uses them for head layers.
        super(context, model, shadowRadius);
    }
}
