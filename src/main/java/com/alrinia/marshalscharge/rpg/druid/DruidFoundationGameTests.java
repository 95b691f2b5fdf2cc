/*
 * Game tests that drive the Druid class through its real services: class selection and starting
 * kit, armor and staff stats and Thorns fractions, the four active abilities with their Growth
 * costs, cooldowns and party-only targeting, Cultivate's third-hit Bloom with its Growth mote, and
 * the passive Recuperation, Thorns and Growth decay. Every test builds fake players from fixed
 * UUIDs through player() and selects the Druid class first. Each test then reads, and where needed
 * seeds, the player's RPG capability data so that every asserted result is an exact number. Party
 * tests disband any party the druid already leads before creating one, and disband it again at the
 * end, so a party left by an earlier run cannot change the outcome.
 */
package com.alrinia.marshalscharge.rpg.druid;

import com.alrinia.marshalscharge.content.entity.druid.GrowthMoteEntity;
import com.alrinia.marshalscharge.content.item.DruidRecruitArmorItem;
import com.alrinia.marshalscharge.content.item.DruidStaffItem;
import com.alrinia.marshalscharge.content.item.ModItems;
import com.alrinia.marshalscharge.content.structure.LodgeWorldService;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityService;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.classselection.RpgClassSelectionService;
import com.alrinia.marshalscharge.rpg.party.PartySavedData;
import com.alrinia.marshalscharge.rpg.progression.RpgExperienceService;
import com.alrinia.marshalscharge.rpg.resource.RpgResourceService;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static test methods. The holder namespace is the same one id() uses for stat keys.
 */
@GameTestHolder("marshals_charge")
public final class DruidFoundationGameTests {
    private DruidFoundationGameTests() {
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "druid_foundation", m_177042_ = 100)
    public static void directInternalSelectionGrantsTheApprovedRecruitFoundation(GameTestHelper helper) {
        // Every test uses a different fixed UUID and name, so fake players and their saved RPG or
        // party state do not carry over from one test to another.
        FakePlayer druid = player(helper, "8e13a10f-f2f6-4d56-b82a-7af00ab76101", "DruidRecruit");
        helper.m_246336_(RpgClassSelectionService.select(druid, DruidClassService.DRUID).selected(),
                "Direct internal Druid selection failed");

        PlayerRpgData data = druid.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        helper.m_246336_(DruidClassService.DRUID.equals(data.classId()), "Druid class identity was not saved");
        helper.m_246336_(LodgeWorldService.isLodgeEligible(druid),
                "Selected Druid did not enter the shared Lodge discovery contract");
        // Discipline is read through id("discipline"). A missing entry reads as 0 and fails the
        // check, so the key must match the namespaced stat id exactly.
        helper.m_246336_(data.allocatedStats().getOrDefault(id("discipline"), 0) == 1,
                "Druid did not start with one Discipline point");
        helper.m_246336_(data.resourceAmounts().getOrDefault(DruidClassService.GROWTH, 0) == 0,
                "Druid Growth did not start at zero");
        // Slot 0 of the loadout is the first active slot. Later tests activate slot 0 and expect
        // it to be Verdant Pulse.
        helper.m_246336_(data.unlockedAbilities().contains(DruidClassService.VERDANT_PULSE)
                        && DruidClassService.VERDANT_PULSE.equals(data.abilityLoadout().get(0)),
                "Verdant Pulse was not unlocked and placed in the first active slot");

        helper.m_246336_(druid.m_21205_().m_150930_(ModItems.DRUID_SAPLING_STAFF.get()),
                "The Sapling Staff was not equipped in the main hand");
        // The Recruit staff is two-handed, so the kit must leave the off hand empty.
        helper.m_246336_(druid.m_21206_().m_41619_(), "The two-handed Recruit kit occupied the off hand");
        List<ArmorItem.Type> types = List.of(ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE,
                ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS);
        List<EquipmentSlot> slots = List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET);
        // types and slots are index-aligned: index 0 pairs HELMET with HEAD, up to index 3, which
        // pairs BOOTS with FEET.
        for (int index = 0; index < types.size(); index++) {
            ItemStack stack = druid.m_6844_(slots.get(index));
            helper.m_246336_(stack.m_41720_() instanceof DruidRecruitArmorItem,
                    "A Druid Recruit armor slot contains the wrong item type");
            ArmorItem armor = (ArmorItem) stack.m_41720_();
            helper.m_246336_(armor.m_266204_() == types.get(index),
                    "Druid Recruit armor slot is incorrect");
            helper.m_246336_(armor.m_40404_() == ArmorMaterials.LEATHER.m_7366_(types.get(index)),
                    "Druid Recruit armor is not leather-equivalent");
            // Durability must be exactly three times leather's value for the same armor type, not
            // leather's value plus a bonus.
            helper.m_246336_(armor.m_41462_() == ArmorMaterials.LEATHER.m_266425_(types.get(index)) * 3,
                    "Druid Recruit armor does not use shared triple durability");
        }

