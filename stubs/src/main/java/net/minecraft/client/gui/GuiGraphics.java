// Stand-in for Minecraft's GuiGraphics: the drawing calls of a screen, drawn through a GuiGraphicsExtractor.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.List;

import org.joml.Matrix3x2fStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final GuiGraphicsExtractor extractor;

    public GuiGraphics(GuiGraphicsExtractor extractor) {
        this.extractor = extractor;
    }

    public Matrix3x2fStack pose() {
        return extractor.pose();
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        extractor.fill(x1, y1, x2, y2, color);
    }

    public void drawString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x, y, color, true);
    }

    public void drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        extractor.text(font, text, x, y, color, shadow);
    }

    public void drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        extractor.text(font, Component.literal(text), x, y, color, shadow);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        extractor.blit(pipeline, texture, x, y, u, v, width, height, textureWidth, textureHeight);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        extractor.item(stack, x, y);
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        extractor.itemDecorations(font, stack, x, y);
    }

    public void setTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        extractor.setTooltipForNextFrame(font, lines, x, y);
    }

    // An item's tooltip is its name, from its id: "minecraft:red_wool" is "Red Wool"
    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        // The game fills this tooltip from the item's own tooltip lines, starting with its
        // translated name; this stub gives one line built only from the id.
        String path = stack.getItem().toString().substring(stack.getItem().toString().indexOf(':') + 1);
        StringBuilder name = new StringBuilder();
        for (String word : path.split("_")) {
            name.append(name.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        extractor.setTooltipForNextFrame(font, List.of(Component.literal(name.toString())), x, y);
    }
}
