/*
 * Picks a display Component for an objective target: a translation key for single-variant
 * collection, the registered item or entity name when the lookup returns one, and the raw id as
 * literal text otherwise.
 */
package com.alrinia.marshalscharge.rpg.quest;

import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

/** Resolves stable quest-objective targets to localized labels. */
public final class RpgQuestObjectiveNames {
    private RpgQuestObjectiveNames() {
    }

    public static Component name(RpgQuestDefinition.ObjectiveType type, ResourceLocation targetId) {
        if (type == RpgQuestDefinition.ObjectiveType.COLLECT_ITEM_SINGLE_VARIANT) {
            // Only the target's path goes into the key, so two targets with the same path in
            // different namespaces share one label.
            return Component.m_237115_("objective.marshals_charge.single_variant." + targetId.m_135815_());
        }
        if (type == RpgQuestDefinition.ObjectiveType.COLLECT_ITEM) {
            Item item = ForgeRegistries.ITEMS.getValue(targetId);
            // When the lookup returns null, control falls through to the literal id below, as it
            // does for any other objective type.
            if (item != null) return item.m_41466_();
        } else if (type == RpgQuestDefinition.ObjectiveType.KILL_ENTITY) {
            EntityType<?> entity = ForgeRegistries.ENTITY_TYPES.getValue(targetId);
            if (entity != null) return entity.m_20676_();
        }
        return Component.m_237113_(targetId.toString());
    }
}
