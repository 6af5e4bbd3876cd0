package dev.galvimex.lucid.atlas;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceMetadata;

import org.jetbrains.annotations.Nullable;

/**
 * A {@link SpriteContents} whose frame size is rounded up to the next multiple of a given
 * alignment, so the sprite's size is divisible by every mip level that exists.
 *
 * <p>The logical {@link #width()}/{@link #height()} are the <b>padded</b> frame size; the
 * original visible size is kept in {@link #originalWidth()}/{@link #originalHeight()}. The
 * padding repeats the last column and row of each frame.</p>
 */
public final class PaddedSpriteContents extends SpriteContents {
    /**
     * Visible size before padding, read by SpriteBoundsTable so the padded border is left out of
     * sprite bounds.
     */
    private final int originalWidth;
    private final int originalHeight;

    private PaddedSpriteContents(ResourceLocation name, FrameSize size, NativeImage padded,
                                 ResourceMetadata metadata, int originalWidth, int originalHeight) {
        super(name, size, padded, metadata);
        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;
    }

    public int originalWidth() {
        return originalWidth;
    }

    public int originalHeight() {
        return originalHeight;
    }

    /**
     * Copies {@code original} with every frame padded to a multiple of {@code align}, or
     * returns {@code null} when the image is not RGBA or the copy fails.
     */
    @Nullable
    public static PaddedSpriteContents of(SpriteContents original, int align) {
        int width = original.width();
        int height = original.height();
        // Example: width 18 with align 16 becomes 32; a width already on a multiple keeps its
        // size.
        int paddedWidth = roundUp(width, align);
        int paddedHeight = roundUp(height, align);

        // Checked before the padded image is allocated, so this early return leaves nothing to
        // free.
        NativeImage image = original.getOriginalImage();
        if (image.format() != NativeImage.Format.RGBA) {
            return null;
        }

        // each frame of a strip is padded on its own by repeating its last column and row
        int framesX = Math.max(1, image.getWidth() / width);
        int framesY = Math.max(1, image.getHeight() / height);
        NativeImage padded = new NativeImage(NativeImage.Format.RGBA,
                paddedWidth * framesX, paddedHeight * framesY, false);
        try {
            for (int fy = 0; fy < framesY; fy++) {
                for (int fx = 0; fx < framesX; fx++) {
                    int sx0 = fx * width;
                    int sy0 = fy * height;
                    int dx0 = fx * paddedWidth;
                    int dy0 = fy * paddedHeight;
                    for (int y = 0; y < paddedHeight; y++) {
                        // Rows past the visible height repeat the last real row. Example: height
                        // 18 padded to 32 fills rows 18 to 31 from row 17.
                        int sy = sy0 + Math.min(y, height - 1);
                        for (int x = 0; x < paddedWidth; x++) {
                            int sx = sx0 + Math.min(x, width - 1);
                            padded.setPixelRGBA(dx0 + x, dy0 + y, image.getPixelRGBA(sx, sy));
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            // The new image is freed here because no contents object owns it yet; the original
            // image is not modified.
            padded.close();
            return null;
        }

        // The frame size handed to the superclass is the padded one; the visible size travels
        // separately.
        return new PaddedSpriteContents(original.name(), new FrameSize(paddedWidth, paddedHeight),
                padded, original.metadata(), width, height);
    }

    static int roundUp(int size, int align) {
        // Math.max makes a size of 0 round up to one alignment step instead of 0.
        return Math.max(align, (size + align - 1) / align * align);
    }
}
