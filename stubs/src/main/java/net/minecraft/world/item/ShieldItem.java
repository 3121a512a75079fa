// Stand-in for Minecraft's ShieldItem: a tool the swap never gives away.
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem() {
        super(1);
    }
}
