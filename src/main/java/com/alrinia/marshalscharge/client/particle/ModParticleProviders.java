/*
 * Registers a client-side provider for each of the four ember particle types during the mod-bus
 * provider registration event. All four reuse VerdantEmberParticle and differ only in the colour
 * palette handed to its Provider. The verdant type uses the one-argument constructor, which falls
 * back to the VERDANT palette.
 */
package com.alrinia.marshalscharge.client.particle;

import com.alrinia.marshalscharge.content.particle.ModParticles;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Wires the custom particle types to their sprite-set providers on the client only. */
@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ModParticleProviders {
    private ModParticleProviders() {
    }

    @SubscribeEvent
    public static void register(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ModParticles.VERDANT_EMBER.get(), VerdantEmberParticle.Provider::new);
        // These types need a lambda because registerSpriteSet supplies only the sprite set, so the
        // palette has to be bound here.
        event.registerSpriteSet(
                ModParticles.PURIFYING_BLUE_EMBER.get(),
                sprites -> new VerdantEmberParticle.Provider(sprites, VerdantEmberParticle.EmberPalette.PURIFYING_BLUE));
        event.registerSpriteSet(
                ModParticles.PURIFYING_GREEN_EMBER.get(),
                sprites -> new VerdantEmberParticle.Provider(sprites, VerdantEmberParticle.EmberPalette.PURIFYING_GREEN));
        event.registerSpriteSet(
                ModParticles.WELLSPRING_GOLD_EMBER.get(),
                sprites -> new VerdantEmberParticle.Provider(sprites, VerdantEmberParticle.EmberPalette.WELLSPRING_GOLD));
    }
}
