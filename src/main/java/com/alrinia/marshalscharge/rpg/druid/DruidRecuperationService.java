/*
 * Provides two druid sustain effects: food exhaustion scaled by 0.90 while a server-side druid
 * holds a staff, and a heal of 10% of max health after a qualifying melee kill, which the death
 * event handler requests.
 */
package com.alrinia.marshalscharge.rpg.druid;

import com.alrinia.marshalscharge.rpg.ability.RpgAbilityTargetingService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Lowers exhaustion while a druid holds their staff and heals on qualifying melee kills. */
public final class DruidRecuperationService {
    static final float EXHAUSTION_MULTIPLIER = 0.90F;
    static final float KILL_HEAL_FRACTION = 0.10F;

    private DruidRecuperationService() {
    }

    public static float adjustedExhaustion(Player player, float exhaustion) {
        // NaN, infinite, zero and negative values pass through unchanged, so only real positive
        // costs shrink; for example 0.1 becomes 0.09.
        if (!Float.isFinite(exhaustion) || exhaustion <= 0F) return exhaustion;
        return player instanceof ServerPlayer && DruidClassService.holdsOwnedStaff(player)
                ? exhaustion * EXHAUSTION_MULTIPLIER
                : exhaustion;
    }

    public static boolean healEligibleKillingBlow(ServerPlayer attacker, LivingEntity defeated, DamageSource source) {
        // Uses the same melee filter as Cultivate and returns false without healing when the
        // attacker is already at full health.
        if (!DruidClassService.hasQualifyingTwoHandedStaff(attacker)
                || source.m_7639_() != attacker
                || source.m_7640_() != attacker
                || !source.m_276093_(DamageTypes.f_268464_)
                || !RpgAbilityTargetingService.isHostileCreature(attacker, defeated)
                || attacker.m_21223_() >= attacker.m_21233_()) return false;
        // The heal scales with max health, so a 20-health druid regains 2.
        attacker.m_5634_(attacker.m_21233_() * KILL_HEAL_FRACTION);
        return true;
    }
}
