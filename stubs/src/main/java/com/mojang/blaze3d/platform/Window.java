// Stand-in for Blaze3D's Window: the game window's size and GUI scale.
package com.mojang.blaze3d.platform;

public class Window {
    /**
     * Fixed size, unlike the real window.
     */
    private final int width = 1920;
    private final int height = 1080;
    private double guiScale = 2;

    public double getGuiScale() {
        return guiScale;
    }

    public void setGuiScale(double guiScale) {
        this.guiScale = guiScale;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / guiScale);
    }
}
