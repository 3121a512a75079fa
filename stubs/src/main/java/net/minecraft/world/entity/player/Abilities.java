// Stand-in for Minecraft's Abilities: instabuild is creative mode's building without using up items.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild;
}
