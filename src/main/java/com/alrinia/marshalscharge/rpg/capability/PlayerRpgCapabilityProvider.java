/*
 * Owns one PlayerRpgData and one PlayerCombatState per attached player and hands them out through
 * lazy optionals chosen by capability identity. Only the persistent data goes to NBT; loading
 * copies into the existing object and resets the combat state, which is never saved.
 */
package com.alrinia.marshalscharge.rpg.capability;

import com.alrinia.marshalscharge.rpg.PlayerCombatState;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.persistence.PlayerRpgDataNbt;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PlayerRpgCapabilityProvider implements ICapabilitySerializable<CompoundTag> {
    private final PlayerRpgData persistentData = new PlayerRpgData();
    private final PlayerCombatState combatState = new PlayerCombatState();
    private final LazyOptional<PlayerRpgData> persistentDataOptional = LazyOptional.of(() -> persistentData);
    private final LazyOptional<PlayerCombatState> combatStateOptional = LazyOptional.of(() -> combatState);

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> capability, @Nullable Direction side) {
        if (capability == ModCapabilities.PLAYER_RPG_DATA) return persistentDataOptional.cast();
        if (capability == ModCapabilities.PLAYER_COMBAT_STATE) return combatStateOptional.cast();
        return LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT() {
        return PlayerRpgDataNbt.write(persistentData);
    }

    /**
     * Copying into the existing instance keeps the cached optionals pointing at the same object
     * instead of replacing it.
     */
    @Override
    public void deserializeNBT(CompoundTag nbt) {
        persistentData.copyFrom(PlayerRpgDataNbt.read(nbt));
        combatState.reset();
    }

    /**
     * Called through the listener added in PlayerRpgEvents, so later lookups through these
     * optionals find nothing once the player is gone.
     */
    public void invalidate() {
        persistentDataOptional.invalidate();
        combatStateOptional.invalidate();
    }
}
