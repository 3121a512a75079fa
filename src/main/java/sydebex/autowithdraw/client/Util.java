/*
 * Searches a player's inventory for a shulker box item that holds a given item.
 * getShulkerWithStack walks the inventory slots in order and unpacks each shulker box through
 * ItemStackInventory. It then asks getSlotWithStack whether any slot of that box holds the item.
 */
package sydebex.autowithdraw.client;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ShulkerBoxBlock;

public final class Util {
    private Util() {
    }

    // The inventory slot of a shulker box item whose contents hold the stack's item, else -1
    public static int getShulkerWithStack(Inventory inventory, ItemStack stack) {
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack candidate = inventory.getItem(i);
            // Only items whose block is a ShulkerBoxBlock are opened. The first match by slot
            // index wins, so if boxes in slots 3 and 7 both hold stone, 3 is returned.
            if (candidate.getItem() instanceof BlockItem blockItem && blockItem.getBlock() instanceof ShulkerBoxBlock
                    && getSlotWithStack(ItemStackInventory.getInventoryFromShulker(candidate), stack) != -1) {
                return i;
            }
        }
        return -1;
    }

    // The slot holding the stack's item, else -1
    public static int getSlotWithStack(Container container, ItemStack stack) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack candidate = container.getItem(i);
            // Matches on item kind alone, so counts and components are ignored, and empty slots
            // are skipped.
            if (!candidate.isEmpty() && candidate.is(stack.getItem())) {
                return i;
            }
        }
        return -1;
    }
}
