/*
 * Animates and draws the projector's holo each frame and keeps all animation state on the block
 * entity, so each projector evolves on its own. Each frame measures real elapsed time and raises
 * or lowers a power-up level, depending on whether a player or the camera is within 14 blocks. It
 * plays the appearance sound once per power-up, then eases body yaw, head yaw and head pitch
 * toward the nearest player or the camera. Finally it passes the result to RenduHolo in PROJECTEUR
 * mode. At zero power-up nothing is drawn and the angles keep their last values.
 */
package fr.zenvozo.holoyoan.client;

import com.mojang.blaze3d.vertex.PoseStack;

import fr.zenvozo.holoyoan.Registre;
import fr.zenvozo.holoyoan.bloc.ProjecteurBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Rendu du projecteur : l'holo s'allume quand un joueur ou la caméra approche, le corps ne se
 * tourne vers la cible qu'au-delà de 35° d'écart, la tête la suit dans ses limites.
 */
public class ProjecteurRenderer implements BlockEntityRenderer<ProjecteurBlockEntity> {

    /**
     * Radius in blocks for both the nearest-player search and the camera check; squared before the
     * comparison with distanceToSqr.
     */
    private static final double DISTANCE_ALLUMAGE = 14.0;

    public ProjecteurRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void render(ProjecteurBlockEntity be, float pt, PoseStack ps, MultiBufferSource buf, int lumiere, int surcouche) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel niveau = mc.level;
        if (niveau == null || be.getLevel() == null) {
            return;
        }
        long jeu = be.getLevel().getGameTime();
        // Seconds of day time, wrapping every 24000 ticks, for the idle animation.
        float temps = (jeu % 24000L + pt) / 20f;

        BlockPos pos = be.getBlockPos();
        float echelle = be.echelle();
        // Base of the holo, a quarter block above the block's bottom centre, matching the
        // translate applied before drawing.
        Vec3 centre = new Vec3(pos.getX() + 0.5, pos.getY() + 0.25, pos.getZ() + 0.5);

        long maintenant = System.nanoTime();
        // Seconds since this projector's last render, capped at 0.1 and zero on its first; stored
        // on the block entity so projectors don't share it.
        float dt = be.dernierRendu == 0 ? 0f : Math.min(0.1f, (maintenant - be.dernierRendu) / 1_000_000_000f);
        be.dernierRendu = maintenant;

        // Allumé si un joueur ou la caméra est assez proche.
        var camera = mc.gameRenderer.getMainCamera();
        Vec3 yeuxCam = camera.getPosition();
        Player proche = niveau.getNearestPlayer(centre.x, centre.y, centre.z, DISTANCE_ALLUMAGE, false);
        boolean allume = proche != null || yeuxCam.distanceToSqr(centre) < DISTANCE_ALLUMAGE * DISTANCE_ALLUMAGE;
        float avant = be.allumage;
        // Powering up takes 0.9 s from 0 to 1 and powering down 0.7 s; e.g. at 60 frames per
        // second, dt of about 0.0167 adds about 0.0185 per frame.
        be.allumage = Mth.clamp(be.allumage + (allume ? dt / 0.9f : -dt / 0.7f), 0f, 1f);
        // Son joué une fois à l'allumage
        if (avant == 0f && be.allumage > 0f && !be.sonAllumageJoue) {
            // The flag stops the sound replaying while the level keeps rising; it is re-armed only
            // when the level falls back to zero.
            be.sonAllumageJoue = true;
            mc.getSoundManager().play(new SimpleSoundInstance(
                    Registre.SON_APPARITION.get(),
                    SoundSource.BLOCKS, 0.6f, 1.05f, RandomSource.create(),
                    pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5));
        }
        // Fully off: re-arm the sound and skip both the angle updates and the drawing.
        if (be.allumage == 0f) {
            be.sonAllumageJoue = false;
            return;
        }

        // La cible du regard : le joueur le plus proche, sinon la caméra.
        Vec3 cible = proche != null ? proche.getEyePosition(pt) : yeuxCam;
        double dx = cible.x - centre.x;
        double dz = cible.z - centre.z;
        float lacetCible = (float) (Mth.atan2(dz, dx) * 57.29577951308232) - 90f;
        // A NaN body yaw snaps straight to the target instead of turning toward it.
        if (Float.isNaN(be.lacetCorps)) {
            be.lacetCorps = lacetCible;
        }
        float ecart = Mth.wrapDegrees(lacetCible - be.lacetCorps);
        // Dead zone: the body turns only when the target is more than 35° off, closing the gap at
        // 1.6 per second; e.g. 50° off with dt 0.05 turns the body 4°.
        if (Math.abs(ecart) > 35f) {
            be.lacetCorps += ecart * Math.min(1f, dt * 1.6f);
        }
        // The head covers the remaining offset, clamped to ±65°, eased at 6 per second; min(1, …)
        // stops a long frame from overshooting.
        float teteCible = Mth.clamp(Mth.wrapDegrees(lacetCible - be.lacetCorps), -65f, 65f);
        be.lacetTete += (teteCible - be.lacetTete) * Math.min(1f, dt * 6f);

        // Eye height scales with the projector's size, so the pitch aims from the scaled eyes; the
        // pitch is clamped to ±35° and eased at 5 per second.
        double yeux = centre.y + 1.55 * echelle;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        float tangageCible = (float) -(Mth.atan2(cible.y - yeux, horiz) * 57.29577951308232);
        be.tangageTete += (Mth.clamp(tangageCible, -35f, 35f) - be.tangageTete) * Math.min(1f, dt * 5f);

        boolean parle = be.parle(jeu);
        // Same smoothing as the speaking level: it rises at 3 per second and falls at 2.
        be.parleLisse = Mth.clamp(be.parleLisse + (parle ? dt * 3f : -dt * 2f), 0f, 1f);

        ps.pushPose();
        ps.translate(0.5, 0.25, 0.5);
        RenduHolo.dessiner(ps, buf, be.lacetCorps, be.lacetTete, be.tangageTete, temps, be.allumage, 0f,
                be.parleLisse, echelle, RenduHolo.Mode.PROJECTEUR);
        ps.popPose();
    }

    @Override
    public boolean shouldRenderOffScreen(ProjecteurBlockEntity be) {
        // Keeps drawing when the block itself is out of view, since the holo stands above it.
        return true;
    }

    @Override
    public int getViewDistance() {
        // Drawn out to 64 blocks, well past the 14-block power-up radius.
        return 64;
    }

    @Override
    public AABB getRenderBoundingBox(ProjecteurBlockEntity be) {
        return be.zoneRendu();
    }
}
