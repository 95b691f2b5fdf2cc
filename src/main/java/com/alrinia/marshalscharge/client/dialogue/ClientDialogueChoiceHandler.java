/*
 * Looks the server-sent menu id up in DialogueChoiceCatalog and, when it is found, shows a
 * DialogueChoiceScreen carrying the NPC entity id and choice token, which that screen later sends
 * back with the chosen option. An unknown id is only logged, so whatever screen is open stays.
 */
package com.alrinia.marshalscharge.client.dialogue;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.dialogue.DialogueChoiceCatalog;
import com.alrinia.marshalscharge.network.packet.ClientboundOpenDialogueChoices;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Opens dialogue choice menus requested by the server. */
@OnlyIn(Dist.CLIENT)
public final class ClientDialogueChoiceHandler {
    private ClientDialogueChoiceHandler() {}

    public static void open(ClientboundOpenDialogueChoices message) {
        DialogueChoiceCatalog.find(message.menuId()).ifPresentOrElse(
            menu -> Minecraft.m_91087_().m_91152_(new DialogueChoiceScreen(
                menu,
                message.npcEntityId(),
                message.choiceToken())),
            () -> MarshalsCharge.LOGGER.error(
                "Server requested unknown dialogue choice menu {}", message.menuId()));
    }
}
