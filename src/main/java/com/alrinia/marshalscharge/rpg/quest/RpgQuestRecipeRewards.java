/*
 * Grants the recipe unlocks that quests award. resolve looks up each recipe id and gives up on the
 * whole batch if any id is missing, and award hands the recipes to the player. reconcile collects
 * the UNLOCK_RECIPE targets of every COMPLETED quest with a positive completion count and runs
 * them through resolve and then award, so completed quests' unlocks are applied again.
 */
package com.alrinia.marshalscharge.rpg.quest;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.rpg.QuestProgress;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.Recipe;

/** Converts quest recipe-unlock rewards into vanilla recipe unlocks. */
public final class RpgQuestRecipeRewards {
    private RpgQuestRecipeRewards() {
    }

    public static Optional<List<Recipe<?>>> resolve(ServerPlayer player,
            Collection<ResourceLocation> recipeIds) {
        List<Recipe<?>> recipes = new ArrayList<>();
        for (ResourceLocation recipeId : recipeIds) {
            Recipe<?> recipe = player.f_8924_.m_129894_().m_44043_(recipeId).orElse(null);
            // All or nothing: one unknown id discards every recipe found so far, and the caller
            // gets an empty Optional.
            if (recipe == null) return Optional.empty();
            recipes.add(recipe);
        }
        return Optional.of(List.copyOf(recipes));
    }

    public static int award(ServerPlayer player, Collection<Recipe<?>> recipes) {
        // An empty collection returns 0 without calling the player.
        return recipes.isEmpty() ? 0 : player.m_7281_(recipes);
    }

    /** Re-applies every completed quest's unlocks to keep login and reload state convergent. */
    public static int reconcile(ServerPlayer player) {
        // The set drops a recipe that several quests unlock and keeps the order in which recipes
        // were first seen.
        Set<ResourceLocation> recipeIds = new LinkedHashSet<>();
        // Without the capability nothing is collected, and the method returns 0.
        player.getCapability(ModCapabilities.PLAYER_RPG_DATA).ifPresent(data ->
                data.quests().forEach((questId, progress) -> {
                    if (progress.status() != QuestProgress.Status.COMPLETED
                            || progress.completionCount() <= 0) return;
                    // A quest whose definition is no longer registered is skipped without a
                    // warning.
                    RpgDefinitionRegistry.instance().findQuest(questId).ifPresent(definition ->
                            definition.rewards().stream()
                                    .filter(reward -> reward.type()
                                            == RpgQuestDefinition.RewardType.UNLOCK_RECIPE)
                                    .map(RpgQuestDefinition.Reward::targetId)
                                    .forEach(recipeIds::add));
                }));
        if (recipeIds.isEmpty()) return 0;
        Optional<List<Recipe<?>>> recipes = resolve(player, recipeIds);
        // One unresolved recipe blocks every unlock for this player until a later reconcile
        // succeeds.
        if (recipes.isEmpty()) {
            MarshalsCharge.LOGGER.warn("Could not reconcile one or more quest recipe rewards for {}",
                    player.m_6302_());
            return 0;
        }
        return award(player, recipes.get());
    }
}
