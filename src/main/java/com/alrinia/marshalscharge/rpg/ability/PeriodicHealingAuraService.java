/*
 * Heals an entity at fixed intervals for as long as refresh keeps being called for an ability.
 * Each entity and ability pair has a clock that stores the level, the last refresh tick and the
 * next heal tick. The map is a WeakHashMap keyed by the entity, so entries do not hold otherwise
 * unreferenced entities. A gap longer than lingerTicks, a level change or a tick earlier than the
 * last refresh restarts the clock, so the first heal comes a full interval after joining.
 */
package com.alrinia.marshalscharge.rpg.ability;

import com.alrinia.marshalscharge.rpg.definition.RpgAbilityDefinition;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public final class PeriodicHealingAuraService {
    private static final Map<LivingEntity, Map<ResourceLocation, HealingClock>> ACTIVE = new WeakHashMap<>();

    private PeriodicHealingAuraService() {
    }

    public static void refresh(
            LivingEntity target,
            ResourceLocation abilityId,
            RpgAbilityDefinition.PeriodicHealing healing,
            long now) {
        if (!target.m_6084_()) {
            ACTIVE.remove(target);
            return;
        }

        Map<ResourceLocation, HealingClock> clocks = ACTIVE.computeIfAbsent(target, ignored -> new HashMap<>());
        HealingClock clock = clocks.get(abilityId);
        // With interval 40 and linger 10, a refresh at 100 sets the next heal to 140 and later
        // refreshes heal at 140, then 180. If refreshes stop at 120 and resume at 135, the gap of
        // 15 exceeds 10, so the clock restarts with the next heal at 175.
        boolean rejoined = clock == null
                || clock.level() != target.m_9236_()
                || now < clock.lastRefreshTick()
                || now - clock.lastRefreshTick() > healing.lingerTicks();
        if (rejoined) {
            clocks.put(abilityId, new HealingClock(target.m_9236_(), now, now + healing.intervalTicks()));
            return;
        }

        if (now < clock.nextHealTick()) {
            // Only lastRefreshTick moves; the pending heal tick is carried forward.
            clocks.put(abilityId, new HealingClock(target.m_9236_(), now, clock.nextHealTick()));
            return;
        }

        // The clock advances even at full health, so heals cannot bank up.
        if (target.m_21223_() < target.m_21233_()) {
            target.m_5634_((float) healing.amount());
        }
        clocks.put(abilityId, new HealingClock(target.m_9236_(), now, now + healing.intervalTicks()));
    }

    static void clearForTests() {
        ACTIVE.clear();
    }

    private record HealingClock(Level level, long lastRefreshTick, long nextHealTick) {
    }
}
