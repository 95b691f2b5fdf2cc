// Stand-in for Minecraft's PathNavigation: follows a path node by node; new paths run straight to the target.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

public class PathNavigation {
    private final Mob mob;
    private final Level level;
    private Path path;
    private double speedModifier;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /** moveTo(path, speed): follows the given path; false for a null or empty path. */
    public boolean m_26536_(Path path, double speedModifier) {
        if (path == null || path.m_77398_() == 0) {
            this.path = null;
            return false;
        }
        this.path = path;
        this.speedModifier = speedModifier;
        skipReachedNodes();
        return true;
    }

    /** moveTo(x, y, z, speed): false when no straight walkable line reaches the spot. */
    public boolean m_26519_(double x, double y, double z, double speedModifier) {
        return m_26536_(createPath(x, y, z, 1), speedModifier);
    }

    /**
     * createPath: a straight line of nodes from the mob's block to the target block at walking
     * height, stepping up or down one block. Null when the target is beyond the follow range or a
     * node has no footing or headroom.
     */
    public Path createPath(double x, double y, double z, int accuracy) {
        // The game returns the current path when it is unfinished and aims at the same target; a
        // new one is always built here.
        BlockPos start = mob.m_20183_();
        BlockPos target = BlockPos.m_274561_(x, y, z);
        double range = mob.m_21133_(Attributes.f_22277_) + 16.0D;
        double dx = target.m_123341_() - start.m_123341_();
        double dz = target.m_123343_() - start.m_123343_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal > range) {
            return null;
        }
        List<Node> nodes = new ArrayList<>();
        int steps = Math.max(1, (int) Math.ceil(horizontal));
        int currentY = start.m_123342_();
        for (int step = 0; step <= steps; step++) {
            int nodeX = (int) Math.floor(start.m_123341_() + 0.5D + dx * step / steps);
            int nodeZ = (int) Math.floor(start.m_123343_() + 0.5D + dz * step / steps);
            Integer standY = standingHeight(nodeX, currentY, nodeZ);
            if (standY == null) {
                return null;
            }
            currentY = standY;
            Node node = new Node(nodeX, currentY, nodeZ);
            if (nodes.isEmpty() || !samePosition(nodes.get(nodes.size() - 1), node)) {
                nodes.add(node);
            }
        }
        Node last = nodes.get(nodes.size() - 1);
        if (Math.abs(last.m_77288_().m_123342_() - target.m_123342_()) > Math.max(1, accuracy)
                && !mob.m_20068_()) {
            return null;
        }
        return new Path(nodes, target, true);
    }

    private static boolean samePosition(Node a, Node b) {
        return a.f_77271_ == b.f_77271_ && a.f_77272_ == b.f_77272_ && a.f_77273_ == b.f_77273_;
    }

    /** The feet height a walker can use at this column near {@code y}: same, one up or one down. */
    private Integer standingHeight(int x, int y, int z) {
        if (mob.m_20068_()) {
            return free(x, y, z) ? y : null;
        }
        for (int candidate : new int[] {y, y + 1, y - 1}) {
            if (free(x, candidate, z) && solid(x, candidate - 1, z)) {
                return candidate;
            }
        }
        return null;
    }

    private boolean free(int x, int y, int z) {
        int height = Math.max(1, (int) Math.ceil(mob.m_20206_()));
        for (int dy = 0; dy < height; dy++) {
            if (solid(x, y + dy, z)) {
                return false;
            }
        }
        return true;
    }

    private boolean solid(int x, int y, int z) {
        return !level.m_8055_(new BlockPos(x, y, z)).m_60795_();
    }

    /** isDone: no path, or its last node reached. */
    public boolean m_26571_() {
        return path == null || path.m_77392_();
    }

    /** stop */
    public void m_26573_() {
        path = null;
    }

    /** tick: aims the move control at the next node, advancing past reached ones. */
    public void tick() {
        if (m_26571_()) {
            return;
        }
        // The game's tick also watches for a mob that stops making progress and drops the path;
        // this stub never does.
        skipReachedNodes();
        if (m_26571_()) {
            path = null;
            return;
        }
        BlockPos next = path.m_77375_(path.m_77399_()).m_77288_();
        mob.m_21566_().m_6849_(next.m_123341_() + 0.5D, next.m_123342_(), next.m_123343_() + 0.5D, speedModifier);
    }

    private void skipReachedNodes() {
        // The game's reach is half the width for mobs wider than 0.75, else 0.75 minus half the
        // width; for a 0.6-wide mob that is 0.45 there, 0.35 here.
        double reach = Math.max(0.35D, mob.m_20205_() / 2.0D);
        while (path != null && !path.m_77392_()) {
            BlockPos next = path.m_77375_(path.m_77399_()).m_77288_();
            double dx = next.m_123341_() + 0.5D - mob.m_20185_();
            double dz = next.m_123343_() + 0.5D - mob.m_20189_();
            if (dx * dx + dz * dz < reach * reach && Math.abs(next.m_123342_() - mob.m_20186_()) < 1.0D) {
                path.m_77374_();
            } else {
                break;
            }
        }
    }
}
