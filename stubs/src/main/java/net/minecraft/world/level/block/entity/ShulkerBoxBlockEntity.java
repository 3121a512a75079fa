// Stand-in for Minecraft's ShulkerBoxBlockEntity: the 27 slots of a shulker box, and its colour.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.state.BlockState;

public class ShulkerBoxBlockEntity extends BaseContainerBlockEntity {
    public ShulkerBoxBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public DyeColor getColor() {
        return ((ShulkerBoxBlock) getBlockState().getBlock()).getColor();
    }
}
