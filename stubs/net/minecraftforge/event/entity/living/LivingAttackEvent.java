// Stand-in for Forge's LivingAttackEvent: an entity is about to be attacked; cancel prevents the hurt.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public class LivingAttackEvent extends LivingEvent {
    private final DamageSource source;

    public LivingAttackEvent(LivingEntity entity, DamageSource source, float amount) {
        super(entity);
        // amount is dropped, whereas Forge's event keeps it for getAmount.
        this.source = source;
    }

    public DamageSource getSource() {
        return source;
    }
}
