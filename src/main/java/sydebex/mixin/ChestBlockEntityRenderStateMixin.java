/*
 * Adds a marked flag to chest render states through MarkedChestRenderState, so the chest renderer
 * mixin can set it while extracting and read it back while submitting.
 */
package sydebex.mixin;

import net.minecraft.client.renderer.blockentity.state.ChestRenderState;

import org.spongepowered.asm.mixin.Mixin;

import sydebex.MarkedChestRenderState;

@Mixin(ChestRenderState.class)
public class ChestBlockEntityRenderStateMixin implements MarkedChestRenderState {
    private boolean shulkerverifier$marked;

    @Override
    public void shulkerverifier$setMarked(boolean marked) {
        this.shulkerverifier$marked = marked;
    }

    @Override
    public boolean shulkerverifier$isMarked() {
        return this.shulkerverifier$marked;
    }
}
