// Stand-in for Minecraft's MobEffect: a status effect type with its category and attribute modifiers.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final MobEffectCategory category;
    private final Map<Attribute, ModifierTemplate> modifiers = new LinkedHashMap<>();
    ResourceLocation id;

    protected MobEffect(MobEffectCategory category, int color) {
        // The color argument is dropped, while Minecraft keeps it and returns it from getColor.
        this.category = category;
    }

    /** getCategory */
    public MobEffectCategory m_19483_() {
        return category;
    }

    /** The registry id this effect was registered under (vanilla effects: minecraft:&lt;name&gt;). */
    public ResourceLocation id() {
        return id;
    }

    /** getDescriptionId */
    public String descriptionId() {
        return id == null ? "effect.unknown" : "effect." + id.m_135827_() + "." + id.m_135815_();
    }

    /** addAttributeModifier: the modifier this effect applies per level while active. */
    public MobEffect addAttributeModifier(Attribute attribute, String uuid, double amountPerLevel, AttributeModifier.Operation operation) {
        modifiers.put(attribute, new ModifierTemplate(UUID.fromString(uuid), amountPerLevel, operation));
        return this;
    }

    /** Adds this effect's attribute modifiers at the given amplifier (called when it starts). */
    public void addModifiers(LivingEntity entity, int amplifier) {
        modifiers.forEach((attribute, template) -> {
            AttributeInstance instance = entity.m_21051_(attribute);
            if (instance != null) {
                instance.m_22120_(template.id());
                instance.m_22118_(new AttributeModifier(template.id(), descriptionId() + " " + amplifier,
                        template.amount() * (amplifier + 1), template.operation()));
            }
        });
    }

    /** Removes this effect's attribute modifiers (called when it ends). */
    public void removeModifiers(LivingEntity entity) {
        modifiers.forEach((attribute, template) -> {
            AttributeInstance instance = entity.m_21051_(attribute);
            if (instance != null) {
                instance.m_22120_(template.id());
            }
        });
    }

    /** applyEffectTick: what a periodic effect does on a tick it fires. */
    public void applyEffectTick(LivingEntity entity, int amplifier) {
        // Only regeneration, poison and wither act here; Minecraft also handles hunger,
        // saturation, instant health and instant damage.
        if (this == MobEffects.REGENERATION) {
            if (entity.m_21223_() < entity.m_21233_()) {
                entity.m_5634_(1.0F);
            }
        } else if (this == MobEffects.f_19614_) {
            if (entity.m_21223_() > 1.0F) {
                entity.m_6469_(entity.m_269291_().magic(), 1.0F);
            }
        } else if (this == MobEffects.WITHER) {
            entity.m_6469_(entity.m_269291_().wither(), 1.0F);
        }
    }

    /** isDurationEffectTick: whether {@link #applyEffectTick} fires this tick for the remaining duration. */
    public boolean isDurationEffectTick(int remainingDuration, int amplifier) {
        int interval;
        if (this == MobEffects.REGENERATION) {
            interval = 50 >> amplifier;
        } else if (this == MobEffects.f_19614_) {
            interval = 25 >> amplifier;
        } else if (this == MobEffects.WITHER) {
            interval = 40 >> amplifier;
        } else {
            // Minecraft returns true here for HUNGER on every tick; this stub ticks only the three
            // effects above.
            return false;
        }
        return interval <= 0 || remainingDuration % interval == 0;
    }

    private record ModifierTemplate(UUID id, double amount, AttributeModifier.Operation operation) {
    }
}
