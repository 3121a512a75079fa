// Stand-in for Minecraft's Items: the items of the stand-in game, registered by id.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = block(Blocks.AIR, 64);
    public static final Item STONE = block(Blocks.STONE, 64);
    public static final Item DIRT = block(Blocks.DIRT, 64);
    public static final Item COBBLESTONE = block(Blocks.COBBLESTONE, 64);
    public static final Item OAK_PLANKS = block(Blocks.OAK_PLANKS, 64);
    public static final Item GLASS = block(Blocks.GLASS, 64);
    public static final Item CHEST = block(Blocks.CHEST, 64);
    public static final Item TRAPPED_CHEST = block(Blocks.TRAPPED_CHEST, 64);
    public static final Item ENDER_CHEST = block(Blocks.ENDER_CHEST, 64);
    public static final Item SHULKER_BOX = block(Blocks.SHULKER_BOX, 1);
    public static final Item RED_SHULKER_BOX = block(Blocks.shulkerBox(DyeColor.RED), 1);
    public static final Item DIAMOND = register("diamond", new Item());
    public static final Item STICK = register("stick", new Item());
    public static final Item BUNDLE = register("bundle", new Item(1));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item(1));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new Item(1));
    public static final Item DIAMOND_HELMET = register("diamond_helmet", new Item(1));
    public static final Item BOW = register("bow", new BowItem());
    public static final Item SHEARS = register("shears", new ShearsItem());

    static {
        // Dyed shulker boxes other than red, iron tools and the tools below get registry entries
        // but no field, unlike Minecraft's Items, which has a field for each.
        for (DyeColor color : DyeColor.values()) {
            if (color != DyeColor.RED) {
                block(Blocks.shulkerBox(color), 1);
            }
        }
        for (String material : new String[] {"iron", "diamond"}) {
            for (String tool : new String[] {"sword", "axe", "pickaxe", "shovel", "hoe", "helmet", "chestplate", "leggings", "boots"}) {
                if (!BuiltInRegistries.ITEM.containsKey(Identifier.withDefaultNamespace(material + "_" + tool))) {
                    register(material + "_" + tool, new Item(1));
                }
            }
        }
        register("crossbow", new CrossbowItem());
        register("trident", new TridentItem());
        register("shield", new ShieldItem());
        register("fishing_rod", new FishingRodItem());
        register("flint_and_steel", new FlintAndSteelItem());
        register("brush", new BrushItem());
    }

    private Items() {
    }

    private static Item block(Block block, int maxStackSize) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, maxStackSize));
    }

    private static Item register(String name, Item item) {
        return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(name), item);
    }
}
