// Stand-in for Minecraft's ShulkerBoxRenderer: takes a shulker box's render state, then submits the box model
// with the sprite for its colour.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.ShulkerBoxRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.phys.Vec3;

public class ShulkerBoxRenderer {
    public void extractRenderState(ShulkerBoxBlockEntity blockEntity, ShulkerBoxRenderState state, float partialTick, Vec3 cameraPos, ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        state.color = blockEntity.getColor();
        state.direction = blockEntity.getBlockState().getValue(ShulkerBoxBlock.FACING);
    }

    /**
     * Facing is stored but never turns the model, and lid progress is not taken; Minecraft's
     * renderer does both.
     */
    public void submit(ShulkerBoxRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        SpriteId sprite = Sheets.shulkerSprite(state.color);
        collector.submitModel(poseStack, sprite);
    }
}
