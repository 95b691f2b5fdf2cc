package com.alrinia.marshalscharge.gametest;

import com.alrinia.marshalscharge.content.entity.ModEntities;
import com.alrinia.marshalscharge.content.entity.chandra.ChandraEntity;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityRuntimeService;
import com.alrinia.marshalscharge.rpg.ability.TradeDiscountEvents;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.classselection.RpgClassSelectionService;
import com.alrinia.marshalscharge.rpg.progression.RpgExperienceService;
import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.gametest.GameTestHolder;

/**
 * Game tests for the Marshal and Rogue passives. Each test fails through the helper's assertions
 * and finishes explicitly once its last check passes.
 */
@GameTestHolder("marshals_charge")
public final class PlayerRpgCapabilityGameTests {
    private static final ResourceLocation MARSHAL_ID =
            java.util.Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "marshal"));
    private static final ResourceLocation ROGUE_ID = id("rogue");
    private static final ResourceLocation NEGOTIATOR_ID = id("trusted_negotiator");
    private static final ResourceLocation TRICKS_ID = id("tricks_of_the_trade");

    /** Checks that Aura of Regeneration heals the Marshal and allies once per interval without stacking. */
    @GameTest(m_177046_ = "empty", m_177042_ = 240)
    public static void auraOfRegenerationHealsTheMarshalAndNearbyAlliesWithoutStacking(GameTestHelper helper) {
        // Every fake player gets its own fixed profile, so these are four separate players, each
        // with its own RPG data and scoreboard name.
        FakePlayer firstMarshal = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("383a2844-a503-44bb-80ec-c64cc72e5269"), "MarshalRegenOne"));
        FakePlayer secondMarshal = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("9cc3c9da-9fbf-4319-b7d0-94ba00e5f0b9"), "MarshalRegenTwo"));
        FakePlayer ally = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("11df4a9a-dcdd-4aaa-85dd-78e919883ed3"), "MarshalRegenAlly"));
        FakePlayer outsider = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("04068bb8-a634-45f0-b153-0a9d552086f2"), "MarshalRegenOutsider"));
        BlockPos origin = helper.m_177449_(BlockPos.f_121853_);
        // Players stand one block apart along x. Both Marshals and the ally are within a few
        // blocks of each other, and the outsider is only a block beyond the ally, so only team
        // membership keeps it out of the heal.
        firstMarshal.m_6027_(origin.m_123341_() + 0.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        secondMarshal.m_6027_(origin.m_123341_() + 1.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        ally.m_6027_(origin.m_123341_() + 2.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        outsider.m_6027_(origin.m_123341_() + 3.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        helper.m_177100_().m_8834_(ally);
        helper.m_177100_().m_8834_(outsider);

        helper.m_246336_(RpgClassSelectionService.select(firstMarshal, MARSHAL_ID).selected(),
                "First Marshal selection failed before the Aura of Regeneration test");
        helper.m_246336_(RpgClassSelectionService.select(secondMarshal, MARSHAL_ID).selected(),
                "Second Marshal selection failed before the Aura of Regeneration test");
        ResourceLocation regenerationId = java.util.Objects.requireNonNull(
                ResourceLocation.m_214293_("marshals_charge", "aura_of_regeneration"));
        for (FakePlayer marshal : List.of(firstMarshal, secondMarshal)) {
            // Throws and fails the test if the capability is missing. Level and unlock are set
            // directly rather than earned through progression.
            PlayerRpgData data = marshal.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
            data.setLevel(15);
            data.unlockAbility(regenerationId);
        }
        Scoreboard scoreboard = firstMarshal.m_36329_();
        PlayerTeam team = scoreboard.m_83489_("mc_regeneration");
        // Reuses the team if it already exists on this scoreboard, so a repeated run does not try
        // to create it a second time.
        if (team == null) {
            team = scoreboard.m_83492_("mc_regeneration");
        }
        // The outsider is never added to the team; that is the only thing that separates it from
        // the ally.
        scoreboard.m_6546_(firstMarshal.m_6302_(), team);
        scoreboard.m_6546_(secondMarshal.m_6302_(), team);
        scoreboard.m_6546_(ally.m_6302_(), team);
        for (FakePlayer player : List.of(firstMarshal, secondMarshal, ally, outsider)) {
            // Each player starts 4 below maximum health, so a one-point heal is measurable and is
            // not hidden by the maximum-health cap.
            player.m_21153_(player.m_21233_() - 4.0F);
        }
        float initialMarshalHealth = firstMarshal.m_21223_();
        float initialAllyHealth = ally.m_21223_();
        float initialOutsiderHealth = outsider.m_21223_();
        // This first reconcile starts the aura before the 100-tick heal interval begins counting.
        RpgAbilityRuntimeService.reconcileNow(firstMarshal);
        RpgAbilityRuntimeService.reconcileNow(secondMarshal);
        // Reconciles every 10 ticks, from tick 10 to tick 90, during the interval; none of these
        // passes may heal.
        for (int delay = 10; delay <= 90; delay += 10) {
            helper.m_177306_(delay, () -> {
                RpgAbilityRuntimeService.reconcileNow(firstMarshal);
                RpgAbilityRuntimeService.reconcileNow(secondMarshal);
            });
        }
        // At tick 99 the interval has not elapsed, so the ally's health must be unchanged.
        helper.m_177306_(99L, () -> {
            RpgAbilityRuntimeService.reconcileNow(firstMarshal);
            RpgAbilityRuntimeService.reconcileNow(secondMarshal);
            helper.m_246336_(Math.abs(ally.m_21223_() - initialAllyHealth) < 0.0001F,
                    "Aura of Regeneration healed before its 100-tick interval elapsed");
            // One tick later, at tick 100, exactly one pulse is due.
            helper.m_177306_(1L, () -> {
                RpgAbilityRuntimeService.reconcileNow(firstMarshal);
                RpgAbilityRuntimeService.reconcileNow(secondMarshal);
                // The first Marshal also stands inside the second Marshal's aura. A gain of
                // exactly 1, and not 2, shows its own heal and the other aura's heal do not add
                // up.
                helper.m_246336_(Math.abs(firstMarshal.m_21223_() - initialMarshalHealth - 1.0F) < 0.0001F,
                        "Aura of Regeneration did not heal its Marshal by one health point");
                // The ally is covered by both auras but must gain only 1 point.
                helper.m_246336_(Math.abs(ally.m_21223_() - initialAllyHealth - 1.0F) < 0.0001F,
                        "Two overlapping Regeneration auras stacked their healing pulse");
                helper.m_246336_(Math.abs(outsider.m_21223_() - initialOutsiderHealth) < 0.0001F,
                        "Aura of Regeneration healed a nearby non-allied player");
                // Records the health after the pulse, then moves the ally 18 blocks further out,
                // beyond both auras, for the next full interval.
                float healedAllyHealth = ally.m_21223_();
                ally.m_6027_(origin.m_123341_() + 20.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
                for (int delay = 10; delay <= 90; delay += 10) {
                    helper.m_177306_(delay, () -> {
                        RpgAbilityRuntimeService.reconcileNow(firstMarshal);
                        RpgAbilityRuntimeService.reconcileNow(secondMarshal);
                    });
                }
                // A whole interval later, the absent ally must not have been healed.
                helper.m_177306_(100L, () -> {
                    RpgAbilityRuntimeService.reconcileNow(firstMarshal);
                    RpgAbilityRuntimeService.reconcileNow(secondMarshal);
                    helper.m_246336_(Math.abs(ally.m_21223_() - healedAllyHealth) < 0.0001F,
                            "Aura of Regeneration healed an ally after it left every source");
                    // Moving back into range and reconciling at once must not pay out the pulse
                    // missed while outside; the ally has to wait for a new interval.
                    ally.m_6027_(origin.m_123341_() + 2.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
                    RpgAbilityRuntimeService.reconcileNow(firstMarshal);
                    RpgAbilityRuntimeService.reconcileNow(secondMarshal);
                    helper.m_246336_(Math.abs(ally.m_21223_() - healedAllyHealth) < 0.0001F,
                            "Re-entering Aura of Regeneration incorrectly granted an immediate stored pulse");
                    helper.m_177412_();
                });
            });
        });
    }

    /** Checks the Marshal and Rogue trade discount passives and their isolation between players. */
    @GameTest(m_177046_ = "empty", m_177043_ = "trade_discount", m_177042_ = 100)
    public static void tradeDiscountPassivesCoverRogueMarshalAndPlayerIsolation(GameTestHelper helper) {
        FakePlayer marshal = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("80aa80be-2539-4c34-86dc-c42bcb502caa"), "MarshalNegotiator"));
        FakePlayer rogue = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("b5f977fa-bfd2-47c4-a9bd-64c577309466"), "RogueTrader"));
        FakePlayer outsider = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("5f8777b1-7b12-4f45-ae5a-d3c759e8cf54"), "TradeOutsider"));
        helper.m_246336_(RpgClassSelectionService.select(marshal, MARSHAL_ID).selected(),
                "Marshal selection failed before the Trusted Negotiator test");
        helper.m_246336_(RpgClassSelectionService.select(rogue, ROGUE_ID).selected(),
                "Rogue selection failed before the Tricks of the Trade test");
        helper.m_246336_(RpgClassSelectionService.select(outsider, MARSHAL_ID).selected(),
                "Outsider selection failed before the trade-isolation test");

        ChandraEntity chandra = java.util.Objects.requireNonNull(
                ModEntities.CHANDRA.get().m_20615_(helper.m_177100_()));
        // A base cost of 10 with a -2 adjustment gives the eight-item price that the checks below
        // treat as undiscounted.
        MerchantOffer marshalOffer = new MerchantOffer(
                new ItemStack(Items.f_42616_, 10), new ItemStack(Items.f_42406_, 1), 16, 2, 0.05F);
        marshalOffer.m_45359_(-2);
        MerchantOffers chandraOffers = new MerchantOffers();
        chandraOffers.add(marshalOffer);
        chandra.m_6255_(chandraOffers);
        // Each menu uses its own container id (81, 82, 83), so every open and close event refers
        // to one specific menu.
        MerchantMenu marshalMenu = new MerchantMenu(81, marshal.m_150109_(), chandra);

        // The Marshal has not reached level 18 or unlocked Trusted Negotiator yet, so opening the
        // menu must leave the price at 8.
        TradeDiscountEvents.onContainerOpen(new PlayerContainerEvent.Open(marshal, marshalMenu));
        helper.m_246336_(marshalOffer.m_45358_().m_41613_() == 8,
                "Trusted Negotiator activated before its level-18 unlock");
        PlayerRpgData marshalData =
                marshal.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        marshalData.setLevel(18);
        marshalData.unlockAbility(NEGOTIATOR_ID);
        RpgAbilityRuntimeService.reconcileNow(marshal);
        // Reopen the same menu now that the passive is unlocked.
        TradeDiscountEvents.onContainerOpen(new PlayerContainerEvent.Open(marshal, marshalMenu));
        // Once the passive is unlocked, opening again lowers the price from 8 to 6.
        helper.m_246336_(marshalOffer.m_45358_().m_41613_() == 6,
                "The shared pricing path stopped serving Trusted Negotiator");
        TradeDiscountEvents.onContainerClose(new PlayerContainerEvent.Close(marshal, marshalMenu));
        // Closing must restore both the price and the stored -2 adjustment. A discount left behind
        // in the offer would stick for whoever trades next.
        helper.m_246336_(marshalOffer.m_45358_().m_41613_() == 8 && marshalOffer.m_45377_() == -2,
                "Closing Chandra's modded merchant menu did not restore its original price");

        Villager villager = java.util.Objects.requireNonNull(
                EntityType.f_20492_.m_20615_(helper.m_177100_()));
        MerchantOffer rogueOffer = new MerchantOffer(
                new ItemStack(Items.f_42616_, 10), new ItemStack(Items.f_42406_, 1), 16, 2, 0.05F);
        rogueOffer.m_45359_(-2);
        // A one-item offer with no adjustment checks that the discount stops at one item and never
        // goes lower.
        MerchantOffer minimumOffer = new MerchantOffer(
                new ItemStack(Items.f_42616_, 1), new ItemStack(Items.f_42410_, 1), 16, 2, 0.05F);
        villager.m_6616_().add(rogueOffer);
        villager.m_6616_().add(minimumOffer);
        MerchantMenu rogueMenu = new MerchantMenu(82, rogue.m_150109_(), villager);
        TradeDiscountEvents.onContainerOpen(new PlayerContainerEvent.Open(rogue, rogueMenu));
        helper.m_246336_(rogueOffer.m_45358_().m_41613_() == 8,
                "Tricks of the Trade activated before its level-18 unlock");

        // Set only the experience; reconciling must raise the level and unlock the passive.
        PlayerRpgData rogueData = rogue.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        // The assertion below expects 12580 experience to reconcile to level 18.
        rogueData.setExperience(12580L);
        // Reconcile must report a change, because the stored level and unlocks no longer match the
        // experience.
        helper.m_246336_(RpgExperienceService.reconcile(rogue), "An existing level-18 Rogue did not reconcile new milestone data");
        helper.m_246336_(rogueData.level() == 18 && rogueData.unlockedAbilities().contains(TRICKS_ID),
                "Level-18 reconciliation did not unlock Tricks of the Trade");
        // Tricks of the Trade is an automatic passive, so the loadout must never hold it in an
        // active ability slot.
        helper.m_246336_(!rogueData.abilityLoadout().containsValue(TRICKS_ID),
                "The automatic passive incorrectly occupied an active ability slot");

        TradeDiscountEvents.onContainerOpen(new PlayerContainerEvent.Open(rogue, rogueMenu));
        helper.m_246336_(rogueOffer.m_45358_().m_41613_() == 6,
                "Tricks did not discount the existing eight-emerald vanilla price to six");
        helper.m_246336_(minimumOffer.m_45358_().m_41613_() == 1,
                "Tricks reduced a merchant price below one item");
        // A second open must not discount the offer again.
        TradeDiscountEvents.onContainerOpen(new PlayerContainerEvent.Open(rogue, rogueMenu));
        helper.m_246336_(rogueOffer.m_45358_().m_41613_() == 6,
                "Reopening the same merchant menu compounded Tricks' discount");

        // Another player's open and close must not affect the Rogue's prices.
        Villager outsiderVillager = java.util.Objects.requireNonNull(
                EntityType.f_20492_.m_20615_(helper.m_177100_()));
        MerchantOffer outsiderOffer = new MerchantOffer(
                new ItemStack(Items.f_42616_, 10), new ItemStack(Items.f_42619_, 1), 16, 2, 0.05F);
        outsiderOffer.m_45359_(-2);
        outsiderVillager.m_6616_().add(outsiderOffer);
        MerchantMenu outsiderMenu = new MerchantMenu(83, outsider.m_150109_(), outsiderVillager);
        TradeDiscountEvents.onContainerOpen(new PlayerContainerEvent.Open(outsider, outsiderMenu));
        // The outsider's price stays at 8, so the Rogue's passive applies only to the Rogue's own
        // menu.
        helper.m_246336_(outsiderOffer.m_45358_().m_41613_() == 8,
                "One Rogue's passive leaked into another player's merchant menu");
        // The outsider's close may restore only the outsider's own offers; the Rogue's open
        // session must still show 6.
        TradeDiscountEvents.onContainerClose(new PlayerContainerEvent.Close(outsider, outsiderMenu));
        helper.m_246336_(rogueOffer.m_45358_().m_41613_() == 6,
                "Another player's close event restored the Rogue's active price session");
        // Closing the Rogue's menu restores the original adjusted price.
        TradeDiscountEvents.onContainerClose(new PlayerContainerEvent.Close(rogue, rogueMenu));
        // After the Rogue closes, the price is back at exactly 8 and the adjustment at -2.
        helper.m_246336_(rogueOffer.m_45358_().m_41613_() == 8 && rogueOffer.m_45377_() == -2,
                "Closing the vanilla merchant did not exactly restore its original adjusted price");
        // The minimum offer never had an adjustment, and closing must not leave one behind.
        helper.m_246336_(minimumOffer.m_45358_().m_41613_() == 1 && minimumOffer.m_45377_() == 0,
                "Closing the vanilla merchant leaked a price adjustment into its stock");
        helper.m_177412_();
    }

    /** Checks that Aura of Haste grants Haste I to allies without stacking or overwriting stronger effects. */
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void auraOfHasteSupportsAlliesWithoutStackingOrOverwritingStrongerEffects(GameTestHelper helper) {
        FakePlayer firstMarshal = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("c5e3aa4e-d3be-4a88-94a1-d6184d7613be"), "MarshalHasteOne"));
        FakePlayer secondMarshal = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("6b181e7f-8638-4cd2-b6c7-f070ea54ef59"), "MarshalHasteTwo"));
        // Zombies stand in as allies. They join the team by scoreboard name just as the players
        // do.
        Zombie ally = java.util.Objects.requireNonNull(
                EntityType.f_20501_.m_20615_(helper.m_177100_()));
        Zombie strongerAlly = java.util.Objects.requireNonNull(
                EntityType.f_20501_.m_20615_(helper.m_177100_()));
        Zombie outsider = java.util.Objects.requireNonNull(
                EntityType.f_20501_.m_20615_(helper.m_177100_()));
        BlockPos origin = helper.m_177449_(BlockPos.f_121853_);
        firstMarshal.m_6027_(origin.m_123341_() + 0.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        secondMarshal.m_6027_(origin.m_123341_() + 1.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        ally.m_6027_(origin.m_123341_() + 2.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        strongerAlly.m_6027_(origin.m_123341_() + 3.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        // Layout runs from the two Marshals at 0.5 and 1.5, to the allies at 2.5 and 3.5, to the
        // outsider at 4.5.
        outsider.m_6027_(origin.m_123341_() + 4.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        ally.m_21557_(true);
        strongerAlly.m_21557_(true);
        outsider.m_21557_(true);
        helper.m_177100_().m_7967_(ally);
        helper.m_177100_().m_7967_(strongerAlly);
        helper.m_177100_().m_7967_(outsider);

        helper.m_246336_(RpgClassSelectionService.select(firstMarshal, MARSHAL_ID).selected(),
                "First Marshal selection failed before the Aura of Haste test");
        helper.m_246336_(RpgClassSelectionService.select(secondMarshal, MARSHAL_ID).selected(),
                "Second Marshal selection failed before the Aura of Haste test");
        ResourceLocation hasteId = id("aura_of_haste");
        for (FakePlayer marshal : List.of(firstMarshal, secondMarshal)) {
            PlayerRpgData data = marshal.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
            data.setLevel(20);
            data.unlockAbility(hasteId);
        }
        // Both Marshals and the two allies share one team; the outsider stays out of it.
        Scoreboard scoreboard = firstMarshal.m_36329_();
        PlayerTeam team = scoreboard.m_83489_("mc_haste");
        if (team == null) {
            team = scoreboard.m_83492_("mc_haste");
        }
        scoreboard.m_6546_(firstMarshal.m_6302_(), team);
        scoreboard.m_6546_(secondMarshal.m_6302_(), team);
        scoreboard.m_6546_(ally.m_6302_(), team);
        scoreboard.m_6546_(strongerAlly.m_6302_(), team);
        // The stronger ally already has amplifier 1 for 200 ticks. The aura's amplifier-0 effect
        // must neither replace it nor shorten it.
        strongerAlly.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 200, 1));

        RpgAbilityRuntimeService.reconcileNow(firstMarshal);
        RpgAbilityRuntimeService.reconcileNow(secondMarshal);
        // A second reconcile of the first Marshal must leave the applied effects unchanged.
        RpgAbilityRuntimeService.reconcileNow(firstMarshal);
        MobEffectInstance marshalHaste = firstMarshal.m_21124_(MobEffects.f_19598_);
        MobEffectInstance allyHaste = ally.m_21124_(MobEffects.f_19598_);
        MobEffectInstance strongerHaste = strongerAlly.m_21124_(MobEffects.f_19598_);
        helper.m_246336_(marshalHaste != null && marshalHaste.m_19564_() == 0,
                "Aura of Haste did not grant Haste I to its Marshal");
        helper.m_246336_(allyHaste != null && allyHaste.m_19564_() == 0,
                "Overlapping Aura of Haste sources did not leave the ally at Haste I");
        helper.m_246336_(strongerHaste != null && strongerHaste.m_19564_() == 1,
                "Aura of Haste overwrote an ally's stronger external Haste effect");
        helper.m_246336_(!outsider.m_21023_(MobEffects.f_19598_), "Aura of Haste affected a nearby non-allied player");

        // The ally moves out of range of both Marshals. The stronger ally stays, so the cleanup
        // must tell the aura's own effect apart from an effect applied elsewhere.
        ally.m_6027_(origin.m_123341_() + 20.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        RpgAbilityRuntimeService.reconcileNow(firstMarshal);
        RpgAbilityRuntimeService.reconcileNow(secondMarshal);
        // Sixteen ticks later the ally has no Haste left, while the stronger ally's 200-tick
        // amplifier-1 effect is still present.
        helper.m_177306_(16L, () -> {
            helper.m_246336_(!ally.m_21023_(MobEffects.f_19598_),
                    "Aura of Haste remained after the ally left every source");
            helper.m_246336_(strongerAlly.m_21124_(MobEffects.f_19598_) != null
                    && strongerAlly.m_21124_(MobEffects.f_19598_).m_19564_() == 1,
                    "Aura cleanup removed an ally's stronger external Haste effect");
            helper.m_177412_();
        });
    }

}
