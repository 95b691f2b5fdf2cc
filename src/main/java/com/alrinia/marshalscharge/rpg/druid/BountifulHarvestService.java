/*
 * Reads the player's RPG capability and returns 3, 2 or 1 extra fatal-bloom motes for the
 * netherite, diamond or iron Bountiful Harvest quest, or 0 when none is completed or the
 * capability is absent.
 */
package com.alrinia.marshalscharge.rpg.druid;

import com.alrinia.marshalscharge.content.entity.dordrict.DordrictInteractionService;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.QuestProgress;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** Maps the highest completed Bountiful Harvest quest to the number of extra motes on a fatal bloom. */
public final class BountifulHarvestService {
    private BountifulHarvestService() {}

    public static int additionalFatalMotes(ServerPlayer player) {
        return player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().map(data -> {
            // Tiers are checked from the highest down and do not stack, so a player who completed
            // both iron and netherite gets 3, not 4.
            if (completed(data, DordrictInteractionService.BOUNTIFUL_NETHERITE_QUEST_ID)) return 3;
            if (completed(data, DordrictInteractionService.BOUNTIFUL_DIAMOND_QUEST_ID)) return 2;
            if (completed(data, DordrictInteractionService.BOUNTIFUL_IRON_QUEST_ID)) return 1;
            return 0;
        }).orElse(0);
    }

    private static boolean completed(PlayerRpgData data, ResourceLocation questId) {
        // A quest with no progress entry counts as not completed, and so does any status other
        // than COMPLETED.
        return data.quest(questId).map(progress -> progress.status() == QuestProgress.Status.COMPLETED).orElse(false);
    }
}
