// Stand-in for Litematica's WorldSchematic: the level that holds the placed schematic's blocks.
package fi.dy.masa.litematica.world;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;

public class WorldSchematic extends Level {
    // Positions holding a schematic block, in the order they were set
    private final Set<BlockPos> positions = new LinkedHashSet<>();
    private final ChunkSource chunkSource = new ChunkSource() {
        @Override
        public boolean hasChunk(int chunkX, int chunkZ) {
            return true;
        }
    };

    public WorldSchematic() {
        super(OVERWORLD);
    }

    public Set<BlockPos> getPositions() {
        return positions;
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (state.isAir()) {
            positions.remove(pos);
        } else {
            positions.add(pos);
        }
        return super.setBlock(pos, state, flags);
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    @Override
    public long getGameTime() {
        Minecraft client = Minecraft.getInstance();
        return client != null && client.level != null ? client.level.getGameTime() : 0L;
    }

    @Override
    public ChunkSource getChunkSource() {
        return chunkSource;
    }
}
