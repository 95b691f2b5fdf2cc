/*
 * Sword item that slows what it hits and describes that effect in its tooltip. The constructor
 * takes a base tier and a MarshalWeaponProfile. The profile's damage modifier goes to SwordItem,
 * and its durability multiplier may wrap the tier so that only durability changes. Its snare
 * amplifier is kept in a field and read by both the hit handler and the tooltip.
 */
package com.alrinia.marshalscharge.content.item;

import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;

/**
 * A sword-type weapon that applies Slowness to the targets it hits, with its durability scaled by its
 * {@link MarshalWeaponProfile}.
 */
public final class MarshalSnaringWeaponItem extends SwordItem {
    /**
     * At the standard 20 ticks per second, this is four seconds.
     */
    static final int SNARE_DURATION_TICKS = 80;

    private final int snareAmplifier;

    public MarshalSnaringWeaponItem(Tier tier, MarshalWeaponProfile profile) {
        // The tier is built by a static helper because it must exist before the superclass
        // constructor runs.
        super(scaledDurabilityTier(tier, profile), profile.attackDamageModifier(), -2.8F, new Properties());
        snareAmplifier = profile.snareAmplifier();
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // The effect is added only when the target level's f_46443_ flag is false. The superclass
        // call below runs either way, and its result is returned.
        if (!target.m_9236_().f_46443_) {
            // The effect lasts 80 ticks at the profile's amplifier, is not ambient, and shows both
            // particles and an icon.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, SNARE_DURATION_TICKS, snareAmplifier, false,
                    true, true));
        }
        return super.m_7579_(stack, target, attacker);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237115_("item.marshals_charge.snaring_weapon.hit_effect").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_("item.marshals_charge.snaring_weapon.slowness",
                romanNumeral(snareAmplifier + 1)).m_130940_(ChatFormatting.BLUE));
    }

    int snareAmplifier() {
        return snareAmplifier;
    }

    int snareDurationTicks() {
        return SNARE_DURATION_TICKS;
    }

    private static String romanNumeral(int level) {
        return switch (level) {
            case 1 -> "I";
            case 2 -> "II";
            default -> "III";
        };
    }

    private static Tier scaledDurabilityTier(Tier base, MarshalWeaponProfile profile) {
        Objects.requireNonNull(base, "base");
        Objects.requireNonNull(profile, "profile");
        // A multiplier of 1 returns the base tier itself, so no wrapper is created.
        if (profile.durabilityMultiplier() == 1) {
            return base;
        }
        // Forwards every stat to the base tier except durability. For example, a base of 250 uses
        // with a multiplier of 3 gives 750.
        return new Tier() {
            @Override
            public int m_6609_() {
                return profile.scaledDurability(base.m_6609_());
            }

            @Override
            public float m_6624_() {
                return base.m_6624_();
            }

            @Override
            public float m_6631_() {
                return base.m_6631_();
            }

            @Override
            public int m_6604_() {
                return base.m_6604_();
            }

            @Override
            public int m_6601_() {
                return base.m_6601_();
            }

            @Override
            public Ingredient m_6282_() {
                return base.m_6282_();
            }
        };
    }
}
