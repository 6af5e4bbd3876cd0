package dev.galvimex.lucid.atlas;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.galvimex.lucid.Lucid;
import dev.galvimex.lucid.mixin.TextureAtlasAccessor;

import java.nio.ShortBuffer;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.neoforged.neoforge.client.event.TextureAtlasStitchedEvent;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;

/**
 * Per-cell sprite bounds for the block atlas.
 *
 * <p>The atlas is divided into cells of {@code 1 << mipLevel} texels. For every cell this
 * table holds the pixel rectangle (x0, y0, x1, y1) of the sprite that covers it, using the
 * visible size for odd-sized sprites that were padded (see {@link PaddedSpriteContents#of}).
 * The table is uploaded as an {@code RGBA16UI} texture with one texel per cell.</p>
 *
 * <p>Built on the render thread from {@link TextureAtlasStitchedEvent} and rebuilt on every
 * stitch of the block atlas.</p>
 */
public final class SpriteBoundsTable {
    /**
     * 0 means no texture has been generated yet; once created, the same id is reused by every
     * later rebuild.
     */
    private static int textureId;
    private static int atlasWidth, atlasHeight;
    private static int mipLevel;
    /**
     * Volatile, and written after the other fields, so a thread that reads true also sees the
     * sizes of that rebuild.
     */
    private static volatile boolean ready;

    private SpriteBoundsTable() {}

    public static void onAtlasStitched(TextureAtlasStitchedEvent event) {
        TextureAtlas atlas = event.getAtlas();
        if (!TextureAtlas.LOCATION_BLOCKS.equals(atlas.location())) return;
        try {
            rebuild(atlas);
        } catch (Throwable t) {
            ready = false;
            Lucid.LOGGER.error("[Lucid] Could not build the sprite bounds table; filtering stays off.", t);
        }
    }

    private static void rebuild(TextureAtlas atlas) {
        RenderSystem.assertOnRenderThreadOrInit();
        TextureAtlasAccessor access = (TextureAtlasAccessor) atlas;
        // Locals shadow the static fields, which are assigned only after a successful upload; a
        // failed rebuild leaves the previous values unchanged.
        int atlasWidth = access.lucid$width();
        int atlasHeight = access.lucid$height();
        int mipLevel = access.lucid$mipLevel();

        // The texture from an earlier rebuild is kept, but ready() now reports false.
        if (mipLevel <= 0) {
            ready = false;
            Lucid.LOGGER.info("[Lucid] The block atlas has no mip levels (Mipmap Levels is 0), so there is nothing to filter.");
            return;
        }

        int cellSize = 1 << mipLevel;
        // Shifting by mipLevel divides by the cell size; Math.max keeps one cell for an atlas
        // smaller than a cell.
        int cellsX = Math.max(1, atlasWidth >> mipLevel);
        int cellsY = Math.max(1, atlasHeight >> mipLevel);

        // Calloc zeroes the buffer, so a cell no sprite covers holds bounds (0, 0, 0, 0).
        ShortBuffer table = MemoryUtil.memCallocShort(cellsX * cellsY * 4);
        int sprites = 0;
        try {
            for (TextureAtlasSprite sprite : atlas.getTextures().values()) {
                SpriteContents contents = sprite.contents();
                // the cells cover the mip-aligned slot; the stored bounds use the visible
                // size so padding is left out
                int slotW = PaddedSpriteContents.roundUp(contents.width(), cellSize);
                int slotH = PaddedSpriteContents.roundUp(contents.height(), cellSize);
                int visW = contents.width();
                int visH = contents.height();
                if (contents instanceof PaddedSpriteContents padded) {
                    visW = padded.originalWidth();
                    visH = padded.originalHeight();
                }
                int x = sprite.getX();
                int y = sprite.getY();
                // End cells are exclusive and clamped to the table. Where slots share a cell, the
                // sprite visited later overwrites the earlier one.
                int cx0 = x >> mipLevel, cy0 = y >> mipLevel;
                int cx1 = Math.min(cellsX, (x + slotW) >> mipLevel);
                int cy1 = Math.min(cellsY, (y + slotH) >> mipLevel);

                for (int cy = cy0; cy < cy1; cy++) {
                    for (int cx = cx0; cx < cx1; cx++) {
                        int i = (cy * cellsX + cx) * 4;
                        // The short cast keeps the low 16 bits, which the unsigned format reads
                        // back as 0..65535. x1 and y1 are exclusive.
                        table.put(i, (short) x);
                        table.put(i + 1, (short) y);
                        table.put(i + 2, (short) (x + visW));
                        table.put(i + 3, (short) (y + visH));
                    }
                }
                sprites++;
            }
            upload(table, cellsX, cellsY);
        } finally {
            MemoryUtil.memFree(table);
        }

        SpriteBoundsTable.atlasWidth = atlasWidth;
        SpriteBoundsTable.atlasHeight = atlasHeight;
        SpriteBoundsTable.mipLevel = mipLevel;
        ready = true;
        Lucid.LOGGER.info("[Lucid] Sprite bounds table: {}x{} cells of {} texels for the {}x{} block atlas ({} sprites, {} mip levels).",
                cellsX, cellsY, cellSize, atlasWidth, atlasHeight, sprites, mipLevel);
    }

    private static void upload(ShortBuffer table, int cellsX, int cellsY) {
        // Later rebuilds respecify the existing texture with glTexImage2D rather than generating a
        // new one.
        if (textureId == 0) {
            textureId = GlStateManager._genTexture();
        }
        // bind through the state cache and restore the previous unit and binding afterwards
        int previousUnit = GlStateManager._getActiveTexture();
        // The binding is queried after switching to unit 0, so the restored binding is the one
        // unit 0 had.
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        int previous = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GlStateManager._bindTexture(textureId);
        // unsigned-integer data: nearest filtering, clamped edges, a single level
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, 0);
        // Unpack state is global, so it is reset here. Each row is cellsX * 8 bytes, always a
        // multiple of 4, so alignment 4 adds no row padding.
        GlStateManager._pixelStore(GL11.GL_UNPACK_ROW_LENGTH, 0);
        GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_ROWS, 0);
        GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_PIXELS, 0);
        GlStateManager._pixelStore(GL11.GL_UNPACK_ALIGNMENT, 4);
        // four unsigned shorts per cell: x0, y0, x1, y1
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA16UI, cellsX, cellsY, 0,
                GL30.GL_RGBA_INTEGER, GL11.GL_UNSIGNED_SHORT, table);
        GlStateManager._bindTexture(previous);
        GlStateManager._activeTexture(previousUnit);
    }

    /** {@code true} when the table holds bounds for the block atlas currently on the GPU. */
    public static boolean ready() {
        return ready && textureId != 0;
    }

    public static int textureId() {
        return textureId;
    }

    public static int atlasWidth() {
        return atlasWidth;
    }

    public static int atlasHeight() {
        return atlasHeight;
    }

    public static int mipLevel() {
        return mipLevel;
    }

    public static int cellSize() {
        // Derived from the last successful rebuild, like the other getters.
        return 1 << mipLevel;
    }
}
