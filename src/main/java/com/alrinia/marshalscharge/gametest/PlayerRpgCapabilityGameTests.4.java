package com.alrinia.marshalscharge.gametest;

import com.alrinia.marshalscharge.content.entity.chandra.ChandraStatRespecService;
import com.alrinia.marshalscharge.rpg.PlayerCombatState;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.QuestProgress;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.capability.PlayerRpgEvents;
import com.alrinia.marshalscharge.rpg.classselection.RpgClassSelectionService;
import com.alrinia.marshalscharge.rpg.definition.ResolvedRpgAbilityMetadata;
import com.alrinia.marshalscharge.rpg.definition.RpgAbilityDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgClassDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.persistence.PlayerRpgDataNbt;
import com.alrinia.marshalscharge.rpg.persistence.PlayerRpgPersistenceGuard;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestActivationService;
import com.alrinia.marshalscharge.rpg.rogue.RogueStealthService;
import com.alrinia.marshalscharge.rpg.stat.PlayerRpgStatAllocationService;
import com.alrinia.marshalscharge.rpg.stat.PlayerRpgStatService;
import com.mojang.authlib.GameProfile;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.gametest.GameTestHolder;

/**
 * Each test builds its own fake players with a distinct UUID, so no progression carries over
 * between tests through the factory's per-profile players.
 */
