/*
 * Brackets each vanilla renderSectionLayer call with two calls into VanillaTerrainHook.
 * beforeDefaultUniforms runs just before the shader's setDefaultUniforms call, and afterLayer runs
 * as the method ends, so the hook acts once before the layer's uniforms are applied and once after
 * the layer.
 */
package dev.galvimex.lucid.mixin;

import dev.galvimex.lucid.render.VanillaTerrainHook;

import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class LevelRendererMixin {
  /**
   * Runs before setDefaultUniforms, which copies the shader textures (the bounds table among
   * them) into the program's samplers.
   */
  @Inject(
      method = "renderSectionLayer",
      at = @At(
          value = "INVOKE",
          target = "Lnet/minecraft/client/renderer/ShaderInstance;setDefaultUniforms(Lcom/mojang/blaze3d/vertex/VertexFormat$Mode;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;Lcom/mojang/blaze3d/platform/Window;)V"))
  private void lucid$beforeDefaultUniforms(CallbackInfo ci) {
    VanillaTerrainHook.beforeDefaultUniforms();
  }

  /**
   * TAIL hooks only the last return, so afterLayer would not run if the method left by an earlier
   * return.
   */
  @Inject(method = "renderSectionLayer", at = @At("TAIL"))
  private void lucid$afterLayer(CallbackInfo ci) {
    VanillaTerrainHook.afterLayer();
  }
}
