// Stand-in for Minecraft's GuiGraphicsExtractor: what a screen draws in one frame, drawn here into an image of the
// GUI-scaled window through the pose matrix: fills, text (AWT), textures found under assets/ on the classpath (else a
// magenta and black checker), items as a box with their id's letters, buttons, and the frame's tooltip last.
// texts() lists the texts drawn in the frame, in order (an item counts as its id), so a session can show the frame.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;

import org.joml.Matrix3x2fStack;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    // A monospaced face whose characters are about 6 pixels wide, as Font.width counts
    private static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10);
    private static final Map<Identifier, Optional<BufferedImage>> TEXTURES = new HashMap<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final BufferedImage image;
    private final List<String> texts = new ArrayList<>();
    private List<Component> tooltip;
    private int tooltipX;
    private int tooltipY;

    // A frame of the given GUI size; the world behind the screen is left as a plain sky colour
    public GuiGraphicsExtractor(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xFF78A7FF, true));
        g.fillRect(0, 0, width, height);
        g.dispose();
    }

    public BufferedImage image() {
        return image;
    }

    public List<String> texts() {
        return texts;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        Graphics2D g = posed();
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        g.dispose();
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        Graphics2D g = posed();
        g.setPaint(new GradientPaint(0, y1, new Color(colorTop, true), 0, y2, new Color(colorBottom, true)));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        g.dispose();
    }

    // The text's own colour (a ChatFormatting) wins over the given one, keeping the given alpha
    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        texts.add(text.getString());
        boolean bold = false;
        if (text instanceof MutableComponent mutable) {
            for (ChatFormatting format : mutable.getFormats()) {
                bold |= format == ChatFormatting.BOLD;
                if (format.getColor() != null) {
                    color = (color & 0xFF000000) | format.getColor();
                }
            }
        }
        if (shadow) {
            int shadowColor = (color & 0xFF000000) | (color & 0xFCFCFC) >> 2;
            drawText(text.getString(), x + 1, y + 1, shadowColor, bold);
        }
        drawText(text.getString(), x, y, color, bold);
    }

    // The texture's region (u, v, width, height), in a texture of textureWidth x textureHeight, drawn at x, y
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        Graphics2D g = posed();
        g.clipRect(x, y, width, height);
        Optional<BufferedImage> loaded = TEXTURES.computeIfAbsent(texture, GuiGraphicsExtractor::load);
        if (loaded.isPresent()) {
            g.translate(x - u, y - v);
            g.scale((double) textureWidth / loaded.get().getWidth(), (double) textureHeight / loaded.get().getHeight());
            g.drawImage(loaded.get(), 0, 0, null);
        } else {
            g.setColor(Color.BLACK);
            g.fillRect(x, y, width, height);
            g.setColor(Color.MAGENTA);
            g.fillRect(x, y, width / 2, height / 2);
            g.fillRect(x + width / 2, y + height / 2, width - width / 2, height - height / 2);
        }
        g.dispose();
    }

    // A 16 x 16 box in a colour of its own with the initials of the item's id ("red_wool": "RW")
    public void item(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        String id = stack.getItem().toString();
        texts.add(id);
        String[] words = id.substring(id.indexOf(':') + 1).split("_");
        String letters = words.length > 1 ? "" + words[0].charAt(0) + words[1].charAt(0) : words[0].substring(0, Math.min(2, words[0].length()));
        fill(x, y, x + 16, y + 16, 0xFF000000);
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | (id.hashCode() & 0x7F7F7F) + 0x404040);
        drawText(letters.toUpperCase(), x + 2, y + 4, 0xFFFFFFFF, false);
    }

    // The count in the bottom right corner of the item's box, when it is not 1
    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        if (!stack.isEmpty() && stack.getCount() != 1) {
            String count = String.valueOf(stack.getCount());
            text(font, Component.literal(count), x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
        }
    }

    // A visible button: a framed box, lighter under the mouse, greyed when inactive, its label centred
    public void button(Font font, Button button, int mouseX, int mouseY) {
        if (!button.visible) {
            return;
        }
        int x = button.getX();
        int y = button.getY();
        int face = !button.active ? 0xFF3C3C3C : button.isMouseOver(mouseX, mouseY) ? 0xFF8C8CB4 : 0xFF6E6E6E;
        fill(x, y, x + button.getWidth(), y + button.getHeight(), 0xFF000000);
        fill(x + 1, y + 1, x + button.getWidth() - 1, y + button.getHeight() - 1, face);
        String label = button.getMessage().getString();
        text(font, button.getMessage(), x + (button.getWidth() - font.width(label)) / 2, y + (button.getHeight() - 8) / 2,
                button.active ? 0xFFFFFFFF : 0xFFA0A0A0, true);
    }

    // The first tooltip set in a frame is the one drawn at its end
    public void setTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        if (tooltip == null) {
            tooltip = List.copyOf(lines);
            tooltipX = x;
            tooltipY = y;
        }
    }

    // Draws the frame's tooltip, if any: beside the mouse, kept inside the window
    public void extractDeferredTooltip(Font font) {
        if (tooltip == null || tooltip.isEmpty()) {
            return;
        }
        int width = tooltip.stream().mapToInt(line -> font.width(line.getString())).max().orElse(0);
        int height = tooltip.size() * (font.lineHeight + 1) - 1;
        int x = tooltipX + 12 + width + 4 > image.getWidth() ? tooltipX - 16 - width : tooltipX + 12;
        int y = Math.max(4, Math.min(tooltipY - 12, image.getHeight() - height - 4));
        pose.pushMatrix();
        pose.identity();
        fill(x - 4, y - 4, x + width + 4, y + height + 4, 0xF0100010);
        fill(x - 3, y - 3, x + width + 3, y + height + 3, 0xFF28007F);
        fill(x - 2, y - 2, x + width + 2, y + height + 2, 0xF0100010);
        for (int i = 0; i < tooltip.size(); i++) {
            text(font, tooltip.get(i), x, y + i * (font.lineHeight + 1), 0xFFFFFFFF, true);
        }
        pose.popMatrix();
        tooltip = null;
    }

    private void drawText(String text, int x, int y, int color, boolean bold) {
        Graphics2D g = posed();
        g.setFont(bold ? AWT_FONT.deriveFont(java.awt.Font.BOLD) : AWT_FONT);
        g.setColor(new Color(color, true));
        g.drawString(text, x, y + 8);
        g.dispose();
    }

    // A Graphics2D whose transform is the pose matrix
    private Graphics2D posed() {
        Graphics2D g = image.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
        g.transform(new AffineTransform(pose.m00, pose.m01, pose.m10, pose.m11, pose.m20, pose.m21));
        return g;
    }

    private static Optional<BufferedImage> load(Identifier texture) {
        String path = "assets/" + texture.getNamespace() + "/" + texture.getPath();
        try (InputStream in = GuiGraphicsExtractor.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? Optional.empty() : Optional.ofNullable(ImageIO.read(in));
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + path, e);
        }
    }
}
