/*
 * Checks stats, class resources, player statuses and HUD settings by driving the shared host. Stat
 * points are spent through allocate, which sends the stat panel's packet and returns the answer
 * the client received, and resource amounts are read from the server's player data. The HUD test
 * changes global client configuration and restores it in its finally block even when an assertion
 * fails.
 */
package waybound.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static waybound.example.HostSteps.allocate;
import static waybound.example.HostSteps.assertContains;
import static waybound.example.HostSteps.inspect;
import static waybound.example.HostSteps.marshal;
import static waybound.example.HostSteps.resource;
import static waybound.example.HostSteps.run;
import static waybound.example.HostSteps.spawn;
import static waybound.example.HostSteps.start;

import com.alrinia.marshalscharge.client.status.ClientPlayerStatusState;
import com.alrinia.marshalscharge.config.ClientHudConfig;
import com.alrinia.marshalscharge.config.HudAnchor;
import com.alrinia.marshalscharge.config.HudGroup;
import com.alrinia.marshalscharge.network.packet.ClientboundStatAllocationResult;
import com.alrinia.marshalscharge.rpg.stat.PlayerRpgStatAllocationService.BatchAllocationStatus;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** Stats, the class resources, statuses and the HUD settings. */
class CoreStatsTest {
    private static final ResourceLocation POWER = new ResourceLocation("marshals_charge", "power");
    private static final ResourceLocation RECOVERY = new ResourceLocation("marshals_charge", "recovery");
    private final ExampleHost host = ExampleHost.get();

    @Test
    void allocatedPowerRaisesAttackDamageAndRecoveryHeals() {
        marshal("CoreStats");
        run("/waybound progression grant_xp CoreStats 3000", "tp 700 65 700", "hold minecraft:stick");
        // Baseline: a stick blow takes the cow from 10 to 9.
        assertContains("(health 9.0 / 10.0)", run("attack " + spawn("minecraft:cow 700 65 702")));
        // Nine points in all, which the 3000 experience covers exactly, as unspent=0 below shows.
        assertEquals(BatchAllocationStatus.APPLIED, allocate(Map.of(POWER, 4, RECOVERY, 5)).status());
        String inspect = inspect("CoreStats");
        assertTrue(inspect.contains("unspent=0,") && inspect.contains("power=4") && inspect.contains("recovery=5"), inspect);
        // Worked: 10 − 8.6 = 1.4 against the baseline's 1, so four points of power add 0.4 to the
        // blow.
        assertContains("(health 8.6 / 10.0)", run("attack " + spawn("minecraft:cow 700 65 702")));
        run("hurt 5", "tick 20");
        // After the 5 damage, twenty ticks must leave the player at exactly 15.1.
        assertEquals(15.1F, host.current().m_21223_(), 0.001F);
        // Modifiers are transient: the login puts them back.
        run("relog", "tp 700 65 700", "hold minecraft:stick");
        // The same 1.4 damage after relogging shows the bonus was applied again.
        assertContains("(health 8.6 / 10.0)", run("attack " + spawn("minecraft:cow 700 65 702")));
    }

    @Test
    void aStatRequestIsAppliedWholeOrNotAtAll() {
        marshal("CoreRefused");
        run("/waybound progression grant_xp CoreRefused 500");
        // Checked in id order: power 2 fits the 3 points, recovery 2 then does not.
        ClientboundStatAllocationResult result = allocate(Map.of(POWER, 2, RECOVERY, 2));
        // The answer names the stat that did not fit.
        assertEquals(List.of(BatchAllocationStatus.INSUFFICIENT_POINTS, RECOVERY), List.of(result.status(), result.problemStatId()));
        assertEquals(BatchAllocationStatus.WOULD_EXCEED_STAT_CAP, allocate(Map.of(POWER, 51)).status());
        assertEquals(BatchAllocationStatus.UNKNOWN_STAT, allocate(Map.of(new ResourceLocation("marshals_charge", "luck"), 1)).status());
        // None of the three refused requests spent anything: 3 points remain and only the class's
        // starting defense is allocated.
        assertTrue(inspect("CoreRefused").contains("unspent=3, levelPointsAwarded=3, allocated={marshals_charge:defense=1}"));
        // A player still choosing a class gets no answer at all.
        run("login CoreLocked", "as CoreLocked");
        // allocate returns null because the client's feedback sequence did not advance.
        assertNull(allocate(Map.of(POWER, 1)));
    }

