// Stand-in for Minecraft's Zombie: an undead monster with the zombie's attributes.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    /** The zombie's attributes: 20 health, 35 follow range, 0.23 speed, 3 damage, 2 armour. */
    public static AttributeSupplier.Builder createZombieAttributes() {
        // Minecraft's zombie attributes also include the reinforcement-spawn chance, which this
        // stub leaves out.
        return Monster.createMonsterAttributes()
                .m_22268_(Attributes.f_22277_, 35.0D)
                .m_22268_(Attributes.f_22279_, 0.23D)
                .m_22268_(Attributes.f_22281_, 3.0D)
                .m_22268_(Attributes.f_22284_, 2.0D);
    }

    @Override
    public MobType m_6336_() {
        return MobType.UNDEAD;
    }
}
