/*
 * For sprites whose contents are PaddedSpriteContents, shrinks the UV rectangle back to the
 * unpadded size once construction finishes. It also recomputes atlasSize from that original size.
 * Other sprites keep vanilla behaviour, because both injections act only after the instanceof
 * check.
 */
package dev.galvimex.lucid.mixin;

import dev.galvimex.lucid.atlas.PaddedSpriteContents;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(TextureAtlasSprite.class)
public abstract class TextureAtlasSpriteMixin {
  @Shadow @Final private SpriteContents contents;
  @Shadow @Final private float u0;
  @Shadow @Final private float v0;
  @Shadow @Final @Mutable private float u1;
  @Shadow @Final @Mutable private float v1;

  @Inject(method = "<init>", at = @At("RETURN"))
  private void lucid$keepOriginalUvs(
      ResourceLocation atlasLocation,
      SpriteContents spriteContents,
      int atlasWidth,
      int atlasHeight,
      int x,
      int y,
      CallbackInfo ci) {
    if (spriteContents instanceof PaddedSpriteContents padded) {
      // Example: x = 32, originalWidth 16, atlasWidth 256 gives u1 = 48 / 256 = 0.1875, whatever
      // the padded contents' width is.
      this.u1 = (x + padded.originalWidth()) / (float) atlasWidth;
      this.v1 = (y + padded.originalHeight()) / (float) atlasHeight;
    }
  }

  @Inject(method = "atlasSize", at = @At("HEAD"), cancellable = true)
  private void lucid$atlasSizeFromOriginal(CallbackInfoReturnable<Float> cir) {
    if (this.contents instanceof PaddedSpriteContents padded) {
      // With the narrowed UVs, if u0 is 32/256 this gives 16 / 0.0625 = 256. max picks the larger
      // of the two axis estimates.
      float byWidth = padded.originalWidth() / (this.u1 - this.u0);
      float byHeight = padded.originalHeight() / (this.v1 - this.v0);
      cir.setReturnValue(Math.max(byWidth, byHeight));
    }
  }
}
