/*
 * Stores an NPC's home block position in NBT under one packed long key. When reading, it uses that
 * key first and otherwise falls back to three older per-axis int keys built from a caller-supplied
 * prefix.
 */
package com.alrinia.marshalscharge.content.entity;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public final class NpcHomeStorage {
    public static final String CLEAN_HOME_KEY = "MarshalLodgeHome";

    private NpcHomeStorage() {
    }

    public static void write(CompoundTag tag, BlockPos home) {
        tag.m_128356_(CLEAN_HOME_KEY, home.m_121878_());
    }

    /**
     * With prefix "ChandraHome", the fallback needs ChandraHomeX, ChandraHomeY and ChandraHomeZ;
     * if any one is missing the result is empty.
     */
    public static Optional<BlockPos> read(CompoundTag tag, String legacyPrefix) {
        if (tag.m_128441_(CLEAN_HOME_KEY)) {
            return Optional.of(BlockPos.m_122022_(tag.m_128454_(CLEAN_HOME_KEY)));
        }

        String xKey = legacyPrefix + "X";
        String yKey = legacyPrefix + "Y";
        String zKey = legacyPrefix + "Z";
        if (tag.m_128441_(xKey) && tag.m_128441_(yKey) && tag.m_128441_(zKey)) {
            return Optional.of(new BlockPos(tag.m_128451_(xKey), tag.m_128451_(yKey), tag.m_128451_(zKey)));
        }

        return Optional.empty();
    }
}
