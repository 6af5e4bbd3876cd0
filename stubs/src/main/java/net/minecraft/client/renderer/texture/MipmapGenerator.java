// Stand-in for the game's MipmapGenerator: each level from 2x2 groups of the one above.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.Arrays;

public class MipmapGenerator {
    private MipmapGenerator() {
    }

    public static NativeImage[] generateMipLevels(NativeImage[] images, int mipLevel) {
        if (mipLevel + 1 <= images.length) {
            return images;
        }
        NativeImage[] levels = Arrays.copyOf(images, mipLevel + 1);
        boolean transparent = hasTransparentPixel(images[0]);
        for (int level = images.length; level <= mipLevel; level++) {
            NativeImage above = levels[level - 1];
            NativeImage image = new NativeImage(NativeImage.Format.RGBA, above.getWidth() >> 1, above.getHeight() >> 1, false);
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    image.setPixelRGBA(x, y, alphaBlend(
                            above.getPixelRGBA(x * 2, y * 2), above.getPixelRGBA(x * 2 + 1, y * 2),
                            above.getPixelRGBA(x * 2, y * 2 + 1), above.getPixelRGBA(x * 2 + 1, y * 2 + 1), transparent));
                }
            }
            levels[level] = image;
        }
        return levels;
    }

    private static boolean hasTransparentPixel(NativeImage image) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // Any alpha below 255 counts here; the game's counts only fully transparent
                // pixels.
                if (image.getPixelRGBA(x, y) >>> 24 != 255) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A plain per-channel average here. */
    private static int alphaBlend(int c0, int c1, int c2, int c3, boolean transparent) {
        int result = 0;
        // The flag is unused here; the game's blends gamma-corrected and, for transparent images,
        // skips fully transparent pixels.
        for (int shift = 0; shift < 32; shift += 8) {
            int sum = (c0 >>> shift & 255) + (c1 >>> shift & 255) + (c2 >>> shift & 255) + (c3 >>> shift & 255);
            result |= (sum / 4) << shift;
        }
        return result;
    }
}
