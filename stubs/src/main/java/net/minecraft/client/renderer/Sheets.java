// Stand-in for Minecraft's Sheets: the chest and shulker box atlases and the vanilla sprite for each.
package net.minecraft.client.renderer;

import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.properties.ChestType;

public final class Sheets {
    public static final Identifier CHEST_SHEET = Identifier.withDefaultNamespace("textures/atlas/chest.png");
    public static final Identifier SHULKER_SHEET = Identifier.withDefaultNamespace("textures/atlas/shulker_boxes.png");

    private Sheets() {
    }

    /**
     * Always a normal chest sprite; vanilla also has trapped, ender and Christmas chest sprites.
     */
    public static SpriteId chooseSprite(ChestType type) {
        String name = switch (type) {
            case LEFT -> "normal_left";
            case RIGHT -> "normal_right";
            case SINGLE -> "normal";
        };
        return new SpriteId(CHEST_SHEET, Identifier.withDefaultNamespace("entity/chest/" + name));
    }

    public static SpriteId shulkerSprite(DyeColor color) {
        String name = color == null ? "shulker" : "shulker_" + color.getSerializedName();
        return new SpriteId(SHULKER_SHEET, Identifier.withDefaultNamespace("entity/shulker/" + name));
    }
}
