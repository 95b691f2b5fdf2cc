// Stand-in for Minecraft's AttributeMap: an entity's attribute instances, created from its supplier.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
        // The game's map makes an instance only when one is first asked for; here every supplied
        // attribute gets one at once, so save writes all of them.
        for (Attribute attribute : supplier.baseValues().keySet()) {
            instance(attribute);
        }
    }

    /** getInstance: null when the entity type does not have this attribute. */
    public AttributeInstance instance(Attribute attribute) {
        return instances.computeIfAbsent(attribute, key -> supplier.createInstance(key));
    }

    /** getValue */
    public double value(Attribute attribute) {
        AttributeInstance instance = instance(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.m_22087_());
        }
        return instance.value();
    }

    /** save: base values, keyed by the attribute registry id. */
    public ListTag save() {
        ListTag list = new ListTag();
        for (AttributeInstance instance : instances.values()) {
            ResourceLocation id = ForgeRegistries.ATTRIBUTES.getKey(instance.attribute());
            if (id != null) {
                CompoundTag tag = instance.save();
                tag.m_128359_("Name", id.toString());
                list.add(tag);
            }
        }
        return list;
    }

    /** load */
    public void load(ListTag list) {
        for (int index = 0; index < list.size(); index++) {
            CompoundTag tag = list.m_128728_(index);
            Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(ResourceLocation.m_135820_(tag.m_128461_("Name")));
            if (attribute != null) {
                AttributeInstance instance = instance(attribute);
                if (instance != null) {
                    instance.load(tag);
                }
            }
        }
    }
}
