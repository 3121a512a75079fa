// Stand-in for Minecraft's ChunkSource: which chunks of a level are loaded.
package net.minecraft.world.level.chunk;

public abstract class ChunkSource {
    public abstract boolean hasChunk(int chunkX, int chunkZ);
}
