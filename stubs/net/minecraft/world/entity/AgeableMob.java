// Stand-in for Minecraft's AgeableMob: a mob with offspring.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * No age or baby handling, unlike the game's AgeableMob.
 */
public abstract class AgeableMob extends PathfinderMob {
    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    /** getBreedOffspring: the child of this and {@code otherParent}, or null if it cannot breed. */
    public abstract AgeableMob m_142606_(ServerLevel level, AgeableMob otherParent);
}
