/*
 * Checks Lucid's atlas changes on a booted client. Odd-sized sprites are padded with narrowed UVs,
 * transparent texels are recoloured and mips are blended by alpha. The bounds table texture holds
 * each sprite's visible rectangle per 16-texel cell. SpritePadding, MipBlend and SpriteSolidify
 * are also tried directly on hand-built images.
 */
package dev.galvimex.lucid.atlas;

import static dev.galvimex.lucid.HostAccess.sprite;
import static dev.galvimex.lucid.HostAccess.stitch;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.List;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

class AtlasTest {
    private static final int RED = 0xFF0000FF;

    private static TextureAtlas stitchEvenAndOdd() throws Exception {
        return stitch(4, sprite("even", 16, 16, 16, (x, y) -> RED), sprite("odd", 18, 18, 18, (x, y) -> RED));
    }

    private static TextureAtlasSprite get(TextureAtlas atlas, String name) {
        return atlas.getTextures().get(ResourceLocation.withDefaultNamespace("block/" + name));
    }

    @Test
    void oddSizedSpriteIsPaddedAndItsUvsNarrowed() throws Exception {
        TextureAtlas atlas = stitchEvenAndOdd();
        TextureAtlasSprite odd = get(atlas, "odd");
        // An 18-texel sprite is stored 32 wide, but originalWidth keeps the 18 it was drawn at.
        PaddedSpriteContents padded = assertInstanceOf(PaddedSpriteContents.class, odd.contents());
        assertEquals(32, padded.width());
        assertEquals(18, padded.originalWidth());
        // U1 ends 18 texels past the sprite's x, so the padded columns lie outside its UVs.
        assertEquals((odd.getX() + 18) / (float) SpriteBoundsTable.atlasWidth(), odd.getU1());
        assertEquals(SpriteBoundsTable.atlasWidth(), odd.atlasSize(), 0.01f);
        assertFalse(get(atlas, "even").contents() instanceof PaddedSpriteContents);
    }

    @Test
    void transparentRimTakesNearestColourAndMipsBlendByCoverage() throws Exception {
        // a one-texel transparent black rim around red
        SpriteContents rim = get(stitch(4, sprite("rim", 16, 16, 16,
                (x, y) -> x == 0 || y == 0 || x == 15 || y == 15 ? 0 : RED)), "rim").contents();
        // The rim's corner takes red's colour with alpha 0: RED & 0xFFFFFF is 0x0000FF.
        assertEquals(RED & 0xFFFFFF, rim.getOriginalImage().getPixelRGBA(0, 0));
        // Level 1 of a 16-wide sprite is 8 wide; each texel on its top row mixes rim and interior
        // yet keeps a red byte of 255.
        for (int x = 0; x < 8; x++) {
            assertEquals(255, rim.byMipLevel[1].getPixelRGBA(x, 0) & 0xFF, "red at (" + x + ", 0) of level 1");
        }
    }

