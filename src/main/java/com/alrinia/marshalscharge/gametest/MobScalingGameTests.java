/*
 * Runs Forge game tests against the mob scaling service. Each test builds fake players with a set
 * level through the player helper and lets a zombie engage them. It then reads the stored
 * encounter state back to check the rolled level, the maximum-health multiplier and current
 * health. Further tests cover reset, which profile a boss resolves to, survival of the state
 * across an entity save and reload, and level inheritance by summons. Spawned mobs are removed
 * before success is reported, and float comparisons go through the tolerance helper.
 */
package com.alrinia.marshalscharge.gametest;

import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.mob.MobEncounterState;
import com.alrinia.marshalscharge.rpg.mob.RpgMobScalingProfile;
import com.alrinia.marshalscharge.rpg.mob.RpgMobScalingProfiles;
import com.alrinia.marshalscharge.rpg.mob.RpgMobScalingService;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;

/** Runtime proof for encounter assignment, health preservation, and summon inheritance. */
@GameTestHolder("marshals_charge")
public final class MobScalingGameTests {
    /**
     * Class id that the player helper gives to every fake player; it shares its namespace with the
     * id helper.
     */
    private static final ResourceLocation MARSHAL =
            id("marshal");

    private MobScalingGameTests() {}

    /**
     * Checks that engagement only ever raises an encounter. A level-5 and then a level-30
     * participant share one stored offset, and a later level-5 engagement leaves the level at 30
     * plus that offset.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void mixedLevelEncounterOnlyRaisesAndPreservesHealthFraction(
            final GameTestHelper helper) {
        final FakePlayer low = player(
                helper, "MobScaleFive", "7c5d1cd5-6bc6-4459-9543-c94a257f6245", 5);
        final FakePlayer high = player(
                helper, "MobScaleThirty", "0d6f8463-b7ac-4397-8505-47f49d0adfd8", 30);
        final Zombie zombie = helper.m_177176_(
                EntityType.f_20501_, new BlockPos(2, 2, 2));
        // Base maximum health is read before engagement. The expected scaled value is then base ×
        // (1 + 0.03 per level above 1).
        final double vanillaHealth =
                zombie.m_21051_(Attributes.f_22276_).m_22115_();

        // If engagement yields nothing, orElseThrow fails the test before any state is read.
        RpgMobScalingService.engage(zombie, low).orElseThrow();
        final MobEncounterState initial = MobEncounterState.load(zombie);
        final int offset = initial.levelOffset();
        // The stored roll must lie in -3..+4, and the level is the first participant's level plus
        // that roll. For example, offset 2 gives level 7.
        helper.m_246336_(
                offset >= -3 && offset <= 4,
                "The encounter roll escaped the approved -3..+4 range");
        helper.m_246336_(
                initial.level() == 5 + offset,
                "The first real participant did not receive the encounter's stored level roll");
        // With a base of 20 and offset 0 the level is 5, so the expected maximum is 20 × 1.12 =
        // 22.4.
        helper.m_246336_(
                close(zombie.m_21233_(),
                        vanillaHealth * (1.0D + 0.03D * (initial.level() - 1))),
                "The standard health curve was not applied at the rolled level");

        // Health is halved before the stronger engagement. The upgrade must keep this fraction,
        // rather than refilling or keeping the absolute value.
        zombie.m_21153_(zombie.m_21233_() * 0.5F);
        RpgMobScalingService.engage(zombie, high).orElseThrow();
        final MobEncounterState upgraded = MobEncounterState.load(zombie);
        // The stronger participant reuses the first roll. With offset 2 the level becomes 32, and
        // the maximum becomes base × (1 + 0.03 × 31) = 1.93 × base.
        helper.m_246336_(
                upgraded.level() == 30 + offset,
                "A stronger participant did not reuse the encounter's stored roll");
        helper.m_246336_(
                upgraded.levelOffset() == offset,
                "A stronger participant rerolled the existing encounter");
        helper.m_246336_(
                close(zombie.m_21233_(),
                        vanillaHealth
                                * (1.0D + 0.03D * (upgraded.level() - 1))),
                "The standard health curve was not upgraded at the rolled level");
        // After the maximum rises, current health must still be half of the new maximum, within
        // the 0.001 tolerance.
        helper.m_246336_(
                close(zombie.m_21223_(), zombie.m_21233_() * 0.5D),
                "Raising the encounter did not preserve current health percentage");

        // Engaging the level-5 player again must not pull the level back down to 5 + offset.
        RpgMobScalingService.engage(zombie, low).orElseThrow();
        helper.m_246336_(
                MobEncounterState.load(zombie).level() == 30 + offset,
                "A lower-level participant downgraded an existing encounter");

        // The spawned zombie is removed before success is reported, as in the other spawning
        // tests.
        zombie.m_146870_();
        helper.m_177412_();
    }

    /**
     * Checks that reset clears the stored encounter and returns maximum health to its base value,
     * so the scaling modifier is removed along with the state.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void resetRemovesOnlyOwnedScalingAndPersistentEncounter(
            final GameTestHelper helper) {
        final FakePlayer player = player(
                helper, "MobScaleReset", "41263d1c-538c-4bea-9879-e30db2fbf339", 20);
        final Zombie zombie = helper.m_177176_(
                EntityType.f_20501_, new BlockPos(2, 2, 2));
        final double vanillaHealth =
                zombie.m_21051_(Attributes.f_22276_).m_22115_();

        RpgMobScalingService.engage(zombie, player).orElseThrow();
        // The level-20 participant must push health above base first, or the equality checked
        // after reset would pass trivially.
        helper.m_246336_(
                zombie.m_21233_() > vanillaHealth,
                "Test mob never received scaling");

        RpgMobScalingService.resetEncounter(zombie);
        helper.m_246336_(
                !MobEncounterState.load(zombie).assigned(),
                "Reset left persistent encounter state behind");
        helper.m_246336_(
                close(zombie.m_21233_(), vanillaHealth),
                "Reset left an owned maximum-health modifier behind");

        zombie.m_146870_();
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void bundledBossAssignmentResolvesBeforeDefaultProfile(
            final GameTestHelper helper) {
        // The profile is resolved from the wither's registry id without spawning anything, so this
        // test has no entity to remove.
        final ResourceLocation wither = BuiltInRegistries.f_256780_.m_7981_(
                EntityType.f_20496_);
        final RpgMobScalingProfile profile = RpgMobScalingProfiles.instance()
                .resolve(wither)
                .orElseThrow();
        // The resolved profile must be the bundled vanilla_bosses one rather than the default, so
        // an explicit assignment takes priority.
        helper.m_246336_(
                profile.id().equals(id("vanilla_bosses")),
                "The explicit vanilla boss profile did not beat the default profile");
        helper.m_246336_(
                close(profile.maximumHealth().valueAt(50), 1.735D),
                "The conservative level-50 boss health curve changed unexpectedly");
        helper.m_177412_();
    }

    /**
     * Saves an engaged zombie to a tag, discards it, builds a fresh zombie from that tag and adds
     * it to the level. It then checks that level, roll and maximum health all match, so the stored
     * state drives reapplication of the health modifier when the entity joins.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void encounterSurvivesEntitySaveLoadAndReappliesTransientModifiers(
            final GameTestHelper helper) {
        final FakePlayer player = player(
                helper, "MobScaleReload", "8ce30d5f-72f4-4493-8111-285ed2ae951e", 24);
        final Zombie original = helper.m_177176_(
                EntityType.f_20501_, new BlockPos(2, 2, 2));
        RpgMobScalingService.engage(original, player).orElseThrow();
        final MobEncounterState originalState = MobEncounterState.load(original);

        final CompoundTag saved = new CompoundTag();
        original.m_20240_(saved);
        original.m_146870_();

        final Zombie restored = EntityType.f_20501_.m_20615_(helper.m_177100_());
        // Construction is asserted before the saved tag is applied to the new zombie.
        helper.m_246336_(restored != null, "Could not construct the restored zombie");
        restored.m_20258_(saved);
        // Places the restored zombie at the same block inside the test structure before it is
        // added to the level.
        restored.m_146884_(
                helper.m_177449_(new BlockPos(2, 2, 2)).m_252807_());
        helper.m_177100_().m_7967_(restored);

        final MobEncounterState restoredState =
                MobEncounterState.load(restored);
        helper.m_246336_(
                restoredState.level() == originalState.level(),
                "Entity NBT did not preserve the assigned encounter level");
        helper.m_246336_(
                restoredState.levelOffset() == originalState.levelOffset(),
                "Entity NBT did not preserve the encounter level roll");
        // Expected health uses a fixed base of 20. A level-24 player with offset -3..+4 gives
        // level 21 to 28; at level 21 the maximum is 20 × 1.6 = 32.
        helper.m_246336_(
                close(restored.m_21233_(),
                        20.0D * (1.0D + 0.03D * (restoredState.level() - 1))),
                "Entity join did not reconcile the transient health modifier");

        restored.m_146870_();
        helper.m_177412_();
    }

    /**
     * Engages a zombie, then checks three things. A vex that was constructed but never added to
     * the level inherits the zombie's level and roll. A wolf is not an eligible hostile. The
     * zombie itself stays eligible.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void hostileSummonsInheritWhilePetsRemainExcluded(
            final GameTestHelper helper) {
        final FakePlayer player = player(
                helper, "MobScaleSummon", "223565d1-8507-4eab-bb93-e032058eec93", 18);
        final Zombie summoner = helper.m_177176_(
                EntityType.f_20501_, new BlockPos(2, 2, 2));
        RpgMobScalingService.engage(summoner, player).orElseThrow();
        final MobEncounterState summonerState = MobEncounterState.load(summoner);

        final Vex vex = EntityType.f_20491_.m_20615_(helper.m_177100_());
        final Wolf wolf = EntityType.f_20499_.m_20615_(helper.m_177100_());
        helper.m_246336_(
                vex != null && wolf != null,
                "Could not construct summon classification fixtures");
        // inheritEncounterLevel must return true for the vex, which shows that inheritance works
        // on an entity that was never spawned.
        helper.m_246336_(
                RpgMobScalingService.inheritEncounterLevel(vex, summoner),
                "A hostile summon did not inherit its summoner's level");
        final MobEncounterState vexState = MobEncounterState.load(vex);
        helper.m_246336_(
                vexState.level() == summonerState.level(),
                "The inherited summon level was incorrect");
        helper.m_246336_(
                vexState.levelOffset() == summonerState.levelOffset(),
                "The hostile summon did not inherit the encounter's persistent roll");
        helper.m_246336_(
                !RpgMobScalingService.isEligibleHostile(wolf),
                "A player-pet type was incorrectly eligible for hostile scaling");

        helper.m_246336_(
                RpgMobScalingService.isEligibleHostile(summoner),
                "An ordinary hostile, including one created by a spawner, was excluded");

        // Only the summoner was spawned; the vex and wolf were never added, so only the summoner
        // is removed.
        summoner.m_146870_();
        helper.m_177412_();
    }

    /**
     * Builds a fake player in the test level from the given UUID and name, and sets its marshal
     * class and level through the RPG capability. Each orElseThrow fails the test if that
     * capability is absent. Each test passes its own UUID and name.
     */
    private static FakePlayer player(
            final GameTestHelper helper,
            final String name,
            final String uuid,
            final int level) {
        final FakePlayer player = FakePlayerFactory.get(
                helper.m_177100_(), new GameProfile(UUID.fromString(uuid), name));
        player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow()
                .setClassId(MARSHAL);
        player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow()
                .setLevel(level);
        return player;
    }

    /**
     * Absolute tolerance of 0.001 for health values. For example, 22.4004 against 22.4 passes,
     * while 22.402 fails.
     */
    private static boolean close(final double actual, final double expected) {
        return Math.abs(actual - expected) < 0.001D;
    }

    private static ResourceLocation id(final String path) {
        return ResourceLocation.fromNamespaceAndPath("marshals_charge", path);
    }

}
