package fr.zenvozo.rphone.bannieres;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ContainerScreenEvent;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Dessine les bannières PAR-DESSUS l’onglet : une bannière animée (162 px de
 * large, qui défile) avec le nom de la section. Les bannières ne portent pas
 * de bulle.
 */
@EventBusSubscriber(modid = "rphone", value = Dist.CLIENT)
public final class BannieresClient {

    private static final int LARGEUR = 162;
    private static final int HAUTEUR = 18;
    /**
     * Two 162 px frames side by side make 324 px, so a 162 px window starting at any offset from 0
     * to 161 stays inside the texture.
     */
    private static final int TEXTURE_L = LARGEUR * 2; // deux cadres : défilement

    private BannieresClient() {
    }

    private static boolean banniere(ItemStack stack) {
        return stack != null && stack.getItem() instanceof BanniereItem;
    }

    @SubscribeEvent
    public static void dessiner(ContainerScreenEvent.Render.Foreground event) {
        // Banners are drawn only on the creative inventory, not on other container screens.
        if (!(event.getContainerScreen() instanceof CreativeModeInventoryScreen ecran)) {
            return;
        }
        GuiGraphics graphics = event.getGuiGraphics();
        Font font = Minecraft.getInstance().font;
        long time = Util.getMillis();

        for (Slot slot : ecran.getMenu().slots) {
            ItemStack stack = slot.getItem();
            // Only piece 0 carries the banner. At 162 px it spans 9 slots of 18 px and covers the
            // pieces after it. The -1 aligns it with the slot border.
            if (banniere(stack) && BanniereItem.part(stack) == 0) {
                String id = BanniereItem.section(stack);
                int x = slot.x - 1;
                int y = slot.y - 1;

                graphics.pose().pushPose();
                // Pushing z to 300 draws the banner above the item icons of the slots it covers.
                // The matching popPose keeps that offset from leaking into later slots.
                graphics.pose().translate(0.0F, 0.0F, 300.0F);

                // La bannière défile de droite à gauche : deux images de 162 px
                // à la suite dans la texture, parcourues en continu.
                int decalage = (int) ((time / 90L) % LARGEUR);
                graphics.blit(
                        ResourceLocation.fromNamespaceAndPath("rphone", "textures/gui/bannieres/" + id + ".png"),
                        x, y, decalage, 0.0F,
                        LARGEUR, HAUTEUR, TEXTURE_L, HAUTEUR);

                // Le nom de la section par-dessus, à gauche de la bannière,
                // dans un petit cadre semi-transparent.
                String nom = Component.translatable("rphone.banniere." + id).getString();
                // Text starts at x+7 and the frame at x+2, so the extra 10 px leave 5 px of
                // padding on each side of the name.
                int w = font.width(nom) + 10;
                // A dark translucent fill, then light top and left edges and dark bottom and right
                // edges, 1 px each, for a raised look.
                graphics.fill(x + 2, y + 2, x + 2 + w, y + HAUTEUR - 2, 0xC81E2430);
                graphics.fill(x + 2, y + 2, x + 2 + w, y + 3, 0x90FFFFFF);
                graphics.fill(x + 2, y + 2, x + 3, y + HAUTEUR - 2, 0x90FFFFFF);
                graphics.fill(x + 2, y + HAUTEUR - 3, x + 2 + w, y + HAUTEUR - 2, 0x90000000);
                graphics.fill(x + 1 + w, y + 2, x + 2 + w, y + HAUTEUR - 2, 0x90000000);
                graphics.drawString(font, nom, x + 7, y + 5, 0xFFF4F4F4, true);

                graphics.pose().popPose();
            }
        }
    }

    /** Aucune bulle sur les bannières (infobulle masquée). */
    @SubscribeEvent
    public static void pasDeBulle(RenderTooltipEvent.Pre event) {
        if (banniere(event.getItemStack())) {
            // Cancelling hides the tooltip of every banner piece, on any screen.
            event.setCanceled(true);
        }
    }

    /** Une bannière reste une bannière : pas de récupération, ni de jet. */
    private static boolean surBanniere(ScreenEvent event) {
        // Applies to any container screen, not only the creative one.
        if (event.getScreen() instanceof AbstractContainerScreen<?> ecran) {
            Slot slot = ecran.getSlotUnderMouse();
            return slot != null && banniere(slot.getItem());
        }
        return false;
    }

    @SubscribeEvent
    public static void pasDeClic(ScreenEvent.MouseButtonPressed.Pre event) {
        if (surBanniere(event)) {
            // Cancelling the press stops the piece from being picked up or moved.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void pasDeTouche(ScreenEvent.KeyPressed.Pre event) {
        // Échap et la touche d’inventaire doivent toujours pouvoir fermer l’écran.
        if (event.getKeyCode() == InputConstants.KEY_ESCAPE
                || Minecraft.getInstance().options.keyInventory.matches(event.getKeyCode(), event.getScanCode())) {
            return;
        }
        // Every other key over a banner is swallowed, including drop and hotbar swap keys.
        if (surBanniere(event)) {
            event.setCanceled(true);
        }
    }
}
