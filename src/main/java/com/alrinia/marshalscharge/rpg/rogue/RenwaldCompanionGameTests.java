/*
 * Game tests that call RenwaldCompanionService entry points directly, against a spawned Renwald
 * and a fake-player owner, instead of waiting for normal world ticks. Each test places its owner
 * at a fixed offset in the test structure and binds Renwald to that owner's UUID. It then calls a
 * service method some exact number of times and asserts on distance, inventory counts, item-entity
 * state or the LodgeWorldData lease fields. Several tests call clearTransientState both before and
 * after, because the service keeps state between calls that would otherwise carry from one test
 * into the next. Item fixtures are ticked sixty times, then pinned at a chosen spot with zero
 * motion, so the service sees each one at a known position.
 */
package com.alrinia.marshalscharge.rpg.rogue;

import com.alrinia.marshalscharge.content.entity.ModEntities;
import com.alrinia.marshalscharge.content.entity.renwald.RenwaldEntity;
import com.alrinia.marshalscharge.content.structure.LodgeWorldData;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;

@GameTestHolder("marshals_charge")
public final class RenwaldCompanionGameTests {
    /**
     * Never instantiated; the framework calls the static test methods.
     */
    private RenwaldCompanionGameTests() {
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "renwald_companion", m_177042_ = 120)
    public static void pathFailureBlinkAndOriginalEntityTransferAreServerOwned(GameTestHelper helper) {
        // A fixed UUID gives the owner a stable identity, which setRogueOwner then copies onto
        // Renwald.
        FakePlayer rogue = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("89182e6a-0dbc-45e4-ae15-864783974870"), "RenwaldOwner"));
        // With the owner at (8,30,8) and Renwald at (1,2,1), the gap is about sqrt(7²+28²+7²) ≈
        // 29.7 blocks. That is outside the five-block follow range but under the 32-block hard
        // limit, so this path goes through the path-failure grace rather than the instant recall.
        BlockPos isolatedOwnerPos = helper.m_177449_(new BlockPos(8, 30, 8));
        rogue.m_7678_(isolatedOwnerPos.m_123341_() + .5D, isolatedOwnerPos.m_123342_(), isolatedOwnerPos.m_123343_() + .5D, 0F, 0F);
        RenwaldEntity renwald = helper.m_177176_(ModEntities.RENWALD.get(), new BlockPos(1, 2, 1));
        renwald.setRogueOwner(rogue.m_20148_());
        // Ten ticks is one more than the nine the grace test allows, so the blink must fire
        // exactly once the grace runs out.
        for (int tick = 0; tick < 10; ++tick) {
            RenwaldCompanionService.tickOwnedForTests(renwald, rogue);
        }
        helper.m_246336_(renwald.m_20270_(rogue) <= 5D,
                "Renwald did not recover after repeated path failure outside follow range");
        // Empties the owner's inventory so the item counts checked below start from zero.
        rogue.m_150109_().m_6211_();

        // Three of the item are spawned on Renwald, ticked, then moved back with zero motion. This
        // keeps the fixture within the one-block transfer distance checked next.
        ItemEntity eligible = new ItemEntity(helper.m_177100_(), renwald.m_20185_(), renwald.m_20186_(),
                renwald.m_20189_(), new ItemStack(Items.f_42415_, 3));
        eligible.m_20242_(true);
        helper.m_177100_().m_7967_(eligible);
        for (int tick = 0; tick < 60; ++tick) {
            eligible.m_8119_();
        }
        eligible.m_6021_(renwald.m_20185_(), renwald.m_20186_(), renwald.m_20189_());
        eligible.m_20256_(Vec3.f_82478_);
        helper.m_246336_(eligible.m_20270_(renwald) <= 1D,
                "The eligible fixture moved outside Renwald's transfer distance");
        // A single service tick must perform the whole transfer.
        RenwaldCompanionService.tickOwnedForTests(renwald, rogue);

        // The service must consume the original entity rather than copy its stack and leave the
        // entity behind.
        helper.m_246336_(eligible.m_213877_(), "The transferred original item entity survived");
        // The inserted count must equal the original stack's count, 3.
        helper.m_246336_(rogue.m_150109_().m_18947_(Items.f_42415_) == 3,
                "Loot Magnet did not insert the original stack's exact count");

        // Two of a different item, used to prove the exclusion path.
        ItemEntity playerDrop = new ItemEntity(helper.m_177100_(), renwald.m_20185_(), renwald.m_20186_(),
                renwald.m_20189_(), new ItemStack(Items.f_42616_, 2));
        playerDrop.m_20242_(true);
        // The entity is marked as a player drop before it is added to the level, so the exclusion
        // already applies on the first service tick.
        RenwaldCompanionService.excludePlayerDrop(playerDrop);
        helper.m_177100_().m_7967_(playerDrop);
        for (int tick = 0; tick < 60; ++tick) {
            playerDrop.m_8119_();
        }
        playerDrop.m_6021_(renwald.m_20185_(), renwald.m_20186_(), renwald.m_20189_());
        playerDrop.m_20256_(Vec3.f_82478_);
        RenwaldCompanionService.tickOwnedForTests(renwald, rogue);
        // The excluded entity must survive untouched with its count still 2, and none of its item
        // may reach the owner.
        helper.m_246336_(!playerDrop.m_213877_() && playerDrop.m_32055_().m_41613_() == 2,
                "Loot Magnet collected a manually player-dropped stack");
        helper.m_246336_(rogue.m_150109_().m_18947_(Items.f_42616_) == 0,
                "Excluded player-drop contents entered the owner inventory");
        // Removed so it cannot count as nearby loot in the pull check that follows.
        playerDrop.m_146870_();
        // Placed 3 blocks along +x and 1 block below Renwald, so a correct pull has negative x
        // velocity and positive y velocity.
        ItemEntity ledgeLoot = new ItemEntity(helper.m_177100_(), renwald.m_20185_() + 3D,
                renwald.m_20186_() - 1D, renwald.m_20189_(), new ItemStack(Items.f_42416_));
        ledgeLoot.m_20242_(true);
        helper.m_177100_().m_7967_(ledgeLoot);
        for (int tick = 0; tick < 60; ++tick) {
            ledgeLoot.m_8119_();
        }
        ledgeLoot.m_6021_(renwald.m_20185_() + 3D, renwald.m_20186_() - 1D, renwald.m_20189_());
        ledgeLoot.m_20256_(Vec3.f_82478_);
        // The flag set at creation is cleared on this fixture only, before the service tick whose
        // resulting motion is measured.
        ledgeLoot.m_20242_(false);
        RenwaldCompanionService.tickOwnedForTests(renwald, rogue);
        // Worked example: a pull of x = -0.27 and y = 0.18 passes all three checks, since its
        // length is sqrt(0.0729+0.0324) ≈ 0.3245, which is at least 0.32.
        Vec3 attraction = ledgeLoot.m_20184_();
        helper.m_246336_(attraction.f_82479_ < 0D,
                "Loot Magnet did not pull the ledge fixture horizontally toward Renwald");
        helper.m_246336_(attraction.f_82480_ >= .18D,
                "Loot Magnet did not lift a lower item strongly enough to clear uneven ground");
        helper.m_246336_(attraction.m_82553_() >= .32D,
                "Loot Magnet attraction remained too weak for the approved stronger suction");
        // Both entities are removed before signalling success, so nothing remains in the shared
        // level.
        ledgeLoot.m_146870_();
        renwald.m_146870_();
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "renwald_follow_grace", m_177042_ = 120)
    public static void followAttemptGetsGraceBeforeEmergencyBlink(GameTestHelper helper) {
        FakePlayer rogue = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("0af483b2-08b9-491d-a406-c8d2ef3c2fcf"), "RenwaldPathOwner"));
        BlockPos ownerPos = helper.m_177449_(new BlockPos(8, 30, 8));
        rogue.m_7678_(ownerPos.m_123341_() + .5D, ownerPos.m_123342_(), ownerPos.m_123343_() + .5D, 0F, 0F);
        RenwaldEntity renwald = helper.m_177176_(ModEntities.RENWALD.get(), new BlockPos(1, 2, 1));
        renwald.setRogueOwner(rogue.m_20148_());
        // The same layout as the first test puts the owner about 29.7 blocks away, so the distance
        // check below holds.
        double distanceBefore = renwald.m_20270_(rogue);
        helper.m_246336_(distanceBefore > 5D,
                "Natural-follow fixture did not begin outside the five-block comfort range");
        for (int tick = 0; tick < 9; ++tick) {
            RenwaldCompanionService.tickOwnedForTests(renwald, rogue);
        }
        // Exact equality of doubles is intended: after nine service ticks the position must be
        // unchanged, so any blink fails the test.
        helper.m_246336_(renwald.m_20270_(rogue) == distanceBefore,
                "Renwald used the emergency blink before the sustained path-failure grace expired");
        renwald.m_146870_();
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "renwald_companion", m_177042_ = 120)
    public static void partialAndBlockedInventoryPreserveExactWorldRemainder(GameTestHelper helper) {
        // Transient service state left by an earlier test could otherwise change how capacity is
        // handled here.
        RenwaldCompanionService.clearTransientState();
        FakePlayer rogue = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("df2448ad-a11b-4fa1-b945-fe629c22880b"), "RenwaldCapacityOwner"));
        // Owner and Renwald share one relative position, so no follow or blink logic moves
        // anything during the inventory checks.
        BlockPos ownerPos = helper.m_177449_(new BlockPos(8, 130, 8));
        rogue.m_7678_(ownerPos.m_123341_() + .5D, ownerPos.m_123342_(), ownerPos.m_123343_() + .5D, 0F, 0F);
        RenwaldEntity renwald = helper.m_177176_(ModEntities.RENWALD.get(), new BlockPos(8, 130, 8));
        renwald.setRogueOwner(rogue.m_20148_());
        // Every slot is filled with full stacks of a filler item, leaving no free slot anywhere.
        for (int slot = 0; slot < rogue.m_150109_().m_6643_(); ++slot) {
            rogue.m_150109_().m_6836_(slot, new ItemStack(Items.f_42594_, 64));
        }
        // Slot 0 then holds 63 of the test item, so exactly one more fits. Of the 3 picked up, 1
        // goes in (63+1=64) and 2 must stay on the original entity.
        rogue.m_150109_().m_6836_(0, new ItemStack(Items.f_42415_, 63));

        ItemEntity partial = agedItem(helper, renwald, new ItemStack(Items.f_42415_, 3));
        RenwaldCompanionService.tickOwnedForTests(renwald, rogue);
        helper.m_246336_(rogue.m_150109_().m_8020_(0).m_41613_() == 64,
                "Loot Magnet did not fill the available matching-stack space");
        helper.m_246336_(!partial.m_213877_() && partial.m_32055_().m_41613_() == 2,
                "Partial inventory fit did not preserve the exact remainder on the original entity");

        // Slot 0 is now full as well, so the 4 of a new item fit nowhere.
        rogue.m_150109_().m_6836_(0, new ItemStack(Items.f_42415_, 64));
        ItemEntity blocked = agedItem(helper, renwald, new ItemStack(Items.f_42616_, 4));
        RenwaldCompanionService.tickOwnedForTests(renwald, rogue);
        // A fully blocked pickup must leave the entity in the world with its count of 4 unchanged.
        helper.m_246336_(!blocked.m_213877_() && blocked.m_32055_().m_41613_() == 4,
                "A fully blocked inventory removed or changed the original item stack");
        // The blocked item must stay within one block of Renwald so a later tick can try again.
        helper.m_246336_(blocked.m_20270_(renwald) <= 1D,
                "A capacity-blocked item did not rest at Renwald's feet for retry");
        partial.m_146870_();
        blocked.m_146870_();
        renwald.m_146870_();
        // Cleared again so capacity-related state does not reach later tests.
        RenwaldCompanionService.clearTransientState();
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "renwald_companion", m_177042_ = 120)
    public static void lifecycleRejoinMovesTrackedRenwaldImmediatelyWithoutReplacement(
            GameTestHelper helper) {
        FakePlayer rogue = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("52286b5d-c94d-4771-bbfa-f0f46020ef43"), "RenwaldRespawnOwner"));
        BlockPos ownerPos = helper.m_177449_(new BlockPos(8, 130, 8));
        rogue.m_7678_(ownerPos.m_123341_() + .5D, ownerPos.m_123342_(), ownerPos.m_123343_() + .5D, 0F, 0F);
        // The entity is built but not yet added to the level, so the tracked Renwald is
        // unavailable when rejoinOwner first runs.
        RenwaldEntity renwald = ModEntities.RENWALD.get().m_20615_(helper.m_177100_());
        helper.m_246336_(renwald != null, "Could not construct the deferred-rejoin Renwald fixture");
        renwald.m_20035_(helper.m_177449_(new BlockPos(1, 2, 1)), 0F, 0F);
        // The id is kept so the check at the end can prove the same entity was moved, not
        // replaced.
        UUID originalEntityId = renwald.m_20148_();
        LodgeWorldData data = LodgeWorldData.get(rogue.f_8924_);
        // Records the lease in world data for this owner, this entity id and the overworld, before
        // any rejoin is attempted.
        data.claimRenwald(rogue.m_20148_(), originalEntityId,
                ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));

        // Rejoin is requested while the tracked entity is absent, so it must be left pending.
        // Adding the entity afterward then lets completePendingRejoinForTests finish it.
        RenwaldCompanionService.rejoinOwner(rogue);
        renwald.setRogueOwner(rogue.m_20148_());
        helper.m_246336_(helper.m_177100_().m_7967_(renwald),
                "Could not load the tracked Renwald after the deferred lifecycle event");
        // Must return true once the tracked entity is loaded, and must move it within five blocks
        // of the owner.
        helper.m_246336_(RenwaldCompanionService.completePendingRejoinForTests(rogue),
                "Deferred lifecycle recovery did not complete after Renwald became available");
        helper.m_246336_(renwald.m_20270_(rogue) <= 5D,
                "Lifecycle recovery did not reunite Renwald with his Rogue immediately");
        helper.m_246336_(data.renwaldEntityId().orElseThrow().equals(originalEntityId),
                "Lifecycle recovery replaced the tracked Renwald instead of moving him");
        helper.m_246336_(data.renwaldOwnerId().orElseThrow().equals(rogue.m_20148_()),
                "Lifecycle recovery lost Renwald's Rogue lease");
        // Releases the lease so later tests that claim Renwald start from an empty lease.
        data.releaseRenwald(rogue.m_20148_());
        renwald.m_146870_();
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "renwald_companion", m_177042_ = 120)
    public static void temporaryMissingRpgDataCannotReleaseLeaseOrReturnRenwaldToLodge(
            GameTestHelper helper) {
        // Cleared first so no pending rejoin from an earlier test is completed here.
        RenwaldCompanionService.clearTransientState();
        FakePlayer respawned = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("8178555f-e825-439c-8988-0481c8367e89"), "RenwaldBedRespawn"));
        // The owner stands at (8,130,8) while Renwald starts at (1,2,1), so the final distance
        // check is met only if the service moves him.
        BlockPos bedRespawn = helper.m_177449_(new BlockPos(8, 130, 8));
        respawned.m_7678_(bedRespawn.m_123341_() + .5D, bedRespawn.m_123342_(), bedRespawn.m_123343_() + .5D, 0F, 0F);
        RenwaldEntity renwald = helper.m_177176_(ModEntities.RENWALD.get(), new BlockPos(1, 2, 1));
        renwald.setRogueOwner(respawned.m_20148_());
        // A lease is claimed, but unlike the lease-recovery test, no RPG class or story receipt is
        // recorded on this owner.
        LodgeWorldData data = LodgeWorldData.get(respawned.f_8924_);
        data.claimRenwald(respawned.m_20148_(), renwald.m_20148_(),
                ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));

        // Both rejoin and lease servicing run against this owner. Neither may release the
        // world-data lease or clear the entity's owner, and together they must bring Renwald
        // within five blocks.
        RenwaldCompanionService.rejoinOwner(respawned);
        RenwaldCompanionService.serviceLeasedOwnerForTests(respawned);
        helper.m_246336_(data.isRenwaldOwner(respawned.m_20148_()),
                "Transiently unavailable RPG data released Renwald's permanent lease");
        helper.m_246336_(renwald.getRogueOwner().filter(respawned.m_20148_()::equals).isPresent(),
                "Transiently unavailable RPG data cleared Renwald's Rogue owner");
        helper.m_246336_(renwald.m_20270_(respawned) <= 5D,
                "Death recovery left Renwald at the Lodge instead of the player's bed respawn");
        data.releaseRenwald(respawned.m_20148_());
        renwald.m_146870_();
        RenwaldCompanionService.clearTransientState();
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "renwald_lease_recovery", m_177042_ = 120)
    public static void completedSoloRogueRepairsPreviouslyErasedLeaseAwayFromLodge(
            GameTestHelper helper) {
        RenwaldCompanionService.clearTransientState();
        FakePlayer rogue = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("2b43d405-bc15-4790-b53e-9fda28570ad7"),
                "RenwaldLeaseRecovery"));
        BlockPos remoteBed = helper.m_177449_(new BlockPos(8, 130, 8));
        rogue.m_7678_(remoteBed.m_123341_() + .5D, remoteBed.m_123342_(), remoteBed.m_123343_() + .5D, 0F, 0F);
        // The owner's RPG capability must be present, and orElseThrow fails the test at once if it
        // is not.
        PlayerRpgData rpg = rogue.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve()
                .orElseThrow();
        // A Rogue class and the introduction story receipt are what make this owner a completed
        // solo Rogue for recovery.
        rpg.setClassId(RogueLodgeIntroductionService.ROGUE_CLASS_ID);
        rpg.recordStoryReceipt(RogueLodgeIntroductionService.STORY_ID);
        RenwaldEntity renwald = helper.m_177176_(ModEntities.RENWALD.get(), new BlockPos(1, 2, 1));
        LodgeWorldData data = LodgeWorldData.get(rogue.f_8924_);
        // Recreate the defect: Renwald exists, but world data lost the lease.
        data.releaseRenwald();
        data.bindRenwald(renwald.m_20148_(),
                helper.m_177100_().m_46472_().m_135782_());
        // The entity side loses its owner too, so recovery must restore it on both sides.
        renwald.setRogueOwner(null);

        // Recovery must name this player as owner. The service call that follows must then restore
        // the world-data owner and the entity owner, and move Renwald within five blocks.
        UUID recoveredOwner = RenwaldCompanionService.recoverCompletedRogueLeaseForTests(rogue);
        RenwaldCompanionService.serviceLeasedOwnerForTests(rogue);
        helper.m_246336_(rogue.m_20148_().equals(recoveredOwner),
                "The sole completed Rogue was not identified as the erased lease owner");
        helper.m_246336_(data.isRenwaldOwner(rogue.m_20148_()),
                "Lease recovery did not restore Renwald's durable owner");
        helper.m_246336_(renwald.getRogueOwner().filter(rogue.m_20148_()::equals).isPresent(),
                "Lease recovery did not restore Renwald's entity owner");
        helper.m_246336_(renwald.m_20270_(rogue) <= 5D,
                "Lease recovery left Renwald at the Lodge instead of the Rogue's remote bed");
        data.releaseRenwald(rogue.m_20148_());
        renwald.m_146870_();
        RenwaldCompanionService.clearTransientState();
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "renwald_companion", m_177042_ = 120)
    public static void extremeSeparationForcesImmediateEmergencyRecall(GameTestHelper helper) {
        RenwaldCompanionService.clearTransientState();
        FakePlayer rogue = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("a80bece4-f16f-4416-a936-8193055a79ad"), "RenwaldRecallOwner"));
        BlockPos ownerPos = helper.m_177449_(new BlockPos(8, 130, 8));
        rogue.m_7678_(ownerPos.m_123341_() + .5D, ownerPos.m_123342_(), ownerPos.m_123343_() + .5D, 0F, 0F);
        RenwaldEntity renwald = helper.m_177176_(ModEntities.RENWALD.get(), new BlockPos(1, 2, 1));
        renwald.setRogueOwner(rogue.m_20148_());
        // Relative spots (1,2,1) and (8,130,8) are about 128 blocks apart, far past the 32-block
        // limit, so a single tick must recall him.
        helper.m_246336_(renwald.m_20270_(rogue) > 32D,
                "Emergency-recall fixture did not begin beyond the hard separation limit");
        RenwaldCompanionService.tickOwnedForTests(renwald, rogue);
        helper.m_246336_(renwald.m_20270_(rogue) <= 5D,
                "Extreme owner separation did not recall Renwald immediately");
        renwald.m_146870_();
        RenwaldCompanionService.clearTransientState();
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "renwald_companion", m_177042_ = 120)
    public static void creativeFlightParksRenwaldUntilFlightEnds(GameTestHelper helper) {
        RenwaldCompanionService.clearTransientState();
        FakePlayer rogue = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("0fb8ec8b-6fa5-4bd5-a968-08eece03bdac"),
                "RenwaldFlyingOwner"));
        BlockPos ownerPos = helper.m_177449_(new BlockPos(8, 130, 8));
        rogue.m_7678_(ownerPos.m_123341_() + .5D, ownerPos.m_123342_(), ownerPos.m_123343_() + .5D, 0F, 0F);
        // Creative mode plus the abilities flag set here is the flying state under which Renwald
        // must stay parked.
        rogue.m_143403_(GameType.CREATIVE);
        rogue.m_150110_().f_35935_ = true;
        RenwaldEntity renwald = helper.m_177176_(ModEntities.RENWALD.get(), new BlockPos(1, 2, 1));
        renwald.setRogueOwner(rogue.m_20148_());
        // The start position is kept for the check that Renwald has not moved while the owner
        // flies.
        Vec3 parkedPosition = renwald.m_20182_();

        helper.m_246336_(renwald.m_20270_(rogue) > 32D,
                "Creative-flight fixture did not begin beyond the hard recall distance");
        // Twenty ticks is past the nine-tick grace and the owner is over 32 blocks away, yet
        // neither may move Renwald while the owner flies.
        for (int tick = 0; tick < 20; ++tick) {
            RenwaldCompanionService.tickOwnedForTests(renwald, rogue);
        }
        // A squared distance below 0.0001 means he moved less than 0.01 blocks.
        helper.m_246336_(renwald.m_20182_().m_82557_(parkedPosition) < .0001D,
                "Renwald moved or blinked toward a Creative-flying owner instead of staying parked");
        // Navigation must also report no active path, so no follow attempt is left queued during
        // flight.
        helper.m_246336_(renwald.m_21573_().m_26571_(),
                "Renwald retained a follow path while his Creative owner was flying");
        // With the flag cleared, one tick at over 32 blocks must recall him in the usual way.
        rogue.m_150110_().f_35935_ = false;
        RenwaldCompanionService.tickOwnedForTests(renwald, rogue);
        helper.m_246336_(renwald.m_20270_(rogue) <= 5D,
                "Renwald did not resume ordinary emergency recall when Creative flight ended");
        renwald.m_146870_();
        RenwaldCompanionService.clearTransientState();
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "renwald_companion", m_177042_ = 120)
    public static void staleLeasedCopyIsRejectedWhenItsOldChunkLoads(GameTestHelper helper) {
        FakePlayer rogue = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("b8727f46-00b8-4d6a-aa46-4b50cd526a19"), "RenwaldRepairOwner"));
        // The tracked Renwald is spawned and leased first, so a later copy with the same owner
        // counts as stale.
        RenwaldEntity tracked = helper.m_177176_(ModEntities.RENWALD.get(), new BlockPos(2, 2, 2));
        tracked.setRogueOwner(rogue.m_20148_());
        LodgeWorldData data = LodgeWorldData.get(rogue.f_8924_);
        data.claimRenwald(rogue.m_20148_(), tracked.m_20148_(),
                ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));

        // A second entity with the same owner is built outside the level and then added, as if its
        // old chunk had loaded.
        RenwaldEntity stale = ModEntities.RENWALD.get().m_20615_(helper.m_177100_());
        helper.m_246336_(stale != null, "Could not construct the stale Renwald fixture");
        stale.setRogueOwner(rogue.m_20148_());
        stale.m_20035_(helper.m_177449_(new BlockPos(4, 2, 2)), 0F, 0F);
        UUID staleId = stale.m_20148_();
        boolean added = helper.m_177100_().m_7967_(stale);
        // Adding must be refused, and no entity with the stale id may be found in the level
        // afterward.
        helper.m_246336_(!added && helper.m_177100_().m_8791_(staleId) == null,
                "A stale leased Renwald copy survived chunk-load reconciliation");
        // Rejecting the copy must leave the leased entity id pointing at the tracked entity.
        helper.m_246336_(data.renwaldEntityId().orElseThrow().equals(tracked.m_20148_()),
                "Rejecting the stale copy changed the authoritative Renwald identity");
        data.releaseRenwald(rogue.m_20148_());
        tracked.m_146870_();
        helper.m_177412_();
    }

    /**
     * Spawns the stack on Renwald, ticks it sixty times, then puts it back on his position with
     * zero motion. The returned entity is already in the level, and the caller must remove it.
     */
    private static ItemEntity agedItem(GameTestHelper helper, RenwaldEntity renwald, ItemStack stack) {
        ItemEntity item = new ItemEntity(helper.m_177100_(), renwald.m_20185_(), renwald.m_20186_(),
                renwald.m_20189_(), stack);
        item.m_20242_(true);
        helper.m_177100_().m_7967_(item);
        for (int tick = 0; tick < 60; ++tick) {
            item.m_8119_();
        }
        item.m_6021_(renwald.m_20185_(), renwald.m_20186_(), renwald.m_20189_());
        item.m_20256_(Vec3.f_82478_);
        return item;
    }
}
