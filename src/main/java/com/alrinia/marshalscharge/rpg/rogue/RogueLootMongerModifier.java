/*
 * Loot modifier that applies Loot Monger to generated loot when the loot context names both a
 * living source entity and a ServerPlayer. The player comes from the f_81456_ parameter, or else
 * from the f_81457_ damage source's m_7639_. The service gets a roll supplier that draws from the
 * context's random source, and the same list is returned after any copies are added.
 */
package com.alrinia.marshalscharge.rpg.rogue;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

import org.jetbrains.annotations.NotNull;

public final class RogueLootMongerModifier extends LootModifier {
    /**
     * Only the standard conditions are encoded, so the modifier's data has no extra fields.
     */
    public static final Codec<RogueLootMongerModifier> CODEC = RecordCodecBuilder.create(instance ->
        codecStart(instance).apply(instance, RogueLootMongerModifier::new)
    );

    public RogueLootMongerModifier(LootItemCondition[] conditions) { super(conditions); }

    @Override protected @NotNull ObjectArrayList<ItemStack> doApply(
        ObjectArrayList<ItemStack> generatedLoot, LootContext context
    ) {
        Entity sourceEntity = context.m_78953_(LootContextParams.f_81455_);
        ServerPlayer killingPlayer = resolveKillingPlayer(context);
        // If either the defeated entity or the player is missing, the loot comes back untouched.
        if (sourceEntity instanceof LivingEntity defeated && killingPlayer != null) {
            RogueLootMongerService.apply(generatedLoot, defeated, killingPlayer,
                () -> context.m_230907_().m_188500_());
        }
        return generatedLoot;
    }

    @Override public Codec<? extends IGlobalLootModifier> codec() { return CODEC; }

    /**
     * The direct player parameter wins. If it is absent or not a ServerPlayer, the damage source
     * is tried, and null means no player qualifies.
     */
    private static ServerPlayer resolveKillingPlayer(LootContext context) {
        Entity lastDamagePlayer = context.m_78953_(LootContextParams.f_81456_);
        if (lastDamagePlayer instanceof ServerPlayer player) return player;
        DamageSource source = context.m_78953_(LootContextParams.f_81457_);
        return source != null && source.m_7639_() instanceof ServerPlayer sourcePlayer
            ? sourcePlayer : null;
    }
}
