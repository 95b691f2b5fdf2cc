package com.alrinia.marshalscharge.gametest;

import com.alrinia.marshalscharge.content.item.ModItems;
import com.alrinia.marshalscharge.rpg.PlayerCombatState;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.ability.DamageResistanceAuraService;
import com.alrinia.marshalscharge.rpg.ability.MarshalAuraRangeService;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityBuiltins;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityRuntimeService;
import com.alrinia.marshalscharge.rpg.ability.TimedAttributeAuraService;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.classselection.RpgClassSelectionService;
import com.alrinia.marshalscharge.rpg.definition.RpgAbilityDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.resource.RpgResourceEvents;
import com.mojang.authlib.GameProfile;
import java.util.Objects;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.gametest.GameTestHolder;

/**
 * Aura game tests for the Marshal class. Each test builds its own fake players from fixed,
 * distinct UUIDs and names, and every player stands at an integer-plus-0.5 offset on x, so
 * distances to the Marshal come out as whole blocks.
 */
@GameTestHolder("marshals_charge")
public final class PlayerRpgCapabilityGameTests {
    /**
     * Class id shared by every test's selection step; each test asserts that selection succeeded
     * before touching aura state.
     */
    private static final ResourceLocation MARSHAL_ID = Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge",
            "marshal"));

    @GameTest(m_177046_ = "empty", m_177043_ = "marshal_aura_armor_range", m_177042_ = 100)
    public static void fullMatchingCommissionArmorExtendsEveryMarshalAuraToTwelveBlocks(GameTestHelper helper) {
        FakePlayer marshal = FakePlayerFactory.get(helper.m_177100_(),
                new GameProfile(UUID.fromString("30bbb413-b145-493a-b959-a370b449a6a5"), "MarshalAuraArmor"));
        BlockPos origin = helper.m_177449_(BlockPos.f_121853_);
        marshal.m_6027_(origin.m_123341_() + 0.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        helper.m_246336_(RpgClassSelectionService.select(marshal, MARSHAL_ID).selected(),
                "Marshal selection failed before the aura armor-range test");
        RpgAbilityDefinition order = RpgDefinitionRegistry.instance().findAbility(
                id("aura_of_order")).orElseThrow();
        // Right after selection the effective range must still be the base 8 blocks. The failure
        // message names the full Recruit set, which is expected not to earn the bonus.
        helper.m_246336_(Math.abs(MarshalAuraRangeService.effectiveRange(marshal, order) - 8.0D) < 1.0e-6D,
                "The full Recruit set incorrectly qualified for the aura-range bonus");
        Zombie bonusBandHostile = Objects.requireNonNull(EntityType.f_20501_.m_20615_(helper.m_177100_()));
        bonusBandHostile.m_21557_(true);
        // 10.5 minus 0.5 puts this hostile 10 blocks out: past the base 8, inside the bonus 12.
        bonusBandHostile.m_6027_(origin.m_123341_() + 10.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        Zombie beyondBonusHostile = Objects.requireNonNull(EntityType.f_20501_.m_20615_(helper.m_177100_()));
        beyondBonusHostile.m_21557_(true);
        // 13.5 minus 0.5 puts this hostile 13 blocks out, beyond even the bonus 12, so it must
        // never be affected.
        beyondBonusHostile.m_6027_(origin.m_123341_() + 13.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        helper.m_177100_().m_7967_(bonusBandHostile);
        helper.m_177100_().m_7967_(beyondBonusHostile);
        double bonusBandBaseDamage = bonusBandHostile.m_21133_(Attributes.f_22281_);
        double beyondBaseDamage = beyondBonusHostile.m_21133_(Attributes.f_22281_);
        // Reconciled once before any armor change, so the 10-block hostile proves the base range
        // stops short of it.
        RpgAbilityRuntimeService.reconcileNow(marshal);
        helper.m_246336_(Math.abs(bonusBandHostile.m_21133_(Attributes.f_22281_) - bonusBandBaseDamage) < 1.0e-6D,
                "The base eight-block aura reached a hostile ten blocks away");
        // Stride helmet, chestplate and leggings with Recruit boots: an incomplete Stride set,
        // which must keep range at 8.
        equipArmorSet(marshal, ModItems.MARSHAL_STRIDE_HELMET.get(), ModItems.MARSHAL_STRIDE_CHESTPLATE.get(),
                ModItems.MARSHAL_STRIDE_LEGGINGS.get(), ModItems.MARSHAL_RECRUIT_BOOTS.get());
        helper.m_246336_(Math.abs(MarshalAuraRangeService.effectiveRange(marshal, order) - 8.0D) < 1.0e-6D,
                "An incomplete Stride set qualified for the aura-range bonus");
        // Swapping only the boots to Order gives a full four pieces from two different sets, which
        // must still not qualify.
        marshal.m_8061_(EquipmentSlot.FEET, new ItemStack(ModItems.MARSHAL_ORDER_BOOTS.get()));
        helper.m_246336_(Math.abs(MarshalAuraRangeService.effectiveRange(marshal, order) - 8.0D) < 1.0e-6D,
                "A mixed commission set qualified for the aura-range bonus");
        equipArmorSet(marshal, ModItems.MARSHAL_STRIDE_HELMET.get(), ModItems.MARSHAL_STRIDE_CHESTPLATE.get(),
                ModItems.MARSHAL_STRIDE_LEGGINGS.get(), ModItems.MARSHAL_STRIDE_BOOTS.get());
        // Only four pieces from a single set give 12. The Order and Regal checks below show every
        // such set qualifies, not just Stride.
        helper.m_246336_(Math.abs(MarshalAuraRangeService.effectiveRange(marshal, order) - 12.0D) < 1.0e-6D,
                "The complete matching Stride set did not grant twelve-block aura range");
        RpgAbilityRuntimeService.reconcileNow(marshal);
        // 0.90 is Aura of Order's 10% attack penalty. It now reaches the 10-block hostile because
        // the range has grown to 12.
        helper.m_246336_(Math.abs(bonusBandHostile.m_21133_(Attributes.f_22281_) - bonusBandBaseDamage * 0.90D)
                        < 1.0e-6D,
                "The complete Stride set did not extend Aura of Order into the ten-block bonus band");
        helper.m_246336_(Math.abs(beyondBonusHostile.m_21133_(Attributes.f_22281_) - beyondBaseDamage) < 1.0e-6D,
                "The armor bonus extended Aura of Order beyond twelve blocks");
        equipArmorSet(marshal, ModItems.MARSHAL_ORDER_HELMET.get(), ModItems.MARSHAL_ORDER_CHESTPLATE.get(),
                ModItems.MARSHAL_ORDER_LEGGINGS.get(), ModItems.MARSHAL_ORDER_BOOTS.get());
        helper.m_246336_(Math.abs(MarshalAuraRangeService.effectiveRange(marshal, order) - 12.0D) < 1.0e-6D,
                "The complete matching Order set did not grant twelve-block aura range");
        equipArmorSet(marshal, ModItems.MARSHAL_REGAL_HELMET.get(), ModItems.MARSHAL_REGAL_CHESTPLATE.get(),
                ModItems.MARSHAL_REGAL_LEGGINGS.get(), ModItems.MARSHAL_REGAL_BOOTS.get());
        helper.m_246336_(Math.abs(MarshalAuraRangeService.effectiveRange(marshal, order) - 12.0D) < 1.0e-6D,
                "The complete matching Regal set did not grant twelve-block aura range");
        // Back to the Recruit set, so range should fall back to 8 and the 10-block hostile drop
        // out.
        equipArmorSet(marshal, ModItems.MARSHAL_RECRUIT_HOOD.get(), ModItems.MARSHAL_RECRUIT_CHESTPLATE.get(),
                ModItems.MARSHAL_RECRUIT_LEGGINGS.get(), ModItems.MARSHAL_RECRUIT_BOOTS.get());
        RpgAbilityRuntimeService.reconcileNow(marshal);
        // The removal check runs in the 16-tick callback after ticking the hostile's timed aura,
        // so removal is expected only then, not straight after reconcile.
        helper.m_177306_(16L, () -> {
            TimedAttributeAuraService.tick(bonusBandHostile);
            helper.m_246336_(Math.abs(bonusBandHostile.m_21133_(Attributes.f_22281_) - bonusBandBaseDamage) < 1.0e-6D,
                    "The twelve-block aura range remained after the full matching set was removed");
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void auraOfOrderDemoralizesNearbyHostilesWithoutStacking(GameTestHelper helper) {
        FakePlayer player = FakePlayerFactory.get(helper.m_177100_(),
                new GameProfile(UUID.fromString("c0bd262e-e5cc-4ab8-893c-b9e51ea78a64"), "MarshalOrderAura"));
        BlockPos origin = helper.m_177449_(BlockPos.f_121853_);
        player.m_6027_(origin.m_123341_() + 0.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        helper.m_246336_(RpgClassSelectionService.select(player, MARSHAL_ID).selected(),
                "Marshal selection failed before the Aura of Order test");
        Zombie zombie = Objects.requireNonNull(EntityType.f_20501_.m_20615_(helper.m_177100_()));
        zombie.m_21557_(true);
        // Two blocks from the player, well inside the base radius.
        zombie.m_6027_(origin.m_123341_() + 2.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        helper.m_177100_().m_7967_(zombie);
        double unmodifiedDamage = zombie.m_21133_(Attributes.f_22281_);
        RpgAbilityRuntimeService.reconcileNow(player);
        double demoralizedDamage = zombie.m_21133_(Attributes.f_22281_);
        // Penalty is multiplicative: e.g. base 3.0 becomes 2.7.
        helper.m_246336_(Math.abs(demoralizedDamage - unmodifiedDamage * 0.90D) < 1.0e-6D,
                "Aura of Order did not apply its data-defined 10% attack penalty");
        // A second reconcile must leave the value unchanged; a stacking penalty would give 0.81 of
        // base.
        RpgAbilityRuntimeService.reconcileNow(player);
        helper.m_246336_(Math.abs(zombie.m_21133_(Attributes.f_22281_) - demoralizedDamage) < 1.0e-6D,
                "Repeated Aura of Order refreshes stacked their attack penalty");
        // Twenty blocks is outside both the 8 and 12 ranges.
        zombie.m_6027_(origin.m_123341_() + 20.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        RpgAbilityRuntimeService.reconcileNow(player);
        helper.m_177306_(16L, () -> {
            TimedAttributeAuraService.tick(zombie);
            helper.m_246336_(Math.abs(zombie.m_21133_(Attributes.f_22281_) - unmodifiedDamage) < 1.0e-6D,
                    "Aura of Order remained after the hostile left its radius");
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void auraWorldVisualSleepsAfterFiveMinutesAndWakesOnHostileStrike(GameTestHelper helper) {
        FakePlayer player = FakePlayerFactory.get(helper.m_177100_(),
                new GameProfile(UUID.fromString("62e07c4f-93c4-4272-a52e-731c563185c2"), "MarshalAuraVisual"));
        helper.m_246336_(RpgClassSelectionService.select(player, MARSHAL_ID).selected(),
                "Marshal selection failed before the aura-visual activity test");
        RpgAbilityRuntimeService.reconcileNow(player);
        PlayerCombatState combat = player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .resolve().orElseThrow();
        // All visibility checks below use this one captured time, so the deadlines can be compared
        // exactly.
        long now = player.m_284548_().m_46467_();
        helper.m_246336_(combat.isAuraVisualVisible(RpgAbilityBuiltins.AURA_OF_ORDER, now),
                "Aura of Order's world visual did not start visible");

        // Setting the deadline to now must already read as hidden at now, so the deadline itself
        // is exclusive.
        combat.showAuraVisualUntil(RpgAbilityBuiltins.AURA_OF_ORDER, now);
        helper.m_246336_(!combat.isAuraVisualVisible(RpgAbilityBuiltins.AURA_OF_ORDER, now),
                "Aura of Order's world visual did not become inactive at its deadline");

        Zombie zombie = Objects.requireNonNull(EntityType.f_20501_.m_20615_(helper.m_177100_()));
        // The zombie is the victim and the damage source is built from the player. Per the
        // assertion, this hostile strike must renew the visual window.
        RpgResourceEvents.onLivingDamage(new LivingDamageEvent(zombie,
                player.m_269291_().m_269075_(player), 1.0F));
        helper.m_246336_(combat.isAuraVisualVisible(RpgAbilityBuiltins.AURA_OF_ORDER, now),
                "A server-confirmed hostile strike did not wake the aura world visual");
        // 6 000 ticks at 20 per second is five minutes. Still visible at now + 5 999 and hidden at
        // now + 6 000, so the window is [now, now + 6 000).
        helper.m_246336_(combat.isAuraVisualVisible(RpgAbilityBuiltins.AURA_OF_ORDER, now + 6_000L - 1L),
                "The renewed aura visual window ended before five minutes");
        helper.m_246336_(!combat.isAuraVisualVisible(RpgAbilityBuiltins.AURA_OF_ORDER, now + 6_000L),
                "The renewed aura visual window exceeded five minutes");
        // Visual sleep is presentation only; the ability must remain among the active runtime
        // abilities.
        helper.m_246336_(combat.activeRuntimeAbilities().contains(RpgAbilityBuiltins.AURA_OF_ORDER),
                "Presentation inactivity disabled Aura of Order gameplay");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void auraOfStrengthBuffsTheMarshalAndNearbyAlliesWithoutStacking(GameTestHelper helper) {
        FakePlayer marshal = FakePlayerFactory.get(helper.m_177100_(),
                new GameProfile(UUID.fromString("2a5c1e1f-77dc-4990-92ae-902bf5f50228"), "MarshalStrengthAura"));
        FakePlayer ally = FakePlayerFactory.get(helper.m_177100_(),
                new GameProfile(UUID.fromString("954f7e87-4751-4279-a9ce-f0890cf9443e"), "MarshalStrengthAlly"));
        FakePlayer outsider = FakePlayerFactory.get(helper.m_177100_(),
                new GameProfile(UUID.fromString("587512ba-5dfc-4753-b90d-0b9c59ada6b8"), "MarshalStrengthOutsider"));
        BlockPos origin = helper.m_177449_(BlockPos.f_121853_);
        marshal.m_6027_(origin.m_123341_() + 0.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        // The ally stands 2 blocks away and the outsider 3. Both are in range, so only team
        // membership separates them.
        ally.m_6027_(origin.m_123341_() + 2.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        outsider.m_6027_(origin.m_123341_() + 3.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        helper.m_177100_().m_8834_(ally);
        helper.m_177100_().m_8834_(outsider);
        helper.m_246336_(RpgClassSelectionService.select(marshal, MARSHAL_ID).selected(),
                "Marshal selection failed before the Aura of Strength test");
        ResourceLocation strengthId = Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge",
                "aura_of_strength"));
        PlayerRpgData data = marshal.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        // Level and unlock are set straight on the data, so the test does not depend on
        // progression.
        data.setLevel(5);
        data.unlockAbility(strengthId);
        Scoreboard scoreboard = marshal.m_36329_();
        PlayerTeam team = scoreboard.m_83489_("mc_strength");
        // The lookup may return null. The team is created only when absent, so a rerun on the same
        // scoreboard reuses it.
        if (team == null) {
            team = scoreboard.m_83492_("mc_strength");
        }
        scoreboard.m_6546_(marshal.m_6302_(), team);
        scoreboard.m_6546_(ally.m_6302_(), team);

        double marshalDamage = marshal.m_21133_(Attributes.f_22281_);
        double allyDamage = ally.m_21133_(Attributes.f_22281_);
        double outsiderDamage = outsider.m_21133_(Attributes.f_22281_);
        RpgAbilityRuntimeService.reconcileNow(marshal);
        // Strength is an additive +2 on attack damage, unlike Order's multiplier.
        helper.m_246336_(Math.abs(marshal.m_21133_(Attributes.f_22281_) - marshalDamage - 2.0D) < 1.0e-6D,
                "Aura of Strength did not grant the Marshal its approved +2 attack-damage bonus");
        helper.m_246336_(Math.abs(ally.m_21133_(Attributes.f_22281_) - allyDamage - 2.0D) < 1.0e-6D,
                "Aura of Strength did not grant a nearby scoreboard ally its bonus");
        helper.m_246336_(Math.abs(outsider.m_21133_(Attributes.f_22281_) - outsiderDamage) < 1.0e-6D,
                "Aura of Strength affected a nearby non-allied player");

        // A second reconcile must not add another +2.
        RpgAbilityRuntimeService.reconcileNow(marshal);
        helper.m_246336_(Math.abs(ally.m_21133_(Attributes.f_22281_) - allyDamage - 2.0D) < 1.0e-6D,
                "Repeated Aura of Strength refreshes stacked their attack bonus");
        ally.m_6027_(origin.m_123341_() + 20.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        RpgAbilityRuntimeService.reconcileNow(marshal);
        helper.m_177306_(16L, () -> {
            TimedAttributeAuraService.tick(ally);
            helper.m_246336_(Math.abs(ally.m_21133_(Attributes.f_22281_) - allyDamage) < 1.0e-6D,
                    "Aura of Strength remained after the ally left its radius");
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void auraOfResistanceProtectsTheMarshalAndNearbyAllies(GameTestHelper helper) {
        FakePlayer marshal = FakePlayerFactory.get(helper.m_177100_(),
                new GameProfile(UUID.fromString("2fce7f94-5cb5-4f8f-bd3e-b6fbabeeb73e"),
                        "MarshalResistanceAura"));
        FakePlayer ally = FakePlayerFactory.get(helper.m_177100_(),
                new GameProfile(UUID.fromString("043f5fb8-4575-4aa4-b9d3-d98622b51a22"),
                        "MarshalResistanceAlly"));
        Zombie alliedZombie = Objects.requireNonNull(EntityType.f_20501_.m_20615_(helper.m_177100_()));
        Zombie outsiderZombie = Objects.requireNonNull(EntityType.f_20501_.m_20615_(helper.m_177100_()));
        BlockPos origin = helper.m_177449_(BlockPos.f_121853_);
        marshal.m_6027_(origin.m_123341_() + 0.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        ally.m_6027_(origin.m_123341_() + 2.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        alliedZombie.m_21557_(true);
        // The allied zombie stands 3 blocks out and the outsider 4. Both are in range, so the
        // outcome rests only on the team join below.
        alliedZombie.m_6027_(origin.m_123341_() + 3.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        outsiderZombie.m_21557_(true);
        outsiderZombie.m_6027_(origin.m_123341_() + 4.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        helper.m_177100_().m_8834_(ally);
        helper.m_177100_().m_7967_(alliedZombie);
        helper.m_177100_().m_7967_(outsiderZombie);
        helper.m_246336_(RpgClassSelectionService.select(marshal, MARSHAL_ID).selected(),
                "Marshal selection failed before the Aura of Resistance test");
        ResourceLocation resistanceId = Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge",
                "aura_of_resistance"));
        PlayerRpgData data = marshal.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        data.setLevel(10);
        data.unlockAbility(resistanceId);
        Scoreboard scoreboard = marshal.m_36329_();
        PlayerTeam team = scoreboard.m_83489_("mc_resistance");
        if (team == null) {
            team = scoreboard.m_83492_("mc_resistance");
        }
        scoreboard.m_6546_(marshal.m_6302_(), team);
        scoreboard.m_6546_(ally.m_6302_(), team);
        // A non-player on the team also counts as an ally, so team membership, not entity kind,
        // decides protection.
        scoreboard.m_6546_(alliedZombie.m_6302_(), team);
        // Reconciled twice so that a stacking reduction would show up as less than nine damage
        // taken.
        RpgAbilityRuntimeService.reconcileNow(marshal);
        RpgAbilityRuntimeService.reconcileNow(marshal);

        LivingDamageEvent marshalDamage = new LivingDamageEvent(marshal,
                marshal.m_269291_().m_269264_(), 10.0F);
        DamageResistanceAuraService.apply(marshalDamage);
        // Ten damage becomes nine, a 10% reduction. The float tolerance is looser than the double
        // checks elsewhere.
        helper.m_246336_(Math.abs(marshalDamage.getAmount() - 9.0F) < 1.0e-4F,
                "Aura of Resistance did not reduce ten damage to nine for the Marshal");

        // Both zombies get the same preparation before the hits, so the difference in health lost
        // comes from the aura alone.
        alliedZombie.m_21153_(alliedZombie.m_21233_());
        outsiderZombie.m_21153_(outsiderZombie.m_21233_());
        alliedZombie.f_19802_ = 0;
        outsiderZombie.f_19802_ = 0;
        float allyHealth = alliedZombie.m_21223_();
        float outsiderHealth = outsiderZombie.m_21223_();
        // Each hit must be accepted. Otherwise an unchanged health reading would pass as
        // protection.
        helper.m_246336_(alliedZombie.m_6469_(alliedZombie.m_269291_().m_269264_(), 10.0F),
                "The allied test creature unexpectedly rejected generic damage");
        helper.m_246336_(outsiderZombie.m_6469_(outsiderZombie.m_269291_().m_269264_(), 10.0F),
                "The outsider test creature unexpectedly rejected generic damage");
        helper.m_246336_(Math.abs(allyHealth - alliedZombie.m_21223_() - 9.0F) < 1.0e-4F,
                "Aura of Resistance did not reduce ten generic damage to nine");
        helper.m_246336_(Math.abs(outsiderHealth - outsiderZombie.m_21223_() - 10.0F) < 1.0e-4F,
                "The unprotected outsider did not take the full ten generic damage");

        ally.m_6027_(origin.m_123341_() + 20.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        RpgAbilityRuntimeService.reconcileNow(marshal);
        helper.m_177306_(16L, () -> {
            // The ally is now 20 blocks away. After the delay the full 10 must pass through
            // unreduced.
            LivingDamageEvent expiredDamage = new LivingDamageEvent(ally,
                    ally.m_269291_().m_269264_(), 10.0F);
            DamageResistanceAuraService.apply(expiredDamage);
            helper.m_246336_(Math.abs(expiredDamage.getAmount() - 10.0F) < 1.0e-4F,
                    "Aura of Resistance remained after the ally left its radius");
            helper.m_177412_();
        });
    }

}
