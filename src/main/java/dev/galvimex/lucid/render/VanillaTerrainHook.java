/*
 * Vanilla counterpart of the Sodium hook, working through RenderSystem's current shader.
 * beforeDefaultUniforms sets LucidMode and remembers the shader. When taps > 0, it also uploads
 * LucidParams, sets unit 3 to the bounds table and binds the sampler on unit 0. afterLayer removes
 * the sampler and writes LucidMode 0 on the remembered shader.
 */
package dev.galvimex.lucid.render;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.galvimex.lucid.atlas.SpriteBoundsTable;

import net.minecraft.client.renderer.ShaderInstance;

public final class VanillaTerrainHook {
  private static ShaderInstance active;
  private static boolean samplerBound;

  private VanillaTerrainHook() {}

  public static void beforeDefaultUniforms() {
    ShaderInstance shader = RenderSystem.getShader();
    if (shader == null) {
      return;
    }
    Uniform mode = shader.getUniform("LucidMode");
    if (mode == null) {
      return;
    }
    int taps = AtlasFilter.activeTaps();
    mode.set(taps);
    // Remembered even when taps is 0, so afterLayer still resets this shader's mode.
    active = shader;
    if (taps <= 0) {
      return;
    }
    Uniform params = shader.getUniform("LucidParams");
    if (params != null) {
      params.set(
          SpriteBoundsTable.atlasWidth(),
          SpriteBoundsTable.atlasHeight(),
          1.0f / SpriteBoundsTable.cellSize(),
          SpriteBoundsTable.mipLevel());
    }
    RenderSystem.setShaderTexture(AtlasFilter.VANILLA_BOUNDS_UNIT, SpriteBoundsTable.textureId());
    samplerBound = AtlasFilter.bindLinearSampler(0);
  }

  public static void afterLayer() {
    if (samplerBound) {
      AtlasFilter.unbindSampler(0);
      samplerBound = false;
    }
    if (active != null) {
      Uniform mode = active.getUniform("LucidMode");
      if (mode != null) {
        // Leaves the shader in the off state for any later use that doesn't pass through
        // beforeDefaultUniforms.
        mode.set(0);
      }
      active = null;
    }
  }
}
