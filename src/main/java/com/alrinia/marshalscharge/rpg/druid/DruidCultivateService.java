/*
 * Keeps Cultivate marks in one static map and turns repeated staff melee hits on a hostile target
 * into a cycle: the first hit seeds, the second grows and the third blooms. apply filters the
 * damage event and calls advance. A bloom doubles the hit, spawns motes (extra ones on a fatal
 * hit, through BountifulHarvestService) and seeds nearby hostiles through seedOnly. tickOwner
 * prunes stale marks for one owner, and the event handlers call clearOwner and clearTarget to drop
 * state for departed owners and dead targets.
 */
package com.alrinia.marshalscharge.rpg.druid;

import com.alrinia.marshalscharge.content.entity.druid.GrowthMoteEntity;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityTargetingService;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;

/** In-memory Cultivate marks, kept per owner and target; owners are cleared on logout. */
public final class DruidCultivateService {
    /**
     * Each hit that seeds or grows a mark restarts this 100-tick window from the current game
     * time.
     */
    public static final int MARK_LIFETIME_TICKS = 100;
    public static final double SPREAD_RADIUS = 4.0D;
    /**
     * Owner UUID to target UUID to mark; an inner map is removed once it empties, so outer entries
     * only exist for owners with marks.
     */
    private static final Map<UUID, Map<UUID, Mark>> MARKS_BY_OWNER = new HashMap<>();

    private DruidCultivateService() {
    }

    /** The third qualifying staff hit on a target blooms: double damage, spawn motes and seed nearby hostiles. */
    public static boolean apply(LivingDamageEvent event) {
        // A zero or negative hit neither advances nor resets a mark.
        if (event.getAmount() <= 0) return false;
        // The causing and direct entity must be the same server player, so projectile or indirect
        // damage never counts, and the hit must use the player-attack damage type.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer owner)
                || event.getSource().m_7640_() != owner
                || !event.getSource().m_276093_(DamageTypes.f_268464_)
                || !DruidClassService.hasQualifyingTwoHandedStaff(owner)
                || !RpgAbilityTargetingService.isHostileCreature(owner, event.getEntity())) {
            return false;
        }

        LivingEntity target = event.getEntity();
        // The owner's level game time is the clock that every expiresAtTick is compared against.
        long now = owner.m_284548_().m_46467_();
        Stage stage = advance(owner.m_20148_(), target.m_20148_(), owner.m_9236_().m_46472_().m_135782_(), now);
        // SEEDED and GROWING only record progress; the damage passes through unchanged.
        if (stage != Stage.BLOOM) return false;
        // Doubling comes before the fatal check, so a 6-damage hit on a 10-health target becomes
        // 12 and counts as fatal.
        event.setAmount(event.getAmount() * 2.0F);
        GrowthMoteEntity.spawn(owner, target);
        if (event.getAmount() >= target.m_21223_()) {
            int additionalMotes = BountifulHarvestService.additionalFatalMotes(owner);
            // These are added on top of the mote already spawned, so a netherite-tier player gets
            // 4 motes from a fatal bloom.
            for (int index = 0; index < additionalMotes; index++) GrowthMoteEntity.spawn(owner, target);
        }
        spreadSeed(owner, target, now);
        return true;
    }

    /**
     * Trace within the window: no mark gives SEEDED, SEEDED gives GROWING, and GROWING gives BLOOM
     * with the mark removed. An expired mark or one recorded in another dimension restarts at
     * SEEDED instead of advancing.
     */
    static Stage advance(UUID ownerId, UUID targetId, ResourceLocation dimension, long now) {
        Map<UUID, Mark> marks = MARKS_BY_OWNER.computeIfAbsent(ownerId, ignored -> new HashMap<>());
        Mark current = marks.get(targetId);
        if (current == null || current.expiresAtTick() <= now || !current.dimension().equals(dimension)) {
            marks.put(targetId, new Mark(Stage.SEEDED, now + MARK_LIFETIME_TICKS, dimension));
            return Stage.SEEDED;
        }
        // BLOOM is never stored, so any stage reaching here other than SEEDED is GROWING.
        if (current.stage() != Stage.SEEDED) {
            marks.remove(targetId);
            if (marks.isEmpty()) MARKS_BY_OWNER.remove(ownerId);
            return Stage.BLOOM;
        }
        marks.put(targetId, new Mark(Stage.GROWING, now + MARK_LIFETIME_TICKS, dimension));
        return Stage.GROWING;
    }

    private static void spreadSeed(ServerPlayer owner, LivingEntity bloomTarget, long now) {
        // Squared distances avoid a square root; the inflated box is only a coarse query, and the
        // distance test trims it to a radius of 4 around the bloom target.
        double radiusSquared = SPREAD_RADIUS * SPREAD_RADIUS;
        owner.m_284548_().m_6443_(LivingEntity.class,
                        bloomTarget.m_20191_().m_82400_(SPREAD_RADIUS),
                        candidate -> candidate != bloomTarget
                                && candidate.m_20280_(bloomTarget) <= radiusSquared
                                && RpgAbilityTargetingService.isHostileCreature(owner, candidate))
                .forEach(candidate -> seedOnly(owner, candidate, now));
    }

    /**
     * Only creates a fresh SEEDED mark; a live SEEDED or GROWING mark keeps its stage and expiry,
     * so spreading never advances or refreshes a neighbour.
     */
    private static void seedOnly(ServerPlayer owner, LivingEntity target, long now) {
        Map<UUID, Mark> marks = MARKS_BY_OWNER.computeIfAbsent(owner.m_20148_(), ignored -> new HashMap<>());
        Mark current = marks.get(target.m_20148_());
        if (current == null || current.expiresAtTick() <= now
                || !current.dimension().equals(owner.m_9236_().m_46472_().m_135782_())) {
            marks.put(target.m_20148_(), new Mark(Stage.SEEDED, now + MARK_LIFETIME_TICKS, owner.m_9236_().m_46472_().m_135782_()));
        }
    }

    public static void tickOwner(ServerPlayer owner) {
        Map<UUID, Mark> marks = MARKS_BY_OWNER.get(owner.m_20148_());
        if (marks == null) return;
        long now = owner.m_284548_().m_46467_();
        ResourceLocation dimension = owner.m_9236_().m_46472_().m_135782_();
        // Drops marks that expired or belong to a dimension other than the owner's current one.
        marks.values().removeIf(mark -> mark.expiresAtTick() <= now || !mark.dimension().equals(dimension));
        if (marks.isEmpty()) MARKS_BY_OWNER.remove(owner.m_20148_());
    }

    public static void clearOwner(UUID ownerId) {
        MARKS_BY_OWNER.remove(ownerId);
    }

    public static void clearTarget(UUID targetId) {
        // One pass removes the target from every owner's map and drops owners left with no marks.
        MARKS_BY_OWNER.entrySet().removeIf(owner -> {
            owner.getValue().remove(targetId);
            return owner.getValue().isEmpty();
        });
    }

    static void clearAllForTests() {
        MARKS_BY_OWNER.clear();
    }

    enum Stage { SEEDED, GROWING, BLOOM }

    private record Mark(Stage stage, long expiresAtTick, ResourceLocation dimension) {
    }
}
