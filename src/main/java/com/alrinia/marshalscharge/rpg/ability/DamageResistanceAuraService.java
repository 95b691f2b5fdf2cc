/*
 * Keeps, for each entity, a set of damage reductions keyed by source modifierId, each with a
 * fraction and an expiry tick. Only the strongest unexpired fraction scales a LivingDamageEvent. A
 * source must call refresh repeatedly, and its entry lapses lingerTicks after the last call.
 * reduction prunes expired entries as it reads them, and tick runs that pruning even when no
 * damage arrives.
 */
package com.alrinia.marshalscharge.rpg.ability;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;

public final class DamageResistanceAuraService {
    /**
     * The outer key is the target's UUID and the inner key is modifierId; refreshing the same id
     * overwrites its fraction and expiry.
     */
    private static final Map<UUID, Map<UUID, ActiveReduction>> ACTIVE = new HashMap<>();

    private DamageResistanceAuraService() {
    }

    public static void refresh(LivingEntity target, UUID modifierId, double fraction, int lingerTicks, long now) {
        if (!target.m_6084_()) {
            return;
        }
        ACTIVE.computeIfAbsent(target.m_20148_(), ignored -> new HashMap<>())
                .put(modifierId, new ActiveReduction(fraction, now + lingerTicks));
    }

    public static void apply(LivingDamageEvent event) {
        LivingEntity target = event.getEntity();
        // Non-positive amounts and sources in the DamageTypeTags.f_268437_ tag pass through
        // unchanged.
        if (event.getAmount() <= 0.0F || event.getSource().m_269533_(DamageTypeTags.f_268437_)) {
            return;
        }

        double reduction = reduction(target, target.m_9236_().m_46467_());
        if (reduction > 0.0D) {
            // 10 damage with a strongest fraction of 0.25 becomes 7.5; a fraction of 1.0 brings it
            // to 0.
            event.setAmount((float) (event.getAmount() * (1.0D - reduction)));
        }
    }

    public static void tick(LivingEntity target) {
        reduction(target, target.m_9236_().m_46467_());
    }

    public static void onEntityUnloaded(LivingEntity target) {
        ACTIVE.remove(target.m_20148_());
    }

    public static void resetTracking() {
        ACTIVE.clear();
    }

    private static double reduction(LivingEntity target, long now) {
        Map<UUID, ActiveReduction> reductions = ACTIVE.get(target.m_20148_());
        if (reductions == null) {
            return 0.0D;
        }

        double strongest = 0.0D;
        Iterator<ActiveReduction> iterator = reductions.values().iterator();
        while (iterator.hasNext()) {
            ActiveReduction reduction = iterator.next();
            // If the target fails m_6084_, every entry is dropped; an entry expires on its expiry
            // tick itself.
            if (!target.m_6084_() || now >= reduction.expiresAtTick()) {
                iterator.remove();
                continue;
            }
            strongest = Math.max(strongest, reduction.fraction());
        }
        // Empty inner maps are removed so ACTIVE keeps no keys for entities without reductions.
        if (reductions.isEmpty()) {
            ACTIVE.remove(target.m_20148_());
        }
        return strongest;
    }

    private record ActiveReduction(double fraction, long expiresAtTick) {
    }
}
