// Stand-in for Minecraft's BrushItem: a tool the swap never gives away.
package net.minecraft.world.item;

public class BrushItem extends Item {
    public BrushItem() {
        super(1);
    }
}
