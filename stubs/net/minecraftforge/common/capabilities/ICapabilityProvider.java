// Stand-in for Forge's ICapabilityProvider: something capabilities can be looked up on.
package net.minecraftforge.common.capabilities;

import net.minecraft.core.Direction;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Forge's interface also has a one-argument getCapability that passes a null side; this stub
 * declares only the two-argument one.
 */
public interface ICapabilityProvider {
    <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side);
}
