package com.alrinia.marshalscharge.gametest;
import com.alrinia.marshalscharge.rpg.PlayerCombatState;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityService;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityTargetingService;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.classselection.RpgClassSelectionService;
import com.alrinia.marshalscharge.rpg.definition.RpgAbilityDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.rogue.RogueStealthService;
import com.mojang.authlib.GameProfile;
import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;

/**
 * Game tests for the Rogue's Backstab. They cover class selection granting the ability, rear-arc
 * and weapon checks that run before Resolve is paid, and rollback when the damage is rejected.
 */
@GameTestHolder("marshals_charge")
public final class PlayerRpgCapabilityGameTests {
    private static final ResourceLocation ROGUE_ID = id("rogue");
    private static final ResourceLocation RESOLVE_ID = id("resolve");
    private static final ResourceLocation STEALTH_ID = id("stealth");
    private static final ResourceLocation BACKSTAB_ID = id("backstab");

    /**
     * The core test covers a successful rear hit with its Resolve, cooldown, Weakness and Stealth
     * effects, then a cast blocked by cooldown, a vetoed-damage rollback, a frontal rejection and
     * a wrong-weapon rejection.
     */
    @GameTest(
            m_177046_ = "empty",
            m_177042_ = 120,
            m_177043_ = "rogue_backstab_core"
    )
    public static void rogueBackstabValidatesBeforePaymentAndExecutesFromJ(GameTestHelper helper) {
        // Each test uses its own fixed profile, since FakePlayerFactory hands back the same fake
        // player for the same profile.
        FakePlayer rogue = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(
                        UUID.fromString("f986ffeb-d24f-47b3-a6a1-9036052d3c1a"),
                        "RogueBackstab"
                )
        );
        helper.m_246336_(
                RpgClassSelectionService.select(rogue, ROGUE_ID).selected(),
                "Backstab test Rogue selection failed"
        );
        PlayerRpgData data = rogue.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        PlayerCombatState combat = rogue.getCapability(ModCapabilities.PLAYER_COMBAT_STATE).resolve().orElseThrow();
        helper.m_246336_(
                data.unlockedAbilities().contains(BACKSTAB_ID),
                "A newly selected Rogue did not receive Backstab"
        );
        // Loadout index 2 is the J slot, and it matches the index passed to activateSlot below.
        helper.m_246336_(
                BACKSTAB_ID.equals(data.abilityLoadout().get(2)),
                "Backstab was not equipped in the J slot"
        );
        // 20 Discipline sets the cost and cooldown numbers checked after the hit. Keep them in
        // step if this changes.
        data.setAllocatedStat(id("discipline"), 20);

        Zombie zombie = helper.m_177176_(EntityType.f_20501_, new BlockPos(3, 2, 3));
        zombie.m_21557_(true);
        zombie.m_20242_(true);
        zombie.m_6034_(zombie.m_20185_(), helper.m_177100_().m_151558_() - 32.0D, zombie.m_20189_());
        discardStaleTestTargets(helper, zombie);
        zombie.m_146922_(0.0F);
        zombie.m_5616_(0.0F);
        zombie.m_5618_(0.0F);
        zombie.f_19802_ = 0;

        // With the target's yaw at 0, standing 0.8 lower on Z puts the Rogue behind it. The 0.2 X
        // offset makes the attack slightly off the centre line.
        rogue.m_6034_(zombie.m_20185_() + 0.2D, zombie.m_20186_(), zombie.m_20189_() - 0.8D);
        rogue.m_146922_(0.0F);
        rogue.m_146926_(0.0F);
        zombie.f_20883_ = 0.0F;
        data.setResourceAmount(RESOLVE_ID, 100);
        combat.activateStatus(STEALTH_ID);

        RpgAbilityDefinition backstabDefinition = RpgDefinitionRegistry.instance()
                .findAbility(BACKSTAB_ID).orElseThrow();
        var resolvedBackstab = RpgAbilityTargetingService.resolve(rogue, backstabDefinition);
        LivingEntity resolvedBackstabEntity = resolvedBackstab.valid()
                ? resolvedBackstab.target().primaryEntity().orElse(null)
                : null;
        helper.m_246336_(
                resolvedBackstab.valid() && resolvedBackstabEntity == zombie,
                "Backstab target mismatch: status=" + resolvedBackstab.status()
                        + ", selected=" + (resolvedBackstabEntity == null ? "none"
                        : resolvedBackstabEntity.m_6095_() + "#" + resolvedBackstabEntity.m_19879_()
                                + "@" + resolvedBackstabEntity.m_20182_())
                        + ", intended=" + zombie.m_6095_() + "#" + zombie.m_19879_() + "@"
                        + zombie.m_20182_()
                        + ", distance=" + rogue.m_20270_(zombie)
                        + ", sight=" + rogue.m_142582_(zombie)
                        + ", hostile=" + RpgAbilityTargetingService.isHostileCreature(rogue, zombie)
        );

