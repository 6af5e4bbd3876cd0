/*
 * Runs at the head of vanilla's four-colour mipmap blend. For transparent sprites with
 * fixTransparentEdges enabled, it returns MipBlend.alphaWeighted instead, and setting the return
 * value cancels the vanilla body.
 */
package dev.galvimex.lucid.mixin;

import dev.galvimex.lucid.LucidConfig;
import dev.galvimex.lucid.atlas.MipBlend;

import net.minecraft.client.renderer.texture.MipmapGenerator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MipmapGenerator.class)
public abstract class MipmapGeneratorMixin {
  @Inject(method = "alphaBlend", at = @At("HEAD"), cancellable = true)
  private static void lucid$alphaWeightedBlend(
      int c0, int c1, int c2, int c3, boolean transparent, CallbackInfoReturnable<Integer> cir) {
    // Opaque sprites, or the setting turned off, leave cir untouched, so vanilla's own blend runs.
    if (transparent && LucidConfig.get().fixTransparentEdges()) {
      cir.setReturnValue(MipBlend.alphaWeighted(c0, c1, c2, c3));
    }
  }
}
