package dev.galvimex.lucid;

import com.mojang.blaze3d.platform.NativeImage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.IntBinaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.SpriteLoader;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceMetadata;

/** The stand-in client, booted once per test JVM with Lucid loaded and its mixins applied. */
public final class HostAccess {
    public static Path gameDir;
    private static Minecraft minecraft;

    private HostAccess() {
    }

    public static synchronized Minecraft boot() throws Exception {
        if (minecraft == null) {
            gameDir = Files.createTempDirectory("lucid-game");
            minecraft = Main.boot("--gameDir", gameDir.toString());
        }
        return minecraft;
    }

    /** Stitches the block atlas from these sprites, as a resource reload does. */
    public static TextureAtlas stitch(int mipLevel, SpriteContents... sprites) throws Exception {
        TextureAtlas atlas = boot().blockAtlas;
        atlas.upload(new SpriteLoader(TextureAtlas.LOCATION_BLOCKS).stitch(List.of(sprites), mipLevel, Runnable::run));
        return atlas;
    }

    /** A sprite of frames frameHeight high, its texels (ABGR) given by pixel(x, y). */
    public static SpriteContents sprite(String name, int width, int height, int frameHeight, IntBinaryOperator pixel) {
        NativeImage image = new NativeImage(NativeImage.Format.RGBA, width, height, false);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setPixelRGBA(x, y, pixel.applyAsInt(x, y));
            }
        }
        return new SpriteContents(ResourceLocation.withDefaultNamespace("block/" + name),
                new FrameSize(width, frameHeight), image, ResourceMetadata.EMPTY);
    }
}
