// Stand-in for Minecraft's TamableAnimal: an animal a player can tame and own.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
    private boolean tame;
    private UUID ownerId;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /** isTame */
    public boolean m_21824_() {
        return tame;
    }

    /** setTame */
    public void m_7105_(boolean tame) {
        this.tame = tame;
    }

    @Override
    public UUID m_21805_() {
        return ownerId;
    }

    /** setOwnerUUID */
    public void m_21816_(UUID ownerId) {
        this.ownerId = ownerId;
    }

    /** isOwnedBy */
    public boolean isOwnedBy(LivingEntity entity) {
        return entity.m_20148_().equals(ownerId);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (ownerId != null) {
            tag.m_128362_("Owner", ownerId);
        }
        // No Sitting flag is saved or loaded here, unlike Minecraft, which keeps it alongside
        // Owner.
        tag.m_128379_("Tame", tame);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ownerId = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        tame = tag.m_128471_("Tame");
    }
}
