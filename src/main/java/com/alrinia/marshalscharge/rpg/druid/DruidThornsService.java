/*
 * Returns to the entity responsible a share of the damage an active druid player takes, dealt as
 * the mod's own thorns damage type. reflect filters the event, asks reflectionFraction for a share
 * based on the worn armour, and hurts the attacker with a source resolved from the level's damage
 * type registry. Vanilla thorns and this mod's thorns type are never reflected, so two druids
 * cannot bounce damage back and forth.
 */
package com.alrinia.marshalscharge.rpg.druid;

import com.alrinia.marshalscharge.content.item.DruidProgressionArmorItem;
import com.alrinia.marshalscharge.content.item.DruidProgressionArmorMaterial;
import com.alrinia.marshalscharge.rpg.party.PartyRelationshipService;

import java.util.Objects;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDamageEvent;

/** Reflects a share of the damage a druid takes back at the living attacker as unattributed thorns damage. */
public final class DruidThornsService {
    static final float REFLECTION_FRACTION = 0.10F;
    /**
     * The key is resolved against the level's damage type registry each time damage is reflected.
     */
    public static final ResourceKey<DamageType> DAMAGE_TYPE = ResourceKey.m_135785_(Registries.f_268580_,
            Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "druid_thorns")));

    private DruidThornsService() {
    }

    public static boolean reflect(LivingDamageEvent event) {
        if (event.getAmount() <= 0F || !(event.getEntity() instanceof ServerPlayer victim)) return false;
        if (!DruidClassService.isActiveDruid(victim)
                || event.getSource().m_276093_(DamageTypes.f_268440_)
                || event.getSource().m_276093_(DAMAGE_TYPE)) return false;
        Entity responsible = event.getSource().m_7639_();
        // The causing entity is hit back, not any projectile; it must be alive, another entity,
        // and in the victim's level.
        if (!(responsible instanceof LivingEntity attacker) || attacker == victim || !attacker.m_6084_()
                || attacker.m_9236_() != victim.m_9236_()) return false;
        // A player attacker is only hit back when the server passes the m_129799_ check and is not
        // in the victim's party.
        if (attacker instanceof ServerPlayer playerAttacker
                && (!victim.m_20194_().m_129799_() || PartyRelationshipService.sameParty(victim, playerAttacker))) return false;
        // For example, 20 damage with the base fraction reflects 2.
        float reflected = event.getAmount() * reflectionFraction(victim);
        // Guards against a non-positive or non-finite product, such as a tier fraction of zero or
        // an infinite damage amount.
        if (reflected <= 0F || !Float.isFinite(reflected)) return false;
        // The source carries no entity, so the hurt is credited to no one.
        DamageSource unattributedThorns = new DamageSource(victim.m_9236_().m_9598_()
                .m_175515_(Registries.f_268580_).m_246971_(DAMAGE_TYPE));
        return attacker.m_6469_(unattributedThorns, reflected);
    }

    /** A full set of one progression tier uses that tier's fraction; anything else uses the base fraction. */
    static float reflectionFraction(ServerPlayer victim) {
        DruidProgressionArmorMaterial matching = null;
        // Every armour slot must hold a progression piece of one tier; an empty slot, another item
        // or a mixed tier ends the scan with the base fraction.
        for (ItemStack stack : victim.m_6168_()) {
            if (stack.m_41720_() instanceof DruidProgressionArmorItem armour) {
                if (matching == null) matching = armour.tier();
                else if (matching != armour.tier()) return REFLECTION_FRACTION;
            } else return REFLECTION_FRACTION;
        }
        // matching stays null only when there are no armour slots to iterate.
        return matching == null
                ? REFLECTION_FRACTION
                : matching.thornsFraction();
    }
}
