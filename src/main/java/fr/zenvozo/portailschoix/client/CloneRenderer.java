/*
 * Draws the clone as a player-shaped mob with an armor layer, hides its name tag, and picks its
 * skin from its owner's id: the owner's current skin from the client's player list when it is
 * there, otherwise a default skin chosen from that id, or the generic default skin when there is
 * no owner.
 */
package fr.zenvozo.portailschoix.client;

import fr.zenvozo.portailschoix.entity.CloneEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

/** Rendu du clone : skin du joueur d'origine, couche d'armure, sans nom affiché. */
public class CloneRenderer extends HumanoidMobRenderer<CloneEntity, PlayerModel<CloneEntity>> {

    public CloneRenderer(final EntityRendererProvider.Context ctx) {
        // The false argument builds the regular-arm (not slim) player model; 0.5F is the shadow
        // radius.
        super(ctx, new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
        addLayer(new HumanoidArmorLayer<>(this, new HumanoidModel(ctx.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidModel(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)), ctx.getModelManager()));
    }

    @Override
    protected boolean shouldShowName(CloneEntity e) {
        return false; // jamais de nom affiché
    }

    @Override
    public ResourceLocation getTextureLocation(CloneEntity e) {
        var id = e.getOwnerId();
        if (id == null) return DefaultPlayerSkin.getDefaultTexture();
        // The client connection can be null, so it is checked before the player-info lookup.
        if (Minecraft.getInstance().getConnection() != null) {
            var info = Minecraft.getInstance().getConnection().getPlayerInfo(id);
            if (info != null) return info.getSkin().texture();
        }
        // Owner not in the player list: the default skin is picked from the id, so a given owner
        // always gets the same fallback.
        return DefaultPlayerSkin.get(id).texture();
    }
}
