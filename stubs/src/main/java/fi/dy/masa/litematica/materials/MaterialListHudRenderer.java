// Stand-in for Litematica's MaterialListHudRenderer: remembers the item of the schematic block under the crosshair
// while "Highlight block in inventory" is on.
package fi.dy.masa.litematica.materials;

import fi.dy.masa.litematica.config.Configs;
import fi.dy.masa.litematica.world.SchematicWorldHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

public class MaterialListHudRenderer {
    private static ItemStack lastLookedAtBlocksItem = ItemStack.EMPTY;

    // Runs once a client tick, after the END_CLIENT_TICK listeners
    public static void tick(Minecraft client) {
        BlockHitResult hit = client.hitResult;
        if (!Configs.Generic.HIGHLIGHT_BLOCK_IN_INV.getBooleanValue() || hit == null) {
            lastLookedAtBlocksItem = ItemStack.EMPTY;
            return;
        }
        lastLookedAtBlocksItem = new ItemStack(SchematicWorldHandler.getSchematicWorld().getBlockState(hit.getBlockPos()).getBlock().asItem());
    }
}
