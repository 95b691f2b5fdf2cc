/*
 * Backstab ability. validate requires a held item that the Epic Fight adapter accepts for rogue
 * abilities, a primary target that passes m_6084_, shares the player's m_9236_ and counts as
 * hostile, and a player positioned behind that target. executeChecked hands the strike to
 * BackstabDamageService. Only when that reports confirmed damage does it break vanish and stealth
 * and call m_21011_ for the main hand. execute runs executeChecked and drops its result.
 */
package com.alrinia.marshalscharge.rpg.rogue;

import com.alrinia.marshalscharge.compat.epicfight.EpicFightCombatAdapter;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityBehavior;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityTarget;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityTargetingService;
import com.alrinia.marshalscharge.rpg.definition.RpgAbilityDefinition;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;

public final class BackstabBehavior implements RpgAbilityBehavior {
    @Override
    public ActivationCheck validate(
            ServerPlayer player,
            RpgAbilityDefinition definition,
            RpgAbilityTarget target
    ) {
        if (!EpicFightCombatAdapter.supportsRogueAbility(player.m_21205_())) {
            return ActivationCheck.rejected("requires_rogue_weapon");
        }

        LivingEntity victim = target.primaryEntity().orElse(null);
        if (victim == null
                || !victim.m_6084_()
                || victim.m_9236_() != player.m_9236_()
                || !RpgAbilityTargetingService.isHostileCreature(player, victim)) {
            return ActivationCheck.rejected("invalid_backstab_target");
        }

        return RogueCombatService.isBehindTarget(player, victim)
                ? ActivationCheck.allow()
                : ActivationCheck.rejected("requires_rear_arc");
    }

    @Override
    public void execute(ExecutionContext context) {
        executeChecked(context);
    }

    @Override
    public ExecutionResult executeChecked(ExecutionContext context) {
        // Relies on validate having found a primary entity; without one, orElseThrow throws
        // NoSuchElementException.
        LivingEntity target = context.target().primaryEntity().orElseThrow();
        // A rejected strike leaves vanish and stealth intact.
        if (!BackstabDamageService.attack(context.player(), target)) {
            return ExecutionResult.rejected("damage_rejected");
        }
        RogueVanishService.breakVanish(context.player());
        RogueStealthService.breakStealth(context.player());
        context.player().m_21011_(InteractionHand.MAIN_HAND, true);
        return ExecutionResult.success();
    }
}
