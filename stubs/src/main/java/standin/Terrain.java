/*
 * The stand-in client's terrain (no part of the game): one floor of 128 x 128 block tiles at
 * y = 64, each tile showing one sprite of the block atlas, and the shader reading and GL program
 * linking that both stand-in terrain renderers use.
 */
package standin;

import static org.lwjgl.opengl.GL30.*;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.system.MemoryUtil;

public final class Terrain {
    private static final int SIZE = 128;
    private static int vao;
    private static int vertices;
    private static Map<ResourceLocation, TextureAtlasSprite> builtFor;

    private Terrain() {
    }

    /** The shader file assets/<namespace>/shaders/<path> from the class path. */
    public static String shaderSource(String namespace, String path) {
        String name = "assets/" + namespace + "/shaders/" + path;
        try (InputStream in = ClassLoader.getSystemResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalArgumentException("Shader not found: " + name);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Compiles and links a program; attribute i takes location i. */
    public static int link(String vertex, String fragment, List<String> attributes) {
        int program = glCreateProgram();
        glAttachShader(program, compile(GL_VERTEX_SHADER, vertex));
        glAttachShader(program, compile(GL_FRAGMENT_SHADER, fragment));
        for (int i = 0; i < attributes.size(); i++) {
            glBindAttribLocation(program, i, attributes.get(i));
        }
        glLinkProgram(program);
        if (glGetProgrami(program, GL_LINK_STATUS) == 0) {
            throw new IllegalStateException("Program link failed: " + glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int compile(int type, String source) {
        int shader = glCreateShader(type);
        glShaderSource(shader, source);
        glCompileShader(shader);
        if (glGetShaderi(shader, GL_COMPILE_STATUS) == 0) {
            throw new IllegalStateException("Shader compile failed: " + glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /** Draws the floor with the bound program: attributes position (3), colour (4), uv (2). */
    public static void draw() {
        Map<ResourceLocation, TextureAtlasSprite> sprites = Minecraft.getInstance().blockAtlas.getTextures();
        if (sprites != builtFor) {
            build(new ArrayList<>(sprites.values()));
            builtFor = sprites;
        }
        glBindVertexArray(vao);
        glDrawArrays(GL_TRIANGLES, 0, vertices);
        glBindVertexArray(0);
    }

    private static void build(List<TextureAtlasSprite> sprites) {
        if (vao == 0) {
            vao = glGenVertexArrays();
            glBindVertexArray(vao);
            glBindBuffer(GL_ARRAY_BUFFER, glGenBuffers());
            for (int i = 0, offset = 0, size; i < 3; i++, offset += size) {
                size = i == 0 ? 3 : i == 1 ? 4 : 2;
                glVertexAttribPointer(i, size, GL_FLOAT, false, 9 * 4, offset * 4L);
                glEnableVertexAttribArray(i);
            }
        }
        vertices = sprites.isEmpty() ? 0 : SIZE * SIZE * 6;
        FloatBuffer data = MemoryUtil.memAllocFloat(Math.max(1, vertices * 9));
        for (int tx = 0; tx < SIZE && vertices > 0; tx++) {
            for (int tz = 0; tz < SIZE; tz++) {
                TextureAtlasSprite s = sprites.get(Math.floorMod(tx * 31 + tz * 17, sprites.size()));
                float x = tx - 16, z = tz - SIZE / 2f;
                float[][] corners = {{0, 0}, {1, 0}, {1, 1}, {0, 0}, {1, 1}, {0, 1}};
                for (float[] c : corners) {
                    data.put(x + c[0]).put(64).put(z + c[1]).put(1).put(1).put(1).put(1);
                    data.put(c[0] == 0 ? s.getU0() : s.getU1()).put(c[1] == 0 ? s.getV0() : s.getV1());
                }
            }
        }
        glBindVertexArray(vao);
        glBufferData(GL_ARRAY_BUFFER, data.flip(), GL_STATIC_DRAW);
        glBindVertexArray(0);
        MemoryUtil.memFree(data);
    }
}
