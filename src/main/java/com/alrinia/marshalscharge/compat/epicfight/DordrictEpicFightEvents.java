/*
 * Hooks the Dordrict entity into Epic Fight on the mod event bus. One handler maps its entity type
 * to a patch factory, and the other binds it to the biped armature during common setup.
 */
package com.alrinia.marshalscharge.compat.epicfight;

import com.alrinia.marshalscharge.content.entity.ModEntities;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

import yesman.epicfight.api.forgeevent.EntityPatchRegistryEvent;
import yesman.epicfight.gameasset.Armatures;

@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class DordrictEpicFightEvents {
    private DordrictEpicFightEvents() {
    }

    @SubscribeEvent
    public static void registerEntityPatch(EntityPatchRegistryEvent event) {
        // The factory ignores the entity and supplies a new DordrictEpicFightPatch for each
        // entity.
        event.getTypeEntry().put(ModEntities.DORDRICT.get(), entity -> DordrictEpicFightPatch::new);
    }

    @SubscribeEvent
    public static void registerArmature(FMLCommonSetupEvent event) {
        // enqueueWork defers the armature registration to the main thread instead of the parallel
        // setup phase.
        event.enqueueWork(() -> Armatures.registerEntityTypeArmature(ModEntities.DORDRICT.get(), Armatures.BIPED));
    }
}
