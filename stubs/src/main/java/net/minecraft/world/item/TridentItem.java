// Stand-in for Minecraft's TridentItem: a tool the swap never gives away.
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem() {
        super(1);
    }
}
