/*
 * Getter and setter pairs that let a shulker render state carry a marked flag, along with the
 * sprite and dye color used for that mark.
 */
package sydebex;

import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.world.item.DyeColor;

public interface MarkedShulkerRenderState {
    void shulkerverifier$setMarked(boolean marked);

    boolean shulkerverifier$isMarked();

    void shulkerverifier$setMarkedSprite(SpriteId sprite);

    SpriteId shulkerverifier$getMarkedSprite();

    void shulkerverifier$setMarkedColor(DyeColor color);

    DyeColor shulkerverifier$getMarkedColor();
}