        // Health is recorded first so the hit can be shown to have landed, not just to have
        // reported ACTIVATED.
        float zombieHealthBefore = zombie.m_21223_();
        RpgAbilityService.ActivationResult activated = RpgAbilityService.activateSlot(rogue, 2);
        helper.m_246336_(
                activated.status() == RpgAbilityService.ActivationStatus.ACTIVATED,
                "A valid rear Backstab did not activate from J: " + activated.status()
                        + " / " + activated.reason()
        );
        helper.m_246336_(
                zombie.m_21223_() < zombieHealthBefore,
                "Backstab activated without reducing the target's health"
        );
        // Amplifier 0 and 80 ticks give the fixed four-second Weakness, at 20 ticks per second.
        helper.m_246336_(
                zombie.m_21023_(MobEffects.f_19613_)
                        && zombie.m_21124_(MobEffects.f_19613_).m_19564_() == 0
                        && zombie.m_21124_(MobEffects.f_19613_).m_19557_() == 80,
                "A successful Backstab did not apply the weapon's fixed four-second Weakness poison"
        );
        // 100 Resolve minus the reduced cost of 23 plus the 5 gained for a rear hit leaves 82.
        // Changing Discipline, the cost or the rear-hit gain moves this number.
        helper.m_246336_(
                data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 82,
                "Twenty Discipline did not reduce Backstab to 23 Resolve before its 5 rear-hit gain"
        );
        // With 20 Discipline the 40-tick cooldown becomes 32 ticks, a 20% cut.
        helper.m_246336_(
                data.cooldowns().getOrDefault(BACKSTAB_ID, 0) == 32,
                "Twenty Discipline did not reduce Backstab's 40-tick cooldown to 32 ticks"
        );
        helper.m_246336_(
                !RogueStealthService.isStealthed(rogue),
                "Backstab execution did not break passive Stealth"
        );

        int resolveAfterHit = data.resourceAmounts().getOrDefault(RESOLVE_ID, 0);
        // A second cast straight after the hit must stop at the cooldown check without taking any
        // Resolve.
        RpgAbilityService.ActivationResult coolingDown = RpgAbilityService.activateSlot(rogue, 2);
        helper.m_246336_(
                coolingDown.status() == RpgAbilityService.ActivationStatus.ON_COOLDOWN
                        && data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == resolveAfterHit,
                "A cooling-down Backstab spent Resolve or bypassed its cooldown"
        );
        // Setting the cooldown to 0 must leave no entry at all, because the vetoed and rejected
        // casts below check that the map has no Backstab key.
        data.setCooldown(BACKSTAB_ID, 0);

        // Resolve and Weakness are reset so the veto checks can compare against 100 and against no
        // effect at all.
        data.setResourceAmount(RESOLVE_ID, 100);
        zombie.m_21195_(MobEffects.f_19613_);
        zombie.f_19802_ = 0;

        // An invulnerable target rejects the damage, so the cast must roll back.
        zombie.m_20331_(true);
        zombie.m_146922_(0.0F);
        zombie.m_5616_(0.0F);
        zombie.f_20883_ = 0.0F;
        rogue.m_6034_(zombie.m_20185_(), zombie.m_20186_(), zombie.m_20189_() - 0.8D);
        rogue.m_7618_(EntityAnchorArgument.Anchor.EYES, zombie.m_146892_());
        // The successful hit broke Stealth, so it is turned on again. The rollback check needs
        // Stealth to still be active after the failed cast.
        combat.activateStatus(STEALTH_ID);
        RpgAbilityService.ActivationResult rejectedDamage = RpgAbilityService.activateSlot(rogue, 2);
        helper.m_246336_(
                rejectedDamage.status() == RpgAbilityService.ActivationStatus.EXECUTION_FAILED
                        && "damage_rejected".equals(rejectedDamage.reason())
                        && data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 100
                        && !data.cooldowns().containsKey(BACKSTAB_ID)
                        && RogueStealthService.isStealthed(rogue),
                "A vetoed Backstab rollback mismatch: status=" + rejectedDamage.status()
                        + ", reason=" + rejectedDamage.reason()
                        + ", Resolve=" + data.resourceAmounts().getOrDefault(RESOLVE_ID, 0)
                        + ", cooldown=" + data.cooldowns().getOrDefault(BACKSTAB_ID, 0)
                        + ", Stealth=" + RogueStealthService.isStealthed(rogue)
        );
        helper.m_246336_(
                !zombie.m_21023_(MobEffects.f_19613_),
                "A vetoed Backstab applied Weakness poison without successful damage"
        );
        // Invulnerability is turned off so the next two casts fail only on the rear-arc and weapon
        // checks, not on the damage veto.
        zombie.m_20331_(false);

