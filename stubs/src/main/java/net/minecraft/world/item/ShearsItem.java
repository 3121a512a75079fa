// Stand-in for Minecraft's ShearsItem: a tool the swap never gives away.
package net.minecraft.world.item;

public class ShearsItem extends Item {
    public ShearsItem() {
        super(1);
    }
}
