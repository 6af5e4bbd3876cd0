/*
 * Stand-in for the game's Minecraft client: a window, a flat level
 * with a player, the block atlas, and a loop that renders a frame and then posts
 * ClientTickEvent.Post each tick, as fast as the frames come.
 */
package net.minecraft.client;

import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.opengl.GL11.*;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import java.io.File;

import net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Vector3d;

public class Minecraft {
    private static Minecraft instance;
    public final File gameDirectory;
    public ClientLevel level;
    public LocalPlayer player;
    public final TextureAtlas blockAtlas = new TextureAtlas(TextureAtlas.LOCATION_BLOCKS);
    public final LevelRenderer levelRenderer = new LevelRenderer(this);
    private final Window window = new Window(854, 480, "Lucid stand-in client");
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);
    private SodiumWorldRenderer sodiumRenderer;
    private volatile boolean running = true;
    private int fps;

    public Minecraft(File gameDirectory, BlockPos dirtPath) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.level = new ClientLevel(dirtPath);
        this.player = new LocalPlayer(new BlockPos(0, 64, 0));
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public int getFps() {
        return fps;
    }

    public void stop() {
        running = false;
    }

    public void run() {
        int frames = 0;
        long second = System.nanoTime();
        while (running && !glfwWindowShouldClose(window.getWindow())) {
            renderFrame();
            // One tick per frame; the game's client ticks at a fixed 20 per second whatever the
            // frame rate.
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            glfwSwapBuffers(window.getWindow());
            glfwPollEvents();
            frames++;
            if (System.nanoTime() - second >= 1_000_000_000L) {
                fps = frames;
                frames = 0;
                second = System.nanoTime();
            }
        }
    }

    /** The terrain seen from the player's eyes: Sodium's renderer when Sodium is present, else the game's. */
    public void renderFrame() {
        glViewport(0, 0, window.getWidth(), window.getHeight());
        glClearColor(0.62f, 0.75f, 1.0f, 1.0f);
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
        BlockPos feet = player.blockPosition();
        Vector3d camera = new Vector3d(feet.getX() + 0.5, feet.getY() + 1.62, feet.getZ() + 0.5);
        // Field of view and aspect are fixed here; the game's take them from the options and the
        // window size, and the far plane from render distance.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70), 854f / 480f, 0.05f, 512f);
        Matrix4f modelView = new Matrix4f().rotateX((float) Math.toRadians(player.getXRot()))
                .rotateY((float) Math.toRadians(player.getYRot() + 180));
        if (ModList.get().isLoaded("sodium")) {
            if (sodiumRenderer == null) {
                sodiumRenderer = new SodiumWorldRenderer();
            }
            sodiumRenderer.drawChunkLayer(camera, modelView, projection);
        } else if (!ModList.get().isLoaded("embeddium")) {
            levelRenderer.renderLevel(camera, modelView, projection);
        }
    }
}
