// Stand-in for the game's Screenshot: the window's framebuffer as a PNG.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class Screenshot {
    public static void grab(File gameDirectory, String name, RenderTarget target, Consumer<Component> messageConsumer) {
        // Unlike the game's, a null name gets no timestamped name and writing happens
        // synchronously.
        File file = new File(new File(gameDirectory, "screenshots"), name);
        try (NativeImage image = new NativeImage(NativeImage.Format.RGBA, target.width, target.height, false)) {
            image.downloadFromFramebuffer();
            file.getParentFile().mkdirs();
            image.writeToFile(file);
            messageConsumer.accept(Component.literal("Saved screenshot as " + file.getName()));
        } catch (IOException e) {
            messageConsumer.accept(Component.literal("Couldn't save screenshot: " + e.getMessage()));
        }
    }
}
