/*
 * Mixin accessor that exposes TextureAtlas's private width, height and mipLevel fields as getters,
 * reached by casting an atlas to this interface.
 */
package dev.galvimex.lucid.mixin;

import net.minecraft.client.renderer.texture.TextureAtlas;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(TextureAtlas.class)
public interface TextureAtlasAccessor {
  @Accessor("width")
  int lucid$width();

  @Accessor("height")
  int lucid$height();

  @Accessor("mipLevel")
  int lucid$mipLevel();
}
