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
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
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
 * Game tests for the Marshal quest chain: delayed activation after a prerequisite, material and
 * kill objectives, XP and recipe rewards, item delivery, and the per-quest receipts that keep
 * repeats and reconciliation from granting rewards twice.
 */
@GameTestHolder("marshals_charge")
public final class PlayerRpgCapabilityGameTests {
    private static final ResourceLocation MARSHAL_ID = Objects.requireNonNull(
            ResourceLocation.m_214293_("marshals_charge", "marshal")
    );

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void orderArmorWaitsTwoDaysAndUnlocksItsOwnFourRecipes(GameTestHelper helper) {
        ResourceLocation diamondLongsword = id("marshal/diamond_longsword");
        ResourceLocation orderArmor = id("marshal/order_armor");
        List<ResourceLocation> orderRecipes = List.of(
                id("marshal_order_helmet"),
                id("marshal_order_chestplate"),
                id("marshal_order_leggings"),
                id("marshal_order_boots")
        );
        // Fake players are cached per profile, so each test uses its own UUID and resets the RPG
        // data below. Leftover quests or XP from an earlier run would break the exact checks.
        FakePlayer player = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("2c7a4253-d736-402b-a913-8290ff6c3c17"), "MarshalOrder")
        );
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow(() -> new AssertionError("Persistent RPG capability was not attached"));
        data.setClassId(MARSHAL_ID);
        // XP starts at zero so the value read after completion is the quest reward alone.
        data.setExperience(0);
        data.setLevel(24);
        data.removeQuest(diamondLongsword);
        data.removeQuest(orderArmor);
        // The inventory is emptied so the material counts below are exactly what this test adds.
        player.m_150109_().m_6211_();

        List<Recipe<?>> recipes = new ArrayList<>();
        RecipeManager recipeManager = helper.m_177100_().m_7465_();
        for (ResourceLocation recipeId : orderRecipes) {
            recipes.add(recipeManager.m_44043_(recipeId)
                    .orElseThrow(() -> new AssertionError("Order recipe is not loaded: " + recipeId)));
        }
        // The four Order recipes start locked, so a grant count of four can only come from this
        // completion.
        player.m_7279_(recipes);

        Recipe<?> prerequisiteRecipe = recipeManager.m_44043_(id("marshal_diamond_longsword"))
                .orElseThrow(() -> new AssertionError("Diamond Longsword recipe is not loaded"));
        // The prerequisite's recipe is unlocked to match a player who really finished that quest.
        player.m_7281_(List.of(prerequisiteRecipe));

        ServerLevel overworld = helper.m_177100_().m_7654_().m_129783_();
        // Clamped at zero so the completion stamp and the offsets added to it are never negative.
        long completedAt = Math.max(0L, overworld.m_46468_());
        QuestProgress prerequisite = data.getOrCreateQuest(diamondLongsword).orElseThrow();
        prerequisite.setStatus(QuestProgress.Status.COMPLETED);
        prerequisite.setCompletionCount(1);
        prerequisite.setCompletionDayTime(completedAt);
        // The prerequisite's item reward is marked delivered, as a finished quest would leave it.
        // Item reconciliation in this test then has nothing else to hand out.
        prerequisite.markItemRewardDelivered(id("marshal_diamond_longsword"));

        // This is one tick short of two days: 47,999 of 48,000. The quest must not start yet.
        overworld.m_8615_(completedAt + 47_999L);
        RpgQuestDelayedActivationService.RefreshResult early = RpgQuestDelayedActivationService.refresh(player);
        helper.m_246336_(
                !early.started(orderArmor) && data.quest(orderArmor).isEmpty(),
                "Order Armor arrived before two full Minecraft days"
        );

        // At exactly 48,000 ticks the boundary is reached and activation is expected.
        overworld.m_8615_(completedAt + 48_000L);
        RpgQuestDelayedActivationService.RefreshResult due = RpgQuestDelayedActivationService.refresh(player);
        helper.m_246336_(due.started(orderArmor), "Order Armor did not arrive at the two-day boundary");

        // Each material is added one short of its threshold (19, 24, 14). Readiness must need
        // every threshold, not most of them.
        player.m_150109_().m_36054_(new ItemStack(Items.f_42415_, 19));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42451_, 24));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42417_, 14));
        RpgQuestCollectionPolicy.RefreshResult incomplete = RpgQuestCollectionService.refresh(player);
        helper.m_246336_(
                !incomplete.satisfiedQuests().contains(orderArmor),
                "Order Armor completed before every exact material threshold"
        );

        // One more of each gives exactly 20, 25 and 15, the smallest amounts that should satisfy
        // the quest.
        player.m_150109_().m_36054_(new ItemStack(Items.f_42415_));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42451_));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42417_));
        RpgQuestCollectionPolicy.RefreshResult ready = RpgQuestCollectionService.refresh(player);
        helper.m_246336_(
                ready.satisfiedQuests().contains(orderArmor),
                "Order Armor did not become ready at 20 diamonds, 25 redstone, and 15 gold"
        );

        RpgQuestCompletionService.CompletionOutcome completion =
                RpgQuestCompletionService.completeAutomatic(player, orderArmor);
        // XP is captured once here and used as the baseline for every later duplication check.
        long experienceAfterCompletion = data.experience();
        QuestProgress progress = data.quest(orderArmor).orElseThrow();
        helper.m_246336_(
                completion.completed() && completion.recipesGranted() == 4,
                "Order Armor did not complete with all four recipe rewards"
        );
        helper.m_246336_(
                experienceAfterCompletion == 16_000L,
                "Order Armor did not award exactly 16,000 RPG XP"
        );
        helper.m_246336_(
                progress.completionCount() == 1 && progress.status() == QuestProgress.Status.COMPLETED,
                "Order Armor did not persist exactly one completion receipt"
        );
        // All 20, 25 and 15 must still be in the inventory, because these objectives do not
        // consume materials.
        helper.m_246336_(
                player.m_150109_().m_18947_(Items.f_42415_) == 20
                        && player.m_150109_().m_18947_(Items.f_42451_) == 25
                        && player.m_150109_().m_18947_(Items.f_42417_) == 15,
                "Order Armor consumed materials from its non-consuming objectives"
        );
        helper.m_246336_(
                orderRecipes.stream().allMatch(player.m_8952_()::m_12711_),
                "Order Armor did not unlock every Order recipe"
        );

        // The stored completion must turn a second attempt into ALREADY_COMPLETED with no extra
        // XP.
        RpgQuestCompletionService.CompletionOutcome repeated =
                RpgQuestCompletionService.completeAutomatic(player, orderArmor);
        helper.m_246336_(
                repeated.status() == RpgQuestCompletionPolicy.CompletionStatus.ALREADY_COMPLETED
                        && data.experience() == experienceAfterCompletion,
                "A repeated Order completion duplicated XP or bypassed its receipt"
        );
        // The recipes are locked again to simulate lost unlocks. Reconciliation must restore all
        // four from the receipt without paying XP again.
        player.m_7279_(recipes);
        int repaired = RpgQuestRecipeRewards.reconcile(player);
        helper.m_246336_(
                repaired == 4 && orderRecipes.stream().allMatch(player.m_8952_()::m_12711_),
                "Order recipe reconciliation did not restore all four unlocks"
        );
        helper.m_246336_(
                data.experience() == experienceAfterCompletion,
                "Order recipe reconciliation duplicated RPG XP"
        );
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void netheriteHalberdWaitsFourDaysAndPreservesNetherMaterials(GameTestHelper helper) {
        ResourceLocation orderArmor = id("marshal/order_armor");
        ResourceLocation netheriteHalberd = id("marshal/netherite_halberd");
        ResourceLocation halberdRecipeId = id("marshal_netherite_halberd");
        FakePlayer player = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("f8fe5efe-9b1a-4d96-83f2-a25143542778"), "MarshalNether")
        );
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow(() -> new AssertionError("Persistent RPG capability was not attached"));
        data.setClassId(MARSHAL_ID);
        data.setExperience(0);
        data.setLevel(28);
        data.removeQuest(orderArmor);
        data.removeQuest(netheriteHalberd);
        player.m_150109_().m_6211_();

        RecipeManager recipeManager = helper.m_177100_().m_7465_();
        Recipe<?> halberdRecipe = recipeManager.m_44043_(halberdRecipeId)
                .orElseThrow(() -> new AssertionError("Netherite Halberd recipe is not loaded"));
        // The halberd recipe starts locked so the single grant is shown to come from this
        // completion.
        player.m_7279_(List.of(halberdRecipe));
        List<ResourceLocation> orderRecipeIds = List.of(
                id("marshal_order_helmet"),
                id("marshal_order_chestplate"),
                id("marshal_order_leggings"),
                id("marshal_order_boots")
        );
        // The Order recipes are unlocked to match a finished prerequisite. This fails outright if
        // any of the four cannot be resolved.
        player.m_7281_(RpgQuestRecipeRewards.resolve(player, orderRecipeIds).orElseThrow());

        ServerLevel overworld = helper.m_177100_().m_7654_().m_129783_();
        long completedAt = Math.max(0L, overworld.m_46468_());
        QuestProgress prerequisite = data.getOrCreateQuest(orderArmor).orElseThrow();
        prerequisite.setStatus(QuestProgress.Status.COMPLETED);
        prerequisite.setCompletionCount(1);
        prerequisite.setCompletionDayTime(completedAt);

        // One tick short of four days: 95,999 of 96,000.
        overworld.m_8615_(completedAt + 95_999L);
        RpgQuestDelayedActivationService.RefreshResult early = RpgQuestDelayedActivationService.refresh(player);
        helper.m_246336_(
                !early.started(netheriteHalberd) && data.quest(netheriteHalberd).isEmpty(),
                "Netherite Halberd arrived before four full Minecraft days"
        );

        overworld.m_8615_(completedAt + 96_000L);
        RpgQuestDelayedActivationService.RefreshResult due = RpgQuestDelayedActivationService.refresh(player);
        helper.m_246336_(
                due.started(netheriteHalberd),
                "Netherite Halberd did not arrive at the four-day boundary"
        );

        // One material is added one short (14 of 15) before the other two are present. A partial
        // inventory must not satisfy the quest.
        player.m_150109_().m_36054_(new ItemStack(Items.f_42692_, 14));
        RpgQuestCollectionPolicy.RefreshResult incomplete = RpgQuestCollectionService.refresh(player);
        helper.m_246336_(
                !incomplete.satisfiedQuests().contains(netheriteHalberd),
                "Netherite Halberd completed before every exact material threshold"
        );

        // With these, the totals become 1, 15 and 1, the exact amounts that should make the quest
        // ready.
        player.m_150109_().m_36054_(new ItemStack(Items.f_42418_));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42692_));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42792_));
        RpgQuestCollectionPolicy.RefreshResult ready = RpgQuestCollectionService.refresh(player);
        helper.m_246336_(
                ready.satisfiedQuests().contains(netheriteHalberd),
                "Netherite Halberd did not become ready at its exact Nether material totals"
        );

        RpgQuestCompletionService.CompletionOutcome completion =
                RpgQuestCompletionService.completeAutomatic(player, netheriteHalberd);
        long experienceAfterCompletion = data.experience();
        QuestProgress progress = data.quest(netheriteHalberd).orElseThrow();
        helper.m_246336_(
                completion.completed() && completion.recipesGranted() == 1,
                "Netherite Halberd did not complete with its recipe reward"
        );
        helper.m_246336_(
                experienceAfterCompletion == 19_000L,
                "Netherite Halberd did not award exactly 19,000 RPG XP"
        );
        helper.m_246336_(
                progress.completionCount() == 1 && progress.status() == QuestProgress.Status.COMPLETED,
                "Netherite Halberd did not persist exactly one completion receipt"
        );
        // The 1, 15 and 1 must remain, because the objectives are non-consuming.
        helper.m_246336_(
                player.m_150109_().m_18947_(Items.f_42418_) == 1
                        && player.m_150109_().m_18947_(Items.f_42692_) == 15
                        && player.m_150109_().m_18947_(Items.f_42792_) == 1,
                "Netherite Halberd consumed its historical non-consuming materials"
        );
        helper.m_246336_(
                player.m_8952_().m_12711_(halberdRecipeId),
                "Netherite Halberd did not unlock its owned recipe"
        );

        RpgQuestCompletionService.CompletionOutcome repeated =
                RpgQuestCompletionService.completeAutomatic(player, netheriteHalberd);
        helper.m_246336_(
                repeated.status() == RpgQuestCompletionPolicy.CompletionStatus.ALREADY_COMPLETED
                        && data.experience() == experienceAfterCompletion,
                "A repeated Netherite Halberd completion duplicated XP or bypassed its receipt"
        );
        // The lost unlock is simulated again. Reconciliation must restore one recipe with no XP.
        player.m_7279_(List.of(halberdRecipe));
        int repaired = RpgQuestRecipeRewards.reconcile(player);
        helper.m_246336_(
                repaired == 1 && player.m_8952_().m_12711_(halberdRecipeId),
                "Netherite Halberd recipe reconciliation did not restore its unlock"
        );
        helper.m_246336_(
                data.experience() == experienceAfterCompletion,
                "Netherite Halberd recipe reconciliation duplicated RPG XP"
        );
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void netheriteLongswordTracksNetherHuntAndDefersIntoAFullPack(GameTestHelper helper) {
        ResourceLocation netheriteHalberd = id("marshal/netherite_halberd");
        ResourceLocation netheriteLongsword = id("marshal/netherite_longsword");
        ResourceLocation longswordRecipeId = id("marshal_netherite_longsword_smithing");
        ResourceLocation longswordItemId = id("marshal_netherite_longsword");
        FakePlayer player = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("9ecde521-e87c-42f8-a068-3c14e27c9bd1"), "MarshalNetherSword")
        );
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow(() -> new AssertionError("Persistent RPG capability was not attached"));
        data.setClassId(MARSHAL_ID);
        data.setExperience(0);
        data.setLevel(32);
        data.removeQuest(netheriteHalberd);
        data.removeQuest(netheriteLongsword);
        player.m_150109_().m_6211_();

        RecipeManager recipeManager = helper.m_177100_().m_7465_();
        Recipe<?> longswordRecipe = recipeManager.m_44043_(longswordRecipeId)
                .orElseThrow(() -> new AssertionError("Netherite Longsword smithing recipe is not loaded"));
        // The smithing recipe starts locked so its unlock is shown to come from this completion.
        player.m_7279_(List.of(longswordRecipe));
        Recipe<?> prerequisiteRecipe = recipeManager.m_44043_(id("marshal_netherite_halberd"))
                .orElseThrow(() -> new AssertionError("Netherite Halberd recipe is not loaded"));
        player.m_7281_(List.of(prerequisiteRecipe));

        ServerLevel overworld = helper.m_177100_().m_7654_().m_129783_();
        long completedAt = Math.max(0L, overworld.m_46468_());
        QuestProgress prerequisite = data.getOrCreateQuest(netheriteHalberd).orElseThrow();
        prerequisite.setStatus(QuestProgress.Status.COMPLETED);
        prerequisite.setCompletionCount(1);
        prerequisite.setCompletionDayTime(completedAt);

        overworld.m_8615_(completedAt + 47_999L);
        RpgQuestDelayedActivationService.RefreshResult early = RpgQuestDelayedActivationService.refresh(player);
        helper.m_246336_(
                !early.started(netheriteLongsword) && data.quest(netheriteLongsword).isEmpty(),
                "Netherite Longsword arrived before two full Minecraft days"
        );

        overworld.m_8615_(completedAt + 48_000L);
        RpgQuestDelayedActivationService.RefreshResult due = RpgQuestDelayedActivationService.refresh(player);
        helper.m_246336_(
                due.started(netheriteLongsword),
                "Netherite Longsword did not arrive at the two-day boundary"
        );

        // Every main-inventory slot gets a full 64-stack. The weapon reward then has nowhere to
        // go, which exercises the pending-delivery path.
        for (int slot = 0; slot < player.m_150109_().f_35974_.size(); slot++) {
            player.m_150109_().f_35974_.set(slot, new ItemStack(Blocks.f_50652_, 64));
        }

        // The same death is posted twice; it must only be counted once.
        PiglinBrute firstBrute = Objects.requireNonNull(EntityType.f_20512_.m_20615_(helper.m_177100_()));
        // Sent through the event bus so the game's death-event path records the kill, not only the
        // direct service call.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(
                firstBrute,
                firstBrute.m_269291_().m_269075_(player)
        ));
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(
                firstBrute,
                firstBrute.m_269291_().m_269075_(player)
        ));
        // The loop starts at 1 because the brute above counts as the first kill: 1 + 9 = 10. A
        // double-counted event would push past 10 or hit the cap early.
        for (int count = 1; count < 10; count++) {
            RpgQuestKillService.record(
                    player,
                    Objects.requireNonNull(EntityType.f_20512_.m_20615_(helper.m_177100_()))
            );
        }
        for (int count = 0; count < 10; count++) {
            RpgQuestKillService.record(
                    player,
                    Objects.requireNonNull(EntityType.f_20566_.m_20615_(helper.m_177100_()))
            );
        }
        for (int count = 0; count < 10; count++) {
            RpgQuestKillService.record(
                    player,
                    Objects.requireNonNull(EntityType.f_20497_.m_20615_(helper.m_177100_()))
            );
        }

        // No explicit completion call is made. The quest must have completed from the kill records
        // alone.
        QuestProgress progress = data.quest(netheriteLongsword).orElseThrow();
        helper.m_246336_(
                progress.objectiveProgress().getOrDefault(
                        RpgQuestObjectiveIds.progressId(netheriteLongsword, "piglin_brutes"),
                        0L
                ) == 10L,
                "Piglin brute kills were missing, duplicated, or exceeded their cap"
        );
        helper.m_246336_(
                progress.objectiveProgress().getOrDefault(
                        RpgQuestObjectiveIds.progressId(netheriteLongsword, "endermen"),
                        0L
                ) == 10L,
                "Enderman kills did not reach their exact cap"
        );
        helper.m_246336_(
                progress.objectiveProgress().getOrDefault(
                        RpgQuestObjectiveIds.progressId(netheriteLongsword, "wither_skeletons"),
                        0L
                ) == 10L,
                "Wither skeleton kills did not reach their exact cap"
        );
        helper.m_246336_(
                progress.status() == QuestProgress.Status.COMPLETED && progress.completionCount() == 1,
                "Netherite Longsword did not persist exactly one completion"
        );
        // 24,000 is the whole XP balance, since XP started at zero.
        helper.m_246336_(
                data.experience() == 24_000L,
                "Netherite Longsword did not award exactly 24,000 RPG XP"
        );
        helper.m_246336_(
                player.m_8952_().m_12711_(longswordRecipeId),
                "Netherite Longsword did not unlock its smithing recipe"
        );
        // The weapon must not be in the full inventory. Its delivery is deferred, not forced or
        // dropped.
        helper.m_246336_(
                player.m_150109_().m_18947_(ModItems.MARSHAL_NETHERITE_LONGSWORD.get()) == 0,
                "Netherite Longsword bypassed the full-inventory delivery guard"
        );
        // Delivery is recorded only once the item actually enters the inventory, so a pending
        // reward stays retryable.
        helper.m_246336_(
                !progress.deliveredItemRewards().contains(longswordItemId),
                "Netherite Longsword recorded delivery before entering the inventory"
        );

        long experienceAfterCompletion = data.experience();
        RpgQuestCompletionService.CompletionOutcome repeated =
                RpgQuestCompletionService.completeAutomatic(player, netheriteLongsword);
        helper.m_246336_(
                repeated.status() == RpgQuestCompletionPolicy.CompletionStatus.ALREADY_COMPLETED
                        && data.experience() == experienceAfterCompletion,
                "A repeated Netherite Longsword completion duplicated RPG XP"
        );

        // Freeing one slot gives the pending weapon exactly one place to land.
        player.m_150109_().f_35974_.set(0, ItemStack.f_41583_);
        RpgQuestItemRewards.DeliveryResult delivered = RpgQuestItemRewards.reconcile(player);
        helper.m_246336_(
                delivered.itemsGranted() == 1 && delivered.itemsPending() == 0,
                "The pending Netherite Longsword was not delivered when space opened"
        );
        helper.m_246336_(
                player.m_150109_().m_18947_(ModItems.MARSHAL_NETHERITE_LONGSWORD.get()) == 1
                        && progress.deliveredItemRewards().contains(longswordItemId),
                "Netherite Longsword delivery or its durable receipt was missing"
        );
        // A second reconciliation must be a no-op: still one weapon and the same XP, because the
        // delivery receipt is now set.
        RpgQuestItemRewards.reconcile(player);
        helper.m_246336_(
                player.m_150109_().m_18947_(ModItems.MARSHAL_NETHERITE_LONGSWORD.get()) == 1
                        && data.experience() == experienceAfterCompletion,
                "Netherite Longsword reconciliation duplicated the weapon or XP"
        );
        player.m_7279_(List.of(longswordRecipe));
        int repaired = RpgQuestRecipeRewards.reconcile(player);
        helper.m_246336_(
                repaired == 1 && player.m_8952_().m_12711_(longswordRecipeId),
                "Netherite Longsword recipe reconciliation did not restore its smithing recipe"
        );
        helper.m_246336_(
                data.experience() == experienceAfterCompletion,
                "Netherite Longsword recipe reconciliation duplicated RPG XP"
        );
        helper.m_177412_();
    }

}
