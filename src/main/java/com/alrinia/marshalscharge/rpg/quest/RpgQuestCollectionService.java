package com.alrinia.marshalscharge.rpg.quest;

import com.alrinia.marshalscharge.network.sync.PlayerRpgSyncService;
import com.alrinia.marshalscharge.rpg.PlayerRpgField;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;

import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Server service that synchronizes collection objectives with the player's
 * current inventory.
 *
 * <p>A refresh mutates only objective quantities and publishes the resulting
 * RPG delta only when one of those values actually changes.</p>
 */
public final class RpgQuestCollectionService {
    private RpgQuestCollectionService() {
    }

    /**
     * Refreshes every supported collection objective for one server player.
     *
     * <p>Because the policy reports
     * {@link RpgQuestCollectionPolicy.RefreshResult#changed()}, a sync is sent
     * only when a quantity changed.</p>
     */
    public static RpgQuestCollectionPolicy.RefreshResult refresh(ServerPlayer player) {
        // The callback can only return a changed flag, so the full refresh result is carried out
        // through this reference.
        AtomicReference<RpgQuestCollectionPolicy.RefreshResult> result = new AtomicReference<>();
        // No delta is sent for a refresh that changes nothing.
        PlayerRpgSyncService.mutateAndSyncIfChanged(player, data -> {
            RpgQuestCollectionPolicy.RefreshResult refreshed = RpgQuestCollectionPolicy.refreshByObjective(
                    data,
                    RpgDefinitionRegistry.instance().quests(),
                    (type, targetId) -> type == RpgQuestDefinition.ObjectiveType.COLLECT_ITEM_SINGLE_VARIANT
                            ? maximumSingleVariantCount(player, targetId)
                            : inventoryCount(player, targetId));
            result.set(refreshed);
            return refreshed.changed();
        }, EnumSet.of(PlayerRpgField.QUESTS));
        // The reference stays null if the mutation callback never ran, so callers get an empty
        // result rather than null.
        return result.get() == null ? RpgQuestCollectionPolicy.RefreshResult.empty() : result.get();
    }

    private static long inventoryCount(ServerPlayer player, ResourceLocation targetId) {
        Item item = ForgeRegistries.ITEMS.getValue(targetId);
        // A null lookup counts as zero rather than failing the refresh.
        return item == null ? 0L : player.m_150109_().m_18947_(item);
    }

    /**
     * Counts are summed per item, and only the largest sum is used, so different variants never
     * add together. Example: stacks of 5 and 3 of item A plus 4 of item B give 8, not 12.
     */
    private static long maximumSingleVariantCount(ServerPlayer player, ResourceLocation tagId) {
        TagKey<Item> tag = TagKey.m_203882_(Registries.f_256913_, tagId);
        // An identity map fits because each item is a single registry instance. Totals are widened
        // to long before merging.
        Map<Item, Long> counts = new IdentityHashMap<>();
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!stack.m_41619_() && stack.m_204117_(tag)) {
                counts.merge(stack.m_41720_(), (long) stack.m_41613_(), Long::sum);
            }
        }
        // An inventory with no tagged stacks yields 0.
        return counts.values().stream().mapToLong(Long::longValue).max().orElse(0L);
    }
}
