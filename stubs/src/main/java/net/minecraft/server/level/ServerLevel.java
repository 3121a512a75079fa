// Stand-in for Minecraft's ServerLevel: a dimension on the server; chunks within 8 chunks of a player in it are loaded.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkSource;

public class ServerLevel extends Level {
    public static final int VIEW_DISTANCE = 8;
    private final MinecraftServer server;
    private final ChunkSource chunkSource = new ChunkSource() {
        @Override
        public boolean hasChunk(int chunkX, int chunkZ) {
            return players().stream().anyMatch(player -> isNear(player, chunkX, chunkZ));
        }
    };

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    public static boolean isNear(net.minecraft.world.entity.player.Player player, int chunkX, int chunkZ) {
        return Math.abs(((int) Math.floor(player.getX()) >> 4) - chunkX) <= VIEW_DISTANCE
                && Math.abs(((int) Math.floor(player.getZ()) >> 4) - chunkZ) <= VIEW_DISTANCE;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(player -> player.level() == this).toList();
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    @Override
    public long getGameTime() {
        // Game time is the server's tick count here, shared by both levels; Minecraft keeps game
        // time in the saved level data.
        return server.getTickCount();
    }

    @Override
    public ChunkSource getChunkSource() {
        return chunkSource;
    }
}
