/*
 * Stand-in for the game's NativeImage: RGBA pixels in an int
 * array, packed as the game packs them (alpha in the top byte, red in the low byte), so that the
 * little-endian bytes are R, G, B, A as GL_RGBA / GL_UNSIGNED_BYTE reads them.
 */
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.lwjgl.opengl.GL11;

public final class NativeImage implements AutoCloseable {
    public enum Format {
        RGBA
    }

    private final Format format;
    private final int width;
    private final int height;
    private int[] pixels;

    public NativeImage(Format format, int width, int height, boolean useCalloc) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage png = ImageIO.read(in);
        NativeImage image = new NativeImage(Format.RGBA, png.getWidth(), png.getHeight(), false);
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                image.setPixelRGBA(x, y, swapRedBlue(png.getRGB(x, y)));
            }
        }
        return image;
    }

    public void writeToFile(File file) throws IOException {
        BufferedImage png = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                png.setRGB(x, y, swapRedBlue(getPixelRGBA(x, y)));
            }
        }
        ImageIO.write(png, "png", file);
    }

    /** ARGB to the game's ABGR and back. */
    private static int swapRedBlue(int color) {
        return (color & 0xFF00FF00) | ((color >> 16) & 0xFF) | ((color & 0xFF) << 16);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Format format() {
        return format;
    }

    public int getPixelRGBA(int x, int y) {
        return pixels[index(x, y)];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        pixels[index(x, y)] = abgr;
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
        return y * width + x;
    }

    /** Uploads the top left width x height texels into the bound texture's level. */
    public void upload(int level, int xOffset, int yOffset, int width, int height) {
        GlStateManager._pixelStore(GL11.GL_UNPACK_ROW_LENGTH, this.width);
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, level, xOffset, yOffset, width, height,
                GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        GlStateManager._pixelStore(GL11.GL_UNPACK_ROW_LENGTH, 0);
    }

    /** Reads the bound read framebuffer into this image, bottom row last. */
    public void downloadFromFramebuffer() {
        GL11.glReadPixels(0, 0, width, height, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        // A screenshot is opaque, as the game writes it.
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] |= 0xFF000000;
        }
        for (int y = 0; y < height / 2; y++) {
            for (int x = 0; x < width; x++) {
                int top = getPixelRGBA(x, y);
                setPixelRGBA(x, y, getPixelRGBA(x, height - 1 - y));
                setPixelRGBA(x, height - 1 - y, top);
            }
        }
    }

    @Override
    public void close() {
        pixels = null;
    }
}
