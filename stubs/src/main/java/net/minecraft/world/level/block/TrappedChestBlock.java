// Stand-in for Minecraft's TrappedChestBlock: a chest the mod never marks.
package net.minecraft.world.level.block;

public class TrappedChestBlock extends ChestBlock {
}
