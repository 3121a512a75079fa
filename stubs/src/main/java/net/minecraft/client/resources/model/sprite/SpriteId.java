// Stand-in for Minecraft's SpriteId: a sprite (texture) within a texture atlas.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.resources.Identifier;

public record SpriteId(Identifier atlasLocation, Identifier texture) {
}
