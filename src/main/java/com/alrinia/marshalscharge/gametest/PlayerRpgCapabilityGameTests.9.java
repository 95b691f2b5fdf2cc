package com.alrinia.marshalscharge.gametest;

import com.alrinia.marshalscharge.content.entity.thargus.ThargusInteractionService;
import com.alrinia.marshalscharge.content.item.ModItems;
import com.alrinia.marshalscharge.content.recipe.CountedShapedRecipe;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.QuestProgress;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.classselection.RpgClassSelectionService;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestActivationPolicy;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestActivationService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestCollectionService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestCompletionService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestDelayedActivationService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestKillService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestObjectiveIds;
import com.mojang.authlib.GameProfile;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.IntStream;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;

/**
 * Each test uses its own fake-player profile name, so capability state is not shared between
 * tests.
 */
@GameTestHolder("marshals_charge")
public final class PlayerRpgCapabilityGameTests {
    private static final ResourceLocation MARSHAL_ID = Objects.requireNonNull(
            ResourceLocation.m_214293_("marshals_charge", "marshal"));
    private static final ResourceLocation ROGUE_ID = id("rogue");

    /**
     * The delays are driven by setting the overworld day time directly, so the test finishes well
     * within its 140-tick limit.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 140)
    public static void rogueNetheriteTierCompletesTheNineStagePrivateCampaign(GameTestHelper helper) {
        var rogue = FakePlayerFactory.get(helper.m_177100_(),
                new GameProfile(UUID.randomUUID(), "RogueNetheriteCampaign"));
        helper.m_246336_(RpgClassSelectionService.select(rogue, ROGUE_ID).selected(),
                "Could not select Rogue for the Netherite campaign test");
        PlayerRpgData data = rogue.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        // Zero experience makes every later total an exact sum of quest rewards.
        data.setExperience(0L);
        data.setLevel(36);
        var diamondArmorQuest = id("rogue/diamond_armor");
        var daggerQuest = id("rogue/netherite_dagger");
        var swordQuest = id("rogue/netherite_sword");
        var armorQuest = id("rogue/netherite_armor");
        // The four campaign quests start absent, so their state comes only from this test.
        data.removeQuest(diamondArmorQuest);
        data.removeQuest(daggerQuest);
        data.removeQuest(swordQuest);
        data.removeQuest(armorQuest);
        // An empty inventory makes the later item counts exact.
        rogue.m_150109_().m_6211_();

        // Day time is set on the server's overworld, the same level whose day time anchored the
        // diamond armor completion.
        var overworld = helper.m_177100_().m_7654_().m_129783_();
        // Clamped so the recorded completion time is never negative.
        long diamondArmorCompletedAt = Math.max(0L, overworld.m_46468_());
        // The prerequisite is marked completed by hand at the current day time. That time is the
        // anchor for the dagger's four-day delay.
        var diamondArmor = data.getOrCreateQuest(diamondArmorQuest).orElseThrow();
        diamondArmor.setStatus(QuestProgress.Status.COMPLETED);
        diamondArmor.setCompletionCount(1);
        diamondArmor.setCompletionDayTime(diamondArmorCompletedAt);

        // 96,000 ticks are four full Minecraft days
        overworld.m_8615_(diamondArmorCompletedAt + 95999L);
        // One tick before the boundary the dagger must not start, and at the boundary it must.
        // This shows the delay is inclusive at exactly 96,000 ticks.
        helper.m_246336_(!RpgQuestDelayedActivationService.refresh(rogue).started(daggerQuest),
                "Rogue Netherite Dagger arrived before four full Minecraft days");
        overworld.m_8615_(diamondArmorCompletedAt + 96000L);
        helper.m_246336_(RpgQuestDelayedActivationService.refresh(rogue).started(daggerQuest),
                "Rogue Netherite Dagger did not arrive at the four-day boundary");

        rogue.m_150109_().m_36054_(new ItemStack(Items.f_42418_));
        rogue.m_150109_().m_36054_(new ItemStack(Items.f_42692_, 15));
        rogue.m_150109_().m_36054_(new ItemStack(Items.f_42792_));
        helper.m_246336_(RpgQuestCollectionService.refresh(rogue).satisfiedQuests().contains(daggerQuest),
                "The authored Netherite/Quartz/Debris Dagger collection was not satisfied");
        var daggerCompletion = RpgQuestCompletionService.completeAutomatic(rogue, daggerQuest);
        helper.m_246336_(daggerCompletion.completed() && daggerCompletion.recipesGranted() == 1,
                "Rogue Netherite Dagger did not complete with its recipe reward");
        // Experience was zeroed before the campaign, so these totals are absolute. Dagger =
        // 19,000, sword = 43,000 - 19,000 = 24,000, and armor = 69,500 - 43,000 = 26,500.
        helper.m_246336_(data.experience() == 19_000L, "Rogue Netherite Dagger did not award exactly 19,000 XP");
        // Collection quests only check the inventory, so every material stocked above must still
        // be there in the same amounts.
        helper.m_246336_(rogue.m_150109_().m_18947_(Items.f_42418_) == 1
                        && rogue.m_150109_().m_18947_(Items.f_42692_) == 15
                        && rogue.m_150109_().m_18947_(Items.f_42792_) == 1,
                "Rogue Netherite Dagger consumed its non-consuming collection materials");
        var daggerRecipeId = id("rogue_netherite_dagger");
        helper.m_246336_(rogue.m_8952_().m_12711_(daggerRecipeId),
                "Rogue Netherite Dagger did not unlock its recipe");
        var loadedDaggerRecipe = helper.m_177100_().m_7465_().m_44043_(daggerRecipeId).orElseThrow();
        helper.m_246336_(loadedDaggerRecipe instanceof CountedShapedRecipe,
                "Rogue Netherite Dagger did not use the exact-position serializer");
        var countedDagger = (CountedShapedRecipe) loadedDaggerRecipe;
        // Slots run row by row, slot = row * 3 + column. So 2, 4, 5, 6 and 7 fill the top-right
        // cell, the right two cells of the middle row and the left two of the bottom row. All
        // other cells stay empty.
        var daggerCrafting = new TransientCraftingContainer(emptyCraftingMenu(), 3, 3);
        daggerCrafting.m_6836_(2, new ItemStack(Items.f_42418_));
        daggerCrafting.m_6836_(4, new ItemStack(Items.f_42417_));
        daggerCrafting.m_6836_(5, new ItemStack(Items.f_42418_));
        daggerCrafting.m_6836_(6, new ItemStack(Items.f_42417_));
        daggerCrafting.m_6836_(7, new ItemStack(Items.f_42417_));
        // The exact layout must match and yield a stack of two, not one.
        helper.m_246336_(countedDagger.m_5818_(daggerCrafting, helper.m_177100_())
                        && countedDagger.m_5874_(daggerCrafting, helper.m_177100_().m_9598_()).m_41613_() == 2,
                "Rogue Netherite Dagger did not craft the approved pair from the exact layout");

        data.setLevel(32);
        // The sword delay counts from the dagger's stored completion time, not from the time set
        // above.
        long daggerCompletedAt = data.quest(daggerQuest).orElseThrow().completionDayTime();
        // 48,000 ticks are two full Minecraft days
        overworld.m_8615_(daggerCompletedAt + 47999L);
        // 47,999 is one tick short of the two-day delay, and 48,000 is the first tick it may
        // start.
        helper.m_246336_(!RpgQuestDelayedActivationService.refresh(rogue).started(swordQuest),
                "Rogue Netherite Sword arrived before two full Minecraft days");
        overworld.m_8615_(daggerCompletedAt + 48000L);
        helper.m_246336_(RpgQuestDelayedActivationService.refresh(rogue).started(swordQuest),
                "Rogue Netherite Sword did not arrive at the two-day boundary");
        // Ten of each of the three entity types. The hunt must complete on its own from kill
        // records, and only once.
        for (int count = 0; count < 10; count++) {
            RpgQuestKillService.record(rogue, Objects.requireNonNull(EntityType.f_20562_.m_20615_(helper.m_177100_())));
            RpgQuestKillService.record(rogue, Objects.requireNonNull(EntityType.f_20512_.m_20615_(helper.m_177100_())));
            RpgQuestKillService.record(rogue, Objects.requireNonNull(EntityType.f_20497_.m_20615_(helper.m_177100_())));
        }
        var sword = data.quest(swordQuest).orElseThrow();
        helper.m_246336_(sword.status() == QuestProgress.Status.COMPLETED && sword.completionCount() == 1,
                "The Drowned/Piglin Brute/Wither Skeleton hunt did not complete exactly once");
        helper.m_246336_(data.experience() == 43_000L,
                "Netherite Dagger and Sword did not award exactly 43,000 total XP");
        // The sword reward is a finished item in the inventory as well as a recipe.
        helper.m_246336_(rogue.m_150109_().m_18947_(ModItems.ROGUE_NETHERITE_SWORD.get()) == 1,
                "Rogue Netherite Sword did not deliver exactly one finished Sword");
        var swordRecipeId = id("rogue_netherite_sword");
        helper.m_246336_(rogue.m_8952_().m_12711_(swordRecipeId),
                "Rogue Netherite Sword did not unlock its recipe");
        assertExactCountedRecipe(helper, swordRecipeId, Map.of(
                1, Items.f_42418_,
                4, Items.f_42418_,
                7, Items.f_42417_
        ));

        data.setLevel(36);
        long swordCompletedAt = sword.completionDayTime();
        overworld.m_8615_(swordCompletedAt + 47999L);
        helper.m_246336_(!RpgQuestDelayedActivationService.refresh(rogue).started(armorQuest),
                "Rogue Netherite Armor arrived before two full Minecraft days");
        overworld.m_8615_(swordCompletedAt + 48000L);
        helper.m_246336_(RpgQuestDelayedActivationService.refresh(rogue).started(armorQuest),
                "Rogue Netherite Armor did not arrive at the two-day boundary");
        // The inventory is cleared so the dagger materials and the delivered sword cannot count
        // toward the armor collection, and the counts checked below are exact.
        rogue.m_150109_().m_6211_();
        rogue.m_150109_().m_36054_(new ItemStack(Items.f_42792_, 4));
        rogue.m_150109_().m_36054_(new ItemStack(Items.f_42588_, 30));
        rogue.m_150109_().m_36054_(new ItemStack(Items.f_42415_, 5));
        helper.m_246336_(RpgQuestCollectionService.refresh(rogue).satisfiedQuests().contains(armorQuest),
                "The authored Debris/Nether Wart/Diamond armor collection was not satisfied");
        var armorCompletion = RpgQuestCompletionService.completeAutomatic(rogue, armorQuest);
        helper.m_246336_(armorCompletion.completed() && armorCompletion.recipesGranted() == 4,
                "Rogue Netherite Armor did not complete with all four smithing recipes");
        helper.m_246336_(data.experience() == 69_500L,
                "The complete Netherite tier did not award exactly 69,500 total XP");
        // Same non-consuming check for the armor materials, with counts 4, 30 and 5.
        helper.m_246336_(rogue.m_150109_().m_18947_(Items.f_42792_) == 4
                        && rogue.m_150109_().m_18947_(Items.f_42588_) == 30
                        && rogue.m_150109_().m_18947_(Items.f_42415_) == 5,
                "Rogue Netherite Armor consumed its non-consuming collection materials");

        Map<ResourceLocation, Item> smithingRecipes = Map.of(
                id("rogue_netherite_hood_smithing"), ModItems.ROGUE_NETHERITE_HOOD.get(),
                id("rogue_netherite_chestpiece_smithing"), ModItems.ROGUE_NETHERITE_CHESTPIECE.get(),
                id("rogue_netherite_leggings_smithing"), ModItems.ROGUE_NETHERITE_LEGGINGS.get(),
                id("rogue_netherite_boots_smithing"), ModItems.ROGUE_NETHERITE_BOOTS.get());
        smithingRecipes.forEach((recipeId, expectedResult) -> {
            helper.m_246336_(rogue.m_8952_().m_12711_(recipeId),
                    "Rogue Netherite Armor did not unlock " + recipeId);
            var recipe = helper.m_177100_().m_7465_().m_44043_(recipeId).orElseThrow();
            helper.m_246336_(recipe.m_8043_(helper.m_177100_().m_9598_()).m_150930_(expectedResult),
                    "Rogue Netherite smithing recipe returned the wrong item: " + recipeId);
        });
        // After the last stage, refreshing delayed activation must start nothing.
        helper.m_246336_(RpgQuestDelayedActivationService.refresh(rogue).startedDefinitions().isEmpty(),
                "A nonexistent successor started after the Rogue Netherite Armor finale");
        helper.m_177412_();
    }

    /**
     * A bare menu with a null type and id 0, needed only because the crafting container takes one.
     * Both abstract methods are stubbed: one returns an empty stack and the other always returns
     * true.
     */
    private static AbstractContainerMenu emptyCraftingMenu() {
        return new AbstractContainerMenu(null, 0) {
            @Override
            public ItemStack m_7648_(
                    Player player,
                    int slot) {
                return ItemStack.f_41583_;
            }

            @Override
            public boolean m_6875_(Player player) {
                return true;
            }
        };
    }

