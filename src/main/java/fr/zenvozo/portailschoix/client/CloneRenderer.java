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
        // The player model has a 0.5 shadow radius, and the armour layer uses two separate
        // humanoid models baked from their own layers.
        super(ctx, new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171162_), false), 0.5F);
        m_115326_(new HumanoidArmorLayer<>(this, new HumanoidModel(ctx.m_174023_(ModelLayers.f_171164_)),
                new HumanoidModel(ctx.m_174023_(ModelLayers.f_171165_)), ctx.m_266367_()));
    }

    @Override
    protected boolean m_6512_(CloneEntity e) {
        return false; // jamais de nom affiché
    }

    @Override
    public ResourceLocation m_5478_(CloneEntity e) {
        // Skin lookup order: with no owner, the default skin; otherwise the owner's skin from the
        // connection's player info; otherwise a default skin chosen from the owner id.
        var id = e.getOwnerId();
        if (id == null) return DefaultPlayerSkin.m_118626_();
        // The connection can be null, and the owner may not be listed in it, so both cases fall
        // through to the id-based default.
        if (Minecraft.m_91087_().m_91403_() != null) {
            var info = Minecraft.m_91087_().m_91403_().m_104949_(id);
            if (info != null) return info.m_105337_();
        }
        return DefaultPlayerSkin.m_118627_(id);
    }
}
