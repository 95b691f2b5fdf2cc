/*
 * Drives the one shared example host through text actions and checks the lines it prints. Mobs
 * take a level from the players who hit them or whom they target. Class experience is paid for
 * kills, first finds, mining, harvests and catches. The progression commands inspect, reset and
 * validate, and refuse bad input. Each test logs in its own player at its own coordinates, so one
 * test's mobs and blocks stay apart from another's, and mobLevel and converted pull numbers and
 * ids out of the printed lines.
 */
package waybound.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static waybound.example.HostSteps.assertContains;
import static waybound.example.HostSteps.entity;
import static waybound.example.HostSteps.inspect;
import static waybound.example.HostSteps.marshal;
import static waybound.example.HostSteps.run;
import static waybound.example.HostSteps.spawn;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.Enchantments;

import org.junit.jupiter.api.Test;

/** Mob levels, class experience from kills, finds, mining, harvests and catches, and the progression commands. */
class CoreProgressionTest {
    private final ExampleHost host = ExampleHost.get();

    @Test
    void aMobTakesItsLevelFromThePlayerItFightsUntilReset() {
        marshal("CoreMob");
        // The 3000 experience sets the player level that the -3..+4 range below is centred on. The
        // stick keeps blows weak (one stick blow takes a cow from 10 to 9 in the stats test), so
        // the zombie survives to be inspected.
        run("/waybound progression grant_xp CoreMob 3000", "tp 1300 65 1300", "hold minecraft:stick");
        String id = spawn("minecraft:zombie 1300 65 1302");
        LivingEntity zombie = entity(id);
        String inspect = "/waybound mob inspect " + zombie.m_20148_();
        // Spawning alone gives the mob no level and no profile.
        assertContains("Zombie: assigned=false, level=0, profile=none, participants=0", run(inspect));
        // The first blow assigns the level and sends it to the attacker's client.
        assertContains("[packet → CoreMob] ClientboundMobLevel", run("attack " + id));
        List<String> state = run(inspect);
        int level = mobLevel(state);
        // Level 10 plus an offset of -3..+4; health grows 3 % a level.
        assertTrue(level >= 7 && level <= 14, state.toString());
        assertContains("profile=marshals_charge:standard, participants=1", state);
        // Worked: at level 10 the expected value is 20 × (1 + 0.03 × 9) = 25.4. At the ends of the
        // range, level 7 gives 23.6 and level 14 gives 27.8.
        assertEquals(20.0F * (1.0F + 0.03F * (level - 1)), zombie.m_21233_(), 0.001F);
        assertContains("Reset Waybound encounter state for Zombie", run("/waybound mob reset " + zombie.m_20148_()));
        assertContains("Zombie: assigned=false", run(inspect));
        // After the reset the value is exactly 20 again, so the scaling leaves nothing behind.
        assertEquals(20.0F, zombie.m_21233_());
    }

    @Test
    void aHostileMobTakesItsLevelWhenItTargetsAPlayerAndAPeacefulOneDoesNot() {
        marshal("CoreAggro");
        run("/waybound progression grant_xp CoreAggro 2300", "tp 1700 65 1700");
        String zombie = spawn("minecraft:zombie 1700 65 1703");
        // No blow here: the aggro action only makes the zombie target the player, and for a
        // hostile mob that must be enough.
        List<String> aggro = run("aggro " + zombie);
        assertContains("minecraft:zombie #" + zombie + " targets CoreAggro", aggro);
        assertContains("[packet → CoreAggro] ClientboundMobLevel", aggro);
        List<String> state = run("/waybound mob inspect " + entity(zombie).m_20148_());
        // Level 9 plus an offset of -3..+4, before any blow.
        assertTrue(mobLevel(state) >= 6 && mobLevel(state) <= 13, state.toString());
        // Conversion replaces the entity, so converted returns the new drowned's id.
        String drowned = converted(run("convert " + zombie + " minecraft:drowned"));
        assertEquals(mobLevel(state), mobLevel(run("/waybound mob inspect " + entity(drowned).m_20148_())),
                "a converted mob keeps its level");
        // A zombie that never engaged anyone converts into a drowned that is still unassigned.
        String unleveled = converted(run("convert " + spawn("minecraft:zombie 1700 65 1706") + " minecraft:drowned"));
        assertContains("Drowned: assigned=false", run("/waybound mob inspect " + entity(unleveled).m_20148_()));
        String cow = spawn("minecraft:cow 1700 65 1697");
        assertContains("minecraft:cow #" + cow + " targets CoreAggro", run("aggro " + cow));
        assertContains("Cow: assigned=false, level=0", run("/waybound mob inspect " + entity(cow).m_20148_()));
    }