    /**
     * Places one of each item at its slot in a 3x3 grid and requires a match. It then fills the
     * first slot missing from the map with an unrelated item and requires the match to fail, so
     * blank cells count as part of the pattern. The map must leave at least one of the nine slots
     * free, or the blank search throws.
     */
    private static void assertExactCountedRecipe(GameTestHelper helper, ResourceLocation recipeId,
                                                 Map<Integer, Item> ingredients) {
        var loaded = helper.m_177100_().m_7465_().m_44043_(recipeId).orElseThrow();
        helper.m_246336_(loaded instanceof CountedShapedRecipe,
                recipeId + " did not use the exact-position recipe serializer");
        var recipe = (CountedShapedRecipe) loaded;
        var crafting = new TransientCraftingContainer(emptyCraftingMenu(), 3, 3);
        ingredients.forEach((slot, item) -> crafting.m_6836_(slot, new ItemStack(item)));
        helper.m_246336_(recipe.m_5818_(crafting, helper.m_177100_()),
                "The authored layout did not match " + recipeId);
        // For the sword layout {1, 4, 7} the first free slot is 0.
        int blank = IntStream.range(0, 9).filter(slot -> !ingredients.containsKey(slot))
                .findFirst().orElseThrow();
        crafting.m_6836_(blank, new ItemStack(Items.f_42329_));
        helper.m_246336_(!recipe.m_5818_(crafting, helper.m_177100_()),
                "An occupied authored-blank cell matched " + recipeId);
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void thargusStartsIronSpearCommissionExactlyOnce(GameTestHelper helper) {
        var ironSpear = id("marshal/iron_spear");
        var player = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("3b99085d-d4c8-4f0b-a890-6bdb246012e7"), "MarshalThargus")
        );
        var data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow(() -> new AssertionError("Persistent RPG capability was not attached"));
        data.setClassId(MARSHAL_ID);
        // The fixed profile can give back the same fake player across runs, so stale Iron Spear
        // state is removed first.
        data.removeQuest(ironSpear);

