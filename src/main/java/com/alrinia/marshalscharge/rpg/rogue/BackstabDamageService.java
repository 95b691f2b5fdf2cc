/*
 * Runs a backstab as one guarded damage transaction. attack puts an AttackContext in a
 * thread-local, computes base damage from the attack attribute plus the m_44833_ bonus, and calls
 * the target's m_6469_ with the adapter's ability source. While that call runs, apply multiplies
 * matching LivingHurtEvent damage by 2, or by 3 on a blinded target. Meanwhile confirm flags a
 * matching LivingDamageEvent and credits the rear hit. Post-hit effects run only if confirm fired,
 * and finally removes the context.
 */
package com.alrinia.marshalscharge.rpg.rogue;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.compat.epicfight.EpicFightCombatAdapter;

import java.util.Objects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

final class BackstabDamageService {
    static final float DAMAGE_MULTIPLIER = 2.0F;
    static final float BLINDED_DAMAGE_MULTIPLIER = 3.0F;
    /**
     * apply and confirm see the context only if their events fire synchronously on the same thread
     * that is running attack.
     */
    private static final ThreadLocal<AttackContext> ACTIVE_ATTACK = new ThreadLocal<>();

    private BackstabDamageService() {
    }

    static boolean attack(ServerPlayer player, LivingEntity target) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(target, "target");
        // A nested backstab on the same thread fails loudly rather than overwriting the outer
        // context.
        if (ACTIVE_ATTACK.get() != null) {
            throw new IllegalStateException("A Backstab attack is already active on this thread");
        }

        ItemStack weapon = player.m_21205_();
        float ordinaryDamage = (float) player.m_21133_(Attributes.f_22281_)
                + EnchantmentHelper.m_44833_(weapon, target.m_6336_());
        // Non-finite or non-positive base damage aborts before any context is set.
        if (!Float.isFinite(ordinaryDamage) || ordinaryDamage <= 0.0F) {
            return false;
        }

        AttackContext context = new AttackContext(player, target);
        ACTIVE_ATTACK.set(context);
        try {
            float healthBefore = target.m_21223_();
            boolean accepted = target.m_6469_(
                    EpicFightCombatAdapter.playerAbilityAttackSource(player, weapon),
                    ordinaryDamage
            );
            MarshalsCharge.LOGGER.debug(
                    "Backstab transaction target={} id={} accepted={} confirmed={} health={}->{}",
                    target.m_6095_(), target.m_19879_(), accepted, context.damageApplied,
                    healthBefore, target.m_21223_()
            );
            // accepted is only logged. Success comes solely from confirm setting damageApplied, so
            // a call whose LivingDamageEvent has a zero amount or a different source returns
            // false.
            if (context.damageApplied) {
                player.m_21335_(target);
                EnchantmentHelper.m_44823_(target, player);
                EnchantmentHelper.m_44896_(player, target);
                weapon.m_41640_(target, player);
            }
            return context.damageApplied;
        } finally {
            ACTIVE_ATTACK.remove();
        }
    }

    /**
     * The event must match the active attack on every point: a positive amount, the same target,
     * the player as both m_7639_ and m_7640_, and damage type f_268464_. Any other damage raised
     * during the transaction is ignored.
     */
    static boolean confirm(LivingDamageEvent event) {
        AttackContext context = ACTIVE_ATTACK.get();
        if (context == null
                || event.getAmount() <= 0.0F
                || event.getEntity() != context.target
                || event.getSource().m_7639_() != context.player
                || event.getSource().m_7640_() != context.player
                || !event.getSource().m_276093_(DamageTypes.f_268464_)) {
            return false;
        }
        context.damageApplied = true;
        RogueCombatService.onConfirmedBackstabRearHit(context.player);
        return true;
    }

    /**
     * Uses the same matching rules as confirm and rewrites the event amount in place; for example,
     * 6 becomes 12, or 18 on a blinded target.
     */
    static void apply(LivingHurtEvent event) {
        AttackContext context = ACTIVE_ATTACK.get();
        if (context == null
                || event.getAmount() <= 0.0F
                || event.getEntity() != context.target
                || event.getSource().m_7639_() != context.player
                || event.getSource().m_7640_() != context.player
                || !event.getSource().m_276093_(DamageTypes.f_268464_)) {
            return;
        }
        event.setAmount(
                multipliedAmount(
                        event.getAmount(),
                        RogueBlindService.isBlinded(event.getEntity())
                )
        );
    }

    static float multipliedAmount(float ordinaryDamage) {
        return multipliedAmount(ordinaryDamage, false);
    }

    /**
     * Non-positive or non-finite inputs pass through unchanged: NaN stays NaN and -1 stays -1.
     */
    static float multipliedAmount(float ordinaryDamage, boolean blindedTarget) {
        return ordinaryDamage > 0.0F && Float.isFinite(ordinaryDamage)
                ? ordinaryDamage * (blindedTarget
                        ? BLINDED_DAMAGE_MULTIPLIER
                        : DAMAGE_MULTIPLIER)
                : ordinaryDamage;
    }

    /**
     * damageApplied is set by confirm during the m_6469_ call and read by attack afterwards.
     */
    private static final class AttackContext {
        private final ServerPlayer player;
        private final LivingEntity target;
        private boolean damageApplied;

        private AttackContext(ServerPlayer player, LivingEntity target) {
            this.player = player;
            this.target = target;
        }
    }
}
