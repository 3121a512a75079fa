/*
 * Swaps a chest's texture for a marked variant in two steps. After the renderer fills a
 * ChestRenderState from a block entity, a flag is worked out from the client's marked and
 * shared-marked chest lookups and stored on the state. If the chest itself is not marked, the
 * other half of a double chest is checked too. Later, while submitting that state, the renderer
 * stores its first SpriteId local, and the flag replaces it with a marked sprite that matches the
 * chest's single, left or right type.
 */
package sydebex.mixin;

import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.ChestRenderer;
import net.minecraft.client.renderer.blockentity.state.ChestRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import sydebex.MarkedChestRenderState;
import sydebex.ShulkerVerifierClient;

@Mixin(ChestRenderer.class)
public class ChestBlockEntityRendererMixin {
    @Inject(
        method = "extractRenderState(Lnet/minecraft/world/level/block/entity/BlockEntity;Lnet/minecraft/client/renderer/blockentity/state/ChestRenderState;FLnet/minecraft/world/phys/Vec3;Lnet/minecraft/client/renderer/feature/ModelFeatureRenderer$CrumblingOverlay;)V",
        at = @At("TAIL")
    )
    private void shulkerverifier$copyMarkedFlag(BlockEntity blockEntity, ChestRenderState state, float tickDelta, Vec3 cameraPos, ModelFeatureRenderer.CrumblingOverlay breakProgress, CallbackInfo ci) {
        // The check fails only when the state class does not carry the mixin interface; in that
        // case nothing is written.
        if (!(state instanceof MarkedChestRenderState markedState)) {
            return;
        }

        BlockPos pos = blockEntity.getBlockPos();
        boolean marked = ShulkerVerifierClient.isMarkedChest(pos) || ShulkerVerifierClient.isSharedMarkedChest(pos);

        // The neighbour lookup only runs when the block entity has a level; with no level, the
        // direct result stands.
        if (!marked && blockEntity.getLevel() != null) {
            // Check whether the other half of a double chest is marked
            BlockState blockState = blockEntity.getBlockState();
            // A block without both chest properties cannot be paired with another half, so it is
            // treated as unmarked.
            if (!blockState.hasProperty(ChestBlock.TYPE) || !blockState.hasProperty(ChestBlock.FACING)) {
                markedState.shulkerverifier$setMarked(false);
                return;
            }
            ChestType type = blockState.getValue(ChestBlock.TYPE);
            if (type != ChestType.SINGLE) {
                // A LEFT half looks for its partner clockwise of its facing, and a RIGHT half
                // looks counter-clockwise; for example, a LEFT chest facing north checks the block
                // to its east.
                BlockPos neighborPos = pos.relative(
                    type == ChestType.LEFT ?
                    blockState.getValue(ChestBlock.FACING).getClockWise() :
                    blockState.getValue(ChestBlock.FACING).getCounterClockWise()
                );
                marked = ShulkerVerifierClient.isMarkedChest(neighborPos) || ShulkerVerifierClient.isSharedMarkedChest(neighborPos);
            }
        }

        markedState.shulkerverifier$setMarked(marked);
    }

    @ModifyVariable(
        method = "submit(Lnet/minecraft/client/renderer/blockentity/state/ChestRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V",
        at = @At("STORE"),
        ordinal = 0
    )
    private SpriteId shulkerverifier$swapTexture(SpriteId original, ChestRenderState state) {
        if (state instanceof MarkedChestRenderState markedState && markedState.shulkerverifier$isMarked()) {
            return shulkerverifier$getMarkedTexture(state.type);
        }
        return original;
    }

    /**
     * Each half of a double chest gets its own half-specific texture; SINGLE, and any type other
     * than LEFT or RIGHT, uses the single-chest texture.
     */
    private SpriteId shulkerverifier$getMarkedTexture(ChestType type) {
        if (type == ChestType.LEFT) {
            return new SpriteId(
                Sheets.CHEST_SHEET,
                Identifier.fromNamespaceAndPath("shulkerverifier", "entity/chest/chest_left_marked")
            );
        } else if (type == ChestType.RIGHT) {
            return new SpriteId(
                Sheets.CHEST_SHEET,
                Identifier.fromNamespaceAndPath("shulkerverifier", "entity/chest/chest_right_marked")
            );
        } else {
            return new SpriteId(
                Sheets.CHEST_SHEET,
                Identifier.fromNamespaceAndPath("shulkerverifier", "entity/chest/chest_marked")
            );
        }
    }
}
