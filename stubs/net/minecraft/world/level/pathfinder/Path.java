// Stand-in for Minecraft's Path: the nodes a mob walks, the index of the next one, and its target.
package net.minecraft.world.level.pathfinder;

import java.util.List;

import net.minecraft.core.BlockPos;

public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    /**
     * Only toString reads this here; Minecraft exposes it through canReach.
     */
    private final boolean reached;
    private int nextNodeIndex;

    /** {@code reached}: whether the last node gets to the target. */
    public Path(List<Node> nodes, BlockPos target, boolean reached) {
        this.nodes = List.copyOf(nodes);
        this.target = target;
        this.reached = reached;
    }

    /** getNodeCount */
    public int m_77398_() {
        return nodes.size();
    }

    /** getNode */
    public Node m_77375_(int index) {
        return nodes.get(index);
    }

    /** getNextNodeIndex */
    public int m_77399_() {
        return nextNodeIndex;
    }

    /** advance */
    public void m_77374_() {
        nextNodeIndex++;
    }

    /** isDone: every node has been passed. */
    public boolean m_77392_() {
        return nextNodeIndex >= nodes.size();
    }

    @Override
    public String toString() {
        return "Path{" + nodes.size() + " nodes to " + target + (reached ? "" : " (partial)") + "}";
    }
}
