// Stand-in for Sodium's terrain renderer: the stand-in terrain through Sodium's opaque program.
package net.caffeinemc.mods.sodium.client.render;

import static org.lwjgl.opengl.GL20.*;

import java.util.List;

import net.caffeinemc.mods.sodium.client.gl.shader.ShaderLoader;
import net.caffeinemc.mods.sodium.client.render.chunk.shader.DefaultShaderInterface;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Vector3d;

import standin.Terrain;

public class SodiumWorldRenderer {
    public final DefaultShaderInterface shaderInterface;

    public SodiumWorldRenderer() {
        int program = Terrain.link(
                ShaderLoader.getShaderSource(ResourceLocation.fromNamespaceAndPath("sodium", "blocks/block_layer_opaque.vsh")),
                ShaderLoader.getShaderSource(ResourceLocation.fromNamespaceAndPath("sodium", "blocks/block_layer_opaque.fsh")),
                List.of("a_Position", "a_Color", "a_TexCoord"));
        shaderInterface = new DefaultShaderInterface(program);
    }

    /**
     * Sodium's version draws one render layer's chunk meshes; this one takes no layer, translates
     * the model-view by the negated camera itself and always draws the whole Terrain floor.
     */
    public void drawChunkLayer(Vector3d camera, Matrix4f modelView, Matrix4f projection) {
        int program = shaderInterface.program;
        glUseProgram(program);
        float[] matrix = new float[16];
        glUniformMatrix4fv(glGetUniformLocation(program, "u_ProjectionMatrix"), false, projection.get(matrix));
        Matrix4f view = new Matrix4f(modelView).translate((float) -camera.x, (float) -camera.y, (float) -camera.z);
        glUniformMatrix4fv(glGetUniformLocation(program, "u_ModelViewMatrix"), false, view.get(matrix));
        shaderInterface.setupState();
        Terrain.draw();
        shaderInterface.resetState();
        glUseProgram(0);
    }
}
