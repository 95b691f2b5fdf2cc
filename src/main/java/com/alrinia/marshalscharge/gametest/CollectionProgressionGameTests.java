/*
 * Game tests for collection progression, covering first-discovery XP for owned items, per-action
 * gathering XP with catch-up and legacy-receipt migration, the block-break rules for what counts
 * as gathering, and the exclusion of creative and automation players. Each test builds named
 * FakePlayers through survivalPlayer, gives them the marshal class through selectClass, then calls
 * the progression service or event hooks and checks the state exposed by data(). All checks pair a
 * condition with a failure message, and each test ends with one final helper call after its
 * assertions.
 */
package com.alrinia.marshalscharge.gametest;

import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.definition.RpgCollectionProfileDefinition;
import com.alrinia.marshalscharge.rpg.progression.RpgCollectionProgressionEvents;
import com.alrinia.marshalscharge.rpg.progression.RpgCollectionProgressionService;
import com.mojang.authlib.GameProfile;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.gametest.GameTestHolder;

/** Collection discovery and gathering-mastery regression tests. */
@GameTestHolder("marshals_charge")
public final class CollectionProgressionGameTests {
    /**
     * Ids used to seed and read player data. MINING_25 is the legacy milestone receipt checked in
     * the migration case, and MINING_ID and HARVESTING_ID key the per-type gathering counters.
     */
    private static final ResourceLocation MARSHAL_ID = id("marshal");
    private static final ResourceLocation DIAMOND_DISCOVERY = id("diamond");
    private static final ResourceLocation MINING_ID = id("mining");
    private static final ResourceLocation MINING_25 = id("mining/25");
    private static final ResourceLocation HARVESTING_ID = id("harvesting");

