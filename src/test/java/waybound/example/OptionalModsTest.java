/*
 * Runs each optional-mod path in a separate host started with --with and the mod's name, feeds it
 * a list of actions and reads back everything it printed. The log marks each action with a "> "
 * line and its output with two-space lines. after slices the log down to the output of one
 * performance of an action, so an assertion can look at a single hud, hurt or tick.
 */
package waybound.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static waybound.example.HostSteps.assertContains;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The paths the mod takes when an optional mod is installed: each through a host started with that mod. */
class OptionalModsTest {
    /**
     * Prefix of the stamina fill's image line; the tests add the drawn width after it.
     */
    private static final String STAMINA_FILL = "[image] marshals_charge:textures/gui/hud/char_stamina_bar2.png, ";

    @TempDir
    Path directory;

    @Test
    void dacExtrasClassStatsSuspendProgressionAndRefuseTheClasses() {
        List<String> lines = host("dacextras", "op Dev", "/waybound class select marshal",
                "/waybound progression grant_xp Dev 3000", "tick 20", "hurt 4", "dac Dev strength 3", "tick 100", "hurt 4",
                "key key.marshals_charge.ability_slot_1",
                "login Fresh", "as Fresh", "op Fresh", "dac Fresh luck 1", "relog", "/waybound class select rogue", "tick 20",
                "login Clean", "as Clean", "op Clean", "/waybound class select rogue");
        assertContains("[chat Dev] Waybound progression is suspended because this character already has DAC/DAC Extras class stats.", lines);
        // The Aura of Resistance took a tenth of the first hit; suspended, the second lands whole.
        assertContains("Dev was hurt: 20.0 -> 16.4 / 20.0", after("hurt 4", 0, lines));
        // Health was 17.4 by the second hit, and all 4 points landed.
        assertContains("Dev was hurt: 17.4 -> 13.4 / 20.0", after("hurt 4", 1, lines));
        assertContains("[bar Dev] Trip Maneuver is unavailable", after("key key.marshals_charge.ability_slot_1", 0, lines));
        // Fresh gained DAC stats before choosing, so the later rogue selection is refused; Clean
        // has no such stats and chooses normally.
        assertContains("[chat Fresh] Class selection was refused because this character already has Dungeons and Combat", lines);
        assertContains("[chat Fresh] This character already has class stats from another mod", lines);
        assertContains("[chat Clean] Class selected: Rogue.", lines);
    }

    @Test
    void parCoolStaminaShowsInTheCharacterHudInsteadOfParCoolsOwn() {
        List<String> lines = host("parcool", "hud", "op Dev", "/waybound class select rogue", "tick 20", "hud",
                "stamina 800", "hud");
        // Before a class is chosen, ParCool and Epic Fight draw their own stamina.
        assertContains("[overlay] parcool:stamina_hud", after("hud", 0, lines));
        assertContains("[overlay] epicfight:stamina_bar", after("hud", 0, lines));
        List<String> full = after("hud", 1, lines);
        assertFalse(full.stream().anyMatch(line -> line.contains("[overlay]")), full.toString());
        // Once a class is chosen, neither mod's overlay is drawn and the fill is 397 wide; after
        // stamina 800 leaves 1200 of 2000, it narrows to 254.
        assertContains(STAMINA_FILL + "397 wide", full);
        assertContains("Dev's ParCool stamina: 1200 / 2000", lines);
        assertContains(STAMINA_FILL + "254 wide", after("hud", 2, lines));
    }

    @Test
    void simplySneakPlaysTheStealthPoseWhileTheRogueHides() {
        List<String> lines = host("simplysneak", "op Dev", "/waybound class select rogue", "tp 100 65 100 0 0",
                "sneak on", "tick 130", "tp 100 65 101", "tick 1", "sneak off", "sneak on", "tick 5");
        // 130 ticks of sneaking in place bring the hiding pose, a one-block step switches to
        // creepwalk, and toggling sneak off and on stops the animation.
        assertContains("[animation Dev] simplysneak:hiding", after("tick 130", 0, lines));
        assertContains("[animation Dev] simplysneak:creepwalk", after("tick 1", 0, lines));
        assertContains("[animation Dev] stopped", after("tick 5", 0, lines));
    }

    @Test
    void patchouliOpensTheFieldManualOnTheClassBookKey() {
        List<String> lines = host("patchouli", "op Dev", "/waybound class select marshal", "tick 1",
                "key key.marshals_charge.open_class_book", "screen");
        // With the Field Manual shown instead, the class book key must not send the
        // open-class-book packet.
        assertFalse(lines.stream().anyMatch(line -> line.contains("ServerboundOpenClassBook")), lines.toString());
        assertEquals(List.of("  screen BookLandingScreen", "  177,30: Field Manual"), after("screen", 0, lines).subList(0, 2));
    }

    private List<String> host(String mod, String... actions) {
        // The host runs in the test's temporary directory, and a nonzero exit fails the test with
        // the whole log.
        HostSteps.Separate host = HostSteps.separate(directory, List.of("--with", mod), actions);
        assertEquals(0, host.exitCode(), host.lines().toString());
        return host.lines();
    }

    /** What the Nth performance of ACTION printed, up to the next action. */
    private static List<String> after(String action, int n, List<String> lines) {
        // seen counts matches of the action and starts at -1 so the first match is performance 0;
        // capture ends at the first action line after the Nth match. For n = 1 over "> hud", "
        // a", "> tick 20", "> hud", "  b", the first hud makes seen 0 and "  a" is skipped, the
        // second makes seen 1, and the result is ["  b"].
        int seen = -1;
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            if (line.startsWith("> ")) {
                if (seen == n) {
                    break;
                }
                if (line.equals("> " + action)) {
                    seen++;
                }
            } else if (seen == n && line.startsWith("  ")) {
                out.add(line);
            }
        }
        return out;
    }
}
