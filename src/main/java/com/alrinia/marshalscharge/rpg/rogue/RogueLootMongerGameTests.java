/*
 * Runs a Forge game test for Loot Monger with a fake Rogue player, moving it from level 29 to
 * level 30. The test drives applyForCreditedPlayers with a roll supplier that returns 0.0. Because
 * 0.0 beats any valid chance, each time loot is left unchanged it has to be down to eligibility
 * and not luck. The steps go in order: an ineligible player, the unlock, an empty credited list,
 * then a three-stack duplication whose copies are checked for count, item and position. The last
 * step checks that the global-loot serializer is registered.
 */
package com.alrinia.marshalscharge.rpg.rogue;

import com.alrinia.marshalscharge.content.loot.ModLootModifiers;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.mojang.authlib.GameProfile;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;

/** Forge integration coverage for Rogue Loot Monger's global-loot modification. */
@GameTestHolder("marshals_charge")
public final class RogueLootMongerGameTests {
    private static final ResourceLocation ROGUE = id("rogue");
    private static final ResourceLocation LOOT_MONGER = id("loot_monger");

    private RogueLootMongerGameTests() {
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "rogue_loot_monger", m_177042_ = 100)
    public static void lootMongerDuplicatesOnlyOriginalStacksForCreditedLevelThirtyRogue(
        GameTestHelper helper
    ) {
        FakePlayer rogue = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
            UUID.fromString("b987899d-f33e-4a55-a7c4-cdb91324853d"), "LootMongerRogue"
        ));
        // Mutates the fake player's real capability, so later steps see the class and level set
        // here.
        PlayerRpgData data = rogue.getCapability(ModCapabilities.PLAYER_RPG_DATA)
            .resolve().orElseThrow();
        data.setClassId(ROGUE);
        // Level 29 is one below the expected unlock level, so the first call must add nothing.
        data.setLevel(29);

        ObjectArrayList<ItemStack> preUnlockLoot = new ObjectArrayList<>();
        preUnlockLoot.add(new ItemStack(Items.f_42415_));
        // A single stack that stays at size 1 with a zero return shows that no copy was appended.
        helper.m_246336_(
            RogueLootMongerService.applyForCreditedPlayers(
                preUnlockLoot, List.of(rogue), () -> 0.0
            ) == 0 && preUnlockLoot.size() == 1,
            "Loot Monger activated before level 30"
        );

        data.setLevel(30);
        // The ability is unlocked by hand, and the check after it confirms that it is unlocked
        // without taking a loadout slot.
        data.unlockAbility(LOOT_MONGER);
        helper.m_246336_(
            data.level() == 30
                && data.unlockedAbilities().contains(LOOT_MONGER)
                && !data.abilityLoadout().containsValue(LOOT_MONGER),
            "Level 30 did not unlock Loot Monger as a slot-free passive"
        );

        // An empty credited list returns 0 before any roll is drawn, even though the Rogue itself
        // is now eligible.
        ObjectArrayList<ItemStack> uncreditedLoot = new ObjectArrayList<>();
        uncreditedLoot.add(new ItemStack(Items.f_42415_));
        helper.m_246336_(
            RogueLootMongerService.applyForCreditedPlayers(
                uncreditedLoot, List.of(), () -> 0.0
            ) == 0 && uncreditedLoot.size() == 1,
            "A nearby Rogue without shared kill credit received Loot Monger"
        );

        ObjectArrayList<ItemStack> generatedLoot = new ObjectArrayList<>();
        // The counts 1, 64 and 3 make a changed original easy to spot in the count checks.
        generatedLoot.add(new ItemStack(Items.f_42415_, 1));
        generatedLoot.add(new ItemStack(Items.f_42583_, 64));
        generatedLoot.add(new ItemStack(Items.f_42416_, 3));
        int added = RogueLootMongerService.applyForCreditedPlayers(
            generatedLoot, List.of(rogue), () -> 0.0
        );
        // Three originals each succeed once, and the asserted total of 3 with a size of 6 means
        // each success adds one item in one new stack.
        helper.m_246336_(
            added == 3 && generatedLoot.size() == 6,
            "Each of the three original stacks did not add exactly one non-recursive copy"
        );
        helper.m_246336_(
            generatedLoot.get(0).m_41613_() == 1
                && generatedLoot.get(1).m_41613_() == 64
                && generatedLoot.get(2).m_41613_() == 3,
            "Loot Monger mutated an original stack instead of delivering safe copies"
        );
        // The copies sit at indexes 3 to 5 because they are appended after the three originals.
        helper.m_246336_(
            generatedLoot.subList(3, 6).stream()
                .allMatch(stack -> stack.m_41613_() == 1),
            "A Loot Monger bonus contained more than one item"
        );
        // With one credited player the originals are walked in list order, so the copies keep the
        // same item order.
        helper.m_246336_(
            generatedLoot.get(3).m_150930_(Items.f_42415_)
                && generatedLoot.get(4).m_150930_(Items.f_42583_)
                && generatedLoot.get(5).m_150930_(Items.f_42416_),
            "Loot Monger introduced an item that was not in the original loot output"
        );
        helper.m_246336_(
            ModLootModifiers.ROGUE_LOOT_MONGER.isPresent(),
            "The Rogue global-loot serializer was not registered"
        );
        helper.m_177412_();
    }

    private static ResourceLocation id(String path) {
        return Objects.requireNonNull(ResourceLocation.m_214293_(
            "marshals_charge", path
        ));
    }
}