        // Two calls in a row. The second must report ALREADY_ACTIVE and leave a single quest
        // entry, not a duplicate.
        var first = RpgQuestActivationService.startFromNpc(player, ironSpear, id("thargus"));
        var repeated = RpgQuestActivationService.startFromNpc(player, ironSpear, id("thargus"));

        helper.m_246336_(first.started(), "Thargus did not start the Iron Spear commission");
        helper.m_246336_(repeated.result().status() == RpgQuestActivationPolicy.ActivationStatus.ALREADY_ACTIVE,
                "A repeat interaction did not resolve to the existing active commission");
        helper.m_246336_(data.quests().size() == 1, "A repeat interaction duplicated quest state");
        helper.m_246336_(data.quest(ironSpear).orElseThrow().status() == QuestProgress.Status.ACTIVE,
                "The accepted commission was not stored as active");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void legacyMarshalCompleteCommandRunsTheRealQuestTransaction(GameTestHelper helper) {
        var ironSpear = id("marshal/iron_spear");
        var player = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("8fe74d93-4cda-4ea6-af7e-b47818314ce4"), "MarshalCommand")
        );
        var data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        data.setClassId(MARSHAL_ID);
        // Every registered quest is removed, so the command can only act on the commission started
        // below.
        RpgDefinitionRegistry.instance().quests().keySet().forEach(data::removeQuest);

        helper.m_246336_(RpgQuestActivationService.startFromNpc(player, ironSpear, id("thargus")).started(),
                "Could not start the command test commission");
        // The commission starts with no objective progress, so any completion must come from the
        // command and not from satisfied objectives.
        helper.m_246336_(data.quest(ironSpear).orElseThrow().objectiveProgress().isEmpty(),
                "The command test unexpectedly began with satisfied objectives");

        // Runs as the player with permission level 4. The return value is 1 on success.
        int first = helper.m_177100_().m_7654_().m_129892_().m_230957_(
                player.m_20203_().m_81325_(4), "marshal complete");
        helper.m_246336_(first == 1, "/marshal complete did not report success");
        var completed = data.quest(ironSpear).orElseThrow();
        helper.m_246336_(completed.status() == QuestProgress.Status.COMPLETED
                        && completed.completionCount() == 1
                        && completed.completionSource() == QuestProgress.CompletionSource.DEVELOPMENT_COMMAND,
                "/marshal complete did not persist exactly one real completion");
        helper.m_246336_(data.experience() == 1_000L,
                "/marshal complete did not award the commission's real class XP");

        // A second run must return 0 and leave experience at 1,000, so the reward is granted once
        // per completion.
        int repeated = helper.m_177100_().m_7654_().m_129892_().m_230957_(
                player.m_20203_().m_81325_(4), "marshal complete");
        helper.m_246336_(repeated == 0 && data.experience() == 1_000L,
                "Repeating /marshal complete duplicated its reward transaction");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void marshalPlaytestCommandReportsWithoutMutatingProgression(GameTestHelper helper) {
        var ironSpear = id("marshal/iron_spear");
        var player = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("ebfd7ef0-54af-4c8c-a4db-89348cc52a34"), "MarshalPlaytest")
        );
        var data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        data.setClassId(id("marshal"));
        data.setLevel(12);
        data.setExperience(7_500L);
        var progress = data.getOrCreateQuest(ironSpear).orElseThrow();
        // Recorded progress of 12 on the "iron" objective, checked unchanged after the command.
        progress.setObjectiveProgress(RpgQuestObjectiveIds.progressId(ironSpear, "iron"), 12L);

        int result = helper.m_177100_().m_7654_().m_129892_().m_230957_(
                player.m_20203_().m_81325_(4), "marshal playtest");

        helper.m_246336_(result == 1, "/marshal playtest did not report success");
        // Level, experience and quest progress must all read back as they were set.
        helper.m_246336_(data.level() == 12 && data.experience() == 7_500L,
                "/marshal playtest mutated player progression");
        helper.m_246336_(progress.status() == QuestProgress.Status.ACTIVE
                        && progress.objectiveProgress().getOrDefault(RpgQuestObjectiveIds.progressId(ironSpear, "iron"), 0L) == 12L,
                "/marshal playtest mutated quest progress");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void freshThargusInteractionHandlesNoActiveQuestWithoutNullCapabilityMapping(GameTestHelper helper) {
        var ironSpear = id("marshal/iron_spear");
        var player = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("67089d94-4b55-4fa5-85ed-f28179796187"), "FreshThargus")
        );
        var data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve()
                .orElseThrow(() -> new AssertionError("Persistent RPG capability was not attached"));
        data.setClassId(MARSHAL_ID);
        // With no quest state at all, the interaction goes down the path where no quest is active.
        // That path must still start Iron Spear.
        RpgDefinitionRegistry.instance().quests().keySet().forEach(data::removeQuest);

        ThargusInteractionService.interact(player, -1, true);

        helper.m_246336_(data.quest(ironSpear)
                        .map(progress -> progress.status() == QuestProgress.Status.ACTIVE)
                        .orElse(false),
                "A fresh Thargus interaction did not start Iron Spear after the no-active-quest path");
        helper.m_177412_();
    }
}
