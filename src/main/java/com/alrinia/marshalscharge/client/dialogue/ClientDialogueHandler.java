/*
 * Shows dialogue scenes sent by the server and queues those that arrive while a DialogueScreen is
 * open. open either shows a scene at once or appends it to PENDING; finish, called with the
 * closing screen, pops the next queued scene or closes; removed drops the queue unless finish
 * itself swapped the screen out. Scene ids are resolved against DialogueSceneCatalog both on
 * arrival and again when dequeued.
 */
package com.alrinia.marshalscharge.client.dialogue;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.dialogue.DialogueSceneCatalog;
import com.alrinia.marshalscharge.network.packet.ClientboundOpenDialogue;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side queue for dialogue scenes that arrive while another dialogue
 * screen is open. At most eight scenes are kept pending.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientDialogueHandler {
    private static final int MAX_PENDING_SCENES = 8;
    private static final Deque<ClientboundOpenDialogue> PENDING = new ArrayDeque<>();

    private ClientDialogueHandler() {
    }

    public static void open(ClientboundOpenDialogue message) {
        DialogueSceneCatalog.find(message.sceneId()).ifPresentOrElse(scene -> {
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft.f_91080_ instanceof DialogueScreen) {
                if (PENDING.size() >= MAX_PENDING_SCENES) {
                    MarshalsCharge.LOGGER.error(
                        "Discarding dialogue scene {} because the client queue is full",
                        message.sceneId());
                    // A full queue drops the new scene, keeping the eight older ones in order.
                    return;
                }
                PENDING.addLast(message);
            } else {
                // With no dialogue screen open, scenes left over from earlier are discarded before
                // this one is shown.
                PENDING.clear();
                minecraft.m_91152_(new DialogueScreen(
                    scene,
                    message.npcEntityId(),
                    message.completionToken()));
            }
        }, () -> MarshalsCharge.LOGGER.error("Client received unknown dialogue scene {}", message.sceneId()));
    }

    static void finish(DialogueScreen screen) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ != screen) {
            PENDING.clear();
            return;
        }
        // Without a player, or with one failing m_6084_, the queue is emptied, so the poll below
        // yields null and the screen closes.
        if (minecraft.f_91074_ == null || !minecraft.f_91074_.m_6084_()) {
            PENDING.clear();
        }
        ClientboundOpenDialogue next = PENDING.pollFirst();
        // The screen is marked before the swap so that removed, if called for it, sees a handler
        // transition and keeps the rest of the queue.
        screen.beginHandlerTransition();
        if (next == null) {
            minecraft.m_91152_(null);
            return;
        }
        DialogueSceneCatalog.find(next.sceneId()).ifPresentOrElse(
            scene -> minecraft.m_91152_(new DialogueScreen(
                scene,
                next.npcEntityId(),
                next.completionToken())),
            () -> {
                PENDING.clear();
                minecraft.m_91152_(null);
                MarshalsCharge.LOGGER.error("Queued unknown dialogue scene {}", next.sceneId());
            });
    }

    static void removed(DialogueScreen screen) {
        if (!screen.isHandlerTransition()) {
            PENDING.clear();
        }
    }
}
