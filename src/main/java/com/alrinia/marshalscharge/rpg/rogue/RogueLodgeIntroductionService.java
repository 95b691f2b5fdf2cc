/*
 * Runs the one-time Rogue lodge introduction, which opens the Dordrict scene, claims Renwald for
 * it, opens the Renwald scene and finally records the story receipt and starts the Iron Dagger
 * quest. Every public entry point first re-checks the same context: the player is a Rogue without
 * the receipt, is at the lodge front arrival area and is out of combat. Opening Dordrict's scene
 * claims Renwald before showing the dialogue. It rolls that claim back if the dialogue cannot
 * open, and it starts the introduction lock only once the dialogue is shown. Completion writes the
 * receipt and the quest in one synced mutation and only then posts the quest-started event.
 */
package com.alrinia.marshalscharge.rpg.rogue;

import com.alrinia.marshalscharge.content.structure.LodgeFrontArrivalPolicy;
import com.alrinia.marshalscharge.content.structure.LodgeWorldData;
import com.alrinia.marshalscharge.dialogue.DialoguePresentationService;
import com.alrinia.marshalscharge.network.sync.PlayerRpgSyncService;
import com.alrinia.marshalscharge.rpg.PlayerCombatState;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.PlayerRpgField;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestStartedEvent;

import java.util.EnumSet;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;

/** Orchestrates the Dordrict dialogue, Renwald handoff, and one-time Iron Dagger quest. */
public final class RogueLodgeIntroductionService {
    public static final ResourceLocation ROGUE_CLASS_ID = id("rogue");
    public static final ResourceLocation STORY_ID = id("story/rogue_lodge_introduction");
    public static final ResourceLocation IRON_DAGGER_QUEST_ID = id("rogue/iron_dagger");
    public static final ResourceLocation RENWALD_GIVER_ID = id("renwald");
    public static final ResourceLocation DORDRICT_SCENE_ID =
        id("rogue/lodge/dordrict_intro");
    public static final ResourceLocation RENWALD_SCENE_ID =
        id("rogue/lodge/renwald_intro");

    /**
     * Result of the two open methods; only the Dordrict path can yield QUEST_UNAVAILABLE or
     * RENWALD_UNAVAILABLE.
     */
    public enum OpenStatus {
        OPENED, INVALID_CONTEXT, QUEST_UNAVAILABLE, PRESENTATION_UNAVAILABLE,
        RENWALD_UNAVAILABLE
    }

    public enum CompletionStatus {
        APPLIED, ALREADY_APPLIED, INVALID_CONTEXT, QUEST_UNAVAILABLE,
        QUEST_START_REJECTED, CAPABILITY_UNAVAILABLE
    }

    private RogueLodgeIntroductionService() {
    }

    /**
     * Is false when the RPG capability is absent, and becomes false for good once STORY_ID's
     * receipt is recorded, which ends the introduction.
     */
    public static boolean isPending(ServerPlayer player) {
        return player.getCapability(ModCapabilities.PLAYER_RPG_DATA).map(data ->
            ROGUE_CLASS_ID.equals(data.classId()) && !data.hasStoryReceipt(STORY_ID)).orElse(false);
    }

    public static boolean isAtSharedArrival(ServerPlayer player) {
        // Returns false when m_20194_ is null or m_284548_ is not that object's m_129783_, so the
        // lodge data is only consulted for that one level.
        if (player.m_20194_() == null || player.m_284548_() != player.m_20194_().m_129783_()) return false;
        LodgeWorldData lodge = LodgeWorldData.get(player.m_20194_());
        BlockPos origin = lodge.origin().orElse(null);
        // The lodge must be placed, have current access and a known origin, and the player's
        // m_20183_ must lie inside the front arrival area around that origin.
        return lodge.placed() && lodge.currentAccess() && origin != null
            && LodgeFrontArrivalPolicy.contains(origin, player.m_20183_());
    }

    /**
     * A missing combat-state capability counts as invalid, the same as being in combat.
     */
    public static boolean isValidCompletionContext(ServerPlayer player) {
        return player.m_6084_() && !player.m_5833_() && isPending(player)
            && isAtSharedArrival(player)
            && player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .map(combat -> !combat.isInCombat()).orElse(false);
    }

