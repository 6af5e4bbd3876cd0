// Stand-in for the game's GlStateManager: straight onto GL, no cache.
package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

public final class GlStateManager {
    private GlStateManager() {
    }

    public static int _genTexture() {
        return GL11.glGenTextures();
    }

    public static int _getActiveTexture() {
        return GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
    }

    public static void _activeTexture(int texture) {
        GL13.glActiveTexture(texture);
    }

    /**
     * Always calls GL, while the game's skips rebinding the texture already bound.
     */
    public static void _bindTexture(int texture) {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
    }

    public static void _texParameter(int target, int name, int value) {
        GL11.glTexParameteri(target, name, value);
    }

    public static void _pixelStore(int name, int value) {
        GL11.glPixelStorei(name, value);
    }
}
