/*
 * Drives the ability pipeline end to end through the example host. Each run of SLOT_1 is one
 * simulated key press, and the test checks its output lines (packets and action-bar text) along
 * with the morale value that HostSteps.resource reads. The first test walks one player from an
 * empty slot, through a missing target, to a paid activation and then a cooldown refusal. The
 * second checks that a press before any class is dropped silently, that at most 20 presses are
 * answered per window, and that a level below the unlock level refuses the ability.
 */
package waybound.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static waybound.example.HostSteps.resource;
import static waybound.example.HostSteps.run;
import static waybound.example.HostSteps.spawn;
import static waybound.example.HostSteps.start;

import java.util.List;

import net.minecraft.client.KeyMapping;

import org.junit.jupiter.api.Test;

/** The shared ability pipeline: a key press becomes an activation, a cost, a cooldown or a refusal. */
class AbilityJobsTest {
    /**
     * Host command for one press of the first ability slot key; run returns every line that press
     * produced.
     */
    private static final String SLOT_1 = "key key.marshals_charge.ability_slot_1";

    @Test
    void aKeyPressActivatesTheSlotPaysTheCostAndStartsTheCooldown() {
        start("AbPipe", "marshal", 31000, 31000);
        assertTrue(run(SLOT_1).contains("[bar AbPipe] No ability in that slot"));
        // With 230 XP, Trip Maneuver fills the slot, so the same press now fails at the target
        // check instead of at the empty slot.
        run("/waybound progression grant_xp AbPipe 230");
        assertTrue(run(SLOT_1).contains("[bar AbPipe] Trip Maneuver has no valid target"));
        String zombie = spawn("minecraft:zombie 31000 65 31003");
        run("look " + zombie);
        List<String> trip = run(SLOT_1);
        assertTrue(trip.contains("[packet → server] ServerboundActivateAbilitySlot"), trip.toString());
        assertTrue(trip.contains("[bar AbPipe] Trip Maneuver activated"), trip.toString());
        assertEquals(80, resource("morale"));
        run("tick 5");
        // Five ticks into the cooldown the press is refused and morale stays at 80, so a refused
        // press costs nothing.
        assertTrue(run(SLOT_1).contains("[bar AbPipe] Trip Maneuver is ready in 10 s"));
        assertEquals(80, resource("morale"));
    }

    @Test
    void keysAreIgnoredBeforeAClassAreRateLimitedAndHonourTheUnlockLevel() {
        run("login AbGate", "as AbGate", "op AbGate");
        List<String> dropped = run(SLOT_1);
        assertTrue(dropped.contains("[packet → server] ServerboundActivateAbilitySlot"), dropped.toString());
        assertTrue(dropped.stream().noneMatch(line -> line.startsWith("[bar AbGate]")),
                "no class chosen yet: the press is dropped without a word");
        run("/waybound class select marshal", "tp 31100 65 31000 0 0");
        KeyMapping key = KeyMapping.byName("key.marshals_charge.ability_slot_1").orElseThrow();
        for (int press = 0; press < 25; press++) {
            key.click();
        }
        // Twenty-five clicks are queued before a single tick and only 20 replies come back, so the
        // other five were dropped by the limit.
        long answered = run("tick 1").stream().filter("[bar AbGate] No ability in that slot"::equals).count();
        assertEquals(20, answered, "20 activations per 20 ticks");

        run("/waybound progression grant_xp AbGate 230", "/waybound progression reset_leveling AbGate", "tick 20");
        String zombie = spawn("minecraft:zombie 31100 65 31003");
        run("look " + zombie);
        assertTrue(run(SLOT_1).contains("[bar AbGate] Trip Maneuver is unavailable"),
                "still slotted and unlocked, but level 1 is below its unlock level 3");
        assertEquals(100, resource("morale"));
    }
}
