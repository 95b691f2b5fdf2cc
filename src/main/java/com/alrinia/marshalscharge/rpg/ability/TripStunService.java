/*
 * Routes trip control: Mob targets go through CrowdControlStunService, while other living entities
 * and slow-only targets get two mob effects instead. The tick, load and unload hooks forward only
 * for Mob instances, so the tracking kept by CrowdControlStunService covers mobs alone.
 */
package com.alrinia.marshalscharge.rpg.ability;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public final class TripStunService {
    private TripStunService() {}

    public static void apply(LivingEntity target, int durationTicks, boolean slowOnly) {
        if (durationTicks <= 0 || !target.m_6084_()) return;
        // Returns after delegating, so a tripped mob receives no mob effects here.
        if (!slowOnly && target instanceof Mob mob) {
            CrowdControlStunService.applyTrip(mob, durationTicks);
            return;
        }
        // Both effects last durationTicks, at amplifiers 4 and 2.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, durationTicks, 4, false, true, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, durationTicks, 2, false, true, true));
    }

    public static boolean isStunned(LivingEntity target) {
        return CrowdControlStunService.isTripActive(target);
    }

    public static void tick(LivingEntity target) {
        if (target instanceof Mob mob) {
            CrowdControlStunService.tick(mob);
        }
    }

    public static void onEntityLoaded(LivingEntity target) {
        if (target instanceof Mob mob) {
            CrowdControlStunService.onEntityLoaded(mob);
        }
    }

    public static void onEntityUnloaded(LivingEntity target) {
        if (target instanceof Mob mob) {
            CrowdControlStunService.onEntityUnloaded(mob);
        }
    }

    public static void resetTracking() {
        CrowdControlStunService.resetTracking();
    }
}
