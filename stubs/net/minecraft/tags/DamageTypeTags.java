// Stand-in for Minecraft's DamageTypeTags: the vanilla damage-type tags checked against damage sources, with the game's own entries for the damage types the stand-in has.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    /** BYPASSES_RESISTANCE */
    public static final TagKey<DamageType> f_268437_ = create("bypasses_resistance");
    /** BYPASSES_INVULNERABILITY */
    public static final TagKey<DamageType> f_268738_ = create("bypasses_invulnerability");
    /** Damage that armour does not reduce. */
    public static final TagKey<DamageType> BYPASSES_ARMOR = create("bypasses_armor");

    static {
        TagManager.addBuiltIn(BYPASSES_ARMOR, "minecraft:generic", "minecraft:fall", "minecraft:magic", "minecraft:wither",
                "minecraft:generic_kill");
        TagManager.addBuiltIn(f_268738_, "minecraft:generic_kill");
    }

    private DamageTypeTags() {
    }

    private static TagKey<DamageType> create(String name) {
        return TagKey.m_203882_(Registries.f_268580_, ResourceLocation.withDefaultNamespace(name));
    }
}
