/*
 * Runs Dordrict's behaviour as in-world game tests under the marshals_charge namespace. Each of
 * the five tests builds a Dordrict and drives entity, merchant, dialogue or navigation code, then
 * checks the result with assertions whose messages state the expected rule. The merchant test
 * passes one offer list through a real merchant menu and then the merchant service, so a player's
 * daily use count must be kept outside the offer objects to survive a rebuild. The dialogue test
 * relies on begin issuing a token that choose accepts only once. The navigation test is a chain of
 * delayed callbacks, and each stage depends on the state the previous stage left behind.
 */
package com.alrinia.marshalscharge.gametest;

import com.alrinia.marshalscharge.compat.epicfight.DordrictEpicFightPatch;
import com.alrinia.marshalscharge.content.entity.ModEntities;
import com.alrinia.marshalscharge.content.entity.dordrict.DordrictEntity;
import com.alrinia.marshalscharge.content.entity.dordrict.DordrictMerchantService;
import com.alrinia.marshalscharge.content.entity.dordrict.DordrictTradePolicy;
import com.alrinia.marshalscharge.content.item.ModItems;
import com.alrinia.marshalscharge.dialogue.DialogueChoiceCatalog;
import com.alrinia.marshalscharge.dialogue.DialogueChoiceService;
import com.alrinia.marshalscharge.dialogue.DialogueChoiceSessionService;
import com.alrinia.marshalscharge.dialogue.DialogueSceneCatalog;
import com.alrinia.marshalscharge.dialogue.DialogueSceneDefinition;
import com.alrinia.marshalscharge.dialogue.DialogueSessionService;
import com.alrinia.marshalscharge.network.packet.ServerboundChooseDialogueOption;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.registries.ForgeRegistries;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;

@GameTestHolder("marshals_charge")
public final class DordrictEntityGameTests {
    /**
     * Holds only static test methods, so no instance is ever made.
     */
    private DordrictEntityGameTests() {
    }

