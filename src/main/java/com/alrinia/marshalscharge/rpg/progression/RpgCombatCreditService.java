/*
 * Decides which players share combat experience when an enemy is defeated. It first records the
 * killing player's engagement in the mob's encounter state, then checks every recorded
 * participant. A participant is admitted if present and in range and if they landed the final
 * blow, are marked as supporting, or dealt at least 5% of the mob's m_21233_ value. The killing
 * player is appended when missing but present. Each credit carries the level returned by
 * RpgMobScalingService.participantLevel.
 */
package com.alrinia.marshalscharge.rpg.progression;

import com.alrinia.marshalscharge.rpg.mob.MobEncounterState;
import com.alrinia.marshalscharge.rpg.mob.RpgMobScalingService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;

public final class RpgCombatCreditService {
    public static final double MINIMUM_DAMAGE_FRACTION = 0.05;
    public static final double MAXIMUM_DISTANCE = 64.0;

    private RpgCombatCreditService() {
    }

    public static List<CombatCredit> eligibleRecipients(LivingEntity defeated, ServerPlayer killingPlayer) {
        // Non-Enemy entities, levels with f_46443_ set, and entities with no server all yield no
        // recipients.
        if (!(defeated instanceof Enemy) || defeated.m_9236_().f_46443_
                || defeated.m_20194_() == null) {
            return List.of();
        }
        // The killer's engagement is saved before the participants are read, so the killer is
        // always among them even if no earlier damage was tracked.
        RpgMobScalingService.engage(defeated, killingPlayer);
        MobEncounterState state = MobEncounterState.load(defeated);
        state.recordEngagement(killingPlayer.m_20148_(), defeated.m_9236_().m_46467_());
        MobEncounterState.save(defeated, state);
        List<CombatCredit> recipients = new ArrayList<>();
        // Example: an m_21233_ value of 40 gives a threshold of 40 × 0.05 = 2.0 damage.
        double requiredDamage = defeated.m_21233_() * MINIMUM_DAMAGE_FRACTION;
        for (UUID playerId : state.participantIds()) {
            ServerPlayer player = defeated.m_20194_().m_6846_().m_11259_(playerId);
            // A participant that m_11259_ cannot find comes back null and fails eligiblePresence.
            if (!eligiblePresence(player, defeated)
                    || !qualifies(
                            playerId.equals(killingPlayer.m_20148_()),
                            state.damage(playerId),
                            requiredDamage,
                            state.supported(playerId))) {
                continue;
            }
            recipients.add(new CombatCredit(player, RpgMobScalingService.participantLevel(player)));
        }
        // The killer is appended only if not already admitted and present, which avoids a
        // duplicate credit.
        if (recipients.stream().noneMatch(recipient ->
                recipient.player().m_20148_().equals(killingPlayer.m_20148_()))
                && eligiblePresence(killingPlayer, defeated)) {
            recipients.add(new CombatCredit(killingPlayer, RpgMobScalingService.participantLevel(killingPlayer)));
        }
        return List.copyOf(recipients);
    }

    static boolean qualifies(
            boolean fatalBlow,
            double contributedDamage,
            double requiredDamage,
            boolean explicitSupport
    ) {
        // The 1.0e-6 tolerance lets floating-point totals such as 1.9999999 meet a 2.0 threshold.
        return fatalBlow || explicitSupport
                || contributedDamage + 1.0e-6 >= requiredDamage;
    }

    private static boolean eligiblePresence(ServerPlayer player, LivingEntity defeated) {
        return player != null
                && player.m_9236_() == defeated.m_9236_()
                && player.m_20280_(defeated) <= MAXIMUM_DISTANCE * MAXIMUM_DISTANCE
                && RpgMobScalingService.canReceiveRpgExperience(player);
    }

    public record CombatCredit(ServerPlayer player, int level) {
    }
}
