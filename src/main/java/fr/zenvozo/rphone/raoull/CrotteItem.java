/*
 * Turns a right-click into a thrown dung projectile. On the server it creates a CrotteEntity,
 * launches it along the player's view and adds it to the world. On both sides it plays the throw
 * sound, counts the use and removes one item from the held stack unless the player can build
 * instantly. The tooltip adds two translated help lines.
 */
package fr.zenvozo.rphone.raoull;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * L'<b>objet-crotte</b> : un clic droit la lance comme une boule de neige, et elle devient une
 * {@link CrotteEntity}.
 */
public class CrotteItem extends Item {

    /** Vitesse et imprécision du lancer. */
    private static final float VITESSE = 1.3F;
    /**
     * Passed to shootFromRotation as the spread, so each throw deviates slightly and at random
     * from the exact line of sight.
     */
    private static final float BRUIT = 1.0F;

    public CrotteItem(Properties p) {
        super(p);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player joueur, InteractionHand main) {
        ItemStack stack = joueur.getItemInHand(main);
        level.playSound(null, joueur.getX(), joueur.getY(), joueur.getZ(),
                SoundEvents.SNOWBALL_THROW, SoundSource.PLAYERS, 0.6F, 0.5F + level.random.nextFloat() * 0.3F);
        // Only the server spawns the entity, which is then sent to tracking clients; spawning it
        // on the client too would create an unsynced duplicate.
        if (!level.isClientSide) {
            CrotteEntity c = new CrotteEntity(level, joueur);
            // Set before the stack is shrunk below, while the stack is still the item in hand.
            c.setItem(stack);                                   // le modèle visuel
            c.shootFromRotation(joueur, joueur.getXRot(), joueur.getYRot(), 0.0F, VITESSE, BRUIT);
            level.addFreshEntity(c);
        }
        joueur.awardStat(Stats.ITEM_USED.get(this));
        // Runs on both sides, so the client's held count drops at once without waiting for the
        // server.
        if (!joueur.getAbilities().instabuild) stack.shrink(1);
        // Tells the client to swing the hand and the server that the use was consumed.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> lignes, TooltipFlag flag) {
        lignes.add(Component.translatable("item.rphone.crotte.aide1"));
        lignes.add(Component.translatable("item.rphone.crotte.aide2"));
    }
}
