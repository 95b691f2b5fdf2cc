// Stand-in for Minecraft's VillagerData: a villager's profession and trade level (1-5).
package net.minecraft.world.entity.npc;

public class VillagerData {
    public static final int MIN_VILLAGER_LEVEL = 1;

    private final VillagerProfession profession;
    private final int level;

    /**
     * The type is dropped here, while Minecraft's VillagerData keeps it.
     */
    public VillagerData(VillagerType type, VillagerProfession profession, int level) {
        this.profession = profession;
        this.level = Math.max(MIN_VILLAGER_LEVEL, level);
    }

    /** getProfession */
    public VillagerProfession profession() {
        return profession;
    }

    /** getLevel */
    public int level() {
        return level;
    }
}