    @Test
    void moraleComesFromHostileHitsAtMostOncePerSecondAndBackOutOfCombat() {
        marshal("CoreMorale");
        run("die", "tp 800 65 800", "hold minecraft:stick");
        String zombie = spawn("minecraft:zombie 800 65 802");
        run("attack " + zombie, "tick 10");
        int first = resource("morale");
        run("attack " + zombie, "tick 10");
        int second = resource("morale");
        run("attack " + zombie);
        // The first hit adds morale. The second, only 10 ticks later, adds none. The third, 20
        // ticks after the first, adds 2.
        assertEquals(List.of(52, 52, 54), List.of(first, second, resource("morale")));
        // Away from the fight, recovery waits 100 ticks, then gives 2 every 20.
        run("tp 900 65 900", "tick 99");
        assertEquals(54, resource("morale"));
        // Worked: 99 + 41 = 140 ticks away from the fight, which covers the 100-tick wait plus at
        // least one 20-tick step, so morale is at least 56.
        run("tick 41");
        assertTrue(resource("morale") >= 56);
    }

    @Test
    void stealthIsShownToTheRogueAndClearedWhenItBreaks() {
        ResourceLocation stealth = new ResourceLocation("marshals_charge", "stealth");
        start("CoreStatus", "rogue", 1200, 1200);
        // Crouching reaches the server with the next tick; the charge takes 60 more.
        run("tick 20", "sneak on");
        assertTrue(run("tick 61").contains("[packet → CoreStatus] ClientboundPlayerStatuses"));
        // The client-side status table is looked up by this number.
        int self = host.current().m_19879_();
        assertTrue(ClientPlayerStatusState.isActive(self, stealth));
        run("sneak off", "attack " + spawn("minecraft:cow 1200 65 1202"));
        // Standing up and striking breaks stealth, and the client then holds no statuses for the
        // player.
        assertTrue(ClientPlayerStatusState.statuses(self).isEmpty());
    }

    @Test
    void hudConfigValuesMoveAndHideTheCharacterPanelAndTheKeyHints() {
        marshal("CoreHud");
        ClientHudConfig.HudGroupOptions character = ClientHudConfig.group(HudGroup.CHARACTER);
        try {
            int[] name = drawnAt("CoreHud");
            // By default the name is drawn near the top left, and the ability key hint G is drawn.
            assertTrue(name[0] < 100 && name[1] < 60 && drawnAt("G") != null, Arrays.toString(name));
            character.setAnchor(HudAnchor.BOTTOM_RIGHT);
            character.setOffsets(-10, -18);
            ClientHudConfig.ABILITY_KEY_HINTS_VISIBLE.set(false);
            name = drawnAt("CoreHud");
            // Anchored bottom right with negative offsets, the name moves past x 213 and y 120.
            // With hints off, no G is drawn.
            assertTrue(name[0] > 213 && name[1] > 120 && drawnAt("G") == null, Arrays.toString(name));
            character.setVisible(false);
            assertNull(drawnAt("CoreHud"));
        } finally {
            // The configuration is shared by every test in the JVM, so it is always put back.
            character.reset();
            ClientHudConfig.ABILITY_KEY_HINTS_VISIBLE.set(true);
        }
    }

    /** Where one HUD frame draws TEXT, or null. */
    private int[] drawnAt(String text) {
        // A HUD line reads as "x,y: text": the part before the first colon is split on commas into
        // the coordinates.
        return run("hud").stream().filter(line -> line.endsWith(": " + text)).findFirst()
                .map(line -> Arrays.stream(line.substring(0, line.indexOf(':')).split(",")).mapToInt(Integer::parseInt).toArray())
                .orElse(null);
    }
}
