package dev.galvimex.lucid.atlas;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.List;

import net.minecraft.client.renderer.texture.SpriteContents;

/**
 * Recolours the fully transparent texels of an atlas sprite with the colour of the nearest
 * visible texel of the same frame, so that filtering which reaches into a sprite's
 * transparent edge does not average in a colour that is visible nowhere.
 *
 * <p>The recoloured texels keep alpha 0. The fill is a breadth-first flood from the visible
 * texels, so every transparent texel takes the colour of its nearest visible neighbour.
 * Padded sprites are included.</p>
 */
public final class SpriteSolidify {
    private SpriteSolidify() {}

    /** Solidifies every qualifying sprite in place; returns how many sprites were touched. */
    public static int solidifyAll(List<SpriteContents> sprites) {
        int touched = 0;
        for (SpriteContents sprite : sprites) {
            // only plain and padded sprites; other classes are left alone
            if (sprite.getClass() != SpriteContents.class && !(sprite instanceof PaddedSpriteContents)) continue;
            NativeImage image = sprite.getOriginalImage();
            if (image.format() != NativeImage.Format.RGBA) continue;
            try {
                // width()/height() are the frame size, also after padding, and strip frames
                // solidify independently
                if (solidify(image, sprite.width(), sprite.height())) touched++;
            } catch (RuntimeException e) {
                // a sprite whose frames do not fit its image is skipped rather than failing the stitch
            }
        }
        return touched;
    }

    /** Solidifies the fully transparent texels of every frame of {@code image}; returns whether anything changed. */
    static boolean solidify(NativeImage image, int frameWidth, int frameHeight) {
        // Any partial frame at the right or bottom edge is left as it is.
        int framesX = Math.max(1, image.getWidth() / frameWidth);
        int framesY = Math.max(1, image.getHeight() / frameHeight);

        // The buffers are sized for one frame and reused for every frame; head and tail are reset
        // per frame.
        int capacity = frameWidth * frameHeight;
        int[] tile = new int[capacity];
        boolean[] opaque = new boolean[capacity];
        int[] queue = new int[capacity];
        boolean changed = false;

        for (int fy = 0; fy < framesY; fy++) {
            for (int fx = 0; fx < framesX; fx++) {
                int x0 = fx * frameWidth;
                int y0 = fy * frameHeight;

                int head = 0, tail = 0;
                int transparent = 0;
                for (int i = 0; i < capacity; i++) {
                    int pixel = image.getPixelRGBA(x0 + i % frameWidth, y0 + i / frameWidth);
                    tile[i] = pixel;
                    // Any nonzero alpha counts as a colour source, so partly transparent texels
                    // seed the fill too.
                    boolean opaquePixel = (pixel >>> 24) != 0;
                    opaque[i] = opaquePixel;
                    if (opaquePixel) {
                        // Each index is queued at most once because its flag is set before it is
                        // queued, so the queue never exceeds capacity.
                        queue[tail++] = i;
                    } else {
                        transparent++;
                    }
                }
                if (transparent == 0 || tail == 0) continue; // fully opaque, or fully transparent (nothing to take from)

                // flood outward from the visible texels; visible texels keep their exact colour
                while (head < tail) {
                    int index = queue[head++];
                    // Only the RGB part is propagated, so every filled texel keeps alpha 0.
                    int rgb = tile[index] & 0xFFFFFF;
                    int x = index % frameWidth;
                    int y = index / frameWidth;
                    for (int d = 0; d < 4; d++) {
                        // d = 0..3 steps +x, -x, +y and -y. Ties in 4-neighbour distance go to the
                        // seed queued first, in row-major order.
                        int nx = x + (d == 0 ? 1 : d == 1 ? -1 : 0);
                        int ny = y + (d == 2 ? 1 : d == 3 ? -1 : 0);
                        if (nx < 0 || ny < 0 || nx >= frameWidth || ny >= frameHeight) continue;
                        int neighbor = ny * frameWidth + nx;
                        if (opaque[neighbor]) continue;
                        // Marking the texel before queuing it stops a second source from
                        // overwriting it.
                        opaque[neighbor] = true;
                        tile[neighbor] = rgb;
                        queue[tail++] = neighbor;
                    }
                }

                // write back only the transparent texels whose stored value changed
                for (int i = 0; i < capacity; i++) {
                    int pixel = tile[i];
                    // Visible texels are skipped; every transparent texel was filled, because a
                    // frame is connected and has at least one seed.
                    if ((pixel >>> 24) != 0) continue;
                    int px = x0 + i % frameWidth;
                    int py = y0 + i / frameWidth;
                    // Comparing first avoids writes and keeps the changed flag accurate.
                    if (image.getPixelRGBA(px, py) != pixel) {
                        image.setPixelRGBA(px, py, pixel);
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }
}
