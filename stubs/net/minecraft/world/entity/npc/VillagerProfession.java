// Stand-in for Minecraft's VillagerProfession: a villager's job, which decides its trades.
package net.minecraft.world.entity.npc;

import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public final class VillagerProfession {
    public static final VillagerProfession NONE = register("none");
    /** ARMORER */
    public static final VillagerProfession f_35586_ = register("armorer");
    /** BUTCHER */
    public static final VillagerProfession f_35587_ = register("butcher");
    /** CARTOGRAPHER */
    public static final VillagerProfession f_35588_ = register("cartographer");
    /** CLERIC */
    public static final VillagerProfession f_35589_ = register("cleric");
    /** FARMER */
    public static final VillagerProfession f_35590_ = register("farmer");
    /** FISHERMAN */
    public static final VillagerProfession f_35591_ = register("fisherman");
    /** FLETCHER */
    public static final VillagerProfession f_35592_ = register("fletcher");
    /** LEATHERWORKER */
    public static final VillagerProfession f_35593_ = register("leatherworker");
    /** LIBRARIAN */
    public static final VillagerProfession f_35594_ = register("librarian");
    /** MASON */
    public static final VillagerProfession f_35595_ = register("mason");
    public static final VillagerProfession NITWIT = register("nitwit");
    /** SHEPHERD */
    public static final VillagerProfession f_35597_ = register("shepherd");
    /** TOOLSMITH */
    public static final VillagerProfession f_35598_ = register("toolsmith");
    /** WEAPONSMITH */
    public static final VillagerProfession f_35599_ = register("weaponsmith");

    /**
     * Only the name is kept. Minecraft's profession also carries its job-site tests, requested
     * items, secondary blocks and work sound.
     */
    private final String name;

    private VillagerProfession(String name) {
        this.name = name;
    }

    private static VillagerProfession register(String name) {
        return ((ForgeRegistry<VillagerProfession>) ForgeRegistries.VILLAGER_PROFESSIONS)
                .add(name, new VillagerProfession(name));
    }

    /** name */
    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
