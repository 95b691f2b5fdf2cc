/*
 * Declares the ability and behavior ids in the "marshals_charge" namespace and installs the
 * built-in behaviors into RpgAbilityBehaviorRegistry. The druid and rogue behaviors come from
 * their own packages; the rest live in this package. TRUSTED_NEGOTIATOR, TRICKS_OF_THE_TRADE and
 * LOOT_MONGER are declared, but register() puts no behavior under them. The trade-discount and
 * loot-duplicate behaviors are installed under their own *_BEHAVIOR ids instead.
 */
package com.alrinia.marshalscharge.rpg.ability;

import com.alrinia.marshalscharge.rpg.druid.GraspingRootsBehavior;
import com.alrinia.marshalscharge.rpg.druid.PurifyingBloomBehavior;
import com.alrinia.marshalscharge.rpg.druid.VerdantPulseBehavior;
import com.alrinia.marshalscharge.rpg.druid.WellspringBehavior;
import com.alrinia.marshalscharge.rpg.rogue.BackstabBehavior;
import com.alrinia.marshalscharge.rpg.rogue.BlindBehavior;
import com.alrinia.marshalscharge.rpg.rogue.PremeditatedAssaultBehavior;
import com.alrinia.marshalscharge.rpg.rogue.StealthBehavior;
import com.alrinia.marshalscharge.rpg.rogue.VanishBehavior;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public final class RpgAbilityBuiltins {
    /**
     * Each constant is built by id() while the class initializes, so all of these values exist
     * before register() can run.
     */
    public static final ResourceLocation AURA_OF_ORDER = id("aura_of_order");
    public static final ResourceLocation AURA_OF_STRENGTH = id("aura_of_strength");
    public static final ResourceLocation AURA_OF_RESISTANCE = id("aura_of_resistance");
    public static final ResourceLocation AURA_OF_REGENERATION = id("aura_of_regeneration");
    public static final ResourceLocation AURA_OF_HASTE = id("aura_of_haste");
    public static final ResourceLocation TRIP_MANEUVER = id("trip_maneuver");
    public static final ResourceLocation BEACON_OF_LIGHT = id("beacon_of_light");
    public static final ResourceLocation TRUSTED_NEGOTIATOR = id("trusted_negotiator");
    public static final ResourceLocation TRICKS_OF_THE_TRADE = id("tricks_of_the_trade");
    /**
     * This id and LOOT_DUPLICATE_BEHAVIOR below differ from the ability-named ids beside them, and
     * they are the keys that register() actually uses for those two behaviors.
     */
    public static final ResourceLocation TRADE_DISCOUNT_BEHAVIOR = id("trade_discount");
    public static final ResourceLocation LOOT_MONGER = id("loot_monger");
    public static final ResourceLocation LOOT_DUPLICATE_BEHAVIOR = id("loot_duplicate");
    public static final ResourceLocation DESPERATE_FURY = id("desperate_fury");
    public static final ResourceLocation CHALLENGE = id("challenge");
    public static final ResourceLocation STEALTH = id("stealth");
    public static final ResourceLocation BACKSTAB = id("backstab");
    public static final ResourceLocation VANISH = id("vanish");
    public static final ResourceLocation BLIND = id("blind");
    public static final ResourceLocation PREMEDITATED_ASSAULT = id("premeditated_assault");
    public static final ResourceLocation VERDANT_PULSE = id("verdant_pulse");
    public static final ResourceLocation GRASPING_ROOTS = id("grasping_roots");
    public static final ResourceLocation PURIFYING_BLOOM = id("purifying_bloom");
    public static final ResourceLocation WELLSPRING = id("wellspring");

    private RpgAbilityBuiltins() {}

    /**
     * Must run before any lookup through RpgAbilityBehaviorRegistry.find is expected to succeed.
     * It builds new instances on every call. A second call therefore meets a different object
     * under an id that is already taken, and the registry throws IllegalStateException at the
     * first id, AURA_OF_ORDER.
     */
    public static void register() {
        // The five aura ids each get their own AutomaticAuraBehavior instance, and register()
        // installs nothing for the four Premeditated-style ids not listed. All behaviors share one
        // class but not one object.
        RpgAbilityBehaviorRegistry.register(AURA_OF_ORDER, new AutomaticAuraBehavior());
        RpgAbilityBehaviorRegistry.register(AURA_OF_STRENGTH, new AutomaticAuraBehavior());
        RpgAbilityBehaviorRegistry.register(AURA_OF_RESISTANCE, new AutomaticAuraBehavior());
        RpgAbilityBehaviorRegistry.register(AURA_OF_REGENERATION, new AutomaticAuraBehavior());
        RpgAbilityBehaviorRegistry.register(AURA_OF_HASTE, new AutomaticAuraBehavior());
        RpgAbilityBehaviorRegistry.register(TRIP_MANEUVER, new TripManeuverBehavior());
        RpgAbilityBehaviorRegistry.register(BEACON_OF_LIGHT, new BeaconOfLightBehavior());
        RpgAbilityBehaviorRegistry.register(TRADE_DISCOUNT_BEHAVIOR, new TradeDiscountBehavior());
        RpgAbilityBehaviorRegistry.register(LOOT_DUPLICATE_BEHAVIOR, new LootDuplicateBehavior());
        RpgAbilityBehaviorRegistry.register(DESPERATE_FURY, new DesperateFuryBehavior());
        RpgAbilityBehaviorRegistry.register(CHALLENGE, new ChallengeBehavior());
        // From here on the behaviors come from the rogue and druid packages imported above. Their
        // ids follow the same pattern as the rest.
        RpgAbilityBehaviorRegistry.register(STEALTH, new StealthBehavior());
        RpgAbilityBehaviorRegistry.register(BACKSTAB, new BackstabBehavior());
        RpgAbilityBehaviorRegistry.register(VANISH, new VanishBehavior());
        RpgAbilityBehaviorRegistry.register(BLIND, new BlindBehavior());
        RpgAbilityBehaviorRegistry.register(PREMEDITATED_ASSAULT, new PremeditatedAssaultBehavior());
        RpgAbilityBehaviorRegistry.register(VERDANT_PULSE, new VerdantPulseBehavior());
        RpgAbilityBehaviorRegistry.register(GRASPING_ROOTS, new GraspingRootsBehavior());
        RpgAbilityBehaviorRegistry.register(PURIFYING_BLOOM, new PurifyingBloomBehavior());
        RpgAbilityBehaviorRegistry.register(WELLSPRING, new WellspringBehavior());
    }

    /**
     * requireNonNull makes a null result fail while the constants are being initialised, instead
     * of leaving a null id that would only fail later inside register or find.
     */
    private static ResourceLocation id(String path) {
        return Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", path));
    }
}
