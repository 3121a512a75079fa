// Stand-in for Minecraft's BowItem: a tool the swap never gives away.
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem() {
        super(1);
    }
}
