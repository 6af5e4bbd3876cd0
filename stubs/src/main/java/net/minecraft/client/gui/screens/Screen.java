// Stand-in for the game's Screen; the stand-in draws no GUI.
package net.minecraft.client.gui.screens;

public abstract class Screen {
}
