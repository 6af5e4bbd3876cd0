// Stand-in for the game's LevelRenderer: the solid layer of the stand-in terrain.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;
import org.joml.Vector3d;

import standin.Terrain;

public class LevelRenderer {
    private final Minecraft minecraft;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void renderLevel(Vector3d camera, Matrix4f modelView, Matrix4f projection) {
        renderSectionLayer(RenderType.solid(), camera.x, camera.y, camera.z, modelView, projection);
    }

    private void renderSectionLayer(RenderType renderType, double x, double y, double z, Matrix4f frustumMatrix, Matrix4f projectionMatrix) {
        renderType.setupRenderState();
        ShaderInstance shader = RenderSystem.getShader();
        shader.setDefaultUniforms(VertexFormat.Mode.QUADS, frustumMatrix, projectionMatrix, minecraft.getWindow());
        shader.apply();
        Uniform chunkOffset = shader.getUniform("ChunkOffset");
        // One offset, minus the camera, for the whole terrain; the game's sets it per section from
        // each section's origin.
        chunkOffset.set((float) -x, (float) -y, (float) -z);
        chunkOffset.upload();
        Terrain.draw();
        shader.clear();
        renderType.clearRenderState();
    }
}
