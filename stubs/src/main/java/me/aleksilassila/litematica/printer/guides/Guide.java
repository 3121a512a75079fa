// Stand-in for Litematica Printer's Guide: what the printer must do at one schematic position, the items it needs,
// and the actions that do it.
package me.aleksilassila.litematica.printer.guides;

import java.util.List;

import me.aleksilassila.litematica.printer.actions.Action;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public abstract class Guide {
    public boolean canExecute(LocalPlayer player) {
        return playerHasRightItem(player);
    }

    protected boolean playerHasRightItem(LocalPlayer player) {
        return getRequiredItemSlot(player) != -1;
    }

    // The first main inventory slot holding one of the required items, or -1
    protected int getRequiredItemSlot(LocalPlayer player) {
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
            for (ItemStack required : getRequiredItems()) {
                if (!inventory.getItem(slot).isEmpty() && ItemStack.isSameItemSameComponents(inventory.getItem(slot), required)) {
                    return slot;
                }
            }
        }
        return -1;
    }

    protected abstract List<ItemStack> getRequiredItems();

    public abstract List<Action> execute(LocalPlayer player);
}
