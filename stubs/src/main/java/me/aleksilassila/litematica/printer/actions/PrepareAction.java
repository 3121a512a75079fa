// Stand-in for Litematica Printer's PrepareAction: swaps the required item from its inventory slot into the selected
// hotbar slot.
package me.aleksilassila.litematica.printer.actions;

import me.aleksilassila.litematica.printer.implementation.PrinterPlacementContext;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class PrepareAction extends Action {
    public final PrinterPlacementContext context;

    public PrepareAction(PrinterPlacementContext context) {
        this.context = context;
    }

    @Override
    public void send(Minecraft client, LocalPlayer player) {
        Inventory inventory = player.getInventory();
        int slot = context.requiredItemSlot;
        int selected = inventory.getSelectedSlot();
        if (slot < 0 || slot == selected || !ItemStack.isSameItemSameComponents(inventory.getItem(slot), context.getItemInHand())) {
            return;
        }
        ItemStack held = inventory.getItem(selected);
        inventory.setItem(selected, inventory.getItem(slot));
        inventory.setItem(slot, held);
    }
}
