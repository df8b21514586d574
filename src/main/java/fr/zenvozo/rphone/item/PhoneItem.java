/*
 * A hand-held item that, when used, opens the phone screen on the client only, and offers static
 * helpers to read, set and clear boolean flags kept in a stack's custom data component. Those
 * helpers work on the stack itself, so a flag written by one caller is seen by any later call to
 * flag on the same stack. On the client, the registered extension asks PhoneItemExtensions for the
 * arm pose of each held stack.
 */
package fr.zenvozo.rphone.item;

import fr.zenvozo.rphone.client.ClientPhone;
import fr.zenvozo.rphone.client.PhoneItemExtensions;

import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class PhoneItem extends Item {

    public PhoneItem(Properties properties) {
        super(properties);
    }

    /** True when {@code key} is set to true on the stack's custom data. */
    public static boolean flag(ItemStack stack, String key) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // A missing component gives false, and so does a missing key, because getBoolean returns
        // false for absent keys.
        return data != null && data.copyTag().getBoolean(key);
    }

    /** Store a boolean flag on the stack, preserving the rest of its data. */
    public static void setFlag(ItemStack stack, String key, boolean value) {
        // update reads the current tag, or an empty one, applies the put and stores the result, so
        // other keys stay in place.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(key, value));
    }

    /** Remove some flags at once (no-op when the stack carries no custom data). */
    public static void removeFlags(ItemStack stack, String... keys) {
        // Returning early keeps a stack that had no data from gaining an empty custom data
        // component.
        if (stack.get(DataComponents.CUSTOM_DATA) == null) return;
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            for (String key : keys) tag.remove(key);
        });
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
                // The pose is chosen for each stack, so two phones held at once can pose
                // differently.
                return PhoneItemExtensions.poseFor(stack);
            }
        });
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Only the client opens the screen; the server does nothing but report the result.
        if (level.isClientSide) {
            ClientPhone.openPhone();
        }
        // The held stack is returned unchanged, so using the phone never consumes it.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }
}
