package com.alrinia.marshalscharge.rpg.quest;

import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ClientboundOpenClassBook;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;

import java.util.List;
import java.util.Objects;

import net.minecraft.server.level.ServerPlayer;

/** Server side of opening the class book. */
public final class ClassBookService {
    private ClassBookService() {}

    /** Sends the workbook snapshot so the client can open its GUI; empty without player data. */
    public static void open(ServerPlayer player) {
        Objects.requireNonNull(player, "player");
        // When the capability does not resolve, an empty book is still sent, so the client opens
        // its GUI either way. Quest definitions are read from the registry at the moment of
        // opening.
        ClassBookQuestSnapshot snapshot = player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .map(data -> ClassBookQuestSnapshot.from(
                        data,
                        RpgDefinitionRegistry.instance().quests().values()))
                .orElseGet(() -> new ClassBookQuestSnapshot(List.of()));
        ModNetwork.sendToPlayer(player, new ClientboundOpenClassBook(snapshot));
    }
}
