// Stand-in for Minecraft's KeyEvent: a GLFW key press sent to the open screen.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
