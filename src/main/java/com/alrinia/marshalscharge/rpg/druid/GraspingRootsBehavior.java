/*
 * Implements the Grasping Roots ability: validate rejects activation with no_roots_target when no
 * living entity is targeted, and execute passes each living target to GraspingRootsService with
 * this ability's duration.
 */
package com.alrinia.marshalscharge.rpg.druid;

import com.alrinia.marshalscharge.rpg.ability.RpgAbilityBehavior;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityTarget;
import com.alrinia.marshalscharge.rpg.definition.RpgAbilityDefinition;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/** Roots every living target of the ability for DURATION_TICKS. */
public final class GraspingRootsBehavior implements RpgAbilityBehavior {
    /**
     * Passed unchanged to GraspingRootsService.apply for every target.
     */
    public static final int DURATION_TICKS = 100;

    @Override
    public ActivationCheck validate(ServerPlayer player, RpgAbilityDefinition definition, RpgAbilityTarget target) {
        return eligible(target).isEmpty() ? ActivationCheck.rejected("no_roots_target") : ActivationCheck.allow();
    }

    @Override
    public void execute(ExecutionContext context) {
        eligible(context.target()).forEach(target -> GraspingRootsService.apply(target, DURATION_TICKS));
    }

    private static List<LivingEntity> eligible(RpgAbilityTarget target) {
        // Aliveness is rechecked on each call, so a target that dies between validate and execute
        // is skipped.
        return target.entities().stream().filter(LivingEntity::m_6084_).toList();
    }
}
