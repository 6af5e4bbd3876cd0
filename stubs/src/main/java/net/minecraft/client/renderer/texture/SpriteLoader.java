/*
 * Stand-in for the game's SpriteLoader: places every sprite in a
 * slot rounded up to a multiple of 1 << mipLevel, in rows, and builds its mip levels.
 */
package net.minecraft.client.renderer.texture;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;

import net.minecraft.resources.ResourceLocation;

public class SpriteLoader {
    private final ResourceLocation location;

    public record Placed(SpriteContents contents, int x, int y) {
    }

    public record Preparations(int width, int height, int mipLevel, List<Placed> sprites) {
    }

    public SpriteLoader(ResourceLocation location) {
        this.location = location;
    }

    public Preparations stitch(List<SpriteContents> contents, int mipLevel, Executor executor) {
        // mipLevel is used as given; the game's lowers it to fit the smallest sprite side and adds
        // a missing-texture sprite.
        int align = 1 << mipLevel;
        List<SpriteContents> sorted = new ArrayList<>(contents);
        sorted.sort(Comparator.comparingInt((SpriteContents c) -> -c.height()).thenComparing(c -> c.name().toString()));
        long area = 0;
        int widest = align;
        for (SpriteContents c : sorted) {
            area += (long) slot(c.width(), align) * slot(c.height(), align);
            widest = Math.max(widest, slot(c.width(), align));
        }
        int width = powerOfTwo(Math.max(widest, (int) Math.ceil(Math.sqrt(area))));
        List<Placed> placed = new ArrayList<>();
        int x = 0, y = 0, rowHeight = 0;
        for (SpriteContents c : sorted) {
            if (x + slot(c.width(), align) > width) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            placed.add(new Placed(c, x, y));
            x += slot(c.width(), align);
            rowHeight = Math.max(rowHeight, slot(c.height(), align));
            executor.execute(() -> c.increaseMipLevel(mipLevel));
        }
        // No size limit; the game's fails when the atlas outgrows the largest supported texture.
        return new Preparations(width, powerOfTwo(Math.max(align, y + rowHeight)), mipLevel, placed);
    }

    private static int slot(int size, int align) {
        return (size + align - 1) / align * align;
    }

    private static int powerOfTwo(int size) {
        return Math.max(1, Integer.highestOneBit(size - 1) << 1);
    }
}
