// Stand-in for Minecraft's Screen: a GUI screen with a title, a size, and its buttons.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    public int width;
    public int height;
    protected Font font;
    private final List<Button> buttons = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        this.font = Minecraft.getInstance().font;
        buttons.clear();
        init();
    }

    protected void init() {
    }

    protected <T extends Button> T addRenderableWidget(T button) {
        buttons.add(button);
        return button;
    }

    public List<Button> buttons() {
        return buttons;
    }

    public void tick() {
    }

    /**
     * The game's background also blurs the world, or draws the menu panorama when no world is
     * loaded; this stub draws only the dark gradient.
     */
    public void extractBackground(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta) {
        extractTransparentBackground(extractor);
    }

    // Draws the buttons
    public void extractRenderState(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta) {
        for (Button button : buttons) {
            extractor.button(font, button, mouseX, mouseY);
        }
    }

    // One frame: the background, the screen, then the tooltip it set
    public void extractRenderStateWithTooltip(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta) {
        extractBackground(extractor, mouseX, mouseY, delta);
        extractRenderState(extractor, mouseX, mouseY, delta);
        extractor.extractDeferredTooltip(font);
    }

    public void extractTransparentBackground(GuiGraphicsExtractor extractor) {
        extractor.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
    }

    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        if (click.button() != 0) {
            return false;
        }
        for (Button button : List.copyOf(buttons)) {
            if (button.mouseClicked(click.x(), click.y())) {
                return true;
            }
        }
        return false;
    }

    public boolean keyPressed(KeyEvent event) {
        // Escape always closes this stub's screen, while the game's screen first asks
        // shouldCloseOnEsc and also moves focus on Tab and arrow keys.
        if (event.key() == 256) {
            onClose();
            return true;
        }
        return false;
    }

    public void onClose() {
        Minecraft.getInstance().setScreenAndShow(null);
    }

    public boolean isPauseScreen() {
        return true;
    }
}
