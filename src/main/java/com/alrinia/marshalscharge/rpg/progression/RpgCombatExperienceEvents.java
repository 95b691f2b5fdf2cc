/*
 * Awards RPG combat experience when an enemy killed by a server player drops vanilla experience.
 * The dropped amount is multiplied by VANILLA_XP_MULTIPLIER, then each recipient's share comes
 * from RpgMobExperienceMath.personalAward. That share uses the recipient count, the mob's level
 * and the recipient's level. Paid flags in the mob's encounter state stop a recipient from being
 * paid twice. AWARDED_TAG closes the mob off once every payout in one pass succeeds.
 */
package com.alrinia.marshalscharge.rpg.progression;

import com.alrinia.marshalscharge.rpg.mob.MobEncounterState;
import com.alrinia.marshalscharge.rpg.mob.RpgMobExperienceMath;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RpgCombatExperienceEvents {
    public static final int VANILLA_XP_MULTIPLIER = 5;
    private static final String AWARDED_TAG = "marshals_charge:combat_xp_awarded";

    private RpgCombatExperienceEvents() {
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onExperienceDrop(LivingExperienceDropEvent event) {
        if (!(event.getAttackingPlayer() instanceof ServerPlayer killingPlayer)
                || !(event.getEntity() instanceof Enemy)
                || event.getDroppedExperience() <= 0
                || event.getEntity().getPersistentData().m_128471_(AWARDED_TAG)) {
            return;
        }
        List<RpgCombatCreditService.CombatCredit> recipients =
                RpgCombatCreditService.eligibleRecipients(event.getEntity(), killingPlayer);
        // The state is loaded after eligibleRecipients because that call saves the killer's
        // engagement into it.
        MobEncounterState state = MobEncounterState.load(event.getEntity());
        if (recipients.isEmpty()) {
            return;
        }
        long baseAward = calculateAward(event.getDroppedExperience());
        boolean allSucceeded = true;
        for (RpgCombatCreditService.CombatCredit recipient : recipients) {
            // Players who were already paid are skipped, so a repeated event pays only the rest.
            if (state.paid(recipient.player().m_20148_())) {
                continue;
            }
            long personalAward = RpgMobExperienceMath.personalAward(
                    baseAward,
                    recipients.size(),
                    state.level(),
                    recipient.level());
            // The paid flag is set and saved before awarding, so the mob's saved state already
            // shows the payout while it runs.
            state.setPaid(recipient.player().m_20148_(), true);
            MobEncounterState.save(event.getEntity(), state);
            try {
                if (RpgExperienceService.award(recipient.player(), personalAward, RpgExperienceSources.COMBAT)
                        .isEmpty()) {
                    // A failed award is reset in memory and saved by the final save, which lets a
                    // later event retry it.
                    state.setPaid(recipient.player().m_20148_(), false);
                    allSucceeded = false;
                }
            } catch (RuntimeException exception) {
                // On an exception the flag is reset and saved immediately, because the rethrow
                // skips the final save.
                state.setPaid(recipient.player().m_20148_(), false);
                MobEncounterState.save(event.getEntity(), state);
                throw exception;
            }
        }
        MobEncounterState.save(event.getEntity(), state);
        if (allSucceeded) {
            // If any payout failed, the tag stays unset, and unpaid recipients can be paid on a
            // later drop event for this entity.
            event.getEntity().getPersistentData().m_128379_(AWARDED_TAG, true);
        }
    }

    static long calculateAward(int droppedVanillaExperience) {
        if (droppedVanillaExperience <= 0) {
            return 0L;
        }
        // Widening to long before multiplying avoids int overflow; for example, 7 dropped becomes
        // 35.
        return droppedVanillaExperience * (long) VANILLA_XP_MULTIPLIER;
    }
}
