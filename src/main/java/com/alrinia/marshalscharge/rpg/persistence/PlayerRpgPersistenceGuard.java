/*
 * Keeps a shadow copy of a player's RPG progression in the player's Forge persistent data, under
 * BACKUP_KEY inside the PERSISTED_NBT_TAG compound, so progress can be recovered if the live
 * capability comes back empty. snapshot writes the serialized data, and copyShadow carries that
 * backup from an old player entity to its replacement. reconcile restores from the backup only
 * when the live capability equals a freshly built PlayerRpgData and the backup does not. Whenever
 * the capability resolves, reconcile ends by calling snapshot, so the backup then matches the live
 * data.
 */
package com.alrinia.marshalscharge.rpg.persistence;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class PlayerRpgPersistenceGuard {
    /**
     * The namespaced key keeps the backup apart from other entries that share the persisted
     * compound.
     */
    static final String BACKUP_KEY = "marshals_charge:rpg_backup";

    private PlayerRpgPersistenceGuard() {}

    public static void snapshot(ServerPlayer player, PlayerRpgData data) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(data, "data");
        CompoundTag forgeData = player.getPersistentData();
        CompoundTag persisted = forgeData.m_128469_(Player.PERSISTED_NBT_TAG);
        persisted.m_128365_(BACKUP_KEY, PlayerRpgDataNbt.write(data));
        forgeData.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
    }

    public static void copyShadow(Player original, ServerPlayer replacement) {
        Objects.requireNonNull(original, "original");
        Objects.requireNonNull(replacement, "replacement");
        CompoundTag sourcePersisted = original.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        // With no compound backup on the original there is nothing to carry over, and the
        // replacement's persisted data is left as it was.
        if (!sourcePersisted.m_128425_(BACKUP_KEY, Tag.TAG_COMPOUND)) {
            return;
        }
        CompoundTag replacementData = replacement.getPersistentData();
        CompoundTag replacementPersisted = replacementData.m_128469_(Player.PERSISTED_NBT_TAG);
        replacementPersisted.m_128365_(BACKUP_KEY, sourcePersisted.m_128469_(BACKUP_KEY).m_6426_());
        replacementData.m_128365_(Player.PERSISTED_NBT_TAG, replacementPersisted);
    }

    public static boolean reconcile(ServerPlayer player) {
        Objects.requireNonNull(player, "player");
        return player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .map(data -> {
                    CompoundTag persisted = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
                    // Live data that holds any real progress always wins over the backup, so a
                    // stale backup can never overwrite newer progress.
                    if (isPristine(data) && persisted.m_128425_(BACKUP_KEY, Tag.TAG_COMPOUND)) {
                        PlayerRpgData backup = PlayerRpgDataNbt.read(persisted.m_128469_(BACKUP_KEY));
                        // A backup that is itself pristine would restore nothing, so control falls
                        // through to the ordinary snapshot.
                        if (!isPristine(backup)) {
                            data.copyFrom(backup);
                            // Re-snapshotting after the copy makes the backup match the restored
                            // state.
                            snapshot(player, data);
                            MarshalsCharge.LOGGER.warn(
                                    "Recovered RPG progression for {} from the persisted shadow copy",
                                    player.m_36316_().getName());
                            return true;
                        }
                    }
                    snapshot(player, data);
                    return false;
                })
                .orElse(false);
    }

    /**
     * Pristine means the serialized form equals that of a new PlayerRpgData, so only fields that
     * PlayerRpgDataNbt writes take part in the test.
     */
    static boolean isPristine(PlayerRpgData data) {
        return PlayerRpgDataNbt.write(data).equals(PlayerRpgDataNbt.write(new PlayerRpgData()));
    }
}
