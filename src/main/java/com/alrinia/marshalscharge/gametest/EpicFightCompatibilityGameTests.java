/*
 * Game tests that check every Marshal and Rogue weapon against Epic Fight and against its on-hit
 * effects. The first test builds a fake player with an Epic Fight server patch. It then runs two
 * lists of expected records through EpicFightCombatAdapter's tag, declared-family,
 * runtime-contract and Trip checks. Rogue weapons are equipped in the player's hands first, so
 * their contract is read with a dagger pair in place. The other two tests hit a freshly spawned
 * zombie with each weapon stack and check the level and duration of the Slowness or Weakness that
 * results; the Rogue test also checks that a cow is left untouched.
 */
package com.alrinia.marshalscharge.gametest;

import com.alrinia.marshalscharge.compat.epicfight.EpicFightCombatAdapter;
import com.alrinia.marshalscharge.content.item.ModItems;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

@GameTestHolder("marshals_charge")
public final class EpicFightCompatibilityGameTests {
	private EpicFightCompatibilityGameTests() {
	}

	@GameTest(m_177046_ = "empty", m_177042_ = 100)
	public static void marshalWeaponsExposeEpicFightCategoriesAnimationsAndSkills(GameTestHelper helper) {
		// The fixed profile identifies one fake player for this test, and the Epic Fight patch
		// looked up for it is the one every runtime contract below is evaluated against.
		FakePlayer player = FakePlayerFactory.get(
				helper.m_177100_(),
				new GameProfile(UUID.fromString("27ae7880-5f0c-45b4-a900-b39818e06990"), "MarshalEpicFight")
		);
		ServerPlayerPatch playerPatch = EpicFightCapabilities.getServerPlayerPatch(player);
		helper.m_246336_(playerPatch != null, "Epic Fight did not attach its server player patch");

		// The third field says which weapons must accept Trip: true for the four spear-category
		// items and false for the three longswords.
		List<Expectation> weapons = List.of(
				new Expectation(ModItems.MARSHAL_RECRUIT_HALBERD.get(), CapabilityItem.WeaponCategories.SPEAR, true),
				new Expectation(ModItems.MARSHAL_IRON_SPEAR.get(), CapabilityItem.WeaponCategories.SPEAR, true),
				new Expectation(ModItems.MARSHAL_DIAMOND_POLEARM.get(), CapabilityItem.WeaponCategories.SPEAR, true),
				new Expectation(ModItems.MARSHAL_NETHERITE_HALBERD.get(), CapabilityItem.WeaponCategories.SPEAR, true),
				new Expectation(ModItems.MARSHAL_IRON_LONGSWORD.get(), CapabilityItem.WeaponCategories.LONGSWORD, false),
				new Expectation(ModItems.MARSHAL_DIAMOND_LONGSWORD.get(), CapabilityItem.WeaponCategories.LONGSWORD, false),
				new Expectation(ModItems.MARSHAL_NETHERITE_LONGSWORD.get(), CapabilityItem.WeaponCategories.LONGSWORD, false)
		);

		for (Expectation expected : weapons) {
			ItemStack stack = new ItemStack(expected.item());
			helper.m_246336_(
					stack.m_204117_(EpicFightCombatAdapter.MARSHAL_WEAPONS),
					expected.item() + " is missing the complete Marshal weapon tag"
			);
			// This compares the stack's declared family with its live category, while the contract
			// check below pins that category to the one listed here, so all three must agree.
			helper.m_246336_(
					EpicFightCombatAdapter.matchesDeclaredFamily(stack),
					expected.item() + " disagrees with its live Epic Fight category"
			);
			// runtimeContract yields an Optional, and an empty one becomes an AssertionError
			// naming the item, so the test fails here instead of going on with no contract.
			EpicFightCombatAdapter.RuntimeContract contract = EpicFightCombatAdapter.runtimeContract(stack, playerPatch)
					.orElseThrow(() -> new AssertionError(expected.item() + " has no Epic Fight capability"));
			helper.m_246336_(
					contract.category() == expected.category(),
					expected.item() + " has the wrong Epic Fight category"
			);
			// A weapon can pass the category check and still fail here if Epic Fight gives it no
			// usable attacks.
			helper.m_246336_(
					contract.combatReady(),
					expected.item() + " has no Epic Fight auto attacks or innate skill"
			);
			helper.m_246336_(
					EpicFightCombatAdapter.supportsTrip(stack) == expected.tripCompatible(),
					expected.item() + " has the wrong Trip compatibility"
			);
		}

		// These records carry no Trip flag, and Trip support is not asserted for Rogue weapons.
		List<RogueExpectation> rogueWeapons = List.of(
				new RogueExpectation(ModItems.ROGUE_RECRUIT_STONE_DAGGER.get(), CapabilityItem.WeaponCategories.DAGGER),
				new RogueExpectation(ModItems.ROGUE_IRON_DAGGER.get(), CapabilityItem.WeaponCategories.DAGGER),
				new RogueExpectation(ModItems.ROGUE_DIAMOND_DAGGER.get(), CapabilityItem.WeaponCategories.DAGGER),
				new RogueExpectation(ModItems.ROGUE_NETHERITE_DAGGER.get(), CapabilityItem.WeaponCategories.DAGGER),
				new RogueExpectation(ModItems.ROGUE_IRON_SWORD.get(), CapabilityItem.WeaponCategories.SWORD),
				new RogueExpectation(ModItems.ROGUE_DIAMOND_SWORD.get(), CapabilityItem.WeaponCategories.SWORD),
				new RogueExpectation(ModItems.ROGUE_NETHERITE_SWORD.get(), CapabilityItem.WeaponCategories.SWORD)
		);

		for (RogueExpectation expected : rogueWeapons) {
			ItemStack main = new ItemStack(expected.item());
			// The stack stays equipped while its contract is read, so the patch sees both hands;
			// the next pass overwrites both slots.
			player.m_8061_(EquipmentSlot.MAINHAND, main);
			// Daggers are tested as a dual-wielded pair; swords leave the off hand empty
			player.m_8061_(
					EquipmentSlot.OFFHAND,
					expected.category() == CapabilityItem.WeaponCategories.DAGGER
							? new ItemStack(expected.item())
							: ItemStack.f_41583_
			);
			helper.m_246336_(
					main.m_204117_(EpicFightCombatAdapter.ROGUE_WEAPONS),
					expected.item() + " is missing the complete Rogue weapon tag"
			);
			helper.m_246336_(
					EpicFightCombatAdapter.matchesDeclaredFamily(main),
					expected.item() + " disagrees with its live Epic Fight category"
			);
			EpicFightCombatAdapter.RuntimeContract contract = EpicFightCombatAdapter.runtimeContract(main, playerPatch)
					.orElseThrow(() -> new AssertionError(expected.item() + " has no Epic Fight capability"));
			helper.m_246336_(
					contract.category() == expected.category(),
					expected.item() + " has the wrong Epic Fight category"
			);
			// Only daggers must report the TWO_HAND style; swords are checked with an empty off
			// hand and their style is left unasserted.
			if (expected.category() == CapabilityItem.WeaponCategories.DAGGER) {
				helper.m_246336_(
						contract.style() == CapabilityItem.Styles.TWO_HAND,
						"Two equipped " + expected.item() + " items did not activate dual-dagger style"
				);
			}
			helper.m_246336_(
					contract.combatReady(),
					expected.item() + " has no Epic Fight auto attacks or innate skill"
			);
		}
		helper.m_177412_();
	}

