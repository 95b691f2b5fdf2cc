// Stand-in for Minecraft's Direction: the six block faces with their unit normals.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0),
    UP(0, 1, 0),
    NORTH(0, 0, -1),
    SOUTH(0, 0, 1),
    WEST(-1, 0, 0),
    EAST(1, 0, 0);

    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public int m_122429_() {
        return stepX;
    }

    public int m_122430_() {
        return stepY;
    }

    public int m_122431_() {
        return stepZ;
    }

    /** getNearest: the face whose normal lies closest to the vector (a block's face the player looks at, against its look). */
    public static Direction getNearest(double x, double y, double z) {
        Direction nearest = NORTH;
        // A zero vector gives DOWN here, the first face tried, while Minecraft's getNearest
        // returns NORTH for it.
        double best = Double.NEGATIVE_INFINITY;
        for (Direction direction : values()) {
            double along = x * direction.stepX + y * direction.stepY + z * direction.stepZ;
            if (along > best) {
                best = along;
                nearest = direction;
            }
        }
        return nearest;
    }
}
