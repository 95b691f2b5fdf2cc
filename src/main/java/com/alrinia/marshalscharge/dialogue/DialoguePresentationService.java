/*
 * Opens a scene by looking it up, starting a session for a completion token, and sending an open
 * packet that carries the scene, npc id and token. It returns whether the packet was sent, which
 * the retry queue uses to decide whether to dequeue.
 */
package com.alrinia.marshalscharge.dialogue;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ClientboundOpenDialogue;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class DialoguePresentationService {
    public static final int NO_NPC_ENTITY = -1;

    private DialoguePresentationService() {
    }

    public static boolean open(ServerPlayer player, ResourceLocation sceneId, int npcEntityId) {
        final DialogueSceneDefinition scene = DialogueSceneCatalog.find(sceneId).orElse(null);
        if (scene == null) {
            MarshalsCharge.LOGGER.error("Refusing to open unknown dialogue scene {}", sceneId);
            return false;
        }

        final int completionToken = DialogueSessionService.begin(player, scene, npcEntityId);
        final boolean sent = ModNetwork.sendToPlayer(
                player, new ClientboundOpenDialogue(sceneId, npcEntityId, completionToken));
        // Cancelling after a failed send keeps the unsent token from blocking the next
        // presentation; a zero token is not cancelled.
        if (!sent && completionToken != 0) {
            DialogueSessionService.cancel(player, completionToken);
        }
        return sent;
    }
}
