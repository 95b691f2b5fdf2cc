/*
 * Handles the client's report that a dialogue scene finished and applies that scene's
 * CompletionAction on the server. Scenes whose action is NONE return at once. All others must
 * claim a pending token from DialogueSessionService and pass a context check chosen by the action
 * before the action switch runs. Results come back as a CompletionStatus, and failures of the
 * rogue introduction steps are also reported as INVALID_SPEAKER_CONTEXT.
 */
package com.alrinia.marshalscharge.dialogue;

import com.alrinia.marshalscharge.content.entity.chandra.ChandraEntity;
import com.alrinia.marshalscharge.content.entity.dordrict.DordrictEntity;
import com.alrinia.marshalscharge.content.entity.renwald.RenwaldEntity;
import com.alrinia.marshalscharge.content.entity.thargus.ThargusEntity;
import com.alrinia.marshalscharge.network.packet.ServerboundDialogueFinished;
import com.alrinia.marshalscharge.rpg.rogue.RogueIntroductionLockService;
import com.alrinia.marshalscharge.rpg.rogue.RogueLodgeIntroductionService;

import java.util.Objects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Authorizes and applies the server-side consequence of a completed dialogue. */
public final class DialogueCompletionService {
    private DialogueCompletionService() {}

    public static CompletionStatus complete(
            ServerPlayer player,
            ServerboundDialogueFinished message) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(message, "message");

        DialogueSceneDefinition scene = DialogueSceneCatalog.find(message.sceneId()).orElse(null);
        if (scene == null) {
            return CompletionStatus.UNKNOWN_SCENE;
        }
        // The finished packet may be a harmless no-op client notification, but
        // only a player whose pending token authorizes this scene may claim one.
        if (scene.completionAction() == DialogueSceneDefinition.CompletionAction.NONE) {
            // Returning before claim means a NONE scene never consumes a completion token.
            return CompletionStatus.NO_ACTION;
        }
        if (!DialogueSessionService.claim(
                player, message.sceneId(), message.npcEntityId(), message.completionToken())) {
            return CompletionStatus.UNAUTHORIZED_SESSION;
        }

        // The id may name no entity; rogue-introduction and acknowledgement scenes are accepted
        // only when this lookup yields null.
        Entity entity = player.m_9236_().m_6815_(message.npcEntityId());
        if (!validSpeakerContext(player, scene, entity)) {
            return CompletionStatus.INVALID_SPEAKER_CONTEXT;
        }
        return switch (scene.completionAction()) {
            // Cannot be reached after the early return above, but the switch expression must cover
            // every constant.
            case NONE -> CompletionStatus.NO_ACTION;
            case ACKNOWLEDGE_PRESENTATION -> CompletionStatus.APPLIED;
            // m_20049_ returning false is reported as ALREADY_APPLIED, so a repeated completion is
            // not treated as an error.
            case MARK_CHANDRA_INTRO_SEEN -> player.m_20049_("marshals_charge.chandra_intro_seen")
                    ? CompletionStatus.APPLIED
                    : CompletionStatus.ALREADY_APPLIED;
            // Any status other than OPENED is reported as INVALID_SPEAKER_CONTEXT.
            case OPEN_ROGUE_RENWALD_INTRO -> RogueLodgeIntroductionService.openRenwaldIntroduction(player)
                    == RogueLodgeIntroductionService.OpenStatus.OPENED
                            ? CompletionStatus.APPLIED
                            : CompletionStatus.INVALID_SPEAKER_CONTEXT;
            case COMPLETE_ROGUE_LODGE_INTRO -> completeRogueIntroduction(player);
        };
    }

    private static CompletionStatus completeRogueIntroduction(ServerPlayer player) {
        // Releases the rogue introduction lock once the introduction is completed.
        return switch (RogueLodgeIntroductionService.completeAndStartFirstQuest(player)) {
            case APPLIED, ALREADY_APPLIED -> {
                RogueIntroductionLockService.release(player);
                yield CompletionStatus.APPLIED;
            }
            // Any other status leaves the introduction lock held.
            default -> CompletionStatus.INVALID_SPEAKER_CONTEXT;
        };
    }

    private static boolean validSpeakerContext(
            ServerPlayer player,
            DialogueSceneDefinition scene,
            Entity entity) {
        // The action decides the check. Both rogue actions and ACKNOWLEDGE_PRESENTATION demand
        // that no entity was found; every other action needs an entity that passes m_6084_(), lies
        // within MAX_DISTANCE_SQUARED and matches the scene speaker's type.
        if (scene.completionAction() == DialogueSceneDefinition.CompletionAction.OPEN_ROGUE_RENWALD_INTRO
                || scene.completionAction() == DialogueSceneDefinition.CompletionAction.COMPLETE_ROGUE_LODGE_INTRO) {
            return entity == null && RogueLodgeIntroductionService.isValidCompletionContext(player);
        }
        // Non-NPC presentations are accepted only through their server-owned
        // acknowledgement action, never by omitting an action in client data.
        if (scene.completionAction() == DialogueSceneDefinition.CompletionAction.ACKNOWLEDGE_PRESENTATION) {
            return entity == null;
        }
        if (entity == null || !entity.m_6084_()
                || player.m_20280_(entity) > DialogueChoiceService.MAX_DISTANCE_SQUARED) {
            return false;
        }
        // Unlike DialogueChoiceService.validSpeakerContext, RENWALD is accepted here when the
        // entity is a RenwaldEntity.
        return switch (scene.speaker()) {
            case CHANDRA -> entity instanceof ChandraEntity;
            case THARGUS -> entity instanceof ThargusEntity;
            case DORDRICT -> entity instanceof DordrictEntity;
            case RENWALD -> entity instanceof RenwaldEntity;
        };
    }

    public enum CompletionStatus {
        APPLIED,
        ALREADY_APPLIED,
        UNKNOWN_SCENE,
        NO_ACTION,
        UNAUTHORIZED_SESSION,
        INVALID_SPEAKER_CONTEXT
    }
}
