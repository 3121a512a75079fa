// Stand-in for Minecraft's Block: its properties, default state, item, and block entity when it has one.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    public static final int UPDATE_CLIENTS = 2;

    private final BlockState defaultState;

    public Block(Property<?>... properties) {
        Map<Property<?>, Comparable<?>> defaults = new LinkedHashMap<>();
        for (Property<?> property : properties) {
            defaults.put(property, property.getPossibleValues().get(0));
        }
        this.defaultState = new BlockState(this, defaults);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public Item asItem() {
        return Item.BY_BLOCK.getOrDefault(this, Items.AIR);
    }

    public boolean isAir() {
        return this == Blocks.AIR;
    }

    // The state placed against a clicked face by a player
    public BlockState getStateForPlacement(Level level, BlockPos pos, Player player, Direction clickedFace) {
        return defaultBlockState();
    }

    // Called after this block was placed or removed; neighbours that depend on it adjust here
    public void onPlace(Level level, BlockPos pos, BlockState state) {
    }

    public void onRemove(Level level, BlockPos pos, BlockState state) {
    }

    // Containers override this to keep their contents
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Minecraft declares this on EntityBlock, not on every Block.
        return null;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
