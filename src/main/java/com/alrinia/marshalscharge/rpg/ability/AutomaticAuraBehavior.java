/*
 * Keeps an aura ability's effects applied to every entity in its target by refreshing them on
 * execution, when the runtime is enabled, and on each runtime tick. Each refresh covers the
 * definition's attribute effects, status effects, optional damage reduction and optional periodic
 * healing. When Desperate Fury reports a positive boost level, a second set of modifiers with
 * distinct ids is added on top of the base ones, so the bonus can lapse on its own. Modifier ids
 * are derived from the ability id, so repeated refreshes of the same effect always produce the
 * same id.
 */
package com.alrinia.marshalscharge.rpg.ability;

import com.alrinia.marshalscharge.rpg.definition.RpgAbilityDefinition;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.registries.ForgeRegistries;

public final class AutomaticAuraBehavior implements RpgAbilityBehavior {
    @Override
    public void execute(ExecutionContext context) {
        refresh(context);
    }

    @Override
    public void onRuntimeEnabled(ExecutionContext context) {
        refresh(context);
    }

    @Override
    public void onRuntimeTick(ExecutionContext context) {
        refresh(context);
    }

    private static void refresh(ExecutionContext context) {
        // Read once per refresh so every effect in this pass uses the same boost level.
        int furyBoost = DesperateFuryService.auraBoostLevels(context.player(), context.gameTick());
        for (int index = 0; index < context.definition().attributeEffects().size(); index++) {
            RpgAbilityDefinition.AttributeEffect effect = context.definition().attributeEffects().get(index);
            // The list index is part of the id, so two attribute effects in one definition get
            // different ids even if they touch the same attribute.
            UUID modifierId = modifierId(context.definition().id().toString(), index);
            String modifierName = "Marshal's Charge " + context.definition().id();
            context.target().entities().forEach(target -> TimedAttributeAuraService.refresh(target, modifierId, modifierName, effect, context.gameTick()));
            if (furyBoost > 0) {
                RpgAbilityDefinition.AttributeEffect bonus = furyAttributeBonus(effect, furyBoost);
                // The ":desperate_fury" suffix keeps the bonus id apart from the base id for the
                // same index, so both modifiers coexist.
                UUID bonusId = modifierId(context.definition().id() + ":desperate_fury", index);
                context.target().entities().forEach(target -> TimedAttributeAuraService.refresh(target, bonusId, modifierName + " (Desperate Fury)", bonus, context.gameTick()));
            }
        }
        context.definition().statusEffects().forEach(statusEffect -> {
            MobEffect mobEffect = ForgeRegistries.MOB_EFFECTS.getValue(statusEffect.effectId());
            if (mobEffect == null) {
                return;
            }
            // Fury raises the amplifier one step per boost level, capped at 255; for example,
            // amplifier 1 with boost 2 gives 3.
            int amplifier = Math.min(255, statusEffect.amplifier() + furyBoost);
            // The instance is ambient, with particles and icon hidden, and lasts the authored
            // duration.
            context.target().entities().forEach(target -> target.m_7292_(new MobEffectInstance(
                    mobEffect,
                    statusEffect.durationTicks(),
                    amplifier,
                    true,
                    false,
                    false)));
        });
        context.definition().damageReduction().ifPresent(reduction -> {
            // Integer.MAX_VALUE is used as the index because no list index can reach it, so the
            // damage-reduction id never collides with an attribute effect id.
            UUID damageModifierId = modifierId(context.definition().id().toString(), Integer.MAX_VALUE);
            context.target().entities().forEach(target -> DamageResistanceAuraService.refresh(
                    target, damageModifierId, reduction.fraction(), reduction.lingerTicks(), context.gameTick()));
            if (furyBoost > 0) {
                UUID damageBonusId = modifierId(context.definition().id() + ":desperate_fury", Integer.MAX_VALUE);
                // The boosted fraction is refreshed under its own id, next to the base reduction
                // rather than in place of it.
                double boostedFraction = furyDamageReduction(reduction.fraction(), furyBoost);
                context.target().entities().forEach(target -> DamageResistanceAuraService.refresh(
                        target, damageBonusId, boostedFraction, reduction.lingerTicks(), context.gameTick()));
            }
        });
        context.definition().periodicHealing().ifPresent(healing -> context.target().entities().forEach(target ->
                PeriodicHealingAuraService.refresh(target, context.definition().id(), healing, context.gameTick())));
        if (furyBoost > 0) {
            context.definition().periodicHealing().ifPresent(healing -> {
                // The bonus takes furyBoost as its first component and keeps the authored interval
                // and linger.
                RpgAbilityDefinition.PeriodicHealing periodicBonus = new RpgAbilityDefinition.PeriodicHealing(
                        furyBoost,
                        healing.intervalTicks(),
                        healing.lingerTicks());
                // A separate id carrying the _desperate_fury suffix lets the healing service track
                // the bonus apart from the base healing entry.
                ResourceLocation periodicBonusId = ResourceLocation.m_214293_(
                        context.definition().id().m_135827_(),
                        context.definition().id().m_135815_() + "_desperate_fury");
                context.target().entities().forEach(target -> PeriodicHealingAuraService.refresh(
                        target, periodicBonusId, periodicBonus, context.gameTick()));
            });
        }
    }

    /**
     * Builds the extra modifier for one boost level count. ADDITION with amount -2 and boost 3
     * gives -3, which keeps the sign. MULTIPLY_TOTAL with amount 0.2 and boost 2 wants 0.2 × 2 =
     * 0.4, so the bonus is 1.4 / 1.2 - 1 ≈ 0.1667, and 1.2 × 1.1667 = 1.4.
     */
    static RpgAbilityDefinition.AttributeEffect furyAttributeBonus(RpgAbilityDefinition.AttributeEffect effect, int boostLevels) {
        double amount = switch (effect.operation()) {
            // Additive and base-multiplied effects gain one full unit per boost level, in the effect's direction.
            case ADDITION, MULTIPLY_BASE -> Math.copySign(boostLevels, effect.amount());
            // Total multipliers compound, so pick the bonus that brings the combined multiplier to the
            // authored amount raised by half per boost level.
            case MULTIPLY_TOTAL -> {
                double desired = effect.amount() * (1.0 + boostLevels / 2.0);
                yield (1.0 + desired) / (1.0 + effect.amount()) - 1.0;
            }
        };
        return new RpgAbilityDefinition.AttributeEffect(
                effect.attributeId(), effect.operation(), amount, effect.lingerTicks());
    }

    /**
     * Adds 5% per boost level and caps the result at 95%; for example, 0.30 with boost 2 gives
     * 0.40, and 0.90 with boost 3 gives 0.95.
     */
    static double furyDamageReduction(double baseFraction, int boostLevels) {
        return Math.min(0.95, baseFraction + 0.05 * boostLevels);
    }

    /**
     * nameUUIDFromBytes hashes the text into a name-based UUID, so the same ability id and index
     * always yield the same id.
     */
    static UUID modifierId(String abilityId, int effectIndex) {
        return UUID.nameUUIDFromBytes(("marshals_charge:aura:" + abilityId + ":" + effectIndex)
                .getBytes(StandardCharsets.UTF_8));
    }
}
