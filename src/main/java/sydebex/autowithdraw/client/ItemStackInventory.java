/*
 * Turns the container data component of a shulker box item into a 27-slot SimpleContainer, so
 * callers can search the box's contents with ordinary Container methods.
 */
package sydebex.autowithdraw.client;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

public final class ItemStackInventory {
    private static final int SHULKER_SLOTS = 27;

    private ItemStackInventory() {
    }

    // The slots stored in a shulker box item, as a container of their own
    public static Container getInventoryFromShulker(ItemStack shulker) {
        SimpleContainer inventory = new SimpleContainer(SHULKER_SLOTS);
        // An item without this component gives back a container of 27 empty slots.
        ItemContainerContents contents = shulker.get(DataComponents.CONTAINER);
        if (contents != null) {
            contents.copyInto(inventory.getItems());
        }
        return inventory;
    }
}
