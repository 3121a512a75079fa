/*
 * Extends shulker box render states with a marked flag plus the dye color and sprite chosen at
 * extraction time. These are exposed through MarkedShulkerRenderState, so the renderer mixin fills
 * them when extracting and reads them when submitting.
 */
package sydebex.mixin;

import net.minecraft.client.renderer.blockentity.state.ShulkerBoxRenderState;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.world.item.DyeColor;

import org.spongepowered.asm.mixin.Mixin;

import sydebex.MarkedShulkerRenderState;

@Mixin(ShulkerBoxRenderState.class)
public class ShulkerBoxBlockEntityRenderStateMixin implements MarkedShulkerRenderState {
    private boolean shulkerverifier$marked;
    /**
     * Null whenever the state is unmarked; while marked, the renderer rebuilds a sprite from the
     * color if this is missing.
     */
    private SpriteId shulkerverifier$markedSprite;
    private DyeColor shulkerverifier$markedColor;

    @Override
    public void shulkerverifier$setMarked(boolean marked) {
        this.shulkerverifier$marked = marked;
    }

    @Override
    public boolean shulkerverifier$isMarked() {
        return this.shulkerverifier$marked;
    }

    @Override
    public void shulkerverifier$setMarkedSprite(SpriteId sprite) {
        this.shulkerverifier$markedSprite = sprite;
    }

    @Override
    public SpriteId shulkerverifier$getMarkedSprite() {
        return this.shulkerverifier$markedSprite;
    }

    @Override
    public void shulkerverifier$setMarkedColor(DyeColor color) {
        this.shulkerverifier$markedColor = color;
    }

    @Override
    public DyeColor shulkerverifier$getMarkedColor() {
        return this.shulkerverifier$markedColor;
    }
}
