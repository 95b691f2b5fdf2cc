// Stand-in for Minecraft's WitherBoss: the undead wither boss, worth 50 experience.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class WitherBoss extends Monster {
    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
        this.xpReward = 50;
    }

    @Override
    public MobType m_6336_() {
        return MobType.UNDEAD;
    }
}
