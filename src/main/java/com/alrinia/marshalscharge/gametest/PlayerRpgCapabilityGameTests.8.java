package com.alrinia.marshalscharge.gametest;

import com.alrinia.marshalscharge.content.item.ModItems;
import com.alrinia.marshalscharge.content.recipe.CountedShapedRecipe;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.QuestProgress;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.classselection.RpgClassSelectionService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestCollectionService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestCompletionPolicy;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestCompletionService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestDelayedActivationService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestKillService;
import com.mojang.authlib.GameProfile;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;

@GameTestHolder("marshals_charge")
public final class PlayerRpgCapabilityGameTests {
    /**
     * Shared class id for both campaign tests. Each test builds its quest and recipe ids from the
     * same namespace helper.
     */
    private static final ResourceLocation ROGUE_ID = id("rogue");
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void rogueIronSwordAndArmorFollowExactDelayedCampaignContracts(GameTestHelper helper) {
        // A random UUID gives each run its own fake player profile, so quest data from another
        // test cannot leak in.
        FakePlayer rogue = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(UUID.randomUUID(), "RogueIronCampaign"));
        helper.m_246336_(RpgClassSelectionService.select(rogue, ROGUE_ID).selected(), "Could not select Rogue for the Iron campaign test");
        PlayerRpgData data = rogue.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        // Zero experience makes the XP assertions exact totals rather than deltas.
        data.setExperience(0L);
        data.setLevel(10);
        ResourceLocation daggerQuest = id("rogue/iron_dagger");
        ResourceLocation swordQuest = id("rogue/iron_sword");
        ResourceLocation armorQuest = id("rogue/iron_armor");
        // Start with no record of these quests, so the hand-seeded dagger completion below is the
        // only thing that can drive activation.
        data.removeQuest(daggerQuest);
        data.removeQuest(swordQuest);
        data.removeQuest(armorQuest);
        // Emptying the inventory makes the later item counts reflect only what the quests deliver
        // or what the test inserts.
        rogue.m_150109_().m_6211_();
        ServerLevel overworld = helper.m_177100_().m_7654_().m_129783_();
        // Clamped at zero so the seeded completion time, and the offsets added to it, never start
        // from a negative tick.
        long daggerCompletedAt = Math.max(0L, overworld.m_46468_());
        QuestProgress dagger = data.getOrCreateQuest(daggerQuest).orElseThrow();
        dagger.setStatus(QuestProgress.Status.COMPLETED);
        dagger.setCompletionCount(1);
        dagger.setCompletionDayTime(daggerCompletedAt);

        // One tick short of two full days at 24,000 ticks per day (2 × 24,000 − 1 = 47,999), so
        // the sword quest must still be waiting here. The next step at 48,000 pins the boundary as
        // inclusive.
        overworld.m_8615_(daggerCompletedAt + 47_999L);
        helper.m_246336_(!RpgQuestDelayedActivationService.refresh(rogue).started(swordQuest),
                "Rogue Iron Sword arrived before two full Minecraft days");
        overworld.m_8615_(daggerCompletedAt + 48_000L);
        helper.m_246336_(RpgQuestDelayedActivationService.refresh(rogue).started(swordQuest),
                "Rogue Iron Sword did not arrive at the two-day boundary");

