// Stand-in for Minecraft's LevelChunk: a 16x16 column of a level, returned when a chunk is loaded.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

/**
 * Holds no block sections here, unlike Minecraft's chunks, which store the column's block states.
 */
public class LevelChunk {
    private final Level level;
    private final int chunkX;
    private final int chunkZ;

    public LevelChunk(Level level, int chunkX, int chunkZ) {
        this.level = level;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    @Override
    public String toString() {
        return "LevelChunk[" + chunkX + ", " + chunkZ + " in " + level + "]";
    }
}