        data.setCooldown(BACKSTAB_ID, 0);
        data.setResourceAmount(RESOLVE_ID, 100);
        zombie.m_146922_(0.0F);
        zombie.m_5616_(0.0F);
        zombie.f_20883_ = 0.0F;
        // Moving 0.8 higher on Z puts the Rogue in front of the target, so only the rear-arc check
        // should fail.
        rogue.m_6034_(zombie.m_20185_(), zombie.m_20186_(), zombie.m_20189_() + 0.8D);
        rogue.m_7618_(EntityAnchorArgument.Anchor.EYES, zombie.m_146892_());
        RpgAbilityService.ActivationResult frontal = RpgAbilityService.activateSlot(rogue, 2);
        // A behavior rejection must happen before payment: Resolve stays at 100 and no cooldown
        // starts.
        helper.m_246336_(
                frontal.status() == RpgAbilityService.ActivationStatus.BEHAVIOR_REJECTED
                        && "requires_rear_arc".equals(frontal.reason())
                        && data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 100
                        && !data.cooldowns().containsKey(BACKSTAB_ID),
                "A frontal Backstab charged Resolve or started a cooldown"
        );

        zombie.m_146922_(0.0F);
        zombie.m_5616_(0.0F);
        zombie.f_20883_ = 0.0F;
        rogue.m_6034_(zombie.m_20185_(), zombie.m_20186_(), zombie.m_20189_() - 0.8D);
        rogue.m_7618_(EntityAnchorArgument.Anchor.EYES, zombie.m_146892_());
        // The Rogue is behind the target again, so holding this item is the only reason left to
        // reject the cast.
        rogue.m_8061_(EquipmentSlot.MAINHAND, Items.f_42428_.m_7968_());
        RpgAbilityService.ActivationResult wrongWeapon = RpgAbilityService.activateSlot(rogue, 2);
        helper.m_246336_(
                wrongWeapon.status() == RpgAbilityService.ActivationStatus.BEHAVIOR_REJECTED
                        && "requires_rogue_weapon".equals(wrongWeapon.reason())
                        && data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 100
                        && !data.cooldowns().containsKey(BACKSTAB_ID),
                "An invalid Backstab weapon charged Resolve or started a cooldown"
        );

