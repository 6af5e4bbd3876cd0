// Stand-in for Sodium's ShaderLoader.
package net.caffeinemc.mods.sodium.client.gl.shader;

import net.minecraft.resources.ResourceLocation;

import standin.Terrain;

public class ShaderLoader {
    public static String getShaderSource(ResourceLocation name) {
        return Terrain.shaderSource(name.getNamespace(), name.getPath());
    }
}