        // Ten kills of each of the two types. The sword must complete exactly once at these
        // totals, not before and not twice.
        for (int count = 0; count < 10; count++) {
            RpgQuestKillService.record(rogue, Objects.requireNonNull(EntityType.f_20501_.m_20615_(helper.m_177100_())));
            RpgQuestKillService.record(rogue, Objects.requireNonNull(EntityType.f_20524_.m_20615_(helper.m_177100_())));
        }
        QuestProgress sword = data.quest(swordQuest).orElseThrow();
        helper.m_246336_(sword.status() == QuestProgress.Status.COMPLETED && sword.completionCount() == 1,
                "The exact Zombie/Skeleton totals did not complete Rogue Iron Sword once");
        helper.m_246336_(data.experience() == 2_500L, "Rogue Iron Sword did not award exactly 2,500 XP");
        helper.m_246336_(rogue.m_150109_().m_18947_(ModItems.ROGUE_IRON_SWORD.get()) == 1,
                "Rogue Iron Sword did not deliver exactly one finished Sword");
        ResourceLocation swordRecipeId = id("rogue_iron_sword");
        helper.m_246336_(rogue.m_8952_().m_12711_(swordRecipeId), "Rogue Iron Sword did not unlock its recipe");
        Recipe<?> loadedSwordRecipe = helper.m_177100_().m_7465_().m_44043_(swordRecipeId).orElseThrow();
        // The exact-count checks below only mean something if the loaded recipe is the counted
        // variant. The cast after this relies on the assertion.
        helper.m_246336_(loadedSwordRecipe instanceof CountedShapedRecipe,
                "Rogue Iron Sword did not use the counted exact-position serializer");
        CountedShapedRecipe countedSword = (CountedShapedRecipe) loadedSwordRecipe;
        AbstractContainerMenu swordMenu = emptyCraftingMenu();
        TransientCraftingContainer swordCrafting = new TransientCraftingContainer(swordMenu, 3, 3);
        // Slots 2, 4 and 6 of the row-major 3×3 grid form the anti-diagonal. The counted recipe
        // checks stack sizes, so 4 + 3 = 7 Nuggets must be rejected even though every slot holds
        // the right item.
        swordCrafting.m_6836_(2, new ItemStack(Items.f_42749_, 4));
        swordCrafting.m_6836_(4, new ItemStack(Items.f_42749_, 3));
        swordCrafting.m_6836_(6, new ItemStack(Items.f_42398_));
        helper.m_246336_(!countedSword.m_5818_(swordCrafting, helper.m_177100_()),
                "Seven total Nuggets incorrectly matched the authored eight-Nugget Sword");
        // Raising the middle stack to 4 gives 4 + 4 = 8 Nuggets, the only total that should match.
        swordCrafting.m_6836_(4, new ItemStack(Items.f_42749_, 4));
        helper.m_246336_(countedSword.m_5818_(swordCrafting, helper.m_177100_()),
                "The authored diagonal eight-Nugget Sword recipe did not match");

        // The level is pinned again before the next gate, so the armor activation is judged at a
        // known level whatever the sword reward did.
        data.setLevel(10);
        // The sword was completed inside the kill loop, so its stored completion time, rather than
        // a locally captured tick, is the base for the armor delay.
        long swordCompletedAt = sword.completionDayTime();
        overworld.m_8615_(swordCompletedAt + 47_999L);
        helper.m_246336_(!RpgQuestDelayedActivationService.refresh(rogue).started(armorQuest),
                "Rogue Iron Armor arrived before two full Minecraft days");
        overworld.m_8615_(swordCompletedAt + 48_000L);
        helper.m_246336_(RpgQuestDelayedActivationService.refresh(rogue).started(armorQuest),
                "Rogue Iron Armor did not arrive at the two-day boundary");

        rogue.m_150109_().m_36054_(new ItemStack(Items.f_42402_, 15));
        rogue.m_150109_().m_36054_(new ItemStack(Items.f_42454_, 15));
        rogue.m_150109_().m_36054_(new ItemStack(Items.f_42416_, 40));
        helper.m_246336_(RpgQuestCollectionService.refresh(rogue).satisfiedQuests().contains(armorQuest),
                "The authored Feather/Leather/Iron collection was not satisfied");
        RpgQuestCompletionService.CompletionOutcome armorCompletion =
                RpgQuestCompletionService.completeAutomatic(rogue, armorQuest);
        helper.m_246336_(armorCompletion.status() == RpgQuestCompletionPolicy.CompletionStatus.COMPLETED,
                "The satisfied Rogue Iron Armor commission did not complete");
        // 2,500 from the sword plus 6,000 from the armor. The total is exact because experience
        // was zeroed at the start.
        helper.m_246336_(data.experience() == 8_500L,
                "The two new Iron commissions did not award exactly 8,500 total XP");
        // The collection is non-consuming: the 15/15/40 stacks handed in above must all still be
        // in the inventory after completion.
        helper.m_246336_(rogue.m_150109_().m_18947_(Items.f_42402_) == 15
                        && rogue.m_150109_().m_18947_(Items.f_42454_) == 15
                        && rogue.m_150109_().m_18947_(Items.f_42416_) == 40,
                "Rogue Iron Armor consumed its non-consuming collection materials");

