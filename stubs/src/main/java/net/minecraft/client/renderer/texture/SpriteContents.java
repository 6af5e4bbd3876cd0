// Stand-in for the game's SpriteContents: one image, its frames and its mip levels.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceMetadata;

public class SpriteContents implements AutoCloseable {
    private final ResourceLocation name;
    final int width;
    final int height;
    private final NativeImage originalImage;
    public NativeImage[] byMipLevel;
    private final ResourceMetadata metadata;

    public SpriteContents(ResourceLocation name, FrameSize frameSize, NativeImage originalImage, ResourceMetadata metadata) {
        this.name = name;
        this.width = frameSize.width();
        this.height = frameSize.height();
        this.originalImage = originalImage;
        // Metadata is only kept; the game's builds frame animation from it, which this never does.
        this.byMipLevel = new NativeImage[] {originalImage};
        this.metadata = metadata;
    }

    public ResourceLocation name() {
        return name;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public NativeImage getOriginalImage() {
        return originalImage;
    }

    public ResourceMetadata metadata() {
        return metadata;
    }

    public void increaseMipLevel(int mipLevel) {
        byMipLevel = MipmapGenerator.generateMipLevels(byMipLevel, mipLevel);
    }

    /** Uploads frame 0 of every level into the bound atlas texture at (x, y). */
    void uploadFirstFrame(int x, int y) {
        for (int level = 0; level < byMipLevel.length; level++) {
            byMipLevel[level].upload(level, x >> level, y >> level, width >> level, height >> level);
        }
    }

    @Override
    public void close() {
        for (NativeImage image : byMipLevel) {
            image.close();
        }
    }
}
