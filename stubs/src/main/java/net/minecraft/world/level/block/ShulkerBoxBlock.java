// Stand-in for Minecraft's ShulkerBoxBlock: a shulker box of one colour (or uncoloured), facing any direction.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class ShulkerBoxBlock extends Block {
    public static final Property<Direction> FACING = new Property<>("facing", Direction.UP, Direction.DOWN, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    private final DyeColor color;

    public ShulkerBoxBlock(DyeColor color) {
        super(FACING);
        this.color = color;
    }

    public DyeColor getColor() {
        return color;
    }

    // Opens towards the clicked face
    @Override
    public BlockState getStateForPlacement(Level level, BlockPos pos, Player player, Direction clickedFace) {
        return defaultBlockState().setValue(FACING, clickedFace);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ShulkerBoxBlockEntity(pos, state);
    }
}
