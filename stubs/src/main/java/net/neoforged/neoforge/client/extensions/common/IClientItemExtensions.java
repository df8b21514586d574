// Stand-in for the game host (NeoForge 21.1): client-side extras of an item (custom renderer, arm pose).
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {};

    static IClientItemExtensions of(ItemStack stack) { return of(stack.getItem()); }

    static IClientItemExtensions of(net.minecraft.world.item.Item item) { return standin.ClientRender.extensions(item); }

    default HumanoidModel.ArmPose getArmPose(LivingEntity entityLiving, InteractionHand hand, ItemStack itemStack) {
        return null;
    }

    /**
     * Gives null in this stub, unlike NeoForge, whose default returns the game's shared
     * block-entity-without-level item renderer.
     */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() { return null; }
}