    /**
     * Spawns a Dordrict at relative (1, 2, 1) and checks persistence, protection, size, equipment
     * and the Epic Fight patch in one pass, with no delay between the checks.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "dordrict_foundation", m_177042_ = 100)
    public static void dordrictFoundationIsSummonablePersistentRoamingAndInvincible(GameTestHelper helper) {
        DordrictEntity dordrict = helper.m_177176_(ModEntities.DORDRICT.get(), new BlockPos(1, 2, 1));
        helper.m_246336_(
                helper.m_177100_().m_8791_(dordrict.m_20148_()) == dordrict,
                "Dordrict did not enter the running level");
        helper.m_246336_(!dordrict.m_21525_(), "Dordrict cannot use his roaming goals");
        helper.m_246336_(dordrict.m_20147_(), "Dordrict is not marked invulnerable");
        // Health is read before the 5.0 damage attempt, so the equality check afterwards proves
        // that no health was lost, not just that the damage call returned false.
        float health = dordrict.m_21223_();
        helper.m_246336_(
                !dordrict.m_6469_(helper.m_177100_().m_269111_().m_269264_(), 5.0F),
                "Dordrict accepted generic damage");
        helper.m_246336_(dordrict.m_21223_() == health, "Dordrict lost health despite his protection");
        helper.m_246336_(!dordrict.m_6785_(10_000.0D), "Dordrict is allowed to despawn with distance");
        helper.m_246336_(
                dordrict.m_21133_(Attributes.f_22276_) == 40.0D,
                "Dordrict foundation health changed");
        // Both dimensions are compared within 0.0001 rather than with ==, so float rounding cannot
        // fail the check. 2.07 is exactly three times 0.69.
        helper.m_246336_(
                Math.abs(dordrict.m_20205_() - 0.69F) < 0.0001F,
                "Dordrict collision width no longer matches his approved scale");
        helper.m_246336_(
                Math.abs(dordrict.m_20206_() - 2.07F) < 0.0001F,
                "Dordrict is no longer at least half a head taller than a player");
        helper.m_246336_(dordrict.m_7770_() != null, "Dordrict has no stable custom name");
        helper.m_246336_(
                dordrict.m_21205_().m_150930_(ModItems.DORDRICT_STAFF.get()),
                "Dordrict is missing his protected presentation staff");
        DordrictEpicFightPatch patch = EpicFightCapabilities.getEntityPatch(
                dordrict,
                DordrictEpicFightPatch.class);
        // The null check must come before the armature calls, which would otherwise throw on a
        // missing patch.
        helper.m_246336_(patch != null, "Dordrict has no Epic Fight entity patch");
        helper.m_246336_(patch.getArmature() != null, "Dordrict has no Epic Fight armature");
        helper.m_246336_(
                patch.getArmature().getJointNumber() == 20,
                "Dordrict is not using Epic Fight's full 20-joint biped armature");
        helper.m_177412_();
    }

    /**
     * Builds Dordrict through the entity type's factory without spawning it, removes its
     * protection and empties its main hand, then loads an empty tag. Because the tag holds no
     * saved fields, the load path itself must restore invulnerability, non-despawning and the
     * staff.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "dordrict_foundation", m_177042_ = 100)
    public static void dordrictProtectionIsReassertedWhenSavedDataLoads(GameTestHelper helper) {
        DordrictEntity dordrict = ModEntities.DORDRICT.get().m_20615_(helper.m_177100_());
        helper.m_246336_(dordrict != null, "Dordrict factory returned null");
        dordrict.m_20331_(false);
        dordrict.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        dordrict.m_7378_(new CompoundTag());
        helper.m_246336_(dordrict.m_20147_(), "Dordrict did not recover invulnerability after loading");
        helper.m_246336_(!dordrict.m_6785_(10_000.0D), "Loaded Dordrict is allowed to despawn with distance");
        helper.m_246336_(
                dordrict.m_21205_().m_150930_(ModItems.DORDRICT_STAFF.get()),
                "Loaded Dordrict did not recover his presentation staff");
        helper.m_177412_();
    }

    /**
     * Checks that daily stock is deterministic, counted per player, capped at five uses, kept out
     * of entity saves and reset when the day changes. The steps run in order, and each one depends
     * on use counts recorded by the one before.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "dordrict_merchant", m_177042_ = 100)
    public static void dordrictStockIsDailyPerPlayerAndPersistsItsFiveUseLimit(GameTestHelper helper) {
        DordrictEntity dordrict = ModEntities.DORDRICT.get().m_20615_(helper.m_177100_());
        helper.m_246336_(dordrict != null, "Dordrict factory returned null");
        // Fixes the UUID because the expected selection is keyed on its least significant bits.
        // Without this, the expected item order could not be reproduced.
        dordrict.m_20084_(UUID.fromString("b7a4f2f5-6e9d-4735-b359-d22038ab0647"));
        // 1,200,000 divided by 24,000 ticks per day is day 50. That is the value passed to select
        // below, so the built stock and the expected list refer to the same day.
        helper.m_177100_().m_8615_(1_200_000L);

        FakePlayer first = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("5bdf9373-7a0a-4a29-88c5-b054985b26e9"), "DordrictFirst"));
        FakePlayer second = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("e6c7bf16-f539-4305-b9ce-b02be851122e"), "DordrictSecond"));

        MerchantOffers firstStock = DordrictMerchantService.buildDailyOffers(dordrict, first);
        helper.m_246336_(firstStock.size() == 4, "Dordrict did not produce exactly four daily offers");
        List<ResourceLocation> selectedItems = DordrictTradePolicy.select(
                50L,
                dordrict.m_20148_().getLeastSignificantBits()).orderedItems();
        // Offers are compared index by index, so the stock must keep the selection's order and not
        // only its items.
        for (int index = 0; index < firstStock.size(); index++) {
            MerchantOffer offer = firstStock.get(index);
            helper.m_246336_(
                    ForgeRegistries.ITEMS.getKey(offer.m_45352_().m_41720_()).equals(selectedItems.get(index))
                            && offer.m_45352_().m_41613_() == 4,
                    "Dordrict offer input does not match its deterministic four-item cost");
            helper.m_246336_(
                    offer.m_45368_().m_150930_(Items.f_42616_) && offer.m_45368_().m_41613_() == 1,
                    "Dordrict offer does not return exactly one Emerald");
            helper.m_246336_(
                    offer.m_45373_() == 5 && offer.m_45371_() == 0,
                    "Fresh Dordrict offer does not own five available uses");
        }
        // Entries 2 and 3 are compared directly, which catches the same item being picked twice
        // for those two positions.
        helper.m_246336_(
                !Objects.equals(selectedItems.get(2), selectedItems.get(3)),
                "Dordrict selected the same flower twice");

        // The stock is installed on the entity and the first player is set as trader before the
        // menu is built, because the menu takes Dordrict as its merchant.
        dordrict.m_6255_(firstStock);
        dordrict.m_7189_(first);

        MerchantOffer consumed = firstStock.get(0);
        // Goes through the vanilla merchant menu rather than calling recordTrade, so the result
        // slot's take handling must count the first use. Placing a copy of the cost in slot 0 lets
        // slot 2 produce the Emerald, and taking it should move uses from 0 to 1.
        MerchantMenu merchantMenu = new MerchantMenu(91, first.m_150109_(), dordrict);
        merchantMenu.m_40063_(0);
        merchantMenu.m_38853_(0).m_5852_(consumed.m_45352_().m_41777_());
        ItemStack result = merchantMenu.m_38853_(2).m_6201_(1);
        helper.m_246336_(
                result.m_150930_(Items.f_42616_) && result.m_41613_() == 1,
                "Dordrict's real merchant menu did not assemble the Emerald result");
        merchantMenu.m_38853_(2).m_142406_(first, result);
        helper.m_246336_(
                consumed.m_45371_() == 1,
                "Dordrict's real merchant result slot did not record its first use");
        // Uses 2 to 5 go through recordTrade and each must return true. After the fifth use the
        // offer reports itself exhausted, and a sixth call must return false.
        for (int use = 1; use < 5; use++) {
            helper.m_246336_(
                    DordrictMerchantService.recordTrade(dordrict, first, consumed),
                    "A valid Dordrict daily use was rejected");
        }
        helper.m_246336_(consumed.m_45380_(), "Fifth Dordrict trade did not exhaust the offer");
        helper.m_246336_(
                !DordrictMerchantService.recordTrade(dordrict, first, consumed),
                "Dordrict accepted a sixth daily use");

        // Rebuilding for the same player on the same day yields new offer objects. Offer 0 still
        // showing 5 uses and exhausted shows the count is restored from per-player state, not read
        // from the consumed object.
        MerchantOffers reopened = DordrictMerchantService.buildDailyOffers(dordrict, first);
        helper.m_246336_(
                reopened.get(0).m_45371_() == 5 && reopened.get(0).m_45380_(),
                "Closing and rebuilding Dordrict stock refreshed a consumed allowance");

        // The second player builds against the same entity and day, yet every offer must start at
        // zero uses.
        MerchantOffers independent = DordrictMerchantService.buildDailyOffers(dordrict, second);
        helper.m_246336_(
                independent.stream().allMatch(offer -> offer.m_45371_() == 0),
                "One player's Dordrict trades consumed another player's allowance");
        // open must refuse the second player because the first player is still set as trader; that
        // trader is only cleared at the end of this test.
        helper.m_246336_(
                !DordrictMerchantService.open(dordrict, second),
                "A second player displaced Dordrict's active trading player");

        // The saved tag must not contain "Offers", because stock is rebuilt per player from the
        // day and the UUID rather than stored.
        CompoundTag savedDordrict = new CompoundTag();
        dordrict.m_7380_(savedDordrict);
        helper.m_246336_(!savedDordrict.m_128441_("Offers"), "Regenerated Dordrict stock leaked into entity save data");

        // 1,224,000 is exactly 24,000 ticks later, which is day 51, so the first player's
        // exhausted counts must read zero again.
        helper.m_177100_().m_8615_(1_224_000L);
        MerchantOffers nextDay = DordrictMerchantService.buildDailyOffers(dordrict, first);
        helper.m_246336_(
                nextDay.stream().allMatch(offer -> offer.m_45371_() == 0),
                "Dordrict's per-player allowance did not reset on the next Minecraft day");
        // Clears the trader that was set with the first stock, ending that trading session before
        // the test finishes.
        dordrict.m_7189_(null);
        helper.m_177412_();
    }

    /**
     * Checks dialogue choice authorisation: a wrong token, a replayed token and a session opened
     * under another speaker's root must each be rejected with a distinct status. Only the exact
     * token for the matching root executes.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "dordrict_merchant", m_177042_ = 100)
    public static void dordrictChoiceRequiresExactSpeakerAndOneUseSession(GameTestHelper helper) {
        DordrictEntity dordrict = helper.m_177176_(ModEntities.DORDRICT.get(), new BlockPos(2, 2, 2));
        FakePlayer player = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("69b47b49-45ed-489c-bc76-ac32ea1cae30"), "DordrictChoice"));
        // Puts the player one block along x from Dordrict and gives them the marshal class before
        // any choice is sent.
        player.m_6034_(dordrict.m_20185_() + 1.0D, dordrict.m_20186_(), dordrict.m_20189_());
        player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow()
                .setClassId(ResourceLocation.fromNamespaceAndPath(
                        "marshals_charge",
                        "marshal"));

        // begin returns the session token that the valid choice below must echo back.
        int token = DialogueChoiceSessionService.begin(player, DialogueChoiceCatalog.DORDRICT_ROOT, dordrict.m_19879_());
        // The forged token always differs from the real one. For token 1 it uses 2 rather than 0,
        // otherwise it uses one less (for example, 7 gives 6). Rejecting it must not consume the
        // real session, because the valid choice reuses that token next.
        DialogueChoiceService.ChoiceStatus forged = DialogueChoiceService.choose(
                player,
                new ServerboundChooseDialogueOption(
                        DialogueChoiceCatalog.DORDRICT_ROOT,
                        dordrict.m_19879_(),
                        DialogueChoiceCatalog.DORDRICT_COMMISSION,
                        token == 1 ? 2 : token - 1));
        helper.m_246336_(
                forged == DialogueChoiceService.ChoiceStatus.UNAUTHORIZED_SESSION,
                "Dordrict accepted a forged choice token");

        DialogueChoiceService.ChoiceStatus valid = DialogueChoiceService.choose(
                player,
                new ServerboundChooseDialogueOption(
                        DialogueChoiceCatalog.DORDRICT_ROOT,
                        dordrict.m_19879_(),
                        DialogueChoiceCatalog.DORDRICT_COMMISSION,
                        token));
        helper.m_246336_(
                valid == DialogueChoiceService.ChoiceStatus.EXECUTED,
                "Dordrict's exact Commission choice did not execute");

        // Sends the same packet again. The token was used by the executed choice, so it must now
        // be unauthorized.
        DialogueChoiceService.ChoiceStatus replay = DialogueChoiceService.choose(
                player,
                new ServerboundChooseDialogueOption(
                        DialogueChoiceCatalog.DORDRICT_ROOT,
                        dordrict.m_19879_(),
                        DialogueChoiceCatalog.DORDRICT_COMMISSION,
                        token));
        helper.m_246336_(
                replay == DialogueChoiceService.ChoiceStatus.UNAUTHORIZED_SESSION,
                "Dordrict choice token was replayable");

        // begin accepts a Chandra root for Dordrict's entity id, so the mismatch must be caught by
        // choose, which reports INVALID_SPEAKER_CONTEXT rather than a token error.
        int wrongSpeakerToken = DialogueChoiceSessionService.begin(
                player,
                DialogueChoiceCatalog.CHANDRA_ROOT,
                dordrict.m_19879_());
        DialogueChoiceService.ChoiceStatus wrongSpeaker = DialogueChoiceService.choose(
                player,
                new ServerboundChooseDialogueOption(
                        DialogueChoiceCatalog.CHANDRA_ROOT,
                        dordrict.m_19879_(),
                        DialogueChoiceCatalog.CHANDRA_TRADES,
                        wrongSpeakerToken));
        helper.m_246336_(
                wrongSpeaker == DialogueChoiceService.ChoiceStatus.INVALID_SPEAKER_CONTEXT,
                "A Chandra menu action executed against Dordrict");
        // Drops the leftover Chandra session and removes the entity so that neither outlasts this
        // test.
        DialogueChoiceSessionService.clear(player);
        dordrict.m_146870_();
        helper.m_177412_();
    }

    /**
     * Checks that an open trade window or an open Commission dialogue stops Dordrict's navigation
     * in place, and that closing either one lets a newly started path move him again. Each stage
     * runs 10 ticks after the previous one.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "dordrict_merchant", m_177042_ = 100)
    public static void dordrictStopsPathingWhileTradeOrCommissionDialogueIsOpen(GameTestHelper helper) {
        // Lays a row of blocks at y 1, z 2 for x 1 to 7 under the spawn point, so a four-step path
        // from x 2 along +x stays over placed blocks.
        for (int x = 1; x <= 7; x++) {
            helper.m_177245_(new BlockPos(x, 1, 2), Blocks.f_50069_);
        }

        DordrictEntity dordrict = helper.m_177176_(ModEntities.DORDRICT.get(), new BlockPos(2, 2, 2));
        FakePlayer player = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("bb4f47bd-dab0-453d-b9d0-f3bf31727efa"), "DordrictStill"));
        player.m_6034_(dordrict.m_20185_() + 1.0D, dordrict.m_20186_(), dordrict.m_20189_());
        MerchantOffers offers = DordrictMerchantService.buildDailyOffers(dordrict, player);
        dordrict.m_6255_(offers);

        Vec3 start = dordrict.m_20182_();
        // Uses a hand-built path so the test does not depend on pathfinding. The assertion only
        // checks that navigation accepted it.
        Path outboundPath = straightPathFrom(start, 4);
        helper.m_246336_(dordrict.m_21573_().m_26536_(outboundPath, 1.0D), "Test setup could not start Dordrict's navigation");

        // Opens a merchant menu on the player and sets them as trader. This covers the
        // trade-window state the entity is expected to react to.
        player.f_36096_ = new MerchantMenu(92, player.m_150109_(), dordrict);
        dordrict.m_7189_(player);
        // After 10 ticks the path must be finished and the position within the 0.0025 tolerance of
        // the start.
        helper.m_177306_(10L, () -> {
            helper.m_246336_(dordrict.m_21573_().m_26571_(), "Dordrict retained an active path while trading");
            helper.m_246336_(
                    dordrict.m_20182_().m_82557_(start) < 0.0025D,
                    "Dordrict wandered while the Trade window was open");

            // Returns the player to their own inventory menu and clears the trader, then starts a
            // fresh path, because the earlier one was dropped.
            player.f_36096_ = player.f_36095_;
            dordrict.m_7189_(null);
            helper.m_246336_(
                    dordrict.m_21573_().m_26536_(straightPathFrom(start, 4), 1.0D),
                    "Dordrict could not resume navigation after the Trade window closed");
            helper.m_177306_(10L, () -> {
                helper.m_246336_(
                        dordrict.m_20182_().m_82557_(start) >= 0.0025D,
                        "Dordrict stayed movement-locked after the Trade window closed");

                // Takes a new reference point, because Dordrict has moved away from start.
                Vec3 dialogueStart = dordrict.m_20182_();
                helper.m_246336_(
                        dordrict.m_21573_().m_26536_(straightPathFrom(dialogueStart, 4), 1.0D),
                        "Test setup could not restart Dordrict's navigation before Commission dialogue");
                DialogueSceneDefinition scene = DialogueSceneCatalog.find(ResourceLocation.fromNamespaceAndPath(
                        "marshals_charge",
                        "dordrict/commission/natural_order/offer")).orElseThrow();
                // Opens a Commission dialogue session with no merchant state involved, so any stop
                // must come from the dialogue session alone.
                int token = DialogueSessionService.begin(player, scene, dordrict.m_19879_());
                helper.m_177306_(10L, () -> {
                    helper.m_246336_(
                            dordrict.m_21573_().m_26571_(),
                            "Dordrict retained an active path during Commission dialogue");
                    helper.m_246336_(
                            dordrict.m_20182_().m_82557_(dialogueStart) < 0.0025D,
                            "Dordrict wandered while Commission dialogue was open");

                    // cancel must match the scene id, entity id and token exactly and return true
                    // before movement is expected to resume.
                    helper.m_246336_(
                            DialogueSessionService.cancel(player, scene.id(), dordrict.m_19879_(), token),
                            "Exact Commission dialogue close did not release its server session");
                    helper.m_246336_(
                            dordrict.m_21573_().m_26536_(straightPathFrom(dialogueStart, 4), 1.0D),
                            "Dordrict could not resume navigation after Commission dialogue closed");
                    helper.m_177306_(10L, () -> {
                        helper.m_246336_(
                                dordrict.m_20182_().m_82557_(dialogueStart) >= 0.0025D,
                                "Dordrict stayed movement-locked after Commission dialogue closed");
                        dordrict.m_146870_();
                        helper.m_177412_();
                    });
                });
            });
        });
    }

    /**
     * Builds distance + 1 nodes at x offsets 0 to distance from the block containing start,
     * keeping y and z fixed, and targets the last one. For distance 4 the nodes run from x to x +
     * 4 and the target is origin + (4, 0, 0).
     */
    private static Path straightPathFrom(Vec3 start, int distance) {
        BlockPos origin = BlockPos.m_274446_(start);
        List<Node> nodes = IntStream.rangeClosed(0, distance)
                .mapToObj(offset -> new Node(origin.m_123341_() + offset, origin.m_123342_(), origin.m_123343_()))
                .toList();
        return new Path(nodes, origin.m_7918_(distance, 0, 0), true);
    }
}
