// Stand-in for Minecraft's Wolf: a tamable animal that stays angry at whoever provoked it.
package net.minecraft.world.entity.animal;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public class Wolf extends TamableAnimal implements NeutralMob {
    private static final int ANGER_TICKS = 400;

    private int remainingAngerTime;
    private UUID angerTarget;

    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    /** setTame: a tamed wolf has 20 health, a wild one 8. */
    @Override
    public void m_7105_(boolean tame) {
        super.m_7105_(tame);
        m_21051_(Attributes.f_22276_).m_22100_(tame ? 20.0D : 8.0D);
        if (tame) {
            m_21153_(m_21233_());
        }
    }

    @Override
    public int remainingAngerTime() {
        return remainingAngerTime;
    }

    @Override
    public void m_7870_(int ticks) {
        this.remainingAngerTime = ticks;
    }

    @Override
    public UUID angerTarget() {
        return angerTarget;
    }

    @Override
    public void m_6925_(UUID target) {
        this.angerTarget = target;
    }

    /** Being hurt by a living attacker makes the wolf angry at it. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Unlike Minecraft's Wolf, this stub does not make a sitting wolf stand up when hurt, and
        // it does not lessen damage from attackers that are neither players nor arrows.
        boolean hurt = super.m_6469_(source, amount);
        if (hurt && source.m_7639_() instanceof LivingEntity attacker && !isOwnedBy(attacker)) {
            m_6925_(attacker.m_20148_());
            // The anger time here is always 400 ticks, while Minecraft's Wolf picks it at random
            // from 20 to 39 seconds.
            m_7870_(ANGER_TICKS);
        }
        return hurt;
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (remainingAngerTime > 0 && --remainingAngerTime == 0) {
            angerTarget = null;
        }
    }

    @Override
    public Wolf m_142606_(ServerLevel level, AgeableMob otherParent) {
        return EntityType.f_20499_.m_20615_(level);
    }
}
