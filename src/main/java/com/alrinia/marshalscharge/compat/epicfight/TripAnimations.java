/*
 * Registers the mod's three Epic Fight action animations for the biped armature and publishes
 * accessors to them in static fields. The presentation classes read those fields. The fields stay
 * null until Epic Fight fires its animation registry event, so callers check for null before
 * playing.
 */
package com.alrinia.marshalscharge.compat.epicfight;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.gameasset.Armatures;

@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class TripAnimations {
    /**
     * Assigned in build and null before registration.
     */
    public static AnimationManager.AnimationAccessor<ActionAnimation> TRIP_HOOK_PULL;
    public static AnimationManager.AnimationAccessor<ActionAnimation> CHALLENGE_ROAR;
    public static AnimationManager.AnimationAccessor<ActionAnimation> DESPERATE_FURY_SURGE;

    private TripAnimations() {
    }

    @SubscribeEvent
    public static void registerAnimations(AnimationManager.AnimationRegistryEvent event) {
        // Registers build as this mod's animation builder under the marshals_charge namespace.
        event.newBuilder("marshals_charge", TripAnimations::build);
    }

    private static void build(AnimationManager.AnimationBuilder builder) {
        // Of the three, only the trip hook pull also stops the player's movement while it plays.
        TRIP_HOOK_PULL = builder.nextAccessor("biped/skill/trip_hook_pull", accessor ->
                new ActionAnimation(0.08F, accessor, Armatures.BIPED)
                        .addProperty(AnimationProperty.ActionAnimationProperty.STOP_MOVEMENT, true));
        CHALLENGE_ROAR = builder.nextAccessor("biped/skill/challenge_roar", accessor ->
                new ActionAnimation(0.1F, accessor, Armatures.BIPED));
        DESPERATE_FURY_SURGE = builder.nextAccessor("biped/skill/desperate_fury_surge", accessor ->
                new ActionAnimation(0.08F, accessor, Armatures.BIPED));
    }
}
