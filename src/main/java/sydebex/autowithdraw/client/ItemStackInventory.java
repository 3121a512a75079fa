package sydebex.autowithdraw.client;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

public final class ItemStackInventory {
    private static final int SHULKER_SLOTS = 27;

    private ItemStackInventory() {
    }

    // The slots stored in a shulker box item, as a container of their own
    public static Container getInventoryFromShulker(ItemStack shulker) {
        NonNullList<ItemStack> items = NonNullList.withSize(SHULKER_SLOTS, ItemStack.EMPTY);
        ItemContainerContents contents = shulker.get(DataComponents.CONTAINER);
        if (contents != null) {
            contents.copyInto(items);
        }
        return new Container() {
            @Override
            public int getContainerSize() {
                return items.size();
            }

            @Override
            public ItemStack getItem(int slot) {
                return items.get(slot);
            }

            @Override
            public void setItem(int slot, ItemStack stack) {
                items.set(slot, stack);
            }
        };
    }
}
