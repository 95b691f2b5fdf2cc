// Stand-in for Minecraft's DefaultPlayerSkin: the built-in skin a player without a downloaded one wears.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public final class DefaultPlayerSkin {
    private static final ResourceLocation WIDE = ResourceLocation.m_214293_("minecraft", "textures/entity/player/wide/steve.png");
    private static final ResourceLocation SLIM = ResourceLocation.m_214293_("minecraft", "textures/entity/player/slim/alex.png");

    private DefaultPlayerSkin() {
    }

    /** getDefaultSkin: picked from the id, so one player always gets the same skin. */
    public static ResourceLocation m_118627_(UUID playerId) {
        return (playerId.hashCode() & 1) == 0 ? WIDE : SLIM;
    }
}
