/*
 * Advances quest kill objectives for the player credited with an entity's death, and marks that
 * entity so its death can count only once. record resolves the entity type id and runs
 * RpgQuestKillPolicy.record inside a QUESTS-only synchronized mutation. The result is captured
 * through an AtomicReference because the mutation takes a lambda. Only when the policy reports a
 * change does it tag the entity and request automatic completion for each satisfied quest.
 */
package com.alrinia.marshalscharge.rpg.quest;

import com.alrinia.marshalscharge.network.sync.PlayerRpgSyncService;
import com.alrinia.marshalscharge.rpg.PlayerRpgField;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

/** Binds a server-observed death to every active quest whose authored entity objective matches it. */
public final class RpgQuestKillService {
    /**
     * This boolean lives in the entity's persistent data. It is set only after a kill actually
     * changed some quest, so a death that advanced nothing leaves the entity still creditable.
     */
    private static final String CREDITED_TAG = "marshals_charge:quest_kill_credited";

    private RpgQuestKillService() {
    }

    public static RpgQuestKillPolicy.RecordResult record(
        ServerPlayer player,
        LivingEntity defeated
    ) {
        // An entity already credited once cannot advance kill objectives again.
        if (defeated.getPersistentData().m_128471_(CREDITED_TAG)) {
            return RpgQuestKillPolicy.RecordResult.empty();
        }
        ResourceLocation entityTypeId = ForgeRegistries.ENTITY_TYPES.getKey(defeated.m_6095_());
        // An entity type missing from the registry has no id to match against objective targets.
        if (entityTypeId == null) {
            return RpgQuestKillPolicy.RecordResult.empty();
        }
        AtomicReference<RpgQuestKillPolicy.RecordResult> result = new AtomicReference<>();
        PlayerRpgSyncService.mutateAndSyncIfChanged(
            player,
            data -> {
                RpgQuestKillPolicy.RecordResult recorded = RpgQuestKillPolicy.record(
                    data,
                    RpgDefinitionRegistry.instance().quests(),
                    entityTypeId
                );
                result.set(recorded);
                return recorded.changed();
            },
            EnumSet.of(PlayerRpgField.QUESTS)
        );
        RpgQuestKillPolicy.RecordResult resolved = result.get();
        // A null result means the lambda never ran. Either way, nothing is tagged and no quest is
        // completed.
        if (resolved == null || !resolved.changed()) {
            return RpgQuestKillPolicy.RecordResult.empty();
        }
        // The tag is written before completion runs, so a repeated death event for the same entity
        // is turned away by the check at the top.
        defeated.getPersistentData().m_128379_(CREDITED_TAG, true);
        resolved.satisfiedQuests().forEach(questId ->
            RpgQuestCompletionService.completeAutomatic(player, questId)
        );
        return resolved;
    }
}
