/*
 * Collects the caster and nearby valid party support recipients into a deduplicated list ordered
 * for friendly druid area effects.
 */
package com.alrinia.marshalscharge.rpg.druid;

import com.alrinia.marshalscharge.rpg.party.PartyRelationshipService;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Shared supportive area-of-effect target selection for friendly druid magic. */
final class DruidSupportTargetService {
    private DruidSupportTargetService() {
    }

    /** Living support recipients in range, the caster included, nearest first and then by entity id. */
    static List<LivingEntity> recipients(ServerPlayer source, double range) {
        // Comparing the squared distance with the squared range trims the box query to a sphere of
        // the given radius.
        double rangeSquared = range * range;
        LinkedHashSet<LivingEntity> recipients = new LinkedHashSet<>();
        // The caster is added first and bypasses the party check; the set ignores it if the box
        // query returns it again.
        recipients.add(source);
        recipients.addAll(source.m_284548_().m_6443_(LivingEntity.class,
                source.m_20191_().m_82400_(range),
                candidate -> source.m_20280_(candidate) <= rangeSquared
                        && PartyRelationshipService.validSupportRecipient(source, candidate, true)));
        // Dead entities are filtered out, the caster included; the caster sits at distance 0, so
        // it sorts first unless another recipient shares its exact position, in which case the
        // lower entity id decides.
        return recipients.stream()
                .filter(LivingEntity::m_6084_)
                .sorted(Comparator.<LivingEntity>comparingDouble(source::m_20280_)
                        .thenComparingInt(Entity::m_19879_))
                .toList();
    }
}
