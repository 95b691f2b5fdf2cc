/*
 * Turns off Epic Fight's player rendering for a sleeping player who wears any of three armor item
 * types. The choice is split into a rule over two flags and a scan of the worn armor.
 */
package com.alrinia.marshalscharge.client.model;

import com.alrinia.marshalscharge.content.item.MarshalCommissionArmorItem;
import com.alrinia.marshalscharge.content.item.RecruitArmorItem;
import com.alrinia.marshalscharge.content.item.RogueRecruitArmorItem;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.client.forgeevent.RenderEpicFightPlayerEvent;

@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class MarshalArmorSleepRenderBridge {

    private MarshalArmorSleepRenderBridge() {}

    @SubscribeEvent
    public static void useVanillaBedRenderer(RenderEpicFightPlayerEvent event) {
        Player player = event.getPlayerPatch().getOriginal();
        // m_5803_ gives the sleeping flag. Both arguments are evaluated before the rule runs, so
        // the armor scan also runs for a player who is awake.
        if (shouldUseVanillaSleepRenderer(player.m_5803_(), wearsCustomModelArmor(player))) {
            event.setShouldRender(false);
        }
    }

    /**
     * True only when both flags hold; being awake in these pieces, or asleep in other armor,
     * leaves rendering on.
     */
    static boolean shouldUseVanillaSleepRenderer(boolean sleeping, boolean wearsCustomModelArmor) {
        return sleeping && wearsCustomModelArmor;
    }

    private static boolean wearsCustomModelArmor(Player player) {
        // Returns on the first matching stack; an empty or unmatched armor list gives false.
        for (ItemStack armor : player.m_6168_()) {
            if (armor.m_41720_() instanceof MarshalCommissionArmorItem
                    || armor.m_41720_() instanceof RecruitArmorItem
                    || armor.m_41720_() instanceof RogueRecruitArmorItem) {
                return true;
            }
        }
        return false;
    }
}
