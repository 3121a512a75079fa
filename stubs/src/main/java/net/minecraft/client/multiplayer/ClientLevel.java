// Stand-in for Minecraft's ClientLevel: the client's view of the server level the local player is in;
// chunks within 8 chunks of the local player are loaded.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;

public class ClientLevel extends Level {
    private final ServerLevel shown;
    private final ChunkSource chunkSource = new ChunkSource() {
        @Override
        public boolean hasChunk(int chunkX, int chunkZ) {
            Minecraft client = Minecraft.getInstance();
            return client.player != null && ServerLevel.isNear(client.player, chunkX, chunkZ);
        }
    };

    public ClientLevel(ServerLevel shown) {
        super(shown.dimension());
        this.shown = shown;
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    @Override
    public long getGameTime() {
        return shown.getGameTime();
    }

    @Override
    public ChunkSource getChunkSource() {
        return chunkSource;
    }

    /**
     * Block states, block entities and game time are read from the server level on each call, with
     * none of the packet syncing that Minecraft's client level relies on.
     */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        return shown.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return shown.getBlockEntity(pos);
    }

    @Override
    public java.util.Map<BlockPos, BlockEntity> getBlockEntities() {
        return shown.getBlockEntities();
    }
}
