/*
 * Called from Sodium's shader setup and reset. Setup reads the current GL program and sets
 * LucidMode to the active tap count. When filtering is on, it also uploads LucidParams, points
 * u_LucidBounds at unit 4, binds the bounds texture there and binds the linear sampler on unit 0.
 * samplerBound tells onResetState whether there is anything to unbind.
 */
package dev.galvimex.lucid.render;

import com.mojang.blaze3d.platform.GlStateManager;

import dev.galvimex.lucid.atlas.SpriteBoundsTable;

import org.lwjgl.opengl.GL20C;

public final class SodiumTerrainHook {
  private static boolean samplerBound;

  private SodiumTerrainHook() {}

  public static void onSetupState() {
    int program = GL20C.glGetInteger(GL20C.GL_CURRENT_PROGRAM);
    if (program == 0) {
      return;
    }
    int modeLocation = GL20C.glGetUniformLocation(program, "LucidMode");
    // Programs without LucidMode are left untouched, with no uniforms or bindings changed.
    if (modeLocation < 0) {
      return;
    }
    int taps = AtlasFilter.activeTaps();
    // Written even when 0, so the shader sees filtering off.
    GL20C.glUniform1i(modeLocation, taps);
    if (taps <= 0) {
      return;
    }
    int paramsLocation = GL20C.glGetUniformLocation(program, "LucidParams");
    if (paramsLocation >= 0) {
      // Packs width, height, the reciprocal of the cell size and the mip level; a cell size of 16
      // gives 0.0625.
      GL20C.glUniform4f(
          paramsLocation,
          SpriteBoundsTable.atlasWidth(),
          SpriteBoundsTable.atlasHeight(),
          1.0f / SpriteBoundsTable.cellSize(),
          SpriteBoundsTable.mipLevel());
    }
    int boundsLocation = GL20C.glGetUniformLocation(program, "u_LucidBounds");
    if (boundsLocation >= 0) {
      GL20C.glUniform1i(boundsLocation, AtlasFilter.SODIUM_BOUNDS_UNIT);
    }
    // Bind the bounds table on its unit without disturbing the active unit.
    int previousUnit = GlStateManager._getActiveTexture();
    GlStateManager._activeTexture(GL20C.GL_TEXTURE0 + AtlasFilter.SODIUM_BOUNDS_UNIT);
    GlStateManager._bindTexture(SpriteBoundsTable.textureId());
    GlStateManager._activeTexture(previousUnit);
    // Records whether binding happened, so reset only unbinds what was bound.
    samplerBound = AtlasFilter.bindLinearSampler(0);
  }

  public static void onResetState() {
    if (samplerBound) {
      AtlasFilter.unbindSampler(0);
      samplerBound = false;
    }
  }
}
