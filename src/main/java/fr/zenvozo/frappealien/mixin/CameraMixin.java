/*
 * Once Camera.setup has finished, asks Cinematique for a pose at the current partial tick and,
 * when one comes back, overwrites what setup computed by switching the camera to detached mode and
 * then setting rotation and position from the pose. With a null pose the vanilla camera is left
 * unchanged.
 */
package fr.zenvozo.frappealien.mixin;

import fr.zenvozo.frappealien.client.cine.Cinematique;
import fr.zenvozo.frappealien.client.cine.PoseCamera;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Reprend la caméra pendant une séquence cinématique : pose imposée après setup(). */
@Mixin(Camera.class)
public abstract class CameraMixin {

    @Shadow private boolean detached;
    @Shadow protected abstract void setRotation(float lacet, float tangage);
    @Shadow protected abstract void setPosition(Vec3 position);

    /**
     * require = 0 lets the mod load even when this injection point is not found, in which case the
     * override never runs.
     */
    @Inject(method = "setup", at = @At("TAIL"), require = 0)
    private void frappealien$cinematique(BlockGetter level, Entity entity, boolean detachedIn,
                                         boolean mirrored, float partialTick, CallbackInfo ci) {
        PoseCamera pose = Cinematique.poseActuelle(partialTick);
        if (pose == null) {
            return;
        }
        this.detached = true; // « detached » : on pilote seul position + angles
        this.setRotation(pose.lacet(), pose.tangage());
        this.setPosition(pose.position());
    }
}
