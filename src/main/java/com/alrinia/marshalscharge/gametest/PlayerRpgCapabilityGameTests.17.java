package com.alrinia.marshalscharge.gametest;
import com.alrinia.marshalscharge.content.item.ModItems;
import com.alrinia.marshalscharge.rpg.PlayerCombatState;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityEvents;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityService;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.classselection.RpgClassSelectionService;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.progression.RpgExperienceService;
import com.alrinia.marshalscharge.rpg.progression.RpgExperienceSources;
import com.alrinia.marshalscharge.rpg.rogue.RogueBlindService;
import com.alrinia.marshalscharge.rpg.rogue.RogueStealthEvents;
import com.alrinia.marshalscharge.rpg.rogue.RogueStealthService;
import com.alrinia.marshalscharge.rpg.rogue.RogueVanishService;
import com.mojang.authlib.GameProfile;
import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.gametest.GameTestHolder;

@GameTestHolder("marshals_charge")
public final class PlayerRpgCapabilityGameTests {
    private static final ResourceLocation ROGUE_ID =
            id("rogue");
    private static final ResourceLocation RESOLVE_ID =
            id("resolve");
    private static final ResourceLocation STEALTH_ID =
            id("stealth");
    private static final ResourceLocation BACKSTAB_ID =
            id("backstab");
    private static final ResourceLocation VANISH_ID =
            id("vanish");
    private static final ResourceLocation BLIND_ID =
            id("blind");
    private static final ResourceLocation PREMEDITATED_ID =
            id("premeditated_assault");
    private static final ResourceLocation LOOT_MONGER_ID =
            id("loot_monger");

