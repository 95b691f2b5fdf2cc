// Stand-in for Minecraft's Abilities: a player's invulnerability, flight and building rights.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public class Abilities {
    /** invulnerable */
    public boolean f_35934_;
    /** flying */
    public boolean f_35935_;
    /** mayfly */
    public boolean mayfly;
    /** instabuild: creative placing and unlimited items. */
    public boolean instabuild;
    /** mayBuild */
    public boolean mayBuild = true;

    /** addSaveData */
    public void addSaveData(CompoundTag tag) {
        CompoundTag abilities = new CompoundTag();
        abilities.m_128379_("invulnerable", f_35934_);
        abilities.m_128379_("flying", f_35935_);
        abilities.m_128379_("mayfly", mayfly);
        abilities.m_128379_("instabuild", instabuild);
        // Minecraft also saves flySpeed and walkSpeed in this compound and reads them back; this
        // stub has no speeds.
        abilities.m_128379_("mayBuild", mayBuild);
        tag.m_128365_("abilities", abilities);
    }

    /** loadSaveData */
    public void loadSaveData(CompoundTag tag) {
        if (tag.m_128425_("abilities", Tag.TAG_COMPOUND)) {
            CompoundTag abilities = tag.m_128469_("abilities");
            f_35934_ = abilities.m_128471_("invulnerable");
            f_35935_ = abilities.m_128471_("flying");
            mayfly = abilities.m_128471_("mayfly");
            instabuild = abilities.m_128471_("instabuild");
            if (abilities.m_128425_("mayBuild", Tag.TAG_BYTE)) {
                mayBuild = abilities.m_128471_("mayBuild");
            }
        }
    }
}