        // Each map gives slot index → item for a 3×3 grid, and slots not listed are expected
        // empty. Map.of has no fixed iteration order, so every check must stand on its own.
        Map<ResourceLocation, Map<Integer, Item>> armorRecipes = Map.of(
                id("rogue_iron_hood"), Map.of(3, Items.f_151052_, 4, Items.f_42417_, 5, Items.f_151052_,
                        6, Items.f_42454_, 8, Items.f_42454_),
                id("rogue_iron_chestpiece"), Map.of(0, Items.f_151052_, 2, Items.f_151052_, 3, Items.f_42454_,
                        4, Items.f_42417_, 5, Items.f_42454_, 6, Items.f_42416_, 7, Items.f_42416_, 8, Items.f_42416_),
                id("rogue_iron_leggings"), Map.of(0, Items.f_151052_, 1, Items.f_42416_, 2, Items.f_151052_,
                        3, Items.f_42454_, 5, Items.f_42454_, 6, Items.f_42417_, 8, Items.f_42417_),
                id("rogue_iron_boots"), Map.of(3, Items.f_151052_, 5, Items.f_151052_,
                        6, Items.f_42417_, 8, Items.f_42417_));
        // Every armor piece must be unlocked by the completion as well as match its exact layout.
        armorRecipes.forEach((recipeId, ingredients) -> {
            helper.m_246336_(rogue.m_8952_().m_12711_(recipeId),
                    "Rogue Iron Armor did not unlock " + recipeId);
            assertExactCountedRecipe(helper, recipeId, ingredients);
        });
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 120)
    public static void rogueDiamondTierFollowsExactDelayedCampaignContracts(GameTestHelper helper) {
        FakePlayer rogue = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(UUID.randomUUID(), "RogueDiamondCampaign"));
        helper.m_246336_(RpgClassSelectionService.select(rogue, ROGUE_ID).selected(),
                "Could not select Rogue for the Diamond campaign test");
        PlayerRpgData data = rogue.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        data.setExperience(0L);
        data.setLevel(24);
        ResourceLocation ironArmorQuest = id("rogue/iron_armor");
        ResourceLocation daggerQuest = id("rogue/diamond_dagger");
        ResourceLocation swordQuest = id("rogue/diamond_sword");
        ResourceLocation armorQuest = id("rogue/diamond_armor");
        data.removeQuest(ironArmorQuest);
        data.removeQuest(daggerQuest);
        data.removeQuest(swordQuest);
        data.removeQuest(armorQuest);
        rogue.m_150109_().m_6211_();
        ServerLevel overworld = helper.m_177100_().m_7654_().m_129783_();
        long ironArmorCompletedAt = Math.max(0L, overworld.m_46468_());
        // Seeds a single finished Iron Armor completion at the clamped current tick. The four-day
        // Diamond Dagger delay is counted from this value.
        QuestProgress ironArmor = data.getOrCreateQuest(ironArmorQuest).orElseThrow();
        ironArmor.setStatus(QuestProgress.Status.COMPLETED);
        ironArmor.setCompletionCount(1);
        ironArmor.setCompletionDayTime(ironArmorCompletedAt);

        // Diamond Dagger waits four days after Iron Armor (4 × 24,000 = 96,000 ticks). 95,999 is
        // the last tick at which it must not have started.
        overworld.m_8615_(ironArmorCompletedAt + 95_999L);
        helper.m_246336_(!RpgQuestDelayedActivationService.refresh(rogue).started(daggerQuest),
                "Rogue Diamond Dagger arrived before four full Minecraft days");
        overworld.m_8615_(ironArmorCompletedAt + 96_000L);
        helper.m_246336_(RpgQuestDelayedActivationService.refresh(rogue).started(daggerQuest),
                "Rogue Diamond Dagger did not arrive at the four-day boundary");

        rogue.m_150109_().m_36054_(new ItemStack(Items.f_42415_, 10));
        rogue.m_150109_().m_36054_(new ItemStack(Items.f_42451_, 15));
        rogue.m_150109_().m_36054_(new ItemStack(Items.f_42417_, 20));
        helper.m_246336_(RpgQuestCollectionService.refresh(rogue).satisfiedQuests().contains(daggerQuest),
                "The authored Diamond/Redstone/Gold Dagger collection was not satisfied");
        RpgQuestCompletionService.CompletionOutcome daggerCompletion =
                RpgQuestCompletionService.completeAutomatic(rogue, daggerQuest);
        helper.m_246336_(daggerCompletion.status() == RpgQuestCompletionPolicy.CompletionStatus.COMPLETED,
                "The satisfied Rogue Diamond Dagger commission did not complete");
        // Experience was zeroed at setup, so this 8,000 comes from the dagger alone. The later
        // totals 20,000 and 36,000 imply 12,000 for the sword and 16,000 for the armor.
        helper.m_246336_(data.experience() == 8_000L, "Rogue Diamond Dagger did not award exactly 8,000 XP");
        helper.m_246336_(rogue.m_150109_().m_18947_(Items.f_42415_) == 10
                        && rogue.m_150109_().m_18947_(Items.f_42451_) == 15
                        && rogue.m_150109_().m_18947_(Items.f_42417_) == 20,
                "Rogue Diamond Dagger consumed its non-consuming collection materials");
        ResourceLocation daggerRecipeId = id("rogue_diamond_dagger");
        helper.m_246336_(rogue.m_8952_().m_12711_(daggerRecipeId),
                "Rogue Diamond Dagger did not unlock its recipe");
        Recipe<?> loadedDaggerRecipe = helper.m_177100_().m_7465_()
                .m_44043_(daggerRecipeId).orElseThrow();
        helper.m_246336_(loadedDaggerRecipe instanceof CountedShapedRecipe,
                "Rogue Diamond Dagger did not use the exact-position serializer");
        CountedShapedRecipe countedDagger = (CountedShapedRecipe) loadedDaggerRecipe;
        TransientCraftingContainer daggerCrafting = new TransientCraftingContainer(emptyCraftingMenu(), 3, 3);
        daggerCrafting.m_6836_(2, new ItemStack(Items.f_42415_));
        daggerCrafting.m_6836_(4, new ItemStack(Items.f_42398_));
        daggerCrafting.m_6836_(5, new ItemStack(Items.f_42415_));
        daggerCrafting.m_6836_(6, new ItemStack(Items.f_42398_));
        daggerCrafting.m_6836_(7, new ItemStack(Items.f_42398_));
        helper.m_246336_(countedDagger.m_5818_(daggerCrafting, helper.m_177100_()),
                "The authored Rogue Diamond Dagger layout did not match");
        // The dagger layout yields a stack of two, not one.
        helper.m_246336_(countedDagger.m_5874_(daggerCrafting, helper.m_177100_().m_9598_())
                .m_41613_() == 2, "Rogue Diamond Dagger did not craft the approved pair");

        // The level is pinned lower than in setup before the sword gate and raised back to 24
        // before the armor gate.
        data.setLevel(20);
        QuestProgress dagger = data.quest(daggerQuest).orElseThrow();
        long daggerCompletedAt = dagger.completionDayTime();
        // The Diamond Sword is timed from the dagger completion recorded by the completion
        // service, two days after it.
        overworld.m_8615_(daggerCompletedAt + 47_999L);
        helper.m_246336_(!RpgQuestDelayedActivationService.refresh(rogue).started(swordQuest),
                "Rogue Diamond Sword arrived before two full Minecraft days");
        overworld.m_8615_(daggerCompletedAt + 48_000L);
        helper.m_246336_(RpgQuestDelayedActivationService.refresh(rogue).started(swordQuest),
                "Rogue Diamond Sword did not follow Diamond Dagger at the two-day boundary");
        for (int count = 0; count < 10; count++) {
            RpgQuestKillService.record(rogue, Objects.requireNonNull(EntityType.f_20479_.m_20615_(helper.m_177100_())));
        }
        for (int count = 0; count < 5; count++) {
            RpgQuestKillService.record(rogue, Objects.requireNonNull(EntityType.f_20566_.m_20615_(helper.m_177100_())));
        }
        QuestProgress sword = data.quest(swordQuest).orElseThrow();
        helper.m_246336_(sword.status() == QuestProgress.Status.COMPLETED && sword.completionCount() == 1,
                "The exact Spider/Enderman totals did not complete Rogue Diamond Sword once");
        helper.m_246336_(data.experience() == 20_000L,
                "Diamond Dagger and Sword did not award exactly 20,000 total XP");
        helper.m_246336_(rogue.m_150109_().m_18947_(ModItems.ROGUE_DIAMOND_SWORD.get()) == 1,
                "Rogue Diamond Sword did not deliver exactly one finished Sword");
        ResourceLocation swordRecipeId = id("rogue_diamond_sword");
        helper.m_246336_(rogue.m_8952_().m_12711_(swordRecipeId),
                "Rogue Diamond Sword did not unlock its recipe");
        assertExactCountedRecipe(helper, swordRecipeId, Map.of(1, Items.f_42415_, 4, Items.f_42415_, 7, Items.f_42417_));

        data.setLevel(24);
        long swordCompletedAt = sword.completionDayTime();
        overworld.m_8615_(swordCompletedAt + 47_999L);
        helper.m_246336_(!RpgQuestDelayedActivationService.refresh(rogue).started(armorQuest),
                "Rogue Diamond Armor arrived before two full Minecraft days");
        overworld.m_8615_(swordCompletedAt + 48_000L);
        helper.m_246336_(RpgQuestDelayedActivationService.refresh(rogue).started(armorQuest),
                "Rogue Diamond Armor did not arrive at the two-day boundary");

        // Empties the inventory so that the Diamond Dagger materials still held do not add to the
        // armor collection. Only then can the 15/25/15 counts below be asserted exactly.
        rogue.m_150109_().m_6211_();
        rogue.m_150109_().m_36054_(new ItemStack(Items.f_42415_, 15));
        rogue.m_150109_().m_36054_(new ItemStack(Items.f_42454_, 25));
        rogue.m_150109_().m_36054_(new ItemStack(Items.f_42417_, 15));
        helper.m_246336_(RpgQuestCollectionService.refresh(rogue).satisfiedQuests().contains(armorQuest),
                "The authored Diamond/Leather/Gold armor collection was not satisfied");
        RpgQuestCompletionService.CompletionOutcome armorCompletion =
                RpgQuestCompletionService.completeAutomatic(rogue, armorQuest);
        helper.m_246336_(armorCompletion.status() == RpgQuestCompletionPolicy.CompletionStatus.COMPLETED,
                "The satisfied Rogue Diamond Armor commission did not complete");
        helper.m_246336_(data.experience() == 36_000L,
                "The complete Diamond tier did not award exactly 36,000 total XP");
        helper.m_246336_(rogue.m_150109_().m_18947_(Items.f_42415_) == 15
                        && rogue.m_150109_().m_18947_(Items.f_42454_) == 25
                        && rogue.m_150109_().m_18947_(Items.f_42417_) == 15,
                "Rogue Diamond Armor consumed its non-consuming collection materials");
        // Diamond armor reuses the Iron armor slot layouts with different items, so a wrong item
        // in any listed slot is what these checks catch.
        Map<ResourceLocation, Map<Integer, Item>> armorRecipes = Map.of(
                id("rogue_diamond_hood"), Map.of(3, Items.f_42415_, 4, Items.f_42417_, 5, Items.f_42415_,
                        6, Items.f_42454_, 8, Items.f_42454_),
                id("rogue_diamond_chestpiece"), Map.of(0, Items.f_42416_, 2, Items.f_42416_, 3, Items.f_42454_,
                        4, Items.f_42417_, 5, Items.f_42454_, 6, Items.f_42415_, 7, Items.f_42415_, 8, Items.f_42415_),
                id("rogue_diamond_leggings"), Map.of(0, Items.f_42415_, 1, Items.f_42415_, 2, Items.f_42415_,
                        3, Items.f_42454_, 5, Items.f_42454_, 6, Items.f_42417_, 8, Items.f_42417_),
                id("rogue_diamond_boots"), Map.of(3, Items.f_42415_, 5, Items.f_42415_,
                        6, Items.f_42417_, 8, Items.f_42417_));
        armorRecipes.forEach((recipeId, ingredients) -> {
            helper.m_246336_(rogue.m_8952_().m_12711_(recipeId),
                    "Rogue Diamond Armor did not unlock " + recipeId);
            assertExactCountedRecipe(helper, recipeId, ingredients);
        });
        helper.m_177412_();
    }

}
