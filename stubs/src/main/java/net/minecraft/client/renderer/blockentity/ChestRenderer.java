// Stand-in for Minecraft's ChestRenderer: takes a chest's render state, then submits the chest model with the
// sprite for its type.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.ChestRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ChestRenderer {
    public void extractRenderState(BlockEntity blockEntity, ChestRenderState state, float partialTick, Vec3 cameraPos, ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        BlockState blockState = blockEntity.getBlockState();
        // Only the chest type is taken; Minecraft's renderer also takes facing, lid openness and
        // the chest variant.
        state.type = blockState.getValue(ChestBlock.TYPE);
    }

    public void submit(ChestRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        SpriteId sprite = Sheets.chooseSprite(state.type);
        collector.submitModel(poseStack, sprite);
    }
}
