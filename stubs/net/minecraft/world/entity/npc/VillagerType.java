// Stand-in for Minecraft's VillagerType: the biome style of a villager.
package net.minecraft.world.entity.npc;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class VillagerType {
    /** PLAINS */
    public static final VillagerType f_35821_ = register("plains");
    public static final VillagerType DESERT = register("desert");
    public static final VillagerType SAVANNA = register("savanna");
    public static final VillagerType SNOW = register("snow");
    /**
     * Minecraft also defines jungle and swamp types, which this stub lacks.
     */
    public static final VillagerType TAIGA = register("taiga");

    private final String name;

    private VillagerType(String name) {
        this.name = name;
    }

    private static VillagerType register(String name) {
        return Registry.m_122961_(BuiltInRegistries.f_256934_, name, new VillagerType(name));
    }

    @Override
    public String toString() {
        return name;
    }
}
