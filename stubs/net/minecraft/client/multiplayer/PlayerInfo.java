// Stand-in for Minecraft's PlayerInfo: the client's entry for one player on the server's player list.
package net.minecraft.client.multiplayer;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {
    private final UUID profileId;

    /**
     * The name is not kept, unlike the game's entry, whose profile holds it.
     */
    public PlayerInfo(UUID profileId, String name) {
        this.profileId = Objects.requireNonNull(profileId, "profileId");
    }

    /** getSkinLocation: no skins are downloaded, so the player's default skin. */
    public ResourceLocation m_105337_() {
        return DefaultPlayerSkin.m_118627_(profileId);
    }
}
