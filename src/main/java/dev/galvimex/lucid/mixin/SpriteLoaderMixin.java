package dev.galvimex.lucid.mixin;

import dev.galvimex.lucid.atlas.SpriteRepairs;

import java.util.List;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.SpriteLoader;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(SpriteLoader.class)
public abstract class SpriteLoaderMixin {
  @Shadow @Final private ResourceLocation location;

  /**
   * Repairs the sprite list before it is stitched, so the padded sizes decide the slots and the
   * recoloured texels go into every mip level.
   */
  @ModifyVariable(method = "stitch", at = @At("HEAD"), argsOnly = true, ordinal = 0)
  private List<SpriteContents> lucid$repairSprites(
      List<SpriteContents> sprites, List<SpriteContents> spritesArg, int mipLevel) {
    return SpriteRepairs.repair(sprites, mipLevel, this.location);
  }
}