    @Test
    void boundsTableHoldsEachSpritesVisibleRectanglePerCell() throws Exception {
        TextureAtlas atlas = stitchEvenAndOdd();
        assertTrue(SpriteBoundsTable.ready());
        // Cells are 16 by 16 texels, so >> 4 gives the cell count, and each cell holds four
        // shorts: x0, y0, x1, y1.
        int cellsX = SpriteBoundsTable.atlasWidth() >> 4;
        short[] table = new short[cellsX * (SpriteBoundsTable.atlasHeight() >> 4) * 4];
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, SpriteBoundsTable.textureId());
        GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA_INTEGER, GL11.GL_UNSIGNED_SHORT, table);
        for (TextureAtlasSprite s : atlas.getTextures().values()) {
            int visible = s.contents() instanceof PaddedSpriteContents p ? p.originalWidth() : s.contents().width();
            int[] expected = {s.getX(), s.getY(), s.getX() + visible, s.getY() + visible};
            for (int cy = s.getY() >> 4; cy < (s.getY() + s.contents().height()) >> 4; cy++) {
                for (int cx = s.getX() >> 4; cx < (s.getX() + s.contents().width()) >> 4; cx++) {
                    int i = (cy * cellsX + cx) * 4;
                    assertArrayEquals(expected, new int[] {table[i], table[i + 1], table[i + 2], table[i + 3]});
                }
            }
        }
        stitch(0, sprite("even", 16, 16, 16, (x, y) -> RED));
        assertFalse(SpriteBoundsTable.ready(), "no mip levels");
    }

    @Test
    void paddingRepeatsEachFrameAndLeavesOtherSpritesAlone() {
        // a 12x12 strip of two frames: frame 0 red with a green last column, frame 1 blue
        SpriteContents strip = sprite("strip", 12, 24, 12, (x, y) -> y >= 12 ? 0xFFFF0000 : x == 11 ? 0xFF00FF00 : RED);
        SpriteContents aligned = sprite("aligned", 16, 16, 16, (x, y) -> RED);
        SpriteContents odd = sprite("odd", 18, 18, 18, (x, y) -> RED);
        SpriteContents custom = new SpriteContents(odd.name(), new FrameSize(18, 18), odd.getOriginalImage(), odd.metadata()) {
        };
        // Only the plain SpriteContents with 12-texel frames is changed; the aligned sprite and
        // the anonymous subclass come back as the same objects.
        List<SpriteContents> result = SpritePadding.pad(List.of(strip, aligned, custom), 4, TextureAtlas.LOCATION_BLOCKS);
        NativeImage image = result.get(0).getOriginalImage();
        // Each 12 by 12 frame grows to 16 by 16, so the two frames make 16 by 32.
        assertEquals(16 * 32, image.getWidth() * image.getHeight());
        // (15, 13) lies in frame 0's padding, right of and below its green corner at (11, 11);
        // (15, 31) is frame 1's padding, repeating blue.
        assertEquals(0xFF00FF00, image.getPixelRGBA(15, 13), "frame 0 repeats its own last column and row");
        assertEquals(0xFFFF0000, image.getPixelRGBA(15, 31), "frame 1 repeats its own");
        assertSame(aligned, result.get(1));
        assertSame(custom, result.get(2));
    }

    @Test
    void mipBlendWeighsByAlphaAndFallsBackWhenAllTransparent() {
        // One opaque red and three fully transparent blues: weighting by alpha leaves pure red,
        // and alpha stays at 96 or more rather than the plain mean of about 64.
        int blended = MipBlend.alphaWeighted(RED, 0x00FF0000, 0x00FF0000, 0x00FF0000);
        assertEquals(0x0000FF, blended & 0xFFFFFF, "transparent blue does not tint red");
        assertTrue((blended >>> 24) >= 96, "one opaque sample in four keeps coverage");
        // One sample at alpha 0x40 with three at 0 must come out fully transparent.
        assertEquals(0, MipBlend.alphaWeighted(0x400000FF, 0, 0, 0) >>> 24, "low coverage is cut");
        assertEquals(0x000000FF, MipBlend.alphaWeighted(0x000000FF, 0x000000FF, 0x000000FF, 0x000000FF));
    }

    @Test
    void solidifyFillsEachFrameFromItsOwnTexels() {
        // Two 4 by 4 frames start fully transparent except for a green texel in frame 0 and a blue
        // one in frame 1.
        NativeImage image = new NativeImage(NativeImage.Format.RGBA, 4, 8, false);
        image.setPixelRGBA(0, 0, 0xFF00FF00);
        image.setPixelRGBA(3, 7, 0xFFFF0000);
        assertTrue(SpriteSolidify.solidify(image, 4, 4));
        assertEquals(0x0000FF00, image.getPixelRGBA(3, 3), "frame 0 takes green");
        assertEquals(0x00FF0000, image.getPixelRGBA(0, 4), "frame 1 takes blue");
        // The return tells whether any texel changed, so a second pass on a filled image gives
        // false.
        assertFalse(SpriteSolidify.solidify(image, 4, 4), "nothing changes a second time");
    }
}
