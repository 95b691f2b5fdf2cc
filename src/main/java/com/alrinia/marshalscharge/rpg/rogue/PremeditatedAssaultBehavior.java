/*
 * Premeditated Assault activation. validate requires passive stealth without vanish, a held item
 * that the Epic Fight adapter accepts, and the ability not already armed. execute breaks vanish,
 * then arms through RoguePremeditatedAssaultService.
 */
package com.alrinia.marshalscharge.rpg.rogue;

import com.alrinia.marshalscharge.compat.epicfight.EpicFightCombatAdapter;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityBehavior;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityTarget;
import com.alrinia.marshalscharge.rpg.definition.RpgAbilityDefinition;

import net.minecraft.server.level.ServerPlayer;

public final class PremeditatedAssaultBehavior implements RpgAbilityBehavior {
    @Override
    public ActivationCheck validate(
            ServerPlayer player,
            RpgAbilityDefinition definition,
            RpgAbilityTarget target
    ) {
        // Stealth and vanish are checked separately, and a player who is stealthed while also
        // vanished is rejected.
        if (!RogueStealthService.isStealthed(player)
                || RogueVanishService.isVanished(player)) {
            return ActivationCheck.rejected("requires_passive_stealth");
        }
        if (!EpicFightCombatAdapter.supportsRogueAbility(player.m_21205_())) {
            return ActivationCheck.rejected("requires_rogue_weapon");
        }
        return RoguePremeditatedAssaultService.isArmed(player)
                ? ActivationCheck.rejected("already_armed")
                : ActivationCheck.allow();
    }

    @Override
    public void execute(ExecutionContext context) {
        RogueVanishService.breakVanish(context.player());
        // A false result from arm is taken to mean the validated state changed before execute, and
        // it is raised as an exception rather than ignored.
        if (!RoguePremeditatedAssaultService.arm(context.player())) {
            throw new IllegalStateException("Premeditated Assault validation became stale");
        }
    }
}
