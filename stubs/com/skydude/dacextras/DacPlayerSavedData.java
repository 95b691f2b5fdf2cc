// Stand-in for DAC Extras' per-world player data: each player's class stats, kept as the level's saved data.
package com.skydude.dacextras;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class DacPlayerSavedData extends SavedData {
    private static final String DATA_NAME = "dacextras_players";

    /** A player has an entry once DAC Extras gave them class stats. */
    private final Map<UUID, Stats> byPlayer = new HashMap<>();

    public static DacPlayerSavedData get(ServerLevel level) {
        return Objects.requireNonNull(level, "level").m_8895_()
                .m_164861_(DacPlayerSavedData::load, DacPlayerSavedData::new, DATA_NAME);
    }

    /** What DAC Extras' own play does as a player's class grows: POINTS more in STAT. */
    public void addStat(UUID player, String stat, double points) {
        if (!new Stats().save().m_128441_(stat)) {
            throw new IllegalArgumentException("no DAC stat " + stat);
        }
        Stats stats = byPlayer.computeIfAbsent(Objects.requireNonNull(player, "player"), id -> new Stats());
        CompoundTag values = stats.save();
        values.m_128347_(stat, values.m_128459_(stat) + points);
        stats.read(values);
        m_77762_();
    }

    private static DacPlayerSavedData load(CompoundTag tag) {
        DacPlayerSavedData data = new DacPlayerSavedData();
        tag.m_128431_().forEach(player -> {
            Stats stats = new Stats();
            stats.read(tag.m_128469_(player));
            data.byPlayer.put(UUID.fromString(player), stats);
        });
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        byPlayer.forEach((player, stats) -> tag.m_128365_(player.toString(), stats.save()));
        return tag;
    }

    /** One player's class stats. */
    public static final class Stats {
        public double toughness;
        public double luck;
        public double strength;
        public double speed;
        public double attackSpeed;
        public double health;
        public double armor;

        public Stats() {
        }

        private CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128347_("toughness", toughness);
            tag.m_128347_("luck", luck);
            tag.m_128347_("strength", strength);
            tag.m_128347_("speed", speed);
            tag.m_128347_("attackSpeed", attackSpeed);
            tag.m_128347_("health", health);
            tag.m_128347_("armor", armor);
            return tag;
        }

        private void read(CompoundTag tag) {
            toughness = tag.m_128459_("toughness");
            luck = tag.m_128459_("luck");
            strength = tag.m_128459_("strength");
            speed = tag.m_128459_("speed");
            attackSpeed = tag.m_128459_("attackSpeed");
            health = tag.m_128459_("health");
            armor = tag.m_128459_("armor");
        }
    }
}
