// Stand-in for Minecraft's ChestRenderState: what the chest renderer took from a chest for one frame.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.world.level.block.state.properties.ChestType;

public class ChestRenderState {
    public ChestType type = ChestType.SINGLE;
}
