package com.alrinia.marshalscharge.gametest;

import com.alrinia.marshalscharge.content.item.ModItems;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.QuestProgress;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestActivationService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestCollectionService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestCompletionPolicy;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestCompletionService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestDelayedActivationService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestItemRewards;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestKillService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestObjectiveIds;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestRecipeRewards;
import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.gametest.GameTestHolder;

/**
 * Each test gets a fake player with its own fixed profile. It resets the quest and stat data it
 * depends on first, because the capability data may already hold state from an earlier run.
 */
@GameTestHolder("marshals_charge")
public final class PlayerRpgCapabilityGameTests {
    /**
     * All tests give their player this class, which the Marshal commissions are written for.
     */
    private static final ResourceLocation MARSHAL_ID = Objects.requireNonNull(
            ResourceLocation.m_214293_("marshals_charge", "marshal")
    );

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void ironSpearCommissionTracksRealInventoryOnTheServer(GameTestHelper helper) {
        ResourceLocation ironSpear = id("marshal/iron_spear");
        FakePlayer player = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(
                        UUID.fromString("512f707b-14cc-4a25-b559-5e83bb40ec62"),
                        "MarshalCollection"));
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve()
                .orElseThrow(() -> new AssertionError("Persistent RPG capability was not attached"));
        data.setClassId(MARSHAL_ID);
        // Dropping the quest first means an earlier run's progress or completion cannot affect the
        // start below.
        data.removeQuest(ironSpear);
        player.m_150109_().m_6211_();
        RpgQuestActivationService.startFromNpc(player, ironSpear, id("thargus"));

