// Stand-in for Minecraft's MutableComponent: a chat text with its formatting (colour, bold).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<ChatFormatting> formats = new ArrayList<>();

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent withStyle(ChatFormatting... formatting) {
        Collections.addAll(formats, formatting);
        return this;
    }

    public List<ChatFormatting> getFormats() {
        return formats;
    }

    @Override
    public String getString() {
        return text;
    }

    @Override
    public String toString() {
        // Returns just the text, unlike Minecraft, whose toString describes the component's
        // structure.
        return text;
    }
}