    @Test
    void aStrongerFighterRaisesAMobsLevelAndAWeakerOneNeverLowersIt() {
        marshal("CoreRookie");
        run("tp 1600 65 1600", "hold minecraft:stick");
        marshal("CoreVeteran");
        // The grant is more than the curve can use, so the veteran sits at the cap of 50 seen in
        // the level-cap test.
        run("/waybound progression grant_xp CoreVeteran 9000000000000000", "tp 1601 65 1600", "hold minecraft:stick");
        String id = spawn("minecraft:zombie 1600 65 1602");
        String inspect = "/waybound mob inspect " + entity(id).m_20148_();
        // The rookie has no experience and strikes first. The 10 ticks let the zombie's immunity
        // to blows pass before the next one.
        run("as CoreRookie", "attack " + id, "tick 10");
        int rookieLevel = mobLevel(run(inspect));
        run("as CoreVeteran", "attack " + id, "tick 10");
        int veteranLevel = mobLevel(run(inspect));
        run("as CoreRookie", "attack " + id);
        // Worked: a level 1 rookie plus the top offset of +4 gives at most 5, and the veteran's 50
        // minus 3 gives at least 47. The rookie's last blow must leave the veteran's level in
        // place.
        assertTrue(rookieLevel <= 5 && veteranLevel >= 47 && mobLevel(run(inspect)) == veteranLevel,
                rookieLevel + " " + veteranLevel);
    }

    @Test
    void aKillPaysClassExperienceSharedWithThoseWhoHelped() {
        marshal("CoreKiller");
        run("tp 1400 65 1400", "hold minecraft:diamond_sword");
        marshal("CoreHelper");
        run("tp 1401 65 1400", "hold minecraft:diamond_sword");
        marshal("CoreBystander");
        run("tp 1399 65 1400");
        String zombie = spawn("minecraft:zombie 1400 65 1402");
        // The helper lands the first blow and the killer takes over, so both have hit the zombie,
        // while the bystander never strikes.
        run("as CoreHelper", "attack " + zombie, "tick 10", "as CoreKiller");
        // At most five blows, stopping as soon as entity returns null for the removed zombie.
        for (int hit = 0; hit < 5 && entity(zombie) != null; hit++) {
            run("attack " + zombie, "tick 10");
        }
        // 5 vanilla XP x 5, two recipients: 25 x (0.5 + 0.5 / 2) = 18 each.
        assertContains("xp=18,", List.of(inspect("CoreKiller")));
        assertContains("xp=18,", List.of(inspect("CoreHelper")));
        assertContains("xp=0,", List.of(inspect("CoreBystander")));
    }

    @Test
    void experienceLevelsUpToTheCurveCapAndUnlocksTheClassAbilities() {
        marshal("CoreCap");
        // The huge grant is clipped to what reaching level 50 needs: 224420 experience, and one
        // stat point for each of the 49 levels gained.
        assertContains("Applied 224420 RPG XP to CoreCap (level 1 -> 50, stat points +49)",
                run("/waybound progression grant_xp CoreCap 9000000000000000"));
        String inspect = inspect("CoreCap");
        // At the cap, desperate_fury is unlocked and bound to slot 3.
        assertTrue(inspect.contains("level=50, xp=224420, unspent=49, levelPointsAwarded=49")
                && inspect.contains("marshals_charge:desperate_fury]") && inspect.contains("3=marshals_charge:desperate_fury"), inspect);
        // Once the player is capped, further experience is applied as 0.
        assertContains("Applied 0 RPG XP to CoreCap (level 50 -> 50, stat points +0)",
                run("/waybound progression grant_xp CoreCap 5"));
    }

    @Test
    void progressionCommandsResetAndValidateAndRefuseBadInput() {
        marshal("CoreCmd");
        run("/waybound progression grant_xp CoreCmd 3000");
        // The /marshalscharge root reaches the same commands. The reset keeps the class and its
        // starting stats.
        assertContains("Reset leveling for CoreCmd while preserving class, quests, and class starting stats",
                run("/marshalscharge progression reset_leveling CoreCmd"));
        // The player is back at level 1 with no experience or points, yet the class's starting
        // defense of 1 remains.
        assertContains("level=1, xp=0, unspent=0, levelPointsAwarded=0, allocated={marshals_charge:defense=1}",
                List.of(inspect("CoreCmd")));
        assertContains("CoreCmd progression is internally consistent", run("/waybound progression validate CoreCmd"));
        assertContains("No player was found", run("/waybound progression inspect CoreNobody"));
        // The amount argument has a minimum of 1, so the argument parser refuses 0 before any
        // experience is applied.
        assertContains("Long must not be less than 1", run("/waybound progression grant_xp CoreCmd 0"));
        // Drops CoreCmd, a player no other test uses, to permission level 0 for the rest of the
        // run.
        host.server().setPermissionLevel(host.current().m_36316_(), 0);
        // Without permission the waybound subcommands no longer parse, so the reply is a parse
        // error.
        assertContains("Incorrect argument for command", run("/waybound progression grant_xp CoreCmd 100"));
        assertContains("Incorrect argument for command", run("/waybound mob inspect CoreCmd"));
        // inspect gives an empty string when no line matches, which is what the refused command
        // leaves.
        assertTrue(inspect("CoreCmd").isEmpty());
    }

