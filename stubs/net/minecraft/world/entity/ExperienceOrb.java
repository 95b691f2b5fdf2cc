// Stand-in for Minecraft's ExperienceOrb: dropped experience waiting to be collected.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    private int value;
    private int age;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, level);
        m_6034_(x, y, z);
        this.value = value;
    }

    /** award: splits {@code amount} into orbs at {@code position}. */
    public static void award(ServerLevel level, Vec3 position, int amount) {
        while (amount > 0) {
            int orb = orbValue(amount);
            amount -= orb;
            level.m_7967_(new ExperienceOrb(level, position.f_82479_, position.f_82480_, position.f_82481_, orb));
        }
    }

    /** The largest standard orb size not above {@code amount}. */
    private static int orbValue(int amount) {
        int[] sizes = {2477, 1237, 617, 307, 149, 73, 37, 17, 7, 3, 1};
        for (int size : sizes) {
            if (amount >= size) {
                return size;
            }
        }
        return 1;
    }

    /**
     * This orb only falls, slows and disappears after 6000 ticks. Minecraft's orb also drifts
     * toward a nearby player, floats in water, merges with other orbs and is collected on touch.
     * None of that happens here.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_20068_()) {
            m_20256_(m_20184_().m_82520_(0.0D, -0.03D, 0.0D));
        }
        m_6478_(MoverType.SELF, m_20184_());
        m_20256_(m_20184_().m_82490_(0.98D));
        if (++age >= 6000) {
            m_146870_();
        }
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128376_("Age", (short) age);
        tag.m_128405_("Value", value);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        age = tag.m_128448_("Age");
        value = tag.m_128451_("Value");
    }
}
