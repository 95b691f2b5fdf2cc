/*
 * Prefixes a mob's rendered name tag with its cached level from ClientMobLevelState, coloured by
 * whether that level is fixed, and makes the tag draw when the prefix applies.
 */
package com.alrinia.marshalscharge.client.mob;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "marshals_charge",
        bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT
)
public final class MobLevelNameplateEvents {

    private MobLevelNameplateEvents() {
    }

    @SubscribeEvent
    public static void onRenderNameTag(RenderNameTagEvent event) {
        // Entities with no cached entry keep their tag untouched.
        ClientMobLevelState.find(event.getEntity().m_19879_()).ifPresent(display -> {
            // Only shown for named mobs or the entity under the crosshair
            if (!event.getEntity().m_8077_() && Minecraft.m_91087_().f_91076_ != event.getEntity()) {
                return;
            }

            // Fixed levels use their own translation key and aqua text, while the others use the
            // plain key and gold text; both pass the level as the single format argument.
            String key = display.fixed()
                    ? "nameplate.marshals_charge.mob_level.fixed"
                    : "nameplate.marshals_charge.mob_level";
            Component prefix = Component.m_237110_(key, new Object[]{display.level()})
                    .m_130940_(display.fixed() ? ChatFormatting.AQUA : ChatFormatting.GOLD);

            // The tag becomes the prefix, a space, then the original content, so level 5 shows the
            // gold translated prefix followed by the mob's existing name.
            event.setContent(prefix.m_6881_().m_130946_(" ").m_7220_(event.getContent()));
            // ALLOW makes the tag render even where the default visibility check would hide it.
            event.setResult(Event.Result.ALLOW);
        });
    }
}
