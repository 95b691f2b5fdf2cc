/*
 * Turns one activation result into a single translatable message and shows it to the player. The
 * ability's display-name key is looked up first, with a generic unknown-ability key when the id
 * has no definition. The switch on the result's status then picks the message key and its
 * arguments.
 */
package com.alrinia.marshalscharge.rpg.ability;

import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Converts server-authoritative ability outcomes into action-bar localization keys.
 */
public final class RpgAbilityFeedbackService {
    private RpgAbilityFeedbackService() {}

    public static void send(
            ServerPlayer player,
            RpgAbilityService.ActivationResult result
    ) {
        Component ability = RpgDefinitionRegistry.instance()
                .findAbility(result.abilityId())
                .map(definition -> Component.m_237115_(definition.display().nameKey()))
                .orElse(Component.m_237115_("message.marshals_charge.ability.unknown"));

        Component message = switch (result.status()) {
            case ACTIVATED -> Component.m_237110_(
                    "message.marshals_charge.ability.activated",
                    ability
            );
            case CAST_STARTED -> Component.m_237110_(
                    "message.marshals_charge.ability.cast_started",
                    ability
            );
            case DEACTIVATED -> Component.m_237110_(
                    "message.marshals_charge.ability.deactivated",
                    ability
            );
            // Turns the remaining ticks into whole seconds, rounding up at 20 ticks per second.
            // For example, 21 ticks gives 40 / 20 = 2, 20 ticks gives 1, and 0 ticks is raised to
            // 1 by the max.
            case ON_COOLDOWN -> Component.m_237110_(
                    "message.marshals_charge.ability.cooldown",
                    ability,
                    Math.max(1, (result.cooldownRemainingTicks() + 19) / 20)
            );
            // The resource argument falls back in steps. A null id uses the unknown-resource key,
            // and an id with no resource definition is shown as its raw id text. The available and
            // then required amounts follow as arguments.
            case INSUFFICIENT_RESOURCE -> Component.m_237110_(
                    "message.marshals_charge.ability.insufficient_resource",
                    result.resourceId() == null
                            ? Component.m_237115_("message.marshals_charge.ability.unknown_resource")
                            : RpgDefinitionRegistry.instance().findResource(result.resourceId())
                            .map(resource -> Component.m_237115_(resource.display().nameKey()))
                            .orElse(Component.m_237113_(result.resourceId().toString())),
                    result.availableAmount(),
                    result.requiredAmount()
            );
            case INVALID_TARGET -> Component.m_237110_(
                    "message.marshals_charge.ability.invalid_target",
                    ability
            );
            // Known reason strings map to their own keys, which carry no ability argument, so a
            // reason must match exactly to be picked up. Any other reason, including the empty one
            // that rejected() stores for null, falls through to the generic rejected message that
            // names the ability.
            case BEHAVIOR_REJECTED -> "requires_trip_weapon".equals(result.reason())
                    ? Component.m_237115_("message.marshals_charge.ability.trip_weapon_required")
                    : "requires_rogue_weapon".equals(result.reason())
                    ? Component.m_237115_("message.marshals_charge.ability.rogue_weapon_required")
                    : "requires_rear_arc".equals(result.reason())
                    ? Component.m_237115_("message.marshals_charge.ability.backstab_rear_required")
                    : "requires_low_health".equals(result.reason())
                    ? Component.m_237115_("message.marshals_charge.ability.desperate_fury_health")
                    : "no_injured_recipient".equals(result.reason())
                    ? Component.m_237115_("message.marshals_charge.ability.no_injured_recipient")
                    : "no_roots_target".equals(result.reason())
                    ? Component.m_237115_("message.marshals_charge.ability.no_roots_target")
                    : "no_purifying_bloom_recipient".equals(result.reason())
                    ? Component.m_237115_("message.marshals_charge.ability.no_purifying_bloom_recipient")
                    : "growth_already_full".equals(result.reason())
                    ? Component.m_237115_("message.marshals_charge.ability.growth_already_full")
                    : Component.m_237110_(
                    "message.marshals_charge.ability.rejected",
                    ability
            );
            // An empty slot has no ability to name, so this message takes no arguments.
            case EMPTY_SLOT -> Component.m_237115_("message.marshals_charge.ability.empty_slot");
            case BEHAVIOR_UNAVAILABLE -> Component.m_237110_(
                    "message.marshals_charge.ability.not_implemented",
                    ability
            );
            // Covers every status not listed above, with the ability name as its only argument.
            default -> Component.m_237110_(
                    "message.marshals_charge.ability.unavailable",
                    ability
            );
        };

        player.m_5661_(message, true);
    }
}