    /**
     * Each test builds its fake player from its own fixed profile so that players, and their
     * capability data, stay separate between tests.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 160)
    public static void roguePremeditatedArmsFromKAndResolvesOnlySuccessfulEligibleHits(GameTestHelper helper) {
        FakePlayer rogue = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("ad7f4431-9f20-4c38-9e1d-151f1b4b64f8"), "Premeditated"));
        helper.m_246336_(RpgClassSelectionService.select(rogue, ROGUE_ID).selected(),
                "Premeditated test Rogue selection failed");
        // 30,920 experience is enough to reach level 25, which the next check requires for the
        // K-slot unlock.
        RpgExperienceService.award(rogue, 30_920L, RpgExperienceSources.DEVELOPMENT_COMMAND).orElseThrow();
        PlayerRpgData data = rogue.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        PlayerCombatState combat = rogue.getCapability(ModCapabilities.PLAYER_COMBAT_STATE).resolve().orElseThrow();
        helper.m_246336_(data.level() == 25
                && data.unlockedAbilities().contains(PREMEDITATED_ID)
                && PREMEDITATED_ID.equals(data.abilityLoadout().get(3)),
                "Level-25 Premeditated Assault was not unlocked in the K slot");

        // 100 Resolve is exactly the cost of Premeditated Assault: after a successful arm the pool
        // reads 0.
        data.setResourceAmount(RESOLVE_ID, 100);
        // Passive Stealth is not active yet, so activation must be rejected without spending
        // Resolve or starting the cooldown.
        RpgAbilityService.ActivationResult withoutStealth = RpgAbilityService.activateSlot(rogue, 3);
        helper.m_246336_(withoutStealth.status() == RpgAbilityService.ActivationStatus.BEHAVIOR_REJECTED
                        && "requires_passive_stealth".equals(withoutStealth.reason())
                        && data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 100
                        && !data.cooldowns().containsKey(PREMEDITATED_ID),
                "Premeditated Assault armed or paid without passive Stealth");

        rogue.m_8061_(EquipmentSlot.MAINHAND, ModItems.ROGUE_RECRUIT_STONE_DAGGER.get().m_7968_());
        // Vanish does make the Rogue stealthed, but only the passive Stealth status qualifies, so
        // this attempt must still be rejected.
        RogueVanishService.activate(rogue);
        RpgAbilityService.ActivationResult fromVanish = RpgAbilityService.activateSlot(rogue, 3);
        helper.m_246336_(fromVanish.status() == RpgAbilityService.ActivationStatus.BEHAVIOR_REJECTED
                        && "requires_passive_stealth".equals(fromVanish.reason())
                        && RogueVanishService.isVanished(rogue)
                        && RogueStealthService.isStealthed(rogue)
                        && data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 100
                        && !data.cooldowns().containsKey(PREMEDITATED_ID),
                "Vanish-derived Stealth incorrectly qualified for Premeditated Assault");
        // Vanish and Stealth are cleared here so the next branches start from passive Stealth
        // alone.
        RogueVanishService.breakVanish(rogue);
        RogueStealthService.breakStealth(rogue);

        combat.activateStatus(STEALTH_ID);
        // A non-Rogue weapon must be rejected even while Stealth is active, and it must not be
        // charged.
        rogue.m_8061_(EquipmentSlot.MAINHAND, Items.f_42428_.m_7968_());
        RpgAbilityService.ActivationResult wrongWeapon = RpgAbilityService.activateSlot(rogue, 3);
        helper.m_246336_(wrongWeapon.status() == RpgAbilityService.ActivationStatus.BEHAVIOR_REJECTED
                        && "requires_rogue_weapon".equals(wrongWeapon.reason())
                        && data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 100,
                "Premeditated Assault accepted or charged an invalid weapon");

        rogue.m_8061_(EquipmentSlot.MAINHAND, ModItems.ROGUE_RECRUIT_STONE_DAGGER.get().m_7968_());
        RpgAbilityService.ActivationResult armed = RpgAbilityService.activateSlot(rogue, 3);
        // A successful arm spends all 100 Resolve, starts a 3600 cooldown and keeps Stealth on;
        // the charge is only used by a landed hit.
        helper.m_246336_(armed.status() == RpgAbilityService.ActivationStatus.ACTIVATED
                        && data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 0
                        && data.cooldowns().getOrDefault(PREMEDITATED_ID, 0) == 3600
                        && combat.isStatusActive(PREMEDITATED_ID)
                        && RogueStealthService.isStealthed(rogue),
                "K did not spend 100 Resolve, begin cooldown, arm, and preserve Stealth");

        // A swing that hits nothing must leave both the charge and Stealth in place.
        rogue.m_6674_(InteractionHand.MAIN_HAND);
        helper.m_246336_(combat.isStatusActive(PREMEDITATED_ID)
                        && RogueStealthService.isStealthed(rogue),
                "A missed air swing consumed Premeditated Assault or Stealth");

        Skeleton skeleton = helper.m_177176_(EntityType.f_20524_, new BlockPos(3, 2, 3));
        LivingDamageEvent ordinaryHit = new LivingDamageEvent(
                skeleton, rogue.m_269291_().m_269075_(rogue), 2.0F);
        // For an instant kill, the hit must be raised to at least this sum read from the skeleton.
        float lethalDamage = skeleton.m_21223_() + skeleton.m_6103_();
        // This is posted through the real event bus, not a direct handler call, so handler
        // registration and ordering are exercised too.
        MinecraftForge.EVENT_BUS.post(ordinaryHit);
        helper.m_246336_(ordinaryHit.getAmount() >= lethalDamage
                        && !combat.isStatusActive(PREMEDITATED_ID)
                        && !RogueStealthService.isStealthed(rogue),
                "A real event-bus Skeleton hit cleared Premeditated before its instant kill resolved");

        // Each rearm resets the cooldown and Resolve and reapplies Stealth, because the previous
        // hit consumed the charge and broke Stealth.
        data.setCooldown(PREMEDITATED_ID, 0);
        data.setResourceAmount(RESOLVE_ID, 100);
        combat.activateStatus(STEALTH_ID);
        helper.m_246336_(RpgAbilityService.activateSlot(rogue, 3).accepted(),
                "Premeditated Assault could not rearm for its boss branch");
        WitherBoss wither = helper.m_177176_(EntityType.f_20496_, new BlockPos(5, 2, 5));
        wither.m_21557_(true);
        LivingHurtEvent bossHurt = new LivingHurtEvent(
                wither, rogue.m_269291_().m_269075_(rogue), 2.0F);
        MinecraftForge.EVENT_BUS.post(bossHurt);
        // At the hurt stage a boss takes ten times the damage instead of dying instantly: 2.0
        // becomes 20.0. The charge must still be armed until the damage is confirmed.
        helper.m_246336_(bossHurt.getAmount() == 20.0F
                        && combat.isStatusActive(PREMEDITATED_ID),
                "Premeditated Assault did not apply 10x damage or consumed before confirmed boss damage");
        // This replays the hurt-then-damage order, carrying the scaled amount forward. The amount
        // must stay 20.0, with no instant kill, while the charge is consumed.
        LivingDamageEvent bossDamage = new LivingDamageEvent(
                wither, rogue.m_269291_().m_269075_(rogue), bossHurt.getAmount());
        MinecraftForge.EVENT_BUS.post(bossDamage);
        helper.m_246336_(bossDamage.getAmount() == 20.0F
                        && !combat.isStatusActive(PREMEDITATED_ID),
                "Premeditated Assault instant-killed an immune boss or failed to consume");

        data.setCooldown(PREMEDITATED_ID, 0);
        data.setResourceAmount(RESOLVE_ID, 100);
        combat.activateStatus(STEALTH_ID);
        helper.m_246336_(RpgAbilityService.activateSlot(rogue, 3).accepted(),
                "Premeditated Assault could not rearm for its ineligible-target branch");
        FakePlayer protectedPlayer = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("ab97d95f-d51d-45d0-b90e-fcbbfd2f3a26"), "ProtectedPlayer"));
        AttackEntityEvent protectedAttempt = new AttackEntityEvent(rogue, protectedPlayer);
        // The attack is already canceled, and the handler is called directly. A canceled attack on
        // an ineligible target must still drop the charge and Stealth, and Resolve stays at 0 with
        // no refund.
        protectedAttempt.setCanceled(true);
        RogueStealthEvents.onEntityHit(protectedAttempt);
        helper.m_246336_(!combat.isStatusActive(PREMEDITATED_ID)
                        && !RogueStealthService.isStealthed(rogue)
                        && data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 0,
                "An ineligible player target did not cancel the paid charge without refund");

        data.setCooldown(PREMEDITATED_ID, 0);
        data.setResourceAmount(RESOLVE_ID, 100);
        combat.activateStatus(STEALTH_ID);
        helper.m_246336_(RpgAbilityService.activateSlot(rogue, 3).accepted(),
                "Premeditated Assault could not rearm for lifecycle cleanup");
        // The handler is called directly with a synthetic dimension change. Any armed charge must
        // not survive it.
        RpgAbilityEvents.onDimensionChange(new PlayerEvent.PlayerChangedDimensionEvent(
                rogue, Level.f_46428_, Level.f_46429_));
        helper.m_246336_(!combat.isStatusActive(PREMEDITATED_ID),
                "Dimension change did not clear armed Premeditated Assault");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void existingRogueReconcilesImplementedAbilityMilestones(GameTestHelper helper) {
        FakePlayer rogue = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("95f36332-d2d3-44e2-80e8-cfe2bed76041"), "OldRogueBackstab"));
        helper.m_246336_(RpgClassSelectionService.select(rogue, ROGUE_ID).selected(),
                "Existing-Rogue Backstab test selection failed");
        PlayerRpgData data = rogue.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        // Level and experience are written straight to the data, bypassing award, and the
        // abilities are locked, so only reconcile can grant the milestones.
        data.setExperience(1_680L);
        data.setLevel(8);
        data.lockAbility(BACKSTAB_ID);
        data.lockAbility(VANISH_ID);
        data.lockAbility(BLIND_ID);
        helper.m_246336_(RpgExperienceService.reconcile(rogue),
                "Existing Rogue milestone reconciliation reported no change");
        helper.m_246336_(data.unlockedAbilities().contains(BACKSTAB_ID)
                        && BACKSTAB_ID.equals(data.abilityLoadout().get(2))
                        && data.unlockedAbilities().contains(VANISH_ID)
                        && VANISH_ID.equals(data.abilityLoadout().get(0))
                        && data.unlockedAbilities().contains(BLIND_ID)
                        && BLIND_ID.equals(data.abilityLoadout().get(1)),
                "Existing Rogue did not receive Backstab/J, Vanish/G, and Blind/H milestones");
        data.setExperience(30_920L);
        data.setLevel(25);
        data.lockAbility(PREMEDITATED_ID);
        // The K slot is emptied so reconcile has to assign the slot as well as unlock the ability.
        data.clearAbilitySlot(3);
        helper.m_246336_(RpgExperienceService.reconcile(rogue)
                        && data.unlockedAbilities().contains(PREMEDITATED_ID)
                        && PREMEDITATED_ID.equals(data.abilityLoadout().get(3)),
                "Existing level-25 Rogue did not reconcile Premeditated Assault into K");
        // The level-30 threshold is read from the standard curve, so this test follows any change
        // to the curve.
        long levelThirtyExperience = RpgDefinitionRegistry.instance()
                .findLevelCurve(RpgExperienceService.STANDARD_CURVE_ID)
                .orElseThrow()
                .experienceRequiredForLevel(30);
        data.setExperience(levelThirtyExperience);
        data.setLevel(30);
        data.lockAbility(LOOT_MONGER_ID);
        // Loot Monger is passive: reconcile must unlock it but must never place it in a loadout
        // slot.
        helper.m_246336_(RpgExperienceService.reconcile(rogue)
                        && data.unlockedAbilities().contains(LOOT_MONGER_ID)
                        && !data.abilityLoadout().containsValue(LOOT_MONGER_ID),
                "Existing level-30 Rogue did not reconcile passive Loot Monger without a slot");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 140)
    public static void rogueBlindValidatesControlsAndExpiresFromH(GameTestHelper helper) {
        FakePlayer rogue = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("b619f78b-0490-42c9-8c7b-2d69695b5524"), "RogueBlind"));
        helper.m_246336_(RpgClassSelectionService.select(rogue, ROGUE_ID).selected(),
                "Blind test Rogue selection failed");
        // 1,680 experience reaches level 8, where Blind unlocks into slot 1 (H).
        RpgExperienceService.award(rogue, 1_680L, RpgExperienceSources.DEVELOPMENT_COMMAND).orElseThrow();
        PlayerRpgData data = rogue.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        PlayerCombatState combat = rogue.getCapability(ModCapabilities.PLAYER_COMBAT_STATE).resolve().orElseThrow();
        helper.m_246336_(data.level() == 8
                        && data.unlockedAbilities().contains(BLIND_ID)
                        && BLIND_ID.equals(data.abilityLoadout().get(1)),
                "Level-eight Blind was not unlocked in the H slot");

        Zombie zombie = helper.m_177176_(EntityType.f_20501_, new BlockPos(3, 2, 3));
        // The zombie is made to target the Rogue first, so a null target afterwards shows that
        // Blind disengaged it.
        zombie.m_6710_(rogue);
        moveBehind(rogue, zombie);
        rogue.m_7618_(EntityAnchorArgument.Anchor.EYES, zombie.m_146892_());
        data.setResourceAmount(RESOLVE_ID, 100);
        combat.activateStatus(STEALTH_ID);
        // Vanish and Stealth are both active before the cast so the test can check that Blind
        // reveals the Rogue from both.
        RogueVanishService.activate(rogue);

        RpgAbilityService.ActivationResult activated = RpgAbilityService.activateSlot(rogue, 1);
        // Blind costs 50 of the 100 Resolve and sets a 300 cooldown.
        helper.m_246336_(activated.status() == RpgAbilityService.ActivationStatus.ACTIVATED
                        && data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 50
                        && data.cooldowns().getOrDefault(BLIND_ID, 0) == 300,
                "Blind activation/accounting mismatch: status=" + activated.status()
                        + ", reason=" + activated.reason()
                        + ", Resolve=" + data.resourceAmounts().getOrDefault(RESOLVE_ID, 0)
                        + ", cooldown=" + data.cooldowns().getOrDefault(BLIND_ID, 0));
        helper.m_246336_(RogueBlindService.isBlinded(zombie)
                        && zombie.m_21525_()
                        && zombie.m_5448_() == null,
                "Blind did not hard-control and disengage its hostile target");
        helper.m_246336_(!RogueStealthService.isStealthed(rogue)
                        && !RogueVanishService.isVanished(rogue),
                "Blind did not reveal the Rogue from Stealth and Vanish");

        data.setCooldown(BLIND_ID, 0);
        data.setResourceAmount(RESOLVE_ID, 100);
        // 2 × eye − zombieEye mirrors the zombie through the Rogue's eyes, giving a point directly
        // away from it. For example, eye (1, 2, 1) and zombie eye (3, 2, 3) give (−1, 2, −1).
        Vec3 awayFromZombie = rogue.m_146892_()
                .m_82490_(2.0D)
                .m_82546_(zombie.m_146892_());
        rogue.m_7618_(EntityAnchorArgument.Anchor.EYES, awayFromZombie);
        // With no looked-at hostile, Blind must fail as an invalid target and charge neither
        // Resolve nor a cooldown.
        RpgAbilityService.ActivationResult invalid = RpgAbilityService.activateSlot(rogue, 1);
        helper.m_246336_(invalid.status() == RpgAbilityService.ActivationStatus.INVALID_TARGET
                        && data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 100
                        && !data.cooldowns().containsKey(BLIND_ID),
                "Blind charged Resolve or cooldown without a valid looked-at hostile");

        // Ticks 79 and 81 sit one tick either side of the four-second (80-tick) expiry, so the
        // checks catch early and late expiry alike.
        helper.m_177306_(79L, () -> helper.m_246336_(RogueBlindService.isBlinded(zombie),
                "Blind expired before four seconds"));
        helper.m_177306_(81L, () -> {
            helper.m_246336_(!RogueBlindService.isBlinded(zombie) && !zombie.m_21525_(),
                    "Blind did not expire and restore the target's original AI state");
            helper.m_177412_();
        });
    }

}
