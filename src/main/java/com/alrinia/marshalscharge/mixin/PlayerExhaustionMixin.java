/*
 * Mixin into Player that rewrites the exhaustion argument of m_36399_ as the method starts. The
 * replacement amount comes from DruidRecuperationService.adjustedExhaustion, so everything later
 * in the method uses the adjusted value.
 */
package com.alrinia.marshalscharge.mixin;

import com.alrinia.marshalscharge.rpg.druid.DruidRecuperationService;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(Player.class)
abstract class PlayerExhaustionMixin {
    /**
     * Forge posts no event when a player is exhausted, so the Druid's staff recuperation lowers the
     * amount here, before causeFoodExhaustion hands it to the food data.
     */
    @ModifyVariable(method = "m_36399_", at = @At("HEAD"), argsOnly = true)
    private float marshalsCharge$recuperateExhaustion(float exhaustion) {
        // The double cast is needed because the mixin class is not a Player subtype at compile
        // time. At runtime, this is the Player.
        return DruidRecuperationService.adjustedExhaustion((Player) (Object) this, exhaustion);
    }
}
