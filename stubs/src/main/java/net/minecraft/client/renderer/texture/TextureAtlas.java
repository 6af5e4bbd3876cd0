/*
 * Stand-in for the game's TextureAtlas: one GL texture with every
 * mip level, the sprites of the last upload, and TextureAtlasStitchedEvent on the mod buses.
 */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.GlStateManager;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.TextureAtlasStitchedEvent;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public class TextureAtlas {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    private final ResourceLocation location;
    private Map<ResourceLocation, TextureAtlasSprite> texturesByName = Map.of();
    private int width;
    private int height;
    private int mipLevel;
    private int id;

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation location() {
        return location;
    }

    public Map<ResourceLocation, TextureAtlasSprite> getTextures() {
        return texturesByName;
    }

    public int getId() {
        return id;
    }

    public void upload(SpriteLoader.Preparations preparations) {
        width = preparations.width();
        height = preparations.height();
        mipLevel = preparations.mipLevel();
        if (id == 0) {
            id = GlStateManager._genTexture();
        }
        GlStateManager._bindTexture(id);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, mipLevel);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER,
                mipLevel > 0 ? GL11.GL_NEAREST_MIPMAP_LINEAR : GL11.GL_NEAREST);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        for (int level = 0; level <= mipLevel; level++) {
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, level, GL11.GL_RGBA8, width >> level, height >> level, 0,
                    GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
        }
        Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();
        for (SpriteLoader.Placed placed : preparations.sprites()) {
            TextureAtlasSprite sprite = new TextureAtlasSprite(location, placed.contents(), width, height, placed.x(), placed.y());
            sprites.put(placed.contents().name(), sprite);
            // Only frame 0 is uploaded and no animation tickers are kept, so sprites never
            // animate, unlike the game's atlas.
            sprite.uploadFirstFrame();
        }
        // No missing-texture sprite is required; the game's throws when the atlas lacks one.
        texturesByName = sprites;
        ModLoader.postEvent(new TextureAtlasStitchedEvent(this));
    }
}
