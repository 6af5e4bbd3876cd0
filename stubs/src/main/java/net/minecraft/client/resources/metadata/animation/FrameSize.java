// Stand-in for the game's FrameSize.
package net.minecraft.client.resources.metadata.animation;

public record FrameSize(int width, int height) {
}
