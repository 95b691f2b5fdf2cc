/*
 * Duplicates generated loot for each credited player whose class grants an eligible Loot Monger
 * ability. apply gets the credited recipients for the kill from the combat credit service and
 * passes them to applyForCreditedPlayers. That method snapshots the original stacks, then rolls
 * once per original for each eligible player. Each success appends bonusCount items as new stacks
 * split by maximum stack size, so the appended copies are never rolled themselves. The return
 * value is the total item count added.
 */
package com.alrinia.marshalscharge.rpg.rogue;

import com.alrinia.marshalscharge.compat.dac.LegacyDacCompatibility;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.ability.LootDuplicateBehavior;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityBehaviorRegistry;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.definition.ResolvedRpgAbilityMetadata;
import com.alrinia.marshalscharge.rpg.definition.RpgAbilityDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgClassDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.progression.RpgCombatCreditService;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Optional;
import java.util.function.DoubleSupplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Applies Loot Monger's duplication to the original stacks of generated loot. */
public final class RogueLootMongerService {
    private RogueLootMongerService() {
    }

    public static int apply(
        ObjectArrayList<ItemStack> generatedLoot, LivingEntity defeated,
        ServerPlayer killingPlayer, DoubleSupplier rolls
    ) {
        List<ServerPlayer> creditedPlayers = RpgCombatCreditService.eligibleRecipients(
            defeated, killingPlayer
        ).stream().map(RpgCombatCreditService.CombatCredit::player).toList();
        return applyForCreditedPlayers(generatedLoot, creditedPlayers, rolls);
    }

    static int applyForCreditedPlayers(
        ObjectArrayList<ItemStack> generatedLoot, List<? extends ServerPlayer> creditedPlayers,
        DoubleSupplier rolls
    ) {
        // No rolls are drawn when there is nothing to copy or nobody to credit.
        if (generatedLoot.isEmpty() || creditedPlayers.isEmpty()) return 0;
        // The snapshot leaves out stacks for which m_41619_ is true. It is taken before any copy
        // is appended, so the loop never copies a copy.
        List<ItemStack> originalLoot = generatedLoot.stream().filter(stack -> !stack.m_41619_()).toList();
        if (originalLoot.isEmpty()) return 0;
        int addedItems = 0;
        // Players roll independently. With 2 eligible players and 3 originals, for example, 6
        // rolls are drawn and the same original can be copied twice.
        for (ServerPlayer creditedPlayer : creditedPlayers) {
            RpgAbilityDefinition.LootDuplicate duplicate =
                duplicateFor(creditedPlayer).orElse(null);
            // An ineligible player draws no rolls.
            if (duplicate == null) continue;
            for (ItemStack original : originalLoot) {
                double roll = rolls.getAsDouble();
                if (RogueLootMongerPolicy.succeeds(roll, duplicate.chance())) {
                    addCopies(generatedLoot, original, duplicate.bonusCount());
                    addedItems += duplicate.bonusCount();
                }
            }
        }
        return addedItems;
    }

    /**
     * Returns the first qualifying ability's duplicate settings in the class's abilityIds order.
     * The player is rejected when not m_6084_, when m_5833_, on a legacy class conflict, or when
     * the player has no capability, no selected class or an unknown class.
     */
    private static Optional<RpgAbilityDefinition.LootDuplicate> duplicateFor(ServerPlayer player) {
        if (!player.m_6084_() || player.m_5833_()
            || LegacyDacCompatibility.hasConflictingClass(player)) return Optional.empty();
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
            .resolve().orElse(null);
        if (data == null || !data.hasSelectedClass()) return Optional.empty();
        RpgDefinitionRegistry registry = RpgDefinitionRegistry.instance();
        RpgClassDefinition classDefinition = registry.findClass(data.classId()).orElse(null);
        if (classDefinition == null) return Optional.empty();
        for (ResourceLocation abilityId : classDefinition.abilityIds()) {
            if (!data.unlockedAbilities().contains(abilityId)) continue;
            ResolvedRpgAbilityMetadata metadata = registry.resolveAbilityForClass(
                data.classId(), abilityId
            ).orElse(null);
            // Being unlocked is not enough: the class's resolved unlock level must not exceed the
            // player's level.
            if (metadata == null || metadata.unlockLevel() > data.level()) continue;
            RpgAbilityDefinition ability = metadata.ability();
            // An ability counts only if it is passive, its behavior is registered as a
            // LootDuplicateBehavior and it defines lootDuplicate settings.
            if (ability.activation().mode() != RpgAbilityDefinition.ActivationMode.PASSIVE
                || RpgAbilityBehaviorRegistry.find(ability.behaviorId())
                .filter(LootDuplicateBehavior.class::isInstance).isEmpty()
                || ability.lootDuplicate().isEmpty()) continue;
            return ability.lootDuplicate();
        }
        return Optional.empty();
    }

    private static void addCopies(
        ObjectArrayList<ItemStack> generatedLoot, ItemStack original, int count
    ) {
        // A floor of 1 keeps chunk positive, so the loop always ends. For example, 70 items with a
        // maximum of 64 gives one stack of 64 and one of 6.
        int maximum = Math.max(1, original.m_41741_());
        int remaining = count;
        while (remaining > 0) {
            int chunk = Math.min(remaining, maximum);
            // Each chunk is appended as a new stack made from the original, leaving the original's
            // own entry in place.
            generatedLoot.add(original.m_255036_(chunk));
            remaining -= chunk;
        }
    }
}