	@GameTest(m_177046_ = "empty", m_177042_ = 100)
	public static void registeredCommissionWeaponsApplyTheirTieredSnareOnHit(GameTestHelper helper) {
		FakePlayer attacker = FakePlayerFactory.get(
				helper.m_177100_(),
				new GameProfile(UUID.fromString("cc4f3f14-06c6-41f5-ae09-f214bca8424e"), "MarshalWeaponSnare")
		);
		// Amplifier 0 is level I, so iron weapons expect level I, diamond level II and netherite
		// level III, with one spear-type weapon and one longsword per tier.
		List<SnareExpectation> weapons = List.of(
				new SnareExpectation(ModItems.MARSHAL_IRON_SPEAR.get(), 0),
				new SnareExpectation(ModItems.MARSHAL_IRON_LONGSWORD.get(), 0),
				new SnareExpectation(ModItems.MARSHAL_DIAMOND_POLEARM.get(), 1),
				new SnareExpectation(ModItems.MARSHAL_DIAMOND_LONGSWORD.get(), 1),
				new SnareExpectation(ModItems.MARSHAL_NETHERITE_HALBERD.get(), 2),
				new SnareExpectation(ModItems.MARSHAL_NETHERITE_LONGSWORD.get(), 2)
		);

		for (SnareExpectation expected : weapons) {
			// Each weapon gets its own zombie, so an effect left by the previous weapon cannot
			// satisfy this weapon's check.
			Zombie target = EntityType.f_20501_.m_20615_(helper.m_177100_());
			helper.m_246336_(target != null, "Could not create a Marshal weapon snare target");
			ItemStack stack = new ItemStack(expected.item());
			stack.m_41640_(target, attacker);

			MobEffectInstance slowness = target.m_21124_(MobEffects.f_19597_);
			helper.m_246336_(slowness != null, expected.item() + " did not apply its snare");
			helper.m_246336_(slowness.m_19564_() == expected.amplifier(), expected.item() + " applied the wrong snare tier");
			// 80 ticks is four seconds at 20 ticks per second, and the same duration is expected
			// at every tier.
			helper.m_246336_(slowness.m_19557_() == 80, expected.item() + " applied the wrong snare duration");
			target.m_146870_();
		}
		helper.m_177412_();
	}

