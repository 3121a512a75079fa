// Stand-in for Minecraft's GuiGraphicsExtractor: collects what a screen draws in one frame.
// TODO(gui): draw into a BufferedImage through the pose matrix.
package net.minecraft.client.gui;

import org.joml.Matrix3x2fStack;

import net.minecraft.client.gui.components.Button;

public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
    }

    public void button(Font font, Button button, int mouseX, int mouseY) {
    }
}
