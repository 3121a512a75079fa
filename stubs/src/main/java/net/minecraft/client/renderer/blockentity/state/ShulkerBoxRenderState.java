// Stand-in for Minecraft's ShulkerBoxRenderState: what the shulker box renderer took from a box for one frame.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;

public class ShulkerBoxRenderState {
    public DyeColor color;
    public Direction direction = Direction.UP;
}
