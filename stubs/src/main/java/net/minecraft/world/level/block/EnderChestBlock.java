// Stand-in for Minecraft's EnderChestBlock: a block the swap never gives away.
package net.minecraft.world.level.block;

/**
 * Has no facing or block entity here, unlike Minecraft's.
 */
public class EnderChestBlock extends Block {
}
