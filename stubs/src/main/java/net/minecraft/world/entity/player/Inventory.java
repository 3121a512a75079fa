// Stand-in for Minecraft's Inventory: 36 main slots (0-8 the hotbar), 4 armour slots and the offhand.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    public static final int INVENTORY_SIZE = 36;
    private int selected;

    public Inventory() {
        super(INVENTORY_SIZE + 5);
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        this.selected = slot;
    }

    public ItemStack getSelectedItem() {
        return getItem(selected);
    }

    public int getFreeSlot() {
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (getItem(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    // Fills matching stacks first, then free slots; whatever does not fit stays in the stack
    public boolean add(ItemStack stack) {
        // Tops up slots in order from 0; Minecraft's Inventory.add tries the selected slot and the
        // offhand before the rest.
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            ItemStack target = getItem(i);
            if (!target.isEmpty() && ItemStack.isSameItemSameComponents(target, stack)) {
                int moved = Math.min(stack.getCount(), target.getMaxStackSize() - target.getCount());
                target.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int slot = getFreeSlot(); slot != -1 && !stack.isEmpty(); slot = getFreeSlot()) {
            setItem(slot, stack.split(stack.getMaxStackSize()));
        }
        return stack.isEmpty();
    }
}
