// Stand-in for Minecraft's SubmitNodeCollector: collects the models submitted for drawing, with their sprites.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.resources.model.sprite.SpriteId;

public class SubmitNodeCollector {
    private final List<SpriteId> sprites = new ArrayList<>();

    public void submitModel(PoseStack poseStack, SpriteId sprite) {
        // The pose is ignored; only the sprite is kept.
        sprites.add(sprite);
    }

    public List<SpriteId> sprites() {
        return sprites;
    }
}
