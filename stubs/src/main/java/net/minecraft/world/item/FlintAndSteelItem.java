// Stand-in for Minecraft's FlintAndSteelItem: a tool the swap never gives away.
package net.minecraft.world.item;

public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem() {
        super(1);
    }
}
