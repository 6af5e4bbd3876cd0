// Stand-in for Sodium's DefaultShaderInterface: its program's block texture on unit 0.
package net.caffeinemc.mods.sodium.client.render.chunk.shader;

import static org.lwjgl.opengl.GL20.*;

import net.minecraft.client.Minecraft;

public class DefaultShaderInterface {
    public final int program;

    public DefaultShaderInterface(int program) {
        this.program = program;
    }

    /**
     * Only the block atlas; Sodium also sets light map and fog.
     */
    public void setupState() {
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, Minecraft.getInstance().blockAtlas.getId());
        glUniform1i(glGetUniformLocation(program, "u_BlockTex"), 0);
    }

    public void resetState() {
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, 0);
    }
}