        DruidStaffItem staff = (DruidStaffItem) ModItems.DRUID_SAPLING_STAFF.get();
        // The staff is compared with the stone sword minus one attack damage, so a change to the
        // staff's tier or damage shows up here.
        helper.m_246336_(staff.m_43299_()
                        == ((SwordItem) Items.f_42425_).m_43299_() - 1.0F,
                "Sapling Staff damage is not one below a stone sword");
        helper.m_246336_(staff.m_41462_() == Tiers.STONE.m_6609_() * 3,
                "Sapling Staff does not use shared triple durability");

        List<List<RegistryObject<Item>>> sets = List.of(
                List.of(ModItems.DRUID_IRON_HELMET, ModItems.DRUID_IRON_TUNIC,
                        ModItems.DRUID_IRON_LEGGINGS, ModItems.DRUID_IRON_BOOTS),
                List.of(ModItems.DRUID_DIAMOND_HELMET, ModItems.DRUID_DIAMOND_TUNIC,
                        ModItems.DRUID_DIAMOND_LEGGINGS, ModItems.DRUID_DIAMOND_BOOTS),
                List.of(ModItems.DRUID_NETHERITE_HELMET, ModItems.DRUID_NETHERITE_TUNIC,
                        ModItems.DRUID_NETHERITE_LEGGINGS, ModItems.DRUID_NETHERITE_BOOTS));
        // Indexed like sets: a full iron set must give 0.15, diamond 0.20 and netherite 0.25.
        float[] expectedThorns = {0.15F, 0.20F, 0.25F};
        EquipmentSlot[] tierSlots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET};
        // Each pass overwrites all four slots, so a tier is never checked with pieces left over
        // from the previous tier. After the loop the druid wears full netherite.
        for (int tier = 0; tier < sets.size(); tier++) {
            for (int piece = 0; piece < tierSlots.length; piece++) {
                druid.m_8061_(tierSlots[piece], new ItemStack(sets.get(tier).get(piece).get()));
            }
            // The fractions are floats, so they are compared within a 0.0001 tolerance instead of
            // with ==.
            helper.m_246336_(Math.abs(DruidThornsService.reflectionFraction(druid)
                            - expectedThorns[tier]) < 0.0001F,
                    "Complete Druid tier " + tier + " has the wrong Thorns fraction");
        }

        // Only the boots are swapped. Netherite helmet, tunic and leggings with iron boots form no
        // complete set, so the fraction must fall back to the inherent 0.10.
        druid.m_8061_(EquipmentSlot.FEET, new ItemStack(ModItems.DRUID_IRON_BOOTS.get()));
        helper.m_246336_(Math.abs(DruidThornsService.reflectionFraction(druid) - 0.10F) < 0.0001F,
                "A mixed Druid armor set did not fall back to inherent 10% Thorns");

        List<DruidStaffItem> progressionStaffs = List.of((DruidStaffItem) ModItems.DRUID_IRON_STAFF.get(),
                (DruidStaffItem) ModItems.DRUID_DIAMOND_STAFF.get(),
                (DruidStaffItem) ModItems.DRUID_NETHERITE_STAFF.get());
        // Index-aligned with progressionStaffs and durability: entry 0 of each list is the iron
        // tier, 1 the diamond tier and 2 the netherite tier.
        List<SwordItem> swords = List.of((SwordItem) Items.f_42383_, (SwordItem) Items.f_42388_,
                (SwordItem) Items.f_42393_);
        int[] durability = {Tiers.IRON.m_6609_(), Tiers.DIAMOND.m_6609_(), Tiers.NETHERITE.m_6609_()};
        for (int tier = 0; tier < progressionStaffs.size(); tier++) {
            helper.m_246336_(progressionStaffs.get(tier).m_43299_() == swords.get(tier).m_43299_() - 1.0F,
                    "Druid staff tier " + tier + " is not one attack below its sword tier");
            helper.m_246336_(progressionStaffs.get(tier).m_41462_() == durability[tier] * 3,
                    "Druid staff tier " + tier + " does not use triple durability");
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "druid_foundation", m_177042_ = 100)
    public static void verdantPulseHealsOnlyInjuredPartyRecipientsAndPaysAfterValidation(
            GameTestHelper helper) {
        FakePlayer druid = player(helper, "8e13a10f-f2f6-4d56-b82a-7af00ab76102", "PulseDruid");
        FakePlayer ally = player(helper, "8e13a10f-f2f6-4d56-b82a-7af00ab76103", "PulseAlly");
        FakePlayer outsider = player(helper, "8e13a10f-f2f6-4d56-b82a-7af00ab76104", "PulseOutsider");
        // The three players stand in a row one block apart. The outsider is as close as the ally
        // but never joins the party, which separates party targeting from mere proximity.
        placeTogether(helper, druid, ally, outsider);
        helper.m_177100_().m_8834_(ally);
        helper.m_177100_().m_8834_(outsider);

        helper.m_246336_(RpgClassSelectionService.select(druid, DruidClassService.DRUID).selected(),
                "Druid selection failed before Verdant Pulse test");
        PlayerRpgData data = druid.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        // Exactly 30 Growth is seeded, so paying the full cost must leave 0, which is checked
        // below.
        data.setResourceAmount(DruidClassService.GROWTH, 30);
        // All three start at 5 health. With the 20-point player maximum, 35% is 7, so healed
        // players must read 5 + 7 = 12.
        druid.m_21153_(5.0F);
        ally.m_21153_(5.0F);
        outsider.m_21153_(5.0F);

        PartySavedData parties = PartySavedData.get(helper.m_177100_().m_7654_());
        parties.disband(druid.m_20148_());
        PartySavedData.PartySnapshot party = parties.createParty(druid.m_20148_(), "PulseDruid").party();
        // createParty can yield a null party, so the null check runs before addMember. The ally
        // must come back JOINED, otherwise the party-only assertions below would prove nothing.
        helper.m_246336_(party != null && parties.addMember(
                party.partyId(), druid.m_20148_(), ally.m_20148_(), "PulseAlly").status()
                        == PartySavedData.MutationStatus.JOINED,
                "Controlled Verdant Pulse party could not be created");

        // Slot 0 holds Verdant Pulse, as the selection test establishes.
        RpgAbilityService.ActivationResult pulse = RpgAbilityService.activateSlot(druid, 0);
        helper.m_246336_(pulse.accepted(), "Verdant Pulse did not activate for injured recipients");
        helper.m_246336_(Math.abs(druid.m_21223_() - 12.0F) < 0.001F
                        && Math.abs(ally.m_21223_() - 12.0F) < 0.001F,
                "Verdant Pulse did not restore exactly 35% maximum health");
        // The outsider staying at 5 shows that healing follows party membership and not distance.
        helper.m_246336_(Math.abs(outsider.m_21223_() - 5.0F) < 0.001F,
                "Verdant Pulse healed a non-allied nearby player");
        helper.m_246336_(data.resourceAmounts().getOrDefault(DruidClassService.GROWTH, 0) == 0,
                "Verdant Pulse did not pay exactly 30 Growth");
        // 297, like 594 and 3,564 later in this file, is 99% of a round tick count (300, 600 and
        // 3,600).
        helper.m_246336_(data.cooldowns().getOrDefault(DruidClassService.VERDANT_PULSE, 0) == 297,
                "One starting Discipline point did not reduce Verdant Pulse to a 297-tick cooldown");

        // Cooldown and Growth are reset and every player is set to full health. The only reason
        // left to reject the pulse is that nobody is injured.
        data.setCooldown(DruidClassService.VERDANT_PULSE, 0);
        data.setResourceAmount(DruidClassService.GROWTH, 30);
        druid.m_21153_(druid.m_21233_());
        ally.m_21153_(ally.m_21233_());
        outsider.m_21153_(outsider.m_21233_());
        RpgAbilityService.ActivationResult rejected = RpgAbilityService.activateSlot(druid, 0);
        helper.m_246336_(!rejected.accepted() && "no_injured_recipient".equals(rejected.reason()),
                "Verdant Pulse did not reject an empty healing opportunity");
        // A rejection must happen before payment: Growth stays at 30 and no cooldown starts.
        helper.m_246336_(data.resourceAmounts().getOrDefault(DruidClassService.GROWTH, -1) == 30
                        && data.cooldowns().getOrDefault(DruidClassService.VERDANT_PULSE, 0) == 0,
                "Rejected Verdant Pulse consumed Growth or began cooldown");
        parties.disband(druid.m_20148_());
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "druid_foundation", m_177042_ = 100)
    public static void existingLevelTwentyFiveDruidReconcilesAllFourActiveSlots(
            GameTestHelper helper) {
        FakePlayer druid = player(helper, "8e13a10f-f2f6-4d56-b82a-7af00ab76107", "ReconcileDruid");
        helper.m_246336_(RpgClassSelectionService.select(druid, DruidClassService.DRUID).selected(),
                "Druid selection failed before active-kit reconciliation");
        PlayerRpgData data = druid.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        // Experience is written directly, with no level-up path, so reconcile itself must derive
        // level 25 and unlock the remaining actives.
        data.setExperience(30_920L);

        helper.m_246336_(RpgExperienceService.reconcile(druid) && data.level() == 25,
                "Existing Druid experience did not reconcile to level 25");
        helper.m_246336_(data.unlockedAbilities().containsAll(List.of(DruidClassService.VERDANT_PULSE,
                        DruidClassService.GRASPING_ROOTS, DruidClassService.PURIFYING_BLOOM,
                        DruidClassService.WELLSPRING)),
                "Level-25 Druid did not own the complete active kit");
        // The four actives must land in slots 0 to 3 in this order. The next test activates them
        // by those slot numbers.
        helper.m_246336_(DruidClassService.VERDANT_PULSE.equals(data.abilityLoadout().get(0))
                        && DruidClassService.GRASPING_ROOTS.equals(data.abilityLoadout().get(1))
                        && DruidClassService.PURIFYING_BLOOM.equals(data.abilityLoadout().get(2))
                        && DruidClassService.WELLSPRING.equals(data.abilityLoadout().get(3)),
                "Complete Druid actives did not reconcile into G/H/J/K");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "druid_foundation", m_177042_ = 280)
    public static void completeDruidActivesApplyAuthoritativeCostsTargetsAndEffects(
            GameTestHelper helper) {
        FakePlayer druid = player(helper, "8e13a10f-f2f6-4d56-b82a-7af00ab76108", "ActiveDruid");
        FakePlayer ally = player(helper, "8e13a10f-f2f6-4d56-b82a-7af00ab76109", "ActiveAlly");
        FakePlayer outsider = player(helper, "8e13a10f-f2f6-4d56-b82a-7af00ab76110", "ActiveOutsider");
        placeTogether(helper, druid, ally, outsider);
        helper.m_177100_().m_8834_(druid);
        helper.m_177100_().m_8834_(ally);
        helper.m_177100_().m_8834_(outsider);
        helper.m_246336_(RpgClassSelectionService.select(druid, DruidClassService.DRUID).selected(),
                "Druid selection failed before complete active-kit test");
        PlayerRpgData data = druid.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        // The same experience as the reconciliation test gives the full kit, so slots 1, 2 and 3
        // below hold Roots, Bloom and Wellspring.
        data.setExperience(30_920L);
        helper.m_246336_(RpgExperienceService.reconcile(druid),
                "Complete active kit did not reconcile before activation test");

        PartySavedData parties = PartySavedData.get(helper.m_177100_().m_7654_());
        parties.disband(druid.m_20148_());
        PartySavedData.PartySnapshot party = parties.createParty(druid.m_20148_(), "ActiveDruid").party();
        helper.m_246336_(party != null && parties.addMember(party.partyId(), druid.m_20148_(),
                        ally.m_20148_(), "ActiveAlly").status() == PartySavedData.MutationStatus.JOINED,
                "Controlled Druid support party could not be created");

        Zombie zombie = EntityType.f_20501_.m_20615_(helper.m_177100_());
        // The null check comes before any use of the zombie, so a failed creation gives a readable
        // test failure.
        helper.m_246336_(zombie != null, "Could not create Grasping Roots target");
        zombie.m_21557_(true);
        // The zombie is placed two blocks along x from the druid, close enough to be a nearby
        // hostile for Roots.
        zombie.m_6027_(druid.m_20185_() + 2.0D, druid.m_20186_(), druid.m_20189_());
        helper.m_177100_().m_7967_(zombie);

        // 100 Growth funds both casts: Roots takes 20 (100 to 80) and Bloom takes 40 (80 to 40),
        // and both results are asserted exactly.
        data.setResourceAmount(DruidClassService.GROWTH, 100);
        RpgAbilityService.ActivationResult roots = RpgAbilityService.activateSlot(druid, 1);
        helper.m_246336_(roots.accepted() && GraspingRootsService.isRooted(zombie)
                        && GraspingRootsService.hasActiveVisual(zombie),
                "Grasping Roots did not immobilize an ordinary nearby hostile");
        helper.m_246336_(data.resourceAmounts().getOrDefault(DruidClassService.GROWTH, 0) == 80
                        && data.cooldowns().getOrDefault(DruidClassService.GRASPING_ROOTS, 0) == 594,
                "Grasping Roots did not use its authoritative cost/cooldown");

        // Ally and outsider get the same 5 health and the same 400-tick effect. Party membership
        // is then the only difference Bloom can act on.
        ally.m_21153_(5.0F);
        outsider.m_21153_(5.0F);
        ally.m_36324_().m_38705_(17);
        outsider.m_36324_().m_38705_(17);
        ally.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 400, 0));
        outsider.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 400, 0));
        RpgAbilityService.ActivationResult bloom = RpgAbilityService.activateSlot(druid, 2);
        helper.m_246336_(bloom.accepted() && !ally.m_21023_(MobEffects.f_19614_),
                "Purifying Bloom did not cleanse its party recipient");
        helper.m_246336_(outsider.m_21023_(MobEffects.f_19614_),
                "Purifying Bloom cleansed a proximity-only bystander");
        // The outsider's effect is removed after the cleanse check. At the delayed check, only
        // Bloom's party-only regeneration is left to tell the two apart.
        outsider.m_21195_(MobEffects.f_19614_);
        helper.m_246336_(data.resourceAmounts().getOrDefault(DruidClassService.GROWTH, 0) == 40
                        && data.cooldowns().getOrDefault(DruidClassService.PURIFYING_BLOOM, 0) == 594,
                "Purifying Bloom did not use its authoritative cost/cooldown");

        // The delayed checks need ten Bloom pulses. 15% of 20 maximum health is 3, or 0.3 per
        // pulse, so the ally must go from 5 to 8.
        helper.m_177306_(205L, () -> {
            helper.m_246336_(Math.abs(ally.m_21223_() - 8.0F) < 0.01F,
                    "Purifying Bloom did not restore exactly 15% maximum health over ten pulses; got "
                            + ally.m_21223_());
            helper.m_246336_(Math.abs(outsider.m_21223_() - 5.0F) < 0.01F,
                    "Purifying Bloom regenerated a proximity-only bystander");

            // The cooldown is cleared and Growth is set to 0. Wellspring must then refill exactly
            // to 100, not add a fixed amount.
            data.setCooldown(DruidClassService.WELLSPRING, 0);
            data.setResourceAmount(DruidClassService.GROWTH, 0);
            RpgAbilityService.ActivationResult wellspring = RpgAbilityService.activateSlot(druid, 3);
            helper.m_246336_(wellspring.accepted() && data.resourceAmounts()
                    .getOrDefault(DruidClassService.GROWTH, 0) == 100,
                    "Wellspring did not refill Growth exactly to 100");
            // Three minutes is 3,600 ticks at 20 a second, and 3,600 × 0.99 = 3,564.
            helper.m_246336_(data.cooldowns().getOrDefault(DruidClassService.WELLSPRING, 0) == 3_564,
                    "Wellspring did not use its Discipline-adjusted three-minute cooldown");
            // Growth is now full and the cooldown is cleared again, so only the full-Growth rule
            // can reject the cast. The cooldown staying at 0 proves that validation runs before
            // the cooldown starts.
            data.setCooldown(DruidClassService.WELLSPRING, 0);
            RpgAbilityService.ActivationResult rejected = RpgAbilityService.activateSlot(druid, 3);
            helper.m_246336_(!rejected.accepted() && "growth_already_full".equals(rejected.reason())
                            && data.cooldowns().getOrDefault(DruidClassService.WELLSPRING, 0) == 0,
                    "Full-Growth Wellspring did not reject before cooldown");
            // Disbanding happens inside the delayed callback because the party must exist until
            // the Bloom regeneration has been measured.
            parties.disband(druid.m_20148_());
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "druid_foundation", m_177042_ = 100)
    public static void cultivateBloomsOnThirdDirectStaffHitAndMoteReturnsGrowth(GameTestHelper helper) {
        // Clears Cultivate progress from earlier tests. Without this, a hit count left on a reused
        // target could make Bloom fire early.
        DruidCultivateService.clearAllForTests();
        FakePlayer druid = player(helper, "8e13a10f-f2f6-4d56-b82a-7af00ab76105", "CultivateDruid");
        helper.m_246336_(RpgClassSelectionService.select(druid, DruidClassService.DRUID).selected(),
                "Druid selection failed before Cultivate test");
        helper.m_177100_().m_8834_(druid);
        BlockPos origin = helper.m_177449_(BlockPos.f_121853_);
        // The druid stands half a block into the origin block, one block up. The target sits half
        // a block further along x, so the mote spawns within melee range of its owner.
        druid.m_6027_(origin.m_123341_() + 0.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);

        Zombie target = EntityType.f_20501_.m_20615_(helper.m_177100_());
        helper.m_246336_(target != null, "Could not create Cultivate target");
        target.m_21557_(true);
        target.m_6027_(origin.m_123341_() + 1.0D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        helper.m_177100_().m_7967_(target);

        // There are three separate events with the same direct source and 3.0 damage. The service
        // must count hits across events on the same target, and only the third completes.
        LivingDamageEvent first = new LivingDamageEvent(target, druid.m_269291_().m_269075_(druid), 3.0F);
        LivingDamageEvent second = new LivingDamageEvent(target, druid.m_269291_().m_269075_(druid), 3.0F);
        LivingDamageEvent third = new LivingDamageEvent(target, druid.m_269291_().m_269075_(druid), 3.0F);
        helper.m_246336_(!DruidCultivateService.apply(first) && first.getAmount() == 3.0F,
                "Seeded hit changed damage or completed early");
        helper.m_246336_(!DruidCultivateService.apply(second) && second.getAmount() == 3.0F,
                "Growing hit changed damage or completed early");
        // Bloom changes the amount of the same event it completes on: 3.0 becomes 6.0. The first
        // two events keep 3.0.
        helper.m_246336_(DruidCultivateService.apply(third) && third.getAmount() == 6.0F,
                "Bloom did not double the third hit in the same damage event");

        // The search box is the target's bounds grown by 2 in each direction, and exactly one mote
        // must be inside it.
        List<GrowthMoteEntity> motes = helper.m_177100_().m_45976_(GrowthMoteEntity.class,
                target.m_20191_().m_82400_(2.0D));
        helper.m_246336_(motes.size() == 1,
                "Bloom did not release exactly one visible Growth mote");
        GrowthMoteEntity mote = motes.get(0);
        // The spawn height is recorded so the later check can require a rise of more than 0.4
        // blocks.
        double spawnY = mote.m_20186_();
        druid.f_19797_ = 1;
        // At the 16-tick check the mote must still be alive, must have risen, and must not yet
        // have paid Growth, even though its owner is in melee range.
        helper.m_177306_(16L, () -> {
            PlayerRpgData data = druid.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
            helper.m_246336_(data.resourceAmounts().getOrDefault(DruidClassService.GROWTH, 0) == 0,
                    "The Growth mote skipped its guaranteed showcase at melee range");
            helper.m_246336_(mote.m_6084_() && mote.m_20186_() > spawnY + 0.4D,
                    "The Growth mote did not rise visibly above the Bloom target");
        });
        // By the 40-tick check the mote must have returned exactly 20 Growth to its owner.
        helper.m_177306_(40L, () -> {
            PlayerRpgData data = druid.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
            helper.m_246336_(data.resourceAmounts().getOrDefault(DruidClassService.GROWTH, 0) == 20,
                    "The owner-bound mote did not return exactly 20 Growth");
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "druid_foundation", m_177042_ = 100)
    public static void recuperationGrowthDecayAndThornsUseExactServerValues(GameTestHelper helper) {
        FakePlayer druid = player(helper, "8e13a10f-f2f6-4d56-b82a-7af00ab76106", "SustainDruid");
        helper.m_246336_(RpgClassSelectionService.select(druid, DruidClassService.DRUID).selected(),
                "Druid selection failed before sustain test");
        PlayerRpgData data = druid.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();

        druid.m_150110_().f_35934_ = false;
        // Exhaustion is cleared so the single 1.0 added next is the only input. A 10% cut must
        // leave exactly 0.90.
        druid.m_36324_().m_150378_(0.0F);
        druid.m_36399_(1.0F);
        helper.m_246336_(Math.abs(druid.m_36324_().m_150380_() - 0.90F) < 0.001F,
                "Sapling Staff Recuperation did not reduce positive exhaustion by exactly 10%");

        Zombie hostile = EntityType.f_20501_.m_20615_(helper.m_177100_());
        helper.m_246336_(hostile != null, "Could not create sustain target");
        hostile.m_21557_(true);
        // The hostile stands one block along x from the druid, so the killing blow and Thorns
        // below use a real nearby attacker.
        hostile.m_6027_(druid.m_20185_() + 1.0D, druid.m_20186_(), druid.m_20189_());
        helper.m_177100_().m_7967_(hostile);
        // Health is set to 5. Healing 10% of the 20 maximum adds 2, so 7 is expected.
        druid.m_21153_(5.0F);
        helper.m_246336_(DruidRecuperationService.healEligibleKillingBlow(druid, hostile,
                druid.m_269291_().m_269075_(druid))
                        && Math.abs(druid.m_21223_() - 7.0F) < 0.001F,
                "Eligible direct killing blow did not heal exactly 10% maximum health");

        // The health is recorded first, because Thorns is checked as a drop from this value.
        float hostileHealth = hostile.m_21223_();
        // The event has the druid as victim and the hostile as direct attacker. 10% of 7.5 is
        // 0.75, and the hostile must lose exactly that.
        helper.m_246336_(DruidThornsService.reflect(new LivingDamageEvent(druid,
                        druid.m_269291_().m_269333_(hostile), 7.5F)),
                "Druid Thorns did not reflect a valid direct attack");
        helper.m_246336_(Math.abs(hostile.m_21223_() - (hostileHealth - 0.75F)) < 0.001F,
                "Druid Thorns did not reflect exactly 10% of final positive damage");

        // Growth is set to 2 so that one point of decay is visible (2 to 1) without reaching the
        // zero floor.
        data.setResourceAmount(DruidClassService.GROWTH, 2);
        // The decay check reads this counter. At 59 nothing may change, and at 60 Growth must drop
        // by exactly one.
        druid.f_19797_ = 59;
        helper.m_246336_(!RpgResourceService.tickRecovery(druid)
                        && data.resourceAmounts().get(DruidClassService.GROWTH) == 2,
                "Growth decayed before sixty online ticks");
        druid.f_19797_ = 60;
        helper.m_246336_(RpgResourceService.tickRecovery(druid)
                        && data.resourceAmounts().get(DruidClassService.GROWTH) == 1,
                "Growth did not decay by exactly one at sixty online ticks");
        // Respawn handling must report no change and leave the decayed balance of 1 untouched.
        helper.m_246336_(!RpgResourceService.applyRespawnAmount(data)
                        && data.resourceAmounts().get(DruidClassService.GROWTH) == 1,
                "Growth balance changed during respawn handling");
        helper.m_177412_();
    }

    /**
     * Creates the fake player in the test level from a fixed UUID and name. Callers pass a
     * different UUID per player so profiles never collide.
     */
    private static FakePlayer player(GameTestHelper helper, String uuid, String name) {
        return FakePlayerFactory.get(helper.m_177100_(),
                new GameProfile(UUID.fromString(uuid), name));
    }

    /**
     * Players are placed in argument order at x offsets 0.5, 1.5, 2.5 and so on from the structure
     * origin, one block up and centred on z.
     */
    private static void placeTogether(GameTestHelper helper, FakePlayer... players) {
        BlockPos origin = helper.m_177449_(BlockPos.f_121853_);
        for (int index = 0; index < players.length; index++) {
            players[index].m_6027_(origin.m_123341_() + 0.5D + index,
                    origin.m_123342_() + 1.0D,
                    origin.m_123343_() + 0.5D);
        }
    }

    /**
     * Builds ids in the same namespace as the test holder, such as the Discipline stat key read in
     * the first test.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("marshals_charge", path);
    }
}
