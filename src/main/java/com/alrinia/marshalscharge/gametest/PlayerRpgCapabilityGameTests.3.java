package com.alrinia.marshalscharge.gametest;

import com.alrinia.marshalscharge.content.item.ModItems;
import com.alrinia.marshalscharge.network.sync.PlayerRpgSyncService;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.QuestProgress;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityEvents;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityService;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.capability.PlayerRpgEvents;
import com.alrinia.marshalscharge.rpg.classselection.ClassSelectionSessionEvents;
import com.alrinia.marshalscharge.rpg.classselection.ClassSelectionSessionService;
import com.alrinia.marshalscharge.rpg.classselection.RpgClassSelectionService;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.persistence.PlayerRpgPersistenceGuard;
import com.alrinia.marshalscharge.rpg.progression.RpgExperienceService;
import com.alrinia.marshalscharge.rpg.progression.RpgExperienceSources;
import com.alrinia.marshalscharge.rpg.quest.QuestTrackerSnapshot;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestActivationService;
import com.alrinia.marshalscharge.rpg.resource.RpgResourceService;
import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.gametest.GameTestHolder;

/**
 * Game tests for the player RPG capabilities. Each test uses fake players with their own fixed
 * UUIDs, because FakePlayerFactory returns the cached player for a repeated profile and two
 * "different" players would then share one set of capabilities.
 */
