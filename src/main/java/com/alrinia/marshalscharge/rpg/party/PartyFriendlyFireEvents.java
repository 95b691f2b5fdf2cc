/*
 * Cancels living-attack events when the damage can be traced back to a party member and the
 * victim, or the victim's owner if it is a tame, shares that member's party. Each side is reduced
 * to a UUID first. The victim is a player's own UUID or a tame's owner. The attacker is taken from
 * the causing entity, then from the direct entity, following projectile owners and tame owners.
 * Membership comes from the durable PartySavedData, so whether either player is online or in the
 * same dimension plays no part.
 */
package com.alrinia.marshalscharge.rpg.party;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Cancels damage whose server-side responsible actor is a fellow party member. */
@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PartyFriendlyFireEvents {
    private PartyFriendlyFireEvents() {
    }

    /**
     * Highest priority lets this decision be made before lower-priority listeners see the event.
     * The level check comes first, so the party lookup runs only when it passes.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttack(LivingAttackEvent event) {
        LivingEntity victim = event.getEntity();
        if (!victim.m_9236_().m_5776_() && shouldCancel(victim, event.getSource())) {
            event.setCanceled(true);
        }
    }

    /** Uses durable party membership, regardless of dimension. */
    public static boolean shouldCancel(LivingEntity victim, DamageSource source) {
        // With no server there is no saved data to consult, so the damage is allowed.
        MinecraftServer server = victim.m_20194_();
        if (server == null) return false;
        UUID protectedMember = protectedMember(victim);
        UUID responsibleMember = responsibleMember(source);
        if (protectedMember == null || responsibleMember == null) return false;
        return PartySavedData.get(server).sharesPartyMembership(responsibleMember, protectedMember);
    }

    /** Durable-membership decision without a live entity or server. */
    static boolean shouldCancel(PartySavedData data, UUID responsibleMember, UUID protectedMember) {
        return responsibleMember != null && protectedMember != null
                && data.sharesPartyMembership(responsibleMember, protectedMember);
    }

    /**
     * Non-player victims are protected only when tamed, and then on behalf of their owner. Wild
     * mobs and other entities return null and are never shielded.
     */
    private static UUID protectedMember(LivingEntity victim) {
        if (victim instanceof ServerPlayer player) return player.m_20148_();
        if (victim instanceof TamableAnimal tame && tame.m_21824_()) return tame.m_21805_();
        return null;
    }

    /** Prefers the causing entity over the direct entity; never searches for a bystander. */
    private static UUID responsibleMember(DamageSource source) {
        // Each lookup gets a fresh visited set, so walking the causing entity's chain cannot block
        // the direct entity's chain.
        UUID causing = responsibleMember(source.m_7639_(), new HashSet<>());
        return causing != null ? causing : responsibleMember(source.m_7640_(), new HashSet<>());
    }

    private static UUID responsibleMember(Entity entity, Set<Integer> visited) {
        // The visited set holds entity ids, so a projectile whose owner chain leads back to an
        // entity already seen stops with null instead of recursing without end.
        if (entity == null || !visited.add(entity.m_19879_())) return null;
        if (entity instanceof ServerPlayer player) return player.m_20148_();
        if (entity instanceof TamableAnimal tame && tame.m_21824_()) return tame.m_21805_();
        if (entity instanceof Projectile projectile) {
            // Projectiles pass responsibility to their owner, which can itself be a player, a tame
            // or another projectile.
            return responsibleMember(projectile.m_19749_(), visited);
        }
        return null;
    }
}
