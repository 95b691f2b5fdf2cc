package com.alrinia.marshalscharge.rpg.rogue;

import com.alrinia.marshalscharge.rpg.ability.CrowdControlStunService;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/**
 * Applies and reads the shared blinding primitive for Rogue abilities.
 */
public final class RogueBlindService {
    /**
     * Rogue Blind duration in ticks.
     */
    public static final int DURATION_TICKS = 80;

    private RogueBlindService() {
    }

    /**
     * Refreshes Blind and emits the bounded Rogue particle.
     */
    public static void apply(LivingEntity target) {
        // Blind state lives in the shared stun service; this class only fixes its length, 80 ticks
        // (4 seconds at 20 ticks per second).
        CrowdControlStunService.applyBlind(target, DURATION_TICKS);
        // Particles are emitted only on a server level; elsewhere only the Blind is applied.
        if (target.m_9236_() instanceof ServerLevel level) {
            // A fixed count of 18 keeps the effect bounded per application.
            level.m_8767_(
                    ParticleTypes.f_123762_,
                    target.m_20185_(),
                    target.m_20227_(0.75),
                    target.m_20189_(),
                    18,
                    0.4,
                    0.5,
                    0.4,
                    0.035);
        }
    }

    /**
     * Reports whether Blind is currently active on the target.
     */
    public static boolean isBlinded(LivingEntity target) {
        return CrowdControlStunService.isBlindActive(target);
    }
}
