// Stand-in for Minecraft's Font: the GUI font's line height and text widths (vanilla glyphs are about 6 pixels wide).
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        // Every character counts 6 pixels here, while Minecraft measures each glyph's own width.
        return text.length() * 6;
    }
}
