/*
 * Drives vanilla renderSectionLayer with a probe RenderType to read what Lucid gave the terrain
 * program during the layer: LucidMode, LucidParams, the bounds table on Sampler3's unit and a
 * sampler on unit 0. It checks that the mode is off for VANILLA or with a shader pack, and that
 * each overridden terrain program compiles.
 */
package dev.galvimex.lucid.render;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.opengl.GL33C.*;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.galvimex.lucid.HostAccess;
import dev.galvimex.lucid.LucidConfig;
import dev.galvimex.lucid.atlas.SpriteBoundsTable;

import java.lang.reflect.Method;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class VanillaTerrainTest {
    /**
     * Static so the probe's lambda can fill it; each render overwrites all four floats.
     */
    private static final float[] params = new float[4];

    /** Renders the solid layer; returns LucidMode, Sampler3's texture and unit 0's sampler as the layer ends. */
    private static int[] renderSolidLayer() throws Exception {
        HostAccess.stitch(4, HostAccess.sprite("odd", 18, 18, 18, (x, y) -> -1));
        int[] seen = new int[3];
        // The probe sets up as the solid layer does, and its clear action, run inside the layer
        // before the after hook, records the GL state Lucid set.
        RenderType probe = new RenderType("probe", RenderType.solid()::setupRenderState, () -> {
            int program = RenderSystem.getShader().getId();
            glGetUniformfv(program, glGetUniformLocation(program, "LucidParams"), params);
            seen[0] = glGetUniformi(program, glGetUniformLocation(program, "LucidMode"));
            // Sampler3 holds a unit index, so the texture bound on that unit is the one the
            // program reads.
            glActiveTexture(GL_TEXTURE0 + glGetUniformi(program, glGetUniformLocation(program, "Sampler3")));
            seen[1] = glGetInteger(GL_TEXTURE_BINDING_2D);
            glActiveTexture(GL_TEXTURE0);
            seen[2] = glGetInteger(GL_SAMPLER_BINDING);
        });
        // renderSectionLayer is private, so it is called by reflection with a camera at 0.5, 65.6,
        // 0.5 and identity matrices.
        Method layer = LevelRenderer.class.getDeclaredMethod("renderSectionLayer",
                RenderType.class, double.class, double.class, double.class, Matrix4f.class, Matrix4f.class);
        layer.setAccessible(true);
        layer.invoke(HostAccess.boot().levelRenderer, probe, 0.5, 65.6, 0.5, new Matrix4f(), new Matrix4f());
        assertEquals(GL_NO_ERROR, glGetError());
        assertEquals(0, RenderSystem.getShader().getUniform("LucidMode").getIntBuffer().get(0), "reset after the layer");
        assertEquals(0, glGetInteger(GL_SAMPLER_BINDING), "no sampler on unit 0 after the layer");
        return seen;
    }

    @Test
    void solidLayerSamplesThroughTheBoundsTableWithTheSampler() throws Exception {
        int[] seen = renderSolidLayer();
        assertEquals(LucidConfig.get().taps(), seen[0]);
        assertArrayEquals(new float[] {SpriteBoundsTable.atlasWidth(), SpriteBoundsTable.atlasHeight(), 1 / 16f, 4}, params);
        assertEquals(SpriteBoundsTable.textureId(), seen[1]);
        assertNotEquals(0, seen[2]);
    }

    @Test
    void vanillaModeAndShaderPacksLeaveSamplingAlone() throws Exception {
        LucidConfig.Filtering mode = LucidConfig.get().filtering();
        try {
            LucidConfig.get().setFiltering(LucidConfig.Filtering.VANILLA);
            int[] seen = renderSolidLayer();
            assertEquals(0, seen[0]);
            assertEquals(0, seen[2]);
            LucidConfig.get().setFiltering(LucidConfig.Filtering.SMOOTH);
            // With standin.shaderPack set to true the run counts as Iris with a shader pack, which
            // turns the mode off even though SMOOTH is chosen.
            System.setProperty("standin.shaderPack", "true");
            assertEquals(0, renderSolidLayer()[0], "Iris with a shader pack in use");
        } finally {
            System.clearProperty("standin.shaderPack");
            LucidConfig.get().setFiltering(mode);
        }
    }

    @Test
    void everyOverriddenTerrainProgramCompiles() {
        // Building each ShaderInstance compiles it, so an error in any overridden program throws.
        for (String program : new String[] {"rendertype_solid", "rendertype_cutout_mipped", "rendertype_translucent"}) {
            assertDoesNotThrow(() -> new ShaderInstance(program), program);
        }
    }
}
