// Stand-in for Minecraft's Creeper: swells toward an explosion while its swell direction is positive.
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    private static final int MAX_SWELL = 30;

    private int swell;
    private int swellDir = -1;
    private boolean ignited;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    /** getSwellDir: 1 while swelling, -1 while calming down. */
    public int m_32310_() {
        return swellDir;
    }

    /** setSwellDir */
    public void m_32283_(int swellDir) {
        this.swellDir = swellDir;
    }

    /** isIgnited: lit by flint and steel; it then swells whatever its swell direction. */
    public boolean m_32311_() {
        return ignited;
    }

    @Override
    public void m_8119_() {
        if (m_6084_()) {
            int direction = ignited ? 1 : swellDir;
            swell = Math.max(0, swell + direction);
            if (swell >= MAX_SWELL && !m_9236_().f_46443_) {
                swell = MAX_SWELL;
                // This stub only discards the creeper, while Minecraft's Creeper first explodes on
                // the server and leaves a lingering cloud of its effects.
                m_146870_();
                return;
            }
        }
        super.m_8119_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("ignited", ignited);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ignited = tag.m_128471_("ignited");
    }
}
