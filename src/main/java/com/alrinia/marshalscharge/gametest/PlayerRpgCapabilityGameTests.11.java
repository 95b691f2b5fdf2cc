package com.alrinia.marshalscharge.gametest;

import com.alrinia.marshalscharge.content.item.ModItems;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.QuestProgress;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestCollectionPolicy;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestCollectionService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestCompletionPolicy;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestCompletionService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestDelayedActivationService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestItemRewards;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestKillService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestObjectiveIds;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestRecipeRewards;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.gametest.GameTestHolder;

/**
 * Game tests for the Marshal quest chain, run against the player's persistent RPG capability. Each
 * test marks the previous quest as completed, checks the delayed start to the exact tick, and
 * drives the quest's objectives. It then checks rewards, the single completion receipt that blocks
 * a second payout, and reward reconciliation.
 */
@GameTestHolder("marshals_charge")
public final class PlayerRpgCapabilityGameTests {

    /**
     * Shared class id for all three tests; requireNonNull fails class loading early instead of
     * letting a null id reach setClassId.
     */
    private static final ResourceLocation MARSHAL_ID = Objects.requireNonNull(
            ResourceLocation.m_214293_("marshals_charge", "marshal"));

    /**
     * Iron Longsword to Stride Armor: a two-day delay, collection objectives that do not consume
     * materials, 6,000 XP and four recipe unlocks.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void strideArmorWaitsTwoDaysAndUnlocksFourRecipes(GameTestHelper helper) {
        // Quest ids use a "marshal/" path, while recipe and item ids below use a flat "marshal_"
        // name; mixing them up makes the lookups fail.
        ResourceLocation ironLongsword = id("marshal/iron_longsword");
        ResourceLocation strideArmor = id("marshal/stride_armor");
        List<ResourceLocation> strideRecipes = List.of(
                id("marshal_stride_helmet"),
                id("marshal_stride_chestplate"),
                id("marshal_stride_leggings"),
                id("marshal_stride_boots"));
        // FakePlayerFactory can return a cached player for the same profile, so each test uses its
        // own UUID and resets the state it depends on below.
        FakePlayer player = FakePlayerFactory.get(helper.m_177100_(),
                new GameProfile(UUID.fromString("5721c624-d8e5-43b3-a5fb-cbdf575b82fb"), "MarshalStride"));
        // A missing capability fails the test immediately rather than producing misleading
        // assertion failures later.
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve()
                .orElseThrow(() -> new AssertionError("Persistent RPG capability was not attached"));
        data.setClassId(MARSHAL_ID);
        // Experience starts at zero so the exact XP checks measure only this quest's reward.
        data.setExperience(0L);
        data.setLevel(10);
        // Both quests are removed so state left on a cached fake player cannot pre-start or
        // pre-complete them.
        data.removeQuest(ironLongsword);
        data.removeQuest(strideArmor);
        // An empty inventory makes the material counts below exact.
        player.m_150109_().m_6211_();
        RecipeManager recipeManager = helper.m_177100_().m_7465_();
        List<Recipe<?>> recipes = new ArrayList<>();
        for (ResourceLocation recipeId : strideRecipes) {
            recipes.add(recipeManager.m_44043_(recipeId)
                    .orElseThrow(() -> new AssertionError("Stride recipe is not loaded: " + recipeId)));
        }
        // The Stride recipes are revoked up front, so the unlock check can only pass through the
        // quest reward.
        player.m_7279_(recipes);
        Recipe<?> prerequisiteRecipe = recipeManager.m_44043_(id("marshal_iron_longsword"))
                .orElseThrow(() -> new AssertionError("Iron Longsword recipe is not loaded"));
        // The prerequisite's recipe is granted to match its completed state, so reconciliation
        // later has nothing to restore except the four Stride recipes.
        player.m_7281_(List.of(prerequisiteRecipe));
        ServerLevel overworld = helper.m_177100_().m_7654_().m_129783_();
        // The completion stamp is clamped to zero so it is never negative; both boundary times are
        // offsets from it.
        long completedAt = Math.max(0L, overworld.m_46468_());
        // Seed the prerequisite as completed once at completedAt; the activation delay is measured
        // from this stamp.
        QuestProgress prerequisite = data.getOrCreateQuest(ironLongsword).orElseThrow();
        prerequisite.setStatus(QuestProgress.Status.COMPLETED);
        prerequisite.setCompletionCount(1);
        prerequisite.setCompletionDayTime(completedAt);

        // Two Minecraft days are 48,000 ticks; check one tick before and at the boundary.
        overworld.m_8615_(completedAt + 47999L);
        RpgQuestDelayedActivationService.RefreshResult early = RpgQuestDelayedActivationService.refresh(player);
        // Before the boundary, refresh must neither report a start nor create a quest entry.
        helper.m_246336_(!early.started(strideArmor) && data.quest(strideArmor).isEmpty(),
                "Stride Armor arrived before two full Minecraft days");

        // The delay is inclusive: at exactly completedAt + 48,000 the quest must start.
        overworld.m_8615_(completedAt + 48000L);
        RpgQuestDelayedActivationService.RefreshResult due = RpgQuestDelayedActivationService.refresh(player);
        helper.m_246336_(due.started(strideArmor),
                "Stride Armor did not arrive at the two-day boundary");

        // One below each threshold (59/24/14 against 60/25/15), so no objective is satisfied yet.
        player.m_150109_().m_36054_(new ItemStack(Items.f_42416_, 59));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42454_, 24));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42417_, 14));
        RpgQuestCollectionPolicy.RefreshResult incomplete = RpgQuestCollectionService.refresh(player);
        helper.m_246336_(!incomplete.satisfiedQuests().contains(strideArmor),
                "Stride Armor completed before every exact material threshold");

        // One more of each lands exactly on 60/25/15, so the thresholds count as met when they are
        // reached, not only when exceeded.
        player.m_150109_().m_36054_(new ItemStack(Items.f_42416_));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42454_));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42417_));
        RpgQuestCollectionPolicy.RefreshResult ready = RpgQuestCollectionService.refresh(player);
        helper.m_246336_(ready.satisfiedQuests().contains(strideArmor),
                "Stride Armor did not become ready at 60 iron, 25 leather, and 15 gold");

        RpgQuestCompletionService.CompletionOutcome completion =
                RpgQuestCompletionService.completeAutomatic(player, strideArmor);
        // XP started at zero, so this value is the whole reward and the baseline for the
        // no-duplication checks.
        long experienceAfterCompletion = data.experience();
        QuestProgress progress = data.quest(strideArmor).orElseThrow();
        helper.m_246336_(completion.completed() && completion.recipesGranted() == 4,
                "Stride Armor did not complete with all four recipe rewards");
        helper.m_246336_(experienceAfterCompletion == 6_000L,
                "Stride Armor did not award exactly 6,000 RPG XP");
        helper.m_246336_(progress.completionCount() == 1
                        && progress.status() == QuestProgress.Status.COMPLETED,
                "Stride Armor did not persist exactly one completion receipt");
        // Counts must still be exactly 60/25/15 after completion because these objectives only
        // check the inventory.
        helper.m_246336_(player.m_150109_().m_18947_(Items.f_42416_) == 60
                        && player.m_150109_().m_18947_(Items.f_42454_) == 25
                        && player.m_150109_().m_18947_(Items.f_42417_) == 15,
                "Stride Armor consumed materials from its non-consuming objectives");
        helper.m_246336_(strideRecipes.stream().allMatch(player.m_8952_()::m_12711_),
                "Stride Armor did not unlock every armor recipe");

        // A second completion must be refused with ALREADY_COMPLETED and award nothing.
        RpgQuestCompletionService.CompletionOutcome repeated =
                RpgQuestCompletionService.completeAutomatic(player, strideArmor);
        helper.m_246336_(repeated.status()
                        == RpgQuestCompletionPolicy.CompletionStatus.ALREADY_COMPLETED
                        && data.experience() == experienceAfterCompletion,
                "A repeated Stride completion duplicated XP or bypassed its receipt");

        // Revoke the rewarded recipes so reconciliation has to restore them.
        player.m_7279_(recipes);
        // reconcile returns how many recipes it restored. Four means every revoked unlock came
        // back, and unchanged XP shows it grants recipes only.
        int repaired = RpgQuestRecipeRewards.reconcile(player);
        helper.m_246336_(repaired == 4
                        && strideRecipes.stream().allMatch(player.m_8952_()::m_12711_),
                "Stride recipe reconciliation did not restore all four unlocks");
        helper.m_246336_(data.experience() == experienceAfterCompletion,
                "Stride recipe reconciliation duplicated RPG XP");

        helper.m_177412_();
    }

    /**
     * Stride Armor to Diamond Polearm: a four-day delay, five of each material without consuming
     * them, 8,000 XP and one recipe.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void diamondPolearmWaitsFourDaysAndPreservesMaterials(GameTestHelper helper) {
        ResourceLocation strideArmor = id("marshal/stride_armor");
        ResourceLocation diamondPolearm = id("marshal/diamond_polearm");
        ResourceLocation polearmRecipeId = id("marshal_diamond_polearm");
        FakePlayer player = FakePlayerFactory.get(helper.m_177100_(),
                new GameProfile(UUID.fromString("f69c813f-9ee3-481e-b741-d1db82856b50"), "MarshalDiamond"));
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve()
                .orElseThrow(() -> new AssertionError("Persistent RPG capability was not attached"));
        data.setClassId(MARSHAL_ID);
        data.setExperience(0L);
        data.setLevel(15);
        data.removeQuest(strideArmor);
        data.removeQuest(diamondPolearm);
        player.m_150109_().m_6211_();
        RecipeManager recipeManager = helper.m_177100_().m_7465_();
        Recipe<?> polearmRecipe = recipeManager.m_44043_(polearmRecipeId)
                .orElseThrow(() -> new AssertionError("Diamond Polearm recipe is not loaded"));
        player.m_7279_(List.of(polearmRecipe));
        List<ResourceLocation> strideRecipeIds = List.of(
                id("marshal_stride_helmet"),
                id("marshal_stride_chestplate"),
                id("marshal_stride_leggings"),
                id("marshal_stride_boots"));
        // The prerequisite's four recipes are granted, so the later reconcile count of 1 covers
        // only the polearm.
        player.m_7281_(RpgQuestRecipeRewards.resolve(player, strideRecipeIds).orElseThrow());
        ServerLevel overworld = helper.m_177100_().m_7654_().m_129783_();
        long completedAt = Math.max(0L, overworld.m_46468_());
        QuestProgress prerequisite = data.getOrCreateQuest(strideArmor).orElseThrow();
        prerequisite.setStatus(QuestProgress.Status.COMPLETED);
        prerequisite.setCompletionCount(1);
        prerequisite.setCompletionDayTime(completedAt);

        // Four Minecraft days are 96,000 ticks; check one tick before and at the boundary.
        overworld.m_8615_(completedAt + 95999L);
        RpgQuestDelayedActivationService.RefreshResult early = RpgQuestDelayedActivationService.refresh(player);
        helper.m_246336_(!early.started(diamondPolearm) && data.quest(diamondPolearm).isEmpty(),
                "Diamond Polearm arrived before four full Minecraft days");

        overworld.m_8615_(completedAt + 96000L);
        RpgQuestDelayedActivationService.RefreshResult due = RpgQuestDelayedActivationService.refresh(player);
        helper.m_246336_(due.started(diamondPolearm),
                "Diamond Polearm did not arrive at the four-day boundary");

        // Four of each material, one below the five-item threshold.
        player.m_150109_().m_36054_(new ItemStack(Items.f_42415_, 4));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42451_, 4));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42417_, 4));
        RpgQuestCollectionPolicy.RefreshResult incomplete = RpgQuestCollectionService.refresh(player);
        helper.m_246336_(!incomplete.satisfiedQuests().contains(diamondPolearm),
                "Diamond Polearm completed below an exact five-item threshold");

        player.m_150109_().m_36054_(new ItemStack(Items.f_42415_));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42451_));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42417_));
        RpgQuestCollectionPolicy.RefreshResult ready = RpgQuestCollectionService.refresh(player);
        helper.m_246336_(ready.satisfiedQuests().contains(diamondPolearm),
                "Diamond Polearm did not become ready at five of each material");

        RpgQuestCompletionService.CompletionOutcome completion =
                RpgQuestCompletionService.completeAutomatic(player, diamondPolearm);
        long experienceAfterCompletion = data.experience();
        QuestProgress progress = data.quest(diamondPolearm).orElseThrow();
        helper.m_246336_(completion.completed() && completion.recipesGranted() == 1,
                "Diamond Polearm did not complete with its recipe reward");
        helper.m_246336_(experienceAfterCompletion == 8_000L,
                "Diamond Polearm did not award exactly 8,000 RPG XP");
        helper.m_246336_(progress.completionCount() == 1
                        && progress.status() == QuestProgress.Status.COMPLETED,
                "Diamond Polearm did not persist exactly one completion receipt");
        helper.m_246336_(player.m_150109_().m_18947_(Items.f_42415_) == 5
                        && player.m_150109_().m_18947_(Items.f_42451_) == 5
                        && player.m_150109_().m_18947_(Items.f_42417_) == 5,
                "Diamond Polearm consumed its historical non-consuming materials");
        helper.m_246336_(player.m_8952_().m_12711_(polearmRecipeId),
                "Diamond Polearm did not unlock its recipe");

        RpgQuestCompletionService.CompletionOutcome repeated =
                RpgQuestCompletionService.completeAutomatic(player, diamondPolearm);
        helper.m_246336_(repeated.status()
                        == RpgQuestCompletionPolicy.CompletionStatus.ALREADY_COMPLETED
                        && data.experience() == experienceAfterCompletion,
                "A repeated Diamond Polearm completion duplicated XP or bypassed its receipt");

        // Revoke the rewarded recipe so reconciliation has to restore it.
        player.m_7279_(List.of(polearmRecipe));
        int repaired = RpgQuestRecipeRewards.reconcile(player);
        helper.m_246336_(repaired == 1 && player.m_8952_().m_12711_(polearmRecipeId),
                "Diamond Polearm recipe reconciliation did not restore its unlock");
        helper.m_246336_(data.experience() == experienceAfterCompletion,
                "Diamond Polearm recipe reconciliation duplicated RPG XP");

        helper.m_177412_();
    }

    /**
     * Diamond Polearm to Diamond Longsword: a two-day delay and three kill objectives capped at 10
     * each. The quest completes on the last kill, and its sword reward must wait while the
     * inventory is full.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void diamondLongswordTracksThreeKillsAndDefersIntoAFullPack(GameTestHelper helper) {
        ResourceLocation diamondPolearm = id("marshal/diamond_polearm");
        ResourceLocation diamondLongsword = id("marshal/diamond_longsword");
        ResourceLocation diamondLongswordItem = id("marshal_diamond_longsword");
        FakePlayer player = FakePlayerFactory.get(helper.m_177100_(),
                new GameProfile(UUID.fromString("68bb6e70-32a1-4a77-abf5-cff9621d8e1d"), "MarshalDiamondSword"));
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve()
                .orElseThrow(() -> new AssertionError("Persistent RPG capability was not attached"));
        data.setClassId(MARSHAL_ID);
        data.setExperience(0L);
        data.setLevel(20);
        data.removeQuest(diamondPolearm);
        data.removeQuest(diamondLongsword);
        player.m_150109_().m_6211_();
        RecipeManager recipeManager = helper.m_177100_().m_7465_();
        Recipe<?> longswordRecipe = recipeManager.m_44043_(diamondLongswordItem)
                .orElseThrow(() -> new AssertionError("Diamond Longsword recipe is not loaded"));
        player.m_7279_(List.of(longswordRecipe));
        Recipe<?> prerequisiteRecipe = recipeManager.m_44043_(id("marshal_diamond_polearm"))
                .orElseThrow(() -> new AssertionError("Diamond Polearm recipe is not loaded"));
        player.m_7281_(List.of(prerequisiteRecipe));
        ServerLevel overworld = helper.m_177100_().m_7654_().m_129783_();
        long completedAt = Math.max(0L, overworld.m_46468_());
        QuestProgress prerequisite = data.getOrCreateQuest(diamondPolearm).orElseThrow();
        prerequisite.setStatus(QuestProgress.Status.COMPLETED);
        prerequisite.setCompletionCount(1);
        prerequisite.setCompletionDayTime(completedAt);

        overworld.m_8615_(completedAt + 47999L);
        RpgQuestDelayedActivationService.RefreshResult early = RpgQuestDelayedActivationService.refresh(player);
        helper.m_246336_(!early.started(diamondLongsword) && data.quest(diamondLongsword).isEmpty(),
                "Diamond Longsword arrived before two full Minecraft days");

        overworld.m_8615_(completedAt + 48000L);
        RpgQuestDelayedActivationService.RefreshResult due = RpgQuestDelayedActivationService.refresh(player);
        helper.m_246336_(due.started(diamondLongsword),
                "Diamond Longsword did not arrive at the two-day boundary");

        // Fill every main inventory slot so the item reward cannot be delivered yet.
        for (int slot = 0; slot < player.m_150109_().f_35974_.size(); slot++) {
            // Stacks of 64 leave no slot that can accept the sword, while XP and the recipe can
            // still be awarded.
            player.m_150109_().f_35974_.set(slot, new ItemStack(Blocks.f_50652_, 64));
        }
        // The same death is posted twice; it must count only once.
        Pillager firstPillager = Objects.requireNonNull(EntityType.f_20513_.m_20615_(helper.m_177100_()));
        // This kill goes through the real death event handler; every other kill calls the service
        // directly.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(firstPillager,
                firstPillager.m_269291_().m_269075_(player)));
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(firstPillager,
                firstPillager.m_269291_().m_269075_(player)));
        // Starts at 1 because the event above supplies the first pillager, which makes ten in all.
        for (int count = 1; count < 10; count++) {
            RpgQuestKillService.record(player, Objects.requireNonNull(EntityType.f_20513_.m_20615_(helper.m_177100_())));
        }
        for (int count = 0; count < 10; count++) {
            RpgQuestKillService.record(player, Objects.requireNonNull(EntityType.f_20558_.m_20615_(helper.m_177100_())));
        }
        for (int count = 0; count < 10; count++) {
            RpgQuestKillService.record(player, Objects.requireNonNull(EntityType.f_20509_.m_20615_(helper.m_177100_())));
        }

        // No completeAutomatic call is made here, so a COMPLETED status shows the last recorded
        // kill finished the quest itself.
        QuestProgress progress = data.quest(diamondLongsword).orElseThrow();
        helper.m_246336_(progress.objectiveProgress().getOrDefault(
                        RpgQuestObjectiveIds.progressId(diamondLongsword, "pillagers"), 0L) == 10L,
                "Pillager kills were missing, duplicated, or exceeded their cap");
        helper.m_246336_(progress.objectiveProgress().getOrDefault(
                        RpgQuestObjectiveIds.progressId(diamondLongsword, "creepers"), 0L) == 10L,
                "Creeper kills did not reach their exact cap");
        helper.m_246336_(progress.objectiveProgress().getOrDefault(
                        RpgQuestObjectiveIds.progressId(diamondLongsword, "phantoms"), 0L) == 10L,
                "Phantom kills did not reach their exact cap");
        helper.m_246336_(progress.status() == QuestProgress.Status.COMPLETED
                        && progress.completionCount() == 1,
                "Diamond Longsword did not persist exactly one completion");
        // Starting from zero XP, 12,000 is exactly one reward with nothing added by the duplicate
        // event.
        helper.m_246336_(data.experience() == 12_000L,
                "Diamond Longsword did not award exactly 12,000 RPG XP");
        helper.m_246336_(player.m_8952_().m_12711_(diamondLongswordItem),
                "Diamond Longsword did not unlock its recipe");
        helper.m_246336_(player.m_150109_().m_18947_(ModItems.MARSHAL_DIAMOND_LONGSWORD.get()) == 0,
                "Diamond Longsword bypassed the full-inventory delivery guard");
        // The delivery receipt must be absent while the sword is undelivered, so reconciliation
        // will still try to deliver it.
        helper.m_246336_(!progress.deliveredItemRewards().contains(diamondLongswordItem),
                "Diamond Longsword recorded delivery before entering the inventory");

        long experienceAfterCompletion = data.experience();
        RpgQuestCompletionService.CompletionOutcome repeated =
                RpgQuestCompletionService.completeAutomatic(player, diamondLongsword);
        helper.m_246336_(repeated.status()
                        == RpgQuestCompletionPolicy.CompletionStatus.ALREADY_COMPLETED
                        && data.experience() == experienceAfterCompletion,
                "A repeated Diamond Longsword completion duplicated RPG XP");

        // Free one slot so the pending reward can be delivered.
        player.m_150109_().f_35974_.set(0, ItemStack.f_41583_);
        // With one slot free, reconcile must deliver the single pending item and leave nothing
        // pending.
        RpgQuestItemRewards.DeliveryResult delivered = RpgQuestItemRewards.reconcile(player);
        helper.m_246336_(delivered.itemsGranted() == 1 && delivered.itemsPending() == 0,
                "The pending Diamond Longsword was not delivered when space opened");
        helper.m_246336_(player.m_150109_().m_18947_(ModItems.MARSHAL_DIAMOND_LONGSWORD.get()) == 1
                        && progress.deliveredItemRewards().contains(diamondLongswordItem),
                "Diamond Longsword delivery or its durable receipt was missing");
        // A second reconcile must be a no-op: the delivery receipt prevents a second sword, and XP
        // is untouched.
        RpgQuestItemRewards.reconcile(player);
        helper.m_246336_(player.m_150109_().m_18947_(ModItems.MARSHAL_DIAMOND_LONGSWORD.get()) == 1
                        && data.experience() == experienceAfterCompletion,
                "Diamond Longsword reconciliation duplicated the weapon or XP");
        helper.m_177412_();
    }

}
