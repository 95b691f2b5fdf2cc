// Stand-in for Minecraft's DamageTypes: keys of the vanilla damage types, and their definitions.
package net.minecraft.world.damagesource;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    ResourceKey<DamageType> GENERIC = key("generic");
    ResourceKey<DamageType> FALL = key("fall");
    ResourceKey<DamageType> MAGIC = key("magic");
    ResourceKey<DamageType> WITHER = key("wither");
    ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    /** PLAYER_ATTACK */
    ResourceKey<DamageType> f_268464_ = key("player_attack");
    ResourceKey<DamageType> ARROW = key("arrow");
    /** THORNS */
    ResourceKey<DamageType> f_268440_ = key("thorns");
    /** GENERIC_KILL: /kill's damage. */
    ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", name));
    }

    /** The vanilla damage types by key, for the damage-type registry (data packs add the mod's). */
    static Map<ResourceKey<DamageType>, DamageType> vanilla() {
        // Only nine of Minecraft's vanilla damage types are defined here.
        Map<ResourceKey<DamageType>, DamageType> types = new LinkedHashMap<>();
        types.put(GENERIC, new DamageType("generic", 0.0F));
        types.put(FALL, new DamageType("fall", 0.0F));
        types.put(MAGIC, new DamageType("magic", 0.0F));
        types.put(WITHER, new DamageType("wither", 0.0F));
        types.put(MOB_ATTACK, new DamageType("mob", 0.1F));
        types.put(f_268464_, new DamageType("player", 0.1F));
        types.put(ARROW, new DamageType("arrow", 0.1F));
        types.put(f_268440_, new DamageType("thorns", 0.1F));
        types.put(GENERIC_KILL, new DamageType("genericKill", 0.0F));
        return Collections.unmodifiableMap(types);
    }
}
