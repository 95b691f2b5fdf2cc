/*
 * Builds the mod when the loader constructs it. The constructor passes the loading context's mod
 * event bus to each content registry (items, entities, loot modifiers, recipe serializers,
 * particles), adds a capability listener and registers the client config spec. It then runs a
 * client-only config-screen hook and registers the built-in RPG abilities and the network channel,
 * in that order.
 */
package com.alrinia.marshalscharge;

import com.alrinia.marshalscharge.client.config.ClientConfigScreenRegistration;
import com.alrinia.marshalscharge.config.ClientHudConfig;
import com.alrinia.marshalscharge.content.entity.ModEntities;
import com.alrinia.marshalscharge.content.item.ModItems;
import com.alrinia.marshalscharge.content.loot.ModLootModifiers;
import com.alrinia.marshalscharge.content.particle.ModParticles;
import com.alrinia.marshalscharge.content.recipe.ModRecipeSerializers;
import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityBuiltins;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.mojang.logging.LogUtils;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * Mod entry point.
 */
@Mod(MarshalsCharge.MOD_ID)
public final class MarshalsCharge {
    public static final String MOD_ID = "marshals_charge";
    public static final Logger LOGGER = LogUtils.getLogger();

    public MarshalsCharge(FMLJavaModLoadingContext context) {
        ModItems.register(context.getModEventBus());
        ModEntities.register(context.getModEventBus());
        ModLootModifiers.register(context.getModEventBus());
        ModRecipeSerializers.register(context.getModEventBus());
        ModParticles.register(context.getModEventBus());
        // Only a listener is added here; ModCapabilities::register runs later, when the mod bus
        // fires the event it accepts.
        context.getModEventBus().addListener(ModCapabilities::register);
        context.registerConfig(ModConfig.Type.CLIENT, ClientHudConfig.SPEC);
        // safeRunWhenOn runs the supplied registration only on the client distribution, so the
        // client screen code is not reached on a dedicated server.
        DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> ClientConfigScreenRegistration::register);
        // Unlike the registries above, abilities and the network channel are set up directly
        // during construction, not through a mod bus event.
        RpgAbilityBuiltins.register();
        ModNetwork.register();

        LOGGER.info("Initializing Waybound");
    }
}
