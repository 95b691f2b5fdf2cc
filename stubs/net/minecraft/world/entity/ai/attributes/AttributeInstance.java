// Stand-in for Minecraft's AttributeInstance: an entity's base value of one attribute plus its modifiers.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public class AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double baseValue;

    /**
     * The game's instance also takes a callback that marks it for syncing; this one takes none, so
     * changing the base value or the modifiers notifies nothing.
     */
    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.defaultValue();
    }

    /** The attribute this instance is of. */
    public Attribute attribute() {
        return attribute;
    }

    /** getBaseValue */
    public double m_22115_() {
        return baseValue;
    }

    /** setBaseValue */
    public void m_22100_(double value) {
        this.baseValue = value;
    }

    /** getModifier(id), or null */
    public AttributeModifier m_22111_(UUID id) {
        return modifiers.get(id);
    }

    /**
     * addTransientModifier: applied until removed and never saved with the entity. A second
     * modifier with the same id is refused, as in the game.
     */
    public void m_22118_(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.id())) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.put(modifier.id(), modifier);
    }

    /** removeModifier(modifier) */
    public void m_22130_(AttributeModifier modifier) {
        m_22120_(modifier.id());
    }

    /** removeModifier(id) */
    public void m_22120_(UUID id) {
        modifiers.remove(id);
    }

    private List<AttributeModifier> modifiersOf(AttributeModifier.Operation operation) {
        return modifiers.values().stream().filter(modifier -> modifier.m_22217_() == operation).toList();
    }

    /**
     * The value: base plus every ADDITION; each MULTIPLY_BASE then adds that sum × amount; each
     * MULTIPLY_TOTAL multiplies the result by (1 + amount); finally clamped to the attribute's range.
     */
    public double value() {
        double sum = baseValue;
        for (AttributeModifier modifier : modifiersOf(AttributeModifier.Operation.ADDITION)) {
            sum += modifier.m_22218_();
        }
        double total = sum;
        for (AttributeModifier modifier : modifiersOf(AttributeModifier.Operation.MULTIPLY_BASE)) {
            total += sum * modifier.m_22218_();
        }
        for (AttributeModifier modifier : modifiersOf(AttributeModifier.Operation.MULTIPLY_TOTAL)) {
            total *= 1.0D + modifier.m_22218_();
        }
        return attribute.sanitizeValue(total);
    }

    /** The saved form: the base value only (modifiers are transient). */
    public CompoundTag save() {
        // The game's save also writes the Name and any permanent modifiers; this one writes only
        // Base, since there are no permanent modifiers here and AttributeMap.save adds the Name.
        CompoundTag tag = new CompoundTag();
        tag.m_128347_("Base", baseValue);
        return tag;
    }

    /** Restores the saved base value; modifiers in place are kept. */
    public void load(CompoundTag tag) {
        baseValue = tag.m_128459_("Base");
    }
}
