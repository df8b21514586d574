// Stand-in for the game host (Minecraft 1.21.1): screenshots. Nothing is drawn, so a shot is a blank image the size of the target.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;

public class Screenshot {
    private Screenshot() {
    }

    public static void grab(File gameDirectory, RenderTarget target, Consumer<Component> messageConsumer) {
        grab(gameDirectory, null, target, messageConsumer);
    }

    public static void grab(File gameDirectory, String name, RenderTarget target, Consumer<Component> messageConsumer) {
        File dir = new File(gameDirectory, "screenshots");
        dir.mkdirs();
        File file = new File(dir, name != null ? name : new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date()) + ".png");
        try (NativeImage image = takeScreenshot(target)) {
            image.writeToFile(file);
            messageConsumer.accept(Component.literal("Saved screenshot as " + file.getName()));
        } catch (IOException e) {
            messageConsumer.accept(Component.literal("Couldn't save screenshot: " + e.getMessage()));
        }
    }

    public static NativeImage takeScreenshot(RenderTarget target) {
        return new NativeImage(Math.max(1, target.width), Math.max(1, target.height), false);
    }
}