    private CollectionProgressionGameTests() {
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void firstPossessionAwardsOnceAndPersistsReceipt(GameTestHelper helper) {
        // Each player gets a fixed UUID and name, so every test and every case within a test works
        // on its own player data.
        ServerPlayer player = survivalPlayer(helper, "f707ab67-a6a0-4a3f-ad53-116480b59013", "CollectionDiscovery");
        selectClass(player);
        player.m_150109_().m_36054_(new ItemStack(Items.f_42415_));

        // The first pass is expected to yield exactly one entry worth 500 XP and to store a
        // discovery receipt under DIAMOND_DISCOVERY.
        RpgCollectionProgressionService.AwardSummary first =
            RpgCollectionProgressionService.discoverInventoryForTests(player).orElseThrow();
        PlayerRpgData data = data(player);
        helper.m_246336_(
            first.entries() == 1L && first.appliedExperience() == 500L,
            "First diamond possession did not award the configured 500 RPG XP"
        );
        helper.m_246336_(
            data.hasCollectionDiscovery(DIAMOND_DISCOVERY),
            "First possession did not persist its durable discovery receipt"
        );

        // The item is still in the inventory, so a second pass must return empty and leave XP
        // unchanged; the stored receipt is what blocks a repeat award.
        long afterFirst = data.experience();
        helper.m_246336_(
            RpgCollectionProgressionService.discoverInventoryForTests(player).isEmpty(),
            "The same owned item replayed its first-discovery award"
        );
        helper.m_246336_(
            data(player).experience() == afterFirst,
            "Repeated inventory discovery changed RPG XP"
        );
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void gatheringPaysEveryActionAndMigratesOldProgressSafely(GameTestHelper helper) {
        ServerPlayer player = survivalPlayer(helper, "6237cf62-f92c-4321-82c5-0979dfa22d7a", "CollectionMastery");
        selectClass(player);

        // A single mined ore is expected to pay 14 XP at once, raising the count to 1 and the paid
        // total to 14. A second ore pays another 14, for a paid total of 28.
        RpgCollectionProgressionService.AwardSummary first =
            RpgCollectionProgressionService.recordMasteryForTests(
                player,
                RpgCollectionProfileDefinition.MasteryType.MINING,
                1L
            ).orElseThrow();
        helper.m_246336_(
            first.appliedExperience() == 14L && data(player).gatheringCount(MINING_ID) == 1L,
            "The first eligible ore did not immediately award 14 RPG XP"
        );
        helper.m_246336_(
            data(player).gatheringExperiencePaid(MINING_ID) == 14L,
            "The first direct gathering payment was not persisted"
        );
        RpgCollectionProgressionService.AwardSummary second =
            RpgCollectionProgressionService.recordMasteryForTests(
                player,
                RpgCollectionProfileDefinition.MasteryType.MINING,
                1L
            ).orElseThrow();
        helper.m_246336_(
            second.appliedExperience() == 14L && data(player).gatheringExperiencePaid(MINING_ID) == 28L,
            "The second eligible ore did not immediately award another 14 RPG XP"
        );

        // Catch-up case: the count starts at 24 with nothing paid. One more ore makes it 25, and
        // the expected award is 25 × 14 = 350, which is all of the unpaid progress at once.
        ServerPlayer catchUp = survivalPlayer(helper, "bb4ed979-98ac-4290-8287-1b3debd20df0", "CollectionCatchUp");
        selectClass(catchUp);
        data(catchUp).setGatheringCount(MINING_ID, 24L);
        RpgCollectionProgressionService.AwardSummary catchUpAward =
            RpgCollectionProgressionService.recordMasteryForTests(
                catchUp,
                RpgCollectionProfileDefinition.MasteryType.MINING,
                1L
            ).orElseThrow();
        helper.m_246336_(
            catchUpAward.appliedExperience() == 350L
                && data(catchUp).gatheringExperiencePaid(MINING_ID) == 350L,
            "Existing unpaid gathering progress did not catch up on the next eligible action"
        );

        // Legacy case: a count of 25 plus the MINING_25 milestone receipt stands for progress that
        // was paid under the old scheme.
        ServerPlayer legacy = survivalPlayer(helper, "39cb1a74-dbe4-4e31-8b34-b468eb35cd10", "CollectionLegacy");
        selectClass(legacy);
        data(legacy).setGatheringCount(MINING_ID, 25L);
        data(legacy).recordGatheringMilestone(MINING_25);
        // Count 26 is worth 26 × 14 = 364, which is below the 500 the receipt is expected to count
        // as already paid. So the paid total becomes 500 and nothing is applied.
        RpgCollectionProgressionService.AwardSummary protectedAward =
            RpgCollectionProgressionService.recordMasteryForTests(
                legacy,
                RpgCollectionProfileDefinition.MasteryType.MINING,
                1L
            ).orElseThrow();
        helper.m_246336_(
            protectedAward.appliedExperience() == 0L
                && data(legacy).gatheringExperiencePaid(MINING_ID) == 500L,
            "A legacy milestone receipt was paid twice during migration"
        );
        // Ten more ores bring the count to 36, worth 36 × 14 = 504. That is 4 above the 500
        // already paid, so exactly 4 XP is expected.
        RpgCollectionProgressionService.AwardSummary resumedAward =
            RpgCollectionProgressionService.recordMasteryForTests(
                legacy,
                RpgCollectionProfileDefinition.MasteryType.MINING,
                10L
            ).orElseThrow();
        helper.m_246336_(
            resumedAward.appliedExperience() == 4L
                && data(legacy).gatheringExperiencePaid(MINING_ID) == 504L,
            "Legacy progress did not resume direct awards after its prior payment was exhausted"
        );
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void breakPolicyRejectsSilkTouchAndImmatureCrops(GameTestHelper helper) {
        ServerPlayer player = survivalPlayer(helper, "70896d32-49fd-4187-b37a-e4fb97898f7b", "CollectionBreakPolicy");
        selectClass(player);
        // The main-hand tool is enchanted with Enchantments.f_44985_, which the failure message
        // below identifies as Silk Touch; a break with it must leave the mining count at 0.
        ItemStack silkPick = new ItemStack(Items.f_42385_);
        silkPick.m_41663_(Enchantments.f_44985_, 1);
        player.m_21008_(InteractionHand.MAIN_HAND, silkPick);
        BlockPos position = helper.m_177449_(new BlockPos(1, 2, 1));

        RpgCollectionProgressionEvents.onBlockBrokenForTests(new BlockEvent.BreakEvent(
            helper.m_177100_(),
            position,
            Blocks.f_50089_.m_49966_(),
            player
        ));
        helper.m_246336_(
            data(player).gatheringCount(MINING_ID) == 0L,
            "Silk Touch ore counted toward Gathering Mastery"
        );

        // The same tool without the enchantment is expected to count one ore.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42385_));
        RpgCollectionProgressionEvents.onBlockBrokenForTests(new BlockEvent.BreakEvent(
            helper.m_177100_(),
            position,
            Blocks.f_50089_.m_49966_(),
            player
        ));
        helper.m_246336_(
            data(player).gatheringCount(MINING_ID) == 1L,
            "A valid player-mined ore did not count toward Gathering Mastery"
        );

        // The block is set at the position and a placement event by the player is sent there. The
        // following break at that position must not raise the mining count.
        helper.m_177245_(new BlockPos(1, 2, 1), Blocks.f_50089_);
        RpgCollectionProgressionEvents.onBlockPlaced(new BlockEvent.EntityPlaceEvent(
            BlockSnapshot.create(helper.m_177100_().m_46472_(), helper.m_177100_(), position),
            Blocks.f_50069_.m_49966_(),
            player
        ));
        RpgCollectionProgressionEvents.onBlockBrokenForTests(new BlockEvent.BreakEvent(
            helper.m_177100_(),
            position,
            Blocks.f_50089_.m_49966_(),
            player
        ));
        helper.m_246336_(
            data(player).gatheringCount(MINING_ID) == 1L,
            "A player-placed ore counted toward Gathering Mastery"
        );

        // This crop state uses the block's default state, which is rejected as immature, so the
        // harvesting count stays 0.
        RpgCollectionProgressionEvents.onBlockBrokenForTests(new BlockEvent.BreakEvent(
            helper.m_177100_(),
            position,
            Blocks.f_50092_.m_49966_(),
            player
        ));
        helper.m_246336_(
            data(player).gatheringCount(HARVESTING_ID) == 0L,
            "An immature crop counted toward Gathering Mastery"
        );

        // The crop age property set to 7 is the state the test treats as fully mature, and it must
        // raise the harvesting count to 1.
        RpgCollectionProgressionEvents.onBlockBrokenForTests(new BlockEvent.BreakEvent(
            helper.m_177100_(),
            position,
            Blocks.f_50092_.m_49966_().m_61124_(CropBlock.f_52244_, 7),
            player
        ));
        helper.m_246336_(
            data(player).gatheringCount(HARVESTING_ID) == 1L,
            "A fully mature player-harvested crop did not count toward Gathering Mastery"
        );
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void creativeAndAutomationPlayersCannotEarnCollectionXp(GameTestHelper helper) {
        // This player is put in creative mode before being given the item, so even the test entry
        // point must refuse to award it.
        FakePlayer creative = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
            UUID.fromString("f20f6f87-46a3-401c-8d46-c3c877c956f8"),
            "CollectionCreative"
        ));
        creative.m_143403_(GameType.CREATIVE);
        selectClass(creative);
        creative.m_150109_().m_36054_(new ItemStack(Items.f_42415_));
        helper.m_246336_(
            RpgCollectionProgressionService.discoverInventoryForTests(creative).isEmpty(),
            "Creative possession earned collection XP"
        );

        // Every player in these tests is a FakePlayer. Only this case calls discoverInventory
        // instead of the ForTests entry point, and it expects no award.
        FakePlayer automation = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
            UUID.fromString("6e378d5c-d3bd-4021-b253-f4b269a944ba"),
            "CollectionAutomation"
        ));
        selectClass(automation);
        automation.m_150109_().m_36054_(new ItemStack(Items.f_42415_));
        helper.m_246336_(
            RpgCollectionProgressionService.discoverInventory(automation).isEmpty(),
            "A fake/automation player earned collection XP"
        );
        helper.m_177412_();
    }

    /**
     * The game type is set explicitly, so the creative check in other paths sees survival for
     * these players.
     */
    private static ServerPlayer survivalPlayer(GameTestHelper helper, String uuid, String name) {
        FakePlayer player = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(UUID.fromString(uuid), name));
        player.m_143403_(GameType.SURVIVAL);
        return player;
    }

    private static void selectClass(ServerPlayer player) {
        data(player).setClassId(MARSHAL_ID);
    }

    /**
     * Throws if the capability is absent, so a player missing RPG data fails the test at the
     * lookup rather than at an assertion.
     */
    private static PlayerRpgData data(ServerPlayer player) {
        return player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
    }

    private static ResourceLocation id(String path) {
        return Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", path));
    }
}
