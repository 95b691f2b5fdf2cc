package com.alrinia.marshalscharge.gametest;

import com.alrinia.marshalscharge.compat.epicfight.EpicFightCombatAdapter;
import com.alrinia.marshalscharge.content.item.ModItems;
import com.alrinia.marshalscharge.rpg.PlayerCombatState;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityRuntimeService;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.classselection.RpgClassSelectionService;
import com.alrinia.marshalscharge.rpg.rogue.RogueCombatEvents;
import com.alrinia.marshalscharge.rpg.rogue.RogueStealthEvents;
import com.alrinia.marshalscharge.rpg.rogue.RogueStealthService;
import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.gametest.GameTestHolder;

/**
 * Each test uses its own fixed profile, so its fake player does not share capability state with
 * other tests.
 */
@GameTestHolder("marshals_charge")
public final class PlayerRpgCapabilityGameTests {
    private static final ResourceLocation ROGUE_ID = id("rogue");
    private static final ResourceLocation RESOLVE_ID = id("resolve");
    private static final ResourceLocation STEALTH_ID = id("stealth");

    @GameTest(m_177046_ = "empty", m_177042_ = 180)
    public static void rogueRearHitsRequireEligibleMeleeWeaponRangeAndRearArc(GameTestHelper helper) {
        FakePlayer rogue = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("50714932-110c-4a6e-8eb3-cd6c6b773383"), "RogueRearHit")
        );
        helper.m_246336_(
                RpgClassSelectionService.select(rogue, ROGUE_ID).selected(),
                "Rear-hit test Rogue selection failed"
        );
        PlayerRpgData data = rogue.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        // Starting at zero makes each grant an exact step of 5.
        data.setResourceAmount(RESOLVE_ID, 0);

        Zombie zombie = helper.m_177176_(EntityType.f_20501_, new BlockPos(3, 2, 3));
        // Both angles are fixed so the target's facing is known for the rear-arc checks.
        zombie.m_146922_(0.0F);
        zombie.m_146926_(0.0F);
        moveBehind(rogue, zombie);
        DamageSource rearSource = rogue.m_269291_().m_269075_(rogue);
        helper.m_246336_(
                rearSource.m_7639_() == rogue && rearSource.m_7640_() == rogue,
                "Player melee damage source did not retain its direct attacker"
        );
        // 20.25 is 4.5 × 4.5, so a squared distance within this bound places the Rogue within 4.5
        // blocks.
        helper.m_246336_(rogue.m_20280_(zombie) <= 20.25, "Test Rogue was not inside the approved close range");
        helper.m_246336_(
                rogue.m_21205_().m_204117_(EpicFightCombatAdapter.ROGUE_WEAPONS),
                "Starter Dagger was missing the owned Rogue weapon tag"
        );
        helper.m_246336_(
                EpicFightCombatAdapter.matchesDeclaredFamily(rogue.m_21205_()),
                "Starter Dagger did not match its live Epic Fight category"
        );
        Vec3 targetLook = zombie.m_20154_();
        Vec3 targetToRogue = rogue.m_20182_().m_82546_(zombie.m_20182_());
        // Cosine between the target's backward look direction and the direction to the Rogue, on the horizontal plane
        double rearDot = (-targetLook.f_82479_ * targetToRogue.f_82479_ - targetLook.f_82481_ * targetToRogue.f_82481_)
                / Math.sqrt((targetLook.f_82479_ * targetLook.f_82479_ + targetLook.f_82481_ * targetLook.f_82481_)
                * (targetToRogue.f_82479_ * targetToRogue.f_82479_ + targetToRogue.f_82481_ * targetToRogue.f_82481_));
        // 0.5 is the cosine of 60 degrees, so the Rogue may sit up to 60 degrees either side of
        // straight behind: a 120-degree rear arc in total.
        helper.m_246336_(
                rearDot >= 0.5,
                "Test Rogue was not inside the target's 120-degree rear arc (dot=" + rearDot + ")"
        );

        // One event object is reused, so only the Rogue's position, equipment and the elapsed time
        // change between these checks.
        LivingDamageEvent rearHit = new LivingDamageEvent(zombie, rearSource, 2.0F);
        RogueCombatEvents.onLivingDamage(rearHit);
        helper.m_246336_(
                data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 5,
                "A valid close-range rear Dagger hit did not grant 5 Resolve"
        );

        // An immediate repeat must leave Resolve at 5 because the limiter blocks a second grant
        // within the same second.
        RogueCombatEvents.onLivingDamage(rearHit);
        helper.m_246336_(
                data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 5,
                "Same-second rear hits bypassed their independent limiter"
        );

        // 21 ticks is just over one second at 20 ticks per second, so the same-second limiter has
        // expired. The frontal hit runs first so that only the final rear hit may lift Resolve to
        // 10.
        helper.m_177306_(21L, () -> {
            moveInFront(rogue, zombie);
            RogueCombatEvents.onLivingDamage(rearHit);
            helper.m_246336_(
                    data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 5,
                    "A frontal hit incorrectly granted rear-hit Resolve"
            );

            moveBehind(rogue, zombie);
            RogueCombatEvents.onLivingDamage(rearHit);
            helper.m_246336_(
                    data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 10,
                    "Rear-hit Resolve did not recover after its limiter expired"
            );
        });
        // Resolve stays at 10 throughout this step. Each case below must be rejected for a single
        // reason.
        helper.m_177306_(40L, () -> {
            rogue.m_8061_(EquipmentSlot.MAINHAND, Items.f_42428_.m_7968_());
            rogue.m_8061_(EquipmentSlot.OFFHAND, Items.f_41852_.m_7968_());
            moveBehind(rogue, zombie);
            RogueCombatEvents.onLivingDamage(rearHit);
            helper.m_246336_(
                    data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 10,
                    "An untrained weapon granted rear-hit Resolve"
            );
            // Daggers go back in both hands so the rejections that follow come from damage kind,
            // range or projectile, not from the weapon.
            rogue.m_8061_(EquipmentSlot.MAINHAND, ((Item) ModItems.ROGUE_RECRUIT_STONE_DAGGER.get()).m_7968_());
            rogue.m_8061_(EquipmentSlot.OFFHAND, ((Item) ModItems.ROGUE_RECRUIT_STONE_DAGGER.get()).m_7968_());
            moveBehind(rogue, zombie);
            LivingDamageEvent thornsDamage = new LivingDamageEvent(
                    zombie,
                    rogue.m_269291_().m_269374_(rogue),
                    2.0F
            );
            RogueCombatEvents.onLivingDamage(thornsDamage);
            helper.m_246336_(
                    data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 10,
                    "Non-strike player damage incorrectly granted rear-hit Resolve"
            );

            // Six blocks along the z axis gives 6 × 6 = 36, past the 20.25 bound, so range alone
            // should reject this hit.
            rogue.m_6034_(zombie.m_20185_(), zombie.m_20186_(), zombie.m_20189_() - 6.0D);
            RogueCombatEvents.onLivingDamage(rearHit);
            helper.m_246336_(
                    data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 10,
                    "A rear hit outside close range granted Resolve"
            );

            Arrow arrow = EntityType.f_20548_.m_20615_(helper.m_177100_());
            helper.m_246336_(arrow != null, "Could not construct a player-owned projectile");
            arrow.m_5602_(rogue);
            // The direct entity here is the arrow, not the Rogue, unlike the melee source checked
            // earlier, so it must not count as a close rear hit.
            LivingDamageEvent rangedRearHit = new LivingDamageEvent(
                    zombie,
                    rogue.m_269291_().m_269418_(arrow, rogue),
                    2.0F
            );
            moveBehind(rogue, zombie);
            RogueCombatEvents.onLivingDamage(rangedRearHit);
            helper.m_246336_(
                    data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 10,
                    "A ranged hit incorrectly granted close-range rear-hit Resolve"
            );
            // The test succeeds only after the last delayed checks have run.
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 140)
    public static void rogueStealthRequiresThreeSecondsAndRejectsMobTargets(GameTestHelper helper) {
        FakePlayer rogue = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("9e4cd407-5238-4424-99a2-e35c5043437a"), "RogueStealth")
        );
        helper.m_246336_(
                RpgClassSelectionService.select(rogue, ROGUE_ID).selected(),
                "Stealth test Rogue selection failed"
        );
        // Reconciling applies the class selection at once, so the passive list can be checked on
        // this same tick.
        RpgAbilityRuntimeService.reconcileNow(rogue);
        PlayerCombatState combat = rogue.getCapability(ModCapabilities.PLAYER_COMBAT_STATE).resolve().orElseThrow();
        helper.m_246336_(
                combat.activePassiveAbilities().contains(STEALTH_ID),
                "Stealth was not enabled as the Rogue's level-one passive runtime"
        );

        Zombie zombie = helper.m_177176_(EntityType.f_20501_, new BlockPos(3, 2, 3));
        // A target is set first so that the later null check proves Stealth cleared it.
        zombie.m_6710_(rogue);
        helper.m_246336_(zombie.m_5448_() == rogue, "The test mob could not target the Rogue before Stealth");

        rogue.m_6858_(false);
        rogue.m_20260_(true);
        RogueStealthService.tick(rogue);
        // 59 ticks is one tick short of three seconds at 20 ticks per second, so Stealth must
        // still be off.
        helper.m_177306_(59L, () -> {
            RogueStealthService.tick(rogue);
            helper.m_246336_(
                    !RogueStealthService.isStealthed(rogue),
                    "Stealth activated before three continuous seconds of crouching"
            );
        });
        // At 60 ticks the crouch has lasted exactly three seconds, so Stealth must be active on
        // this tick.
        helper.m_177306_(60L, () -> {
            RogueStealthService.tick(rogue);
            helper.m_246336_(
                    RogueStealthService.isStealthed(rogue),
                    "Stealth did not activate after three continuous seconds of crouching"
            );
            helper.m_246336_(zombie.m_5448_() == null, "Stealth activation did not clear an existing mob target");
            // Asking the mob to retarget after activation must leave it with no target.
            zombie.m_6710_(rogue);
            helper.m_246336_(zombie.m_5448_() == null, "A mob reacquired a server-stealthed Rogue");
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void rogueStealthBreaksOnlyForApprovedActions(GameTestHelper helper) {
        FakePlayer rogue = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("3dc8ec74-7f26-4df9-bb25-08f70297d524"), "StealthBreaks")
        );
        helper.m_246336_(
                RpgClassSelectionService.select(rogue, ROGUE_ID).selected(),
                "Stealth-break test Rogue selection failed"
        );
        RpgAbilityRuntimeService.reconcileNow(rogue);
        PlayerCombatState combat = rogue.getCapability(ModCapabilities.PLAYER_COMBAT_STATE).resolve().orElseThrow();
        Zombie zombie = helper.m_177176_(EntityType.f_20501_, new BlockPos(3, 2, 3));

        // Stealth is switched on directly, which skips the three-second crouch. It is turned on
        // again before each case because every earlier case breaks it.
        combat.activateStatus(STEALTH_ID);
        // A swing that hits nothing must not count as an attack.
        rogue.m_6674_(InteractionHand.MAIN_HAND);
        helper.m_246336_(RogueStealthService.isStealthed(rogue), "A missed air swing incorrectly broke Stealth");

        LivingDamageEvent outgoingHit = new LivingDamageEvent(
                zombie,
                rogue.m_269291_().m_269075_(rogue),
                2.0F
        );
        RogueStealthEvents.onPositiveDamage(outgoingHit);
        helper.m_246336_(
                !RogueStealthService.isStealthed(rogue),
                "Positive damage dealt by the Rogue did not break Stealth"
        );

        combat.activateStatus(STEALTH_ID);
        // Here the Rogue is the victim, to cover damage taken as well as damage dealt.
        LivingDamageEvent incomingHit = new LivingDamageEvent(
                rogue,
                rogue.m_269291_().m_268989_(),
                2.0F
        );
        RogueStealthEvents.onPositiveDamage(incomingHit);
        helper.m_246336_(
                !RogueStealthService.isStealthed(rogue),
                "Positive incoming damage did not break Stealth"
        );

        // The block is placed so the left-click targets a non-air block.
        BlockPos grass = helper.m_177449_(new BlockPos(1, 1, 1));
        helper.m_177100_().m_46597_(grass, Blocks.f_50440_.m_49966_());
        combat.activateStatus(STEALTH_ID);
        RogueStealthEvents.onBlockHit(new PlayerInteractEvent.LeftClickBlock(
                rogue,
                grass,
                Direction.UP
        ));
        helper.m_246336_(
                !RogueStealthService.isStealthed(rogue),
                "Hitting a non-air block did not break Stealth"
        );

        combat.activateStatus(STEALTH_ID);
        RogueStealthEvents.onUseItem(new PlayerInteractEvent.RightClickItem(
                rogue,
                InteractionHand.MAIN_HAND
        ));
        helper.m_246336_(!RogueStealthService.isStealthed(rogue), "Using a held item did not break Stealth");

        combat.activateStatus(STEALTH_ID);
        rogue.m_20260_(false);
        // The speed is read before the tick so the expected 60% cap is measured against the
        // uncapped value. For example, a sampled 0.10 must become 0.06.
        double unrestrictedSpeed = rogue.m_21133_(Attributes.f_22279_);
        // This flag is set just before the tick, so the tick itself must clear it while Stealth
        // holds after the crouch is released.
        rogue.m_6858_(true);
        RogueStealthService.tick(rogue);
        helper.m_246336_(
                RogueStealthService.isStealthed(rogue)
                        && !rogue.m_20142_()
                        && Math.abs(
                        rogue.m_21133_(Attributes.f_22279_) - unrestrictedSpeed * 0.60D
                ) < 1.0E-6,
                "Released-crouch Stealth did not persist at capped movement speed"
        );
        RogueStealthService.breakStealth(rogue);
        // The speed must return to the sampled value, allowing only 1.0E-6 for floating-point
        // error.
        helper.m_246336_(
                Math.abs(rogue.m_21133_(Attributes.f_22279_) - unrestrictedSpeed) < 1.0E-6,
                "Breaking Stealth did not restore unrestricted movement speed"
        );
        helper.m_177412_();
    }

}