        helper.m_177412_();
    }

    /**
     * Live-mob test: the rear arc is judged by body facing, not head facing, and a neutral mob
     * that is angry at the Rogue is accepted as a target.
     */
    @GameTest(
            m_177046_ = "empty",
            m_177042_ = 140,
            m_177043_ = "rogue_backstab_live_mobs"
    )
    public static void rogueBackstabUsesVisibleBodyFacingAndAcceptsAngryNeutralMobs(
            GameTestHelper helper
    ) {
        FakePlayer rogue = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(
                        UUID.fromString("0563bc85-2aae-47dc-9f05-8999a73c01aa"),
                        "RogueLiveBackstab"
                )
        );
        helper.m_246336_(
                RpgClassSelectionService.select(rogue, ROGUE_ID).selected(),
                "Live-mob Backstab test Rogue selection failed"
        );
        PlayerRpgData data = rogue.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();

        Creeper creeper = helper.m_177176_(EntityType.f_20558_, new BlockPos(3, 2, 3));
        creeper.m_21557_(true);
        creeper.m_20242_(true);
        creeper.m_6034_(creeper.m_20185_(), helper.m_177100_().m_151558_() - 64.0D, creeper.m_20189_());
        discardStaleTestTargets(helper, creeper);
        creeper.f_20883_ = 0.0F;
        // The head turns toward the Rogue while the body faces away from it;
        // Backstab has to judge the rear arc by the body.
        creeper.m_146922_(180.0F);
        creeper.m_5616_(180.0F);
        rogue.m_6034_(creeper.m_20185_(), creeper.m_20186_(), creeper.m_20189_() - 0.8D);
        rogue.m_7618_(EntityAnchorArgument.Anchor.EYES, creeper.m_146892_());
        // The body facing is set again after the Rogue moves and turns, so it still faces away at
        // the moment of the cast.
        creeper.f_20883_ = 0.0F;
        data.setResourceAmount(RESOLVE_ID, 100);

        RpgAbilityDefinition backstabDefinition = RpgDefinitionRegistry.instance()
                .findAbility(BACKSTAB_ID)
                .orElseThrow();
        // Target resolution is checked on its own first, so a mismatch reports status, distance,
        // sight and hostility instead of only an activation status.
        var resolvedCreeper = RpgAbilityTargetingService.resolve(rogue, backstabDefinition);
        LivingEntity resolvedCreeperEntity = resolvedCreeper.valid()
                ? resolvedCreeper.target().primaryEntity().orElse(null)
                : null;
        helper.m_246336_(
                resolvedCreeper.valid() && resolvedCreeperEntity == creeper,
                "Backstab Creeper target mismatch: status=" + resolvedCreeper.status()
                        + ", selected=" + (resolvedCreeperEntity == null ? "none"
                        : resolvedCreeperEntity.m_6095_() + "#"
                                + resolvedCreeperEntity.m_19879_() + "@"
                                + resolvedCreeperEntity.m_20182_())
                        + ", intended=" + creeper.m_6095_() + "#" + creeper.m_19879_()
                        + "@" + creeper.m_20182_()
                        + ", distance=" + rogue.m_20270_(creeper)
                        + ", sight=" + rogue.m_142582_(creeper)
                        + ", hostile=" + RpgAbilityTargetingService.isHostileCreature(
                                rogue,
                                creeper
                        )
        );
        float creeperHealthBefore = creeper.m_21223_();
        RpgAbilityService.ActivationResult creeperResult = RpgAbilityService.activateSlot(rogue, 2);
        helper.m_246336_(
                creeperResult.status() == RpgAbilityService.ActivationStatus.ACTIVATED,
                "Backstab rejected a Creeper from behind its visible body: "
                        + creeperResult.status() + " / " + creeperResult.reason()
        );
        helper.m_246336_(
                creeper.m_21223_() < creeperHealthBefore,
                "Backstab activated against a Creeper without dealing damage"
        );

        // The Creeper is removed before the Wolf spawns at the same block, leaving the Wolf as the
        // only candidate target.
        creeper.m_146870_();
        data.setCooldown(BACKSTAB_ID, 0);
        data.setResourceAmount(RESOLVE_ID, 100);
        Wolf wolf = helper.m_177176_(EntityType.f_20499_, new BlockPos(3, 2, 3));
        wolf.m_21557_(true);
        wolf.m_20242_(true);
        wolf.m_6034_(wolf.m_20185_(), helper.m_177100_().m_151558_() - 64.0D, wolf.m_20189_());
        discardStaleTestTargets(helper, wolf);
        wolf.f_20883_ = 0.0F;
        wolf.m_146922_(0.0F);
        wolf.m_5616_(0.0F);
        // Make the untamed Wolf angry at the Rogue.
        wolf.m_6925_(rogue.m_20148_());
        // 600 is the anger time in ticks, far longer than this test runs.
        wolf.m_7870_(600);
        wolf.m_6710_(rogue);
        // The facing is reset after the anger setup and again after the Rogue moves, so the Wolf's
        // body faces away when Backstab runs.
        wolf.f_20883_ = 0.0F;
        wolf.m_146922_(0.0F);
        wolf.m_5616_(0.0F);
        rogue.m_6034_(wolf.m_20185_(), wolf.m_20186_(), wolf.m_20189_() - 0.8D);
        rogue.m_7618_(EntityAnchorArgument.Anchor.EYES, wolf.m_146892_());
        wolf.f_20883_ = 0.0F;

        // An untamed Wolf only counts as hostile while it is angry at this Rogue. This is checked
        // before the cast so a failure points at hostility, not at the activation.
        helper.m_246336_(
                RpgAbilityTargetingService.isHostileCreature(rogue, wolf),
                "An angry untamed Wolf was not recognized as hostile to its Rogue target"
        );
        RpgAbilityService.ActivationResult wolfResult = RpgAbilityService.activateSlot(rogue, 2);
        helper.m_246336_(
                wolfResult.status() == RpgAbilityService.ActivationStatus.ACTIVATED,
                "Backstab rejected an angry untamed Wolf: " + wolfResult.status()
                        + " / " + wolfResult.reason()
        );
        helper.m_177412_();
    }
}
