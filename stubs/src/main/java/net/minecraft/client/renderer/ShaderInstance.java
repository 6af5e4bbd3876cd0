/*
 * Stand-in for the game's ShaderInstance: a core program built
 * from assets/minecraft/shaders/core/<name>.json on the class path, its programs compiled by GL
 * with #moj_import expanded, its samplers and uniforms as the JSON lists them.
 */
package net.minecraft.client.renderer;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;

import standin.Terrain;

public class ShaderInstance {
    private static final Pattern IMPORT = Pattern.compile("#moj_import <(?:([a-z0-9_.-]+):)?([^>]+)>");
    private final int programId;
    private final Map<String, Uniform> uniformMap = new HashMap<>();
    private final List<String> samplerNames = new ArrayList<>();
    private final Map<String, Integer> samplerMap = new HashMap<>();

    public ShaderInstance(String name) {
        JsonObject json = new Gson().fromJson(Terrain.shaderSource("minecraft", "core/" + name + ".json"), JsonObject.class);
        List<String> attributes = new ArrayList<>();
        json.getAsJsonArray("attributes").forEach(a -> attributes.add(a.getAsString()));
        programId = Terrain.link(program(json.get("vertex").getAsString() + ".vsh"),
                program(json.get("fragment").getAsString() + ".fsh"), attributes);
        json.getAsJsonArray("samplers").forEach(s -> samplerNames.add(s.getAsJsonObject().get("name").getAsString()));
        for (JsonElement element : json.getAsJsonArray("uniforms")) {
            JsonObject u = element.getAsJsonObject();
            String uniformName = u.get("name").getAsString();
            Uniform uniform = new Uniform(GL20.glGetUniformLocation(programId, uniformName),
                    u.get("type").getAsString(), u.get("count").getAsInt());
            uniform.set(new Gson().fromJson(u.get("values"), float[].class));
            uniformMap.put(uniformName, uniform);
        }
    }

    private static String program(String name) {
        Matcher imports = IMPORT.matcher(Terrain.shaderSource("minecraft", "core/" + name));
        StringBuilder source = new StringBuilder();
        // Only the angle-bracket form is expanded, not inside included files, and a repeated
        // import is inserted again; the game's preprocessor also resolves quoted relative imports,
        // recurses and includes each file once.
        while (imports.find()) {
            String namespace = imports.group(1) != null ? imports.group(1) : "minecraft";
            imports.appendReplacement(source, Matcher.quoteReplacement(Terrain.shaderSource(namespace, "include/" + imports.group(2))));
        }
        return imports.appendTail(source).toString();
    }

    public int getId() {
        return programId;
    }

    public Uniform getUniform(String name) {
        return uniformMap.get(name);
    }

    public void setSampler(String name, int textureId) {
        samplerMap.put(name, textureId);
    }

    public void setDefaultUniforms(VertexFormat.Mode mode, Matrix4f modelView, Matrix4f projection, Window window) {
        for (int i = 0; i < 12; i++) {
            setSampler("Sampler" + i, RenderSystem.getShaderTexture(i));
        }
        // Only the matrices are set, mode and window are unused, and an unlisted uniform throws;
        // the game's skips absent ones and also sets fog, color modulator, screen size and game
        // time.
        uniformMap.get("ModelViewMat").set(modelView);
        uniformMap.get("ProjMat").set(projection);
    }

    /** Binds the program, each listed sampler's texture on the unit of its place in the list, and uploads the uniforms. */
    public void apply() {
        GL20.glUseProgram(programId);
        for (int unit = 0; unit < samplerNames.size(); unit++) {
            String name = samplerNames.get(unit);
            GL20.glUniform1i(GL20.glGetUniformLocation(programId, name), unit);
            GlStateManager._activeTexture(GL13.GL_TEXTURE0 + unit);
            GlStateManager._bindTexture(samplerMap.getOrDefault(name, 0));
        }
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        uniformMap.values().forEach(Uniform::upload);
    }

    public void clear() {
        GL20.glUseProgram(0);
    }
}
