/*
 * Builds state that the mod keeps in the world: three Marshal players in a party led by SaveLead,
 * and the Lodge. It records the output of the party and Lodge inspect commands, restarts the host,
 * and requires the same output afterwards. The rejoin line for SaveThree shows the players logged
 * back in. No found-Lodge message may appear, because that would mean the Lodge was placed again
 * instead of loaded.
 */
package waybound.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static waybound.example.HostSteps.assertContains;
import static waybound.example.HostSteps.marshal;
import static waybound.example.HostSteps.run;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The world saved and opened again: what the mod keeps in it comes back after a restart. */
class RestartJobsTest {
    @Test
    void aPartyAndTheFoundLodgeComeBackAfterARestart() {
        for (String name : List.of("SaveLead", "SaveTwo", "SaveThree")) {
            marshal(name);
        }
        // Each invitee switches to itself and accepts by naming the leader. The host then returns
        // to SaveLead, so both inspect commands run as the leader before and after the restart.
        run("as SaveLead", "/waybound party create", "/waybound party invite SaveTwo", "/waybound party invite SaveThree",
                "as SaveTwo", "/waybound party accept SaveLead", "as SaveThree", "/waybound party accept SaveLead", "as SaveLead");
        List<String> party = run("/waybound party");
        List<String> lodge = run("/waybound lodge inspect");
        assertContains("Lodge: placed=true", lodge);
        List<String> restarted = run("restart");
        assertContains("SaveThree joined the game", restarted);
        // A lost Lodge would be found (placed again) at the login.
        assertEquals(List.of(), restarted.stream().filter(line -> line.contains("You found the Lodge")).toList());
        assertEquals(party, run("/waybound party"));
        assertEquals(lodge, run("/waybound lodge inspect"));
    }
}
