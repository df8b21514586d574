package fr.zenvozo.rphone.client;

import fr.zenvozo.rphone.item.PhoneItem;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.item.ItemStack;

/**
 * Client-side arm pose helpers for the phone item, kept apart from
 * {@link PhoneItem} because they use client-only types.
 */
public final class PhoneItemExtensions {

    private PhoneItemExtensions() {
    }

    /**
     * Returns null when the camera flag is not set.
     */
    public static HumanoidModel.ArmPose poseFor(ItemStack stack) {
        // Held like Minecraft's spyglass while the camera is in use.
        return flag(stack, "rphone_camera")
                ? HumanoidModel.ArmPose.SPYGLASS
                : null;
    }

    /** Reads a boolean flag from the phone stack. */
    public static boolean flag(ItemStack stack, String key) {
        // Delegates so client code reads exactly the flag PhoneItem writes.
        return PhoneItem.flag(stack, key);
    }

}
