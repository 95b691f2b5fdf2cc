package com.alrinia.marshalscharge.gametest;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.ability.BeaconOfLightService;
import com.alrinia.marshalscharge.rpg.ability.ChallengeService;
import com.alrinia.marshalscharge.rpg.ability.DesperateFuryService;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityEvents;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityLoadoutService;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityRuntimeService;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityService;
import com.alrinia.marshalscharge.rpg.ability.TripStunService;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.classselection.RpgClassSelectionService;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.progression.RpgExperienceService;
import com.alrinia.marshalscharge.rpg.progression.RpgExperienceSources;
import com.alrinia.marshalscharge.rpg.resource.RpgResourceService;
import com.alrinia.marshalscharge.rpg.rogue.RogueBlindService;
import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.gametest.GameTestHolder;

@GameTestHolder("marshals_charge")
public final class PlayerRpgCapabilityGameTests {
    private static final ResourceLocation MARSHAL_ID = Objects.requireNonNull(
            ResourceLocation.m_214293_("marshals_charge", "marshal"));
    private static final ResourceLocation BEACON_ID = id("beacon_of_light");
    private static final ResourceLocation NEGOTIATOR_ID = id("trusted_negotiator");
    private static final ResourceLocation DESPERATE_FURY_ID = id("desperate_fury");
    private static final ResourceLocation CHALLENGE_ID = id("challenge");
    private static final ResourceLocation MORALE_ID = id("morale");

