package com.alrinia.marshalscharge.gametest;
import com.alrinia.marshalscharge.content.recipe.CountedShapedRecipe;
import com.alrinia.marshalscharge.dialogue.DialogueSessionService;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.QuestProgress;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.classselection.RpgClassSelectionService;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;
import com.alrinia.marshalscharge.rpg.druid.BountifulHarvestService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestActivationService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestCollectionPolicy;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestCollectionService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestCompletionPolicy;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestCompletionService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestDelayedActivationService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestObjectiveIds;
import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import net.minecraft.core.NonNullList;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;

@GameTestHolder("marshals_charge")
public final class PlayerRpgCapabilityGameTests {
    private static final ResourceLocation MARSHAL_ID = Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "marshal"));
    private static final ResourceLocation ROGUE_ID = id("rogue");
    private static final ResourceLocation DRUID_ID = id("druid");

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void allThreeNineStageCommissionChainsLoadOnTheServer(GameTestHelper helper) {
        ResourceLocation ironSpear = Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "marshal/iron_spear"));
        ResourceLocation regalArmor = Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "marshal/regal_armor"));
        ResourceLocation rogueNetheriteArmor = Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "rogue/netherite_armor"));
        // Three classes times nine stages gives 27 quests.
        helper.m_246336_(RpgDefinitionRegistry.instance().quests().size() == 27, "All three complete nine-stage class commission chains were not loaded");
        helper.m_246336_(RpgDefinitionRegistry.instance().hasQuest(ironSpear), "Iron Spear commission is missing");
        helper.m_246336_(RpgDefinitionRegistry.instance().hasQuest(rogueNetheriteArmor), "Rogue Netherite Armor finale is missing");
        helper.m_246336_(RpgDefinitionRegistry.instance().hasQuest(id("druid/archdruid_armor")), "Druid Archdruid Armor finale is missing");
        RpgQuestDefinition first = RpgDefinitionRegistry.instance().findQuest(ironSpear).orElseThrow();
        RpgQuestDefinition last = RpgDefinitionRegistry.instance().findQuest(regalArmor).orElseThrow();
        helper.m_246336_(first.activation().trigger() == RpgQuestDefinition.StartTrigger.NPC_INTERACTION, "The campaign no longer begins by meeting Thargus");
        helper.m_246336_(last.prerequisites().completedQuestIds().contains(Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "marshal/netherite_longsword"))), "Regal Armor is disconnected from the commission chain");
        // Only quests that require the marshal class count, and only their experience rewards.
        long commissionExperience = RpgDefinitionRegistry.instance().quests().values().stream()
                .filter(quest -> quest.prerequisites().requiredClassId().equals(MARSHAL_ID))
                .flatMap(quest -> quest.rewards().stream())
                .filter(reward -> reward.type() == RpgQuestDefinition.RewardType.GRANT_EXPERIENCE)
                .mapToLong(RpgQuestDefinition.Reward::amount)
                .sum();
        helper.m_246336_(commissionExperience == 115_000L, "The nine-commission level-40 XP budget changed unexpectedly");
        // Each check above throws on failure, so reaching this call marks the test passed.
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "druid_campaign", m_177042_ = 200)
    public static void druidCampaignRunsAllNineStagesAndKeepsLeafVariantsSeparate(GameTestHelper helper) {
        // A fresh random profile per test gives a fake player with its own data, not one shared
        // with other tests.
        FakePlayer druid = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(UUID.randomUUID(), "DruidCampaign"));
        helper.m_246336_(RpgClassSelectionService.select(druid, DRUID_ID).selected(), "Could not select Druid for the complete campaign test");
        PlayerRpgData data = druid.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        List<ResourceLocation> quests = List.of(
                id("druid/natural_order"), id("druid/bountiful_harvest_iron"), id("druid/iron_armor"),
                id("druid/earthmother_provides"), id("druid/bountiful_harvest_diamond"), id("druid/diamond_armor"),
                id("druid/netherite_staff"), id("druid/bountiful_harvest_netherite"), id("druid/archdruid_armor")
        );
        // Indexed in parallel with quests; the first entries are unused because stage one starts
        // from the NPC, not from a level/day refresh.
        int[] levels = {1, 5, 10, 15, 20, 24, 28, 32, 36};
        // Delays are in ticks; at 24,000 per day, 48,000 is two days and 96,000 is four.
        int[] delays = {0, 48_000, 48_000, 96_000, 48_000, 48_000, 96_000, 48_000, 48_000};
        helper.m_246336_(RpgQuestActivationService.startFromNpc(druid, quests.get(0), id("dordrict")).started(), "Dordrict could not start The Natural Order");
        // Slots 9 and 10 hold 15 and 5 of two different items; summed they would reach 20, so the
        // objective must count each kind on its own.
        druid.m_150109_().m_6836_(9, new ItemStack(Items.f_41896_, 15));
        druid.m_150109_().m_6836_(10, new ItemStack(Items.f_41897_, 5));
        druid.m_150109_().m_6836_(11, new ItemStack(Items.f_42454_, 15));
        druid.m_150109_().m_6836_(12, new ItemStack(Items.f_42416_, 20));
        RpgQuestCollectionPolicy.RefreshResult mixed = RpgQuestCollectionService.refresh(druid);
        helper.m_246336_(!mixed.satisfiedQuests().contains(quests.get(0)), "Mixed leaf variants incorrectly combined into one objective total");
        // Progress keeps the largest single-kind total, 15, rather than the mixed sum of 20.
        helper.m_246336_(data.quest(quests.get(0)).orElseThrow().objectiveProgress().getOrDefault(RpgQuestObjectiveIds.progressId(quests.get(0), "leaves"), 0L) == 15L,
                "The single-variant objective did not retain the largest one-kind total");
        // Slot 10 now matches slot 9, giving 20 of one kind.
        druid.m_150109_().m_6836_(10, new ItemStack(Items.f_41896_, 5));
        helper.m_246336_(RpgQuestCollectionService.refresh(druid).satisfiedQuests().contains(quests.get(0)),
                "Twenty leaves of one kind did not satisfy The Natural Order");
        long expectedExperience = 0L;
        // The loop advances the overworld clock from its current value.
        long dayTime = helper.m_177100_().m_7654_().m_129783_().m_46468_();
        for (int index = 0; index < quests.size(); index++) {
            ResourceLocation questId = quests.get(index);
            if (index > 0) {
                data.setLevel(levels[index]);
                dayTime += delays[index];
                helper.m_177100_().m_7654_().m_129783_().m_8615_(dayTime);
                helper.m_246336_(RpgQuestDelayedActivationService.refresh(druid).started(questId), "Druid stage " + (index + 1) + " did not activate at its level/day boundary");
                // Cleared between steps so no session left by one activation or completion carries
                // into the next.
                DialogueSessionService.clear(druid);
                RpgQuestDefinition definition = RpgDefinitionRegistry.instance().findQuest(questId).orElseThrow();
                QuestProgress progress = data.quest(questId).orElseThrow();
                // Objectives are filled straight to their required amounts, so later stages test
                // activation, completion and rewards rather than gathering.
                definition.objectives().forEach(objective -> progress.setObjectiveProgress(RpgQuestObjectiveIds.progressId(questId, objective.id()), objective.amount()));
            }
            int xp = RpgDefinitionRegistry.instance().findQuest(questId).orElseThrow().rewards().stream()
                    .filter(reward -> reward.type() == RpgQuestDefinition.RewardType.GRANT_EXPERIENCE)
                    .mapToInt(RpgQuestDefinition.Reward::amount)
                    .sum();
            expectedExperience += xp;
            RpgQuestCompletionService.CompletionOutcome completion = RpgQuestCompletionService.completeAutomatic(druid, questId);
            helper.m_246336_(completion.completed(), "Druid stage " + (index + 1) + " did not complete through the shared service");
            DialogueSessionService.clear(druid);
            helper.m_246336_(data.quest(questId).orElseThrow().completionCount() == 1, "Druid stage " + (index + 1) + " lacks its once-only receipt");
            // Stages 2, 5 and 8 raise the harvest rank, to 1, 2 and 3 in turn.
            if (index == 1 || index == 4 || index == 7) {
                int expectedBonus = index == 1 ? 1 : index == 4 ? 2 : 3;
                helper.m_246336_(BountifulHarvestService.additionalFatalMotes(druid) == expectedBonus,
                        "Bountiful Harvest did not derive rank " + expectedBonus + " from its durable quest receipt");
            }
            // Each delay counts from the previous stage's completion time, not from the advanced
            // clock, so the next wait starts here.
            dayTime = data.quest(questId).orElseThrow().completionDayTime();
        }
        // Must equal both the running sum of this campaign's XP rewards and the fixed 115,000
        // budget.
        helper.m_246336_(data.experience() == expectedExperience && expectedExperience == 115_000L,
                "The complete Druid campaign did not award its exact 115,000 XP budget");
        List<ResourceLocation> recipes = List.of(
                id("druid_iron_staff"), id("druid_iron_helmet"), id("druid_iron_tunic"), id("druid_iron_leggings"), id("druid_iron_boots"),
                id("druid_diamond_staff"), id("druid_diamond_helmet"), id("druid_diamond_tunic"), id("druid_diamond_leggings"), id("druid_diamond_boots"),
                id("druid_netherite_staff"), id("druid_netherite_helmet"), id("druid_netherite_tunic"), id("druid_netherite_leggings"), id("druid_netherite_boots")
        );
        // A recipe id that does not resolve counts as not unlocked.
        helper.m_246336_(recipes.stream().allMatch(recipeId -> helper.m_177100_().m_7465_().m_44043_(recipeId)
                .map(druid.m_8952_()::m_12709_)
                .orElse(false)), "The complete Druid campaign did not unlock all fifteen authored recipes");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "druid_campaign", m_177042_ = 100)
    public static void delayedDruidCommissionWaitsThroughNightForMorning(GameTestHelper helper) {
        FakePlayer druid = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(UUID.randomUUID(), "DruidMorningOffer"));
        helper.m_246336_(RpgClassSelectionService.select(druid, DRUID_ID).selected(), "Could not select Druid for the morning-offer test");
        PlayerRpgData data = druid.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        data.setLevel(15);
        ResourceLocation ironArmorQuest = id("druid/iron_armor");
        ResourceLocation earthmotherQuest = id("druid/earthmother_provides");
        // Start with no record, so the empty check after the night refresh shows that refresh
        // wrote nothing.
        data.removeQuest(earthmotherQuest);
        QuestProgress ironArmor = data.getOrCreateQuest(ironArmorQuest).orElseThrow();
        ironArmor.setStatus(QuestProgress.Status.COMPLETED);
        ironArmor.setCompletionCount(1);
        // The offer is timed from this completion: 13,000 plus the 96,000-tick delay gives
        // 109,000, the first tick it can mature.
        ironArmor.setCompletionDayTime(13_000L);
        ServerLevel overworld = helper.m_177100_().m_7654_().m_129783_();
        // 109,000 mod 24,000 is 13,000, so the delay has passed but the world is at night; the
        // offer must be held back.
        overworld.m_8615_(109_000L);
        helper.m_246336_(!RpgQuestDelayedActivationService.refresh(druid).started(earthmotherQuest),
                "The Earthmother Provides interrupted the player at night");
        helper.m_246336_(data.quest(earthmotherQuest).isEmpty(), "The nighttime offer mutated the quest before morning");
        // 120,000 is an exact multiple of 24,000, the start of a new morning, so the held offer
        // may now start.
        overworld.m_8615_(120_000L);
        helper.m_246336_(RpgQuestDelayedActivationService.refresh(druid).started(earthmotherQuest),
                "The matured Druid commission did not arrive the next morning");
        helper.m_246336_(data.quest(earthmotherQuest).orElseThrow().status() == QuestProgress.Status.ACTIVE,
                "The morning Druid commission was not saved as active");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void rogueIronDaggerCommissionUnlocksExactCountedCraftingRecipe(GameTestHelper helper) {
        FakePlayer rogue = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(UUID.randomUUID(), "RogueDaggerQuest"));
        helper.m_246336_(RpgClassSelectionService.select(rogue, ROGUE_ID).selected(), "Could not select Rogue for the Iron Dagger quest test");
        ResourceLocation questId = id("rogue/iron_dagger");
        helper.m_246336_(RpgQuestActivationService.startFromNpc(rogue, questId, id("renwald")).started(), "Renwald could not start the first Rogue commission");
        // Same counts as the checks after completion, so any change shows the commission consumed
        // materials.
        rogue.m_150109_().m_6836_(9, new ItemStack(Items.f_42616_, 10));
        rogue.m_150109_().m_6836_(10, new ItemStack(Items.f_42454_, 15));
        rogue.m_150109_().m_6836_(11, new ItemStack(Items.f_42416_, 20));
        RpgQuestCollectionPolicy.RefreshResult refresh = RpgQuestCollectionService.refresh(rogue);
        helper.m_246336_(refresh.satisfiedQuests().contains(questId), "The authored Emerald/Leather/Iron collection was not satisfied");
        RpgQuestCompletionService.CompletionOutcome completion = RpgQuestCompletionService.completeAutomatic(rogue, questId);
        helper.m_246336_(completion.status() == RpgQuestCompletionPolicy.CompletionStatus.COMPLETED, "The satisfied Iron Dagger commission did not complete");
        PlayerRpgData data = rogue.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        helper.m_246336_(data.quest(questId).orElseThrow().status() == QuestProgress.Status.COMPLETED, "The completed Rogue quest did not commit its durable status");
        helper.m_246336_(data.experience() == 1_000L, "The Iron Dagger commission did not grant exactly 1,000 XP");
        helper.m_246336_(rogue.m_150109_().m_18947_(Items.f_42616_) == 10
                        && rogue.m_150109_().m_18947_(Items.f_42454_) == 15
                        && rogue.m_150109_().m_18947_(Items.f_42416_) == 20,
                "The non-consuming Rogue commission materials changed during completion");
        ResourceLocation recipeId = id("rogue_iron_dagger");
        // A recipe that failed to load fails the test here.
        Recipe<?> loadedRecipe = helper.m_177100_().m_7465_().m_44043_(recipeId).orElseThrow();
        helper.m_246336_(loadedRecipe instanceof CountedShapedRecipe,
                "The Iron Dagger did not load through the counted shaped recipe serializer");
        CountedShapedRecipe countedRecipe = (CountedShapedRecipe) loadedRecipe;
        helper.m_246336_(rogue.m_8952_().m_12709_(loadedRecipe),
                "Completing Renwald's commission did not unlock the Iron Dagger recipe");
        // Minimal menu so a crafting grid can exist outside a real container screen.
        AbstractContainerMenu testMenu = new AbstractContainerMenu(null, 0) {
            @Override
            public ItemStack m_7648_(Player player, int slot) {
                return ItemStack.f_41583_;
            }

            @Override
            public boolean m_6875_(Player player) {
                return true;
            }
        };
        // Slots run row by row from 0, so slot 2 is the top-right cell and slot 4 the center.
        TransientCraftingContainer crafting = new TransientCraftingContainer(testMenu, 3, 3);
        // Three Nuggets is one short of the four the cell requires.
        crafting.m_6836_(2, new ItemStack(Items.f_42749_, 3));
        crafting.m_6836_(4, new ItemStack(Items.f_42398_));
        helper.m_246336_(!countedRecipe.m_5818_(crafting, helper.m_177100_()),
                "Three Iron Nuggets incorrectly satisfied the four-Nugget recipe cell");
        // Five matches, so the cell count is a minimum and not an exact amount.
        crafting.m_6836_(2, new ItemStack(Items.f_42749_, 5));
        helper.m_246336_(countedRecipe.m_5818_(crafting, helper.m_177100_()),
                "The exact top-right Nuggets and center Stick layout did not match");
        // Slot 0 must stay empty; any item in it breaks the match.
        crafting.m_6836_(0, new ItemStack(Items.f_42329_));
        helper.m_246336_(!countedRecipe.m_5818_(crafting, helper.m_177100_()),
                "An occupied authored-blank cell incorrectly matched the Iron Dagger recipe");
        // Empty the blank cell again so the consume step uses the matching layout.
        crafting.m_6836_(0, ItemStack.f_41583_);
        // Mimic the result slot: take one from each input, then put back the recipe's remainder.
        NonNullList<ItemStack> remaining = countedRecipe.getRemainingItems(crafting);
        crafting.m_7407_(2, 1);
        if (crafting.m_8020_(2).m_41619_() && !remaining.get(2).m_41619_()) {
            crafting.m_6836_(2, remaining.get(2));
        }
        crafting.m_7407_(4, 1);
        helper.m_246336_(crafting.m_8020_(2).m_150930_(Items.f_42749_) && crafting.m_8020_(2).m_41613_() == 1,
                "Crafting from five Nuggets did not consume exactly four");
        helper.m_246336_(crafting.m_8020_(4).m_41619_(),
                "Crafting the Iron Dagger did not consume the center Stick");
        helper.m_177412_();
    }
}
