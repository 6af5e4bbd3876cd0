// Stand-in for the game's RenderType: the solid terrain layer only.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;

public class RenderType {
    private static final RenderType SOLID = terrain("rendertype_solid");
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderType(String name, Runnable setupState, Runnable clearState) {
        this.setupState = setupState;
        this.clearState = clearState;
    }

    private static RenderType terrain(String program) {
        ShaderInstance[] shader = new ShaderInstance[1];
        // Clearing does nothing here; the game's solid layer also turns the lightmap on and back
        // off.
        return new RenderType(program, () -> {
            if (shader[0] == null) {
                shader[0] = new ShaderInstance(program);
            }
            RenderSystem.setShader(() -> shader[0]);
            RenderSystem.setShaderTexture(0, Minecraft.getInstance().blockAtlas.getId());
        }, () -> {
        });
    }

    public static RenderType solid() {
        return SOLID;
    }

    public void setupRenderState() {
        setupState.run();
    }

    public void clearRenderState() {
        clearState.run();
    }
}
