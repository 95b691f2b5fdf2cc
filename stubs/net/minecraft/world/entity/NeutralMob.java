// Stand-in for Minecraft's NeutralMob: a mob that turns angry at whoever provokes it.
package net.minecraft.world.entity;

import java.util.UUID;

public interface NeutralMob {
    /** getRemainingPersistentAngerTime */
    int remainingAngerTime();

    /** setRemainingPersistentAngerTime */
    void m_7870_(int ticks);

    /** getPersistentAngerTarget */
    UUID angerTarget();

    /** setPersistentAngerTarget */
    void m_6925_(UUID target);

    /** isAngryAt: the entity is the remembered anger target and may be attacked. */
    default boolean m_21674_(LivingEntity entity) {
        // Anger at all players is not handled here, unlike Minecraft's universal anger rule.
        if (!(this instanceof LivingEntity self) || !self.m_6779_(entity)) {
            return false;
        }
        return remainingAngerTime() > 0 && entity.m_20148_().equals(angerTarget());
    }
}
