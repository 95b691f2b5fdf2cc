// Stand-in for Minecraft's DamageSources: builds damage sources from a level's damage-type registry.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;

public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess registryAccess) {
        this.damageTypes = registryAccess.m_175515_(Registries.f_268580_);
    }

    /** source(key, direct, causing) */
    public DamageSource source(ResourceKey<DamageType> key, Entity directEntity, Entity causingEntity) {
        return new DamageSource(damageTypes.m_246971_(key), directEntity, causingEntity);
    }

    private DamageSource source(ResourceKey<DamageType> key) {
        // Builds a new source on every call, where Minecraft reuses one instance per argument-free
        // type, so identity comparisons that match there fail here.
        return new DamageSource(damageTypes.m_246971_(key));
    }

    /** generic */
    public DamageSource m_269264_() {
        return source(DamageTypes.GENERIC);
    }

    /** genericKill: /kill's damage, which no invulnerability stops. */
    public DamageSource genericKill() {
        return source(DamageTypes.GENERIC_KILL);
    }

    /** fall */
    public DamageSource m_268989_() {
        return source(DamageTypes.FALL);
    }

    /** magic (poison ticks) */
    public DamageSource magic() {
        return source(DamageTypes.MAGIC);
    }

    /** wither (wither ticks) */
    public DamageSource wither() {
        return source(DamageTypes.WITHER);
    }

    /** mobAttack */
    public DamageSource m_269333_(LivingEntity mob) {
        return source(DamageTypes.MOB_ATTACK, mob, mob);
    }

    /** playerAttack */
    public DamageSource m_269075_(Player player) {
        return source(DamageTypes.f_268464_, player, player);
    }

    /** arrow: the arrow hits, its shooter is responsible. */
    public DamageSource m_269418_(Projectile arrow, Entity owner) {
        return source(DamageTypes.ARROW, arrow, owner);
    }

    /** thorns */
    public DamageSource m_269374_(Entity wearer) {
        return source(DamageTypes.f_268440_, wearer, wearer);
    }
}
