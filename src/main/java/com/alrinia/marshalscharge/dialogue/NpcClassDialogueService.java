/*
 * Decides whether an NPC turns a player away because the player's class differs from the one the
 * NPC requires, and shows the refusal. rejectWrongClass reads the class id from the player's RPG
 * data capability and returns false when it matches. Otherwise it asks exchangeSceneId for a
 * class-specific exchange scene, tries to open that scene as a dialogue screen, and if that fails
 * prints the scene's pages or a generic wrong-class line to chat. Every mismatch path returns
 * true.
 */
package com.alrinia.marshalscharge.dialogue;

import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** Answers NPC interactions from players whose class does not match the one the NPC requires. */
public final class NpcClassDialogueService {
    private NpcClassDialogueService() {
    }

    /** @return true when the player was rejected and a response was shown */
    public static boolean rejectWrongClass(
        ServerPlayer player,
        ResourceLocation requiredClassId,
        DialogueSceneDefinition.Speaker speaker,
        int npcEntityId
    ) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(requiredClassId, "requiredClassId");
        Objects.requireNonNull(speaker, "speaker");
        // A player without the RPG data capability gets null here, which never equals the non-null
        // required id, so such a player is treated as having the wrong class.
        ResourceLocation actualClassId = player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
            .map(PlayerRpgData::classId)
            .orElse(null);
        if (requiredClassId.equals(actualClassId)) {
            return false;
        }
        Optional<ResourceLocation> sceneId = exchangeSceneId(speaker, actualClassId);
        // The && short-circuits, so the screen is only attempted when a scene id exists; a false
        // return from open drops through to the chat fallback below.
        if (sceneId.isPresent() && DialoguePresentationService.open(player, sceneId.get(), npcEntityId)) {
            return true;
        }
        if (sceneId.isPresent()) {
            // The dialogue screen could not be opened, so fall back to printing the scene into chat
            DialogueSceneCatalog.find(sceneId.get()).ifPresent(scene -> scene.pages().forEach(page -> {
                Component text = page.playerNameArgument()
                    ? Component.m_237110_(page.translationKey(), player.m_5446_())
                    : Component.m_237115_(page.translationKey());
                player.m_213846_(Component.m_237115_(scene.speaker().nameKey()).m_6881_()
                    .m_130946_(": ")
                    .m_7220_(text)
                    .m_130940_(ChatFormatting.GOLD));
            }));
        } else {
            // No scene exists for this speaker and class, so a single generic line naming the
            // speaker is sent instead.
            player.m_213846_(Component.m_237110_(
                "message.marshals_charge.npc.wrong_class",
                Component.m_237115_(speaker.nameKey())
            ).m_130940_(ChatFormatting.GOLD));
        }
        // The player counts as rejected even if the catalog lookup in the fallback found nothing
        // and no chat line was sent.
        return true;
    }

    /**
     * For class marshals_charge:marshal and an assumed asset folder "guard", the candidate is
     * marshals_charge:exchange/guard/marshal. A null class or any other namespace gives empty, as
     * does a candidate the catalog does not know, so the caller falls back to the generic message.
     */
    static Optional<ResourceLocation> exchangeSceneId(
        DialogueSceneDefinition.Speaker speaker,
        ResourceLocation classId
    ) {
        if (classId == null || !"marshals_charge".equals(classId.m_135827_())) {
            return Optional.empty();
        }
        ResourceLocation sceneId = id("exchange/" + speaker.assetFolder() + "/" + classId.m_135815_());
        return DialogueSceneCatalog.find(sceneId).isPresent() ? Optional.of(sceneId) : Optional.empty();
    }

    private static ResourceLocation id(String path) {
        return Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", path));
    }
}
