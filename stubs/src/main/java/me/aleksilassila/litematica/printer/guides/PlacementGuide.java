// Stand-in for Litematica Printer's placement guide: places a missing schematic block by right-clicking a
// neighbouring block's face (or, with no neighbour, the face of the block below).
package me.aleksilassila.litematica.printer.guides;

import java.util.List;

import me.aleksilassila.litematica.printer.actions.Action;
import me.aleksilassila.litematica.printer.actions.InteractAction;
import me.aleksilassila.litematica.printer.actions.PrepareAction;
import me.aleksilassila.litematica.printer.implementation.PrinterPlacementContext;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class PlacementGuide extends Guide {
    private final Level level;
    private final BlockPos pos;
    private final BlockState target;

    public PlacementGuide(Level level, BlockPos pos, BlockState target) {
        this.level = level;
        this.pos = pos;
        this.target = target;
    }

    @Override
    protected List<ItemStack> getRequiredItems() {
        return List.of(new ItemStack(target.getBlock().asItem()));
    }

    @Override
    public List<Action> execute(LocalPlayer player) {
        BlockHitResult hit = new BlockHitResult(pos.relative(Direction.DOWN), Direction.UP);
        for (Direction side : Direction.values()) {
            if (!level.getBlockState(pos.relative(side)).isAir()) {
                hit = new BlockHitResult(pos.relative(side), side.getOpposite());
                break;
            }
        }
        PrinterPlacementContext context = new PrinterPlacementContext(level, hit, getRequiredItems().get(0), getRequiredItemSlot(player));
        return List.of(new PrepareAction(context), new InteractAction(context));
    }
}
