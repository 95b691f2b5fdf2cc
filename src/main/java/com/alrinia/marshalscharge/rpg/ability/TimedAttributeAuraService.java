/*
 * Keeps attribute modifiers on living entities for a limited number of ticks, tracking each expiry
 * in a static map keyed by entity UUID, then by modifier UUID. refresh installs or replaces a
 * modifier and sets its expiry to now plus lingerTicks. tick, given an entity, removes any
 * modifier whose expiry has been reached, or every tracked modifier once the entity fails m_6084_,
 * and drops entries that end up empty. onEntityUnloaded and resetTracking only forget tracking
 * data; they do not remove modifiers from entities.
 */
package com.alrinia.marshalscharge.rpg.ability;

import com.alrinia.marshalscharge.rpg.definition.RpgAbilityDefinition;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.registries.ForgeRegistries;

/** Applies timed attribute modifiers and removes them once they expire. */
public final class TimedAttributeAuraService {
    /**
     * The outer key is the entity's m_20148_ and the inner key is the modifier id, so an entity
     * can track several modifiers at once.
     */
    private static final Map<UUID, Map<UUID, ActiveEffect>> ACTIVE = new HashMap<>();

    private TimedAttributeAuraService() {
    }

    /** Adds or replaces a modifier and extends its expiry; returns false if it could not be applied. */
    public static boolean refresh(
            LivingEntity target,
            UUID modifierId,
            String modifierName,
            RpgAbilityDefinition.AttributeEffect effect,
            long now) {
        Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(effect.attributeId());
        AttributeInstance instance = attribute == null ? null : target.m_21051_(attribute);
        // An unknown attribute id, an entity without that attribute, or an entity failing m_6084_
        // returns false and records nothing.
        if (!target.m_6084_() || instance == null) {
            return false;
        }
        AttributeModifier.Operation operation = operation(effect.operation());
        AttributeModifier current = instance.m_22111_(modifierId);
        // The modifier is rebuilt only if its amount or operation changed; otherwise the existing
        // modifier stays and only the expiry moves.
        if (current == null
                || Double.compare(current.m_22218_(), effect.amount()) != 0
                || current.m_22217_() != operation) {
            // The old modifier with the same id is removed before the new one is added.
            if (current != null) {
                instance.m_22120_(modifierId);
            }
            instance.m_22118_(new AttributeModifier(
                    modifierId,
                    modifierName,
                    effect.amount(),
                    operation));
        }
        // The expiry is overwritten, not maximised, so it always becomes now + lingerTicks; for
        // example, now 1000 with linger 40 gives 1040, even if an earlier refresh set a later
        // tick.
        ACTIVE.computeIfAbsent(target.m_20148_(), ignored -> new HashMap<>())
                .put(modifierId, new ActiveEffect(effect.attributeId(), now + effect.lingerTicks()));
        return true;
    }

    public static void tick(LivingEntity target) {
        Map<UUID, ActiveEffect> effects = ACTIVE.get(target.m_20148_());
        if (effects == null) {
            return;
        }
        // Expiry is compared with this level's m_46467_, so callers of refresh need to pass time
        // from the same clock.
        long now = target.m_9236_().m_46467_();
        Iterator<Map.Entry<UUID, ActiveEffect>> iterator = effects.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ActiveEffect> entry = iterator.next();
            // A modifier is kept only while the entity passes m_6084_ and now is below expiry; at
            // now equal to expiry it is removed.
            if (target.m_6084_() && now < entry.getValue().expiresAtTick()) {
                continue;
            }
            // If the attribute no longer resolves, the tracking entry is still dropped.
            Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(entry.getValue().attributeId());
            AttributeInstance instance = attribute == null ? null : target.m_21051_(attribute);
            if (instance != null) {
                instance.m_22120_(entry.getKey());
            }
            iterator.remove();
        }
        // The entity's entry is removed once empty, so tick returns early for it next time.
        if (effects.isEmpty()) {
            ACTIVE.remove(target.m_20148_());
        }
    }

    public static void onEntityUnloaded(LivingEntity target) {
        ACTIVE.remove(target.m_20148_());
    }

    public static void resetTracking() {
        ACTIVE.clear();
    }

    private static AttributeModifier.Operation operation(RpgAbilityDefinition.AttributeOperation operation) {
        return switch (operation) {
            case ADDITION -> AttributeModifier.Operation.ADDITION;
            case MULTIPLY_BASE -> AttributeModifier.Operation.MULTIPLY_BASE;
            case MULTIPLY_TOTAL -> AttributeModifier.Operation.MULTIPLY_TOTAL;
        };
    }

    private record ActiveEffect(ResourceLocation attributeId, long expiresAtTick) {
    }
}
