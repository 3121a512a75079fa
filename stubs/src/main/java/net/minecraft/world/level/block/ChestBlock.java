// Stand-in for Minecraft's ChestBlock: a chest facing a horizontal direction, single or half of a double chest.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.Property;

public class ChestBlock extends Block {
    public static final Property<Direction> FACING = new Property<>("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    public static final Property<ChestType> TYPE = new Property<>("type", ChestType.values());

    public ChestBlock() {
        super(FACING, TYPE);
    }

    // Faces the player and joins a single chest of the same kind and facing beside it:
    // LEFT when the partner is at facing.getClockWise(), RIGHT when it is counter-clockwise
    @Override
    public BlockState getStateForPlacement(Level level, BlockPos pos, Player player, Direction clickedFace) {
        // Ignores clickedFace and sneaking; in Minecraft a sneaking player gets no automatic join,
        // but may join the clicked chest by clicking its side.
        Direction facing = player.getDirection().getOpposite();
        BlockState state = defaultBlockState().setValue(FACING, facing);
        if (canJoin(level, pos.relative(facing.getClockWise()), facing)) {
            return state.setValue(TYPE, ChestType.LEFT);
        }
        if (canJoin(level, pos.relative(facing.getCounterClockWise()), facing)) {
            return state.setValue(TYPE, ChestType.RIGHT);
        }
        return state;
    }

    private boolean canJoin(Level level, BlockPos pos, Direction facing) {
        BlockState other = level.getBlockState(pos);
        return other.getBlock() == this && other.getValue(TYPE) == ChestType.SINGLE && other.getValue(FACING) == facing;
    }

    @Override
    public void onPlace(Level level, BlockPos pos, BlockState state) {
        BlockPos partner = partnerOf(pos, state);
        if (partner != null) {
            level.setBlock(partner, level.getBlockState(partner).setValue(TYPE, state.getValue(TYPE).getOpposite()), 3);
        }
    }

    // The other half of a broken double chest becomes a single chest
    @Override
    public void onRemove(Level level, BlockPos pos, BlockState state) {
        BlockPos partner = partnerOf(pos, state);
        if (partner != null && level.getBlockState(partner).getBlock() == this) {
            level.setBlock(partner, level.getBlockState(partner).setValue(TYPE, ChestType.SINGLE), 3);
        }
    }

    private static BlockPos partnerOf(BlockPos pos, BlockState state) {
        ChestType type = state.getValue(TYPE);
        if (type == ChestType.SINGLE) {
            return null;
        }
        Direction facing = state.getValue(FACING);
        return pos.relative(type == ChestType.LEFT ? facing.getClockWise() : facing.getCounterClockWise());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChestBlockEntity(pos, state);
    }
}
