// Stand-in for the game's TextureAtlasSprite.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation atlasLocation;
    private final SpriteContents contents;
    final int x;
    final int y;
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    protected TextureAtlasSprite(ResourceLocation atlasLocation, SpriteContents contents, int atlasWidth, int atlasHeight, int x, int y) {
        this.atlasLocation = atlasLocation;
        this.contents = contents;
        this.x = x;
        this.y = y;
        this.u0 = x / (float) atlasWidth;
        this.u1 = (x + contents.width()) / (float) atlasWidth;
        this.v0 = y / (float) atlasHeight;
        this.v1 = (y + contents.height()) / (float) atlasHeight;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public SpriteContents contents() {
        return contents;
    }

    public float getU0() {
        return u0;
    }

    public float getU1() {
        return u1;
    }

    public float getV0() {
        return v0;
    }

    public float getV1() {
        return v1;
    }

    public float atlasSize() {
        float byWidth = contents.width() / (u1 - u0);
        float byHeight = contents.height() / (v1 - v0);
        return Math.max(byHeight, byWidth);
    }

    /**
     * The game's sprite can also create an animation ticker for later frames; this one has none,
     * so only the first frame is ever uploaded.
     */
    public void uploadFirstFrame() {
        contents.uploadFirstFrame(x, y);
    }
}
