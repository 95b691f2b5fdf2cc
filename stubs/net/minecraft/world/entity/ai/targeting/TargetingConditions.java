// Stand-in for Minecraft's TargetingConditions: which entities an attacker may pick as targets.
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class TargetingConditions {
    private Predicate<LivingEntity> selector;

    private TargetingConditions() {
    }

    /** forCombat: the attacker must be able to attack the target, not be allied with it and see it. */
    public static TargetingConditions m_148352_() {
        return new TargetingConditions();
    }

    /** selector: an extra test on the candidate. */
    public TargetingConditions m_26888_(Predicate<LivingEntity> selector) {
        this.selector = selector;
        return this;
    }

    /** test(attacker, target); {@code attacker} may be null (then the target only must be attackable). */
    public boolean m_26885_(LivingEntity attacker, LivingEntity target) {
        if (attacker == target || !target.m_6084_()) {
            return false;
        }
        if (selector != null && !selector.test(target)) {
            return false;
        }
        if (attacker == null) {
            // With no attacker, this stub checks only canBeSeenAsEnemy, while Minecraft's combat
            // conditions also reject every target on Peaceful difficulty.
            return target.canBeSeenAsEnemy();
        }
        if (!attacker.m_6779_(target) || attacker.m_7307_(target)) {
            return false;
        }
        return !(attacker instanceof Mob mob) || mob.m_21574_().m_148306_(target);
    }
}
