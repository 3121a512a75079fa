// Stand-in for Litematica Printer's PrinterPlacementContext: where and with which item the printer places a block,
// as a right click on a neighbour's face, and the inventory slot holding that item.
package me.aleksilassila.litematica.printer.implementation;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class PrinterPlacementContext {
    public final int requiredItemSlot;
    private final Level level;
    private final BlockHitResult hitResult;
    private final ItemStack itemInHand;

    public PrinterPlacementContext(Level level, BlockHitResult hitResult, ItemStack itemInHand, int requiredItemSlot) {
        this.level = level;
        this.hitResult = hitResult;
        this.itemInHand = itemInHand;
        this.requiredItemSlot = requiredItemSlot;
    }

    public BlockHitResult getHitResult() {
        return hitResult;
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }

    // The position the block goes to: next to the clicked block, on the clicked face
    public BlockPos getClickedPos() {
        return hitResult.getBlockPos().relative(hitResult.getDirection());
    }

    public Direction getClickedFace() {
        return hitResult.getDirection();
    }

    public boolean canPlace() {
        return level.getBlockState(getClickedPos()).isAir();
    }
}