    @GameTest(m_177046_ = "empty", m_177042_ = 260)
    public static void desperateFuryRequiresLowHealthAndSurgesForItsExactWindows(GameTestHelper helper) {
        var marshal = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("5ff3de19-09ce-429a-bdfb-3221bb7853ca"), "MarshalFury"));
        var healthyMarshal = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("cb9f9ca8-449a-40a1-8f8b-b913fd4e7230"), "MarshalFuryGate"));

        helper.m_246336_(RpgClassSelectionService.select(marshal, MARSHAL_ID).selected(),
                "Marshal selection failed before the Desperate Fury test");
        helper.m_246336_(RpgClassSelectionService.select(healthyMarshal, MARSHAL_ID).selected(),
                "Healthy Marshal selection failed before the Desperate Fury test");
        var marshalClass = RpgDefinitionRegistry.instance().findClass(MARSHAL_ID).orElseThrow();
        for (var player : List.of(marshal, healthyMarshal)) {
            var data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
            data.setLevel(25);
            // Unlocking at level 25 and auto-equipping has to put Desperate Fury in index 3, the K
            // slot; the activations below address it by that index.
            marshalClass.abilitiesUnlockedAt(25).forEach(data::unlockAbility);
            // Starting from exactly 100 Morale lets the checks read the spend directly: 100 - 50 =
            // 50 after a successful use.
            data.setResourceAmount(MORALE_ID, 100);
            RpgAbilityLoadoutService.autoEquip(data);
            helper.m_246336_(DESPERATE_FURY_ID.equals(data.abilityLoadout().get(3)),
                    "Desperate Fury was not assigned to the K slot");
        }

        // Exactly 30% of max health is the boundary and must be rejected, so the low-health rule
        // is strict: below 30%, not at or below.
        healthyMarshal.m_21153_(healthyMarshal.m_21233_() * 0.30f);
        var rejected = RpgAbilityService.activateSlot(healthyMarshal, 3);
        var healthyData = healthyMarshal.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        helper.m_246336_(rejected.status() == RpgAbilityService.ActivationStatus.BEHAVIOR_REJECTED
                        && "requires_low_health".equals(rejected.reason()),
                "Desperate Fury activated at exactly 30% health");
        // A behavior rejection must leave Morale at 100 and start no cooldown, so the cost is paid
        // only after the behavior accepts.
        helper.m_246336_(healthyData.resourceAmounts().getOrDefault(MORALE_ID, 0) == 100
                        && !healthyData.cooldowns().containsKey(DESPERATE_FURY_ID),
                "A rejected Desperate Fury spent Morale or started its cooldown");

        // At 25%, below the 30% boundary, the same loadout and Morale must activate.
        marshal.m_21153_(marshal.m_21233_() * 0.25f);
        var activated = RpgAbilityService.activateSlot(marshal, 3);
        var data = marshal.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        // The world time is taken right after activation so the aura check uses the same tick the
        // surge started on.
        long now = helper.m_177100_().m_46467_();
        helper.m_246336_(activated.status() == RpgAbilityService.ActivationStatus.ACTIVATED,
                "Desperate Fury did not activate below 30% health");
        helper.m_246336_(data.resourceAmounts().getOrDefault(MORALE_ID, 0) == 50,
                "Desperate Fury did not spend exactly 50 Morale");
        // 2400 ticks at 20 ticks per second is the two-minute cooldown.
        helper.m_246336_(data.cooldowns().getOrDefault(DESPERATE_FURY_ID, 0) == 2400,
                "Desperate Fury did not begin its 2-minute cooldown");
        helper.m_246336_(DesperateFuryService.auraBoostLevels(marshal, now) == 2,
                "Desperate Fury did not begin its two-level aura surge");

        // A 4-point generic attack on the Marshal itself must be cancelled while the one-second
        // immunity holds.
        var immuneAttack = new LivingAttackEvent(marshal, marshal.m_269291_().m_269264_(), 4.0f);
        RpgAbilityEvents.onLivingAttack(immuneAttack);
        helper.m_246336_(immuneAttack.isCanceled(), "Desperate Fury did not grant its one-second personal immunity");
        // After 20 ticks, one second, an identical attack must go through again.
        helper.m_177306_(20L, () -> {
            var expiredImmunity = new LivingAttackEvent(marshal, marshal.m_269291_().m_269264_(), 4.0f);
            RpgAbilityEvents.onLivingAttack(expiredImmunity);
            helper.m_246336_(!expiredImmunity.isCanceled(), "Desperate Fury immunity lasted longer than one second");
        });
        // After 200 ticks, ten seconds, the surge must be back to 0 boost levels.
        helper.m_177306_(200L, () -> {
            helper.m_246336_(DesperateFuryService.auraBoostLevels(marshal, helper.m_177100_().m_46467_()) == 0,
                    "Desperate Fury's aura surge lasted longer than ten seconds");
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "rogue_blind", m_177042_ = 140)
    public static void challengeTauntsHostilesAddsToughnessAndRestoresAggro(GameTestHelper helper) {
        var marshal = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("3697cafb-bf15-4794-838c-42edb3efe5dd"), "MarshalChallenge"));
        var originalTarget = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("5fe86d7d-3808-4e65-bc31-f09a49760e3a"), "ChallengeOriginal"));
        BlockPos origin = helper.m_177449_(BlockPos.f_121853_);
        // Every creature is placed relative to the Marshal: the zombie 2 blocks away, the skeleton
        // 6 and the cow 1 must be inside Challenge's reach, and the second zombie 9 blocks away
        // must not.
        marshal.m_6027_(origin.m_123341_() + 0.5, origin.m_123342_() + 1.0, origin.m_123343_() + 0.5);
        originalTarget.m_6027_(origin.m_123341_() + 0.5, origin.m_123342_() + 1.0, origin.m_123343_() + 3.5);

        helper.m_246336_(RpgClassSelectionService.select(marshal, MARSHAL_ID).selected(),
                "Marshal selection failed before the Challenge test");
        // The original target gets a class only through its data, not through selection, so it
        // holds no Challenge loadout of its own.
        originalTarget.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow().setClassId(MARSHAL_ID);
        var data = marshal.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        data.setLevel(22);
        RpgDefinitionRegistry.instance().findClass(MARSHAL_ID).orElseThrow()
                .abilitiesUnlockedAt(22).forEach(data::unlockAbility);
        data.setResourceAmount(MORALE_ID, 100);
        RpgAbilityLoadoutService.autoEquip(data);
        // Challenge must land in index 2, the J slot, at level 22.
        helper.m_246336_(CHALLENGE_ID.equals(data.abilityLoadout().get(2)),
                "Challenge was not assigned to the J slot");

        var nearby = Objects.requireNonNull((Zombie) EntityType.f_20501_.m_20615_(helper.m_177100_()));
        nearby.m_21557_(true);
        nearby.m_6027_(origin.m_123341_() + 2.5, origin.m_123342_() + 1.0, origin.m_123343_() + 0.5);
        // Both zombies start aimed at another player, so the test can tell a taunt from an
        // unchanged target and check that the old target comes back.
        nearby.m_6710_(originalTarget);
        var secondNearby = Objects.requireNonNull((Skeleton) EntityType.f_20524_.m_20615_(helper.m_177100_()));
        secondNearby.m_21557_(true);
        secondNearby.m_6027_(origin.m_123341_() + 0.5, origin.m_123342_() + 1.0, origin.m_123343_() + 6.5);
        var outside = Objects.requireNonNull((Zombie) EntityType.f_20501_.m_20615_(helper.m_177100_()));
        outside.m_21557_(true);
        outside.m_6027_(origin.m_123341_() + 9.5, origin.m_123342_() + 1.0, origin.m_123343_() + 0.5);
        outside.m_6710_(originalTarget);
        var passive = Objects.requireNonNull((Cow) EntityType.f_20557_.m_20615_(helper.m_177100_()));
        passive.m_21557_(true);
        passive.m_6027_(origin.m_123341_() + 1.5, origin.m_123342_() + 1.0, origin.m_123343_() + 0.5);
        helper.m_177100_().m_7967_(nearby);
        helper.m_177100_().m_7967_(secondNearby);
        helper.m_177100_().m_7967_(outside);
        helper.m_177100_().m_7967_(passive);

        // Toughness is read before activation, so the +5 check works whatever the base value is.
        double baseToughness = marshal.m_21133_(Attributes.f_22285_);
        var activated = RpgAbilityService.activateSlot(marshal, 2);
        helper.m_246336_(activated.status() == RpgAbilityService.ActivationStatus.ACTIVATED,
                "Challenge did not activate from the J slot");
        // 100 - 10 = 90 Morale; 200 ticks is the ten-second cooldown.
        helper.m_246336_(data.resourceAmounts().getOrDefault(MORALE_ID, 0) == 90,
                "Challenge did not spend exactly 10 Morale");
        helper.m_246336_(data.cooldowns().getOrDefault(CHALLENGE_ID, 0) == 200,
                "Challenge did not begin its ten-second cooldown");
        helper.m_246336_(nearby.m_5448_() == marshal && secondNearby.m_5448_() == marshal,
                "Challenge did not taunt every nearby hostile creature");
        // The out-of-range zombie keeps its original target and the passive cow gets none.
        helper.m_246336_(outside.m_5448_() == originalTarget && passive.m_5448_() == null,
                "Challenge affected an out-of-range or passive creature");
        helper.m_246336_(Math.abs(marshal.m_21133_(Attributes.f_22285_) - baseToughness - 5.0) < 0.000001,
                "Challenge did not add exactly five Armor Toughness");

        // At 40 ticks, two seconds, the taunt and the lock to the Marshal must still hold.
        helper.m_177306_(40L, () -> {
            ChallengeService.tickPlayer(marshal);
            helper.m_246336_(nearby.m_5448_() == marshal && ChallengeService.isTauntedBy(nearby, marshal),
                    "Challenge released a hostile creature before four seconds");
        });
        // 81 ticks is one tick past four seconds, so by then the taunt and the Toughness bonus
        // must have ended.
        helper.m_177306_(81L, () -> {
            ChallengeService.tickPlayer(marshal);
            helper.m_246336_(nearby.m_5448_() == originalTarget,
                    "Challenge did not restore the surviving creature's original target");
            // The skeleton had no target before the taunt, so its restored target is null.
            helper.m_246336_(secondNearby.m_5448_() == null,
                    "Challenge did not clear a creature that originally had no target");
            helper.m_246336_(!ChallengeService.hasToughnessBuff(marshal)
                            && Math.abs(marshal.m_21133_(Attributes.f_22285_) - baseToughness) < 0.000001,
                    "Challenge's Toughness bonus lasted longer than four seconds");
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void tripControlRestoresAiAndUsesSlowOnlyFallback(GameTestHelper helper) {
        var stunned = (Zombie) EntityType.f_20501_.m_20615_(helper.m_177100_());
        var slowOnly = (Zombie) EntityType.f_20501_.m_20615_(helper.m_177100_());
        var reapplied = (Zombie) EntityType.f_20501_.m_20615_(helper.m_177100_());
        helper.m_246336_(stunned != null && slowOnly != null && reapplied != null,
                "Could not create Trip control targets");
        stunned.m_20219_(helper.m_177449_(BlockPos.f_121853_).m_252807_());
        slowOnly.m_20219_(helper.m_177449_(new BlockPos(2, 0, 0)).m_252807_());
        reapplied.m_20219_(helper.m_177449_(new BlockPos(4, 0, 0)).m_252807_());
        helper.m_177100_().m_7967_(stunned);
        helper.m_177100_().m_7967_(slowOnly);
        helper.m_177100_().m_7967_(reapplied);

        // The first zombie gets both Trip and Blind, so Trip ends while Blind is still in force;
        // the second gets only the slow-only Trip.
        TripStunService.apply(stunned, 5, false);
        RogueBlindService.apply(stunned);
        TripStunService.apply(slowOnly, 5, true);
        // These two entries are a leftover record from an earlier, already ended control: the
        // stored original AI state is false and the Blind end is the current tick.
        reapplied.getPersistentData().m_128379_("marshals_charge:trip_original_no_ai", false);
        reapplied.getPersistentData().m_128356_(
                "marshals_charge:blind_stun_end", helper.m_177100_().m_46467_());
        // The AI state is changed after the stale record is written, so the end check shows
        // whether reapplying Blind keeps the stored original.
        reapplied.m_21557_(true);
        RogueBlindService.apply(reapplied);
        helper.m_246336_(stunned.m_21525_() && TripStunService.isStunned(stunned)
                        && RogueBlindService.isBlinded(stunned),
                "Overlapping Trip and Blind control was not applied");
        helper.m_246336_(!slowOnly.m_21525_() && slowOnly.m_21023_(MobEffects.f_19597_),
                "Slow-only Trip target did not retain AI with a movement penalty");

        // At 6 ticks the 5-tick Trip has run out, but Blind must keep the control active until it
        // ends too.
        helper.m_177306_(6L, () -> {
            helper.m_246336_(!TripStunService.isStunned(stunned),
                    "Expired Trip state was not cleared");
            helper.m_246336_(stunned.m_21525_() && RogueBlindService.isBlinded(stunned),
                    "Trip restored AI while the overlapping Blind was still active");
        });
        // At 81 ticks Blind has also ended; only the last control to end restores the original AI
        // state.
        helper.m_177306_(81L, () -> {
            helper.m_246336_(!stunned.m_21525_(),
                    "The final overlapping control did not restore the target's original AI state");
            helper.m_246336_(!RogueBlindService.isBlinded(stunned),
                    "Expired Blind state was not cleared");
            helper.m_246336_(!reapplied.m_21525_(),
                    "Reapplying an expired control forgot the target's original AI state");
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "beacon_runtime", m_177042_ = 100)
    public static void runtimePassivesAndTogglesEnableAndTearDownCleanly(GameTestHelper helper) {
        var player = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("9d42a6ad-ec7d-4f75-9b6d-d339ebec11ad"), "MarshalRuntime"));
        helper.m_246336_(RpgClassSelectionService.select(player, MARSHAL_ID).selected(),
                "Marshal selection failed before the runtime test");
        // This much experience must unlock Trip and then Beacon, with Beacon auto-equipped in
        // index 1.
        RpgExperienceService.award(player, 16_720L, RpgExperienceSources.DEVELOPMENT_COMMAND).orElseThrow();
        var data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        helper.m_246336_(BEACON_ID.equals(data.abilityLoadout().get(1)),
                "Beacon was not auto-equipped after Trip");

        var enabled = RpgAbilityService.activateSlot(player, 1);
        helper.m_246336_(enabled.status() == RpgAbilityService.ActivationStatus.ACTIVATED,
                "Beacon toggle did not enable");
        // Enabling costs 5: 100 - 5 = 95.
        helper.m_246336_(data.resourceAmounts().getOrDefault(id("morale"), 0) == 95,
                "Beacon did not pay its five-Morale activation cost");
        BlockPos firstLight = BeaconOfLightService.lightPosition(player.m_20148_())
                .orElseThrow(() -> new AssertionError("Beacon did not claim a world-light position"));
        helper.m_246336_(helper.m_177100_().m_8055_(firstLight).m_60713_(Blocks.f_152480_),
                "Beacon did not place a vanilla light block");
        helper.m_246336_(helper.m_177100_().m_8055_(firstLight).m_61143_(LightBlock.f_153657_) == 15,
                "Beacon did not begin at full brightness");

        var combat = player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE).resolve().orElseThrow();
        // This marks the next Beacon interval cost as due at the current tick, so reconcileNow
        // charges it without waiting for the real interval.
        combat.setNextRuntimeCostTick(BEACON_ID, 1, helper.m_177100_().m_46467_());
        RpgAbilityRuntimeService.reconcileNow(player);
        // One interval costs 8: 95 - 8 = 87, and the light level falls from 15 to 14 with Morale.
        helper.m_246336_(data.resourceAmounts().getOrDefault(id("morale"), 0) == 87,
                "Beacon did not pay its eight-Morale interval cost");
        helper.m_246336_(helper.m_177100_().m_8055_(firstLight).m_61143_(LightBlock.f_153657_) == 14,
                "Beacon brightness did not dim with remaining Morale");

        player.m_6034_(player.m_20185_() + 3.0, player.m_20186_(), player.m_20189_());
        RpgAbilityRuntimeService.reconcileNow(player);
        BlockPos movedLight = BeaconOfLightService.lightPosition(player.m_20148_())
                .orElseThrow(() -> new AssertionError("Beacon lost its light after the Marshal moved"));
        helper.m_246336_(!movedLight.equals(firstLight), "Beacon light did not follow the Marshal");
        // Moving the light must put the old cell back to air before it claims the new one.
        helper.m_246336_(helper.m_177100_().m_8055_(firstLight).m_60795_(),
                "Beacon did not restore its old air cell after movement");
        helper.m_246336_(helper.m_177100_().m_8055_(movedLight).m_60713_(Blocks.f_152480_),
                "Beacon did not place light at the Marshal's new position");

        var disabled = RpgAbilityService.activateSlot(player, 1);
        helper.m_246336_(disabled.status() == RpgAbilityService.ActivationStatus.DEACTIVATED,
                "Beacon toggle did not disable");
        // Turning the toggle off must charge nothing, so Morale stays at 87.
        helper.m_246336_(data.resourceAmounts().getOrDefault(id("morale"), 0) == 87,
                "Disabling Beacon charged an extra cost");
        helper.m_246336_(BeaconOfLightService.lightPosition(player.m_20148_()).isEmpty()
                        && helper.m_177100_().m_8055_(movedLight).m_60795_(),
                "Disabling Beacon did not restore and release its world-light cell");

        data.setResourceAmount(id("morale"), 100);
        helper.m_246336_(RpgAbilityService.activateSlot(player, 1).accepted(),
                "Beacon did not enable for its full-duration test");
        // 95 - 11 x 8 = 7, so eleven paid intervals (55 seconds at five seconds each) leave the
        // toggle still active.
        for (int interval = 0; interval < 11; interval++) {
            combat.setNextRuntimeCostTick(BEACON_ID, 1, helper.m_177100_().m_46467_());
            RpgAbilityRuntimeService.reconcileNow(player);
        }
        helper.m_246336_(data.resourceAmounts().getOrDefault(id("morale"), 0) == 7
                        && RpgAbilityRuntimeService.isToggleActive(combat, BEACON_ID),
                "Beacon did not remain active through 55 seconds at its baseline cost");
        // The twelfth payment of 8 is more than the 7 left, so the toggle shuts down, takes
        // nothing and releases the light.
        combat.setNextRuntimeCostTick(BEACON_ID, 1, helper.m_177100_().m_46467_());
        RpgAbilityRuntimeService.reconcileNow(player);
        helper.m_246336_(data.resourceAmounts().getOrDefault(id("morale"), 0) == 7
                        && !RpgAbilityRuntimeService.isToggleActive(combat, BEACON_ID)
                        && BeaconOfLightService.lightPosition(player.m_20148_()).isEmpty(),
                "Beacon did not shut down on its unaffordable one-minute payment");

        // The passive is only picked up by a reconcile, so this pass must add Trusted Negotiator
        // to the runtime state.
        RpgAbilityRuntimeService.reconcileNow(player);
        helper.m_246336_(combat.activePassiveAbilities().contains(NEGOTIATOR_ID),
                "Unlocked Trusted Negotiator passive did not enter the runtime state");
        // Clearing the class must remove the passive on the next reconcile.
        data.setClassId(PlayerRpgData.NO_CLASS_ID);
        RpgAbilityRuntimeService.reconcileNow(player);
        helper.m_246336_(!combat.activePassiveAbilities().contains(NEGOTIATOR_ID),
                "Class invalidation did not tear down Trusted Negotiator");

        data.setClassId(MARSHAL_ID);
        data.setResourceAmount(id("morale"), 10);
        // From 10 Morale a credited hit must give exactly 2, for 12.
        helper.m_246336_(RpgResourceService.onCreditedHostileHit(player),
                "Credited hostile hit did not grant Morale");
        helper.m_246336_(data.resourceAmounts().getOrDefault(id("morale"), 0) == 12,
                "Credited hostile hit did not grant exactly two Morale");
        // A second hit in the same tick falls inside the one-second limit and must be refused.
        helper.m_246336_(!RpgResourceService.onCreditedHostileHit(player),
                "Hostile-hit Morale bypassed its one-second limiter");
        // Respawn sets Morale to 50 outright, not by adding to the 12 already held.
        RpgResourceService.applyRespawnAmount(data);
        helper.m_246336_(data.resourceAmounts().getOrDefault(id("morale"), 0) == 50,
                "Death recovery did not set Morale to 50");
        helper.m_177412_();
    }

}