    public static OpenStatus openDordrictIntroduction(ServerPlayer player) {
        if (!isValidCompletionContext(player)) return OpenStatus.INVALID_CONTEXT;
        if (RpgDefinitionRegistry.instance().findQuest(IRON_DAGGER_QUEST_ID).isEmpty())
            return OpenStatus.QUEST_UNAVAILABLE;
        RenwaldCompanionService.ClaimStatus claim =
            RenwaldCompanionService.claimForIntroduction(player);
        // Any other claim status lets the dialogue go ahead.
        if (claim == RenwaldCompanionService.ClaimStatus.RENWALD_UNAVAILABLE
            || claim == RenwaldCompanionService.ClaimStatus.INVALID_OWNER)
            return OpenStatus.RENWALD_UNAVAILABLE;
        boolean opened = DialoguePresentationService.open(player, DORDRICT_SCENE_ID, -1);
        // Only a claim this call reports as CLAIMED is undone, so a failed dialogue does not leave
        // Renwald held by an introduction that never started.
        if (!opened && claim == RenwaldCompanionService.ClaimStatus.CLAIMED)
            RenwaldCompanionService.rollbackIntroductionClaim(player);
        if (opened) RogueIntroductionLockService.begin(player);
        return opened ? OpenStatus.OPENED : OpenStatus.PRESENTATION_UNAVAILABLE;
    }

    /**
     * Unlike the Dordrict scene, this path neither checks the quest definition nor claims Renwald
     * or starts the lock.
     */
    public static OpenStatus openRenwaldIntroduction(ServerPlayer player) {
        if (!isValidCompletionContext(player)) return OpenStatus.INVALID_CONTEXT;
        return DialoguePresentationService.open(player, RENWALD_SCENE_ID, -1)
            ? OpenStatus.OPENED : OpenStatus.PRESENTATION_UNAVAILABLE;
    }

    public static CompletionStatus completeAndStartFirstQuest(ServerPlayer player) {
        if (!isValidCompletionContext(player)) return CompletionStatus.INVALID_CONTEXT;
        RpgQuestDefinition definition =
            RpgDefinitionRegistry.instance().findQuest(IRON_DAGGER_QUEST_ID).orElse(null);
        if (definition == null) return CompletionStatus.QUEST_UNAVAILABLE;
        // Carries the policy result out of the mutation lambda, which cannot assign a local
        // variable.
        AtomicReference<RogueLodgeIntroductionPolicy.CommitResult> commit =
            new AtomicReference<>();
        // The lambda returns applied(), so changed is true only when the policy committed, and
        // only the receipt and quest fields are synced.
        boolean changed = PlayerRpgSyncService.mutateAndSyncIfChanged(player, data -> {
            RogueLodgeIntroductionPolicy.CommitResult result =
                RogueLodgeIntroductionPolicy.commit(data, definition,
                    player.f_8924_.m_129783_().m_46468_());
            commit.set(result);
            return result.applied();
        }, EnumSet.of(PlayerRpgField.STORY_RECEIPTS, PlayerRpgField.QUESTS));
        // With no change, a present receipt means an earlier call already applied it. Otherwise
        // the policy refused, and a missing capability is reported on its own.
        if (!changed) return player.getCapability(ModCapabilities.PLAYER_RPG_DATA).map(data ->
            data.hasStoryReceipt(STORY_ID) ? CompletionStatus.ALREADY_APPLIED
                : CompletionStatus.QUEST_START_REJECTED)
            .orElse(CompletionStatus.CAPABILITY_UNAVAILABLE);
        // The event is posted after the mutation and sync, and only when the policy says the quest
        // actually started. An applied commit without a quest start still returns APPLIED.
        if (commit.get() != null && commit.get().questStarted())
            MinecraftForge.EVENT_BUS.post(new RpgQuestStartedEvent(player, definition));
        return CompletionStatus.APPLIED;
    }

    private static ResourceLocation id(String path) {
        return Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", path));
    }
}
