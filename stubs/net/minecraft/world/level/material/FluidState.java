// Stand-in for Minecraft's FluidState: the fluid (if any) filling a block position.
package net.minecraft.world.level.material;

/**
 * There is no amount or source flag here, unlike Minecraft's fluid states.
 */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState(null);

    private final String fluidId;

    /** A state of the named fluid, e.g. "minecraft:water"; null for no fluid. */
    public FluidState(String fluidId) {
        this.fluidId = fluidId;
    }

    public boolean m_76178_() {
        return fluidId == null;
    }

    @Override
    public String toString() {
        return fluidId == null ? "FluidState{empty}" : "FluidState{" + fluidId + "}";
    }
}
