/*
 * Answers whether a class, ability or quest definition exists for a given id.
 */
package com.alrinia.marshalscharge.rpg;

import net.minecraft.resources.ResourceLocation;

public interface RpgDefinitionLookup {
    boolean hasClass(ResourceLocation id);

    boolean hasAbility(ResourceLocation id);

    boolean hasQuest(ResourceLocation id);
}
