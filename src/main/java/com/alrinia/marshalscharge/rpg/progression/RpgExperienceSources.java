/*
 * Fixed registry keys under the mod's namespace that callers pass to RpgExperienceService.award as
 * the sourceId of each XP award, such as combat or commissions.
 */
package com.alrinia.marshalscharge.rpg.progression;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public final class RpgExperienceSources {
    public static final ResourceLocation COMBAT = id("combat");
    public static final ResourceLocation COMMISSION = id("commission");
    public static final ResourceLocation COLLECTION = id("collection");
    public static final ResourceLocation DEVELOPMENT_COMMAND = id("development_command");
    public static final ResourceLocation SYSTEM_ADJUSTMENT = id("system_adjustment");

    private RpgExperienceSources() {
    }

    private static ResourceLocation id(String path) {
        return Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", path));
    }
}
