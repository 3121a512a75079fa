// Stand-in for Minecraft's Blocks: the blocks of the stand-in game, registered by id.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;

public final class Blocks {
    public static final Block AIR = register("air", new Block());
    public static final Block STONE = register("stone", new Block());
    public static final Block DIRT = register("dirt", new Block());
    public static final Block COBBLESTONE = register("cobblestone", new Block());
    public static final Block OAK_PLANKS = register("oak_planks", new Block());
    public static final Block GLASS = register("glass", new Block());
    public static final Block CHEST = register("chest", new ChestBlock());
    public static final Block TRAPPED_CHEST = register("trapped_chest", new TrappedChestBlock());
    public static final Block ENDER_CHEST = register("ender_chest", new EnderChestBlock());
    public static final Block SHULKER_BOX = register("shulker_box", new ShulkerBoxBlock(null));
    private static final Block[] COLORED_SHULKER_BOXES = new Block[DyeColor.values().length];

    static {
        for (DyeColor color : DyeColor.values()) {
            COLORED_SHULKER_BOXES[color.ordinal()] = register(color.getSerializedName() + "_shulker_box", new ShulkerBoxBlock(color));
        }
    }

    private Blocks() {
    }

    public static Block shulkerBox(DyeColor color) {
        return color == null ? SHULKER_BOX : COLORED_SHULKER_BOXES[color.ordinal()];
    }

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(name), block);
    }
}