    @Test
    void aFirstFindAndMinedOrePayExperienceButPlacedOreAndSilkTouchDoNot() {
        marshal("CoreFinder");
        run("give minecraft:diamond");
        // The first diamond the player holds counts as a discovery worth 500, reported within the
        // 20 ticks.
        assertContains("[chat CoreFinder] New discoveries: 1 (+500 class experience)", run("tick 20"));
        run("give minecraft:diamond");
        // A second diamond is not new, so no discovery line appears.
        assertTrue(run("tick 20").stream().noneMatch(line -> line.contains("New discoveries")));
        run("tp 1500 65 1500", "hold minecraft:iron_pickaxe");
        // Ore the world generated, then ore a player placed, then generated ore under Silk Touch.
        run("set minecraft:diamond_ore 1501 65 1500", "break 1501 65 1500",
                "place minecraft:diamond_ore 1502 65 1500", "break 1502 65 1500");
        host.current().m_21205_().m_41663_(Enchantments.f_44985_, 1);
        run("set minecraft:diamond_ore 1503 65 1500", "break 1503 65 1500");
        // Ancient debris needs a diamond pickaxe.
        run("hold minecraft:diamond_pickaxe", "set minecraft:ancient_debris 1504 65 1500", "break 1504 65 1500");
        // Mining pays floor(count x 700 / 50) over its milestones: 28 for two ores.
        String inspect = inspect("CoreFinder");
        // 528 is the 500 for the find plus 28 for mining. mining=2 counts the generated diamond
        // ore and the ancient debris, but not the placed ore or the one broken with Silk Touch.
        assertTrue(inspect.contains("xp=528,") && inspect.contains("discoveries=1, gathering={marshals_charge:mining=2}"), inspect);
    }

    @Test
    void aRipeCropAndACatchPayExperienceButAnUnripeCropDoesNot() {
        marshal("CoreFarmer");
        // Wheat ripens at age 7, beetroots and nether wart at 3.
        run("tp 1600 65 1600", "set minecraft:wheat[age=7] 1601 65 1600", "break 1601 65 1600",
                "set minecraft:wheat 1602 65 1600", "break 1602 65 1600", "fish minecraft:cod",
                "set minecraft:beetroots[age=3] 1603 65 1600", "break 1603 65 1600",
                "set minecraft:nether_wart[age=3] 1604 65 1600", "break 1604 65 1600",
                "set minecraft:nether_wart[age=1] 1605 65 1600", "break 1605 65 1600");
        // Each pays floor(count x 700 / 50) over its milestones: 42 for three crops, 14 for one catch.
        String inspect = inspect("CoreFarmer");
        // 56 is 42 for the ripe wheat, beetroots and nether wart plus 14 for the cod. The unripe
        // wheat and nether wart add nothing.
        assertTrue(inspect.contains("xp=56,") && inspect.contains("gathering={marshals_charge:harvesting=3, marshals_charge:fishing=1}"),
                inspect);
        // The catch also lands in the inventory.
        assertContains(": 1 minecraft:cod", run("inv"));
    }

    /**
     * Joins the lines with nothing between them, and the greedy leading .* makes the regex capture
     * the digits after the last "level=" followed by a comma. With no match, replaceAll returns
     * the text unchanged and parseInt throws, failing the test.
     */
    private static int mobLevel(List<String> inspect) {
        return Integer.parseInt(String.join("", inspect).replaceAll(".*level=(\\d+),.*", "$1"));
    }

    /** The id of the mob that a convert action's line says the mob became. */
    private static String converted(List<String> out) {
        // Fails with the whole output when no line mentions " became ". Otherwise the id is the
        // text after the line's last '#'.
        String line = out.stream().filter(shown -> shown.contains(" became ")).findFirst().orElseThrow(() -> new AssertionError(out));
        return line.substring(line.lastIndexOf('#') + 1);
    }
}