        // The counts 17, 4 and 5 differ, so each objective's stored value can be checked on its
        // own.
        player.m_150109_().m_36054_(new ItemStack(Items.f_42416_, 17));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42454_, 4));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42417_, 5));

        var refreshed = RpgQuestCollectionService.refresh(player);
        QuestProgress progress = data.quest(ironSpear).orElseThrow();
        helper.m_246336_(refreshed.changed(), "Real inventory counts did not update quest progress");
        helper.m_246336_(progress.objectiveProgress().get(
                RpgQuestObjectiveIds.progressId(ironSpear, "iron")) == 17L,
                "Iron inventory count was not stored");
        helper.m_246336_(progress.objectiveProgress().get(
                RpgQuestObjectiveIds.progressId(ironSpear, "leather")) == 4L,
                "Leather inventory count was not stored");
        helper.m_246336_(progress.objectiveProgress().get(
                RpgQuestObjectiveIds.progressId(ironSpear, "gold")) == 5L,
                "Gold inventory count was not stored");
        // Counting items must never complete the commission; only the completion service does
        // that.
        helper.m_246336_(progress.status() == QuestProgress.Status.ACTIVE,
                "Tracking completed the commission before the reward transaction exists");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void ironSpearCompletionPaysAndUnlocksExactlyOnce(GameTestHelper helper) {
        ResourceLocation ironSpear = id("marshal/iron_spear");
        ResourceLocation ironSpearRecipe = id("marshal_iron_spear");
        FakePlayer player = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(
                        UUID.fromString("d188f55e-ca37-40b0-a722-a013ac28b43e"),
                        "MarshalCompletion"));
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve()
                .orElseThrow(() -> new AssertionError("Persistent RPG capability was not attached"));
        data.setClassId(MARSHAL_ID);
        // XP, level and stat points are reset so the 1,000 XP award can be checked against a known
        // starting point.
        data.setExperience(0L);
        data.setLevel(1);
        data.setUnspentStatPoints(0);
        data.setLevelStatPointsAwarded(0);
        data.removeQuest(ironSpear);
        player.m_150109_().m_6211_();
        Recipe<?> recipe = helper.m_177100_().m_7465_().m_44043_(ironSpearRecipe)
                .orElseThrow(() -> new AssertionError("Iron Spear recipe is not loaded"));
        // This same call is used near the end to take the recipe away. Here it makes sure the
        // recipe starts locked, so the unlock check shows the quest granted it.
        player.m_7279_(List.of(recipe));
        RpgQuestActivationService.startFromNpc(player, ironSpear, id("thargus"));

        // These amounts meet the requirement. The commission does not consume materials, so the
        // same 40, 15 and 5 must still be there afterwards.
        player.m_150109_().m_36054_(new ItemStack(Items.f_42416_, 40));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42454_, 15));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42417_, 5));
        var refreshed = RpgQuestCollectionService.refresh(player);
        var first = RpgQuestCompletionService.completeAutomatic(player, ironSpear);
        // This captures the XP after the first completion. The repeat completion and the recipe
        // reconciliation must both leave it unchanged.
        long experienceAfterFirst = data.experience();
        var repeated = RpgQuestCompletionService.completeAutomatic(player, ironSpear);

        helper.m_246336_(refreshed.satisfiedQuests().contains(ironSpear),
                "A full inventory was not completion-ready");
        helper.m_246336_(first.completed(), "The ready Iron Spear commission did not complete");
        helper.m_246336_(first.experienceAward() != null
                        && first.experienceAward().requestedExperience() == 1_000L
                        && first.experienceAward().appliedExperience() == 1_000L,
                "The commission did not apply its 1,000 RPG XP reward");
        helper.m_246336_(data.quest(ironSpear).orElseThrow().status()
                        == QuestProgress.Status.COMPLETED,
                "The commission was not persisted as completed");
        helper.m_246336_(data.quest(ironSpear).orElseThrow().completionCount() == 1,
                "The completion receipt was not persisted exactly once");
        helper.m_246336_(data.quest(ironSpear).orElseThrow().completionSource()
                        == QuestProgress.CompletionSource.NATURAL,
                "The automatic completion was not recorded as natural playtest evidence");
        helper.m_246336_(player.m_8952_().m_12711_(ironSpearRecipe),
                "The Iron Spear recipe was not unlocked");
        helper.m_246336_(player.m_150109_().m_18947_(Items.f_42416_) == 40
                        && player.m_150109_().m_18947_(Items.f_42454_) == 15
                        && player.m_150109_().m_18947_(Items.f_42417_) == 5,
                "The non-consuming commission removed materials");
        helper.m_246336_(repeated.status()
                        == RpgQuestCompletionPolicy.CompletionStatus.ALREADY_COMPLETED,
                "A repeat completion did not stop at the persisted receipt");
        helper.m_246336_(data.experience() == experienceAfterFirst,
                "A repeat completion duplicated RPG XP");
        player.m_7279_(List.of(recipe));
        helper.m_246336_(!player.m_8952_().m_12711_(ironSpearRecipe),
                "The recipe could not be removed for reconciliation testing");
        // The return value counts repaired unlocks: exactly one here, for the removed recipe, and
        // no XP is paid again.
        int repaired = RpgQuestRecipeRewards.reconcile(player);
        helper.m_246336_(repaired == 1 && player.m_8952_().m_12711_(ironSpearRecipe),
                "Completed-quest recipe reconciliation did not repair the unlock");
        helper.m_246336_(data.experience() == experienceAfterFirst,
                "Recipe reconciliation duplicated RPG XP");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void ironLongswordArrivesAfterTwoDaysAndTracksExactKills(GameTestHelper helper) {
        ResourceLocation ironSpear = id("marshal/iron_spear");
        ResourceLocation ironLongsword = id("marshal/iron_longsword");
        ResourceLocation ironLongswordRecipe = id("marshal_iron_longsword");
        FakePlayer player = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("eabcf9ab-a2ee-4816-94ed-70179cd990ee"), "MarshalSword"));
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve()
                .orElseThrow(() -> new AssertionError("Persistent RPG capability was not attached"));
        data.setClassId(MARSHAL_ID);
        data.setExperience(0L);
        // Level 5 is set here and in the full-inventory test before the sword commission is
        // completed.
        data.setLevel(5);
        data.removeQuest(ironSpear);
        data.removeQuest(ironLongsword);
        player.m_150109_().m_6211_();
        Recipe<?> recipe = helper.m_177100_().m_7465_().m_44043_(ironLongswordRecipe)
                .orElseThrow(() -> new AssertionError("Iron Longsword recipe is not loaded"));
        player.m_7279_(List.of(recipe));
        ServerLevel overworld = helper.m_177100_().m_7654_().m_129783_();
        // The clamp keeps the expected anchor at zero or above, which is the value the repaired
        // timestamp is compared with below.
        long completedAt = Math.max(0L, overworld.m_46468_());
        // The prerequisite is completed directly, without paying its rewards, so the kill phase
        // only sees the sword's 2,500 XP.
        QuestProgress prerequisite = data.getOrCreateQuest(ironSpear).orElseThrow();
        prerequisite.setStatus(QuestProgress.Status.COMPLETED);
        prerequisite.setCompletionCount(1);
        // A completion time of -1 is what the delayed-activation refresh is expected to repair: it
        // must set it to the current time and must not start the sword quest yet.
        prerequisite.setCompletionDayTime(-1L);

        var repaired = RpgQuestDelayedActivationService.refresh(player);
        helper.m_246336_(repaired.repairedTimestamps() == 1
                        && prerequisite.completionDayTime() == completedAt
                        && data.quest(ironLongsword).isEmpty(),
                "An older completion timestamp was not anchored safely at the current calendar time");
        // One tick short of two full days (2 * 24000 ticks).
        overworld.m_8615_(completedAt + 47999L);
        var early = RpgQuestDelayedActivationService.refresh(player);
        helper.m_246336_(!early.started(ironLongsword) && data.quest(ironLongsword).isEmpty(),
                "Iron Longsword arrived before two full Minecraft days");
        // Exactly 48000 ticks after completion must be enough, so the two-day boundary is
        // inclusive.
        overworld.m_8615_(completedAt + 48000L);
        var due = RpgQuestDelayedActivationService.refresh(player);
        helper.m_246336_(due.started(ironLongsword),
                "Iron Longsword did not arrive at the two-day boundary");

        Zombie firstZombie = Objects.requireNonNull(
                EntityType.f_20501_.m_20615_(helper.m_177100_()));
        // The sword's XP is measured from here, so the check is a difference, not an absolute
        // total.
        long experienceBeforeKills = data.experience();
        // The same death is posted twice; it must only count once.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(
                firstZombie, firstZombie.m_269291_().m_269075_(player)));
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(
                firstZombie, firstZombie.m_269291_().m_269075_(player)));
        // Starting at 1 adds nine kills to the one posted through the event bus, for ten zombies
        // in all.
        for (int count = 1; count < 10; count++) {
            RpgQuestKillService.record(player, Objects.requireNonNull(
                    EntityType.f_20501_.m_20615_(helper.m_177100_())));
        }
        // Skeletons count toward a separate objective and need their own ten kills.
        for (int count = 0; count < 10; count++) {
            RpgQuestKillService.record(player, Objects.requireNonNull(
                    EntityType.f_20524_.m_20615_(helper.m_177100_())));
        }

        QuestProgress progress = data.quest(ironLongsword).orElseThrow();
        helper.m_246336_(progress.objectiveProgress().getOrDefault(
                        RpgQuestObjectiveIds.progressId(ironLongsword, "zombies"), 0L) == 10L,
                "Zombie kills were missing, duplicated, or exceeded their cap");
        helper.m_246336_(progress.objectiveProgress().getOrDefault(
                        RpgQuestObjectiveIds.progressId(ironLongsword, "skeletons"), 0L) == 10L,
                "Skeleton kills did not reach their exact cap");
        helper.m_246336_(progress.status() == QuestProgress.Status.COMPLETED,
                "The sword commission did not complete after its exact kill totals");
        helper.m_246336_(progress.completionCount() == 1,
                "The sword commission did not persist exactly one completion receipt");
        helper.m_246336_(data.experience() == experienceBeforeKills + 2_500L,
                "The sword commission did not award exactly 2,500 RPG XP");
        helper.m_246336_(player.m_8952_().m_12711_(ironLongswordRecipe),
                "The Iron Longsword recipe was not unlocked");
        helper.m_246336_(player.m_150109_().m_18947_(ModItems.MARSHAL_IRON_LONGSWORD.get()) == 1,
                "The completed commission did not deliver exactly one Iron Longsword");
        // The delivery receipt uses the same id as the recipe, so one id covers both the unlock
        // and the item.
        helper.m_246336_(progress.deliveredItemRewards().contains(ironLongswordRecipe),
                "The durable Iron Longsword delivery receipt was not persisted");

        long experienceAfterCompletion = data.experience();
        var repeated = RpgQuestCompletionService.completeAutomatic(player, ironLongsword);
        // With the receipt already stored, item reconciliation must not hand out a second sword.
        RpgQuestItemRewards.reconcile(player);
        helper.m_246336_(repeated.status()
                        == RpgQuestCompletionPolicy.CompletionStatus.ALREADY_COMPLETED,
                "A repeated sword completion was not rejected");
        helper.m_246336_(data.experience() == experienceAfterCompletion,
                "A repeated sword completion duplicated RPG XP");
        helper.m_246336_(player.m_150109_().m_18947_(ModItems.MARSHAL_IRON_LONGSWORD.get()) == 1,
                "Completion reconciliation duplicated the Iron Longsword");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void fullInventoryDefersIronLongswordWithoutDuplicatingCompletion(
            GameTestHelper helper) {
        ResourceLocation ironLongsword = id("marshal/iron_longsword");
        ResourceLocation ironLongswordItem = id("marshal_iron_longsword");
        FakePlayer player = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("55a9e435-3a75-41b3-a751-6823ef40dcea"), "MarshalFullPack"));
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve()
                .orElseThrow(() -> new AssertionError("Persistent RPG capability was not attached"));
        data.setClassId(MARSHAL_ID);
        data.setExperience(0L);
        data.setLevel(5);
        data.removeQuest(ironLongsword);
        // Both kill objectives are set to their cap of 10, so the commission is ready to complete
        // without any kills.
        QuestProgress progress = data.getOrCreateQuest(ironLongsword).orElseThrow();
        progress.setObjectiveProgress(RpgQuestObjectiveIds.progressId(ironLongsword, "zombies"), 10L);
        progress.setObjectiveProgress(RpgQuestObjectiveIds.progressId(ironLongsword, "skeletons"), 10L);
        player.m_150109_().m_6211_();
        // A stack of 64 in every slot of this list leaves no room for the sword, so delivery has
        // to wait.
        for (int slot = 0; slot < player.m_150109_().f_35974_.size(); slot++) {
            player.m_150109_().f_35974_.set(slot, new ItemStack(Blocks.f_50652_, 64));
        }

        var completion = RpgQuestCompletionService.completeAutomatic(player, ironLongsword);
        long experienceAfterCompletion = data.experience();
        helper.m_246336_(completion.completed(),
                "A full inventory incorrectly blocked commission completion");
        helper.m_246336_(completion.itemDelivery().itemsGranted() == 0
                        && completion.itemDelivery().itemsPending() == 1,
                "The full inventory did not leave exactly one sword pending");
        // XP was reset to 0 above, so 2,500 means the reward was paid exactly once even though the
        // item was held back.
        helper.m_246336_(progress.completionCount() == 1
                        && experienceAfterCompletion == 2_500L,
                "The deferred reward did not commit completion and XP exactly once");
        helper.m_246336_(player.m_150109_().m_18947_(ModItems.MARSHAL_IRON_LONGSWORD.get()) == 0,
                "The sword bypassed the full-inventory delivery guard");
        // The receipt is only written once the sword is actually in the inventory. If it were
        // written earlier, reconciliation would skip a sword that never arrived.
        helper.m_246336_(!progress.deliveredItemRewards().contains(ironLongswordItem),
                "A delivery receipt was written before the sword entered the inventory");

        // Opening a single slot is enough for the pending sword.
        player.m_150109_().f_35974_.set(0, ItemStack.f_41583_);
        // Reconciliation delivers pending item rewards without running the completion again.
        var delivered = RpgQuestItemRewards.reconcile(player);
        helper.m_246336_(delivered.itemsGranted() == 1 && delivered.itemsPending() == 0,
                "The pending sword was not delivered when inventory space opened");
        helper.m_246336_(player.m_150109_().m_18947_(ModItems.MARSHAL_IRON_LONGSWORD.get()) == 1,
                "Reconciliation did not place exactly one Iron Longsword in the inventory");
        helper.m_246336_(progress.deliveredItemRewards().contains(ironLongswordItem),
                "Reconciliation did not persist the sword delivery receipt");
        // A second pass with the receipt present must change nothing.
        RpgQuestItemRewards.reconcile(player);
        helper.m_246336_(player.m_150109_().m_18947_(ModItems.MARSHAL_IRON_LONGSWORD.get()) == 1,
                "A second reconciliation duplicated the Iron Longsword");
        helper.m_246336_(data.experience() == experienceAfterCompletion,
                "Item reconciliation duplicated the commission XP");
        helper.m_177412_();
    }

}
