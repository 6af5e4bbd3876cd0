/*
 * Shared gate and GL sampler for both terrain hooks. activeTaps returns the configured tap count
 * only when the sprite bounds table is ready, sampler objects are available and no Iris shader
 * pack is in use; otherwise it returns 0. bindLinearSampler and unbindSampler attach and detach
 * one lazily created sampler on a texture unit, and callers pair them around terrain drawing.
 */
package dev.galvimex.lucid.render;

import dev.galvimex.lucid.Lucid;
import dev.galvimex.lucid.LucidConfig;
import dev.galvimex.lucid.atlas.SpriteBoundsTable;
import dev.galvimex.lucid.compat.IrisCompat;

import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL33C;
import org.lwjgl.opengl.GLCapabilities;

public final class AtlasFilter {
  /**
   * Texture units holding the bounds table: unit 3 on the vanilla path, unit 4 under Sodium.
   */
  public static final int VANILLA_BOUNDS_UNIT = 3;
  public static final int SODIUM_BOUNDS_UNIT = 4;
  private static int sampler;
  private static boolean unsupported;

  private AtlasFilter() {}

  public static int activeTaps() {
    // samplerAvailable() may create the sampler here, so this needs a current GL context.
    if (!SpriteBoundsTable.ready() || !samplerAvailable() || IrisCompat.shaderPackInUse()) {
      return 0;
    }
    return LucidConfig.get().taps();
  }

  public static boolean bindLinearSampler(int unit) {
    if (!samplerAvailable()) {
      return false;
    }
    GL33C.glBindSampler(unit, sampler);
    return true;
  }

  public static void unbindSampler(int unit) {
    // sampler 0 means it was never created, so nothing was bound.
    if (sampler != 0) {
      GL33C.glBindSampler(unit, 0);
    }
  }

  // Lazily creates the trilinear, edge-clamped sampler; remembers if the driver can't.
  private static boolean samplerAvailable() {
    if (sampler != 0) {
      return true;
    }
    if (unsupported) {
      return false;
    }
    GLCapabilities caps = GL.getCapabilities();
    // Either core 3.3 or the ARB extension is enough. Caching the failure in unsupported stops the
    // capability check and warning from repeating.
    if (!caps.OpenGL33 && !caps.GL_ARB_sampler_objects) {
      unsupported = true;
      Lucid.LOGGER.warn("[Lucid] This GPU driver has no sampler objects (OpenGL 3.3); texture filtering stays off.");
      return false;
    }
    sampler = GL33C.glGenSamplers();
    // Trilinear minification with edge clamping, overriding whatever filtering the texture itself
    // has while bound.
    GL33C.glSamplerParameteri(sampler, GL33C.GL_TEXTURE_MIN_FILTER, GL33C.GL_LINEAR_MIPMAP_LINEAR);
    GL33C.glSamplerParameteri(sampler, GL33C.GL_TEXTURE_MAG_FILTER, GL33C.GL_LINEAR);
    GL33C.glSamplerParameteri(sampler, GL33C.GL_TEXTURE_WRAP_S, GL33C.GL_CLAMP_TO_EDGE);
    GL33C.glSamplerParameteri(sampler, GL33C.GL_TEXTURE_WRAP_T, GL33C.GL_CLAMP_TO_EDGE);
    return true;
  }
}
