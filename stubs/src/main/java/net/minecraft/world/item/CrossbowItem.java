// Stand-in for Minecraft's CrossbowItem: a tool the swap never gives away.
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    public CrossbowItem() {
        super(1);
    }
}
