// Stand-in for Minecraft's BuiltInRegistries: the block and item registries (air when an id is unknown).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>("block", Identifier.withDefaultNamespace("air"));
    public static final Registry<Item> ITEM = new Registry<>("item", Identifier.withDefaultNamespace("air"));

    static {
        // Fill both registries before anyone reads them (a no-op while they are being filled)
        try {
            Class.forName(Blocks.class.getName());
            Class.forName(Items.class.getName());
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private BuiltInRegistries() {
    }
}