@GameTestHolder("marshals_charge")
public final class PlayerRpgCapabilityGameTests {
    private static final ResourceLocation MARSHAL_ID = Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "marshal"));
    private static final ResourceLocation RALLY_ID = Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "rally"));
    private static final ResourceLocation TRIP_ID = Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "trip_maneuver"));
    private static final ResourceLocation MANEUVERS_ID = id("maneuvers");

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void capabilitiesSurviveCloneAndResetTransientState(GameTestHelper helper) {
        // Three distinct profiles give three separate capability instances, so every copy below is
        // a real transfer between objects.
        var original = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("7018be73-540d-4876-871b-ddd8f4f68f01"), "MarshalOriginal")
        );
        var replacement = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("e25bcb92-1e0f-4805-96d0-09c35b496a8d"), "MarshalReplacement")
        );
        var endReturnReplacement = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("3c9dd68a-24c6-4326-9c8a-e79547acbc3e"), "MarshalEndReturn")
        );

        var originalData = original.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow(() -> new AssertionError("Persistent RPG capability was not attached"));
        // Level and XP are set directly, without an award, so these values need not agree with the
        // level curve. Only equality after copying is checked.
        originalData.setClassId(MARSHAL_ID);
        originalData.setStartingKitClaimed(true);
        originalData.setExperience(500L);
        originalData.setLevel(4);
        originalData.setUnspentStatPoints(3);
        // Awarded points equal unspent points here (3 and 3), so a copy that reset either counter
        // would be caught.
        originalData.setLevelStatPointsAwarded(3);
        // A cast in flight on the original is the transient state that must not follow the player
        // through clones and dimension changes.
        original.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .resolve()
                .orElseThrow()
                .beginCast(RALLY_ID, 10L, 30L);

        // A death clone must carry the persistent data over to the replacement.
        PlayerRpgEvents.copyPlayerData(new PlayerEvent.Clone(replacement, original, true));

        var copiedData = replacement.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow(() -> new AssertionError("Replacement RPG capability was not attached"));
        helper.m_246336_(MARSHAL_ID.equals(copiedData.classId()),
                "Class ID did not survive player cloning");
        helper.m_246336_(copiedData.startingKitClaimed(),
                "Starter-kit claim did not survive player cloning");
        helper.m_246336_(copiedData.experience() == 500L,
                "XP did not survive player cloning");
        helper.m_246336_(copiedData.unspentStatPoints() == 3,
                "Unspent stat points did not survive cloning");
        helper.m_246336_(copiedData.levelStatPointsAwarded() == 3,
                "Duplicate-proof stat point accounting did not survive cloning");

        // A non-death clone models the return from the End; the persistent class/XP must still survive.
        PlayerRpgEvents.copyPlayerData(new PlayerEvent.Clone(endReturnReplacement, replacement, false));
        var endReturnData = endReturnReplacement.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow(() -> new AssertionError("End-return RPG capability was not attached"));
        helper.m_246336_(MARSHAL_ID.equals(endReturnData.classId()),
                "Class ID did not survive End return");
        helper.m_246336_(endReturnData.experience() == 500L,
                "XP did not survive End return");
        endReturnReplacement.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .ifPresent(combatState -> _lambda$capabilitiesSurviveCloneAndResetTransientState$13(helper, combatState));

        // The reset is driven through the dimension-change handler directly. The cast state is
        // checked again after it runs.
        PlayerRpgEvents.resetCombatStateAfterDimensionChange(
                new PlayerEvent.PlayerChangedDimensionEvent(endReturnReplacement, Level.f_46428_, Level.f_46429_)
        );
        endReturnReplacement.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .ifPresent(resetState -> _lambda$capabilitiesSurviveCloneAndResetTransientState$14(helper, resetState));

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void twoPlayersKeepSessionsProgressionAndPersistenceIsolated(GameTestHelper helper) {
        var alpha = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("956b8f24-17d2-4b64-86c0-ded12b4f44cb"), "MarshalAlpha")
        );
        var beta = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("7aa9e914-91e9-4e1d-9d6f-fe7bb5dfd400"), "MarshalBeta")
        );
        var allowedClasses = Set.of(MARSHAL_ID);

        // A class-selection token begun for one player must not be claimable by another player.
        int alphaToken = ClassSelectionSessionService.begin(alpha, allowedClasses);
        int betaToken = ClassSelectionSessionService.begin(beta, allowedClasses);
        // The forged claim runs first, and both real claims are checked after it. This proves a
        // rejected claim does not use up either player's token.
        helper.m_246336_(!ClassSelectionSessionService.claim(beta, alphaToken, MARSHAL_ID),
                "A second player claimed the first player's class-selection authorization");
        helper.m_246336_(ClassSelectionSessionService.claim(alpha, alphaToken, MARSHAL_ID),
                "The first player lost their own class-selection authorization");
        helper.m_246336_(ClassSelectionSessionService.claim(beta, betaToken, MARSHAL_ID),
                "A forged cross-player claim consumed the second player's real authorization");
        helper.m_246336_(RpgClassSelectionService.select(alpha, MARSHAL_ID).selected(),
                "The first multiplayer character could not select Marshal");
        helper.m_246336_(RpgClassSelectionService.select(beta, MARSHAL_ID).selected(),
                "The second multiplayer character could not select Marshal");

        // 230 XP from level 1 must reach level 3 and unlock Trip, as checked below. Changing the
        // level curve or unlock levels breaks this setup.
        RpgExperienceService.award(
                        alpha,
                        230L,
                        RpgExperienceSources.DEVELOPMENT_COMMAND
                )
                .orElseThrow(() -> new AssertionError("The first player's XP award failed"));
        var ironSpear = id("marshal/iron_spear");
        helper.m_246336_(RpgQuestActivationService.startFromNpc(alpha, ironSpear, id("thargus")).started(),
                "The first player's commission did not start");

        var alphaData = alpha.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow();
        var betaData = beta.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow();

        // Distinct values cross the main RPG state surfaces. Any shared mutable default would make
        // one of these checks leak the other player's progress.
        alphaData.setResourceAmount(id("morale"), 61);
        alphaData.setCooldown(MANEUVERS_ID, 137);
        helper.m_246336_(alphaData.level() == 3 && alphaData.unlockedAbilities().contains(TRIP_ID),
                "The first player's progression setup failed");
        helper.m_246336_(betaData.level() == 1 && !betaData.unlockedAbilities().contains(TRIP_ID),
                "The first player's XP or unlocks leaked into the second player");
        // The default passed to getOrDefault is 0, so the expected 100 must come from beta's own
        // data. A missing entry fails instead of passing.
        helper.m_246336_(betaData.resourceAmounts().getOrDefault(id("morale"), 0) == 100,
                "The first player's Morale mutation leaked into the second player");
        helper.m_246336_(!betaData.cooldowns().containsKey(MANEUVERS_ID),
                "The first player's cooldown leaked into the second player");
        helper.m_246336_(betaData.quest(ironSpear).isEmpty(),
                "The first player's active commission leaked into the second player");

        // Serialize only the first player's entity data and round-trip it through player loading.
        // This catches singleton persistence, not just in-memory clone independence.
        var alphaSave = alpha.m_20240_(new CompoundTag());
        var reloadedAlpha = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("8854237e-a2a3-41ce-a88d-3f56d351bbbd"), "MarshalAlphaReloaded")
        );
        reloadedAlpha.m_20258_(alphaSave);
        var reloadedData = reloadedAlpha.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow();
        helper.m_246336_(reloadedData.level() == 3
                        && reloadedData.resourceAmounts().getOrDefault(id("morale"), 0) == 61
                        && reloadedData.cooldowns().getOrDefault(MANEUVERS_ID, 0) == 137
                        && reloadedData.quest(ironSpear).isPresent(),
                "The first player's save/load cycle lost or mixed progression");
        // This is rechecked after the reload, because loading into a shared instance would
        // overwrite beta rather than only alpha.
        helper.m_246336_(betaData.level() == 1 && betaData.quest(ironSpear).isEmpty(),
                "Reloading the first player mutated the second player's state");

        // Respawn copies the reloaded data, then applies the Morale respawn amount separately.
        var respawnedAlpha = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("25e615d9-8983-4d11-b756-b78a9319bbf2"), "MarshalAlphaRespawned")
        );
        // The order matters: copy first, then apply the respawn amount. Applying it before the
        // copy would let the copied 61 overwrite the expected 50.
        PlayerRpgEvents.copyPlayerData(new PlayerEvent.Clone(respawnedAlpha, reloadedAlpha, true));
        RpgResourceService.applyRespawnAmount(respawnedAlpha.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow());
        helper.m_246336_(respawnedAlpha.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                        .resolve()
                        .orElseThrow()
                        .resourceAmounts()
                        .getOrDefault(id("morale"), 0) == 50,
                "The respawning player's Morale did not use the death value");
        helper.m_246336_(betaData.resourceAmounts().getOrDefault(id("morale"), 0) == 100,
                "Another player's respawn changed the living player's Morale");
        // Exactly one halberd is required, so both a duplicated and a removed starter kit fail.
        helper.m_246336_(beta.m_150109_().m_18947_(ModItems.MARSHAL_RECRUIT_HALBERD.get()) == 1,
                "Another player's lifecycle duplicated or removed the second player's starter kit");

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void logoutReconnectPreservesProgressionButClearsTransientAuthority(GameTestHelper helper) {
        var player = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("34d4921f-75a3-4ea6-a26c-b9fd80c61b3f"), "MarshalLogout")
        );

        // Logout must drop the pending class-selection authorization and the in-flight cast,
        // while the persistent class and cooldowns are kept.
        int selectionToken = ClassSelectionSessionService.begin(player, Set.of(MARSHAL_ID));
        helper.m_246336_(RpgClassSelectionService.select(player, MARSHAL_ID).selected(),
                "Could not select Marshal before the logout lifecycle test");
        // This reference is kept across the logout handlers, so the checks below see the same
        // object that logout acted on.
        var data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        data.setCooldown(MANEUVERS_ID, 137);
        player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .resolve()
                .orElseThrow()
                .beginCast(RALLY_ID, 20L, 80L);

        // One event instance is passed to both handlers, in the order the ability state and then
        // the class-selection session are cleared.
        var logout = new PlayerEvent.PlayerLoggedOutEvent(player);
        RpgAbilityEvents.onLogout(logout);
        ClassSelectionSessionEvents.onPlayerLogout(logout);

        helper.m_246336_(MARSHAL_ID.equals(data.classId()) && data.cooldowns().getOrDefault(MANEUVERS_ID, 0) == 137,
                "Logout erased persistent class or cooldown data");
        helper.m_246336_(player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                        .resolve()
                        .orElseThrow()
                        .activeAbilityId()
                        .isEmpty(),
                "Logout retained an in-flight cast");
        helper.m_246336_(!ClassSelectionSessionService.claim(player, selectionToken, MARSHAL_ID),
                "Logout retained a transient class-selection authorization");

        // The save is taken after logout, so the restored tag reflects the post-logout state.
        var playerSave = player.m_20240_(new CompoundTag());
        var reconnected = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("06d5063e-9ef6-42cb-887f-c1d10cd54a0a"), "MarshalReconnect")
        );
        reconnected.m_20258_(playerSave);
        var restored = reconnected.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        helper.m_246336_(MARSHAL_ID.equals(restored.classId())
                        && restored.cooldowns().getOrDefault(MANEUVERS_ID, 0) == 137,
                "Reconnect did not restore persistent class and cooldown data");
        helper.m_246336_(reconnected.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                        .resolve()
                        .orElseThrow()
                        .activeAbilityId()
                        .isEmpty(),
                "Reconnect created or restored transient cast state");

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "missing_definition_failure", m_177042_ = 100)
    public static void missingClassOrAbilityDefinitionsFailWithoutSpendingPlayerState(GameTestHelper helper) {
        var registry = RpgDefinitionRegistry.instance();
        // The registry is a single shared instance. Copies are taken before any mutation so the
        // finally block can restore it for other tests, even when an assertion throws.
        var originalClasses = List.copyOf(registry.classes().values());
        var originalAbilities = List.copyOf(registry.abilities().values());
        var player = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("14861f1f-12be-4f2a-aacd-dfec4482e15b"), "MissingDefinition")
        );

        try {
            helper.m_246336_(RpgClassSelectionService.select(player, MARSHAL_ID).selected(),
                    "Could not select Marshal before the missing-definition test");
            RpgExperienceService.award(player, 230L, RpgExperienceSources.DEVELOPMENT_COMMAND)
                    .orElseThrow(() -> new AssertionError("Could not unlock Trip before the missing-definition test"));
            var data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
            // Morale is captured after the award, so any later change can only come from the
            // failed activations.
            int moraleBefore = data.resourceAmounts().getOrDefault(id("morale"), 0);

            // A missing definition must not destroy the persistent unlock.
            registry.replaceAbilities(originalAbilities.stream()
                    .filter(definition -> !definition.id().equals(TRIP_ID))
                    .toList());
            var missingAbility = RpgAbilityService.activate(player, TRIP_ID);
            helper.m_246336_(missingAbility.status() == RpgAbilityService.ActivationStatus.UNKNOWN_ABILITY,
                    "A removed ability definition did not fail closed");
            // The cooldown is checked under MANEUVERS_ID, the same key the other tests use, not
            // under TRIP_ID.
            helper.m_246336_(data.resourceAmounts().getOrDefault(id("morale"), 0) == moraleBefore
                            && !data.cooldowns().containsKey(MANEUVERS_ID),
                    "A removed ability definition spent Morale or started a cooldown");
            helper.m_246336_(data.unlockedAbilities().contains(TRIP_ID),
                    "A missing definition destructively erased the recoverable ability ID");

            // Abilities are restored before classes are cleared, so the second failure can only be
            // NO_ACTIVE_CLASS and not UNKNOWN_ABILITY again.
            registry.replaceAbilities(originalAbilities);
            registry.replaceClasses(List.of());
            var missingClass = RpgAbilityService.activate(player, TRIP_ID);
            helper.m_246336_(missingClass.status() == RpgAbilityService.ActivationStatus.NO_ACTIVE_CLASS,
                    "A removed class definition did not fail closed");
            helper.m_246336_(MARSHAL_ID.equals(data.classId())
                            && data.resourceAmounts().getOrDefault(id("morale"), 0) == moraleBefore
                            && !data.cooldowns().containsKey(MANEUVERS_ID),
                    "A removed class definition erased or mutated recoverable player state");
        } finally {
            // This runs whether or not an assertion failed, so later tests see the full class and
            // ability sets.
            registry.replaceAbilities(originalAbilities);
            registry.replaceClasses(originalClasses);
        }

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void deathRespawnRecoversHudAndTrackerStateFromPersistedShadow(GameTestHelper helper) {
        var original = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("36f6a5f5-5e31-48a6-9d15-4d10fb754ec5"), "RespawnOriginal")
        );
        var replacement = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("b9840f06-1694-4123-889d-66b97a5fd78a"), "RespawnReplacement")
        );
        helper.m_246336_(RpgClassSelectionService.select(original, MARSHAL_ID).selected(),
                "Could not select Marshal before the death-respawn regression test");
        var ironSpear = id("marshal/iron_spear");
        helper.m_246336_(RpgQuestActivationService.startFromNpc(original, ironSpear, id("thargus")).started(),
                "Could not start the active commission before the death-respawn regression test");

        var originalData = original.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow(() -> new AssertionError("Original player had no RPG capability"));
        // The snapshot holds Morale 83, but the restored player is expected to hold 50. The
        // respawn amount must override the snapshotted value rather than restore it.
        originalData.setResourceAmount(id("morale"), 83);
        PlayerRpgPersistenceGuard.snapshot(original, originalData);

        // Wipe the in-memory data so that recovery has to come from the persisted snapshot.
        originalData.copyFrom(new PlayerRpgData());
        PlayerRpgEvents.copyPlayerData(new PlayerEvent.Clone(replacement, original, true));
        // This is called after the clone, because the replacement's capability must exist and hold
        // the copied defaults before recovery replaces them.
        PlayerRpgSyncService.resumeAfterRespawn(replacement);

        var restored = replacement.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow(() -> new AssertionError("Replacement player had no RPG capability"));
        helper.m_246336_(MARSHAL_ID.equals(restored.classId()),
                "Death respawn erased the class used by the character HUD");
        helper.m_246336_(restored.startingKitClaimed(),
                "Death respawn erased the duplicate-proof starter receipt");
        helper.m_246336_(restored.resourceAmounts().getOrDefault(id("morale"), 0) == 50,
                "Death respawn did not restore the configured Morale respawn amount");
        helper.m_246336_(restored.quest(ironSpear)
                        .map(progress -> progress.status() == QuestProgress.Status.ACTIVE)
                        .orElse(false),
                "Death respawn erased the active commission");

        // The tracker is rebuilt from the restored data and the live quest definitions. The
        // iron_spear commission is expected to yield 3 objectives.
        var tracker = QuestTrackerSnapshot.from(restored, RpgDefinitionRegistry.instance().quests());
        helper.m_246336_(tracker.active() && tracker.objectives().size() == 3,
                "Death respawn produced an empty synchronized quest tracker");
        // Recovery must also write the backup back onto the replacement under PlayerPersisted, so
        // that a later death can recover again.
        var persisted = replacement.getPersistentData()
                .m_128469_("PlayerPersisted")
                .m_128469_("marshals_charge:rpg_backup");
        helper.m_246336_(MARSHAL_ID.toString().equals(persisted.m_128461_("class_id")),
                "Recovered respawn state was not refreshed in PlayerPersisted");
        helper.m_177412_();
    }

}