@GameTestHolder("marshals_charge")
public final class PlayerRpgCapabilityGameTests {
    private static final ResourceLocation MARSHAL_ID = Objects.requireNonNull(
            ResourceLocation.m_214293_("marshals_charge", "marshal")
    );
    private static final ResourceLocation ROGUE_ID = id("rogue");
    private static final ResourceLocation POWER_ID = Objects.requireNonNull(
            ResourceLocation.m_214293_("marshals_charge", "power")
    );
    private static final ResourceLocation STEALTH_ID = id("stealth");
    private static final ResourceLocation BACKSTAB_ID = id("backstab");
    private static final ResourceLocation VANISH_ID = id("vanish");
    private static final ResourceLocation BLIND_ID = id("blind");
    private static final ResourceLocation TRICKS_ID = id("tricks_of_the_trade");
    private static final ResourceLocation PREMEDITATED_ID = id("premeditated_assault");
    private static final ResourceLocation LOOT_MONGER_ID = id("loot_monger");

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void deathRespawnRebuildsRecoveredPassiveRuntimeBeforeStealthCharge(GameTestHelper helper) {
        FakePlayer original = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("988258aa-8ad6-4daf-a2f5-97703dffda7f"),
                "RogueRespawnOriginal"
        ));
        FakePlayer replacement = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("dfd9dd71-4104-48b3-a707-ff28863017cc"),
                "RogueRespawnReplacement"
        ));
        helper.m_246336_(
                RpgClassSelectionService.select(original, ROGUE_ID).selected(),
                "Could not select Rogue before the passive-respawn regression test"
        );

        PlayerRpgData originalData = original.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow(() -> new AssertionError("Original Rogue had no RPG capability"));
        // The shadow snapshot has to be taken before the wipe below, or it would capture empty
        // data and nothing would be left to restore.
        PlayerRpgPersistenceGuard.snapshot(original, originalData);
        // Emptying the original's live data means the clone can only recover Rogue progression
        // from the shadow snapshot.
        originalData.copyFrom(new PlayerRpgData());
        // The third argument marks this as a death clone, the path a real respawn takes.
        PlayerRpgEvents.copyPlayerData(new PlayerEvent.Clone(replacement, original, true));

        PlayerCombatState replacementCombat = replacement.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .resolve()
                .orElseThrow(() -> new AssertionError("Replacement Rogue had no combat capability"));
        // With no Stealth subscription before reconciliation, the check further down can only pass
        // if reconcileRuntimeAfterRespawn rebuilt the passive itself.
        helper.m_246336_(
                !replacementCombat.activePassiveAbilities().contains(STEALTH_ID),
                "The test replacement unexpectedly inherited a transient Stealth subscription"
        );

        // Restoring data is not enough on its own: the passive runtime is rebuilt here, after the
        // clone, so the combat state reflects the recovered class.
        PlayerRpgEvents.reconcileRuntimeAfterRespawn(replacement);
        PlayerRpgData restored = replacement.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow(() -> new AssertionError("Replacement Rogue lost its RPG capability"));
        helper.m_246336_(
                ROGUE_ID.equals(restored.classId()) && restored.unlockedAbilities().contains(STEALTH_ID),
                "The shadow-backed respawn did not restore Rogue Stealth progression"
        );
        helper.m_246336_(
                replacementCombat.activePassiveAbilities().contains(STEALTH_ID),
                "The post-respawn lifecycle did not rebuild the Stealth passive runtime"
        );

        // Wait until the level clock is far enough along for a full 60-tick charge to have elapsed
        long now = replacement.m_284548_().m_46467_();
        // At least one tick is always waited, so the clock reaches 61 or later. If the clock is at
        // 10, the wait is 51 ticks; at 200 it is 1 tick.
        int delayTicks = (int) Math.max(1L, 61L - now);
        helper.m_177306_(delayTicks, () -> {
            replacement.m_20260_(true);
            // Starting the charge 60 ticks in the past means a single service tick completes it.
            // The delay above keeps that start time at 1 or later.
            replacementCombat.beginStatusCharge(STEALTH_ID, replacement.m_284548_().m_46467_() - 60L);
            RogueStealthService.tick(replacement);
            helper.m_246336_(
                    RogueStealthService.isStealthed(replacement),
                    "Recovered Stealth could not complete its crouch charge after respawn"
            );
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void selectedClassAndActiveCommissionSurviveFullPlayerSaveAndLoad(GameTestHelper helper) {
        FakePlayer original = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("64d1997a-040a-47e0-a60e-771ad1f1b118"),
                "MarshalDiskSave"
        ));
        // Selection must succeed first, because the commission and the saved class_id both depend
        // on a chosen class.
        boolean selection = RpgClassSelectionService.select(original, MARSHAL_ID).selected() == true;
        helper.m_246336_(selection, "Marshal selection failed before the disk persistence test");

        ResourceLocation ironSpear = id("marshal/iron_spear");
        RpgQuestActivationService.ActivationOutcome activation = RpgQuestActivationService.startFromNpc(
                original,
                ironSpear,
                id("thargus")
        );
        helper.m_246336_(activation.started(), "The first commission did not start before saving the player");

        // This goes through the full entity save rather than PlayerRpgDataNbt directly, so the
        // capability's registration under ForgeCaps is exercised too.
        CompoundTag savedPlayer = original.m_20240_(new CompoundTag());
        CompoundTag savedRpg = savedPlayer.m_128469_("ForgeCaps")
                .m_128469_("marshals_charge:player_rpg");
        helper.m_246336_(
                MARSHAL_ID.toString().equals(savedRpg.m_128461_("class_id")),
                "Minecraft's entity save omitted the selected Marshal class"
        );
        // Exactly one quest entry is expected, because only the iron spear commission was started.
        helper.m_246336_(
                savedRpg.m_128437_("quests", 10).size() == 1,
                "Minecraft's entity save omitted the active commission"
        );

        // A fresh player with a different UUID ensures the restored values can only come from the
        // saved tag.
        FakePlayer restored = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("5da87667-8f2e-420f-8361-654ed3ab766b"),
                "MarshalDiskLoad"
        ));
        restored.m_20258_(savedPlayer);

        PlayerRpgData restoredData = restored.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow(() -> new AssertionError("Restored player had no RPG capability"));
        helper.m_246336_(
                MARSHAL_ID.equals(restoredData.classId()),
                "Selected Marshal class did not survive a full player save/load cycle"
        );
        helper.m_246336_(
                restoredData.startingKitClaimed(),
                "Starting-kit receipt did not survive a full player save/load cycle"
        );
        helper.m_246336_(
                restoredData.quest(ironSpear)
                        .map(progress -> progress.status() == QuestProgress.Status.ACTIVE)
                        .orElse(false),
                "Active first commission did not survive a full player save/load cycle"
        );
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void persistedShadowRecoversAnErasedPrimaryRpgCapability(GameTestHelper helper) {
        FakePlayer original = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("26e87566-fb6d-4b2d-ad8b-8d247134a012"),
                "MarshalShadowSave"
        ));
        boolean selection = RpgClassSelectionService.select(original, MARSHAL_ID).selected() == true;
        ResourceLocation ironSpear = id("marshal/iron_spear");
        RpgQuestActivationService.ActivationOutcome activation = RpgQuestActivationService.startFromNpc(
                original,
                ironSpear,
                id("thargus")
        );
        helper.m_246336_(
                selection && activation.started(),
                "Could not prepare progression for the shadow recovery test"
        );

        CompoundTag damagedPlayerSave = original.m_20240_(new CompoundTag());
        // The shadow copy lives under ForgeData/PlayerPersisted, apart from the ForgeCaps entry.
        // That separation is what lets it survive when the primary entry is damaged.
        CompoundTag persisted = damagedPlayerSave.m_128469_("ForgeData")
                .m_128469_("PlayerPersisted");
        helper.m_246336_(
                persisted.m_128425_("marshals_charge:rpg_backup", 10),
                "Synchronized mutations did not create the independent RPG shadow copy"
        );
        // Overwrite the primary capability with empty data while leaving the shadow copy intact
        damagedPlayerSave.m_128469_("ForgeCaps").m_128365_(
                "marshals_charge:player_rpg",
                PlayerRpgDataNbt.write(new PlayerRpgData())
        );

        FakePlayer restored = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("422105fa-5368-4d20-bf17-3101490ce59c"),
                "MarshalShadowLoad"
        ));
        restored.m_20258_(damagedPlayerSave);
        PlayerRpgData restoredData = restored.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow(() -> new AssertionError("Damaged player had no RPG capability"));
        // This confirms the load really produced empty data, so the class seen later can only have
        // come from reconcile and not from loading.
        helper.m_246336_(
                !restoredData.hasSelectedClass(),
                "The test did not successfully erase the primary RPG capability"
        );

        // reconcile must report true when it restored from the shadow copy; the assertions after
        // it check that the data was actually replaced.
        helper.m_246336_(
                PlayerRpgPersistenceGuard.reconcile(restored),
                "The persistence guard did not report recovery from the shadow copy"
        );
        helper.m_246336_(
                MARSHAL_ID.equals(restoredData.classId()) && restoredData.startingKitClaimed(),
                "The shadow copy did not restore the Marshal class and starter receipt"
        );
        helper.m_246336_(
                restoredData.quest(ironSpear)
                        .map(progress -> progress.status() == QuestProgress.Status.ACTIVE)
                        .orElse(false),
                "The shadow copy did not restore the active first commission"
        );

        // Saving again checks that the recovery was written into the primary capability, so the
        // next load no longer depends on the shadow.
        CompoundTag repairedSave = restored.m_20240_(new CompoundTag());
        CompoundTag repairedRpg = repairedSave.m_128469_("ForgeCaps")
                .m_128469_("marshals_charge:player_rpg");
        helper.m_246336_(
                MARSHAL_ID.toString().equals(repairedRpg.m_128461_("class_id")),
                "Recovered progression was not written back into the primary player capability"
        );
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void bundledMarshalClassLoadsFromServerData(GameTestHelper helper) {
        RpgClassDefinition marshal = RpgDefinitionRegistry.instance().findClass(MARSHAL_ID)
                .orElseThrow(() -> new AssertionError("Bundled Marshal class definition was not loaded"));

        helper.m_246336_(
                marshal.resourceId().equals(ResourceLocation.m_214293_("marshals_charge", "morale")),
                "Marshal did not load its Morale resource"
        );
        helper.m_246336_(
                marshal.abilityIds().size() == 10,
                "Marshal did not load all ten ability IDs"
        );
        // By level 25 every ability milestone has been reached, so all ten abilities appear at
        // that level.
        helper.m_246336_(
                marshal.abilitiesUnlockedAt(25).size() == 10,
                "Marshal did not unlock all ten abilities by level 25"
        );

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void allocatedPowerChangesTheServerPlayerAttribute(GameTestHelper helper) {
        helper.m_246336_(
                RpgDefinitionRegistry.instance().stats().size() == 6,
                "The six bundled RPG stat definitions were not loaded"
        );

        FakePlayer player = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("cd5e4400-d797-4768-ad3b-a9e122691ddd"),
                "MarshalStats"
        ));
        // The player's own base value is recorded, and the check measures only the increase, so
        // the default attack damage does not matter.
        double baseDamage = player.m_21133_(Attributes.f_22281_);
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve()
                .orElseThrow(() -> new AssertionError("Persistent RPG capability was not attached"));
        data.setAllocatedStat(POWER_ID, 10);

        PlayerRpgStatService.applyAttributeModifiers(player);

        // Ten Power points giving exactly 1.0 means 0.1 attack damage per point. The 1e-6
        // tolerance absorbs floating-point rounding in attribute sums.
        helper.m_246336_(
                Math.abs(player.m_21133_(Attributes.f_22281_) - baseDamage - 1.0) < 1.0e-6,
                "Ten Power points did not add exactly one attack damage"
        );
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void statScreenDraftCommitsAllRowsTogether(GameTestHelper helper) {
        FakePlayer player = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("509c3af0-98da-4e92-8ffb-0cf0b950459f"),
                "StatDraft"
        ));
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve()
                .orElseThrow(() -> new AssertionError("Persistent RPG capability was not attached"));
        ResourceLocation defenseId = id("defense");
        // Five unspent points exactly cover the draft (2 Power + 3 Defense), so a correct commit
        // leaves 0.
        data.setUnspentStatPoints(5);
        double baseDamage = player.m_21133_(Attributes.f_22281_);
        double baseArmor = player.m_21133_(Attributes.f_22284_);

        // Both rows go in one batch call, so they are checked together as one draft rather than as
        // two separate allocations.
        PlayerRpgStatAllocationService.BatchAllocationResult result =
                PlayerRpgStatAllocationService.allocateBatch(player, Map.of(
                        POWER_ID, 2,
                        defenseId, 3
                ));

        helper.m_246336_(result.applied(), "The valid two-row stat draft was rejected");
        helper.m_246336_(
                data.unspentStatPoints() == 0
                        && data.allocatedStats().getOrDefault(POWER_ID, 0) == 2
                        && data.allocatedStats().getOrDefault(defenseId, 0) == 3,
                "The valid stat draft did not commit every row in one mutation"
        );
        // 2 Power points at 0.1 each give 0.2 attack damage.
        helper.m_246336_(
                Math.abs(player.m_21133_(Attributes.f_22281_) - baseDamage - 0.2) < 1.0e-6,
                "The committed Power draft did not reapply attack damage"
        );
        // 3 Defense points giving 1.2 armor means 0.4 armor per point.
        helper.m_246336_(
                Math.abs(player.m_21133_(Attributes.f_22284_) - baseArmor - 1.2) < 1.0e-6,
                "The committed Defense draft did not reapply armor"
        );
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void chandraRespecPreservesStarterStatsChargesFiveEmeraldsEveryTime(GameTestHelper helper) {
        FakePlayer player = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("d11444e0-548b-43d5-84dc-c242466427da"),
                "ChandraRespec"
        ));
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve()
                .orElseThrow(() -> new AssertionError("Persistent RPG capability was not attached"));
        ResourceLocation defenseId = id("defense");
        data.setClassId(MARSHAL_ID);
        // The award is 10 but 11 points are allocated (3 + 8). The extra Defense point is
        // Marshal's starter point, and respec must keep it without refunding it.
        data.setLevelStatPointsAwarded(10);
        data.setUnspentStatPoints(0);
        data.setAllocatedStat(defenseId, 3);
        data.setAllocatedStat(POWER_ID, 8);
        // Exactly five of the price item are granted, so a correct charge leaves none behind.
        player.m_150109_().m_36054_(new ItemStack(Items.f_42616_, 5));

        ChandraStatRespecService.RespecResult first = ChandraStatRespecService.respec(player);
        // The refund is 2 Defense + 8 Power = 10; the starter Defense point stays allocated.
        helper.m_246336_(
                first.applied() && first.refundedPoints() == 10,
                "Chandra rejected a valid ten-point respec"
        );
        helper.m_246336_(
                player.m_150109_().m_18947_(Items.f_42616_) == 0,
                "Chandra did not consume exactly five Emeralds"
        );
        helper.m_246336_(
                data.unspentStatPoints() == 10
                        && data.allocatedStats().getOrDefault(defenseId, 0) == 1
                        && !data.allocatedStats().containsKey(POWER_ID),
                "Chandra did not preserve only Marshal's starter Defense point"
        );

        // This spends 2 of the 10 refunded points, leaving 8 unspent and a second respec to test.
        PlayerRpgStatAllocationService.BatchAllocationResult allocation =
                PlayerRpgStatAllocationService.allocateBatch(player, Map.of(POWER_ID, 2));
        helper.m_246336_(allocation.applied(), "Could not prepare a repeat respec allocation");

        // The inventory is empty after the first charge, so this attempt must be refused without
        // touching stats.
        ChandraStatRespecService.RespecResult underfunded = ChandraStatRespecService.respec(player);
        helper.m_246336_(
                underfunded.status() == ChandraStatRespecService.RespecStatus.INSUFFICIENT_EMERALDS,
                "A repeat respec without five Emeralds was accepted"
        );
        // The state from before the refused respec must be intact: 8 unspent and 2 Power.
        helper.m_246336_(
                data.unspentStatPoints() == 8
                        && data.allocatedStats().getOrDefault(POWER_ID, 0) == 2,
                "Rejected repeat respec changed stat state"
        );

        player.m_150109_().m_36054_(new ItemStack(Items.f_42616_, 5));
        // The repeat runs right after funding, with no wait, so any cooldown would make it fail.
        // The price is the same five as the first time.
        ChandraStatRespecService.RespecResult repeated = ChandraStatRespecService.respec(player);
        helper.m_246336_(
                repeated.applied() && repeated.refundedPoints() == 2,
                "The permanent five-Emerald repeat price or no-cooldown rule regressed"
        );
        helper.m_246336_(
                player.m_150109_().m_18947_(Items.f_42616_) == 0
                        && data.unspentStatPoints() == 10
                        && data.allocatedStats().getOrDefault(defenseId, 0) == 1,
                "Repeat respec did not charge and restore the expected state"
        );
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void marshalAbilityMetadataResolvesOnTheServer(GameTestHelper helper) {
        RpgDefinitionRegistry registry = RpgDefinitionRegistry.instance();
        RpgClassDefinition marshalDefinition = registry.findClass(MARSHAL_ID).orElseThrow();
        // Marshal and Rogue ability definitions must sit in the registry at the same time, so
        // loading one class's set cannot replace the other's.
        helper.m_246336_(
                registry.abilities().keySet().containsAll(marshalDefinition.abilityIds())
                        && registry.abilities().keySet().containsAll(Set.of(
                        STEALTH_ID,
                        BACKSTAB_ID,
                        VANISH_ID,
                        BLIND_ID,
                        TRICKS_ID,
                        PREMEDITATED_ID,
                        LOOT_MONGER_ID
                )),
                "The bundled Marshal and implemented Rogue abilities were not loaded together"
        );

        // The ability is resolved through the class, so the unlock level comes from Marshal's own
        // milestones.
        ResolvedRpgAbilityMetadata order = registry.resolveAbilityForClass(
                MARSHAL_ID,
                Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "aura_of_order"))
        ).orElseThrow(() -> new AssertionError("Aura of Order did not resolve for Marshal"));
        // Level 1 means Aura of Order is available as soon as Marshal is selected.
        helper.m_246336_(order.unlockLevel() == 1, "Aura of Order did not resolve its level-one milestone");
        helper.m_246336_(
                order.ability().targeting().filter() == RpgAbilityDefinition.TargetFilter.HOSTILE_CREATURES,
                "Aura of Order can target something other than hostile creatures"
        );
        helper.m_177412_();
    }

}
