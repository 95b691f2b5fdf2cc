/*
 * Holds the druid class and ability ids and decides druid eligibility from the capability's class
 * id and the player's held items, with each stricter check calling the looser one before it.
 */
package com.alrinia.marshalscharge.rpg.druid;

import com.alrinia.marshalscharge.content.item.DruidStaffItem;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class DruidClassService {
    /**
     * Every id is in the marshals_charge namespace, and DRUID is compared against the class id
     * stored in the capability.
     */
    public static final ResourceLocation DRUID = id("druid");
    public static final ResourceLocation GROWTH = id("growth");
    public static final ResourceLocation VERDANT_PULSE = id("verdant_pulse");
    public static final ResourceLocation GRASPING_ROOTS = id("grasping_roots");
    public static final ResourceLocation PURIFYING_BLOOM = id("purifying_bloom");
    public static final ResourceLocation WELLSPRING = id("wellspring");

    private DruidClassService() {
    }

    public static boolean isActiveDruid(Player player) {
        // A player without the capability is never an active druid.
        return player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .map(data -> DRUID.equals(data.classId()))
                .orElse(false);
    }

    public static boolean holdsOwnedStaff(Player player) {
        // The class check runs first, then any DruidStaffItem in the m_21205_ stack passes.
        return isActiveDruid(player) && player.m_21205_().m_41720_() instanceof DruidStaffItem;
    }

    /** True when an active druid holds a staff in the main hand and nothing in the offhand. */
    public static boolean hasQualifyingTwoHandedStaff(ServerPlayer player) {
        return holdsOwnedStaff(player) && player.m_21206_().m_41619_();
    }

    private static ResourceLocation id(String path) {
        // If the factory returns null, requireNonNull throws while these static fields initialise,
        // so a bad path fails when the class loads.
        return Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", path));
    }
}
