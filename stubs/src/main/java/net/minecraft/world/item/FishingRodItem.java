// Stand-in for Minecraft's FishingRodItem: a tool the swap never gives away.
package net.minecraft.world.item;

public class FishingRodItem extends Item {
    public FishingRodItem() {
        super(1);
    }
}
