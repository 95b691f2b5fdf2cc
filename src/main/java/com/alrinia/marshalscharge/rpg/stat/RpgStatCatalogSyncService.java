/*
 * Builds and sends a ClientboundStatCatalog for one player from the definition registry and the
 * player's capability data. The player's class supplies a display name key and a starting stat
 * map. Stat definitions are sorted by id text, limited to MAX_ENTRIES, and reduced to id, name
 * key, description key and cap before ModNetwork sends the packet. A player without capability
 * data is sent nothing.
 */
package com.alrinia.marshalscharge.rpg.stat;

import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ClientboundStatCatalog;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.definition.RpgClassDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Builds one stat catalog for a player, ordered by stat ID, and sends it immediately.
 *
 * <p>Players without a known class get the unassigned class key and an empty starting stat map.</p>
 */
public final class RpgStatCatalogSyncService {
    private static final String UNASSIGNED_CLASS_KEY = "screen.marshals_charge.stats.unassigned_class";

    private RpgStatCatalogSyncService() {
    }

    public static void send(ServerPlayer player) {
        player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .ifPresent(data -> send(player, data));
    }

    private static void send(ServerPlayer player, PlayerRpgData data) {
        RpgDefinitionRegistry registry = RpgDefinitionRegistry.instance();
        // The raw classId is still sent in the packet even when it does not resolve to a class
        // definition.
        RpgClassDefinition classDefinition = registry.findClass(data.classId()).orElse(null);
        String classNameKey = classDefinition == null
                ? UNASSIGNED_CLASS_KEY
                : classDefinition.display().nameKey();
        Map<ResourceLocation, Integer> startingStats = classDefinition == null
                ? Map.of()
                : classDefinition.startingStats();

        // Sorting happens before limit, so when more than MAX_ENTRIES stats exist, the same
        // alphabetically first ones are sent every time and the rest are dropped without notice.
        List<ClientboundStatCatalog.Entry> entries = registry.stats().values().stream()
                .sorted(Comparator.comparing(definition -> definition.id().toString()))
                .limit(ClientboundStatCatalog.MAX_ENTRIES)
                .map(definition -> new ClientboundStatCatalog.Entry(
                        definition.id(),
                        definition.display().nameKey(),
                        definition.display().descriptionKey(),
                        definition.maxUsefulPoints()))
                .toList();

        ModNetwork.sendToPlayer(player, new ClientboundStatCatalog(
                data.classId(),
                classNameKey,
                entries,
                startingStats));
    }
}
