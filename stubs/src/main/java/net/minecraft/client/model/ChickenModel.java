// Stand-in for the game host (Minecraft 1.21.1): the chicken model's parts; the wings follow the bob.
package net.minecraft.client.model;

import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public class ChickenModel<T extends Entity> extends AgeableListModel<T> {
    private final ModelPart head, beak, redThing, body, rightLeg, leftLeg, rightWing, leftWing;

    public ChickenModel(ModelPart root) {
        this.head = root.getChild("head");
        this.beak = root.getChild("beak");
        this.redThing = root.getChild("red_thing");
        this.body = root.getChild("body");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
        this.rightWing = root.getChild("right_wing");
        this.leftWing = root.getChild("left_wing");
    }

    @Override
    protected Iterable<ModelPart> headParts() { return List.of(head, beak, redThing); }

    @Override
    protected Iterable<ModelPart> bodyParts() { return List.of(body, rightLeg, leftLeg, rightWing, leftWing); }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        head.xRot = headPitch * ((float) Math.PI / 180F);
        head.yRot = netHeadYaw * ((float) Math.PI / 180F);
        beak.copyFrom(head);
        redThing.copyFrom(head);
        // The legs are never swung in this stub; the game's chicken model swings them from
        // limbSwing and limbSwingAmount.
        rightWing.zRot = ageInTicks;
        leftWing.zRot = -ageInTicks;
    }
}
