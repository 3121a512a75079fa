// Stand-in for Minecraft's BlockItem: an item that places its block.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, int maxStackSize) {
        super(maxStackSize);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() {
        return block;
    }

    // Places the block next to the clicked face, if that spot is free, and uses up one item
    public boolean place(Level level, Player player, ItemStack stack, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos().relative(hit.getDirection());
        // Only air is free here; Minecraft also places into replaceable blocks.
        if (!level.getBlockState(pos).isAir()) {
            return false;
        }
        BlockState state = block.getStateForPlacement(level, pos, player, hit.getDirection());
        level.setBlock(pos, state, 3);
        block.onPlace(level, pos, state);
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        return true;
    }
}