	@GameTest(m_177046_ = "empty", m_177042_ = 100)
	public static void rogueWeaponsApplyFixedHostileWeaknessPoisonOnHit(GameTestHelper helper) {
		FakePlayer attacker = FakePlayerFactory.get(
				helper.m_177100_(),
				new GameProfile(UUID.fromString("ce6421f8-f1dd-45c7-82ef-881ac9bbb59f"), "RogueWeaponPoison")
		);
		// Every Rogue weapon, whether dagger or sword and whatever its tier, must give the same
		// Weakness level and duration.
		List<Item> weapons = List.of(
				ModItems.ROGUE_RECRUIT_STONE_DAGGER.get(),
				ModItems.ROGUE_IRON_DAGGER.get(),
				ModItems.ROGUE_DIAMOND_DAGGER.get(),
				ModItems.ROGUE_NETHERITE_DAGGER.get(),
				ModItems.ROGUE_IRON_SWORD.get(),
				ModItems.ROGUE_DIAMOND_SWORD.get(),
				ModItems.ROGUE_NETHERITE_SWORD.get()
		);

		for (Item weapon : weapons) {
			Zombie target = EntityType.f_20501_.m_20615_(helper.m_177100_());
			helper.m_246336_(target != null, "Could not create a Rogue poison target");
			ItemStack stack = new ItemStack(weapon);
			// Two hits check that the effect refreshes instead of stacking
			stack.m_41640_(target, attacker);
			stack.m_41640_(target, attacker);

			MobEffectInstance weakness = target.m_21124_(MobEffects.f_19613_);
			helper.m_246336_(weakness != null, weapon + " did not apply Weakness poison");
			// After two hits the amplifier must still be 0, which is level I, rather than rising
			// to 1.
			helper.m_246336_(weakness.m_19564_() == 0, weapon + " stacked Weakness above the approved fixed level I");
			// A duration of 80 rather than 160 shows that the second hit reset the timer instead
			// of adding to it.
			helper.m_246336_(weakness.m_19557_() == 80, weapon + " did not refresh the approved four-second duration");
			target.m_146870_();
		}

		// A single netherite sword hit on a cow is the only negative case for the hostile-only
		// rule.
		Cow passiveAnimal = EntityType.f_20557_.m_20615_(helper.m_177100_());
		helper.m_246336_(passiveAnimal != null, "Could not create a protected non-hostile target");
		new ItemStack(ModItems.ROGUE_NETHERITE_SWORD.get()).m_41640_(passiveAnimal, attacker);
		helper.m_246336_(
				!passiveAnimal.m_21023_(MobEffects.f_19613_),
				"A Rogue weapon poisoned a non-hostile creature"
		);
		passiveAnimal.m_146870_();
		helper.m_177412_();
	}

	/**
	 * Expected live category and Trip support for one Marshal weapon.
	 */
	private record Expectation(Item item, CapabilityItem.WeaponCategories category, boolean tripCompatible) {
	}

	/**
	 * Expected Slowness amplifier for one weapon; the duration is a fixed 80 inside the test.
	 */
	private record SnareExpectation(Item item, int amplifier) {
	}

	/**
	 * Expected category for one Rogue weapon; the category also decides whether the off hand gets
	 * a second copy.
	 */
	private record RogueExpectation(
			Item item,
			CapabilityItem.WeaponCategories category
	) {
	}
}
